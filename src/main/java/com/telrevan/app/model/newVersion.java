/*
 * Pair of the previous and newest version strings, set once by the constructor and read through
 * two getters.
 */
package com.telrevan.app.model;

public class newVersion  {

    private String last_version;
    private String new_version;

    public newVersion(String  oldVersion, String newVersion) {

        this.last_version= oldVersion;
        this.new_version= newVersion;
    }

    public String  getLast_version() {
        return last_version;
    }

    public String  getNew_version() {
        return new_version;
    }
}
