/*
 * Shows one list's to-do items as rows of text plus check icons, fed by ListAdapter, which diffs
 * each submitted list on a background thread with DIFF_CALLBACK. Each bind reads a per-list theme
 * flag from shared preferences to choose between the normal and the light icon pair. Clicks on a
 * row's text or on its two normal icons are forwarded, with the row's Check and the tapped view,
 * to the single listener set through setOnItemClickedListener, which is expected to be set before
 * any row is tapped.
 */
package com.widget.android.todowigdetapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.Check;

public class MyCheckAdapterReorder extends ListAdapter<Check, MyCheckAdapterReorder.RowHolder> {
    /**
     * Preference file and key prefix for the theme setting; the key is completed by appending a
     * list id.
     */
    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    public static final String KEY_SELECTED_THEME = "com.widget.android.todo_widget_key_selected_background_theme";

    /**
     * Id of the list this adapter shows; appended to KEY_SELECTED_THEME to find that list's theme
     * flag.
     */
    int parentId;
    SharedPreferences preferences;
    boolean isDarkMode;
    private static final DiffUtil.ItemCallback<Check> DIFF_CALLBACK = new DiffUtil.ItemCallback<Check>() {
        @Override
        public boolean areItemsTheSame(@NonNull Check oldItem, @NonNull Check newItem) {
            // Rows count as the same item when their database ids match, so DiffUtil can treat an
            // edited item as a change rather than a removal plus an insertion.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Check oldItem, @NonNull Check newItem) {
            // The name and checked state are what a row shows, so a change in either rebinds it.
            return oldItem.getName().equals(newItem.getName()) && oldItem.isChecked() == newItem.isChecked();

        }
    };

    public MyCheckAdapterReorder(int parentId, Context context) {
        super(DIFF_CALLBACK);
        this.parentId = parentId;
        this.preferences = context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tryout_list_reorder, parent, false);
        return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Check item = getItem(position);
        // Read on every bind, so a theme change shows up as rows rebind. For parentId 3 the key is
        // KEY_SELECTED_THEME followed by "3"; a missing key reads as false.
        isDarkMode = preferences.getBoolean(KEY_SELECTED_THEME + parentId,false);
        holder.tv.setText(item.getName());
        // setPaintFlags replaces all flags rather than adding one, so a recycled row that was
        // struck through loses the strike when bound to an unchecked item.
        holder.tv.setPaintFlags(item.isChecked() ? Paint.STRIKE_THRU_TEXT_FLAG : Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.unchecked.setVisibility(item.isChecked() && !isDarkMode ? View.INVISIBLE : View.VISIBLE);
        holder.checked.setVisibility(item.isChecked() && !isDarkMode ? View.VISIBLE : View.INVISIBLE);

        // The light pair appears only when the flag is true: an unchecked item gets uncheckedLight
        // and a checked one gets checkedLight.
        holder.uncheckedLight.setVisibility(!item.isChecked() && isDarkMode? View.VISIBLE : View.INVISIBLE);
        holder.checkedLight.setVisibility(item.isChecked() && isDarkMode? View.VISIBLE : View.INVISIBLE);
    }

    class RowHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView unchecked;
        ImageView checked;
        ImageView uncheckedLight;
        ImageView checkedLight;
        RowHolder(final View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tecst_view);
            unchecked = itemView.findViewById(R.id.check_bocks);
            checked = itemView.findViewById(R.id.check_bocks2);
            uncheckedLight = itemView.findViewById(R.id.check_bocks_w);
            checkedLight = itemView.findViewById(R.id.check_bocks2_w);
            tv.setOnClickListener(view -> {
                // The position is read at click time, so the Check passed on is the row's current
                // item even after the list has shifted.
                Check row = getItem(getAdapterPosition());
                listener.Callback(row, view);
            });
            unchecked.setOnClickListener(view -> {
                Check row = getItem(getAdapterPosition());
                listener.Callback(row, view);
            });
            checked.setOnClickListener(view -> {
                Check row = getItem(getAdapterPosition());
                listener.Callback(row, view);
            });
        }
    }

    private CallbackListener listener;
    public interface CallbackListener{
        void Callback(Check row, View view);
    }

    public void setOnItemClickedListener(CallbackListener listener){
        this.listener = listener;
    }
}
