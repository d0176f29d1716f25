/*
 * Lists the names of all to-do lists as single text rows, with ListAdapter diffing each submitted
 * list by id and name. Tapping a row passes that row's ListName to the listener set through
 * setOnItemClickedListener.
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

public class MyDrawerAdapter extends ListAdapter<ListName, MyDrawerAdapter.RowHolder> {
    Context context;
    private static final DiffUtil.ItemCallback<ListName> DIFF_CALLBACK = new DiffUtil.ItemCallback<ListName>() {
        @Override
        public boolean areItemsTheSame(@NonNull ListName oldItem, @NonNull ListName newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull ListName oldItem, @NonNull ListName newItem) {
            // Only the name is shown, so only a name change makes an existing row rebind.
            return oldItem.getName().equals(newItem.getName());
        }
    };
    public MyDrawerAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row layout's layout parameters are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_drawer, parent, false);
        return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ListName currentData = getItem(position);
        holder.textViewRow.setText(currentData.getName());
    }

    class RowHolder extends RecyclerView.ViewHolder {
        TextView textViewRow;

        RowHolder(View itemView) {
            super(itemView);
            textViewRow = itemView.findViewById(R.id.drawer_text_row);

            itemView.setOnClickListener(view -> {
                // A row being removed or rebound has no position and reports nothing.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read again here rather than stored at bind time, so the row
                    // reports its current item after the list shifts.
                    ListName row = getItem(getAdapterPosition());
                    listener.Callback(row);
                }
            });
        }


    }
    private CallbackListener listener;
    public interface CallbackListener{
        void Callback(ListName listName);
    }

    public void setOnItemClickedListener(CallbackListener listener){
        this.listener = listener;
    }
}
