/*
 * Gson model holding an IP with its country code, country name, ASN and type, each bound to its
 * JSON key. With no getters, its values are only read through toString, which prints every field.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.SerializedName;

public class DNSEntry {

    @SerializedName("ip")
    private String ip;

    @SerializedName("country")
    private String country;

    @SerializedName("country_name")
    private String countryName;

    @SerializedName("asn")
    private String asn;

    @SerializedName("type")
    private String type;

   public DNSEntry(){}

    @Override
    public String toString() {
        return "DNSEntry{" +
                "ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", country_name='" + countryName + '\'' +
                ", asn='" + asn + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
