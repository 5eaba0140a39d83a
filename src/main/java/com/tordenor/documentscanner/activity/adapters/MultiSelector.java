package com.tordenor.documentscanner.activity.adapters;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the checked adapter positions of one RecyclerView. Only checked positions are stored, so
 * the size of getCheckedItems is the number of checked rows.
 */
public class MultiSelector {

    private static final String CHECKED_ITEMS = "checked_items";

    private final RecyclerView recyclerView;
    private ParcelableSparseBooleanArray checkedItems = new ParcelableSparseBooleanArray();

    public MultiSelector(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public ParcelableSparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    public boolean isChecked(int position) {
        return checkedItems.get(position, false);
    }

    /**
     * Flips the position's checked state and shows it as the activated state of its row. The row is
     * looked up in the RecyclerView; when it is not laid out, the given view is marked instead.
     */
    public void checkView(View view, int position) {
        boolean checked = !isChecked(position);
        if (checked) {
            checkedItems.put(position, true);
        } else {
            checkedItems.delete(position);
        }

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.setActivated(checked);
        } else {
            view.setActivated(checked);
        }
    }

    public int getCount() {
        return checkedItems.size();
    }

    /**
     * Unchecks every position. Rows show it on their next bind.
     */
    public void clearAll() {
        checkedItems.clear();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ParcelableSparseBooleanArray restored = savedInstanceState.getParcelable(CHECKED_ITEMS);
        if (restored != null) {
            checkedItems = restored;
        }
    }
}
