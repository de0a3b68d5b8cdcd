/*
 * One VPN server, parsed by Gson through the SerializedName keys and passed between screens as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the same fields in the
 * same order and with the same types, because a Parcel carries no field names. setIsFavourited is
 * the only setter.
 */
package com.telrevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Datum implements Parcelable {

    /**
     * JSON key id; it stays 0 when the server is built with the seven-argument constructor.
     */
    @SerializedName("id")
    @Expose
    private int serverId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("ip_address")
    @Expose
    private String ipAddress;

    /**
     * Held as a String, so a caller must parse it before using it as a number.
     */
    @SerializedName("port")
    @Expose
    private String port;

    @SerializedName("dns")
    @Expose
    private String dns;

    @SerializedName("remote_id")
    @Expose
    private String remoteId;

    @SerializedName("flag")
    @Expose
    private String flag;

    @SerializedName("is_favourited")
    @Expose
    private boolean isFavourited;

    @SerializedName("tags")
    @Expose
    private List<String> tags;

    @SerializedName("region")
    @Expose
    private Place region;

    @SerializedName("city")
    @Expose
    private Place city;

    @SerializedName("country")
    @Expose
    private Place country;

    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    /**
     * No-argument constructor that Gson uses before it fills the fields.
     */
    public Datum() {
    }

    /**
     * Builds a server by hand. serverId stays 0, and tags, places and coordinates stay null; these
     * nulls still parcel and come back as null.
     */
    public Datum(String name, String ipAddress, String port, String dns, String remoteId, String flag, boolean isFavourited) {
        this.name = name;
        this.ipAddress = ipAddress;
        this.port = port;
        this.dns = dns;
        this.remoteId = remoteId;
        this.flag = flag;
        this.isFavourited = isFavourited;
    }

    protected Datum(Parcel in) {
        serverId = in.readInt();
        name = in.readString();
        ipAddress = in.readString();
        port = in.readString();
        dns = in.readString();
        remoteId = in.readString();
        flag = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        isFavourited = in.readByte() != 0;
        // A null list written by writeStringList comes back as null, not as an empty list.
        tags = in.createStringArrayList();
        // A null place written by writeParcelable reads back as null.
        region = in.readParcelable(Place.class.getClassLoader());
        city = in.readParcelable(Place.class.getClassLoader());
        country = in.readParcelable(Place.class.getClassLoader());
        latitude = in.readString();
        longitude = in.readString();
    }

    /**
     * Rebuilds a Datum from a parceled Intent extra or Bundle; newArray only sizes an empty array.
     */
    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serverId);
        dest.writeString(name);
        dest.writeString(ipAddress);
        dest.writeString(port);
        dest.writeString(dns);
        dest.writeString(remoteId);
        dest.writeString(flag);
        dest.writeByte((byte) (isFavourited ? 1 : 0));
        dest.writeStringList(tags);
        dest.writeParcelable(region, flags);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(country, flags);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public int getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPort() {
        return port;
    }

    public String getDns() {
        return dns;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getFlag() {
        return flag;
    }

    public boolean getIsFavourited() {
        return isFavourited;
    }

    public void setIsFavourited(boolean isFavourited) {
        this.isFavourited = isFavourited;
    }

    public List<String> getTags() {
        return tags;
    }

    public Place getRegion() {
        return region;
    }

    public Place getCity() {
        return city;
    }

    public Place getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Region, city and country of a server; only the name is read.
     */
    public static class Place implements Parcelable {

        @SerializedName("name")
        @Expose
        private String name;

        public Place() {
        }

        /**
         * Reads back the single string that writeToParcel wrote.
         */
        protected Place(Parcel in) {
            name = in.readString();
        }

        public static final Creator<Place> CREATOR = new Creator<Place>() {
            @Override
            public Place createFromParcel(Parcel in) {
                return new Place(in);
            }

            @Override
            public Place[] newArray(int size) {
                return new Place[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getName() {
            return name;
        }
    }
}
