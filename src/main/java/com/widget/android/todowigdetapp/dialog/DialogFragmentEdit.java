/*
 * Shows a bottom sheet that edits or deletes one checklist item whose name, id, position, font
 * size and parent id travel in the fragment arguments. onCreate copies those arguments into fields
 * and gets the activity-scoped CheckViewModel. onCreateView fills the text field and wires the
 * send and delete buttons; each builds a Check carrying the stored id, hands it to the model and
 * dismisses. onDismiss refreshes every widget of the app's provider and finishes the host
 * activity; when the item was deleted, it also renumbers the parent's remaining items by list
 * index. The isDelete flag is the only state passed from the delete click to onDismiss.
 */
package com.widget.android.todowigdetapp.dialog;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.CheckViewModel;
import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

import java.util.List;

public class DialogFragmentEdit extends BottomSheetDialogFragment{
    private String name;
    private int position;
    private int fontSize;
    private int parentId;
    private int id;
    /**
     * Defaults to false, so a dismissal by send, swipe or back skips the renumbering in onDismiss.
     */
    boolean isDelete = false;
    private CheckViewModel model;

    /**
     * No-argument constructor used when the framework recreates the fragment; the values then come
     * only from the saved arguments bundle.
     */
    public DialogFragmentEdit() {
    }

    /**
     * Values go only into the arguments bundle, never straight into fields, so a fresh instance
     * and a recreated one both get their fields from onCreate.
     */
    public DialogFragmentEdit(String name, int id, int position, int fontSize, int parentId) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("id", id);
        args.putInt("position", position);
        args.putInt("fontSize", fontSize);
        args.putInt("parentId", parentId);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View view =  inflater.inflate(R.layout.bottom_sheet_edit1,container,false);
        EditText editTextBottomDialog = view.findViewById(R.id.bottom_sheet_edittext1);
        ImageView sendButtonBottomDialog = view.findViewById(R.id.send_button_bottom_sheet_dialog1);
        ImageView deleteButtonBottomDialog = view.findViewById(R.id.delete_button_bottom_sheet_dialog1);

        // name is already set here because onCreate runs before onCreateView.
        editTextBottomDialog.setText(name);
        editTextBottomDialog.requestFocus();


        sendButtonBottomDialog.setOnClickListener(v -> {
            // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and shows
            // the error icon instead of saving.
            String editTextValue = editTextBottomDialog.getText().toString().trim();
            if (editTextValue.isEmpty()) {
                Drawable dr = getResources().getDrawable(R.drawable.ic_error);
                // Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds
                // variant, draws nothing without them.
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                editTextBottomDialog.setCompoundDrawables(null, null, dr, null);
            } else {
                Check check = new Check(editTextValue,position,parentId,fontSize);
                // Copying the stored id onto the new object is what ties it to the item being
                // edited rather than making a fresh one.
                check.setId(id);
                model.update(check);
                dismiss();


            }
        });

        deleteButtonBottomDialog.setOnClickListener(v -> {

                // Uses the original name, not the field's text, so anything typed before tapping
                // delete is ignored.
                Check check = new Check(name,position,parentId,fontSize);
                check.setId(id);
                model.delete(check);
                // Set before dismiss so the flag is already true when onDismiss runs.
                isDelete = true;
                dismiss();


        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheetDialogStyle);
        // Read from the arguments, which also come back when the system recreates the sheet.
        Bundle args = requireArguments();
        name = args.getString("name");
        id = args.getInt("id");
        position = args.getInt("position");
        fontSize = args.getInt("fontSize");
        parentId = args.getInt("parentId");
        // Scoped to the activity, so the same model instance is shared with any other fragment of
        // that activity.
        model = new ViewModelProvider(requireActivity()).get(CheckViewModel.class);

    }


    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getActivity());
        // Ids of all placed widget instances of this provider; the refresh below covers each of
        // them.
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getActivity(), MyAppWidgetProvider.class));
        MyAppWidgetProvider myWidget = new MyAppWidgetProvider();
        myWidget.onUpdate(getActivity(),widgetManager,widgetIds);
        // Closing the sheet also ends the hosting activity.
        requireActivity().finish();

        if (isDelete){
            // Each item's position becomes its index in the returned list, closing the gap, e.g.
            // positions 0, 2, 3 left after a delete become 0, 1, 2.
            List<Check> checkListPos = model.getAllCheckItemsList(parentId);
            for (Check check : checkListPos) {
                check.setPosition(checkListPos.indexOf(check));
                model.update(check);

            }

        }





    }
}
