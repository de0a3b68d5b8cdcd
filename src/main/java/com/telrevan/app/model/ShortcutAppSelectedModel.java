/*
 * Room row for an app chosen for shortcuts. It lives in its own table, separate from selected_app,
 * and the icon is stored as text, so the row needs no image column.
 */
package com.telrevan.app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "shortcut_selected_app")
public class ShortcutAppSelectedModel {

    /**
     * Stays 0 until Room assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String appName;

    private String packageName;

    /**
     * App icon as a Base64 PNG.
     */
    private String packageIcon;

    public ShortcutAppSelectedModel(String appName, String packageName, String packageIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.packageIcon = packageIcon;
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

    public String getPackageIcon() {
        return packageIcon;
    }
}
