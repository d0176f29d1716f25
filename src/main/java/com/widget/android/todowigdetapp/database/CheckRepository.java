/*
 * Routes every item operation for the UI layer to the CheckDao of the shared ListDatabase. Writes
 * go through four small AsyncTask classes that each hold the DAO and act on the first argument
 * they receive; reads pass straight through. The LiveData of all items is fetched once in the
 * constructor and shared by every caller.
 */
package com.widget.android.todowigdetapp.database;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Inserts and updates are handed to AsyncTasks and finish later; deletes finish before they
 * return. Reads call the DAO directly on the caller's
 * thread, which the database allows through allowMainThreadQueries.
 */
public class CheckRepository {

    private final CheckDao checkDao;
    private final LiveData<List<Check>> allNotes;

    public CheckRepository(Application application) {
        ListDatabase listDatabase = ListDatabase.getInstance(application);
        checkDao = listDatabase.checkDao();
        // Room's LiveData re-queries on each change to the table, so fetching it once here keeps
        // it current for the repository's lifetime.
        allNotes = checkDao.getAllCheckItems();
    }

    public void  insert(Check check) {
        // execute queues the task on AsyncTask's default executor; the row exists only after the
        // task runs, so a read made right after insert may not include it yet.
        new InsertAsyncTask(checkDao).execute(check);
    }

    public void  update(Check check) {
        new UpdateAsyncTask(checkDao).execute(check);
    }

    public void  delete(Check check) {
        // Runs on the caller's thread, as deleteComplete does, because callers renumber the
        // remaining items right after it.
        new DeleteAsyncTask(checkDao).doInBackground(check);
    }

    public void deleteComplete(int parentId){
        // parentId is boxed to Integer for the task; because doInBackground is called directly,
        // the checked items are already gone when this returns.
        new DeleteCompletedAsyncTask(checkDao).doInBackground(parentId);
    }

    LiveData<List<Check>> getAllCheckItems() {
        return allNotes;
    }

    /**
     * The read methods are package-private, so they are reachable only from this package, for
     * example through CheckViewModel.
     */
    List<Check> getAllCheckItemsList(int parentId) {
        return checkDao.getAllCheckItemsList(parentId);
    }

    List<Check> getAllCheckItemsListDesc(int parentId) {
        return checkDao.getAllCheckItemsListDesc(parentId);
    }

    List<Check> getAllCheckItemsListDescDown(int parentId) {
        return checkDao.getAllCheckItemsListDescDown(parentId);
    }

    List<Check> getAllCheckItemsListAscDown(int parentId) {
        return checkDao.getAllCheckItemsListAscDown(parentId);
    }

    /**
     * Yields only the unchecked items of the list, highest position first.
     */
    LiveData<List<Check>> findAllCheckItems(int listId, String orderBY) {
        return checkDao.findAllCheckItems(listId, orderBY);

    }

    /**
     * Maps to findAllCheckItemsDown, which keeps checked items too: unchecked first, each group
     * from highest position down.
     */
    LiveData<List<Check>> findAllCheckItemsBottom(int listId, String orderBY) {
        return checkDao.findAllCheckItemsDown(listId, orderBY);

    }



    private static class InsertAsyncTask extends AsyncTask<Check, Void, Void> {
        private final CheckDao checkDao;

        private InsertAsyncTask(CheckDao checkDao) {
            this.checkDao = checkDao;
        }

        @Override
        protected Void doInBackground(Check... Checks) {
            // Only the first argument is used; extra arguments are ignored, and calling with none
            // throws ArrayIndexOutOfBoundsException.
            checkDao.insert(Checks[0]);
            return null;
        }
    }

    private static class UpdateAsyncTask extends AsyncTask<Check, Void, Void> {
        private final CheckDao checkDao;

        private UpdateAsyncTask(CheckDao checkDao) {
            this.checkDao = checkDao;
        }

        @Override
        protected Void doInBackground(Check... Checks) {
            checkDao.update(Checks[0]);
            return null;
        }
    }

    private static class DeleteAsyncTask extends AsyncTask<Check, Void, Void> {
        private final CheckDao checkDao;

        private DeleteAsyncTask(CheckDao checkDao) {
            this.checkDao = checkDao;
        }

        @Override
        protected Void doInBackground(Check... Checks) {
            checkDao.delete(Checks[0]);
            return null;
        }
    }


    private static class DeleteCompletedAsyncTask extends AsyncTask<Integer, Void, Void> {
        private final CheckDao checkDao;

        private DeleteCompletedAsyncTask(CheckDao checkDao) {
            this.checkDao = checkDao;
        }

        @Override
        protected Void doInBackground(Integer... listId) {
            checkDao.deleteCompleted(listId[0]);
            return null;
        }
    }
}
