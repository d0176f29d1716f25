/*
 * Shows one to-do dialog for a widget and refreshes the widgets when the activity stops. onCreate
 * looks up the list selected for the widget id in the shared preferences. It then opens
 * DialogFragmentEdit for an existing item or DialogFragmentNew for a new one, filled from intent
 * extras and the database. onStop pushes a fresh onUpdate to every placed widget so changes made
 * in the dialog show up.
 */
package com.widget.android.todowigdetapp;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.CheckDao;
import com.widget.android.todowigdetapp.database.ListDatabase;
import com.widget.android.todowigdetapp.dialog.DialogFragmentEdit;
import com.widget.android.todowigdetapp.dialog.DialogFragmentNew;
import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

import java.util.List;

public class DialogActivity extends AppCompatActivity {

    /**
     * Preference keys are suffixed per widget or per list; for example, KEY_SELECTED_LIST + 7
     * holds the list shown by widget 7, and KEY_SELECTED_FONT + that list id holds its font size.
     */
    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    public static final String KEY_SELECTED_LIST = "com.widget.android.todo_widget_key_selected_list";
    public static final String KEY_SELECTED_FONT = "com.widget.android.todo_widget_key_selected_font";
    CheckDao checkDao;
    List<Check> checkList;
    int parentIdSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState != null) {
            // On this path checkDao, checkList and parentIdSelected stay unset.
            return;
        }
        checkDao = ListDatabase.getInstance(getApplicationContext()).checkDao();
        String dialogToOpen = getIntent().getStringExtra("openDialog");
        int widgetID = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // This is -1 when the widget has no list stored yet, and a missing widget id extra reads
        // as widget 0.
        parentIdSelected = prefs.getInt(KEY_SELECTED_LIST + widgetID, -1);
        checkList = checkDao.getAllCheckItemss(parentIdSelected);
        int saved_font_size = prefs.getInt(KEY_SELECTED_FONT + parentIdSelected, 16);

        int checkItemID = getIntent().getIntExtra("checkItemID", -1);
        String checkItem = getIntent().getStringExtra("checkItem");
        int position_checkItem = getIntent().getIntExtra("checkItemPosition", 0);
        int fontSize = getIntent().getIntExtra("checkItemFont", 16);
        int parentID = getIntent().getIntExtra("checkItemListParentID", -1);

        // The intent must carry openDialog, and any value other than openDialog1 opens the
        // new-item dialog.
        if (dialogToOpen.equals("openDialog1")) {
            DialogFragmentEdit dialog = new DialogFragmentEdit(checkItem, checkItemID, position_checkItem, fontSize, parentID);
            dialog.show(getSupportFragmentManager(), "edit_dialog");

        } else {
            // The new-item dialog gets the current item count of the selected list and that list's
            // saved font size, or 16 if none is saved.
            DialogFragmentNew dialog = new DialogFragmentNew(checkList.size(), parentIdSelected, saved_font_size);
            dialog.show(getSupportFragmentManager(), "new_dialog");
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName componentName = new ComponentName(this, MyAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // onUpdate is called directly on a new provider instance rather than through a broadcast,
        // and it covers every widget id of MyAppWidgetProvider.
        MyAppWidgetProvider myAppWidgetProvider = new MyAppWidgetProvider();
        myAppWidgetProvider.onUpdate(this, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is reported, and an empty grantResults array, as when the request is
        // interrupted, counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission denied. Enable permission in settings.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
