/*
 * Shows one to-do list, the one that ListNameViewModel.getListByDate returns, and lets the user
 * add, edit, delete, check, share and reorder its items, and tune how its home-screen widget
 * looks. Each list setting (background, font size, opacity, daily refresh) is written twice: to
 * the list's record through ListNameViewModel, and to SharedPreferences under keys that end in the
 * list id. After either write, updateWidget pushes a redraw to every placed widget. onCreateView
 * caches the list's values in fields, and onViewCreated and the menu handlers read them. The
 * LiveData observer keeps checkList current, and sharing, check-all, the font slider and widget
 * taps all work on it. Widget checkbox taps arrive through the "sent_action" broadcast and the
 * CheckedWidgetListener callback, and both toggle the item at a position in checkList.
 */
package com.widget.android.todowigdetapp;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.widget.android.todowigdetapp.adapter.MyCardAdapter;
import com.widget.android.todowigdetapp.adapter.MyCardAdapter2;
import com.widget.android.todowigdetapp.adapter.MyCheckAdapter;
import com.widget.android.todowigdetapp.database.Check;
import com.widget.android.todowigdetapp.database.CheckViewModel;
import com.widget.android.todowigdetapp.database.ListBackground;
import com.widget.android.todowigdetapp.database.ListName;
import com.widget.android.todowigdetapp.database.ListNameViewModel;
import com.widget.android.todowigdetapp.dialog.EditDialogListName;
import com.widget.android.todowigdetapp.dialog.ReorderDialogFragment;
import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implementing CheckedWidgetListener lets MyAppWidgetProvider call checkedWidget directly after
 * registerCallback(this) in onCreateView; the same method also handles the broadcast path.
 */
public class ListFragment extends Fragment implements MyAppWidgetProvider.CheckedWidgetListener {

    /**
     * Assigned in onCreateView, so every listener and helper that writes preferences depends on
     * onCreateView having run first.
     */
    SharedPreferences preferences;
    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    /**
     * Each position key is stored with the list id appended; a listener sets it to -1 when a card
     * from the other background row is chosen, so only one row shows a selected card.
     */
    public static final String KEY_CURRENT_POSITION = "com.widget.android.todo_widget_key_current_position";
    public static final String KEY_SELECTED_BACKGROUND = "com.widget.android.todo_widget_key_selected_background";
    public static final String KEY_CURRENT_POSITION2 = "com.widget.android.todo_widget_key_current_position2"; // Small background card pos.
    public static final String KEY_SELECTED_OPACITY = "com.widget.android.todo_widget_key_selected_opacity"; // Opacity.
    public static final String KEY_SELECTED_FONT = "com.widget.android.todo_widget_key_selected_font";
    public static final String KEY_SELECTED_THEME = "com.widget.android.todo_widget_key_selected_background_theme";
    /**
     * Used only as a preference key prefix here: with the list id appended, it holds the
     * daily-refresh flag written by saveUpdateListDaily.
     */
    public static final String UPDATE_WIDGET = "com.widget.android.todo_widget_key.APPWIDGET_UPDATE";
    /**
     * With the list id appended, it holds the date string of the last change to the daily-refresh
     * flag, in the dateFormat pattern.
     */
    public static final String UPDATE_WIDGET_DATE = "com.widget.android.todo_widget_key.APPWIDGET_UPDATE_DATE";
    // Views.
    private RecyclerView recyclerView;
    private RecyclerView backGroundRecyclerview;
    private RecyclerView backGroundRecyclerviewSmall; // RecyclerView for small card backgrounds.
    TextView textViewEmpty;
    ConstraintLayout constraintLayoutTop;
    ConstraintLayout constraintLayoutBottom;
    ConstraintLayout constraintLayoutEmpty;
    ImageView imageBackground;
    private ImageView imageViewWidgetAdd;
    ImageView audioRecordBottomDialog;
    private ImageView backgroundOption, adjustWidgetOption, resetWidgetOption, pencilOption;
    private SeekBar seekBar, seekBarOpacity;
    private ConstraintLayout backgroundLayout, adjustWidgetLayout, resetWidgetLayout;
    EditText editTextBottomDialog;
    // Used to implement refresh list option.
    private SwitchCompat switchCompat;
    /**
     * Pattern "yyMMdd" gives a six-digit string: a two-digit year, then month, then day, each
     * zero-padded.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());

    /**
     * Read once from "orderBy_key" with "1" as the default; it is passed to the item query and to
     * the reorder dialog, and the value "3" blocks the reorder menu action.
     */
    String sortBy;
    /**
     * Read once from "checkedBottom_key" (default false) and passed, together with sortBy, to the
     * item query and the reorder dialog.
     */
    Boolean isBottom;

