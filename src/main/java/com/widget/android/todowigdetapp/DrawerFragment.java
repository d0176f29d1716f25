/*
 * Navigation drawer of the main screen: it lists the saved lists and offers create, share, help
 * and settings entries. onCreateView only inflates and finds the views, and onViewCreated wires
 * them, observing the activity-scoped ListNameViewModel so the adapter and listNamesList follow
 * the database. Picking a list saves it again with the current date and asks MainActivity to
 * rebuild its current fragment and close the drawer. Creating a list inserts a new ListName placed
 * after the existing ones, and the casts to MainActivity require this fragment to be hosted there.
 */
package com.widget.android.todowigdetapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.widget.android.todowigdetapp.adapter.MyDrawerAdapter;
import com.widget.android.todowigdetapp.database.ListName;
import com.widget.android.todowigdetapp.database.ListNameViewModel;

import java.util.Date;
import java.util.List;

public class DrawerFragment extends Fragment {

    private MyDrawerAdapter adapter;
    /**
     * Holds the latest list names from the observer; it is null until the LiveData delivers its
     * first value, and it is read to place a new list.
     */
    private List<ListName> listNamesList;
    /**
     * Edit field of the most recently opened create dialog, read by that dialog's OK button.
     */
    private EditText editText;
    private RecyclerView recyclerViewDrawer;
    private ConstraintLayout settingsDrawer;
    private ConstraintLayout shareDrawer;
    private ConstraintLayout helpDrawer;
    private ConstraintLayout createNew;
    private ListNameViewModel listNameViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawer_fragment, container, false);

        recyclerViewDrawer = view.findViewById(R.id.recycler_view_drawer);
        settingsDrawer = view.findViewById(R.id.settings_drawer_layout);
        helpDrawer = view.findViewById(R.id.help_drawer_layout);
        shareDrawer = view.findViewById(R.id.share_drawer_layout);
        createNew = view.findViewById(R.id.create_list_drawer_layout);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        recyclerViewDrawer.setLayoutManager(new LinearLayoutManager(requireActivity()));
        adapter = new MyDrawerAdapter(requireActivity());
        recyclerViewDrawer.setAdapter(adapter);
        // Scoped to the activity, so this fragment shares one ViewModel instance with the activity
        // and its other fragments.
        listNameViewModel = new ViewModelProvider(requireActivity()).get(ListNameViewModel.class);

        // Observing with the view lifecycle owner removes the observer when this fragment's view
        // is destroyed, so a recreated view does not stack observers.
        listNameViewModel.getAllNotes().observe(getViewLifecycleOwner(), listNames -> {
            adapter.submitList(listNames);
            listNamesList = listNames;
        });

        adapter.setOnItemClickedListener(listName -> {

            // update date for proper sorting
            // id is required to update existing list and not create new one
            // now any changes made will replace rather than create new
            ListName listName1 = new ListName(listName.getName(), listName.getPosition(),
                    listName.getBackgroundCover(), listName.getListFontSize(), listName.isRecurring(), listName.getOpacity(), new Date());
            listName1.setId(listName.getId());
            listNameViewModel.update(listName1);

            // this will recreate fragment to update and show changes made
            ((MainActivity) requireActivity()).refreshCurrentFragment();
            ((MainActivity) requireActivity()).closeDrawer();

        });


        createNew.setOnClickListener(view1 -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            View view2 = getLayoutInflater().inflate(R.layout.dialog, null);
            builder.setView(view2);

            final String title = " ";
            builder.setTitle(title);

            builder.setCancelable(true);

            builder.setNegativeButton(getResources().getString(R.string.cancel), null);

            builder.setPositiveButton(getResources().getString(R.string.okay), (dialogInterface, i) -> {
                String string = editText.getText().toString().trim();

                // The input is trimmed first, so a name made only of spaces counts as empty.
                if (string.equals("")) {
                    final Drawable drawable1 = getResources().getDrawable(R.drawable.ic_error);
                    drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight()); // set bounds according to image dims
                    // setCompoundDrawables uses the drawable's own bounds, unlike
                    // setCompoundDrawablesWithIntrinsicBounds, which is why the bounds are set
                    // just above.
                    editText.setCompoundDrawables(null, null, drawable1, null);
                } else {
                    // Position is the current count, so with three lists the new one gets 3; it
                    // starts with the light blue background, font size 16, not recurring, opacity
                    // 10 and the current date.
                    ListName listName = new ListName(string, listNamesList.size(), R.drawable.background_light_blue, 16, false, 10, new Date());
                    listNameViewModel.insert(listName);
                }
            });

            // Assigned after the OK listener is built but before show, so the listener, which
            // reads the field only at click time, sees this dialog's field.
            editText = view2.findViewById(R.id.new_dialog_edit);
            editText.requestFocus();

            AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(dialog -> {

            });
            alertDialog.show();

        });

        shareDrawer.setOnClickListener(view1 -> shareApp());

        helpDrawer.setOnClickListener(view1 -> showHowToDialog());

        settingsDrawer.setOnClickListener(view1 -> {
            // The slide animation is applied right after startActivity so that it takes effect for
            // this transition.
            Intent intent = new Intent(requireActivity(), SettingsActivity.class);
            requireActivity().startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_free_animation);
            ((MainActivity) requireActivity()).closeDrawer();
        });
    }

    private void showHowToDialog() {

        // A plain informational dialog whose only button dismisses it.
        final MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded);
        final String title = getResources().getString(R.string.how_to_widget);
        materialAlertDialogBuilder.setTitle(title);

        final String message1 = getResources().getString(R.string.how_to_widget_msg);
        materialAlertDialogBuilder.setMessage(message1);

        materialAlertDialogBuilder.setCancelable(true);

        materialAlertDialogBuilder.setNegativeButton(getResources().getString(R.string.got_it), null);


        final AlertDialog alertDialog = materialAlertDialogBuilder.create();
        alertDialog.show();
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // share the store link of this app
        String body = "https://play.google.com/store/apps/details?id=com.widget.android.todowigdetapp" + "\n\n";
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_app_link)));
    }
}
