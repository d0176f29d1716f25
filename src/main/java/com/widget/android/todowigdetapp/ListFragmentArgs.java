/*
 * Holds seven named arguments in one string-keyed map and converts them to and from a Bundle or a
 * SavedStateHandle. The arguments are font size, parent ID, parent name, background image,
 * recurring flag, list opacity and parent position. fromBundle and fromSavedStateHandle read each
 * key when it is present and otherwise store a fixed default, so the instances they build always
 * hold all seven keys. toBundle and toSavedStateHandle write all seven keys back, using the same
 * defaults for any missing key. The nested Builder fills its own map through setters, and build
 * copies that map into a new instance that holds only the keys that were set or copied.
 */
package com.widget.android.todowigdetapp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ListFragmentArgs implements NavArgs {
  /**
   * Keys are the argument names, and values are boxed Integer, Boolean or String objects. The
   * getters unbox them with casts, so each key's value must have the type its getter expects.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used by fromBundle and fromSavedStateHandle, which then put every key themselves.
   */
  private ListFragmentArgs() {
  }

  /**
   * Used by Builder.build. It copies the entries into this instance's own map, so later setter
   * calls on the builder do not change an instance already built.
   */
  @SuppressWarnings("unchecked")
  private ListFragmentArgs(@NonNull HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads each of the seven keys if the bundle contains it and otherwise stores a default. The
   * defaults are -1 for fontSize, parentID and backgroundImage, false for isRecurring, 10 for
   * listOpacity and 1 for parentPosition. parentName defaults to the four-letter text "null", not
   * a null reference. For example, a bundle holding only fontSize 18 yields fontSize 18,
   * listOpacity 10 and parentPosition 1.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static ListFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ListFragmentArgs __result = new ListFragmentArgs();
    // Sets the class loader before any value is read, so unparcelling the bundle's contents
    // resolves classes through this app's loader.
    bundle.setClassLoader(ListFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("fontSize")) {
      int fontSize;
      fontSize = bundle.getInt("fontSize");
      __result.arguments.put("fontSize", fontSize);
    } else {
      __result.arguments.put("fontSize", -1);
    }
    if (bundle.containsKey("parentID")) {
      int parentID;
      parentID = bundle.getInt("parentID");
      __result.arguments.put("parentID", parentID);
    } else {
      __result.arguments.put("parentID", -1);
    }
    if (bundle.containsKey("parentName")) {
      String parentName;
      parentName = bundle.getString("parentName");
      // A key that is present with a null value is rejected with IllegalArgumentException. An
      // absent key gets the default instead.
      if (parentName == null) {
        throw new IllegalArgumentException("Argument \"parentName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("parentName", parentName);
    } else {
      __result.arguments.put("parentName", "null");
    }
    if (bundle.containsKey("backgroundImage")) {
      int backgroundImage;
      backgroundImage = bundle.getInt("backgroundImage");
      __result.arguments.put("backgroundImage", backgroundImage);
    } else {
      __result.arguments.put("backgroundImage", -1);
    }
    if (bundle.containsKey("isRecurring")) {
      boolean isRecurring;
      isRecurring = bundle.getBoolean("isRecurring");
      __result.arguments.put("isRecurring", isRecurring);
    } else {
      __result.arguments.put("isRecurring", false);
    }
    if (bundle.containsKey("listOpacity")) {
      int listOpacity;
      listOpacity = bundle.getInt("listOpacity");
      __result.arguments.put("listOpacity", listOpacity);
    } else {
      __result.arguments.put("listOpacity", 10);
    }
    if (bundle.containsKey("parentPosition")) {
      int parentPosition;
      parentPosition = bundle.getInt("parentPosition");
      __result.arguments.put("parentPosition", parentPosition);
    } else {
      __result.arguments.put("parentPosition", 1);
    }
    return __result;
  }

  /**
   * Uses the same keys, defaults and null check as fromBundle, but reads from a SavedStateHandle.
   * Each get result is unboxed into its primitive local.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static ListFragmentArgs fromSavedStateHandle(@NonNull SavedStateHandle savedStateHandle) {
    ListFragmentArgs __result = new ListFragmentArgs();
    if (savedStateHandle.contains("fontSize")) {
      int fontSize;
      fontSize = savedStateHandle.get("fontSize");
      __result.arguments.put("fontSize", fontSize);
    } else {
      __result.arguments.put("fontSize", -1);
    }
    if (savedStateHandle.contains("parentID")) {
      int parentID;
      parentID = savedStateHandle.get("parentID");
      __result.arguments.put("parentID", parentID);
    } else {
      __result.arguments.put("parentID", -1);
    }
    if (savedStateHandle.contains("parentName")) {
      String parentName;
      parentName = savedStateHandle.get("parentName");
      if (parentName == null) {
        throw new IllegalArgumentException("Argument \"parentName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("parentName", parentName);
    } else {
      __result.arguments.put("parentName", "null");
    }
    if (savedStateHandle.contains("backgroundImage")) {
      int backgroundImage;
      backgroundImage = savedStateHandle.get("backgroundImage");
      __result.arguments.put("backgroundImage", backgroundImage);
    } else {
      __result.arguments.put("backgroundImage", -1);
    }
    if (savedStateHandle.contains("isRecurring")) {
      boolean isRecurring;
      isRecurring = savedStateHandle.get("isRecurring");
      __result.arguments.put("isRecurring", isRecurring);
    } else {
      __result.arguments.put("isRecurring", false);
    }
    if (savedStateHandle.contains("listOpacity")) {
      int listOpacity;
      listOpacity = savedStateHandle.get("listOpacity");
      __result.arguments.put("listOpacity", listOpacity);
    } else {
      __result.arguments.put("listOpacity", 10);
    }
    if (savedStateHandle.contains("parentPosition")) {
      int parentPosition;
      parentPosition = savedStateHandle.get("parentPosition");
      __result.arguments.put("parentPosition", parentPosition);
    } else {
      __result.arguments.put("parentPosition", 1);
    }
    return __result;
  }

  /**
   * Unboxes the stored Integer. This getter and every getter below require the key to be in the
   * map. fromBundle and fromSavedStateHandle guarantee this; a Builder-built instance has the key
   * only if its setter was called or it was copied from an instance that had it.
   */
  @SuppressWarnings("unchecked")
  public int getFontSize() {
    return (int) arguments.get("fontSize");
  }

  @SuppressWarnings("unchecked")
  public int getParentID() {
    return (int) arguments.get("parentID");
  }

  /**
   * Returns the stored text, which is the string "null" when the source had no parentName.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public String getParentName() {
    return (String) arguments.get("parentName");
  }

  @SuppressWarnings("unchecked")
  public int getBackgroundImage() {
    return (int) arguments.get("backgroundImage");
  }

  @SuppressWarnings("unchecked")
  public boolean getIsRecurring() {
    return (boolean) arguments.get("isRecurring");
  }

  @SuppressWarnings("unchecked")
  public int getListOpacity() {
    return (int) arguments.get("listOpacity");
  }

  @SuppressWarnings("unchecked")
  public int getParentPosition() {
    return (int) arguments.get("parentPosition");
  }

  /**
   * Writes all seven keys, taking stored values where present and the fromBundle defaults
   * otherwise, so fromBundle on the result gives back the same values. For example, new
   * Builder().setFontSize(14).build().toBundle() holds fontSize 14, parentID -1, listOpacity 10
   * and parentPosition 1.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("fontSize")) {
      int fontSize = (int) arguments.get("fontSize");
      __result.putInt("fontSize", fontSize);
    } else {
      __result.putInt("fontSize", -1);
    }
    if (arguments.containsKey("parentID")) {
      int parentID = (int) arguments.get("parentID");
      __result.putInt("parentID", parentID);
    } else {
      __result.putInt("parentID", -1);
    }
    if (arguments.containsKey("parentName")) {
      String parentName = (String) arguments.get("parentName");
      __result.putString("parentName", parentName);
    } else {
      __result.putString("parentName", "null");
    }
    if (arguments.containsKey("backgroundImage")) {
      int backgroundImage = (int) arguments.get("backgroundImage");
      __result.putInt("backgroundImage", backgroundImage);
    } else {
      __result.putInt("backgroundImage", -1);
    }
    if (arguments.containsKey("isRecurring")) {
      boolean isRecurring = (boolean) arguments.get("isRecurring");
      __result.putBoolean("isRecurring", isRecurring);
    } else {
      __result.putBoolean("isRecurring", false);
    }
    if (arguments.containsKey("listOpacity")) {
      int listOpacity = (int) arguments.get("listOpacity");
      __result.putInt("listOpacity", listOpacity);
    } else {
      __result.putInt("listOpacity", 10);
    }
    if (arguments.containsKey("parentPosition")) {
      int parentPosition = (int) arguments.get("parentPosition");
      __result.putInt("parentPosition", parentPosition);
    } else {
      __result.putInt("parentPosition", 1);
    }
    return __result;
  }

  /**
   * Mirrors toBundle, filling a new SavedStateHandle with the same seven keys and defaults so that
   * fromSavedStateHandle reads back the same values.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("fontSize")) {
      int fontSize = (int) arguments.get("fontSize");
      __result.set("fontSize", fontSize);
    } else {
      __result.set("fontSize", -1);
    }
    if (arguments.containsKey("parentID")) {
      int parentID = (int) arguments.get("parentID");
      __result.set("parentID", parentID);
    } else {
      __result.set("parentID", -1);
    }
    if (arguments.containsKey("parentName")) {
      String parentName = (String) arguments.get("parentName");
      __result.set("parentName", parentName);
    } else {
      __result.set("parentName", "null");
    }
    if (arguments.containsKey("backgroundImage")) {
      int backgroundImage = (int) arguments.get("backgroundImage");
      __result.set("backgroundImage", backgroundImage);
    } else {
      __result.set("backgroundImage", -1);
    }
    if (arguments.containsKey("isRecurring")) {
      boolean isRecurring = (boolean) arguments.get("isRecurring");
      __result.set("isRecurring", isRecurring);
    } else {
      __result.set("isRecurring", false);
    }
    if (arguments.containsKey("listOpacity")) {
      int listOpacity = (int) arguments.get("listOpacity");
      __result.set("listOpacity", listOpacity);
    } else {
      __result.set("listOpacity", 10);
    }
    if (arguments.containsKey("parentPosition")) {
      int parentPosition = (int) arguments.get("parentPosition");
      __result.set("parentPosition", parentPosition);
    } else {
      __result.set("parentPosition", 1);
    }
    return __result;
  }

  /**
   * Compares the seven arguments key by key. Two instances differ if one holds a key the other
   * lacks, and otherwise if any value differs. parentName is compared with equals and the other
   * values with !=.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    // Requires the exact same runtime class, so an instance of any subclass is never equal to one
    // of this class.
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ListFragmentArgs that = (ListFragmentArgs) object;
    if (arguments.containsKey("fontSize") != that.arguments.containsKey("fontSize")) {
      return false;
    }
    if (getFontSize() != that.getFontSize()) {
      return false;
    }
    if (arguments.containsKey("parentID") != that.arguments.containsKey("parentID")) {
      return false;
    }
    if (getParentID() != that.getParentID()) {
      return false;
    }
    if (arguments.containsKey("parentName") != that.arguments.containsKey("parentName")) {
      return false;
    }
    if (getParentName() != null ? !getParentName().equals(that.getParentName()) : that.getParentName() != null) {
      return false;
    }
    if (arguments.containsKey("backgroundImage") != that.arguments.containsKey("backgroundImage")) {
      return false;
    }
    if (getBackgroundImage() != that.getBackgroundImage()) {
      return false;
    }
    if (arguments.containsKey("isRecurring") != that.arguments.containsKey("isRecurring")) {
      return false;
    }
    if (getIsRecurring() != that.getIsRecurring()) {
      return false;
    }
    if (arguments.containsKey("listOpacity") != that.arguments.containsKey("listOpacity")) {
      return false;
    }
    if (getListOpacity() != that.getListOpacity()) {
      return false;
    }
    if (arguments.containsKey("parentPosition") != that.arguments.containsKey("parentPosition")) {
      return false;
    }
    if (getParentPosition() != that.getParentPosition()) {
      return false;
    }
    return true;
  }

  /**
   * Folds the seven values into one int with the multiply-by-31 scheme, in the same field order as
   * equals. isRecurring counts as 1 or 0 and a null parentName as 0. Equal instances hold equal
   * values and so get equal hashes. With fontSize -1 and parentID -1, the first two steps give
   * 31*1-1 = 30 and then 31*30-1 = 929.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + getFontSize();
    result = 31 * result + getParentID();
    result = 31 * result + (getParentName() != null ? getParentName().hashCode() : 0);
    result = 31 * result + getBackgroundImage();
    result = 31 * result + (getIsRecurring() ? 1 : 0);
    result = 31 * result + getListOpacity();
    result = 31 * result + getParentPosition();
    return result;
  }

  /**
   * Lists the seven values through their getters, so it shares the getters' precondition that
   * every key is present.
   */
  @Override
  public String toString() {
    return "ListFragmentArgs{"
        + "fontSize=" + getFontSize()
        + ", parentID=" + getParentID()
        + ", parentName=" + getParentName()
        + ", backgroundImage=" + getBackgroundImage()
        + ", isRecurring=" + getIsRecurring()
        + ", listOpacity=" + getListOpacity()
        + ", parentPosition=" + getParentPosition()
        + "}";
  }

  /**
   * Collects argument values before an instance is built. It applies no defaults, so build copies
   * only the keys that were set or that came from the instance passed to the copying constructor.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    /**
     * Starts from a copy of another instance's entries, so the setters then change single values
     * without touching the original.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull ListFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Each call makes a new instance with its own copy of the map, so one builder can build
     * several independent instances.
     */
    @NonNull
    public ListFragmentArgs build() {
      ListFragmentArgs result = new ListFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setFontSize(int fontSize) {
      this.arguments.put("fontSize", fontSize);
      return this;
    }

    @NonNull
    public Builder setParentID(int parentID) {
      this.arguments.put("parentID", parentID);
      return this;
    }

    /**
     * Rejects null with IllegalArgumentException, which keeps a stored parentName from ever being
     * null.
     */
    @NonNull
    public Builder setParentName(@NonNull String parentName) {
      if (parentName == null) {
        throw new IllegalArgumentException("Argument \"parentName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("parentName", parentName);
      return this;
    }

    @NonNull
    public Builder setBackgroundImage(int backgroundImage) {
      this.arguments.put("backgroundImage", backgroundImage);
      return this;
    }

    @NonNull
    public Builder setIsRecurring(boolean isRecurring) {
      this.arguments.put("isRecurring", isRecurring);
      return this;
    }

    @NonNull
    public Builder setListOpacity(int listOpacity) {
      this.arguments.put("listOpacity", listOpacity);
      return this;
    }

    @NonNull
    public Builder setParentPosition(int parentPosition) {
      this.arguments.put("parentPosition", parentPosition);
      return this;
    }

    /**
     * Reads a value back from the builder's map. Like the instance getters, it needs the key to
     * have been set or copied first.
     */
    @SuppressWarnings("unchecked")
    public int getFontSize() {
      return (int) arguments.get("fontSize");
    }

    @SuppressWarnings("unchecked")
    public int getParentID() {
      return (int) arguments.get("parentID");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getParentName() {
      return (String) arguments.get("parentName");
    }

    @SuppressWarnings("unchecked")
    public int getBackgroundImage() {
      return (int) arguments.get("backgroundImage");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRecurring() {
      return (boolean) arguments.get("isRecurring");
    }

    @SuppressWarnings("unchecked")
    public int getListOpacity() {
      return (int) arguments.get("listOpacity");
    }

    @SuppressWarnings("unchecked")
    public int getParentPosition() {
      return (int) arguments.get("parentPosition");
    }
  }
}
