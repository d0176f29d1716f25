/*
 * Tests the home-screen widget end to end under Robolectric: a widget is placed through
 * ShadowAppWidgetManager, the system update broadcast is sent, and the RemoteViews that
 * MyAppWidgetProvider handed the host are inspected. Those RemoteViews keep their actions in
 * private framework state, so reflection helpers walk the shadow's widgetInfos, each RemoteViews'
 * mActions and the action objects' fields to recover the list adapter intent, the row
 * PendingIntent template and each row's fill-in intent. Rows come from a factory obtained the way
 * a launcher obtains one, by building MyAppWidgetService with the adapter intent. Taps are
 * replayed by sending the template with a row's fill-in intent, after which tests wait on the
 * database or on started activities. The edit and add sheets in DialogActivity, the ConfigActivity
 * picker, AlarmReceiver scheduling and the provider's alarm broadcast are covered the same way.
 */
package com.widget.android.todowigdetapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.widget.ConfigActivity;
import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;
import com.widget.android.todowigdetapp.widget.MyAppWidgetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 28-35: the widget, placed with Robolectric's AppWidgetManager as a launcher places it. */
public class WidgetTest extends AppTestBase {

    /**
     * Application context for the static helpers, which are also called from other test classes
     * and take no Context.
     */
    private static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Places a widget, saves its list as ConfigActivity does, and sends the system's update. */
    static int placeWidget(Context app, int listId) {
        // Creates a widget id bound to the provider with its default layout, and stores the list
        // id under KEY_SELECTED_LIST plus that widget id. commit() writes synchronously, so the
        // value is in place before the update broadcast is sent.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProvider.class, R.layout.widget_layout);
        app.getSharedPreferences(MyAppWidgetProvider.SHARED_PREFS, 0).edit()
                .putInt(MyAppWidgetProvider.KEY_SELECTED_LIST + widget, listId).commit();
        update(widget);
        return widget;
    }

