/*
 * Shows a bottom sheet for adding items to one parent list one after another, typed or dictated.
 * Send validates the text, inserts a Check at the current position, clears the field, advances the
 * position in both the field and the arguments, and refreshes the widgets; the sheet stays open
 * for the next item. The mic button checks RECORD_AUDIO and either requests it or launches speech
 * recognition through a launcher registered at construction. The launcher's callback writes the
 * first recognised phrase, capitalised, into the shared text field and resets the mic icon.
 * Dismissing the sheet finishes the host activity.
 */
package com.widget.android.todowigdetapp.dialog;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.CheckViewModel;
import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

import java.util.ArrayList;
import java.util.Locale;

public class DialogFragmentNew extends BottomSheetDialogFragment{
    /**
     * Held in fields because the activity-result callback, which runs outside onCreateView, writes
     * to them.
     */
    EditText editTextBottomDialog;
    private int position;
    private int parentId;
    private int fontSize;
    private CheckViewModel model;
    ImageView audioRecordBottomDialog;

    public DialogFragmentNew() {
    }

    /**
     * Values go only into the arguments bundle; onCreate reads them back, which also covers
     * recreation.
     */
    public DialogFragmentNew(int position, int parentId,int fontSize) {
        Bundle args = new Bundle();
        args.putInt("parentId", parentId);
        args.putInt("position", position);
        args.putInt("fontSize", fontSize);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View view =  inflater.inflate(R.layout.bottom_sheet1,container,false);
        editTextBottomDialog = view.findViewById(R.id.bottom_sheet_edittext);
        editTextBottomDialog.requestFocus();

        ImageView sendButtonBottomDialog = view.findViewById(R.id.send_button_bottom_sheet_dialog);

        sendButtonBottomDialog.setOnClickListener(v -> {
            String editTextValue = editTextBottomDialog.getText().toString().trim();
            // Clears any earlier error icon first, so a valid send removes it and an empty one
            // shows it again.
            editTextBottomDialog.setCompoundDrawables(null,null,null,null);
            if (editTextValue.isEmpty()) {
                Drawable dr = getResources().getDrawable(R.drawable.ic_error);
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                editTextBottomDialog.setCompoundDrawables(null, null, dr, null);
            } else {
                // position is the next free slot, e.g. a sheet opened with 3 inserts items at 3,
                // then 4, then 5.
                Check check = new Check(editTextValue,position,parentId,fontSize);
                model.insert(check);
                // The field is emptied instead of dismissing, so several items can be added in one
                // session.
                editTextBottomDialog.getText().clear();
                position++;
                // Kept in the arguments too, so a recreated sheet goes on from here.
                requireArguments().putInt("position", position);
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(getActivity());
                int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(getActivity(), MyAppWidgetProvider.class));
                MyAppWidgetProvider myWidget = new MyAppWidgetProvider();
                // Widgets refresh after every insert, not on dismiss.
                myWidget.onUpdate(getActivity(),widgetManager,widgetIds);

            }
        });

        audioRecordBottomDialog = view.findViewById(R.id.bottom_sheet_mic_image_view);
        audioRecordBottomDialog.setOnClickListener(v -> {
            // Below API M the check is skipped and recognition starts directly; on newer versions
            // recognition starts only on a later tap, once permission is granted.
            if (!recordAudioPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The request is made on the activity with request code 1, so its answer goes to
                // the activity, not to this fragment.
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);

            } else {

                // The blue icon marks listening; the result callback puts the plain icon back.
                audioRecordBottomDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_round_mic_blue));
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, requireActivity().getPackageName());
                // Only one result is asked for, which is why the callback reads index 0.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                // Asks for the device's default language as a tag, e.g. "en-US".
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());

                startActivityForResult.launch(intent);

            }
        });
        return view;
    }
    /**
     * Registered as a field initialiser so it exists before the fragment is created, as the
     * activity-result API requires.
     */
    ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();

            ArrayList<String> arrayList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String dataNew = arrayList.get(0);
            // Upper-cases the first character only, e.g. "buy milk" becomes "Buy milk".
            dataNew = dataNew.substring(0, 1).toUpperCase() + dataNew.substring(1);

            editTextBottomDialog.setText(dataNew);



        }

        // Runs for every result code, so a cancelled recognition also restores the plain mic icon.
        audioRecordBottomDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_round_mic));


    });

    /**
     * True only when RECORD_AUDIO is currently granted to the app.
     */
    public boolean recordAudioPermission() {

        int result = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        // Read from the arguments, which also come back when the system recreates the sheet.
        Bundle args = requireArguments();
        parentId = args.getInt("parentId");
        position = args.getInt("position");
        fontSize = args.getInt("fontSize");
        model = new ViewModelProvider(requireActivity()).get(CheckViewModel.class);
    }

    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the sheet also ends the hosting activity.
        requireActivity().finish();
    }
}
