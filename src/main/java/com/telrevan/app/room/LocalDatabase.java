/*
 * Room database holding both selected-app tables. It is opened once per process through
 * getInstance and serves both DAOs. The application context is used so the static instance does
 * not hold on to an activity.
 */
package com.telrevan.app.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.SkipQueryVerification;

import com.telrevan.app.model.AppSelectedModel;
import com.telrevan.app.model.ShortcutAppSelectedModel;

/**
 * Turns off Room's compile-time SQL check of the DAO queries.
 */
@SkipQueryVerification
@Database(entities = {AppSelectedModel.class, ShortcutAppSelectedModel.class}, version = 1, exportSchema = false)
public abstract class LocalDatabase extends RoomDatabase {

    private static LocalDatabase instance;

    public abstract SelectedAppDAO selectedAppDAO();

    public abstract ShortcutSelectedAppDAO shortcutSelectedAppDAO();

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), LocalDatabase.class, "local_database")
                    .build();
        }
        return instance;
    }
}
