package com.widget.android.todowigdetapp.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A list and its display settings: background, font size, opacity (0-10) and daily refresh.
 */
@Entity
public class ListName {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private int position;
    /**
     * Holds a drawable resource id such as R.drawable.background_light_blue or, after a choice on
     * the list screen, R.drawable.chalk_board.
     */
    private int backgroundCover;
    private int listFontSize;
    private boolean isRecurring;
    /**
     * Holds a level, not an alpha. The list screen stores 4 here, while the widget preference
     * receives the alpha 105 that the tests expect for that level.
     */
    private int opacity;
    /**
     * No setter exists, so the date is set only through the constructor; changing it means writing
     * a new ListName under the same id.
     */
    private Date createdOn;

    public ListName(String name, int position, int backgroundCover, int listFontSize, boolean isRecurring, int opacity, Date createdOn) {
        this.name = name;
        this.position = position;
        this.backgroundCover = backgroundCover;
        this.listFontSize = listFontSize;
        this.isRecurring = isRecurring;
        this.opacity = opacity;
        this.createdOn = createdOn;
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

    public int getBackgroundCover() {
        return backgroundCover;
    }

    public void setBackgroundCover(int backgroundCover) {
        this.backgroundCover = backgroundCover;
    }

    public int getListFontSize() {
        return listFontSize;
    }

    public void setListFontSize(int listFontSize) {
        this.listFontSize = listFontSize;
    }

    public boolean isRecurring() {
        return isRecurring;
    }

    public void setRecurring(boolean recurring) {
        isRecurring = recurring;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public Date getCreatedOn() {
        return createdOn;
    }
}
