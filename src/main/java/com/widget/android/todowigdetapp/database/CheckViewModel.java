/*
 * Holds the repository for the UI so that it survives configuration changes, and passes writes and
 * reads straight through to it. The one method with its own logic, getAllCheckItemsDown, picks
 * between two LiveData queries by means of a shared MutableLiveData flag.
 */
package com.widget.android.todowigdetapp.database;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

/**
 * Exposes CheckRepository to the UI. Inserts and updates finish asynchronously; delete and
 * deleteCompleted block until they are done.
 */
public class CheckViewModel extends AndroidViewModel {

    private final CheckRepository repository;
    private final LiveData<List<Check>> allNotes;
    /**
     * Shared by every LiveData returned from getAllCheckItemsDown; setting it in a later call also
     * re-selects the source of LiveData returned by earlier calls.
     */
    private MutableLiveData<Boolean> searched;

    public CheckViewModel(@NonNull Application application) {
        super(application);
        repository = new CheckRepository(application);
        allNotes = repository.getAllCheckItems();

        searched = new MutableLiveData<>();
    }

    public void  insert(Check check) {
        repository.insert(check);
    }

    public void  update(Check check) {
        repository.update(check);
    }

    public void  delete(Check check) {
        repository.delete(check);
    }

    public void deleteCompleted(int parentId){
        repository.deleteComplete(parentId);
    }

    public LiveData<List<Check>> getAllCheckItems() {
        return allNotes;
    }

    public List<Check> getAllCheckItemsList(int listId) {
        return repository.getAllCheckItemsList(listId);
    }

    public List<Check> getAllCheckItemsListDesc(int parentId) {
        return repository.getAllCheckItemsListDesc(parentId);
    }

    public List<Check> getAllCheckItemsListDescDown(int listId) {
        return repository.getAllCheckItemsListDescDown(listId);
    }

    public List<Check> getAllCheckItemsListAscDown(int listId) {
        return repository.getAllCheckItemsListAscDown(listId);
    }

    public LiveData<List<Check>> getAllCheckItemsDown(int listId, String orderBY, Boolean isChecked) {
        // setValue must run on the main thread, and isChecked must be non-null because the switch
        // below unboxes it.
        searched.setValue(isChecked);

        // switchMap swaps the source whenever the flag changes. With true, the result holds all
        // items of listId, unchecked first and each group from highest position down; with false,
        // it holds only the unchecked items, highest position first.
        return Transformations.switchMap(searched, b -> {
            if (b) {
                return repository.findAllCheckItemsBottom(listId, orderBY);
            } else {
                return repository.findAllCheckItems(listId, orderBY);
            }
        });
    }

}
