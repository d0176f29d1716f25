/*
 * Lists background images as small cards and draws a circular border on the selected one, stored
 * in the preferences file under KEY_CURRENT_POSITION2 plus parentId. Unlike the premium-gated card
 * adapter, every tap moves and saves the selection. It then passes the tapped background to the
 * listener, which must be set before the first tap.
 */
package com.widget.android.todowigdetapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.ListBackground;

import java.util.List;

public class MyCardAdapter2 extends RecyclerView.Adapter<MyCardAdapter2.CardRowHolder> {

    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    /**
     * A separate base key from the large card adapter, so both selections can be stored for the
     * same parent id; the id is appended as text.
     */
    public static final String KEY_CURRENT_POSITION2 = "com.widget.android.todo_widget_key_current_position2";
    Context context;
    private final List<ListBackground> backgroundDrawableCards;
    private ChangeBackGroundListener listener;
    SharedPreferences preferences;
    int parentId;
    private int lastCheckedPosition;


    public MyCardAdapter2(Context context, List<ListBackground> backgroundDrawableCards, int parentId) {
        this.context = context;
        this.backgroundDrawableCards = backgroundDrawableCards;
        this.parentId = parentId;
        preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public CardRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background_small, parent, false);
        return new CardRowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CardRowHolder holder, int position) {

        ListBackground listBackground = backgroundDrawableCards.get(position);
        // Reread on each bind; the default -1 matches no position, so nothing is bordered until a
        // card is tapped.
        lastCheckedPosition = preferences.getInt(KEY_CURRENT_POSITION2 + parentId, -1);

        // Uses getBackgroundImage, not the preview image that the large cards show.
        holder.imageView1.setBackgroundResource(listBackground.getBackgroundImage());

        // A null foreground clears a border left on a recycled holder.
        holder.cardView1.setForeground(position == lastCheckedPosition ? ContextCompat.getDrawable(context, R.drawable.highlight_border_circle) : null);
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

        CardRowHolder(View itemView) {
            super(itemView);
            cardView1 = itemView.findViewById(R.id.card_1_row);
            imageView1 = itemView.findViewById(R.id.card_image_row);

            itemView.setOnClickListener(view -> {
                // Keeping the old position lets both rows rebind: moving from 0 to 3 redraws rows
                // 0 and 3.
                int lastPos = lastCheckedPosition;
                lastCheckedPosition = getAdapterPosition();
                notifyItemChanged(lastPos);
                notifyItemChanged(lastCheckedPosition);

                // apply changes the in-memory value at once, so the rebinds queued above read the
                // new position on the next layout pass.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(KEY_CURRENT_POSITION2 + parentId, getAdapterPosition());
                editor.apply();

                ListBackground backgroundClicked = backgroundDrawableCards.get(getAdapterPosition());
                listener.changeBackground(backgroundClicked);
            });
        }
    }
}
