/*
 * Gson target for the news endpoint, a list of text-and-link items. The list is null when the
 * reply lacks data and can also be empty, so check for both before reading its last entry.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsModel {

    @SerializedName("data")
    @Expose
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One news item; the newest is the last in the list.
     */
    public static class Data {

        @SerializedName("text")
        @Expose
        private String text;

        @SerializedName("link")
        @Expose
        private String link;

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }
}
