/*
 * Room queries over selected_app. The builder in LocalDatabase does not allow main-thread queries,
 * so Room rejects these calls on the main thread.
 */
package com.telrevan.app.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.telrevan.app.model.AppSelectedModel;

import java.util.List;

@Dao
public interface SelectedAppDAO {

    @Query("SELECT * FROM selected_app")
    List<AppSelectedModel> getAllSelectedApp();

    /**
     * Returns null when the package is not stored.
     */
    @Query("SELECT * FROM selected_app WHERE packageName = :packageName LIMIT 1")
    AppSelectedModel getSelectedApp(String packageName);

    /**
     * REPLACE only acts on a clashing id. Because id is generated, inserting the same package
     * twice adds two rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertApp(AppSelectedModel appSelectedModel);

    /**
     * Removes every row with that package, including duplicates.
     */
    @Query("DELETE FROM selected_app WHERE packageName = :packageName")
    void deleteAppByPackageName(String packageName);
}
