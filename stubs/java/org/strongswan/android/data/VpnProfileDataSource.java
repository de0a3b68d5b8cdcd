// Stands in for strongSwan's VpnProfileDataSource (org.strongswan.android.data), which is not
// available here. It stores the profiles for real, in one SQLite table.
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Profiles by UUID. open() must be called before any other method, close() when done.
 */
public class VpnProfileDataSource {

    private static final String DATABASE_NAME = "strongswan.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_VPNPROFILE = "vpnprofile";

    private static final String KEY_ID = "_id";
    private static final String KEY_UUID = "_uuid";
    private static final String KEY_NAME = "name";
    private static final String KEY_GATEWAY = "gateway";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_CERTIFICATE = "certificate";
    private static final String KEY_VPN_TYPE = "vpn_type";
    private static final String KEY_REMOTE_ID = "remote_id";
    private static final String KEY_SELECTED_APPS = "selected_apps";
    private static final String KEY_SELECTED_APPS_LIST = "selected_apps_list";

    private static final String[] ALL_COLUMNS = {KEY_UUID, KEY_NAME, KEY_GATEWAY, KEY_USERNAME,
            KEY_PASSWORD, KEY_CERTIFICATE, KEY_VPN_TYPE, KEY_REMOTE_ID, KEY_SELECTED_APPS,
            KEY_SELECTED_APPS_LIST};

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_VPNPROFILE + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_UUID + " TEXT UNIQUE, "
            + KEY_NAME + " TEXT, "
            + KEY_GATEWAY + " TEXT, "
            + KEY_USERNAME + " TEXT, "
            + KEY_PASSWORD + " TEXT, "
            + KEY_CERTIFICATE + " TEXT, "
            + KEY_VPN_TYPE + " TEXT, "
            + KEY_REMOTE_ID + " TEXT, "
            + KEY_SELECTED_APPS + " INTEGER, "
            + KEY_SELECTED_APPS_LIST + " TEXT)";

    private final DatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(CREATE_TABLE);
        }

        /**
         * Empty here and never called while DATABASE_VERSION stays 1; strongSwan's helper alters
         * its table here when the version rises.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public VpnProfileDataSource(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }

    public VpnProfileDataSource open() {
        mDatabase = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
        mDatabase = null;
    }

    /**
     * Returns the profile, or null when it could not be stored (for example a UUID already used).
     */
    public VpnProfile insertProfile(VpnProfile profile) {
        long id = mDatabase.insert(TABLE_VPNPROFILE, null, toContentValues(profile));
        return id == -1 ? null : profile;
    }

    /**
     * Overwrites the stored profile with the same UUID; false when there is none.
     */
    public boolean updateVpnProfile(VpnProfile profile) {
        String[] args = {profile.getUUID().toString()};
        return mDatabase.update(TABLE_VPNPROFILE, toContentValues(profile), KEY_UUID + " = ?", args) > 0;
    }

    /**
     * The stored profile with this UUID, or null.
     */
    public VpnProfile getVpnProfile(String uuid) {
        Cursor cursor = mDatabase.query(TABLE_VPNPROFILE, ALL_COLUMNS, KEY_UUID + " = ?",
                new String[]{uuid}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues toContentValues(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, profile.getUUID().toString());
        values.put(KEY_NAME, profile.getName());
        values.put(KEY_GATEWAY, profile.getGateway());
        values.put(KEY_USERNAME, profile.getUsername());
        values.put(KEY_PASSWORD, profile.getPassword());
        values.put(KEY_CERTIFICATE, profile.getCertificateAlias());
        values.put(KEY_VPN_TYPE, profile.getVpnType() == null ? null : profile.getVpnType().name());
        values.put(KEY_REMOTE_ID, profile.getRemoteId());
        values.put(KEY_SELECTED_APPS, profile.getSelectedAppsHandling().getValue());
        values.put(KEY_SELECTED_APPS_LIST, TextUtils.join(" ", profile.getSelectedApps()));
        return values;
    }

    private static VpnProfile fromCursor(Cursor cursor) {
        VpnProfile profile = new VpnProfile();
        profile.setUUID(UUID.fromString(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UUID))));
        profile.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
        profile.setGateway(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GATEWAY)));
        profile.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERNAME)));
        profile.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PASSWORD)));
        profile.setCertificateAlias(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CERTIFICATE)));
        String type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VPN_TYPE));
        profile.setVpnType(type == null ? null : VpnType.valueOf(type));
        profile.setRemoteId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_REMOTE_ID)));
        int handling = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_SELECTED_APPS));
        for (VpnProfile.SelectedAppsHandling value : VpnProfile.SelectedAppsHandling.values()) {
            if (value.getValue() == handling) {
                profile.setSelectedAppsHandling(value);
            }
        }
        String apps = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_APPS_LIST));
        TreeSet<String> selectedApps = new TreeSet<>();
        if (!TextUtils.isEmpty(apps)) {
            selectedApps.addAll(Arrays.asList(apps.split(" ")));
        }
        profile.setSelectedApps(selectedApps);
        return profile;
    }
}
