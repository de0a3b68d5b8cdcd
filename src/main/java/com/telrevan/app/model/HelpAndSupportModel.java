/*
 * Gson target for one help entry: a link plus a title nested under a rendered field. The display
 * text is therefore getTitle().getRendered(), and that chain fails if title is absent.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HelpAndSupportModel {

    @SerializedName("title")
    @Expose
    private Title title;

    @SerializedName("link")
    @Expose
    private String link;

    public Title getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public static class Title {

        @SerializedName("rendered")
        @Expose
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }
}
