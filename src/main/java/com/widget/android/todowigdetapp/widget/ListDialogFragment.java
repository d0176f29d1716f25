/*
 * Dialog that lists the app's to-do lists so the user can bind one to the widget being configured.
 * The widget id travels in the fragment arguments, and list names come from an activity-scoped
 * ListNameViewModel. A tap on a row calls onUpdateWidget, which saves the widget-to-list mapping
 * in shared preferences, builds the widget's RemoteViews with its click, adapter and row-template
 * intents, pushes them to AppWidgetManager and finishes the host activity with RESULT_OK. Any
 * other dismissal also finishes the activity, which keeps its earlier canceled result. The
 * preference keys repeat MyAppWidgetProvider's, because it reads the same entries.
 */
package com.widget.android.todowigdetapp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.widget.android.todowigdetapp.DialogActivity;
import com.widget.android.todowigdetapp.MainActivity;
import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.ListName;
import com.widget.android.todowigdetapp.database.ListNameViewModel;

import java.util.List;

public class ListDialogFragment extends DialogFragment {

    private int appWidgetId;
    /**
     * Fetched once in onCreate and read by the adapter; getCount treats null as an empty list.
     */
    List<ListName> listNames;

    /**
     * Shared with MyAppWidgetProvider. KEY_SELECTED_LIST is suffixed with a widget id, for example
     * KEY_SELECTED_LIST + 42 for widget 42. The styling and service keys are suffixed with a list
     * id.
     */
    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    public static final String KEY_SELECTED_OPACITY = "com.widget.android.todo_widget_key_selected_opacity";
    public static final String KEY_SELECTED_BACKGROUND = "com.widget.android.todo_widget_key_selected_background";
    public static final String KEY_SELECTED_FONT = "com.widget.android.todo_widget_key_selected_font";
    public static final String KEY_SELECTED_LIST = "com.widget.android.todo_widget_key_selected_list";
    public static final String KEY_SELECTED_THEME = "com.widget.android.todo_widget_key_selected_background_theme";
    public static final String KEY_SERVICE_IS_BOTTOM = "com.widget.android.todo_widget_key_service_is_bottom";
    public static final String KEY_SERVICE_SORT_ORDER = "com.widget.android.todo_widget_key_service_sort_order";
    /**
     * Action of the row-tap broadcast that MyAppWidgetProvider.onReceive handles.
     */
    public static final String ACTION_CHECKED = "action_checked";

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, so the id
     * must come from the arguments and not from a field.
     */
    public ListDialogFragment() {
    }

    /**
     * Putting the id in the arguments lets it survive recreation; onCreate copies it back into
     * appWidgetId.
     */
    ListDialogFragment(int appWidgetId) {
        Bundle args = new Bundle();
        args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, which also come back when the system recreates the picker.
        appWidgetId = requireArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        // Scoped to the activity, so the fragment and ConfigActivity get the same ViewModel
        // instance.
        ListNameViewModel listNameViewModel = new ViewModelProvider(requireActivity()).get(ListNameViewModel.class);
        listNames = listNameViewModel.getListNameData();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // A null parent is passed because the AlertDialog supplies the container for the view.
        View rootView = requireActivity().getLayoutInflater().inflate(R.layout.list_dialog, null);
        ListView listView = rootView.findViewById(R.id.list_dialog_listview);
        listView.setAdapter(new ListDialogAdapter());

        // The positive button opens MainActivity in a new task so the user can create a list. Its
        // dismiss() leads to onDismiss, which finishes the activity with no widget set. The
        // negative button only closes the dialog, with the same result.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
        .setTitle(getResources().getString(R.string.choose_list))
                .setView(rootView)
                .setPositiveButton(getResources().getString(R.string.new_list), (dialog, which) -> {
                    startActivity(new Intent(requireActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);

        return builder.create();
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void onUpdateWidget(int appWidgetId1, int parentIdSelected) {

        SharedPreferences prefs = requireActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes to disk later, but later reads through this prefs object already see the
        // new value.
        editor.putInt(KEY_SELECTED_LIST + appWidgetId1, parentIdSelected);
        editor.apply();

        // Defaults for a list with no saved styling are the light blue background, the non-white
        // theme and alpha 255, which is fully opaque.
        int backgroundIndexSelected = prefs.getInt(KEY_SELECTED_BACKGROUND + parentIdSelected, R.drawable.background_light_blue);
        boolean colorChangeWhiteBackground = prefs.getBoolean(KEY_SELECTED_THEME + parentIdSelected, false);
        int opcSelected = prefs.getInt(KEY_SELECTED_OPACITY + parentIdSelected, 255);
        // The sort order and the checked-at-bottom flag use global keys, not per-list keys.
        String orderBy = prefs.getString("orderBy_key", "1");
        boolean checkedBottom = prefs.getBoolean("checkedBottom_key", false);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(requireActivity());

        // A tap on the widget title opens DialogActivity with "openDialog2". Using the widget id
        // as the request code gives each widget its own PendingIntent instead of one shared by
        // all.
        Intent intent2 = new Intent(requireActivity(), DialogActivity.class).
                putExtra("openDialog", "openDialog2").
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId1).
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flag;
        // From Android 12 (S), every PendingIntent must declare its mutability, so the flag
        // differs by version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(requireActivity(),appWidgetId1, intent2,
                flag);

        Intent intentService = new Intent(requireActivity(), MyAppWidgetService.class);
        intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId1);
        intentService.putExtra("Parent_Id_selected", parentIdSelected);
        // The extra names carry the list id as a suffix. The reader must build the same key, for
        // example KEY_SERVICE_SORT_ORDER + 7 for list 7.
        intentService.putExtra(KEY_SERVICE_SORT_ORDER + parentIdSelected,orderBy);
        intentService.putExtra(KEY_SERVICE_IS_BOTTOM + parentIdSelected, checkedBottom);
        intentService.putExtra(KEY_SELECTED_THEME + parentIdSelected, colorChangeWhiteBackground);
        intentService.putExtra(KEY_SELECTED_BACKGROUND + parentIdSelected, backgroundIndexSelected);
        // Unique data keeps the system from reusing another widget's adapter intent
        intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));