    static void update(int widget) {
        // The explicit component delivers the broadcast only to this provider, and the ids extra
        // holds just this widget, so only it is redrawn.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context(), MyAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        idleUntil(() -> true);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) {
        try {
            for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return (T) field.get(object);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A missing field or refused access fails the test with an AssertionError rather than
            // returning null.
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    /** The RemoteViews that the widget's last update handed to the host. */
    static RemoteViews remoteViews(int widget) {
        // The shadow keeps a map from widget id to its info, and lastRemoteViews is whatever the
        // last update call sent for that id.
        Map<Integer, Object> infos = field(shadowOf(AppWidgetManager.getInstance(context())), "widgetInfos");
        return field(infos.get(widget), "lastRemoteViews");
    }

    /**
     * Returns the first action of the given class that targets viewId; action classes are private
     * nested framework classes, so they are matched by simple name.
     */
    private static Object action(RemoteViews views, String type, int viewId) {
        for (Object action : (List<?>) field(views, "mActions")) {
            if (action.getClass().getSimpleName().equals(type) && (int) field(action, "mViewId") == viewId) {
                return action;
            }
        }
        throw new AssertionError("no " + type);
    }

    static Intent adapterIntent(int widget) {
        // The intent set as the list view's remote adapter, carrying the list id and the sort
        // extras the service reads.
        return field(action(remoteViews(widget), "SetRemoteViewsAdapterIntent", R.id.widget_list_view), "mIntent");
    }

    private static PendingIntent rowTemplate(int widget) {
        // The PendingIntent template shared by every row of the list view; each row's fill-in
        // intent is merged into it on a tap.
        return field(action(remoteViews(widget), "SetPendingIntentTemplate", R.id.widget_list_view), "mPendingIntentTemplate");
    }

    private static Intent fillIn(RemoteViews row, int viewId) {
        // A row's fill-in intent sits inside the RemoteResponse of a SetOnClickResponse action,
        // which is how RemoteViews stores setOnClickFillInIntent.
        return field(field(action(row, "SetOnClickResponse", viewId), "mResponse"), "mFillIntent");
    }

    /** What the launcher does for rows: asks the manifest's service for a factory with that intent. */
    private static RemoteViewsService.RemoteViewsFactory factory(int widget) {
        // The same intent is passed to the service build and to onGetViewFactory, as the host
        // passes it when binding.
        Intent intent = adapterIntent(widget);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(MyAppWidgetService.class, intent).create().get().onGetViewFactory(intent);
        // onCreate then onDataSetChanged, in the host's order, so rows are loaded before getCount
        // or getViewAt are called.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private static View view(int widget) {
        // The real view the shadow inflated from the last RemoteViews, so clicks on it fire the
        // provider's pending intents.
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widget);
    }

    private void checkItem(int listId, String name, boolean checked) {
        // Takes the first item with that name and fails if none exists, then saves the new checked
        // state through the DAO.
        Check check = items(listId).stream().filter(c -> c.getName().equals(name)).findFirst().get();
        check.setChecked(checked);
        db.checkDao().update(check);
    }

    @Test
    public void updateDrawsTheSavedListsBackgroundAlphaTitleTapAndRowTemplate() {
        int id = firstList().getId();
        // Background and opacity are stored per list id, not per widget id; the update must read
        // them through the widget's saved list.
        widgetPrefs().edit().putInt(MyAppWidgetProvider.KEY_SELECTED_BACKGROUND + id, R.drawable.background_pink)
                .putInt(MyAppWidgetProvider.KEY_SELECTED_OPACITY + id, 105).commit();
        int widget = placeWidget(app, id);
        ImageView background = view(widget).findViewById(R.id.widget_image_view_background);
        assertEquals(R.drawable.background_pink, shadowOf(background.getDrawable()).getCreatedFromResId());
        // The saved opacity reaches the background ImageView's alpha unchanged.
        assertEquals(105, background.getImageAlpha());
        assertEquals(id, adapterIntent(widget).getIntExtra("Parent_Id_selected", -1));
        // Every row tap goes through the provider with this action; the fill-in intent only adds
        // which row and view were tapped.
        assertEquals(MyAppWidgetProvider.ACTION_CHECKED, shadowOf(rowTemplate(widget)).getSavedIntent().getAction());

        // A title tap starts DialogActivity in its add mode ("openDialog2") for this widget id.
        view(widget).findViewById(R.id.widget_text_view).performClick();
        Intent title = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), title.getComponent().getClassName());
        assertEquals("openDialog2", title.getStringExtra("openDialog"));
        assertEquals(widget, title.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void layoutFollowsTheBackground() {
        int id = firstList().getId();
        int widget = placeWidget(app, id);
        // Pairs of background drawable and the layout the update must choose for it; both dark
        // backgrounds share one layout, and yellow falls back to the default layout.
        int[][] mapping = {
                {R.drawable.another, R.layout.widget_layout2}, {R.drawable.ribbon_plain, R.layout.widget_layout3},
                {R.drawable.chalk_board1, R.layout.widget_layout_cb}, {R.drawable.windows_border, R.layout.widget_layout_top},
                {R.drawable.speech_bubble_border, R.layout.widget_layout_bottom},
                {R.drawable.speech_bubble_border2, R.layout.widget_layout_bottom2},
                {R.drawable.side_color_white, R.layout.widget_layout_color_side}, {R.drawable.notepad, R.layout.widget_layout_np},
                {R.drawable.background_black, R.layout.widget_layout_dark}, {R.drawable.background_navy_blue, R.layout.widget_layout_dark},
                {R.drawable.background_yellow, R.layout.widget_layout}};
        for (int[] pair : mapping) {
            widgetPrefs().edit().putInt(MyAppWidgetProvider.KEY_SELECTED_BACKGROUND + id, pair[0]).commit();
            // The layout is picked when the widget is updated, so each new background needs its
            // own update before the layout id is read.
            update(widget);
            assertEquals(pair[1], remoteViews(widget).getLayoutId());
        }
    }

    @Test
    public void refreshDailyUnchecksOnTheFirstUpdateOfANewDayOnly() {
        int id = firstList().getId();
        addItems(id, "A");
        checkItem(id, "A", true);
        // Daily refresh is on, and the saved date does not match today's, so the first update
        // counts as a new day.
        widgetPrefs().edit().putBoolean(MyAppWidgetProvider.UPDATE_WIDGET + id, true)
                .putString(MyAppWidgetProvider.UPDATE_WIDGET_DATE + id, "240420").commit();
        int widget = placeWidget(app, id);
        // That first update unchecked the item and stored today's date in the yyMMdd form the
        // provider compares.
        assertFalse(items(id).get(0).isChecked());
        assertEquals(new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date()),
                widgetPrefs().getString(MyAppWidgetProvider.UPDATE_WIDGET_DATE + id, ""));
        checkItem(id, "A", true);
        // A second update on the same day must leave the re-checked item alone.
        update(widget);
        assertTrue(items(id).get(0).isChecked());
    }

