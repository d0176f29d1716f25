/*
 * Supplies the rows of a list-style app widget from the checklist database. The service hands each
 * binding a WidgetItemFactory, which reads a parent list id and that list's display settings from
 * intent extras whose keys end in the parent id. onDataSetChanged loads the parent's check items
 * through CheckDao into a cached list, which getCount and getViewAt then read. Each row gets its
 * name, strike-through for checked items, a themed check-box image, click fill-in intents carrying
 * its position and, for two background drawables, a side colour that cycles every five rows.
 */
package com.widget.android.todowigdetapp.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.CheckDao;
import com.widget.android.todowigdetapp.database.ListDatabase;

import java.util.List;

public class MyAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory keeps the application context and uses it for the package name and the
        // database lookup.
        return new WidgetItemFactory(getApplicationContext(), intent);
    }

    static class WidgetItemFactory implements RemoteViewsFactory {
        /**
         * Each key is read with the parent id appended, so for parentId 3 the sort order comes
         * from KEY_SERVICE_SORT_ORDER + "3"; whoever builds the intent must use the same suffix.
         */
        public static final String KEY_SERVICE_SORT_ORDER = "com.widget.android.todo_widget_key_service_sort_order";
        public static final String KEY_SERVICE_IS_BOTTOM = "com.widget.android.todo_widget_key_service_is_bottom";
        public static final String KEY_SELECTED_THEME = "com.widget.android.todo_widget_key_selected_background_theme";
        public static final String KEY_SELECTED_BACKGROUND = "com.widget.android.todo_widget_key_selected_background";

        private final Context context;
        private final int appwidgetId;
        /**
         * -1 when the intent carries no "Parent_Id_selected" extra.
         */
        private final int parentId;
        /**
         * Null if the extra is missing; it is passed to the DAO unchanged.
         */
        String sortBy;
        boolean isBottom;
        boolean isDarkMode;
        /**
         * Holds a drawable resource id; the default -1 matches neither drawable tested in
         * getViewAt, so no side colour is set.
         */
        int backGroundCover;

        private final CheckDao checkDao;
        /**
         * Stays null until onDataSetChanged first runs.
         */
        private List<Check> checkList;

        WidgetItemFactory(Context services, Intent intent) {
            context = services;
            appwidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            parentId = intent.getIntExtra("Parent_Id_selected", -1);
            sortBy = intent.getStringExtra(KEY_SERVICE_SORT_ORDER + parentId);
            isBottom = intent.getBooleanExtra(KEY_SERVICE_IS_BOTTOM + parentId, false);
            isDarkMode = intent.getBooleanExtra(KEY_SELECTED_THEME + parentId, false);
            backGroundCover = intent.getIntExtra(KEY_SELECTED_BACKGROUND + parentId, -1);
            // Only the DAO is kept; no query runs until onDataSetChanged.
            ListDatabase db = ListDatabase.getInstance(context);
            checkDao = db.checkDao();
        }

        /**
         * Called when your factory is first constructed.
         */

        @Override
        public void onCreate() {

        }

        /**
         * Called when notifyAppWidgetViewDataChanged is triggered.
         */
        @Override
        public void onDataSetChanged() {
            // The host allows slow work in this callback, so the query runs synchronously;
            // isBottom chooses getCheckItemsDown over getCheckItems, both filtered by parentId and
            // ordered by sortBy, and the result replaces the cached list.
            checkList = isBottom ? checkDao.getCheckItemsDown(parentId, sortBy) : checkDao.getCheckItems(parentId, sortBy);
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // A null list, before the first load, counts as zero rows.
            return (checkList == null) ? 0 : checkList.size();
        }

        /**
         * Builds the row view for the item at the given adapter position.
         */

        @Override
        public RemoteViews getViewAt(int position) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.row_tryout);

            // A position past the end of the list returns getLoadingView, which is null, so the
            // host shows its default loading view.
            if (position >= checkList.size()) {
                return getLoadingView();
            }

            // A null entry returns the bare row layout with nothing filled in.
            if (checkList.get(position) != null) {

                views.setTextViewText(R.id.tecst_view, checkList.get(position).getName());
                views.setInt(R.id.tecst_view, "setTextColor", isDarkMode ? Color.WHITE : Color.BLACK);
                boolean status = checkList.get(position).isChecked();
                // setPaintFlags replaces the whole flag set: checked rows get strike-through
                // alone, unchecked rows anti-alias plus subpixel text.
                views.setInt(R.id.tecst_view, "setPaintFlags", status ? Paint.STRIKE_THRU_TEXT_FLAG : (Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG));
                // Four check-box images share the row; checked in light mode shows only
                // check_bocks2, unchecked in light mode only check_bocks, and in dark mode
                // check_bocks stays visible beside check_bocks_w (unchecked) or check_bocks2_w
                // (checked).
                views.setViewVisibility(R.id.check_bocks, status && !isDarkMode ? View.INVISIBLE : View.VISIBLE);
                views.setViewVisibility(R.id.check_bocks2, !status || isDarkMode ? View.INVISIBLE : View.VISIBLE);
                views.setViewVisibility(R.id.check_bocks_w, !status && isDarkMode ? View.VISIBLE : View.INVISIBLE);
                views.setViewVisibility(R.id.check_bocks2_w, status && isDarkMode ? View.VISIBLE : View.INVISIBLE);
                // setTextSize(float) takes scaled pixels, so a stored font of 14 shows at 15sp.
                views.setFloat(R.id.tecst_view, "setTextSize", checkList.get(position).getFont() + 1);

                // Fill-in intent for the check boxes.
                Bundle extras = new Bundle();
                // The check-box intent sends a single space as edit_position while the text intent
                // below sends the item name, so the two taps differ in that extra.
                extras.putInt("checked_position", position);
                extras.putString("edit_position", " ");
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                // fillInIntent is combined with the pending intent template,
                // so it behaves like a logical setOnClickIntent
                views.setOnClickFillInIntent(R.id.check_bocks, fillInIntent);
                // Only these two check-box views get the fill-in intent; the _w variants get none
                // here.
                views.setOnClickFillInIntent(R.id.check_bocks2, fillInIntent);

                Bundle extras2 = new Bundle();
                extras2.putInt("checked_position", position);
                extras2.putString("edit_position", checkList.get(position).getName());
                Intent edit_fill_in = new Intent();
                edit_fill_in.putExtras(extras2);
                views.setOnClickFillInIntent(R.id.tecst_view, edit_fill_in);

                // The colour follows position % 5, so position 7 gives 2 and a green side; any
                // other background leaves the layout's own background.
                if (backGroundCover == R.drawable.side_color_white) {
                    switch (position % 5) {
                        case 0:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_red);
                            break;
                        case 1:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_yellow);
                            break;
                        case 2:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_green);
                            break;
                        case 3:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_blue);
                            break;
                        case 4:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_purple);
                            break;
                        default:
                            break;
                    }

                } else if (backGroundCover == R.drawable.color_to_do_side_white) {
                    // Same five-step cycle with a second drawable set, orange in place of yellow
                    // at remainder 1.
                    switch (position % 5) {
                        case 0:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_color_red);
                            break;
                        case 1:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_color_orange);
                            break;
                        case 2:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_color_green);
                            break;
                        case 3:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_color_blue);
                            break;
                        case 4:
                            views.setInt(R.id.roll_layout, "setBackgroundResource", R.drawable.color_side_color_purple);
                            break;
                        default:
                            break;
                    }
                }

            }

            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the single row_tryout layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, and hasStableIds reports them stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
