package com.widget.android.todowigdetapp.database;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Exposes the lists to the UI. Writes run on the caller's thread (the database allows main-thread
 * queries), so a read right after a write sees it.
 */
public class ListNameViewModel extends AndroidViewModel {

    private final ListNameDao listNameDao;
    private final LiveData<List<ListName>> allNotes;

    public ListNameViewModel(@NonNull Application application) {
        super(application);
        listNameDao = ListDatabase.getInstance(application).listNameDao();
        allNotes = listNameDao.getAllNotes();
    }

    public void insert(ListName listName) {
        listNameDao.insert(listName);
    }

    public void update(ListName listName) {
        listNameDao.update(listName);
    }

    public void delete(ListName listName) {
        listNameDao.delete(listName);
    }

    public LiveData<List<ListName>> getAllNotes() {
        return allNotes;
    }

    public ListName getListByDate() {
        return listNameDao.getListByDate();
    }

    public List<ListName> getListNameData() {
        return listNameDao.getListNameData();
    }
}
