/*
 * Shows signed documents as a grid or a list of rows, each with a thumbnail, a name, a date, an
 * optional checkbox and an options menu for delete, edit and share. Two list references are kept:
 * signGroups is what the rows show, and allSignGroups is the full list that the search filter
 * reads and that an empty query restores. Row positions index signGroups and are also the keys of
 * the shared MultiSelector, so selection, deletion and checked-item lookup all count positions in
 * the rows currently shown. Clicks, long clicks, edits and refreshes go to an optional Callback
 * set by setCallback.
 */
package com.tordenor.documentscanner.activity.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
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
import com.tordenor.documentscanner.db.models.SignGroup;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.utils.PhotoUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignAdapter extends RecyclerView.Adapter<SignAdapter.NoteViewHolder> implements Filterable {
    /**
     * The rows currently shown; getItemCount, binding and every position-based lookup read this
     * list.
     */
    private List<SignGroup> signGroups;
    private List<SignGroup> allSignGroups;
    /**
     * Controls checkbox visibility in onBindViewHolder; the two mode setters change it, and so
     * does a long click when a callback is set.
     */
    private boolean isMultipleChoiceMode;
    private Callback callback;
    /**
     * Holds checked state by row position, so its keys refer to signGroups as it stands, not to
     * allSignGroups.
     */
    private final MultiSelector multiSelector;

    private Context context;
    /**
     * A value of 0 inflates the grid item layout; any other value inflates the list item layout.
     */
    private int laytype;

    public SignAdapter(Context context, List<SignGroup> signGroups, MultiSelector multiSelector, int lay_type) {
        this.context = context;
        this.laytype = lay_type;
        this.signGroups = signGroups;
        // Both fields start as the same list, so removing from signGroups also removes from
        // allSignGroups until a filter swaps signGroups out.
        this.allSignGroups = signGroups;
        this.multiSelector = multiSelector;
    }

    /**
     * Walks from the last index down, so removing one row never shifts a selected row not yet
     * visited. With 5 rows and 1 and 3 selected, 3 goes first and 1 keeps its index. Indices refer
     * to the rows currently shown; a deleted row also leaves the full list a search restores.
     */
    public void deleteItems(ParcelableSparseBooleanArray selectedItems) {
        for (int i = signGroups.size() - 1; i >= 0; i--) {
            if (selectedItems.get(i, false)) {
                PhotoUtil.deletePhoto(signGroups.get(i).path);
                // The check compares references, so it only runs while a filter has swapped in a
                // separate list; otherwise the single remove below already updates both.
                if (allSignGroups != signGroups) allSignGroups.remove(signGroups.get(i));
                signGroups.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a Uri from each checked row's path. The walk runs from the end, so with rows 0 and 2
     * checked the result is [path of 2, path of 0].
     */
    public ArrayList<Uri> getCheckedNotes() {
        ArrayList<Uri> selectedItems = new ArrayList<>();
        ParcelableSparseBooleanArray checkedItems = multiSelector.getCheckedItems();
        for (int i = signGroups.size() - 1; i >= 0; i--) {
            if (checkedItems.get(i, false)) {
                selectedItems.add(Uri.parse( signGroups.get(i).path));
            }
        }

        return selectedItems;
    }

    public void setNormalChoiceMode() {
        isMultipleChoiceMode = false;
        notifyDataSetChanged();
    }

    public void setMultipleChoiceMode() {
        isMultipleChoiceMode = true;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<SignGroup> mFilteredList = new ArrayList<>();
                // An empty query restores the full list. Otherwise a row matches if its name or
                // its date, formatted dd-MM-yyyy in the default locale, contains the query,
                // ignoring case. For example "-03-" matches every row signed in month 03. This
                // runs on the filter thread, so only publishResults sets the shown list.
                if (charString.length() == 0 || charString.isEmpty()) {
                    // Hands back the full list object itself, not a copy.
                    mFilteredList = allSignGroups;
                } else {
                    // allSignGroups holds the full, unfiltered list
                    for (SignGroup signGroup : allSignGroups) {
                        Date attachedDate = (signGroup.signedAt);
                        SimpleDateFormat sfd = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        String timestamp = sfd.format(attachedDate);
                        if (signGroup.name.toLowerCase().contains(charString.toLowerCase()) || timestamp.toLowerCase().contains(charString.toLowerCase())) {
                            mFilteredList.add(signGroup);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = mFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // An empty query resets to the full list by reference without reading the results;
                // otherwise the filtered list becomes the shown list.
                if (charSequence.length() == 0 || charSequence.toString().isEmpty())
                    signGroups = allSignGroups;
                else
                    signGroups = (ArrayList) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;


        if (laytype==0)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_grid_layout, null) ;
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_layout, null) ;
        }
        return new NoteViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {
        final SignGroup signGroup = signGroups.get(position);
        String fullPath=signGroup.path;
        // The display name is the file name with its last two underscore parts removed:
        // "/x/Contract_sig_123.png" gives "Contract_sig" here and "Contract" after the second cut
        // below. A name with fewer than two underscores makes lastIndexOf return -1, and substring
        // then throws.
        String fileName=fullPath.substring(fullPath.lastIndexOf("/")+1);
        String name=fileName.substring(0,fileName.lastIndexOf("_"));
        Log.e("onBindViewHolder","name:"+name);
        // If formatting fails, the exception is logged and the date view keeps whatever text the
        // recycled holder already had.
        try {
            Date attachedDate = (signGroup.signedAt);
            SimpleDateFormat sfd = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String timestamp = sfd.format(attachedDate);
            holder.NoteDate.setText(timestamp);
        } catch (Exception ex) {
            Log.e("SignAdapter", "ParseException:" + ex);
            ex.printStackTrace();
        }
        name=name.substring(0,name.lastIndexOf("_"));

        holder.NoteName.setText(name);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so the position is still right after
                // rows above have been removed. The callback runs before the checkbox is toggled.
                if (callback != null)
                    callback.onItemClick(view, holder.getAdapterPosition(), signGroup.path);

                if (isMultipleChoiceMode)
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        holder.rootView.setLongClickable(true);
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (callback != null) {
                    callback.onItemLongClick(view, holder.getAdapterPosition());
                    // Multi-choice mode starts only when a callback exists, and the full rebind
                    // then shows checkboxes on every row.
                    isMultipleChoiceMode = true;
                    notifyDataSetChanged();
                }
                return true;
            }
        });

        // Marks the row activated when the selector has its position checked, whatever the current
        // choice mode.
        holder.itemView.setActivated(multiSelector.isChecked(position));
        holder.optionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu rightIconMenu = new PopupMenu(context, v);
                rightIconMenu.inflate(R.menu.option_menu);
                rightIconMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete: {
                                AppUtility.askAlertDialog(context, "Delete Document", "Are you sure you want to delete?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        PhotoUtil.deletePhoto(signGroup.path);
                                        // Removes only from the shown list, by the holder's
                                        // current position, after deleting the file;
                                        // onRefreshClick then tells the host.
                                        signGroups.remove(holder.getAdapterPosition());
                                        notifyDataSetChanged();
                                        callback.onRefreshClick(v);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                            break;
                            case R.id.edit: {
                                // Marks the row checked in the selector first, so the host can
                                // read the selection inside onItemEditClick.
                                multiSelector.checkView(v, holder.getAdapterPosition());
                                callback.onItemEditClick(v, holder.getAdapterPosition(), signGroup.path);
                            }
                            break;
                            case R.id.share: {
                                AppUtility.shareDocument(context, Uri.parse(signGroup.path));
                            }
                            break;
                        }
                        // Returns false for every item, including the ones it handled.
                        return false;
                    }
                });

                rightIconMenu.show();
            }
        });

        // Bind note selection
        if (isMultipleChoiceMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox reflects the selector's state for this position, so a recycled holder
            // never keeps an old tick.
            holder.checkBox.setChecked(multiSelector.isChecked(position));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Load Image view
        setImageView(holder.imageView, signGroup.path);
    }

    /**
     * The target sets the placeholder while loading and the bitmap on success. On failure it does
     * nothing, so whatever onPrepareLoad set stays. The loader receives 400 and 600 as the size.
     */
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
        ImageManager.i.loadPhoto(path, 400, 600, imageTarget);
    }

    /**
     * Replaces only the shown list and does not notify. The caller must call notifyDataSetChanged.
     * An empty filter query later restores allSignGroups, not this list.
     */
    public void setNotes(List<SignGroup> signGroups) {
        // Because the constructor gave both fields the same list, after this call deletions no
        // longer reach allSignGroups unless a filter is active.
        this.signGroups = signGroups;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (signGroups != null)
            return signGroups.size();
        else
            return 0;
    }

    /**
     * Looks up each child view once per holder so binding does not search the view tree again; a
     * grid or list layout must both supply these ids.
     */
    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView optionIv;
        public CheckBox checkBox;
        public TextView NoteName;
        public TextView NoteDate;
        public View rootView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.note_iv);
            optionIv =  itemView.findViewById(R.id.option_iv);
            rootView = itemView.findViewById(R.id.root_layout);
            NoteName = itemView.findViewById(R.id.noteName_tv);
            NoteDate = itemView.findViewById(R.id.noteDate_tv);
            checkBox = itemView.findViewById(R.id.isSelected_cb);
        }

    }

    /**
     * onRefreshClick runs after a confirmed single delete; onItemEditClick runs after the row has
     * been checked in the selector.
     */
    public interface Callback {
        void onRefreshClick(View view);

        void onItemClick(View view, int position, String path);

        void onItemLongClick(View view, int position);

        void onItemEditClick(View view, int position, String path);
    }
}
