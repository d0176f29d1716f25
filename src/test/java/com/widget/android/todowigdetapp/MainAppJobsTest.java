/*
 * Drives MainActivity the way a user does. It covers drawer navigation, creating and deleting
 * lists, and adding, editing, toggling, sharing and reordering items. It also covers bulk check
 * and delete, background, font and opacity choices, the daily refresh alarm, option tabs, the
 * review prompt and the row-toggle broadcast. Tests seed rows through the DAOs and preferences,
 * launch the activity, and act through views, menus and dialogs. They then wait with idleUntil
 * until the database, preferences, widget views or toolbar title show the result. The helpers at
 * the top lay recyclers out by hand and fetch the latest dialog, since no real layout or window
 * runs.
 */
package com.widget.android.todowigdetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.ListName;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs 1-24 of shared/JOBS.md, driven from MainActivity as a user drives them. */
public class MainAppJobsTest extends AppTestBase {

    /**
     * Key prefixes in the widget preferences; the list id is appended, so list 1's font size sits
     * under PREFS_FONT + 1.
     */
    private static final String PREFS_FONT = "com.widget.android.todo_widget_key_selected_font";
    private static final String PREFS_BACKGROUND = "com.widget.android.todo_widget_key_selected_background";
    private static final String PREFS_THEME = "com.widget.android.todo_widget_key_selected_background_theme";

