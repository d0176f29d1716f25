/*
 * Robolectric base for the app's tests. Before each test it clears the cached database and
 * view-model factory singletons by reflection, sets night mode, opens a new database and waits
 * until the seed list exists. After each test it closes and clears the database again. Subclasses
 * launch MainActivity through the real launcher intent, read and write rows straight through the
 * DAOs, and use idleUntil to wait for work on the main looper or on background threads.
 */
package com.widget.android.todowigdetapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.ListDatabase;
import com.widget.android.todowigdetapp.database.ListName;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up: a fresh database and view-model factory per test, and the app's launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The application under test; it is set in freshApp before any helper uses it.
     */
    protected Application app;
    protected ListDatabase db;

    @Before
    public void freshApp() throws Exception {
        // Nulling the static singletons makes getInstance build a new database for this test, and
        // makes view models get a factory bound to this test's application. Without this, the
        // previous test's closed database could be reused.
        resetStatic(ListDatabase.class, "instance");
        resetStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        // The mode MainActivity sets; an unchanged mode does not recreate it, so a launch is one start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        app = ApplicationProvider.getApplicationContext();
        db = ListDatabase.getInstance(app);
        // The database seeds "To-do List" on creation, on a background task.
        idleUntil(() -> !db.listNameDao().getListNameData().isEmpty());
    }

    @After
    public void closeDatabase() throws Exception {
        resetStatic(ListDatabase.class, "instance");
    }

    /**
     * Works on any static field. A ListDatabase held there is closed first; other values are just
     * dropped. A wrong field name throws NoSuchFieldException and fails the set-up.
     */
    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        if (old instanceof ListDatabase) {
            ((ListDatabase) old).close();
        }
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; background writes land meanwhile. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Each round idles the main looper, checks the condition, then sleeps 10 ms so background
        // executors can finish. With a constant true it idles once and returns.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after a false condition, so a condition that turns true on the last
            // round still passes; past ten seconds the test fails with this message.
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    protected static void press(android.app.Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        // Idles once so the work that the button's listener posted has run before the caller
        // asserts.
        idleUntil(() -> true);
    }

    /** Starts the activity that the launcher starts for this package. */
    protected MainActivity launchMain() {
        return launchController().get();
    }

    protected ActivityController<MainActivity> launchController() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume and makes it visible; the
        // extra idle then runs what those steps posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected SharedPreferences widgetPrefs() {
        // Mode 0 is Context.MODE_PRIVATE; the file name must match the one the app writes its
        // widget settings to.
        return app.getSharedPreferences("com.widget.android.todo_widget_prefs", 0);
    }

    protected ListName firstList() {
        // Lists come ordered by position, so this is the lowest-position list, which is the seeded
        // "To-do List" unless a test deleted it.
        return db.listNameDao().getListNameData().get(0);
    }

    protected List<Check> items(int listId) {
        return db.checkDao().getAllCheckItemsList(listId);
    }

    /**
     * Positions follow argument order from 0 on every call, and each item gets font 16 and starts
     * unchecked. For example, addItems(id, "A", "B") gives A at 0 and B at 1.
     */
    protected void addItems(int listId, String... names) {
        for (int i = 0; i < names.length; i++) {
            db.checkDao().insert(new Check(names[i], i, listId, 16));
        }
    }
}