    @Test
    public void factoryRowsFollowTheGivenSqlWithThemeFontAndStripes() {
        int id = firstList().getId();
        addItems(id, "A", "B", "C");
        // C is checked so it drops out of the factory's rows; the theme flag and the side-color
        // background shape the row look checked below.
        checkItem(id, "C", true);
        widgetPrefs().edit().putBoolean(MyAppWidgetProvider.KEY_SELECTED_THEME + id, true)
                .putInt(MyAppWidgetProvider.KEY_SELECTED_BACKGROUND + id, R.drawable.side_color_white).commit();
        RemoteViewsService.RemoteViewsFactory factory = factory(placeWidget(app, id));
        // Unchecked items only, highest position first.
        assertEquals(2, factory.getCount());
        // apply() inflates the row's RemoteViews into real views with the app as context and no
        // parent.
        View row = factory.getViewAt(1).apply(app, null);
        TextView text = row.findViewById(R.id.tecst_view);
        assertEquals("A", text.getText());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(0, text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(17f, text.getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, row.findViewById(R.id.check_bocks_w).getVisibility());
        // Stripe colors alternate by row: yellow for the second row, red for the first.
        assertEquals(R.drawable.color_side_yellow, shadowOf(row.findViewById(R.id.roll_layout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.color_side_red,
                shadowOf(factory.getViewAt(0).apply(app, null).findViewById(R.id.roll_layout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void checkBoxTapTogglesThatRowThroughTheManifestReceiver() throws Exception {
        int id = firstList().getId();
        addItems(id, "A", "B");
        int widget = placeWidget(app, id);
        // The second row is "A", since rows run from the highest position down.
        RemoteViews row = factory(widget).getViewAt(1);
        // Sending the template with the checkbox's fill-in intent replays the tap; the provider's
        // manifest receiver takes it and updates the item off the main thread, hence the wait.
        rowTemplate(widget).send(app, 0, fillIn(row, R.id.check_bocks));
        idleUntil(() -> items(id).stream().anyMatch(c -> c.getName().equals("A") && c.isChecked()));
        // Only the tapped item changes; the other item stays unchecked.
        assertFalse(items(id).get(0).isChecked());
    }

    /**
     * Replays a text tap on the second row; the provider starts DialogActivity in edit mode
     * ("openDialog1"). Robolectric only records started activities, so the test builds
     * DialogActivity itself from the recorded intent.
     */
    private ActivityController<DialogActivity> openEditFromTextTap(int listId) throws Exception {
        int widget = placeWidget(app, listId);
        RemoteViews row = factory(widget).getViewAt(1);
        rowTemplate(widget).send(app, 0, fillIn(row, R.id.tecst_view));
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals("openDialog1", edit.getStringExtra("openDialog"));
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, edit).setup();
        idleUntil(() -> true);
        return controller;
    }

    private static android.app.Dialog dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        // Finds the DialogFragment by tag and returns its Dialog; it fails with a
        // NullPointerException if no fragment with that tag exists.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void textTapEditsTheItemRefusesBlankAndUpdatesWidgetsOnDismiss() throws Exception {
        int id = firstList().getId();
        addItems(id, "A", "B");
        int widget = placeWidget(app, id);
        ActivityController<DialogActivity> controller = openEditFromTextTap(id);
        // Recreated with the sheet open, as after a rotation: the sheet comes back with the item.
        controller.recreate();
        idleUntil(() -> true);
        DialogActivity activity = controller.get();
        // After recreation there is exactly one fragment, so the restored sheet is not shown a
        // second time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        android.app.Dialog sheet = dialog(activity, "edit_dialog");
        EditText field = sheet.findViewById(R.id.bottom_sheet_edittext1);
        assertEquals("A", field.getText().toString());
        // A blank name is refused with an error marker on the field and nothing is saved.
        field.setText(" ");
        sheet.findViewById(R.id.send_button_bottom_sheet_dialog1).performClick();
        assertTrue(field.getCompoundDrawables()[2] != null);
        // The widget's RemoteViews before the save; a different object afterwards shows the widget
        // was redrawn once the sheet closed.
        RemoteViews before = remoteViews(widget);
        field.setText("Apples");
        sheet.findViewById(R.id.send_button_bottom_sheet_dialog1).performClick();
        idleUntil(() -> items(id).get(0).getName().equals("Apples"));
        assertNotSame(before, remoteViews(widget));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textTapDeleteRemovesTheItemAndRenumbers() throws Exception {
        int id = firstList().getId();
        addItems(id, "A", "B", "C");
        DialogActivity activity = openEditFromTextTap(id).get();
        // openEditFromTextTap placed the widget itself, so its id is read back from the manager.
        int widget = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, MyAppWidgetProvider.class))[0];
        // Drawn while three items exist; its fill-in intent points at a row that the delete
        // removes.
        RemoteViews lastRow = factory(widget).getViewAt(2);
        dialog(activity, "edit_dialog").findViewById(R.id.delete_button_bottom_sheet_dialog1).performClick();
        // The delete leaves two items whose positions are renumbered without a gap, so C moves
        // from position 2 to 1.
        idleUntil(() -> items(id).size() == 2 && items(id).get(1).getPosition() == 1);
        assertEquals("A", items(id).get(0).getName());
        assertEquals("C", items(id).get(1).getName());

        // A text tap on a row drawn before the delete, past the end of the list now, opens nothing.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions on worker threads are collected instead of being lost, and the previous
        // handler is put back in finally so later tests are unaffected.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            rowTemplate(widget).send(app, 0, fillIn(lastRow, R.id.tecst_view));
            // A check tap sent after it lands once the stale tap's worker has run.
            rowTemplate(widget).send(app, 0, fillIn(factory(widget).getViewAt(0), R.id.check_bocks));
            // Stops on the check tap landing or on any crash, whichever comes first.
            idleUntil(() -> items(id).stream().anyMatch(Check::isChecked) || !crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The stale text tap must neither crash nor start an edit activity.
        assertEquals(Arrays.asList(), crashes);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void titleTapAddsSeveralItemsInARowRefusesBlankAndTakesVoice() {
        int id = firstList().getId();
        addItems(id, "A");
        int widget = placeWidget(app, id);
        view(widget).findViewById(R.id.widget_text_view).performClick();
        // The title tap's recorded intent is used to build the add-mode DialogActivity.
        ActivityController<DialogActivity> controller =
                Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        DialogActivity activity = controller.get();
        idleUntil(() -> true);
        android.app.Dialog sheet = dialog(activity, "new_dialog");
        EditText field = sheet.findViewById(R.id.bottom_sheet_edittext);
        View send = sheet.findViewById(R.id.send_button_bottom_sheet_dialog);
        // An empty send is refused with an error marker; B and C are then added one after another
        // without closing the sheet.
        send.performClick();
        assertTrue(field.getCompoundDrawables()[2] != null);
        field.setText("B");
        send.performClick();
        field.setText("C");
        send.performClick();
        idleUntil(() -> items(id).size() == 3);
        // Recreated with the sheet open, as after a rotation: the sheet comes back and goes on.
        controller.recreate();
        idleUntil(() -> true);
        activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        sheet = dialog(activity, "new_dialog");
        field = sheet.findViewById(R.id.bottom_sheet_edittext);
        field.setText("D");
        sheet.findViewById(R.id.send_button_bottom_sheet_dialog).performClick();
        idleUntil(() -> items(id).size() == 4);
        // Positions stay contiguous from 0 across the recreation, and the new items go at the end
        // in the order sent.
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(items(id).get(0).getPosition(), items(id).get(1).getPosition(),
                items(id).get(2).getPosition(), items(id).get(3).getPosition()));
        assertEquals("C", items(id).get(2).getName());

        ImageView mic = sheet.findViewById(R.id.bottom_sheet_mic_image_view);
        // Without RECORD_AUDIO the mic asks for it with request code 1; once granted, the next
        // click starts speech recognition for a result.
        mic.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mic.performClick();
        Intent speech = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("tea"))));
        idleUntil(() -> true);
        // The spoken "tea" is put in the field with a capital first letter.
        assertEquals("Tea", field.getText().toString());

        // Dismissing the sheet finishes the activity.
        sheet.dismiss();
        idleUntil(() -> true);
        assertTrue(activity.isFinishing());
    }

    private ActivityController<ConfigActivity> configure(int widget) {
        // The intent a launcher sends when a widget is added: a CONFIGURE action naming
        // ConfigActivity and carrying the widget id.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(new ComponentName(app, ConfigActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class, intent).setup();
        idleUntil(() -> true);
        return controller;
    }

    @Test
    public void configurationTapSavesTheListDrawsTheWidgetAndReturnsOk() {
        int id = firstList().getId();
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProvider.class, R.layout.widget_layout);
        ActivityController<ConfigActivity> controller = configure(widget);
        // Recreated with the picker open, as after a rotation: the picker comes back for this widget.
        controller.recreate();
        idleUntil(() -> true);
        ConfigActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The picker shows a dialog tagged "List" holding a ListView of lists.
        ListView lists = dialog(activity, "List").findViewById(R.id.list_dialog_listview);
        // The ListView creates no child rows until it is measured and laid out, so it is given a
        // 500x500 size before the first row is tapped.
        lists.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        lists.layout(0, 0, 500, 500);
        lists.getChildAt(0).findViewById(R.id.row_dialog_text).performClick();
        // The tap saves the list under this widget's key and draws the widget at once, so its
        // adapter intent already names the list.
        assertEquals(id, widgetPrefs().getInt(MyAppWidgetProvider.KEY_SELECTED_LIST + widget, -1));
        assertEquals(id, adapterIntent(widget).getIntExtra("Parent_Id_selected", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // RESULT_OK with the widget id is what the launcher needs to keep the widget.
        assertEquals(widget, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configurationNewListCancelAndInvalidId() {
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProvider.class, R.layout.widget_layout);
        ConfigActivity activity = configure(widget).get();
        // The positive button sends the user to MainActivity to create a list.
        press(dialog(activity, "List"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ConfigActivity cancelled = configure(widget).get();
        // Cancelling returns RESULT_CANCELED and finishes the activity.
        press(dialog(cancelled, "List"), DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> true);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        // An invalid widget id finishes the activity right after setup.
        assertTrue(configure(AppWidgetManager.INVALID_APPWIDGET_ID).get().isFinishing());
    }

    @Test
    public void alarmReceiverArmsOnBootAndReArmsWhenItFires() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(alarms);
        placeWidget(app, firstList().getId());
        // The boot broadcast is sent to AlarmReceiver by explicit component; the receiver must
        // schedule an alarm whose intent has the UPDATE_WIDGET action.
        app.sendBroadcast(new Intent(AlarmReceiver.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, AlarmReceiver.class)));
        idleUntil(() -> shadow.peekNextScheduledAlarm() != null);
        PendingIntent fire = shadow.peekNextScheduledAlarm().operation;
        assertEquals(AlarmReceiver.UPDATE_WIDGET, shadowOf(fire).getSavedIntent().getAction());
        // The alarm is cancelled so the schedule is empty and a re-arm after firing can be seen.
        alarms.cancel(fire);
        assertEquals(null, shadow.peekNextScheduledAlarm());
        try {
            // Firing the alarm's intent by hand must make the receiver schedule the next alarm in
            // the future.
            fire.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idleUntil(() -> shadow.peekNextScheduledAlarm() != null);
        assertTrue(shadow.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }

    private static boolean struckThrough(View row) {
        // True when the row's text has the strike-through paint flag set.
        return (((TextView) row.findViewById(R.id.tecst_view)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** Records the widget ids whose lists the app asks the host to reload. */
    private static List<int[]> listReloads() throws Exception {
        // Replaces AppWidgetManager's private service with a dynamic proxy that records the ids
        // array of each data-changed call for the widget list view. The arguments follow the
        // interface's order: calling package, widget ids, view id. Every other service call
        // returns null, so it is installed after the widget is placed and the list screen is
        // shown.
        List<int[]> reloads = new ArrayList<>();
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Object host = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("notifyAppWidgetViewDataChanged") && (int) args[2] == R.id.widget_list_view) {
                reloads.add((int[]) args[1]);
            }
            return null;
        });
        Field field = AppWidgetManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(AppWidgetManager.getInstance(context()), host);
        return reloads;
    }

    @Test
    public void providerAlarmBroadcastUnchecksThatListAndToasts() throws Exception {
        int id = firstList().getId();
        addItems(id, "A", "B");
        checkItem(id, "A", true);
        checkItem(id, "B", true);
        // Both items are checked before the widget is placed, so the provider has something to
        // uncheck.
        int widget = placeWidget(app, id);
        // With checked items kept on the list screen, both rows are shown struck through.
        widgetPrefs().edit().putBoolean("checkedBottom_key", true).commit();
        RecyclerView rows = launchMain().findViewById(R.id.list_recyclerview);
        idleUntil(() -> rows.getAdapter().getItemCount() == 2 && struckThrough(MainAppJobsTest.row(rows, 1)));
        List<int[]> reloads = listReloads();
        // Robolectric registers manifest receivers by their filters alone, so AlarmReceiver would
        // get this action too and reload the lists by itself.
        app.unregisterReceiver(shadowOf(app).getRegisteredReceivers().stream().map(r -> r.broadcastReceiver)
                .filter(r -> r instanceof AlarmReceiver).findFirst().get());
        // The alarm broadcast goes to the provider by explicit component with the list id under
        // "Parent_id_alarm".
        app.sendBroadcast(new Intent(MyAppWidgetProvider.UPDATE_WIDGET).setComponent(new ComponentName(app, MyAppWidgetProvider.class))
                .putExtra("Parent_id_alarm", id));
        idleUntil(() -> true);
        assertTrue(items(id).stream().noneMatch(Check::isChecked));
        assertEquals("Alarm reached!", ShadowToast.getTextOfLatestToast());
        // Exactly one reload, and it names only this widget.
        assertEquals(1, reloads.size());
        assertArrayEquals(new int[]{widget}, reloads.get(0));
        // The open list screen gets the unchecked items and redraws both rows without the strike.
        idleUntil(() -> !struckThrough(MainAppJobsTest.row(rows, 0)) && !struckThrough(MainAppJobsTest.row(rows, 1)));
    }
}
