/*
 * Configuration screen for a newly placed widget: it reports a canceled result first, reads the
 * widget id from the launching intent and closes if the id is invalid. On a fresh start it shows
 * ListDialogFragment for that id, which stores the chosen list and reports success.
 */
package com.widget.android.todowigdetapp.widget;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.widget.android.todowigdetapp.R;

public class ConfigActivity extends AppCompatActivity {

    int appWidgetId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        // The host removes the widget on a canceled result, so leaving without a choice undoes
        // placement.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // A recreated activity gets its picker back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        DialogFragment listDialogFragment = new ListDialogFragment(appWidgetId);
        listDialogFragment.show(getSupportFragmentManager(), "List");

    }

}
