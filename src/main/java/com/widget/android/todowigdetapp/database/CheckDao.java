/*
 * Room data access for to-do items in check_table: single-row insert, update and delete, bulk
 * removal of checked items, and reads filtered by list id. Blocking List reads return a snapshot
 * on the calling thread, while the LiveData reads re-emit whenever the table changes. Two-argument
 * default overloads accept an order string and forward to the fixed query of the same name.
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
public interface CheckDao {

    @Insert
    void insert(Check check);

    @Update
    void update(Check check);

    @Delete
    void delete(Check check);

    /**
     * Removes every checked item of one list; unchecked items and other lists are untouched.
     */
    @Query("DELETE FROM check_table WHERE parentId = :parentId AND isChecked=1")
    void deleteCompleted(int parentId);

    /**
     * Sorting by isChecked first puts unchecked (0) items before checked (1) ones; ASC applies
     * only to position.
     */
    @Query("SELECT * FROM check_table WHERE parentId = :listId ORDER BY isChecked,position ASC")
    List<Check> getAllCheckItemss(int listId);

    //AUTOLIST
    //Single
    @Query("SELECT * FROM check_table WHERE parentId = :listId ORDER BY isChecked,position ASC")
    List<Check> getAllCheckItemsList(int listId);

    /**
     * DESC applies only to position: isChecked still sorts ascending, so unchecked items stay on
     * top, and each group runs from highest position down.
     */
    @Query("SELECT * FROM check_table WHERE parentId = :listId ORDER BY isChecked,position DESC")
    List<Check> getAllCheckItemsListDesc(int listId);

    @Query("SELECT * FROM check_table WHERE parentId = :listId AND isChecked=0 ORDER BY position DESC")
    List<Check> getAllCheckItemsListDescDown(int listId);

    @Query("SELECT * FROM check_table WHERE parentId = :listId AND isChecked=0 ORDER BY position ASC")
    List<Check> getAllCheckItemsListAscDown(int listId);

    //Livedata
    @Query("SELECT * FROM check_table")
    LiveData<List<Check>> getAllCheckItems();

    /**
     * Unchecked items only, highest position first; checked items never appear in this stream.
     */
    @Query("SELECT * FROM check_table WHERE parentId = :listId AND isChecked=0 ORDER BY position DESC")
    LiveData<List<Check>> findAllCheckItems(int listId);

    // The order setting is passed on by its callers; the query itself does not use it.
    default LiveData<List<Check>> findAllCheckItems(int listId, String orderBY) {
        return findAllCheckItems(listId);
    }

    @Query("SELECT * FROM check_table WHERE parentId = :listId ORDER BY isChecked,position DESC")
    LiveData<List<Check>> findAllCheckItemsDown(int listId);

    default LiveData<List<Check>> findAllCheckItemsDown(int listId, String orderBY) {
        return findAllCheckItemsDown(listId);
    }

    //AUTOLIST NOT CHECKED
    //Single
    @Query("SELECT * FROM check_table WHERE parentId = :listId AND isChecked=0 ORDER BY position DESC")
    List<Check> getCheckItemsDown(int listId);

    default List<Check> getCheckItemsDown(int listId, String orderBY) {
        return getCheckItemsDown(listId);
    }

    /**
     * Runs the same query as getCheckItemsDown, so both give the unchecked items from highest
     * position down.
     */
    @Query("SELECT * FROM check_table WHERE parentId = :listId AND isChecked=0 ORDER BY position DESC")
    List<Check> getCheckItems(int listId);

    default List<Check> getCheckItems(int listId, String orderBY) {
        return getCheckItems(listId);
    }

}
