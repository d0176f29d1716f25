/*
 * Lists background designs as cards, badges the premium ones, and draws a border on the card whose
 * position is stored in the preferences file under KEY_CURRENT_POSITION plus parentId. A tap moves
 * and saves that selection only when the premiumUnlocked_key flag in the same file is true. In
 * every case the tapped background goes to the listener, which must be set before the first tap.
 */
package com.widget.android.todowigdetapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.ListBackground;

import java.util.List;

public class MyCardAdapter extends RecyclerView.Adapter<MyCardAdapter.CardRowHolder> {

    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    /**
     * Base key; the parent id is appended as text, so parent 7 uses this string followed by 7, and
     * each parent keeps its own selection.
     */
    public static final String KEY_CURRENT_POSITION = "com.widget.android.todo_widget_key_current_position";
    Context context;
    int currentCard;
    private final List<ListBackground> backgroundDrawableCards;
    private ChangeBackGroundListener listener;
    SharedPreferences preferences;
    int parentId;
    private int lastCheckedPosition;


    public MyCardAdapter(Context context, List<ListBackground> backgroundDrawableCards, int currentCard, int parentId) {
        this.context = context;
        this.backgroundDrawableCards = backgroundDrawableCards;
        this.currentCard = currentCard;
        this.parentId = parentId;
        preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public CardRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background, parent, false);
        return new CardRowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CardRowHolder holder, int position) {

        ListBackground listBackground = backgroundDrawableCards.get(position);
        // The default -1 matches no position, so with nothing stored no card gets the border.
        lastCheckedPosition = preferences.getInt(KEY_CURRENT_POSITION + parentId, -1);

        holder.proView1.setVisibility(listBackground.isPremium() ? View.VISIBLE : View.INVISIBLE);

        // The two white designs show a separate preview drawable on the card; any other background
        // shows its own image.
        if (listBackground.getBackgroundImageShown() == R.drawable.side_color_white) {
            holder.imageView1.setBackgroundResource(R.drawable.side_color_design);
        } else if (listBackground.getBackgroundImageShown() == R.drawable.color_to_do_side_white) {
            holder.imageView1.setBackgroundResource(R.drawable.striped_color_design);
        } else {
            holder.imageView1.setBackgroundResource(listBackground.getBackgroundImageShown());
        }

        // Setting null clears a border that a recycled holder may still carry from an earlier
        // position.
        holder.cardView1.setForeground(position == lastCheckedPosition ? ContextCompat.getDrawable(context, R.drawable.highlight_border) : null);
    }

    @Override
    public int getItemCount() {
        return backgroundDrawableCards.size();
    }

    public void setOnItemClickedListener(ChangeBackGroundListener listener) {
        this.listener = listener;
    }

    public interface ChangeBackGroundListener {
        void changeBackground(ListBackground listBackground);
    }

    class CardRowHolder extends RecyclerView.ViewHolder {
        CardView cardView1;
        ImageView imageView1;
        TextView proView1;

        CardRowHolder(View itemView) {
            super(itemView);
            cardView1 = itemView.findViewById(R.id.card_1_row);
            imageView1 = itemView.findViewById(R.id.card_image_row);
            proView1 = itemView.findViewById(R.id.pro_text_view);

            itemView.setOnClickListener(view -> {
                if (preferences.getBoolean("premiumUnlocked_key", false)) {
                    // The old position is kept so both rows rebind: with the border on 2 and a tap
                    // on 5, rows 2 and 5 are redrawn.
                    int lastPos = lastCheckedPosition;
                    lastCheckedPosition = getAdapterPosition();
                    notifyItemChanged(lastPos);
                    notifyItemChanged(lastCheckedPosition);

                    // apply updates the in-memory value at once, so the rebind requested above,
                    // which runs on a later layout pass, reads the new position.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt(KEY_CURRENT_POSITION + parentId, getAdapterPosition());
                    editor.apply();
                }

                // Reached whether or not premium is unlocked, so the listener also receives taps
                // on locked designs.
                ListBackground backgroundClicked = backgroundDrawableCards.get(getAdapterPosition());
                listener.changeBackground(backgroundClicked);
            });
        }
    }
}
