/*
 * Shows a flat grid of image thumbnails for picking a signature, one image path per row, and
 * reports clicks and long clicks to an optional Callback. Positions in the notes list are the keys
 * of the shared MultiSelector, which decides each row's activated state. deleteItems removes the
 * files and rows for the selected positions, and setNotes swaps in a new list without notifying.
 * The search filter writes notesFiltered, while binding and the item count read notes.
 */
package com.tordenor.documentscanner.activity.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.PhotoUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class SignPickerAdapter extends RecyclerView.Adapter<SignPickerAdapter.NoteViewHolder> implements Filterable {
    /**
     * The constructor replaces this initial empty list with the one passed in, so a null argument
     * leaves the adapter without a list.
     */
    private ArrayList<String> notes = new ArrayList<>();
    private ArrayList<String> notesFiltered;
    private Callback callback;
    private final MultiSelector multiSelector;

    private Context context;

    public SignPickerAdapter(Context context, ArrayList<String> notes, MultiSelector multiSelector) {
        this.context = context;
        this.notes = notes;
        this.multiSelector = multiSelector;
    }

    /**
     * Walks from the last index down so removing a row does not shift a selected row not yet
     * visited; selected rows 1 and 3 of 5 go in the order 3, then 1.
     */
    public void deleteItems(ParcelableSparseBooleanArray selectedItems) {
        for (int i = notes.size() - 1; i >= 0; i--) {
            if (selectedItems.get(i, false)) {
                PhotoUtil.deletePhoto(notes.get(i));
                notes.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query shares the notes list itself. Any other query copies every entry
                // into a new list, whatever the text, so a search never narrows the paths.
                if (charString.isEmpty())
                    notesFiltered = notes;
                else {
                    ArrayList<String> mFilteredList = new ArrayList<>();
                    for (String note : notes) {
                        mFilteredList.add(note);
                    }

                    notesFiltered = mFilteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = notesFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Stores the result in notesFiltered, then rebinds.
                notesFiltered = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;


        {
            // One item layout serves every row, so viewType is ignored.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image2, null) ;
        }
        return new NoteViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {
        // The path is captured for the click listener, which reports it with the position read at
        // click time.
        final String note = notes.get(position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onItemClick(view, holder.getAdapterPosition(), note);

            }
        });
        holder.rootView.setLongClickable(true);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (callback != null) {
                    callback.onItemLongClick(view, holder.getAdapterPosition());
                    // A full rebind refreshes every row's activated state after the host has
                    // changed the selection in its long-click handler.
                    notifyDataSetChanged();
                }
                return true;
            }
        });

        // Selection shows only as the activated state; this adapter has no checkboxes.
        holder.itemView.setActivated(multiSelector.isChecked(position));

        // Load Image view
        setImageView(holder.imageView, note);
    }

    private void setImageView(final ImageView imageView, String path) {
        Target imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setImageResource(R.drawable.placeholder);
            }
        };
        // On failure the placeholder set in onPrepareLoad remains, because onBitmapFailed does
        // nothing.
        ImageManager.i.loadPhoto(path, 400, 600, imageTarget);
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged so the rows match the new list.
     */
    public void setNotes(ArrayList<String> notes) {
        this.notes = notes;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View rootView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.note_iv);
            rootView = itemView.findViewById(R.id.root_layout);
        }

    }

    public interface Callback {
        void onItemClick(View view, int position, String path);

        void onItemLongClick(View view, int position);

    }
}
