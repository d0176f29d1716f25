/*
 * Drives the settings screen, the upgrade screen and the home screen of lists through Robolectric
 * and checks what each writes to the widget prefs file, the database, the widget's adapter intent
 * and the activities it starts. Each test builds a real activity, idles so background work
 * settles, then acts as a user would by choosing preference values, clicking views, pressing
 * dialog buttons or dragging rows, and asserts on the results. Setup and shared helpers come from
 * AppTestBase, WidgetTest and MainAppJobsTest, and the database starts with a single list named
 * "To-do List", which several tests rely on.
 */
package com.widget.android.todowigdetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.ListName;
import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

/** Jobs 25-27: settings, the upgrade screen and the home screen of lists. */
public class ScreensTest extends AppTestBase {

    /**
     * Runs SettingsActivity through its whole lifecycle, then idles once so the fragment in
     * settings_container exists and its preferences can be found by key.
     */
    private SettingsFragment settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The condition is always true, so this waits on no state; it is here for the idling it
        // performs before the fragment is looked up.
        idleUntil(() -> true);
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** What the preference's own dialog or switch does with a new value. */
    private static void choose(Preference preference, Object value) {
        // The value is stored only when the fragment's change listener accepts it, as the
        // framework does for a real dialog or switch. A preference that is not a ListPreference is
        // cast to SwitchPreferenceCompat, so callers must pass a String for lists and a Boolean
        // for switches.
        if (preference.callChangeListener(value)) {
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue((String) value);
            } else {
                ((SwitchPreferenceCompat) preference).setChecked((Boolean) value);
            }
        }
    }

    @Test
    public void orderAndCheckedBottomReachThePrefsFileTheWidgetsAndTheListScreen() {
        // The order pref must reach the widget as well as the prefs file, so a widget is placed on
        // the first list before anything is changed.
        int id = firstList().getId();
        int widget = WidgetTest.placeWidget(app, id);
        SettingsFragment fragment = settings();
        choose(fragment.findPreference("orderBy_key"), "2");
        assertEquals("2", widgetPrefs().getString("orderBy_key", ""));
        // The widget's adapter intent carries the order under a key suffixed with the list id, so
        // a change made in settings must have redrawn the placed widget.
        assertEquals("2", WidgetTest.adapterIntent(widget)
                .getStringExtra(MyAppWidgetProvider.KEY_SERVICE_SORT_ORDER + id));
        choose(fragment.findPreference("checkedBottom_key"), true);
        assertTrue(widgetPrefs().getBoolean("checkedBottom_key", false));
        assertTrue(WidgetTest.adapterIntent(widget)
                .getBooleanExtra(MyAppWidgetProvider.KEY_SERVICE_IS_BOTTOM + id, false));

        // The list screen below is created under order "3" with checked items at the bottom.
        choose(fragment.findPreference("orderBy_key"), "3");
        assertEquals("3", widgetPrefs().getString("orderBy_key", ""));

        // The list screen reads both when it is created.
        addItems(id, "Done", "Open");
        // The first item returned is marked checked and saved, so the checked-at-bottom setting
        // has an item to move.
        Check done = db.checkDao().getAllCheckItemsList(id).get(0);
        done.setChecked(true);
        db.checkDao().update(done);
        MainActivity activity = launchMain();
        RecyclerView list = activity.findViewById(R.id.list_recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // "Done" shows in the second row even though it was added first, because it is checked and
        // checked items go last.
        assertEquals("Done", ((TextView) MainAppJobsTest.row(list, 1).findViewById(R.id.tecst_view)).getText());
        // Under this order, asking to reorder is refused with a toast instead of starting manual
        // ordering.
        shadowOf(activity).clickMenuItem(R.id.actions_list_order);
        assertEquals(activity.getString(R.string.cannot_reorder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAppOpensTheMarketAndFeedbackMailsOnlyWhenAnAppCanTakeIt() {
        SettingsFragment fragment = settings();
        // Rating opens a VIEW intent on the market URI for the app's own package.
        fragment.findPreference("rateApp_key").performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.widget.android.todowigdetapp"), market.getData());

        fragment.findPreference("feedback_key").performClick();
        // No installed app can take a mailto: SENDTO intent yet, so feedback starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A resolvable compose activity is registered for mailto: SENDTO, after which the same
        // click must start the mail intent.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        fragment.findPreference("feedback_key").performClick();
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
    }

    /**
     * A result holding only a response code is enough for onPurchasesUpdated to pick its branch.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void upgradeScreenUnlocksNothingWithoutBillingAndHandlesEachPurchaseState() throws Exception {
        PurchaseHelper activity = Robolectric.buildActivity(PurchaseHelper.class).setup().get();
        idleUntil(() -> true);
        // No billing service answers in the test, so setting up the screen alone must not unlock
        // premium.
        assertFalse(widgetPrefs().getBoolean("premiumUnlocked_key", false));

        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
        // A purchase whose JSON state the app reports as pending; it must show the pending toast
        // and leave premium locked.
        Purchase pending = new Purchase("{\"purchaseState\":4,\"purchaseToken\":\"p\"}", "");
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(pending));
        assertEquals("Purchase is pending", ShadowToast.getTextOfLatestToast());
        assertFalse(widgetPrefs().getBoolean("premiumUnlocked_key", false));

        // A purchased, unacknowledged purchase unlocks premium at once; the app then acknowledges
        // it, and the answer to that call starts MainActivity, which is why the test waits for a
        // started activity.
        Purchase bought = new Purchase("{\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":false}", "");
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(bought));
        assertTrue(widgetPrefs().getBoolean("premiumUnlocked_key", false));
        // The acknowledgement's answer takes the user back to the lists.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back finishes the screen with the slide-out-bottom exit animation.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_bottom, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    /**
     * Opens MainActivity and navigates its controller to the home fragment, then idles so the list
     * of lists is bound.
     */
    private MainActivity home() {
        MainActivity activity = launchMain();
        activity.navController.navigate(R.id.homeFragment);
        idleUntil(() -> true);
        return activity;
    }

    @Test
    public void homeListsWithDatesOrItsEmptyState() {
        MainActivity activity = home();
        RecyclerView lists = activity.findViewById(R.id.recycler_view_main);
        idleUntil(() -> lists.getAdapter().getItemCount() == 1);
        View row = MainAppJobsTest.row(lists, 0);
        assertEquals("To-do List", ((TextView) row.findViewById(R.id.text_list)).getText());
        // Only the date's length is checked, eight characters, not its content.
        assertEquals(8, ((TextView) row.findViewById(R.id.date_list)).getText().length());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text_view).getVisibility());

        // Deleting the only list must switch the open screen to its empty state without
        // relaunching it.
        db.listNameDao().delete(firstList());
        idleUntil(() -> activity.findViewById(R.id.empty_text_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_image_view).getVisibility());
    }

    @Test
    public void homeNewListButtonAddsAtTheEndAndRefusesBlank() {
        MainActivity activity = home();
        RecyclerView lists = activity.findViewById(R.id.recycler_view_main);
        idleUntil(() -> lists.getAdapter().getItemCount() == 1);
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.new_dialog_edit);
        // Pressing OK with an empty name is refused: the field gains a right-hand compound
        // drawable, as an error marker does, and no list is added.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(name.getCompoundDrawables()[2] != null);
        activity.findViewById(R.id.fab).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_dialog_edit)).setText("Work");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // "Work" is added after the existing list: two lists, the new one second with position 1.
        assertEquals(2, db.listNameDao().getListNameData().size());
        assertEquals(1, db.listNameDao().getListNameData().get(1).getPosition());
    }

    @Test
    public void homeDragSavesPositionsAndTapOpensTheList() throws Exception {
        // A second list is inserted so the home screen has two rows to drag.
        db.listNameDao().insert(new ListName("Second", 1, R.drawable.background_light_blue, 16, false, 10, new Date(0)));
        MainActivity activity = home();
        RecyclerView lists = activity.findViewById(R.id.recycler_view_main);
        idleUntil(() -> lists.getAdapter().getItemCount() == 2);
        // Dragging the first row onto the second must save the new order: "Second" is now first in
        // the database.
        MainAppJobsTest.drag(lists, 0, 1);
        assertEquals("Second", db.listNameDao().getListNameData().get(0).getName());
        assertEquals("To-do List", db.listNameDao().getListNameData().get(1).getName());

        // Idles so the drag's writes and redraw settle before the first row is tapped, which must
        // navigate to the list fragment.
        idleUntil(() -> true);
        MainAppJobsTest.row(lists, 0).performClick();
        idleUntil(() -> activity.navController.getCurrentDestination().getId() == R.id.listFragment);
    }

    @Test
    public void homeHelpPremiumAndSettings() {
        MainActivity activity = home();
        // The help button shows a dialog whose message is the how-to-widget text.
        activity.findViewById(R.id.tool_bar_question).performClick();
        assertEquals(activity.getString(R.string.how_to_widget_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        activity.findViewById(R.id.tool_bar_star).performClick();
        // The star button shows a dialog whose positive button opens the upgrade screen; the menu
        // button opens settings directly.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PurchaseHelper.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tool_bar_menu).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