    // ViewModels.
    private ListNameViewModel parentViewModel;
    private CheckViewModel checkViewModel;
    // Adapters.
    MyCheckAdapter myAdapter;
    // Bottom Dialogs.
    private BottomSheetDialog bottomDialog;
    private BottomSheetDialog bottomDialogEdit;
    // RecyclerView Cards.
    private List<ListBackground> cardHolder;
    private List<ListBackground> cardHolder2; // List 2 for small backgrounds
    // To store checked and reordered version.
    private List<Check> checkList;
    private List<ListName> listNamesList;
    // Data of the current list.
    ListName current;
    private String parentTitle;
    private int parentBackground;
    private int parentId;
    /**
     * The item font size in points, from 12 to 24; it is also the font given to newly added items,
     * so a change on the slider applies to later additions.
     */
    private int listFontSize;
    private boolean isRefreshList;
    /**
     * The opacity step from 0 to 10 as stored on the list record; the image alpha is derived from
     * it as step * 25 + 5.
     */
    private int listOpacity;
    private int listPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up here rather than in onViewCreated because onViewCreated's listeners
        // and the empty-state branch below need them straight after inflation.
        View root = inflater.inflate(R.layout.list_fragment3, container, false);

        recyclerView = root.findViewById(R.id.list_recyclerview);
        textViewEmpty = root.findViewById(R.id.list_empty_textview);
        backGroundRecyclerview = root.findViewById(R.id.recycler_view_list_background);
        backGroundRecyclerviewSmall = root.findViewById(R.id.recycler_view_list_background_small);
        seekBar = root.findViewById(R.id.seekBar);
        seekBarOpacity = root.findViewById(R.id.seekBar2);
        switchCompat = root.findViewById(R.id.refresh_switch);
        constraintLayoutTop = root.findViewById(R.id.list_background);
        constraintLayoutBottom = root.findViewById(R.id.constraint_layout_settings);
        constraintLayoutEmpty = root.findViewById(R.id.constraint_layout_empty);
        imageBackground = root.findViewById(R.id.image_background);
        imageViewWidgetAdd = root.findViewById(R.id.widget_image_view_add);
        // Raises the add button above its siblings in the layout, so overlapping views can't hide
        // it or take its taps.
        imageViewWidgetAdd.bringToFront();
        backgroundOption = root.findViewById(R.id.image_set);
        adjustWidgetOption = root.findViewById(R.id.image_bg);
        resetWidgetOption = root.findViewById(R.id.image_op);
        pencilOption = root.findViewById(R.id.image_wrt);
        backgroundLayout = root.findViewById(R.id.constraint_layout_background);
        adjustWidgetLayout = root.findViewById(R.id.constraint_layout_adjust);
        resetWidgetLayout = root.findViewById(R.id.constraint_layout_reset_list);

        // Get and Store order by value.
        preferences = requireActivity().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Read only when the view is created, so a new order preference takes effect after the
        // fragment is rebuilt.
        sortBy = preferences.getString("orderBy_key", "1");
        isBottom = preferences.getBoolean("checkedBottom_key", false);

        // Get ListName by date.
        parentViewModel = new ViewModelProvider(requireActivity()).get(ListNameViewModel.class);
        // The ViewModel is scoped to the activity, so it is shared with other fragments of the
        // same activity.
        current = parentViewModel.getListByDate();

        // This is to handle initial error of trying to access data from ListName
        // the first time when the current list null value and you try to get its id.
        if (current == null) {
            // With no list, only the empty-state layout shows; the list and settings panels stay
            // hidden because their values could not be loaded.
            constraintLayoutTop.setVisibility(View.GONE);
            constraintLayoutBottom.setVisibility(View.GONE);
            constraintLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            // Copies the record's values into fields, so later edits work from these snapshots and
            // not from the ListName object.
            parentBackground = current.getBackgroundCover();
            parentId = current.getId();
            parentTitle = current.getName();
            listFontSize = current.getListFontSize(); // This will be the font saved on db.
            isRefreshList = current.isRecurring();
            listOpacity = current.getOpacity(); // Get opacity.
            listPosition = current.getPosition();
        }

        // Set the action bar / Toolbar.
        Toolbar toolbar = root.findViewById(R.id.tool_bar_list);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        // Throws if the activity has no support action bar; with no list, parentTitle is null and
        // the title is set to null.
        Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setTitle(parentTitle);
        toolbar.setNavigationIcon(R.drawable.ic_hamburger_gray);

        // The cast assumes the host activity is MainActivity, which owns the navigation drawer.
        toolbar.setNavigationOnClickListener(view -> {
            ((MainActivity) requireActivity()).openDrawer();
        });