    private static ListFragment screen(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (ListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Lays the recycler out wide and tall enough to hold every row, and returns row i. */
    static View row(RecyclerView recyclerView, int i) {
        // An exact 5000 by 5000 px size lets every row these tests create be bound at once. A row
        // outside that space has no holder, and itemView then throws NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 5000, 5000);
        return recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void click(Activity activity, int id) {
        // Clicks, then idles once so dialogs and fragment transactions posted by the click exist
        // before the caller asserts.
        activity.findViewById(id).performClick();
        idleUntil(() -> true);
    }

    private static Dialog latestDialog() {
        // The latest dialog only changes when a new one is shown, so a step that expects a new
        // dialog but gets none receives the previous one instead.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        press(latestDialog(), which);
    }

    private static boolean hasErrorIcon(TextView field) {
        // Index 2 of getCompoundDrawables is the right-hand slot, where the app's dialogs put
        // their error icon.
        return field.getCompoundDrawables()[2] != null;
    }

    private static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private MainActivity launchWithItems(String... names) {
        // Items are written before launch so the first query shows them; the wait for a count
        // equal to the number of names holds because new items start unchecked.
        addItems(firstList().getId(), names);
        MainActivity activity = launchMain();
        RecyclerView list = activity.findViewById(R.id.list_recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == names.length);
        return activity;
    }

    private Check item(int listId, String name) {
        // get throws NoSuchElementException when no item has that name, which fails the test.
        return items(listId).stream().filter(c -> c.getName().equals(name)).findFirst().get();
    }

    private ListName addList(String name, Date date) {
        // Position 1 puts the list after the seeded one at 0. The date decides which list opens at
        // start: new Date(0) is older than the seed's, so "To-do List" still opens first.
        db.listNameDao().insert(new ListName(name, 1, R.drawable.background_light_blue, 16, false, 10, date));
        return db.listNameDao().getListNameData().stream().filter(l -> l.getName().equals(name)).findFirst().get();
    }

    @Test
    public void noListShowsTheEmptyStateAndNoMenu() {
        // With the only list deleted, the activity has no list to show at launch.
        db.listNameDao().delete(firstList());
        MainActivity activity = launchMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraint_layout_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_background).getVisibility());
        // The toolbar must carry no menu items when there is no list for them to act on.
        assertEquals(0, ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.tool_bar_list)).getMenu().size());
    }

    @Test
    public void drawerTapShowsThatListAndClosesTheDrawer() {
        addList("Groceries", new Date(0));
        MainActivity activity = launchMain();
        assertEquals("To-do List", title(activity));
        activity.openDrawer();
        RecyclerView drawer = activity.findViewById(R.id.recycler_view_drawer);
        idleUntil(() -> drawer.getAdapter().getItemCount() == 2);
        // Drawer rows follow position, so row 1 is Groceries, the list added at position 1.
        row(drawer, 1).performClick();
        idleUntil(() -> title(activity).equals("Groceries"));
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
    }

    @Test
    public void drawerCreateListAddsItAtTheEndAndRefusesABlankName() {
        MainActivity activity = launchMain();
        RecyclerView drawer = activity.findViewById(R.id.recycler_view_drawer);
        idleUntil(() -> drawer.getAdapter().getItemCount() == 1);
        click(activity, R.id.create_list_drawer_layout);
        EditText name = latestDialog().findViewById(R.id.new_dialog_edit);
        // Spaces only: the dialog trims the name, so this counts as blank and must show the error
        // icon without inserting a list.
        name.setText("   ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(hasErrorIcon(name));
        assertEquals(1, db.listNameDao().getListNameData().size());

        click(activity, R.id.create_list_drawer_layout);
        ((EditText) latestDialog().findViewById(R.id.new_dialog_edit)).setText("Work");
        press(DialogInterface.BUTTON_POSITIVE);
        // The new list takes position 1, after the seeded list at 0, which equals the number of
        // lists before the insert.
        ListName work = db.listNameDao().getListNameData().get(1);
        assertEquals("Work", work.getName());
        assertEquals(1, work.getPosition());
    }

    @Test
    public void drawerShareHelpAndSettings() {
        MainActivity activity = launchMain();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.share_drawer_layout);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must carry the store page path for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.widget.android.todowigdetapp"));

        click(activity, R.id.help_drawer_layout);
        assertEquals(activity.getString(R.string.how_to_widget_msg),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        // Reopens the drawer so the settings entry is tapped from an open drawer; the tap must
        // start SettingsActivity and leave the drawer closed.
        activity.openDrawer();
        click(activity, R.id.settings_drawer_layout);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navigationView));
    }

    @Test
    public void addItemAtTheCurrentCountWithTheListFontAndRefuseBlank() {
        ListName list = firstList();
        // Sets the list font to 20 before launch, so a new item must take 20 rather than the 16
        // that addItems uses.
        list.setListFontSize(20);
        db.listNameDao().update(list);
        MainActivity activity = launchWithItems("Milk");
        click(activity, R.id.widget_image_view_add);
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing());
        EditText field = sheet.findViewById(R.id.bottom_sheet_edittext);
        // Sending with the field empty must show the error icon and add nothing.
        sheet.findViewById(R.id.send_button_bottom_sheet_dialog).performClick();
        assertTrue(hasErrorIcon(field));

        field.setText("Eggs");
        sheet.findViewById(R.id.send_button_bottom_sheet_dialog).performClick();
        // After a successful send the field is cleared and the icon removed, so the sheet is ready
        // for the next item.
        assertEquals("", field.getText().toString());
        assertFalse(hasErrorIcon(field));
        idleUntil(() -> items(list.getId()).size() == 2);
        // Milk sits at 0, so Eggs must get position 1, the item count before the add, and the
        // list's font 20.
        Check eggs = items(list.getId()).get(1);
        assertEquals("Eggs", eggs.getName());
        assertEquals(1, eggs.getPosition());
        assertEquals(20, eggs.getFont());

        sheet.dismiss();
        // With the sheet dismissed, a showing latest dialog proves that image_wrt opened a new
        // sheet.
        click(activity, R.id.image_wrt);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void voiceInputAsksForThePermissionThenFillsTheFieldFromTheRecognizer() {
        MainActivity activity = launchMain();
        click(activity, R.id.widget_image_view_add);
        Dialog sheet = latestDialog();
        ImageView mic = sheet.findViewById(R.id.bottom_sheet_mic_image_view);
        mic.performClick();
        // Without the permission, the first tap must request RECORD_AUDIO with request code 1
        // rather than start recognition.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Both results are fed in by hand, to check the toast shown for a denial and for a grant.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the tap must turn the mic blue and start speech
        // recognition for one free-form result.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mic.performClick();
        assertEquals(R.drawable.ic_round_mic_blue, shadowOf(mic.getDrawable()).getCreatedFromResId());
        Intent speech = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals(1, speech.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        // The recognizer returns one lower-case phrase. The field must receive it with the first
        // letter upper-cased ("buy milk" becomes "Buy milk"), and the mic must return to its
        // normal icon.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("buy milk")));
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, result);
        idleUntil(() -> true);
        assertEquals("Buy milk", ((EditText) sheet.findViewById(R.id.bottom_sheet_edittext)).getText().toString());
        assertEquals(R.drawable.ic_round_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void toggleAnItemFromItsCheckBoxAndUpdateTheWidgets() {
        // Places a widget showing this list, so its RemoteViews can be read before and after the
        // toggle.
        int widget = WidgetTest.placeWidget(app, firstList().getId());
        MainActivity activity = launchWithItems("Milk");
        android.widget.RemoteViews before = WidgetTest.remoteViews(widget);
        row(activity.findViewById(R.id.list_recyclerview), 0).findViewById(R.id.check_bocks).performClick();
        int id = firstList().getId();
        idleUntil(() -> items(id).get(0).isChecked());
        // assertNotSame compares object identity: any new RemoteViews pushed after the toggle
        // passes, and their content is not compared.
        assertNotSame(before, WidgetTest.remoteViews(widget));
    }

    @Test
    public void editSheetRenamesDeletesRenumbersAndRefusesBlank() {
        MainActivity activity = launchWithItems("A", "B", "C");
        int id = firstList().getId();
        RecyclerView list = activity.findViewById(R.id.list_recyclerview);
        // Unchecked items show highest position first: C, B, A.
        row(list, 0).findViewById(R.id.tecst_view).performClick();
        Dialog sheet = latestDialog();
        EditText field = sheet.findViewById(R.id.bottom_sheet_edittext1);
        // Row 0 is C, so the edit sheet must open prefilled with "C".
        assertEquals("C", field.getText().toString());
        field.setText(" ");
        sheet.findViewById(R.id.send_button_bottom_sheet_dialog1).performClick();
        assertTrue(hasErrorIcon(field));
        field.setText("Cheese");
        sheet.findViewById(R.id.send_button_bottom_sheet_dialog1).performClick();
        // The renamed item keeps C's position 2, so it shows at index 2 of the stored order.
        idleUntil(() -> items(id).get(2).getName().equals("Cheese"));

        // Row 1 is B. Deleting it must renumber the rest, moving Cheese from 2 to 1 and leaving A
        // at 0.
        row(list, 1).findViewById(R.id.tecst_view).performClick();
        latestDialog().findViewById(R.id.delete_button_bottom_sheet_dialog1).performClick();
        idleUntil(() -> items(id).size() == 2 && items(id).get(1).getPosition() == 1);
        assertEquals("A", items(id).get(0).getName());
        assertEquals("Cheese", items(id).get(1).getName());
    }

    @Test
    public void menuShareSendsOneLinePerItemWithItsMark() {
        // With checked-to-bottom on, the checked Milk is listed too and so must appear in the
        // shared text.
        widgetPrefs().edit().putBoolean("checkedBottom_key", true).commit();
        int id = firstList().getId();
        addItems(id, "Milk");
        // Milk is checked before Eggs is added; both calls to addItems start at 0, so the two
        // items share position 0.
        Check milk = items(id).get(0);
        milk.setChecked(true);
        db.checkDao().update(milk);
        addItems(id, "Eggs");
        MainActivity activity = launchMain();
        idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.list_recyclerview)).getAdapter().getItemCount() == 2);
        shadowOf(activity).clickMenuItem(R.id.actions_list_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Expected text: a leading newline, then one line per item, each ending in a newline.
        // Unchecked items come first with a bullet, checked ones after with a check mark.
        assertEquals("\n\u2022 Eggs\n\u2713 Milk\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuEditRenamesTheListOnScreenAndRefusesBlank() {
        // Keeps the controller so the activity can be recreated while the dialog is open.
        ActivityController<MainActivity> controller = launchController();
        shadowOf(controller.get()).clickMenuItem(R.id.actions_list_edit);
        // Recreated with the dialog open, as on rotation: the dialog comes back with the list.
        controller.recreate();
        MainActivity activity = controller.get();
        // The recreated dialog must be prefilled from its arguments with the list's current name.
        EditText name = latestDialog().findViewById(R.id.new_dialog_edit);
        assertEquals("To-do List", name.getText().toString());
        // An empty name must show the error icon and leave the stored name unchanged.
        name.setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(hasErrorIcon(name));
        assertEquals("To-do List", firstList().getName());
        name.setText("Home");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Home", firstList().getName());
        // The stored name changes at once; the toolbar title follows after the list screen
        // refreshes.
        idleUntil(() -> title(activity).equals("Home"));
    }

    /** What a drag does: the app's own ItemTouchHelper callback moves row from onto row to. */
    static void drag(RecyclerView recycler, int from, int to) throws Exception {
        // Lays the recycler out first so holders exist for both the from and the to positions.
        row(recycler, 0);
        for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
            // An ItemTouchHelper attached to a recycler registers itself as an item decoration,
            // which is how it is found here.
            if (recycler.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // Reads the helper's private mCallback field by reflection, so a library that
                // renames the field makes this throw NoSuchFieldException; onMove is called once,
                // straight from from onto to.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(recycler.getItemDecorationAt(i))).onMove(recycler,
                        recycler.findViewHolderForAdapterPosition(from), recycler.findViewHolderForAdapterPosition(to));
            }
        }
    }

    private void dragAndConfirm(int from, int to) throws Exception {
        // The drag happens inside the reorder dialog's recycler, and OK then writes the new order.
        drag(latestDialog().findViewById(R.id.reorder_dialog_recyclerview), from, to);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private List<String> namesByPosition(int id) {
        // Builds entries of name plus position, such as "B0", so one comparison checks both the
        // order and the stored numbers.
        List<String> names = new ArrayList<>();
        for (Check check : items(id)) {
            names.add(check.getName() + check.getPosition());
        }
        return names;
    }

    @Test
    public void reorderWritesTheDraggedOrder() throws Exception {
        int id = firstList().getId();
        addItems(id, "A", "B", "C");
        ActivityController<MainActivity> controller = launchController();
        shadowOf(controller.get()).clickMenuItem(R.id.actions_list_order);
        // Recreated with the dialog open, as on rotation: the dialog comes back for the same list.
        controller.recreate();
        dragAndConfirm(0, 2);
        // The dialog lists A, B, C; dragging A from row 0 onto row 2 gives B, C, A, written as
        // positions 0, 1 and 2.
        idleUntil(() -> namesByPosition(id).equals(Arrays.asList("B0", "C1", "A2")));
    }

    @Test
    public void reorderCountsDownWithOrderTwoAndRefusesWithOrderThree() throws Exception {
        widgetPrefs().edit().putString("orderBy_key", "2").commit();
        MainActivity activity = launchWithItems("A", "B", "C");
        int id = firstList().getId();
        shadowOf(activity).clickMenuItem(R.id.actions_list_order);
        // Loaded highest first (C, B, A); C dragged below A gives B, A, C, written 3, 2, 1.
        dragAndConfirm(0, 2);
        // With order "2", positions run from the item count 3 down to 1, not from 2 down to 0.
        idleUntil(() -> namesByPosition(id).equals(Arrays.asList("C1", "A2", "B3")));

        // With order "3", the menu must refuse with a toast and open no dialog, so the latest
        // dialog stays the one from before the tap.
        widgetPrefs().edit().putString("orderBy_key", "3").commit();
        MainActivity fixed = launchMain();
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(fixed).clickMenuItem(R.id.actions_list_order);
        assertEquals(fixed.getString(R.string.cannot_reorder), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkAllThenUncheckAll() {
        // With "checked to bottom" off the screen lists only unchecked items; on, it lists all.
        widgetPrefs().edit().putBoolean("checkedBottom_key", true).commit();
        MainActivity activity = launchWithItems("A", "B");
        int id = firstList().getId();
        // Choice 0 checks every item and choice 1 unchecks every item; the second round starts
        // from all checked, so it really tests unchecking.
        for (int choice = 0; choice < 2; choice++) {
            shadowOf(activity).clickMenuItem(R.id.actions_list_check);
            AlertDialog dialog = (AlertDialog) latestDialog();
            // performItemClick with a null view still runs the list's item-click listener for that
            // position.
            dialog.getListView().performItemClick(null, choice, choice);
            boolean checked = choice == 0;
            idleUntil(() -> items(id).stream().allMatch(c -> c.isChecked() == checked));
        }
    }

    @Test
    public void deleteCheckedRemovesOnlyCheckedItemsOfTheListAndRenumbers() {
        // A checked item in another list must survive, which shows the deletion is limited to the
        // current list. Date(0) keeps the seeded list on screen.
        ListName other = addList("Other", new Date(0));
        addItems(other.getId(), "Kept");
        Check kept = items(other.getId()).get(0);
        kept.setChecked(true);
        db.checkDao().update(kept);
        int id = firstList().getId();
        addItems(id, "A", "B", "C");
        // A at 0 is checked. Removing it must move B and C from 1 and 2 down to 0 and 1.
        Check a = items(id).get(0);
        a.setChecked(true);
        db.checkDao().update(a);
        MainActivity activity = launchMain();
        shadowOf(activity).clickMenuItem(R.id.actions_list_check_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> namesByPosition(id).equals(Arrays.asList("B0", "C1")));
        assertEquals(1, items(other.getId()).size());
    }

    @Test
    public void deleteListShowsTheNextNewestThenTheEmptyState() {
        // Older has Date(0), so the seeded list opens first. Deleting it must show Older next, and
        // deleting Older leaves the empty state.
        addList("Older", new Date(0));
        MainActivity activity = launchMain();
        shadowOf(activity).clickMenuItem(R.id.actions_list_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> title(activity).equals("Older"));
        shadowOf(activity).clickMenuItem(R.id.actions_list_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // The row is gone straight after the press, while the empty screen appears only after the
        // main looper runs.
        assertTrue(db.listNameDao().getListNameData().isEmpty());
        idleUntil(() -> activity.findViewById(R.id.constraint_layout_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void premiumBackgroundOpensTheUpgradeDialogWithoutTheFlagAndAppliesWithIt() {
        MainActivity activity = launchMain();
        int id = firstList().getId();
        RecyclerView cards = activity.findViewById(R.id.recycler_view_list_background);
        // Row 11 of the large background cards needs premium. Without the premiumUnlocked_key
        // flag, the tap opens an upgrade dialog instead of applying the background.
        row(cards, 11).performClick();
        // Without premium nothing is stored: not the background, and not the chalk board's theme.
        assertFalse(widgetPrefs().contains(PREFS_THEME + id));
        assertFalse(widgetPrefs().contains(PREFS_BACKGROUND + id));
        assertEquals(R.drawable.background_light_blue, firstList().getBackgroundCover());
        // OK on the upgrade dialog must start PurchaseHelper.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PurchaseHelper.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the flag set, the same tap applies the background. The list stores chalk_board, the
        // widget preference gets chalk_board1, the theme flag is set to true, and card position 11
        // is saved.
        widgetPrefs().edit().putBoolean("premiumUnlocked_key", true).commit();
        row(cards, 11).performClick();
        idleUntil(() -> firstList().getBackgroundCover() == R.drawable.chalk_board);
        assertEquals(R.drawable.chalk_board1, widgetPrefs().getInt(PREFS_BACKGROUND + id, 0));
        assertTrue(widgetPrefs().getBoolean(PREFS_THEME + id, false));
        assertEquals(11, widgetPrefs().getInt("com.widget.android.todo_widget_key_current_position" + id, -1));
    }

    @Test
    public void smallBackgroundIsAppliedSavedAndHighlighted() {
        MainActivity activity = launchMain();
        int id = firstList().getId();
        RecyclerView cards = activity.findViewById(R.id.recycler_view_list_background_small);
        // Row 1 of the small cards is background_black. The tap must store it in the list and in
        // the widget preference, set the theme flag, and show it on image_background. Only the
        // tapped card gets a foreground highlight.
        row(cards, 1).performClick();
        idleUntil(() -> firstList().getBackgroundCover() == R.drawable.background_black);
        assertEquals(R.drawable.background_black, widgetPrefs().getInt(PREFS_BACKGROUND + id, 0));
        assertTrue(widgetPrefs().getBoolean(PREFS_THEME + id, false));
        assertEquals(R.drawable.background_black,
                shadowOf(((ImageView) activity.findViewById(R.id.image_background)).getDrawable()).getCreatedFromResId());
        assertNotNull(((androidx.cardview.widget.CardView) row(cards, 1)).getForeground());
        assertNull(((androidx.cardview.widget.CardView) row(cards, 0)).getForeground());
    }

    @Test
    public void fontSeekBarSetsEveryItemAndTheList() {
        MainActivity activity = launchWithItems("A", "B");
        int id = firstList().getId();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // setProgress does not call onStopTrackingTouch, so the test calls it to trigger the save.
        // Progress 8 must give font 20 to every item, the list and the widget preference.
        seekBar.setProgress(8);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleUntil(() -> items(id).stream().allMatch(c -> c.getFont() == 20));
        assertEquals(20, firstList().getListFontSize());
        assertEquals(20, widgetPrefs().getInt(PREFS_FONT + id, 0));
    }

    @Test
    public void opacitySeekBarPreviewsAndSavesLevelAndAlpha() {
        MainActivity activity = launchMain();
        int id = firstList().getId();
        SeekBar seekBar = activity.findViewById(R.id.seekBar2);
        seekBar.setProgress(4);
        // Level 4 must preview at once as alpha 105, before the touch ends. Only after it ends
        // does the list store level 4 and the widget preference the alpha 105.
        assertEquals(105, ((ImageView) activity.findViewById(R.id.image_background)).getImageAlpha());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(4, firstList().getOpacity());
        assertEquals(105, widgetPrefs().getInt("com.widget.android.todo_widget_key_selected_opacity" + id, 0));
    }

    @Test
    public void refreshDailySwitchSavesAndSetsThenCancelsTheMidnightAlarm() {
        MainActivity activity = launchMain();
        int id = firstList().getId();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Switching on must mark the list recurring, store the flag and today's date as yyMMdd,
        // and schedule an alarm.
        click(activity, R.id.refresh_switch);
        assertTrue(firstList().isRecurring());
        assertTrue(widgetPrefs().getBoolean(ListFragment.UPDATE_WIDGET + id, false));
        assertEquals(new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date()),
                widgetPrefs().getString(ListFragment.UPDATE_WIDGET_DATE + id, ""));
        // The expected trigger is tomorrow at 00:00:00.001 in the default time zone.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 1);
        assertEquals(midnight.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // A second click turns the switch off: the list flag clears and no alarm remains
        // scheduled.
        click(activity, R.id.refresh_switch);
        assertFalse(firstList().isRecurring());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void optionTabsSwitchPanelsAndIcons() {
        MainActivity activity = launchMain();
        // Tab i shows panel i. Row t of icons gives each tab's icon while tab t is selected, and
        // only the selected tab's icon is blue.
        int[] tabs = {R.id.image_set, R.id.image_bg, R.id.image_op};
        int[] panels = {R.id.constraint_layout_background, R.id.constraint_layout_adjust, R.id.constraint_layout_reset_list};
        int[][] icons = {
                {R.drawable.ic_round_blue_palette, R.drawable.ic_round_tune, R.drawable.ic_round_replay},
                {R.drawable.ic_round_palette, R.drawable.ic_round_blue_tune, R.drawable.ic_round_replay},
                {R.drawable.ic_round_palette, R.drawable.ic_round_tune, R.drawable.ic_round_blue_replay}};
        // The order 1, 2, 0 checks every tab after another tab was selected, including the move
        // back to the first.
        for (int tab : new int[]{1, 2, 0}) {
            click(activity, tabs[tab]);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == tab ? View.VISIBLE : View.GONE, activity.findViewById(panels[i]).getVisibility());
                ImageView icon = activity.findViewById(tabs[i]);
                assertEquals(icons[tab][i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    private static boolean reviewRequested() {
        // A log line under the tag PlayCore that contains requestInAppReview is taken as proof
        // that the review was requested.
        return ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview"));
    }

    @Test
    public void ratePromptIsRequestedFromTheSeventhStartAndFailsQuietly() {
        SharedPreferences counter = app.getSharedPreferences("review_app_preference", Context.MODE_PRIVATE);
        // Starting from 5, the first launch raises the counter to 6 without a prompt. The next
        // launch requests the review and leaves the counter at 6.
        counter.edit().putInt("counter", 5).commit();
        launchMain();
        assertEquals(6, counter.getInt("counter", 0));
        assertFalse(reviewRequested());
        MainActivity seventh = launchMain();
        idleUntil(MainAppJobsTest::reviewRequested);
        assertEquals(6, counter.getInt("counter", 0));
        // No review can complete here, and the activity must keep running anyway.
        assertFalse(seventh.isFinishing());
    }

    @Test
    public void sentActionBroadcastTogglesThatRow() {
        MainActivity activity = launchWithItems("A", "B");
        int id = firstList().getId();
        // Rows show highest position first, so row 1 is A.
        activity.sendBroadcast(new Intent("sent_action").setPackage(app.getPackageName()).putExtra("sent_position", 1));
        idleUntil(() -> item(id, "A").isChecked());
        assertFalse(item(id, "B").isChecked());
    }
}
