/*
 * Holds the public IP lookup result as Gson parses it. It is Serializable so that LoginActivity
 * can put it in an Intent extra. Every field is a plain String with a getter and a setter, and
 * nothing is validated.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IpInfoModel implements Serializable {

    @SerializedName("ip")
    @Expose
    private String ip;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("region")
    @Expose
    private String region;

    @SerializedName("country")
    @Expose
    private String country;

    /**
     * "latitude,longitude".
     */
    @SerializedName("loc")
    @Expose
    private String loc;

    @SerializedName("timezone")
    @Expose
    private String timezone;

    /**
     * Empty constructor for Gson and for building a model field by field with the setters.
     */
    public IpInfoModel() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the raw pair, for example "48.85,2.35". Splitting on the comma into latitude and
     * longitude is left to the caller.
     */
    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
