/*
 * Shows each Check as a checklist row whose look depends on two values read from the preferences
 * file for parentId: a dark-theme flag and the chosen background drawable. Each bind sets the text
 * with its strike-through, size and colour, and shows the check icons for the item's state and
 * theme. For two striped backgrounds it also paints a side colour that cycles every five rows.
 * Taps on the text and on the two dark icons pass the item and the tapped view to the listener, so
 * the listener can tell which part was hit. ListAdapter diffing decides which rows rebind.
 */
package com.widget.android.todowigdetapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.Check;

public class MyCheckAdapter extends ListAdapter<Check, MyCheckAdapter.RowHolder> {

    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    /**
     * Both keys get parentId appended as text, the same scheme the card adapters use for their
     * positions.
     */
    public static final String KEY_SELECTED_BACKGROUND = "com.widget.android.todo_widget_key_selected_background";
    public static final String KEY_SELECTED_THEME = "com.widget.android.todo_widget_key_selected_background_theme";

    Context context;
    SharedPreferences preferences;
    private CallbackListener listener;
    int parentId;
    /**
     * Derived on each bind as the inverse of isDarkMode.
     */
    boolean isBrightColor;
    boolean isDarkMode;

    public MyCheckAdapter(int parentId, Context context) {
        super(DIFF_CALLBACK);
        this.parentId = parentId;
        this.context = context;
        preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    private static final DiffUtil.ItemCallback<Check> DIFF_CALLBACK = new DiffUtil.ItemCallback<Check>() {
        @Override
        public boolean areItemsTheSame(Check oldItem, Check newItem) {
            // Rows are matched by id; the content check below decides whether a matched row
            // rebinds.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(Check oldItem, Check newItem) {
            // The name, checked flag and font are what a row shows, so a change in any of them
            // rebinds the row.
            return oldItem.getName().equals(newItem.getName()) && oldItem.isChecked() == newItem.isChecked()
                    && oldItem.getFont() == newItem.getFont();
        }
    };


    @NonNull
    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tryout_list, parent, false);
        return new RowHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Check currentCheck = getItem(position);

        // Read on every bind, so a theme change shows once the rows rebind; false when nothing is
        // stored, which gives the light look.
        isDarkMode = preferences.getBoolean(KEY_SELECTED_THEME + parentId, false);
        // Falls back to the light blue background id when nothing is stored, which selects neither
        // striped style below.
        int imageShown = preferences.getInt(KEY_SELECTED_BACKGROUND + parentId, R.drawable.background_light_blue);
        isBrightColor = !isDarkMode;

        holder.tv.setText(currentCheck.getName());
        // The whole flag set is replaced, so a recycled row that showed a checked item loses its
        // strike-through when rebound to an unchecked one.
        holder.tv.setPaintFlags(currentCheck.isChecked() ? Paint.STRIKE_THRU_TEXT_FLAG : Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        // The stored font value is used as a size in scaled pixels.
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentCheck.getFont());
        holder.tv.setTextColor(isDarkMode ? Color.WHITE : Color.BLACK);
        // Light theme, checked item: checked shows and unchecked hides, and an unchecked item gets
        // the reverse. In dark mode isBrightColor is false, so these two resolve to visible and
        // hidden whatever the state, while the two light icons follow the state.
        holder.unchecked.setVisibility(currentCheck.isChecked() && isBrightColor ? View.INVISIBLE : View.VISIBLE);
        holder.checked.setVisibility(currentCheck.isChecked() && isBrightColor ? View.VISIBLE : View.INVISIBLE);
        holder.uncheckedLight.setVisibility(!currentCheck.isChecked() && isDarkMode ? View.VISIBLE : View.INVISIBLE);
        holder.checkedLight.setVisibility(currentCheck.isChecked() && isDarkMode ? View.VISIBLE : View.INVISIBLE);

        // GONE rather than INVISIBLE, so the divider takes no space on other backgrounds.
        holder.lineDivider.setVisibility(imageShown == R.drawable.side_color_white ? View.VISIBLE : View.GONE);

        if (imageShown == R.drawable.side_color_white) {
            // Position is never negative, so the remainder is 0 to 4 and one case always applies;
            // position 7 gives 2, green.
            switch (position % 5) {
                case 0:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_red));
                    break;
                case 1:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_yellow));
                    break;
                case 2:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_green));
                    break;
                case 3:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_blue));
                    break;
                case 4:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_purple));
                    break;
            }
        } else if (imageShown == R.drawable.color_to_do_side_white) {
            // Same five-row cycle with the second palette; position 10 gives 0, red.
            switch (position % 5) {
                case 0:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_color_red));
                    break;
                case 1:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_color_orange));
                    break;
                case 2:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_color_green));
                    break;
                case 3:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_color_blue));
                    break;
                case 4:
                    holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.color_side_color_purple));
                    break;
            }
        } else {
            // Clears any side colour a recycled row kept from a striped background.
            holder.itemView.setBackground(null);
        }

    }

    public void setOnItemClickedListener(CallbackListener listener) {
        this.listener = listener;
    }

    public interface CallbackListener {
        void Callback(Check check, View view);
    }

    class RowHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView unchecked;
        ImageView checked;
        ImageView uncheckedLight;
        ImageView checkedLight;
        View lineDivider;

        RowHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tecst_view);
            unchecked = itemView.findViewById(R.id.check_bocks);
            checked = itemView.findViewById(R.id.check_bocks2);
            uncheckedLight = itemView.findViewById(R.id.check_bocks_w);
            checkedLight = itemView.findViewById(R.id.check_bocks2_w);
            lineDivider = itemView.findViewById(R.id.line_divider_view);

            // Each handler reads the item at the holder's current position at tap time, not at
            // bind time.
            tv.setOnClickListener(view -> {
                Check check = getItem(getAdapterPosition());
                listener.Callback(check, view);
            });

            unchecked.setOnClickListener(view -> {
                Check check = getItem(getAdapterPosition());
                listener.Callback(check, view);
            });

            checked.setOnClickListener(view -> {
                Check check = getItem(getAdapterPosition());
                listener.Callback(check, view);
            });
        }
    }
}
