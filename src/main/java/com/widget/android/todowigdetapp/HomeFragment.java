/*
 * Shows the user's lists on the home screen and lets them open, reorder and add lists.
 * onViewCreated ties a shared ListNameViewModel to a MyAdapter: each database emission replaces
 * listNamesList, refreshes the adapter and toggles the empty-state views. Dragging a row swaps
 * entries in that same list, then positionChangeRoom writes every index back through the model.
 * Tapping a row navigates to the list screen with the row's fields as arguments. The floating
 * button opens a dialog that inserts a new list at the end.
 */
package com.widget.android.todowigdetapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.widget.android.todowigdetapp.adapter.MyAdapter;
import com.widget.android.todowigdetapp.database.ListName;
import com.widget.android.todowigdetapp.database.ListNameViewModel;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Lifecycle order matters: onCreateView must run first because onViewCreated uses recyclerView and
 * floatingActionButton, which only onCreateView assigns.
 */
public class HomeFragment extends Fragment {

    //UI objects
    private RecyclerView recyclerView;
    private EditText editText;
    private TextView emptyTextView;
    private ImageView emptyImageView;
    private FloatingActionButton floatingActionButton;
    //Adapter and model
    private MyAdapter myAdapter;
    private ListNameViewModel model;
    //list contains all the listName objects which are observed from database
    private List<ListName> listNamesList;

    SharedPreferences sharedPreferences;

    /** Empty Constructor - Must */
    public HomeFragment() {
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout of this fragment
        View v = inflater.inflate(R.layout.home_fragment, container, false);
        // Find Views
        recyclerView = v.findViewById(R.id.recycler_view_main);
        floatingActionButton = v.findViewById(R.id.fab);

        ImageView questionView = v.findViewById(R.id.tool_bar_question);
        ImageView premiumImgView = v.findViewById(R.id.tool_bar_star);
        ImageView settingsMenuActivity = v.findViewById(R.id.tool_bar_menu);

        emptyTextView = v.findViewById(R.id.empty_text_view);
        emptyImageView = v.findViewById(R.id.empty_image_view);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        //open settings activity
        settingsMenuActivity.setOnClickListener(view -> {
            // overridePendingTransition is called right after startActivity so the slide animation
            // applies to that activity switch.
            requireActivity().startActivity(new Intent(requireActivity(), SettingsActivity.class));
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_free_animation);
        });
        //show Guide dialog
        questionView.setOnClickListener(view -> showHowToDialog());
        //show Premium dialog
        premiumImgView.setOnClickListener(view -> showPremiumDialog());

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View itemView, @Nullable Bundle savedInstanceState) {
        //Default configure
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable throw at once rather than passing null
        // to setDrawable.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.line_divider)));
        recyclerView.addItemDecoration(dividerItemDecoration);

        //Adapter
        myAdapter = new MyAdapter(requireActivity());
        recyclerView.setAdapter(myAdapter);

        //Model
        model = new ViewModelProvider(requireActivity()).get(ListNameViewModel.class);
        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        // listNamesList is assigned only here, so it stays null until the first emission arrives.
        model.getAllNotes().observe(getViewLifecycleOwner(), listNames -> {
            myAdapter.submitList(listNames);
            listNamesList = listNames;
            checkEmpty();
        });

        //drag and drop and position save in ROOM & Adapter
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                //viewHolder is the item which is dragged and target is the item on which the dragged item is dropped
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                // move the items then notify to redraw the item at new position
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(listNamesList, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(listNamesList, i, i - 1);
                    }
                }
                Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(fromPos, toPos);
                // The new order is persisted on every onMove call, which happens once per step of
                // the drag, not only on drop.
                positionChangeRoom();
                // Returning false tells ItemTouchHelper the move was not handled, even though the
                // list and adapter were already updated above.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        //ClickListener on RecyclerView item
        myAdapter.setOnItemClickedListener(listName -> {
            // Passes all seven arguments the list screen reads, taken from the clicked ListName.
            Navigation.findNavController(itemView).navigate(HomeFragmentDirections.actionHomeFragmentToListFragment()
                    .setParentID(listName.getId()).setParentName(listName.getName()).setParentPosition(listName.getPosition())
                    .setBackgroundImage(listName.getBackgroundCover()).setIsRecurring(listName.isRecurring()).setFontSize(listName.getListFontSize()).setListOpacity(listName.getOpacity()));
        });

        //Dialog for creating new list
        floatingActionButton.setOnClickListener(view -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
            builder.setView(dialogView);
            builder.setTitle(" ");
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            // The click handler reads the editText field when the button is pressed, not when this
            // lambda is built, so it sees the view assigned further down.
            builder.setPositiveButton(getResources().getString(R.string.okay), (dialogInterface, i) -> {
                String title = editText.getText().toString().trim();
                // trim makes a blank entry such as "   " count as empty, so nothing is inserted
                // and only the error icon is shown.
                if (title.equals("")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_error);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, hence
                    // setting them to its intrinsic size first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    editText.setCompoundDrawables(null, null, drawable, null);
                } else {
                    // The new list's position is the current count. With three lists it gets
                    // position 3, which places it after the existing ones.
                    final ListName listName = new ListName(title, listNamesList.size(), R.drawable.background_light_blue, 16, false, 10, new Date());
                    model.insert(listName);
                }
            });
            //AlertDialog Stuff
            editText = dialogView.findViewById(R.id.new_dialog_edit);
            editText.requestFocus();
            final AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(dialogInterface -> {
            });
            dialog.show();

        });
    }

    // if there are no lists or list is empty (length = 0) it will show empty text and image view
    private void checkEmpty() {
        // Both empty-state views are shown only when no lists exist and are hidden otherwise.
        emptyTextView.setVisibility(listNamesList.size() <= 0 ? View.VISIBLE : View.GONE);
        emptyImageView.setVisibility(listNamesList.size() <= 0 ? View.VISIBLE : View.GONE);
    }

    //update position in ROOM if dragged and dropped
    private void positionChangeRoom() {
        // Each item's position is set to its current index and written through the model. This
        // means one update per list on every call, including items whose index did not change.
        for (ListName l : listNamesList) {
            l.setPosition(listNamesList.indexOf(l));
            model.update(l);
        }
    }

    private void showHowToDialog() {
        // Shows a single-button help dialog; "got it" only closes it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded);
        builder.setTitle(getResources().getString(R.string.how_to_widget));
        builder.setMessage(getResources().getString(R.string.how_to_widget_msg));
        builder.setCancelable(true);
        builder.setNegativeButton(getResources().getString(R.string.got_it), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showPremiumDialog(){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(),R.style.MaterialAlertDialog_rounded);
        View dialogView = getLayoutInflater().inflate(R.layout.pro_dialog,null);
        builder.setTitle(getResources().getString(R.string.upgrade_pro));
        builder.setIcon(R.drawable.ic_round_star_24);
        builder.setView(dialogView);
        builder.setCancelable(true);
        // Confirming opens PurchaseHelper as an activity with the same slide transition used for
        // settings.
        builder.setPositiveButton(getResources().getString(R.string.okay), (dialogInterface, i) ->{
            requireActivity().startActivity(new Intent(requireActivity(), PurchaseHelper.class));
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_free_animation);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
