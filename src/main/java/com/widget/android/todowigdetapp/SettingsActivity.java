/*
 * Shows the settings screen. It inflates the layout, installs its toolbar as the action bar with
 * the settings title, and gives it a back arrow that runs the normal back handling. It places a
 * SettingsFragment in the container only on first creation.
 */
package com.widget.android.todowigdetapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

/**
 * Hosts SettingsFragment under its own toolbar, with a back arrow.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.tool_bar_settings);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.settings));
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back);
        toolbar.setNavigationOnClickListener(view -> this.onBackPressed());
        // On recreation the fragment manager restores the fragment already in the container, so
        // replacing it again would throw away the restored instance and its state for a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
        }
    }
}
