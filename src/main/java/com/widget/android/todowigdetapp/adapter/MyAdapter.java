/*
 * Shows each ListName as a row with its name and creation date, and forwards a tapped row's item
 * to the listener set through setOnItemClickedListener. As a ListAdapter it diffs each submitted
 * list with DIFF_CALLBACK and rebinds only the rows that changed. The listener must be set before
 * a row can be tapped.
 */
package com.widget.android.todowigdetapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.widget.android.todowigdetapp.R;
import com.widget.android.todowigdetapp.database.ListName;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyAdapter extends ListAdapter<ListName, MyAdapter.RowHolder> {

    /**
     * Day, month and two-digit year joined by slashes, in the device's default locale; one
     * formatter serves every bind.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
    Context context;
    private CallbackListener listener;

    public MyAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
    }

    /**
     * Rows match by id and count as unchanged while the name matches, so a change to the creation
     * date alone does not rebind a row.
     */
    private static final DiffUtil.ItemCallback<ListName> DIFF_CALLBACK = new DiffUtil.ItemCallback<ListName>() {
        @Override
        public boolean areItemsTheSame(ListName oldItem, ListName newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(ListName oldItem, ListName newItem) {
            return oldItem.getName().equals(newItem.getName());
        }
    };


    @NonNull
    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_simple, parent, false);
        return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ListName currentListName = getItem(position);
        holder.textViewRow.setText(currentListName.getName());

        String formattedDate = dateFormat.format(currentListName.getCreatedOn());
        holder.textViewDate.setText(formattedDate);
    }

    public void setOnItemClickedListener(CallbackListener listener) {
        this.listener = listener;
    }

    public interface CallbackListener {
        void Callback(ListName listName);
    }

    class RowHolder extends RecyclerView.ViewHolder {
        TextView textViewRow;
        TextView textViewDate;

        RowHolder(View itemView) {
            super(itemView);
            textViewRow = itemView.findViewById(R.id.text_list);
            textViewDate = itemView.findViewById(R.id.date_list);

            itemView.setOnClickListener(view -> {
                // Reads the item at the holder's current position, so a row that moved after
                // binding reports the item it now shows.
                ListName listNameToCall = getItem(getAdapterPosition());
                listener.Callback(listNameToCall);
            });
        }
    }
}
