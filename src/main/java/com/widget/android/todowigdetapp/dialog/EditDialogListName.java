/*
 * Builds the rename dialog for one list. The constructor packs every ListName field into the
 * arguments. onCreateDialog unpacks them and prefills the text field with the current name. A
 * non-blank OK writes the row through the activity-scoped ListNameViewModel, asks MainActivity to
 * refresh its current fragment, and dismisses. The host activity must be MainActivity, or the cast
 * on OK throws ClassCastException.
 */
package com.widget.android.todowigdetapp.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.widget.android.todowigdetapp.MainActivity;
import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.ListName;
import com.widget.android.todowigdetapp.database.ListNameViewModel;

import java.util.Date;

/**
 * Renames a list. The other fields are written back as they were, under the same id.
 */
public class EditDialogListName extends DialogFragment {
    /**
     * The framework needs this empty constructor to re-instantiate the dialog after recreation;
     * the arguments bundle from the other constructor is restored onto that new instance.
     */
    public EditDialogListName() {
    }

    /**
     * Keeps every value in the arguments rather than in fields, because only the arguments survive
     * recreation. date must not be null, since getTime is called on it.
     */
    public EditDialogListName(String name, int position, int background, int id, int fontSize, int opacity, Date date, boolean isRecurring) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("position", position);
        args.putInt("background", background);
        args.putInt("id", id);
        args.putInt("fontSize", fontSize);
        args.putInt("opacity", opacity);
        // Kept as epoch milliseconds and rebuilt into an equal Date when the dialog is created, so
        // a rename leaves the list's place in the createdOn ordering unchanged.
        args.putLong("date", date.getTime());
        args.putBoolean("isRecurring", isRecurring);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, which also come back when the system recreates the dialog.
        Bundle args = requireArguments();
        String name = args.getString("name");
        int position = args.getInt("position");
        int background = args.getInt("background");
        int id = args.getInt("id");
        int fontSize = args.getInt("fontSize");
        int opacity = args.getInt("opacity");
        Date date = new Date(args.getLong("date"));
        boolean isRecurring = args.getBoolean("isRecurring");
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // attaches the view.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog, null);
        EditText editText = view.findViewById(R.id.new_dialog_edit);
        editText.setText(name);
        // The positive button gets a null listener here because AlertDialog dismisses after any
        // builder-set button click; the real handler is attached once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setTitle(" ")
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.okay), null)
                .create();
        // Set on show so that a blank name keeps the dialog open with the error icon.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Trimmed, so "   " counts as blank and "  Home " is saved as "Home".
            String newName = editText.getText().toString().trim();
            if (newName.isEmpty()) {
                // setCompoundDrawables draws nothing without bounds, so they are set to the icon's
                // own size. The icon goes in the right-hand slot, the third of left, top, right
                // and bottom.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_error);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                editText.setCompoundDrawables(null, null, drawable, null);
            } else {
                ListName listName = new ListName(newName, position, background, fontSize, isRecurring, opacity, date);
                listName.setId(id);
                // Takes the view model from the activity scope. Its update runs on this thread, so
                // the refresh that follows already reads the new name.
                new ViewModelProvider(requireActivity()).get(ListNameViewModel.class).update(listName);
                ((MainActivity) requireActivity()).refreshCurrentFragment();
                dismiss();
            }
        }));
        return dialog;
    }
}
