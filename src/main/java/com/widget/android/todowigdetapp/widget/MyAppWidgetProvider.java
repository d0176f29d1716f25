/*
 * Widget provider that draws each widget from its stored list and styling and handles taps on list
 * rows. onUpdate finds the list each widget shows, as saved by ListDialogFragment. When auto
 * update is on, it unchecks that list's items once per day. It then builds RemoteViews with a
 * title click to DialogActivity, a remote adapter served by MyAppWidgetService and a broadcast
 * template for row taps. onReceive handles that template's ACTION_CHECKED on a worker thread,
 * either toggling an item or opening the editor. It also handles UPDATE_WIDGET by unchecking a
 * whole list. Both the toggle and the uncheck tell every widget of this provider to reload its
 * rows.
 */
package com.widget.android.todowigdetapp.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.widget.android.todowigdetapp.DialogActivity;
import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.CheckDao;
import com.widget.android.todowigdetapp.database.ListDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAppWidgetProvider extends AppWidgetProvider {

    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    public static final String UPDATE_WIDGET = "com.widget.android.todo_widget_key.APPWIDGET_UPDATE";
    public static final String UPDATE_WIDGET_DATE = "com.widget.android.todo_widget_key.APPWIDGET_UPDATE_DATE";

    public static final String KEY_SELECTED_OPACITY = "com.widget.android.todo_widget_key_selected_opacity";
    public static final String KEY_SELECTED_BACKGROUND = "com.widget.android.todo_widget_key_selected_background";
    public static final String KEY_SELECTED_FONT = "com.widget.android.todo_widget_key_selected_font";
    public static final String KEY_SELECTED_LIST = "com.widget.android.todo_widget_key_selected_list";
    public static final String KEY_SELECTED_THEME = "com.widget.android.todo_widget_key_selected_background_theme";
    public static final String KEY_SERVICE_IS_BOTTOM = "com.widget.android.todo_widget_key_service_is_bottom";
    public static final String KEY_SERVICE_SORT_ORDER = "com.widget.android.todo_widget_key_service_sort_order";
    public static final String ACTION_CHECKED = "action_checked";
    /**
     * Set on the worker thread in onReceive. clickedPosition is read again later inside the
     * Runnable posted to the handler.
     */
    CheckDao checkDao;
    int clickedPosition, editPosition;
    /**
     * Extras a row tap is expected to carry. An EDIT_POSITION of " " means toggle the item; any
     * other value means edit it.
     */
    public static final String CHECKED_POSITION = "checked_position";
    public static final String EDIT_POSITION = "edit_position";
    /**
     * A day stamp. If the stored stamp differs from today's formatted value, a new day has started
     * and the daily reset runs.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
    /**
     * Assigned only in onUpdate.
     */
    SharedPreferences prefs;

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // All widgets passed in are rendered in one pass. Each one's state is looked up by its own
        // id.
        prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        int parentSelectId;
        boolean colorChangeWhiteBackground;
        int backgroundIndexSelected;
        int fontIndexSelected;
        int opcSelected;
        String lastUpdateDate;
        String orderBy;
        boolean checkedBottom;
        boolean autoUpdate;

        for (int appWidgetId : appWidgetIds) {

            // List id 10 is used for a widget that was never configured. The styling keys below
            // are suffixed with that list id, so widgets showing the same list share one look.
            parentSelectId = prefs.getInt(KEY_SELECTED_LIST + appWidgetId, 10);
            backgroundIndexSelected = prefs.getInt(KEY_SELECTED_BACKGROUND + parentSelectId, R.drawable.background_light_blue);
            fontIndexSelected = prefs.getInt(KEY_SELECTED_FONT + parentSelectId, 16);
            colorChangeWhiteBackground = prefs.getBoolean(KEY_SELECTED_THEME + parentSelectId, false);
            opcSelected = prefs.getInt(KEY_SELECTED_OPACITY + parentSelectId, 255);
            // The auto-update switch and last-reset stamp are kept per list, not per widget.
            autoUpdate = prefs.getBoolean(UPDATE_WIDGET + parentSelectId, false);
            lastUpdateDate = prefs.getString(UPDATE_WIDGET_DATE + parentSelectId, "240420");
            orderBy = prefs.getString("orderBy_key", "1");
            checkedBottom = prefs.getBoolean("checkedBottom_key", false);

            // Unchecks the list's items once per day when auto update is on
            if (autoUpdate){
                String currentUpdateDate = dateFormat.format(new Date());
                // The reset happens only when an update arrives on a new day. The stamp is saved
                // after the uncheck, so a list is reset at most once per day even if several
                // widgets show it.
                if (!lastUpdateDate.equals(currentUpdateDate)) {
                    updateWidget(context, parentSelectId);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(UPDATE_WIDGET_DATE + parentSelectId, currentUpdateDate);
                    editor.apply();
                }
            }

            // Same title-tap intent as ListDialogFragment. The widget id as request code keeps
            // PendingIntents apart between widgets.
            Intent intent2 = new Intent(context, DialogActivity.class).
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).
                    putExtra("openDialog", "openDialog2").
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_MUTABLE;
            } else {
                flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent2,
                    flag);

            // The extras must match what ListDialogFragment puts here, because the service builds
            // its rows from them.
            Intent intentService = new Intent(context, MyAppWidgetService.class);
            intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intentService.putExtra("Parent_Id_selected", parentSelectId);
            intentService.putExtra(KEY_SERVICE_SORT_ORDER + parentSelectId, orderBy);
            intentService.putExtra(KEY_SERVICE_IS_BOTTOM + parentSelectId, checkedBottom);
            intentService.putExtra(KEY_SELECTED_THEME + parentSelectId, colorChangeWhiteBackground);
            intentService.putExtra(KEY_SELECTED_BACKGROUND + parentSelectId, backgroundIndexSelected);
            // Unique data keeps the system from reusing another widget's adapter intent
            intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));

            // Unlike the template ListDialogFragment builds, this one also carries the widget id.
            Intent intent3 = new Intent(context, MyAppWidgetProvider.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent3.setAction(ACTION_CHECKED);
            intent3.putExtra("Parent_Id_selected", parentSelectId);
            intent3.putExtra(KEY_SERVICE_SORT_ORDER + parentSelectId, orderBy);
            intent3.putExtra(KEY_SERVICE_IS_BOTTOM + parentSelectId, checkedBottom);
            intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent editPendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                editPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent3, flag);
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
                editPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent3, flag);
            }

            RemoteViews widget;

            // Must match the layout choice in ListDialogFragment.onUpdateWidget, or a widget would
            // change layout after its first update.
            if (backgroundIndexSelected == R.drawable.another) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout2);
            } else if (backgroundIndexSelected == R.drawable.ribbon_plain) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout3);
            } else if (backgroundIndexSelected == R.drawable.chalk_board1) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_cb);
            } else if (backgroundIndexSelected == R.drawable.windows_border) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_top);
            } else if (backgroundIndexSelected == R.drawable.speech_bubble_border) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_bottom);
            } else if (backgroundIndexSelected == R.drawable.speech_bubble_border2) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_bottom2);
            } else if (backgroundIndexSelected == R.drawable.side_color_white) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_color_side);
            } else if (backgroundIndexSelected == R.drawable.notepad) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_np);
            } else if (backgroundIndexSelected == R.drawable.background_black || backgroundIndexSelected == R.drawable.background_navy_blue) {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout_dark);
            } else {
                widget = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            }

            widget.setInt(R.id.widget_image_view_background, "setImageResource", backgroundIndexSelected);
            widget.setInt(R.id.widget_image_view_background, "setImageAlpha", opcSelected);
            widget.setOnClickPendingIntent(R.id.widget_text_view, pendingIntent);
            widget.setRemoteAdapter(R.id.widget_list_view, intentService);
            widget.setPendingIntentTemplate(R.id.widget_list_view, editPendingIntent);
            widget.setEmptyView(R.id.widget_list_view, R.id.empty_view);
            appWidgetManager.updateAppWidget(appWidgetId, widget);
            // Makes the host ask the remote adapter again, so database changes appear on each
            // update.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list_view);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive first routes the standard widget broadcasts, such as updates, to
        // onUpdate. Only the two custom actions are handled below.
        if (intent.getAction().equals(ACTION_CHECKED)) {

            // Created on the receiver's main thread, so posted work runs back on that thread.
            Handler handler = new Handler();
            // goAsync keeps the broadcast alive while the worker thread queries the database.
            // pendingResult.finish() at the end of the thread releases it.
            final BroadcastReceiver.PendingResult pendingResult = goAsync();

            Thread thread = new Thread(() -> {
                checkDao = ListDatabase.getInstance(context.getApplicationContext()).checkDao();
                // -1 when the extra is missing. orderBy is null when its key is absent.
                int parentSelectedId = intent.getIntExtra("Parent_Id_selected", -1);
                String orderBy = intent.getStringExtra(KEY_SERVICE_SORT_ORDER + parentSelectedId);
                boolean checkedBottom = intent.getBooleanExtra(KEY_SERVICE_IS_BOTTOM + parentSelectedId, false);

                List<Check> checkList;
                // The tapped position indexes this list, so it is queried with the same sort order
                // and bottom flag the service received when the rows were built.
                if (checkedBottom) {
                    checkList = checkDao.getCheckItemsDown(parentSelectedId, orderBy);
                } else {
                    checkList = checkDao.getCheckItems(parentSelectedId, orderBy);
                }

                // -1 when the tap carried no position.
                clickedPosition = intent.getIntExtra(CHECKED_POSITION, -1);

                // For example, position 2 in a 5-item list toggles the third item. A position of 5
                // or more becomes -1, and nothing changes.
                if (intent.getStringExtra(EDIT_POSITION).equals(" ")) {

                    if (clickedPosition >= checkList.size()) {
                        clickedPosition = -1;
                    } else if (clickedPosition != -1) {
                        // The update and refresh run later on the main thread and may run after
                        // pendingResult.finish().
                        handler.post(() -> {
                            Check check = checkList.get(clickedPosition);
                            check.setChecked(!check.isChecked());
                            checkDao.update(check);
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            // Refreshes every widget of this provider, not only the one tapped,
                            // since several may show the same list.
                            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider.class));
                            appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list_view);
                        });
                    }

                } else if (clickedPosition >= 0 && clickedPosition < checkList.size()) {  //Edit item
                    // Passes the item's fields to DialogActivity, which opens the editor dialog. A
                    // missing position, or one past the end of the list, is treated as no click.
                    Check itemClicked = checkList.get(clickedPosition);
                    context.startActivity(new Intent(context, DialogActivity.class).
                            putExtra("openDialog", "openDialog1").
                            putExtra("checkItem", itemClicked.getName()).
                            putExtra("checkItemID", itemClicked.getId()).
                            putExtra("checkItemPosition", itemClicked.getPosition()).
                            putExtra("checkItemFont", itemClicked.getFont()).
                            putExtra("checkItemListParentID", itemClicked.getListId()).
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                }

                // Reached on every branch, including taps that change nothing, so the async
                // broadcast always ends.
                pendingResult.finish();
            });
            thread.start();

        } else if (intent.getAction().equals(UPDATE_WIDGET)){

            // Unchecks every item of the list named by "Parent_id_alarm" (-1 if the extra is
            // missing), then refreshes the lists of all widgets of this provider.
            updateWidget(context, intent.getIntExtra("Parent_id_alarm", -1));

            // Shown on the receiver's main thread after the uncheck finishes.
            Toast.makeText(context, "Alarm reached!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads all items of the list, whatever the sort order, and writes each back unchecked. An
     * empty list only triggers the refresh. It runs on the caller's thread, which is the main
     * thread from onReceive and onUpdate.
     */
    private void updateWidget(Context context, int parentIdAlarm) {

        CheckDao dao = ListDatabase.getInstance(context.getApplicationContext()).checkDao();
        List<Check> checkList = dao.getAllCheckItemss(parentIdAlarm);
        for (Check check : checkList) {
            check.setChecked(false);
            dao.update(check);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list_view);

    }

    public static void registerCallback(CheckedWidgetListener checkedWidgetListener) {}

    public interface CheckedWidgetListener {
        void checkedWidget(int position);
    }

}
