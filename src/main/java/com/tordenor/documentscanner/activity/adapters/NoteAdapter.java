/*
 * Shows the notes of one group as grid or list cards with a thumbnail, name and creation date, and
 * lets the user search, multi-select, delete, share and print them. Two lists back the adapter:
 * notes is the whole group and notesFiltered is what is shown; they are the same object until a
 * non-empty search produces a separate list. Every position given to the callbacks, the
 * MultiSelector or deleteItems indexes notesFiltered. A long click switches on multiple choice
 * mode, which makes each row show a checkbox reflecting the MultiSelector. Deleting removes the
 * database row and the photo file, and deleting the group's last note also deletes the note group.
 */
package com.tordenor.documentscanner.activity.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.models.Note;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.utils.PhotoUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> implements Filterable {

    /**
     * Full list for the group; search always starts from this list.
     */
    private List<Note> notes;
    private Callback callback;
    private Context context;
    /**
     * Checked state is keyed by position in notesFiltered, not by note id.
     */
    private final MultiSelector multiSelector;
    /**
     * laytype 0 inflates the grid card, any other value the list card.
     */
    private int noteGroupId, laytype;
    private boolean isMultipleChoiceMode;
    private List<Note> notesFiltered;

    public NoteAdapter(Context context, List<Note> notes, int groupId, MultiSelector multiSelector,
                       int viewMode) {
        this.context = context;
        this.notes = notes;
        this.noteGroupId = groupId;
        this.laytype = viewMode;
        this.multiSelector = multiSelector;
        this.notesFiltered = notes;
    }

    /**
     * Walks backwards so removing index i never shifts the indices still to be checked; with
     * positions 1 and 3 checked, index 3 is removed first and index 1 is still the right note.
     */
    public void deleteItems(ParcelableSparseBooleanArray checkedItems) {
        for (int i = notesFiltered.size() - 1; i >= 0; i--) {
            if (checkedItems.get(i, false)) {
                Note note = notesFiltered.get(i);
                DBManager.getInstance().deleteNote(note.id);
                PhotoUtil.deletePhoto(note.getImagePath().getPath());
                notes.remove(note);
                // When both fields point to one list, notes.remove already took the item out;
                // removing index i again would drop a second note.
                if (notesFiltered != notes) notesFiltered.remove(i);
                // Checked on every removal, so the group is deleted as soon as the full list
                // becomes empty.
                if (notes.size() == 0) {
                    DBManager.getInstance().deleteNoteGroup(noteGroupId);
                }
            }
        }

        notifyDataSetChanged();
    }
    /**
     * Matches by id rather than by object, so a copy of a Note with the same id also works.
     */
    public void deleteItem(Note note) {
        for (int i = notes.size() - 1; i >= 0; i--) {
            if (notes.get(i).id == note.id) {
                DBManager.getInstance().deleteNote(notes.get(i).id);
                PhotoUtil.deletePhoto(notes.get(i).getImagePath().getPath());
                // Must run before notes.remove(i), because it looks the note up through
                // notes.get(i).
                if (notesFiltered != notes) notesFiltered.remove(notes.get(i));
                notes.remove(i);
                if (notes.size() == 0) {
                    DBManager.getInstance().deleteNoteGroup(noteGroupId);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Collects image URIs in reverse position order because the loop runs backwards; with rows 0
     * and 2 checked the result is [uri of 2, uri of 0].
     */
    public ArrayList<Uri> getCheckedNotes() {
        ArrayList<Uri> checkedItems = new ArrayList<>();
        ParcelableSparseBooleanArray checkedItemsIndex = multiSelector.getCheckedItems();
        for (int i = notesFiltered.size() - 1; i >= 0; i--) {
            if (checkedItemsIndex.get(i, false)) {
                checkedItems.add(notesFiltered.get(i).getImagePath());
            }
        }
        return checkedItems;
    }

    public void setNormalChoiceMode() {
        isMultipleChoiceMode = false;
        // Rebinding all rows is what hides every checkbox, since visibility is only set in
        // onBindViewHolder.
        this.notifyDataSetChanged();
    }

    public void setMultipleChoiceMode() {
        isMultipleChoiceMode = true;
        this.notifyDataSetChanged();
    }

    //called when user search for something
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchString) {
                String charString = searchString.toString();
                // Runs on the filter thread, so only publishResults sets the shown list. An empty
                // query restores the full list and shares the same list object.
                List<Note> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList = notes;
                } else {
                    for (Note item : notes) {
                        // Uses the same pattern as onBindViewHolder, so a query can match the date
                        // exactly as shown on the card.
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        String datetime = df.format(item.createdAt);

                        //name or date filter
                        if (item.name.toLowerCase().contains(charString.toLowerCase()) || datetime.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the shown list and rebinds; notes itself is left untouched.
                notesFiltered = (ArrayList<Note>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView NoteName;
        public TextView NoteDate;
        public View rootView;
        public CheckBox checkBox;
        public ImageView optionIv;

        public NoteViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.root_layout);
            imageView = v.findViewById(R.id.note_iv);
            optionIv = v.findViewById(R.id.option_iv);
            NoteName = v.findViewById(R.id.noteName_tv);
            NoteDate = v.findViewById(R.id.noteDate_tv);
            checkBox = v.findViewById(R.id.isSelected_cb);
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View rowItemView;
        if (laytype == 0)
            rowItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_grid_layout, null);
        else
            rowItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_layout, null);
        return new NoteViewHolder(rowItemView);
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, final int i) {
        // i indexes the shown list, not the full group.
        final Note note = notesFiltered.get(i);
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String datetime = df.format(note.createdAt);
        holder.NoteName.setText(note.name);
        holder.NoteDate.setText(datetime);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Uses the holder's current position rather than the bound i, which can differ
                    // after items move.
                    callback.onItemClick(v, holder.getAdapterPosition(), note);
                }

                if (isMultipleChoiceMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // Only flips the box on screen; the MultiSelector is not updated here.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            }
        });
        holder.rootView.setLongClickable(true);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onItemLongClick(v, holder.getAdapterPosition());

                    // Multiple choice mode is entered only when a callback is set; returning true
                    // consumes the long press so the ordinary click does not also fire.
                    isMultipleChoiceMode = true;
                    NoteAdapter.this.notifyDataSetChanged();
                }
                return true;
            }
        });

        // Activated state mirrors the MultiSelector so the selected styling survives view
        // recycling.
        holder.itemView.setActivated(multiSelector.isChecked(i));
        holder.optionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.inflate(R.menu.context_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete:
                                // Marks the row as checked first, so the checked set already
                                // contains this row when the callback runs, which matches what
                                // deleteItems expects as input.
                                multiSelector.checkView(view, i);
                                callback.onItemDeleteClick(view, i, note);
                                break;
                            case R.id.share:
                                AppUtility.shareDocument(context, note.getImagePath());
                                break;
                            case R.id.print:
                                callback.onItemPrintClick(view, i, note);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
        // Both branches are needed because a recycled holder may still show the checkbox from a
        // previous bind.
        if (isMultipleChoiceMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(multiSelector.isChecked(i));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        setImageView(holder.imageView, note);
    }

    /**
     * The target shows the placeholder while loading and sets the bitmap on success; on failure
     * nothing is done, so the placeholder stays.
     */
    private void setImageView(final ImageView imageView, final Note note) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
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
        ImageManager.i.loadPhoto(note.getImagePath().getPath(), 400, 600, target);
    }

    /**
     * Resets both lists to the same object, which clears any active search; it does not notify, so
     * the caller must refresh the view.
     */
    public void setNotes(List<Note> noteList) {
        notes = noteList;
        notesFiltered = noteList;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so a search shrinks the item count.
        return notesFiltered.size();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Every position passed through these methods indexes the shown list.
     */
    public interface Callback {
        void onItemClick(View view, int position, Note note);

        void onItemLongClick(View view, int position);

        void onItemDeleteClick(View view, int position, Note note);

        void onItemPrintClick(View view, int position, Note note);
    }
}
