/*
 * Defines the Room database that holds the ListName and Check tables and hands out one shared
 * instance through getInstance. The version steps from 3 up to 10 are declared as migrations that
 * change nothing, so those upgrades keep their data. The builder also permits queries on the main
 * thread, which the repository's blocking reads and deletes rely on. When the database is first
 * created, a callback seeds one starting list in the background.
 */
package com.widget.android.todowigdetapp.database;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.widget.android.todowigdetapp.R;

import java.util.Date;

@Database(entities = {ListName.class, Check.class}, version = 10)
@TypeConverters(DateConverter.class)
public abstract class ListDatabase extends RoomDatabase {

    // Single process-wide instance; written only inside the synchronized getInstance.
    private static ListDatabase instance;

    public abstract ListNameDao listNameDao();
    public abstract CheckDao checkDao();

    // No schema changes in these version steps.
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };

    // synchronized so that two threads calling first at the same time cannot each build a
    // database; the application context keeps the instance from holding on to an Activity.
    public static synchronized ListDatabase getInstance(Context context) {
        if (instance == null) {
            // An upgrade from a version with no migration path, such as 1 or 2, falls back to
            // dropping and recreating the tables, which loses their rows.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    ListDatabase.class, "list_database")
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .addMigrations(MIGRATION_8_9)
                    .addMigrations(MIGRATION_9_10)
                    .fallbackToDestructiveMigration()
                    .addCallback(roomCallback)
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    private static final Callback roomCallback = new Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);
            // onCreate fires only when the database file is first created, on first use after
            // build() has returned, so instance is already set here.
            new PopulateDBAsyncTask(instance).execute();
        }
    };

    private static class PopulateDBAsyncTask extends AsyncTask<Void, Void, Void> {
        private final ListNameDao listNameDao;
        private PopulateDBAsyncTask(ListDatabase db) {
            listNameDao = db.listNameDao();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Seeds one list titled To-do List with a light blue background drawable; the
            // remaining values are passed to ListName as given.
            ListName listName = new ListName("To-do List", 0, R.drawable.background_light_blue, 16, false, 10, new Date());
            listNameDao.insert(listName);
            return null;
        }
    }

}
