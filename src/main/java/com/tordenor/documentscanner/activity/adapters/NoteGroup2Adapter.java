package com.tordenor.documentscanner.activity.adapters;

import android.content.Context;
import android.content.DialogInterface;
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
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.utils.PhotoUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists note groups (documents) in grid or list form, with search filtering, multi-select through
 * a shared MultiSelector and a per-row menu (PDF, print, edit, share, delete).
 * A row shows the group name, the date of its last page and its first page as thumbnail.
 */
public class NoteGroup2Adapter extends RecyclerView.Adapter<NoteGroup2Adapter.NoteGroupViewHolder> implements Filterable {

    private List<NoteGroup> noteGroups;
    private List<NoteGroup> noteGroupsFull;
    private Callback callback;
    private Context context;
    private final MultiSelector multiSelector;
    private int laytype;
    private boolean isMultipleChoiceMode;

    public NoteGroup2Adapter(Context context, List<NoteGroup> noteGroups, MultiSelector multiSelector, int layoutType) {
        this.context = context;
        // Both fields start as the caller's list, so sorting that list in place and notifying
        // shows the new order. A filter swaps only noteGroups; an empty query restores the full list.
        this.noteGroups = noteGroups;
        this.noteGroupsFull = noteGroups;
        this.multiSelector = multiSelector;
        this.laytype = layoutType;
    }

    /**
     * Checked keys are adapter positions. Walks from the last index down so a removal never shifts
     * a checked position still to be visited. Each checked group loses its pages' image files and
     * its database rows.
     */
    public void deleteItems(ParcelableSparseBooleanArray checkedItems) {
        for (int i = noteGroups.size() - 1; i >= 0; i--) {
            if (checkedItems.get(i, false)) {
                deleteNoteGroup(noteGroups.get(i));
            }
        }
        notifyDataSetChanged();
    }

    private void deleteNoteGroup(NoteGroup noteGroup) {
        for (Note note : noteGroup.getNotes()) {
            PhotoUtil.deletePhoto(note.getImagePath().getPath());
        }
        DBManager.getInstance().deleteNoteGroup(noteGroup.id);
        noteGroups.remove(noteGroup);
        if (noteGroupsFull != noteGroups) {
            noteGroupsFull.remove(noteGroup);
        }
    }

    /**
     * The first checked group in display order, or null when none is checked.
     */
    public NoteGroup getCheckedNoteGroup() {
        for (int i = 0; i < noteGroups.size(); i++) {
            if (multiSelector.isChecked(i)) {
                return noteGroups.get(i);
            }
        }
        return null;
    }

    /**
     * The page images of every checked group, groups in display order, pages in note order.
     */
    public ArrayList<Uri> getCheckedNoteGroups() {
        ArrayList<Uri> checkedItems = new ArrayList<>();
        for (int i = 0; i < noteGroups.size(); i++) {
            if (multiSelector.isChecked(i)) {
                checkedItems.addAll(getImageUris(noteGroups.get(i)));
            }
        }
        return checkedItems;
    }

    private ArrayList<Uri> getImageUris(NoteGroup noteGroup) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Note note : noteGroup.getNotes()) {
            uris.add(note.getImagePath());
        }
        return uris;
    }

    public void setNormalChoiceMode() {
        isMultipleChoiceMode = false;
        notifyDataSetChanged();
    }

    public void setMultipleChoiceMode() {
        isMultipleChoiceMode = true;
        notifyDataSetChanged();
    }

    /**
     * The date a row shows: the creation date of the group's last page, the same page the date
     * comparators of NoteGroup use.
     */
    private Date getGroupDate(NoteGroup noteGroup) {
        List<Note> notes = noteGroup.getNotes();
        return notes.get(notes.size() - 1).createdAt;
    }

    //called when user search for something
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchString) {
                String charString = searchString.toString();
                List<NoteGroup> filteredList;
                // An empty query restores the full list. Otherwise a group matches when its name or
                // its date, as dd-MM-yyyy in the default locale, contains the query, ignoring case.
                if (charString.isEmpty()) {
                    filteredList = noteGroupsFull;
                } else {
                    filteredList = new ArrayList<>();
                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    for (NoteGroup item : noteGroupsFull) {
                        String datetime = df.format(getGroupDate(item));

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
                noteGroups = (List<NoteGroup>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class NoteGroupViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView NoteName;
        public TextView NoteDate;
        public View rootView;
        public CheckBox checkBox;
        public ImageView optionIv;

        public NoteGroupViewHolder(View v) {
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
    public NoteGroupViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View rowItemView;
        // A value of 0 picks the grid row layout; any other value picks the list layout.
        if (laytype == 0)
            rowItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_grid_layout, null);
        else
            rowItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_layout, null);
        return new NoteGroupViewHolder(rowItemView);
    }

    @Override
    public void onBindViewHolder(final NoteGroupViewHolder holder, final int i) {
        final NoteGroup noteGroup = noteGroups.get(i);
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        holder.NoteName.setText(noteGroup.name);
        holder.NoteDate.setText(df.format(getGroupDate(noteGroup)));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row is passed, so the receiver finds R.id.note_iv in it. The position
                // is read at click time.
                if (callback != null) {
                    callback.onItemClick(holder.itemView, holder.getAdapterPosition(), noteGroup);
                }

                // In multiple-choice mode a tap also flips the row's checkbox.
                if (isMultipleChoiceMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            }
        });
        holder.rootView.setLongClickable(true);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long click enters multiple-choice mode only when a callback is set. It always
                // returns true, consuming the event.
                if (callback != null) {
                    callback.onItemLongClick(holder.itemView, holder.getAdapterPosition());

                    isMultipleChoiceMode = true;
                    NoteGroup2Adapter.this.notifyDataSetChanged();
                }
                return true;
            }
        });

        // Set on every bind so a recycled view never keeps another row's activated state.
        holder.itemView.setActivated(multiSelector.isChecked(i));
        holder.optionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.inflate(R.menu.group_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.pdf:
                                callback.onItemPdfClick(view, holder.getAdapterPosition(), noteGroup);
                                break;
                            case R.id.print:
                                callback.onItemPrintClick(view, holder.getAdapterPosition(), noteGroup);
                                break;
                            case R.id.edit:
                                callback.onItemEditClick(view, holder.getAdapterPosition(), noteGroup);
                                break;
                            case R.id.share:
                                // Shares this group's page images, as the selection bar does
                                // for checked groups.
                                AppUtility.shareDocuments(context, getImageUris(noteGroup));
                                break;
                            case R.id.delete:
                                // The group goes only after confirmation: its images, its rows
                                // and its list entry. callback must be set, onRefreshClick is
                                // called without a null check.
                                AppUtility.askAlertDialog(context, "Delete Document", "Are you sure you want to delete?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        deleteNoteGroup(noteGroup);
                                        notifyDataSetChanged();
                                        callback.onRefreshClick(view);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
        if (isMultipleChoiceMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(multiSelector.isChecked(i));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        setImageView(holder.imageView, noteGroup.getNotes().get(0));
    }

    private void setImageView(final ImageView imageView, final Note note) {
        // The placeholder shows while loading, and a failed load leaves it in place.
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

    @Override
    public int getItemCount() {
        return noteGroups.size();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onItemClick(View view, int position, NoteGroup noteGroup);

        void onItemLongClick(View view, int position);

        void onItemPdfClick(View view, int position, NoteGroup noteGroup);

        void onItemPrintClick(View view, int position, NoteGroup noteGroup);

        void onItemEditClick(View view, int position, NoteGroup noteGroup);

        void onRefreshClick(View view);
    }
}
