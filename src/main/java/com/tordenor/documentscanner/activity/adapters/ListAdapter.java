/*
 * Shows an array of strings as tappable text rows in a RecyclerView, with underscores displayed as
 * spaces. It reports the tapped row's position and its unmodified string to a listener that the
 * owner registers through setListSelectedListener, before any row is tapped.
 */
package com.tordenor.documentscanner.activity.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.SimpleViewHolder> {

    /**
     * Held by reference, so the row count and every label are read from this array each time rows
     * are bound.
     */
    private String[] dataSource;
    private ListSelectedListener listSelectedListener;

    public ListAdapter(String[] data) {
        this.dataSource = data;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RelativeLayout root_layout;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.label_tv);
            root_layout = itemView.findViewById(R.id.root_layout);
        }
    }

    @Override
    public ListAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.textview_layout, null);
        return new SimpleViewHolder(view);
    }

    public void setListSelectedListener(ListSelectedListener listener) {
        listSelectedListener = listener;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Only the displayed label is rewritten: a value such as "id_card" shows as "id card",
        // while the listener still receives "id_card".
        holder.textView.setText(dataSource[position].replace("_", " "));
        holder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and value are captured when the row is bound, so they describe the item
                // this holder showed at that moment.
                listSelectedListener.onCategorySelected(position, dataSource[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.length;
    }

    public interface ListSelectedListener {
        void onCategorySelected(int position, String value);
    }
}
