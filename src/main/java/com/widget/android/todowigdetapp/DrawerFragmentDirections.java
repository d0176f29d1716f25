/*
 * Describes the navigation from the drawer screen to the list screen as a NavDirections value.
 * Callers get an instance from actionDrawerFragmentToListFragment and chain setters that store
 * each argument in a map. They then hand it to navigation, which reads getActionId and
 * getArguments. getArguments copies every set value into a Bundle and fills each missing one with
 * a fixed default, while the typed getters, equals, hashCode and toString read the map directly.
 */
package com.widget.android.todowigdetapp;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

/**
 * Cannot be instantiated; it only holds the factory method and the action class.
 */
public class DrawerFragmentDirections {
  private DrawerFragmentDirections() {
  }

  @NonNull
  public static ActionDrawerFragmentToListFragment actionDrawerFragmentToListFragment() {
    return new ActionDrawerFragmentToListFragment();
  }

  public static class ActionDrawerFragmentToListFragment implements NavDirections {
    /**
     * Raw map from argument name to boxed value, where a key is present only once its setter has
     * run.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private, so instances come only from actionDrawerFragmentToListFragment.
     */
    private ActionDrawerFragmentToListFragment() {
    }

    @NonNull
    public ActionDrawerFragmentToListFragment setFontSize(int fontSize) {
      this.arguments.put("fontSize", fontSize);
      return this;
    }

    @NonNull
    public ActionDrawerFragmentToListFragment setParentID(int parentID) {
      this.arguments.put("parentID", parentID);
      return this;
    }

    @NonNull
    public ActionDrawerFragmentToListFragment setParentName(@NonNull String parentName) {
      // The @NonNull annotation is not checked at run time, so a null name is rejected here with
      // IllegalArgumentException.
      if (parentName == null) {
        throw new IllegalArgumentException("Argument \"parentName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("parentName", parentName);
      return this;
    }

    @NonNull
    public ActionDrawerFragmentToListFragment setBackgroundImage(int backgroundImage) {
      this.arguments.put("backgroundImage", backgroundImage);
      return this;
    }

    @NonNull
    public ActionDrawerFragmentToListFragment setIsRecurring(boolean isRecurring) {
      this.arguments.put("isRecurring", isRecurring);
      return this;
    }

    @NonNull
    public ActionDrawerFragmentToListFragment setListOpacity(int listOpacity) {
      this.arguments.put("listOpacity", listOpacity);
      return this;
    }

    @NonNull
    public ActionDrawerFragmentToListFragment setParentPosition(int parentPosition) {
      this.arguments.put("parentPosition", parentPosition);
      return this;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Unset arguments get defaults: fontSize, parentID and backgroundImage get -1, parentName
      // gets the four-letter string null, isRecurring gets false, listOpacity gets 10 and
      // parentPosition gets 1. For example, after only setParentID(5) the bundle holds parentID 5
      // and these defaults for the rest.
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

    @Override
    @IdRes
    public int getActionId() {
      // The id of the navigation graph's action that this value navigates by.
      return R.id.action_drawerFragment_to_listFragment;
    }

    @SuppressWarnings("unchecked")
    public int getFontSize() {
      // Reading an int or boolean argument that was never set unboxes null and throws
      // NullPointerException, so these getters need their setter called first.
      return (int) arguments.get("fontSize");
    }

    @SuppressWarnings("unchecked")
    public int getParentID() {
      return (int) arguments.get("parentID");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getParentName() {
      // Returns null when parentName was never set, unlike getArguments, which puts in the string
      // null instead.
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

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionDrawerFragmentToListFragment that = (ActionDrawerFragmentToListFragment) object;
      // Each argument must be set in both objects or in neither, and must then hold equal values.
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
      // Names are compared by content, and two unset names count as equal.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Standard 31-based accumulation: fontSize 16 gives 31*1+16 = 47, then parentID 5 gives
      // 31*47+5 = 1462, and so on, with int overflow simply wrapping.
      result = 31 * result + getFontSize();
      result = 31 * result + getParentID();
      result = 31 * result + (getParentName() != null ? getParentName().hashCode() : 0);
      result = 31 * result + getBackgroundImage();
      result = 31 * result + (getIsRecurring() ? 1 : 0);
      result = 31 * result + getListOpacity();
      result = 31 * result + getParentPosition();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Like the getters, this needs every int and boolean argument to be set.
      return "ActionDrawerFragmentToListFragment(actionId=" + getActionId() + "){"
          + "fontSize=" + getFontSize()
          + ", parentID=" + getParentID()
          + ", parentName=" + getParentName()
          + ", backgroundImage=" + getBackgroundImage()
          + ", isRecurring=" + getIsRecurring()
          + ", listOpacity=" + getListOpacity()
          + ", parentPosition=" + getParentPosition()
          + "}";
    }
  }
}
