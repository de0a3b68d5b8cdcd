/*
 * Gson target for the reply to a favourite toggle. getData is null when the reply has no data
 * object, so callers check it before reading the flag.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavouriteModel {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private Data data;

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Favourite state of the toggled server after the request.
     */
    public static class Data {

        @SerializedName("is_favourited")
        @Expose
        private boolean isFavourited;

        public boolean getIsFavourited() {
            return isFavourited;
        }
    }
}
