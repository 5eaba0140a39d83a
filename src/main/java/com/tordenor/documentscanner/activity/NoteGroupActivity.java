package com.tordenor.documentscanner.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.activity.adapters.MultiSelector;
import com.tordenor.documentscanner.activity.adapters.NoteAdapter;
import com.tordenor.documentscanner.activity.adapters.PdfDocumentAdapter;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.Note;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.imagestopdf.CreatePDFListener;
import com.tordenor.imagestopdf.PDFEngine;

import java.io.File;
import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * The pages of one document: grid or list (KEY_NOTE_GRID), search, selection with share and
 * delete, per-page delete / share / print, tap to preview, and "add page" through the camera.
 */
public class NoteGroupActivity extends AppCompatActivity {

    private NoteGroup mNoteGroup;
    private ArrayList<Note> mNotes;
    private NoteAdapter noteAdapter;
    private MultiSelector multiSelector;
    private int layType;
    MyPreference myPreference;

    RecyclerView noteRecyclerView;
    TextView txtTitle;
    TextView selectTitle;
    ImageView tool_back, tool_search, tool_grid, tool_select, tool_add;
    ImageView tool_back1, tool_back2, tool_share, tool_delete;
    RelativeLayout laySearch, laySelect;
    EditText ed_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_group);
        noteRecyclerView = (RecyclerView) findViewById(R.id.note_rv);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        selectTitle = (TextView) findViewById(R.id.select_Title);
        tool_back = (ImageView) findViewById(R.id.tool_back);
        tool_search = (ImageView) findViewById(R.id.tool_search);
        tool_grid = (ImageView) findViewById(R.id.tool_grid);
        tool_select = (ImageView) findViewById(R.id.tool_select);
        tool_add = (ImageView) findViewById(R.id.tool_add);
        tool_back1 = (ImageView) findViewById(R.id.tool_back1);
        tool_back2 = (ImageView) findViewById(R.id.tool_back2);
        tool_share = (ImageView) findViewById(R.id.tool_share);
        tool_delete = (ImageView) findViewById(R.id.tool_delete);
        laySearch = (RelativeLayout) findViewById(R.id.lay_search);
        laySelect = (RelativeLayout) findViewById(R.id.lay_select);
        ed_search = (EditText) findViewById(R.id.ed_search);
        myPreference = new MyPreference(this);

        mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        layType = myPreference.getInt(this, myPreference.KEY_NOTE_GRID);
        Log.e("NoteGroupActivity", "noteGroup:" + mNoteGroup.id);

        tool_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tool_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layType == 0) {
                    layType = 1;
                } else {
                    layType = 0;
                }
                myPreference.setInt(NoteGroupActivity.this, myPreference.KEY_NOTE_GRID, layType);
                stopActionMode();
                setUpNoteList(layType);
            }
        });

        tool_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActionMode();
            }
        });

        tool_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                laySearch.setVisibility(View.VISIBLE);
            }
        });

        tool_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ed_search.setText("");
                laySearch.setVisibility(View.GONE);
                AppUtility.hideKeyboard(NoteGroupActivity.this, ed_search);
            }
        });

        tool_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopActionMode();
            }
        });

        tool_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] startingLocation = new int[2];
                tool_add.getLocationOnScreen(startingLocation);
                startingLocation[0] += tool_add.getWidth() / 2;
                CameraActivity.startCameraFromLocation(startingLocation, NoteGroupActivity.this, mNoteGroup);
                overridePendingTransition(0, 0);
            }
        });

        tool_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelector.getCount() > 0) {
                    AppUtility.shareDocuments(NoteGroupActivity.this, noteAdapter.getCheckedNotes());
                    stopActionMode();
                }
            }
        });

        tool_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelector.getCount() > 0) {
                    AppUtility.askAlertDialog(NoteGroupActivity.this, "Delete Page", "Are you sure you want to delete?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The adapter reads the checked positions, so stopActionMode (which
                            // clears them) comes after.
                            noteAdapter.deleteItems(multiSelector.getCheckedItems());
                            stopActionMode();
                            finishIfEmpty();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (noteAdapter != null) {
                    noteAdapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    /**
     * The pages are read from the database on every resume, so pages added, signed or deleted
     * elsewhere show up. A group that no longer exists closes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadNoteGroup();
    }

    private void loadNoteGroup() {
        NoteGroup noteGroup = DBManager.getInstance().getNoteGroupById(mNoteGroup.id);
        if (noteGroup == null) {
            finish();
            return;
        }
        mNoteGroup = noteGroup;
        mNotes = new ArrayList<>(noteGroup.getNotes());
        // The group handed to the preview and the camera carries the same page list as the adapter.
        mNoteGroup.notes = mNotes;
        txtTitle.setText(mNoteGroup.name);
        stopActionMode();
        setUpNoteList(layType);
        if (ed_search.getText().length() > 0) {
            noteAdapter.getFilter().filter(ed_search.getText().toString());
        }
    }

    private void setUpNoteList(int layoutType) {
        // A new selector per list, as a layout switch or reload drops the selection.
        multiSelector = new MultiSelector(noteRecyclerView);
        GridLayoutManager layoutManager;
        if (layoutType == 0) {
            layoutManager = new GridLayoutManager(this, 2);
            tool_grid.setImageDrawable(getResources().getDrawable(R.drawable.icon_list));
        } else {
            layoutManager = new GridLayoutManager(this, 1);
            tool_grid.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_view));
        }
        noteRecyclerView.setLayoutManager(layoutManager);
        if (mNotes == null) {
            return;
        }
        noteAdapter = new NoteAdapter(this, mNotes, mNoteGroup.id, multiSelector, layoutType);
        noteAdapter.setCallback(new NoteAdapter.Callback() {
            @Override
            public void onItemClick(View view, int position, Note note) {
                if (isMultiSelectionEnabled()) {
                    multiSelector.checkView(view, position);
                    updateActionModeTitle();
                } else {
                    openPreviewActivity(view, note);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!isMultiSelectionEnabled()) {
                    startActionMode();
                }
                multiSelector.checkView(view, position);
                updateActionModeTitle();
            }

            @Override
            public void onItemDeleteClick(final View view, final int position, final Note note) {
                // The adapter has just checked this row; a "No" unchecks it again.
                AppUtility.askAlertDialog(NoteGroupActivity.this, "Delete Page", "Are you sure you want to delete?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noteAdapter.deleteItem(note);
                        stopActionMode();
                        finishIfEmpty();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        multiSelector.checkView(view, position);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onItemPrintClick(View view, int position, Note note) {
                printNote(note);
            }
        });
        noteRecyclerView.setAdapter(noteAdapter);
    }

    /**
     * Opens the page preview at the tapped page's index in the group.
     */
    private void openPreviewActivity(View view, Note note) {
        int position = mNotes.indexOf(note);
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);
        PreviewActivity.startPreviewActivity(mNoteGroup, position, this, screenLocation,
                view.getWidth(), view.getHeight());
        overridePendingTransition(0, 0);
    }

    /**
     * Builds a one-page PDF of the page and hands it to the print service.
     */
    private void printNote(Note note) {
        ArrayList<File> files = new ArrayList<>();
        File file = new File(note.getImagePath().getPath());
        if (file.exists()) {
            files.add(file);
        }
        PDFEngine.getInstance().createPDF(this, files, new CreatePDFListener() {
            @Override
            public void onPDFGenerated(File pdfFile, int pagesCount) {
                if (pdfFile != null && pdfFile.exists()) {
                    createPrintJob(pdfFile.getPath());
                }
            }
        });
    }

    private void createPrintJob(String path) {
        Log.e("PdfDocumentAdapter", "createPrintJob:" + path);
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter pda = new PdfDocumentAdapter(this, path);
            printManager.print("Document", pda, new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Log.e("PdfDocumentAdapter", "Exception:" + e);
        }
    }

    /**
     * The adapter deletes the group with its last page; the screen then closes.
     */
    private void finishIfEmpty() {
        if (mNotes.size() == 0) {
            finish();
        }
    }

    private boolean isMultiSelectionEnabled() {
        return laySelect.getVisibility() == View.VISIBLE;
    }

    private void startActionMode() {
        laySelect.setVisibility(View.VISIBLE);
        if (noteAdapter != null) {
            noteAdapter.setMultipleChoiceMode();
        }
        updateActionModeTitle();
    }

    private void stopActionMode() {
        if (multiSelector != null) {
            multiSelector.clearAll();
        }
        if (noteAdapter != null) {
            noteAdapter.setNormalChoiceMode();
        }
        selectTitle.setText("");
        laySelect.setVisibility(View.GONE);
    }

    private void updateActionModeTitle() {
        selectTitle.setText(String.valueOf(multiSelector.getCount()));
        int visibility = multiSelector.getCount() == 0 ? View.GONE : View.VISIBLE;
        tool_share.setVisibility(visibility);
        tool_delete.setVisibility(visibility);
    }

    /**
     * "Add page" comes back with RESULT_OK and the updated group: show its pages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            NoteGroup noteGroup = Parcels.unwrap(data.getParcelableExtra(NoteGroup.class.getSimpleName()));
            if (noteGroup != null) {
                mNoteGroup = noteGroup;
                loadNoteGroup();
            }
        }
    }
}
