package com.widget.android.todowigdetapp.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One item of a list. parentId is the id of the ListName it belongs to.
 */
@Entity(tableName = "check_table")
public class Check {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private int position;
    /**
     * The Java field is listId but the column is named parentId, so any query written against the
     * table must use parentId.
     */
    @ColumnInfo(name = "parentId")
    private int listId;
    private int font;
    private boolean isChecked;

    /**
     * Room can build rows through this constructor because its parameter names match the fields;
     * id and isChecked are then filled through their setters, and a new item starts unchecked.
     */
    public Check(String name, int position, int listId, int font) {
        this.name = name;
        this.position = position;
        this.listId = listId;
        this.font = font;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getListId() {
        return listId;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
