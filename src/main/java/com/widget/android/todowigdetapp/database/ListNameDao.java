/*
 * Room DAO for the ListName table. It offers insert, update and delete matched by primary key, and
 * the lists in position order both as observable LiveData and as a direct read. A single
 * newest-by-createdOn lookup returns null when the table is empty.
 */
package com.widget.android.todowigdetapp.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ListNameDao {

    @Insert
    void insert(ListName listName);

    @Update
    void update(ListName listName);

    @Delete
    void delete(ListName listName);

    @Query("SELECT * FROM ListName ORDER BY position ASC")
    LiveData<List<ListName>> getAllNotes();

    /**
     * The list used last: opening a list from the drawer gives it the newest date.
     */
    @Query("SELECT * FROM ListName ORDER BY createdOn DESC LIMIT 1")
    ListName getListByDate();

    /**
     * Runs the same query as getAllNotes but synchronously on the calling thread, and returns an
     * empty list when there are no rows.
     */
    @Query("SELECT * FROM ListName ORDER BY position ASC")
    List<ListName> getListNameData();
}