        // Bottom Sheet Dialog to add items.
        createAddBottomDialog();

        // Set up card 1.
        cardHolder = new ArrayList<>();
        // The order of this list is the order of the cards in the horizontal background row.
        cardHolder.add(new ListBackground(R.drawable.notepad_red, R.drawable.notepad, false, true));
        cardHolder.add(new ListBackground(R.drawable.note_paper, R.drawable.another, false, true));
        cardHolder.add(new ListBackground(R.drawable.side_color_white, R.drawable.side_color_white, false, true));
        cardHolder.add(new ListBackground(R.drawable.color_to_do_side_white, R.drawable.color_to_do_side_white, false, true));
        cardHolder.add(new ListBackground(R.drawable.dotted_paper, R.drawable.dotted_paper, false, true));
        cardHolder.add(new ListBackground(R.drawable.dotted_paper_spaced, R.drawable.dotted_paper_spaced, false, true));
        cardHolder.add(new ListBackground(R.drawable.grid_light_blue, R.drawable.grid_light_blue, false, true));
        cardHolder.add(new ListBackground(R.drawable.grid_paper_green, R.drawable.grid_paper_green, false, true));
        cardHolder.add(new ListBackground(R.drawable.blue_grid_paper, R.drawable.blue_grid_paper, false, true));
        cardHolder.add(new ListBackground(R.drawable.red_ribbon_plain, R.drawable.ribbon_plain, false, true));
        cardHolder.add(new ListBackground(R.drawable.grid_color_blue, R.drawable.grid_color_blue, false, true));
        cardHolder.add(new ListBackground(R.drawable.chalk_board, R.drawable.chalk_board1, true, true));
        cardHolder.add(new ListBackground(R.drawable.windows, R.drawable.windows_border, false, true));
        cardHolder.add(new ListBackground(R.drawable.bubble1, R.drawable.speech_bubble_border, false, true));
        cardHolder.add(new ListBackground(R.drawable.speech1, R.drawable.speech_bubble_border2, false, true));

        // Set up card 2 for small backgrounds
        cardHolder2 = new ArrayList<>();
        // The small plain-color backgrounds for the second row; its adapter is also given the list
        // id.
        cardHolder2.add(new ListBackground(R.drawable.background_white, R.drawable.background_white, false, false));
        cardHolder2.add(new ListBackground(R.drawable.background_black, R.drawable.background_black, true, false));
        cardHolder2.add(new ListBackground(R.drawable.background_light_blue, R.drawable.background_light_blue, false, false));
        cardHolder2.add(new ListBackground(R.drawable.background_green, R.drawable.background_green, false, false));
        cardHolder2.add(new ListBackground(R.drawable.background_pink, R.drawable.background_pink, false, false));
        cardHolder2.add(new ListBackground(R.drawable.background_yellow, R.drawable.background_yellow, false, false));
        cardHolder2.add(new ListBackground(R.drawable.background_purple, R.drawable.background_purple, false, false));
        cardHolder2.add(new ListBackground(R.drawable.background_navy_blue, R.drawable.background_navy_blue, true, false));

