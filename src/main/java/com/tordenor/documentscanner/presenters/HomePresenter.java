package com.tordenor.documentscanner.presenters;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.activity.callbacks.HomeView;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.models.NoteGroup;

import java.util.List;

/**
 * Loads the note groups of a category for the home list and renames groups. Queries run on the
 * calling (main) thread and answer the attached view at once; after detachView nothing is
 * delivered.
 */
public class HomePresenter {

    private static final String ALL_DOCS = "All Docs";

    private HomeView homeView;
    /**
     * The category of the last load, so a rename reloads the same list.
     */
    private String tag = ALL_DOCS;

    public void attachView(HomeView view) {
        this.homeView = view;
    }

    public void detachView() {
        this.homeView = null;
    }

    /**
     * "All Docs" lists every group. Any other category may come in display form ("ID Card") or in
     * the stored form ("ID_Card"); spaces become underscores before the query.
     */
    public void loadNoteGroups(String tag) {
        if (homeView == null)
            return;

        this.tag = tag;
        Log.e("HomePresenter", "loadNoteGroups:" + tag);

        List<NoteGroup> noteGroups;
        if (ALL_DOCS.equals(tag)) {
            noteGroups = DBManager.getInstance().getAllNoteGroups();
        } else {
            noteGroups = DBManager.getInstance().getAllNoteByTag(tag.replace(" ", "_"));
        }

        if (noteGroups.size() > 0) {
            homeView.loadNoteGroups(noteGroups);
        } else {
            homeView.showEmptyMessage();
        }
    }

    public void showRenameDialog(final NoteGroup noteGroup) {
        if (homeView == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(homeView.getContext());
        View rn_alert_layout = LayoutInflater.from(homeView.getContext()).inflate(R.layout.rename_alert_layout, null);

        builder.setView(rn_alert_layout);
        builder.setTitle("Rename Document");
        builder.setPositiveButton("Done", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final EditText rename_et = (EditText) rn_alert_layout.findViewById(R.id.rename_et);
        final AlertDialog alertDialog = builder.create();
        final View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = rename_et.getText().toString().trim();

                if (!TextUtils.isEmpty(name)) {
                    Log.e("showRenameDialog", "from:" + noteGroup.name + " to:" + name);
                    DBManager.getInstance().updateNoteGroupName(noteGroup.id, name);
                    noteGroup.name = name;

                    alertDialog.dismiss();
                    // The list is reloaded from the database with the category shown last.
                    loadNoteGroups(tag);
                } else {
                    rename_et.setError("Please enter a valid name!");
                }
            }
        };
        // The positive button gets its handler only after show, so an empty name leaves the dialog
        // open with an error instead of the default dismiss on click.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(myListener);
            }
        });

        alertDialog.show();
    }
}
