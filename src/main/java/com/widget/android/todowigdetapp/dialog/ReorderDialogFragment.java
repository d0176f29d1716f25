/*
 * Shows a dialog listing every item of one parent in a RecyclerView whose rows can be dragged up
 * or down. Each drag swaps entries in checkListPos, the same list handed to the adapter, so the
 * list's order when OK is tapped is the order saved. OK writes new positions through the model and
 * refreshes the app's widgets; Cancel closes the dialog and saves nothing. When sortBy is "2" the
 * list is loaded in descending order and saved with descending numbers; otherwise it is loaded
 * ascending and numbered from zero.
 */
package com.widget.android.todowigdetapp.dialog;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.adapter.MyCheckAdapterReorder;
import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.CheckViewModel;
import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ReorderDialogFragment extends DialogFragment {
    private CheckViewModel model;
    /**
     * Shared by the drag callback, which reorders it, and the two save methods, which number items
     * by their index in it.
     */
    List<Check> checkListPos;
    private int parentId;
    private String sortBy;
    MyCheckAdapterReorder myAdapter;
    private boolean isBottom;

    public ReorderDialogFragment() {
    }

    /**
     * Values go only into the arguments bundle; onCreate reads them back, which also covers
     * recreation.
     */
    public ReorderDialogFragment(int parentId, String sortBy, boolean isBottom) {
        Bundle args = new Bundle();
        args.putInt("parentId", parentId);
        args.putString("sortBy", sortBy);
        args.putBoolean("isBottom", isBottom);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // A null root is passed because the AlertDialog supplies the container when the view is
        // set.
        View view = inflater.inflate(R.layout.dialog_reorder, null);
        builder.setView(view)
                .setPositiveButton(getResources().getString(R.string.okay), (dialog, id) -> {
                    // The save scheme must match the load order chosen below for the same sortBy
                    // value.
                    if (sortBy.equals("2")) {
                        movePositionChangeRoom2();
                    } else {
                        movePositionChangeRoom();
                    }
                    // Widgets refresh only after the positions have been handed to the model.
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(getActivity());
                    int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getActivity(), MyAppWidgetProvider.class));
                    MyAppWidgetProvider myWidget = new MyAppWidgetProvider();
                    myWidget.onUpdate(getActivity(),widgetManager,widgetIds);

                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);

        RecyclerView recyclerView = view.findViewById(R.id.reorder_dialog_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(requireContext(), R.drawable.line_divider)));
        recyclerView.addItemDecoration(dividerItemDecoration);


        // Loaded while the dialog is built; this list object is the one the drags reorder and the
        // save methods read.
        if (sortBy.equals("2")) {
            checkListPos = model.getAllCheckItemsListDesc(parentId);
        } else {
            checkListPos = model.getAllCheckItemsList(parentId);
        }
        myAdapter = new MyCheckAdapterReorder(parentId,requireActivity());
        recyclerView.setAdapter(myAdapter);

        myAdapter.submitList(checkListPos);
        myAdapter.setOnItemClickedListener((check, itemView) -> {

        });
        // Drag directions are up and down only; swipe directions are 0, so swiping rows away is
        // off.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,0) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                int i;
                // Moves the dragged item one step at a time, e.g. from 1 to 4 it swaps (1,2),
                // (2,3), (3,4), so it lands at 4 and items 2 to 4 each shift up one.
                if (fromPos < toPos) {

                    for (i = fromPos; i < toPos; i++) {


                        Collections.swap(checkListPos, i, i + 1);


                    }
                } else {

                    for (i = fromPos; i > toPos; i--) {

                        Collections.swap(checkListPos, i, i - 1);

                    }
                }


                // One move notification covers the whole step-by-step swap, so only that row
                // animates.
                Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(fromPos, toPos);


                // Returning false makes ItemTouchHelper skip its onMoved step; the list swap and
                // the notification above already did the work.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);

        return builder.create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, which also come back when the system recreates the dialog.
        Bundle args = requireArguments();
        parentId = args.getInt("parentId");
        sortBy = args.getString("sortBy");
        isBottom = args.getBoolean("isBottom");

        model = new ViewModelProvider(requireActivity()).get(CheckViewModel.class);
    }

    /**
     * Position equals index, e.g. three items in ascending order get 0, 1, 2.
     */
    private void movePositionChangeRoom() {
        for (Check check : checkListPos) {
            check.setPosition(checkListPos.indexOf(check));
            model.update(check);
        }
    }

    /**
     * Position is size minus index, e.g. three items shown highest first get 3, 2, 1, so loading
     * them descending again gives the same order.
     */
    private void movePositionChangeRoom2() {
        for (Check check : checkListPos) {
            check.setPosition(checkListPos.size() - checkListPos.indexOf(check));
            model.update(check);
        }
    }

}
