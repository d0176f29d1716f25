/*
 * Plain value holder that pairs two background image ints with a dark-mode flag and a premium
 * flag, with a getter and a setter for each. It is not one of the entities declared by
 * ListDatabase.
 */
package com.widget.android.todowigdetapp.database;

public class ListBackground {

    int backgroundImage;
    boolean isDarkMode;
    boolean isPremium;
    int backgroundImageShown;

    /**
     * The constructor takes backgroundImageShown first and backgroundImage second, the reverse of
     * the field order, so positional arguments must follow this order.
     */
    public ListBackground(int backgroundImageShown,int backgroundImage, boolean isDarkMode, boolean isPremium) {
        this.backgroundImage = backgroundImage;
        this.isDarkMode = isDarkMode;
        this.isPremium = isPremium;
        this.backgroundImageShown = backgroundImageShown;
    }

    public int getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(int backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public boolean isDarkMode() {
        return isDarkMode;
    }

    public void setDarkMode(boolean darkMode) {
        isDarkMode = darkMode;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public int getBackgroundImageShown() {
        return backgroundImageShown;
    }

    public void setBackgroundImageShown(int backgroundImageShown) {
        this.backgroundImageShown = backgroundImageShown;
    }
}
