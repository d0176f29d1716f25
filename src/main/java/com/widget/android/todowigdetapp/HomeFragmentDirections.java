/*
 * Builds the navigation actions that leave the home screen: one to the settings screen with no
 * arguments, and one to the list screen that carries seven typed arguments. Chained setters store
 * each argument in a map. getArguments turns that map into a Bundle and fills a fixed default for
 * any key never set. The typed getters, equals, hashCode and toString read the map directly, so
 * they need every key to be set first, as HomeFragment does with all seven.
 */
package com.widget.android.todowigdetapp;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

/**
 * The private constructor leaves the static factory methods as the only way to obtain actions.
 */
public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  @NonNull
  public static ActionHomeFragmentToListFragment actionHomeFragmentToListFragment() {
    return new ActionHomeFragmentToListFragment();
  }

  @NonNull
  public static NavDirections actionHomeFragmentToSettingsFragment() {
    // The settings action carries no arguments, so a plain action-id wrapper is enough.
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_settingsFragment);
  }

  public static class ActionHomeFragmentToListFragment implements NavDirections {
    /**
     * Keys appear here only after their setter runs. Presence is what getArguments and equals
     * check.
     */
    private final HashMap arguments = new HashMap();

    private ActionHomeFragmentToListFragment() {
    }

    @NonNull
    public ActionHomeFragmentToListFragment setFontSize(int fontSize) {
      // Each setter returns this so calls can be chained in one expression. Calling a setter again
      // replaces the earlier value.
      this.arguments.put("fontSize", fontSize);
      return this;
    }

    @NonNull
    public ActionHomeFragmentToListFragment setParentID(int parentID) {
      this.arguments.put("parentID", parentID);
      return this;
    }

    @NonNull
    public ActionHomeFragmentToListFragment setParentName(@NonNull String parentName) {
      // The annotation alone does not stop null at runtime, so null is rejected here with
      // IllegalArgumentException before it can enter the map.
      if (parentName == null) {
        throw new IllegalArgumentException("Argument \"parentName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("parentName", parentName);
      return this;
    }

    @NonNull
    public ActionHomeFragmentToListFragment setBackgroundImage(int backgroundImage) {
      this.arguments.put("backgroundImage", backgroundImage);
      return this;
    }

    @NonNull
    public ActionHomeFragmentToListFragment setIsRecurring(boolean isRecurring) {
      this.arguments.put("isRecurring", isRecurring);
      return this;
    }

    @NonNull
    public ActionHomeFragmentToListFragment setListOpacity(int listOpacity) {
      this.arguments.put("listOpacity", listOpacity);
      return this;
    }

    @NonNull
    public ActionHomeFragmentToListFragment setParentPosition(int parentPosition) {
      this.arguments.put("parentPosition", parentPosition);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Unset keys get defaults: -1 for fontSize, parentID and backgroundImage, false for
      // isRecurring, 10 for listOpacity and 1 for parentPosition.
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
        // An unset parentName becomes the four-character text "null", not a null reference.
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

    @SuppressWarnings("unchecked")
    public int getFontSize() {
      // The cast unboxes the stored Integer. If setFontSize was never called, the lookup yields
      // null and unboxing throws NullPointerException; the other primitive getters behave the same
      // way.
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

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHomeFragmentToListFragment that = (ActionHomeFragmentToListFragment) object;
      // For each key, the two actions must agree first on whether it was set and then on its
      // value. The value getters would throw when the key was set on neither.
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
      // Compares the names with equals and treats two nulls as equal.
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
      // Both objects are the same class here, so the action id always matches and this check never
      // returns false.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Combines the seven argument values and the action id with the usual multiply-by-31 scheme,
      // so equal actions hash equally.
      int result = 1;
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
      // Reads every value through its getter, so every argument must be set before this is called.
      return "ActionHomeFragmentToListFragment(actionId=" + getActionId() + "){"
          + "fontSize=" + getFontSize()
          + ", parentID=" + getParentID()
          + ", parentName=" + getParentName()
          + ", backgroundImage=" + getBackgroundImage()
          + ", isRecurring=" + getIsRecurring()
          + ", listOpacity=" + getListOpacity()
          + ", parentPosition=" + getParentPosition()
          + "}";
    }

    @Override
    @IdRes
    public int getActionId() {
      // Identifies the navigation-graph action that leads from the home screen to the list screen.
      return R.id.action_homeFragment_to_listFragment;
    }
  }
}
