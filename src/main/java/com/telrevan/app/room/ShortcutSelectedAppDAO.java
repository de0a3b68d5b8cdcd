/*
 * Room data access for the shortcut_selected_app table, which the queries address by packageName:
 * read every row, look up one package, store a row and delete a package's rows; Room generates the
 * implementation.
 */
package com.telrevan.app.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.telrevan.app.model.ShortcutAppSelectedModel;

import java.util.List;

@Dao
public interface ShortcutSelectedAppDAO {

    @Query("SELECT * FROM shortcut_selected_app")
    List<ShortcutAppSelectedModel> getAllSelectedApp();

    /**
     * Returns null when the package is not stored.
     */
    @Query("SELECT * FROM shortcut_selected_app WHERE packageName = :packageName LIMIT 1")
    ShortcutAppSelectedModel getSelectedApp(String packageName);

    /**
     * A row that conflicts with a stored one replaces it instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertApp(ShortcutAppSelectedModel shortcutAppSelectedModel);

    @Query("DELETE FROM shortcut_selected_app WHERE packageName = :packageName")
    void deleteAppByPackageName(String packageName);
}
