/*
 * Room row for an app the user picked. The DAO looks rows up and deletes them by package name; id
 * is only the generated key.
 */
package com.telrevan.app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "selected_app")
public class AppSelectedModel {

    /**
     * Stays 0 after construction, so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String appName;

    private String packageName;

    public AppSelectedModel(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
