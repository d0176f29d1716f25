/*
 * Builds the settings screen from the preferences XML. It copies the order-by choice and the
 * checked-bottom switch into a named private preferences file, then redraws every placed
 * MyAppWidgetProvider widget so the change shows at once. Two more entries open outside
 * activities: the app's store listing and an email composer. All listeners are registered in
 * onCreatePreferences and use the preferences object fetched there.
 */
package com.widget.android.todowigdetapp;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Name of the private file the listeners write to; the adapters declare the same string, so
     * they read and write the same file.
     */
    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // The preference framework stores values on its own; this named file is written by hand so
        // code reading it sees the same choices.
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        final ListPreference listPreference = findPreference("orderBy_key");

        // Comprobar si el valor es null. Esto es necesario para asegurarse de que se
        // muestre el valor cuando no hay ninguno elegido
        if (listPreference.getValue() == null) {
            // to ensure we don't get a null value
            // set first value by default
            listPreference.setValueIndex(0);
        }

        listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            String val = newValue.toString();
            // The listener runs before the preference stores the change, so the value is set here
            // first; otherwise getValue below would still return the old choice.
            listPreference.setValue(val);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("orderBy_key", listPreference.getValue());
            editor.apply();

            // Update all widgets.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(requireActivity());
            // With the provider's component name, getAppWidgetIds returns the id of each placed
            // instance, or an empty array when none are placed.
            ComponentName thisWidget = new ComponentName(getActivity(), MyAppWidgetProvider.class);
            //gets all the widget that are created
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Calls onUpdate directly on a new provider object instead of sending a broadcast, so
            // the redraw runs right away with the new file values.
            new MyAppWidgetProvider().onUpdate(requireActivity(), appWidgetManager, appWidgetIds);

            return true;
        });

        SwitchPreferenceCompat switchPreferenceCompat = findPreference("checkedBottom_key");
        switchPreferenceCompat.setOnPreferenceChangeListener((preference, newValue) -> {
            Boolean val = (Boolean) newValue;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("checkedBottom_key", val);
            editor.apply();

            // Update all widgets.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(requireActivity());
            ComponentName thisWidget = new ComponentName(getActivity(), MyAppWidgetProvider.class);
            //gets all the widget that are created
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            new MyAppWidgetProvider().onUpdate(requireActivity(), appWidgetManager, appWidgetIds);

            return true;
        });

        Preference rateApp = findPreference("rateApp_key");
        // The null checks skip wiring when the XML has no entry with that key.
        if (rateApp != null) {
            rateApp.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.widget.android.todowigdetapp")));
                return true;
            });
        }

        Preference feedback = findPreference("feedback_key");
        if (feedback != null) {
            feedback.setOnPreferenceClickListener(preference -> {
                composeEmail();
                return true;
            });
        }
    }

    // Email method
    private void composeEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Widget To Do app version 11");
        // Starts only when some app can handle the intent; if none can, the tap does nothing.
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null)
            startActivity(intent);
    }

}
