package com.telrevan.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telrevan.app.model.UserModel;

/**
 * Singleton holding the signed-in user (token, user info and password) as Gson JSON in private
 * preferences. getInstance keeps the application context in a static field, so the static
 * getters work anywhere once it has been called; before that they return null.
 */
public class UserSharedPreference {

    public static final String SHARED_PREF_NAME = "OYSTER_USER_SHARED_PREFERENCE";

    private static final String USER = "USER";

    private static Context mCtx;
    private static UserSharedPreference mInstance;

    UserSharedPreference(Context context) {
        mCtx = context;
    }

    /**
     * The application context of the latest caller is kept.
     */
    public static synchronized UserSharedPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserSharedPreference(context.getApplicationContext());
        } else {
            mCtx = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * Written synchronously, so the user is on disk before the caller moves on.
     */
    public static void saveUser(UserModel user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER, new Gson().toJson(user));
        editor.commit();
    }

    /**
     * Null when no user is saved or getInstance was never called.
     */
    public static UserModel getUser() {
        if (mCtx == null) {
            return null;
        }
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(USER, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, UserModel.class);
    }

    /**
     * The saved user's token, or null when there is none.
     */
    public static String getToken() {
        UserModel user = getUser();
        if (user == null || user.getData() == null) {
            return null;
        }
        return user.getData().getToken();
    }

    public static void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