        // Initialize this fragment to have own option menu.
        setHasOptionsMenu(true);
        // Call receiver listener.
        IntentFilter intentFilter = new IntentFilter("sent_action");
        // RECEIVER_NOT_EXPORTED means only broadcasts from inside this app with the action
        // "sent_action" reach the receiver; onDestroy unregisters it.
        ContextCompat.registerReceiver(requireActivity(), broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Callback listener.
        MyAppWidgetProvider.registerCallback(this);


        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Set up opacity level to default level (opacity level 0-10).
        int initialAlpha = (listOpacity * 25) + 5;
        imageBackground.setImageAlpha(initialAlpha);
        // Set up background according to retrieved data.
        boolean backgroundFound = false;
        // Probes the saved resource id; getDrawable throws when the id does not exist in this
        // build, for example 0 when no list was loaded.
        try {
            ContextCompat.getDrawable(requireActivity(), parentBackground);
            backgroundFound = true;
        } catch (Exception exception) {
        }
        if (backgroundFound) {
            // If no exceptions were thrown then set the saved background.
            imageBackground.setImageResource(parentBackground);
        } else {
            // Falls back to the white background and rewrites only the widget preference, so the
            // widget stops pointing at a missing resource; the list record keeps its old cover.
            imageBackground.setImageResource(R.drawable.background_white);
            // Resave.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_SELECTED_BACKGROUND + parentId, R.drawable.background_white);
            editor.apply();
            updateWidget(); // Update widget.
        }

        // Initialize RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // Draws a vertical divider between item rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));
        // The adapter receives the list id, so it knows which list it renders.
        myAdapter = new MyCheckAdapter(parentId, requireActivity());
        recyclerView.setAdapter(myAdapter);

        // Initialize observable and update data.
        checkViewModel = new ViewModelProvider(requireActivity()).get(CheckViewModel.class);
        // Passing sortBy and isBottom.
        checkViewModel.getAllCheckItemsDown(parentId, sortBy, isBottom).observe(getViewLifecycleOwner(), checks -> {
            myAdapter.submitList(checks);
            checkList = checks;
            // Update view.
            updateView(checks.size());
        });

        // Set up card 1 RecyclerView for larger backgrounds.
        ListName clickedListName = new ListName(parentTitle, listPosition, parentBackground, listFontSize, isRefreshList, listOpacity, new Date());
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        backGroundRecyclerview.setLayoutManager(layoutManager);

        // Set up card 2 RecyclerView for smaller backgrounds.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(requireActivity());
        layoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        backGroundRecyclerviewSmall.setLayoutManager(layoutManager2);

        // The large-card adapter receives the saved cover and the list id, besides the card list.
        MyCardAdapter myCardAdapter = new MyCardAdapter(requireActivity(), cardHolder, clickedListName.getBackgroundCover(), parentId);
        backGroundRecyclerview.setAdapter(myCardAdapter);

        MyCardAdapter2 myCardAdapter2 = new MyCardAdapter2(requireActivity(), cardHolder2, parentId);
        backGroundRecyclerviewSmall.setAdapter(myCardAdapter2);

        // Click Listeners.
        myCardAdapter.setOnItemClickedListener(listBackground -> {

            // The preview changes before the premium check, so a locked card still appears on
            // screen while the upgrade dialog opens; nothing is saved in that branch.
            imageBackground.setImageResource(listBackground.getBackgroundImageShown());
            // Update & Save Widget background.
            SharedPreferences.Editor editor = preferences.edit();

            // Premium backgrounds need the premium unlock.
            if (!preferences.getBoolean("premiumUnlocked_key", false) && listBackground.isPremium()) {
                showPremiumDialog();
            } else {
                // Update record.
                // Side color backgrounds keep their own image as cover.
                if (listBackground.getBackgroundImage() == R.drawable.side_color_white ||
                    listBackground.getBackgroundImage() == R.drawable.color_to_do_side_white) {
                    clickedListName.setBackgroundCover(listBackground.getBackgroundImage());
                } else {
                    clickedListName.setBackgroundCover(listBackground.getBackgroundImageShown());
                }
                clickedListName.setId(parentId);
                parentViewModel.update(clickedListName);
                // Update & Save Widget background.
                // Theme and background keys are suffixed with the list id, so each list keeps its own
                // widget settings.
                editor.putBoolean(KEY_SELECTED_THEME + parentId, listBackground.isDarkMode());
                editor.putInt(KEY_SELECTED_BACKGROUND + parentId, listBackground.getBackgroundImage());
                editor.putInt(KEY_CURRENT_POSITION2 + parentId, -1); // To disable selection of the small bg card.
                editor.apply();
                updateWidget();
            }
            // All three adapters redraw, so both card rows update their selection marks and the
            // item rows pick up the new background.
            myCardAdapter.notifyDataSetChanged();
            myCardAdapter2.notifyDataSetChanged();
            myAdapter.notifyDataSetChanged();
        });
        // The small cards have no premium check; the same image is used for the preview, the list
        // cover and the widget, and the large row's stored position is cleared to -1.
        myCardAdapter2.setOnItemClickedListener(listBackground -> {
            imageBackground.setImageResource(listBackground.getBackgroundImage());
            // Update record.
            clickedListName.setBackgroundCover(listBackground.getBackgroundImage());
            clickedListName.setId(parentId);
            parentViewModel.update(clickedListName);
            // Update & Save Widget background.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_SELECTED_BACKGROUND + parentId, listBackground.getBackgroundImage());
            editor.putBoolean(KEY_SELECTED_THEME + parentId, listBackground.isDarkMode());
            editor.putInt(KEY_CURRENT_POSITION + parentId, -1); // To disable selection of the large bg card.
            editor.apply();
            updateWidget();
            myCardAdapter.notifyDataSetChanged();
            myCardAdapter2.notifyDataSetChanged();
            myAdapter.notifyDataSetChanged();
        });
        // Update font size of all items.
        int initialProgress = listFontSize - 12;
        seekBar.setMax(12); // 24(Max font size) - 12(Min font size) = 12.
        seekBar.setProgress(initialProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Writes the new font to every item and saves each one on every step of the drag,
                // so the list restyles while the user drags. The progress is set before the
                // listener is attached, so setting the start value causes no writes.
                progress = i + 12; // This is to set the min value of the font to 12.
                if (checkList != null) {
                    for (Check item : checkList) {
                        item.setFont(progress);
                        checkViewModel.update(item);
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing here.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Only on release is the size saved to the list record and the preferences, and
                // listFontSize is updated so that newly added items get it.
                final int newProgress = seekBar.getProgress() + 12;
                Toast.makeText(requireActivity(), "" + newProgress, Toast.LENGTH_SHORT).show();

                // Update and save settings.
                clickedListName.setListFontSize(newProgress);
                clickedListName.setId(parentId);
                parentViewModel.update(clickedListName);
                // Save updated font size to Shared preferences.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(KEY_SELECTED_FONT + parentId, newProgress);
                editor.apply();
                listFontSize = newProgress;
            }
        });

        // Update opacity.
        seekBarOpacity.setMax(10);
        // The slider's 0-10 range is the same scale stored on the list record.
        seekBarOpacity.setProgress(listOpacity);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int opacityProgress, boolean b) {
                // Preview the current opacity selection.
                int alphaRealTimeValue = (opacityProgress * 25) + 5;
                imageBackground.setImageAlpha(alphaRealTimeValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing here.
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Percentage format (0-100).
                final int newProgress = seekBar.getProgress() * 10;
                int progress = seekBar.getProgress(); // (0-10).
                int finalAlphaValue = (seekBar.getProgress() * 25) + 5; // (5-255).

                Toast.makeText(requireActivity(), newProgress + "%", Toast.LENGTH_SHORT).show();
                // Update and save settings.
                clickedListName.setOpacity(progress);
                clickedListName.setId(parentId);
                parentViewModel.update(clickedListName);
                // Save updated opacity to Shared preferences.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(KEY_SELECTED_OPACITY + parentId, finalAlphaValue);
                editor.apply();
            }
        });

        // Check items in the RecyclerView.
        myAdapter.setOnItemClickedListener((check, view1) -> {

            // The adapter passes the tapped child view, and its id selects the action. Either
            // checkbox id toggles the item and refreshes the widget; a tap on the text opens the
            // edit sheet.
            switch (view1.getId()) {
                case R.id.check_bocks:
                case R.id.check_bocks2:
                    check.setChecked(!check.isChecked());
                    checkViewModel.update(check);
                    myAdapter.notifyDataSetChanged();
                    // Update Widget when done.
                    updateWidget();
                    break;
                case R.id.tecst_view: // Edit check for RecyclerView.
                    // Bottom Sheet Dialog to edit the check.
                    createEditBottomDialog(check.getName(), check.getId(), check.getPosition(), check.getFont(), check.getListId());
                    bottomDialogEdit.show();
                    break;
            }
        });

        // Add a new todo item to the list.
        imageViewWidgetAdd.setOnClickListener(view12 -> bottomDialog.show());

        // Set switch to default value in case the app fragment has been recreated.
        switchCompat.setChecked(isRefreshList);
        // Set what happens when the user clicks the switch.
        switchCompat.setOnClickListener(view13 -> {
            // Update and save to database as well as SharedPreference.
            clickedListName.setRecurring(!isRefreshList); // Changes the actual value.
            clickedListName.setId(parentId);
            parentViewModel.update(clickedListName);
            // Save daily status.
            saveUpdateListDaily(!isRefreshList);
            // Set the new current instance var value.
            isRefreshList = !isRefreshList;
            // Call start method with the new recurring value.
            AlarmReceiver.startAlarm(clickedListName.isRecurring(), requireActivity());
        });
        // Widget options.
        backgroundOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundLayout.setVisibility(View.VISIBLE);
                adjustWidgetLayout.setVisibility(View.GONE);
                resetWidgetLayout.setVisibility(View.GONE);
                // Backgrounds.
                backgroundOption.setImageResource(R.drawable.ic_round_blue_palette);
                adjustWidgetOption.setImageResource(R.drawable.ic_round_tune);
                resetWidgetOption.setImageResource(R.drawable.ic_round_replay);
            }
        });
        adjustWidgetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjustWidgetLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                resetWidgetLayout.setVisibility(View.GONE);
                // Backgrounds.
                backgroundOption.setImageResource(R.drawable.ic_round_palette);
                adjustWidgetOption.setImageResource(R.drawable.ic_round_blue_tune);
                resetWidgetOption.setImageResource(R.drawable.ic_round_replay);
            }
        });

        resetWidgetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetWidgetLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                adjustWidgetLayout.setVisibility(View.GONE);

                // Backgrounds.
                backgroundOption.setImageResource(R.drawable.ic_round_palette);
                adjustWidgetOption.setImageResource(R.drawable.ic_round_tune);
                resetWidgetOption.setImageResource(R.drawable.ic_round_blue_replay);
            }
        });

        // Call add item method.
        pencilOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.show();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is inflated only when a list is loaded, so the handlers below never run with
        // the default zero id.
        if (current != null) {
            inflater.inflate(R.menu.list_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Shares the list as plain text through the system chooser; the leading newline separates
        // the items from any text the receiving app puts first.
        if (item.getItemId() == R.id.actions_list_share) {
            // Get all list items as string.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" + sharedList());
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
            return true;
        }
        else if (item.getItemId() == R.id.actions_list_edit) {
            // Show edit dialog.
            EditDialogListName dialog = new EditDialogListName(parentTitle, listPosition, parentBackground, parentId, listFontSize, listOpacity, new Date(), isRefreshList);
            dialog.show(getParentFragmentManager(), "editListName");
            return true;
        }
        else if (item.getItemId() == R.id.actions_list_order) {
            // Order list.
            if (sortBy.equalsIgnoreCase("3")) {
                Toast.makeText(requireActivity(), getResources().getString(R.string.cannot_reorder), Toast.LENGTH_LONG).show();
            } else {
                final ReorderDialogFragment dialog = new ReorderDialogFragment(parentId, sortBy, isBottom);
                dialog.show(getParentFragmentManager(), "orderCheckList");
            }
            return true;
        }
        else if (item.getItemId() == R.id.actions_list_check) {
            // Check items.
            checkDialog();
            return true;
        }
        else if (item.getItemId() == R.id.actions_list_check_delete) {
            // Delete only checked items.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getResources().getString(R.string.delete));
            builder.setMessage(getResources().getString(R.string.are_you_sure));
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.setPositiveButton(getResources().getString(R.string.delete), (dialogInterface, i) -> {
                // Delete.
                checkViewModel.deleteCompleted(parentId);
                // Update positions order.
                positionChangeRoom();
            });
            builder.create().show();
            return true;
        }
        else if (item.getItemId() == R.id.actions_list_delete) {
            // Delete list.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getResources().getString(R.string.delete));
            builder.setMessage(getResources().getString(R.string.are_you_sure_delete_list));
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.setPositiveButton(getResources().getString(R.string.delete), (dialog, which) -> {
                // A ListName built from the cached fields and carrying parentId is passed to the
                // ViewModel for deletion; MainActivity then rebuilds the current fragment, which
                // finds whichever list is next.
                ListName listName = new ListName(parentTitle, 
                                                 listPosition,
                                                 parentBackground,
                                                 listFontSize, false,
                                                 listOpacity, new Date());
                listName.setId(parentId);
                parentViewModel.delete(listName);
                // Refresh the current fragment.
                ((MainActivity) requireActivity()).refreshCurrentFragment(); // Call main activity.
            });
            builder.create().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Create the add BottomDialog (Implement onVoice).
    private void createAddBottomDialog() {

        // Built once per fragment instance; later calls reuse the same sheet, so text typed
        // earlier stays in the field.
        if (bottomDialog == null) {
            View view = LayoutInflater.from(requireActivity()).inflate(R.layout.bottom_sheet1,
                    null);

            editTextBottomDialog = view.findViewById(R.id.bottom_sheet_edittext);
            ImageView sendImageView = view.findViewById(R.id.send_button_bottom_sheet_dialog);
            audioRecordBottomDialog = view.findViewById(R.id.bottom_sheet_mic_image_view);

            // Add the typed item to the list.
            sendImageView.setOnClickListener(v -> {

                // The text is trimmed, so input of only spaces counts as empty. Any earlier error
                // icon is cleared before the input is checked again.
                String item = editTextBottomDialog.getText().toString().trim();
                editTextBottomDialog.setCompoundDrawables(null, null, null, null);

                if (item.isEmpty()) {
                    // An error icon on the right end of the field marks empty input;
                    // setCompoundDrawables needs bounds, which are taken from the icon's own size.
                    Drawable img = getResources().getDrawable(R.drawable.ic_error);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    editTextBottomDialog.setCompoundDrawables(null,null, img,null);
                } else {
                    // Add position number = size of the list so that elem4 to have position 4.
                    Check check = new Check(item, checkList.size(), parentId, listFontSize);
                    checkViewModel.insert(check);
                    // Empty field.
                    editTextBottomDialog.getText().clear();
                }
            });

            // Show keyboard on dialog show.
            editTextBottomDialog.requestFocus();

            // Voice input for the add dialog.
            audioRecordBottomDialog.setOnClickListener(view1 -> {

                // On Android M and later, without the microphone permission, only the request is
                // made; the user taps the mic again after granting it.
                if (!recordAudioPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    // Change on voice icon color.
                    audioRecordBottomDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_round_mic_blue));

                    // Call implicit intent that will produce voice to text field.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    // Asks the speech recognizer for free-form speech and one result in the
                    // device's default language; the result arrives in startActivityForResult
                    // below.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, requireActivity().getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                    startActivityForResult.launch(intent);
                }
            });

            // The sheet is created after the views are wired and is styled by
            // AppBottomSheetDialogTheme.
            bottomDialog = new BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme);
            bottomDialog.setContentView(view);
        }
    }

    // Create the edit BottomDialog.
    private void createEditBottomDialog(String name, int checkId, int position, int font, int listId) {

        // Inflated fresh on every call, replacing bottomDialogEdit; the listeners keep the item's
        // original name, position, font and list id.
        View view2 = LayoutInflater.from(requireActivity()).inflate(R.layout.bottom_sheet_edit1,
                                                                        null);

        EditText editText = view2.findViewById(R.id.bottom_sheet_edittext1);
        ImageView sendImageView = view2.findViewById(R.id.send_button_bottom_sheet_dialog1);
        ImageView deleteImageView = view2.findViewById(R.id.delete_button_bottom_sheet_dialog1);
        editText.setText(name);

        // Save the edited item.
        sendImageView.setOnClickListener(v -> {

            String item = editText.getText().toString().trim();
            editText.setCompoundDrawables(null, null, null, null);

            if (item.isEmpty()) {
                Drawable img = getResources().getDrawable(R.drawable.ic_error);
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                editText.setCompoundDrawables(null,null, img,null);
            } else {
                // A new Check with the edited name and the original position, list and font;
                // setting the id makes the update replace the existing item.
                Check check = new Check(item, position, listId, font);
                check.setId(checkId);
                checkViewModel.update(check);
                bottomDialogEdit.dismiss();
            }
        });

        // Delete the item.
        deleteImageView.setOnClickListener(view -> {
            // Deletes the item identified by checkId, then renumbers the remaining items so the
            // positions stay in sequence.
            Check check = new Check(name, position, listId, font);
            check.setId(checkId);
            checkViewModel.delete(check);
            // Update positions order.
            positionChangeRoom();
            bottomDialogEdit.dismiss();
        });

        // Show keyboard on dialog show.
        editText.requestFocus();

        bottomDialogEdit = new BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme);
        bottomDialogEdit.setContentView(view2);
    }

    // Share name list and their checked status.
    private String sharedList() {

        // Builds one line per item, with a check mark for checked items and a bullet for the
        // others. For example, checked "Milk" and unchecked "Eggs" give "✓ Milk\n• Eggs\n".
        StringBuilder name = new StringBuilder();

        for (Check check : checkList) {
            name.append(check.isChecked() ? ("\u2713 ") : ("\u2022 ")).append(check.getName())
                    .append("\n");
        }
        return name.toString();
    }

    // Check all.
    private void checkAll() {
        // Marks and saves each item in checkList, the list the observer last delivered.
        for (Check check : checkList) {
            check.setChecked(true);
            checkViewModel.update(check);
            myAdapter.notifyDataSetChanged();
        }
    }

    // Uncheck all.
    private void unCheckAll() {
        // The reverse of checkAll: clears and saves the checked flag of each item in checkList.
        for (Check check : checkList) {
            check.setChecked(false);
            checkViewModel.update(check);
            myAdapter.notifyDataSetChanged();
        }
    }

    // Dialog to check or uncheck all items.
    private void checkDialog() {

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(requireActivity(),
                R.style.MaterialAlertDialog_rounded);

        final String[] items = {getResources().getString(R.string.check_all), getResources().getString(R.string.uncheck_all)};
        alertDialog.setCancelable(true);

        // No option starts selected (-1). Picking one runs at once, refreshes the widget and
        // closes the dialog, so the dialog needs no confirm button.
        alertDialog.setSingleChoiceItems(items, -1, (dialog, item) -> {

            // Compares the picked label with the first option: index 0 checks all items, any other
            // index unchecks all.
            if (items[item].equals(items[0])) {
                checkAll(); // Checks.
                updateWidget();
            } else {
                unCheckAll(); // Unchecks.
                updateWidget();
            }
            dialog.dismiss();
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        alertDialog.create().show();
    }

    // Update positions after delete.
    private void positionChangeRoom() {

        // Loads this list's items as a plain List, then sets each item's position to its index.
        // For example, after the item at position 1 of 0,1,2 is deleted, the remaining items go
        // from 0 and 2 to 0 and 1.
        List<Check> allRoom = checkViewModel.getAllCheckItemsList(parentId);

        for(Check item : allRoom) {
            item.setPosition(allRoom.indexOf(item));
            checkViewModel.update(item);
        }
    }

    // Update widgets data.
    private void updateWidget() {
        // Collects the ids of every placed MyAppWidgetProvider widget and calls onUpdate on a new
        // provider instance, so all of them redraw at once; with no widget placed the id array is
        // empty.
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(requireActivity());
        // `appWidgetIds` represent all created widget.
        int[] appWidgetIds = widgetManager.getAppWidgetIds(
                new ComponentName(getActivity(), MyAppWidgetProvider.class));
        MyAppWidgetProvider myProvider = new MyAppWidgetProvider();
        myProvider.onUpdate(requireActivity(), widgetManager, appWidgetIds);
    }

    // Register Broadcast. This will send the position of the item which the checkbox has been clicked on
    // from the widget.
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "sent_position" extra defaults to 0, so such a broadcast toggles the first
            // item.
            int position = intent.getIntExtra("sent_position", 0);
            checkedWidget(position);
        }
    };

    // Mark items from Widget.
    @Override
    public void checkedWidget(int position) {
        // Ignores taps that arrive before the first LiveData emission or that point past the
        // current list, which can happen when the widget and the app show different item counts.
        if (checkList == null || position < 0 || position >= checkList.size()) {
            return;
        }
        // The position indexes checkList in its current sort order, so the widget must send
        // indexes in that same order.
        Check check = checkList.get(position);
        check.setChecked(!check.isChecked());
        checkViewModel.update(check);
        // Redraws only the changed row, not the whole list.
        myAdapter.notifyItemChanged(position);
    }

    // Update views' visibility.
    private void updateView(int size) {
        // Called on each LiveData emission; an empty list hides the RecyclerView and shows the
        // empty-list text instead.
        if (size > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            textViewEmpty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            textViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    // Activity result callback.
    ActivityResultLauncher<Intent> startActivityForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Only a successful result fills the field. The first recognized phrase
                        // gets a capital first letter (for example "buy milk" becomes "Buy milk")
                        // and goes into the add field, not into the list; the user still taps
                        // send.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            List<String> listItem;
                            Intent data = result.getData();
                            listItem = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            String finalText = listItem.get(0);
                            finalText = finalText.substring(0, 1).toUpperCase() + finalText.substring(1);
                            // Set text back in edittext field.
                            editTextBottomDialog.setText(finalText);
                        }
                        // Change icon color to default.
                        audioRecordBottomDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_round_mic));
                    });

    // Set refresh list daily.
    private void saveUpdateListDaily(boolean isDailyUpdate) {
        // Get today's date.
        Date currentTime = Calendar.getInstance().getTime();
        String currentDate = dateFormat.format(currentTime);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UPDATE_WIDGET + parentId, isDailyUpdate);
        editor.putString(UPDATE_WIDGET_DATE + parentId, currentDate);
        editor.apply();
        updateWidget();
    }

    // Check for Permission.
    public boolean recordAudioPermission() {
        // True only when the microphone permission is granted.
        int result = ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    // Ask the user to upgrade to premium.
    private void showPremiumDialog() {
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_rounded);
        // The dialog body is inflated from pro_dialog; OK opens PurchaseHelper with a
        // slide-in-from-bottom animation, and Cancel only closes the dialog.
        View rateDialog = getLayoutInflater().inflate(R.layout.pro_dialog, null);
        builder.setTitle(getResources().getString(R.string.upgrade_pro));
        builder.setIcon(R.drawable.ic_round_star_24);
        builder.setView(rateDialog);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.okay), (dialog, which) -> {
            Intent intent = new Intent(requireActivity(), PurchaseHelper.class);
            requireActivity().startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_free_animation);
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            // Nothing set here.
        });
        builder.create().show();
    }
    

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows when the fragment becomes visible, so item changes made while it was
        // stopped show up.
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Redraws the rows before the fragment resumes, for changes made while it was paused, such
        // as taps from the widget.
        myAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onPause() {

        // On leaving the fragment or the app, the widgets redraw with whatever this fragment
        // changed.
        super.onPause();

        // Update widget when moving outside the fragment or the app.
        updateWidget();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView, so widget broadcasts stop reaching this
        // fragment.
        requireActivity().unregisterReceiver(broadcastReceiver);
    }
}
