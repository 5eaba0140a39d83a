/*
 * Shows sort options as radio buttons and reports which one the user picks. Each bind checks the
 * row whose position equals selectedPosition. A click stores the row's current adapter position
 * and hands it to the SortListener. The listener must be set with setListSelectedListener before
 * any click, since it is called without a null check.
 */
package com.tordenor.documentscanner.activity.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;

/**
 * One radio row per option; exactly the selected position is checked. A tap moves the selection
 * here first and then tells the listener, which redraws the list.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

    private String[] dataSource;
    private int selectedPosition;
    private SortListener sortListener;

    public SortAdapter(String[] data, int selectedPosition) {
        this.dataSource = data;
        this.selectedPosition = selectedPosition;
    }

    public static class SortViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;

        public SortViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.sort_rb);
        }
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
        return new SortViewHolder(view);
    }

    public void setListSelectedListener(SortListener listener) {
        sortListener = listener;
    }

    @Override
    public void onBindViewHolder(final SortViewHolder holder, int position) {
        holder.radioButton.setText(dataSource[position]);
        // Set on every bind so a recycled row never keeps an old checked state, which would make
        // two buttons look selected.
        holder.radioButton.setChecked(position == selectedPosition);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from bind, so it stays correct if
                // rows have moved since then. Other rows change only when the list is bound again.
                selectedPosition = holder.getAdapterPosition();
                sortListener.onCategorySelected(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per string in dataSource, so an empty array gives an empty list.
        return dataSource.length;
    }

    public interface SortListener {
        void onCategorySelected(int position);
    }
}
