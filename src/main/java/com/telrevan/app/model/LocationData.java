/*
 * Holds IP, city, country and region; only the IP is readable, via getIpAddress.
 */
package com.telrevan.app.model;

public class LocationData {

    private String ip;
    private String city;
    private String country;
    private String region;


    public String getIpAddress(){
        return ip;
    }
}