        // Template for taps on list rows. Each row's fill-in extras, such as the position and edit
        // marker, merge into it, which is why it is mutable on S and later. FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier template with the same request code.
        Intent intent3 = new Intent(requireActivity(), MyAppWidgetProvider.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent3.setAction(ACTION_CHECKED);
        intent3.putExtra("Parent_Id_selected", parentIdSelected);
        intent3.putExtra(KEY_SERVICE_SORT_ORDER + parentIdSelected, orderBy);
        intent3.putExtra(KEY_SERVICE_IS_BOTTOM + parentIdSelected, checkedBottom);

        PendingIntent editPendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            editPendingIntent = PendingIntent.getBroadcast(requireActivity(), appWidgetId1, intent3, flag);
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
            editPendingIntent = PendingIntent.getBroadcast(requireActivity(), appWidgetId1, intent3, flag);
        }

        RemoteViews widget;

        // The background drawable picks the layout. Black and navy share the dark layout, and any
        // other drawable, including the default, uses widget_layout.
        if (backgroundIndexSelected == R.drawable.another) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout2);
        } else if (backgroundIndexSelected == R.drawable.ribbon_plain) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout3);
        } else if (backgroundIndexSelected == R.drawable.chalk_board1) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout_cb);
        } else if (backgroundIndexSelected == R.drawable.windows_border) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout_top);
        } else if (backgroundIndexSelected == R.drawable.speech_bubble_border) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout_bottom);
        } else if (backgroundIndexSelected == R.drawable.speech_bubble_border2) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout_bottom2);
        } else if (backgroundIndexSelected == R.drawable.side_color_white) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout_color_side);
        } else if (backgroundIndexSelected == R.drawable.notepad) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout_np);
        } else if (backgroundIndexSelected == R.drawable.background_black || backgroundIndexSelected == R.drawable.background_navy_blue) {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout_dark);
        } else {
            widget = new RemoteViews(requireActivity().getPackageName(), R.layout.widget_layout);
        }

        // Sets the background image by drawable id and its alpha, 0 to 255, on the chosen layout's
        // background view.
        widget.setInt(R.id.widget_image_view_background, "setImageResource", backgroundIndexSelected);
        widget.setInt(R.id.widget_image_view_background, "setImageAlpha", opcSelected);
        widget.setOnClickPendingIntent(R.id.widget_text_view, pendingIntent);
        // The list rows come from MyAppWidgetService through intentService. empty_view is shown
        // whenever the adapter reports no rows.
        widget.setRemoteAdapter(R.id.widget_list_view, intentService);
        widget.setPendingIntentTemplate(R.id.widget_list_view, editPendingIntent);
        widget.setEmptyView(R.id.widget_list_view, R.id.empty_view);
        appWidgetManager.updateAppWidget(appWidgetId1, widget);

        // The host needs the widget id in a RESULT_OK result to keep the widget.
        Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId1);
        requireActivity().setResult(Activity.RESULT_OK, resultValue);
        requireActivity().finish();
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        requireActivity().finish();
    }

    /**
     * Adapter over listNames. The item id is just the position; the database id is read in
     * getView.
     */
    private class ListDialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listNames == null ? 0 : listNames.size();
        }

        @Override
        public Object getItem(int position) {
            return listNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_layout_dialog, viewGroup, false);
            }

            // A position past the end of the list gets no view.
            if (position >= listNames.size()) {return null;}

            // A null entry returns the row without text or click listeners.
            if (listNames.get(position) != null) {

                TextView checkListName = convertView.findViewById(R.id.row_dialog_text);
                ConstraintLayout constraintLayout = convertView.findViewById(R.id.row_dialog_constraint_layout);
                checkListName.setText(listNames.get(position).getName());

                // The text and the whole row both react to taps. Each passes the widget id from
                // the arguments and the list's database id, not the row position.
                checkListName.setOnClickListener(v
                        -> onUpdateWidget(appWidgetId, listNames.get(position).getId()));

                constraintLayout.setOnClickListener(v
                        -> onUpdateWidget(appWidgetId, listNames.get(position).getId()));
            }

            return convertView;
        }

    }

}
