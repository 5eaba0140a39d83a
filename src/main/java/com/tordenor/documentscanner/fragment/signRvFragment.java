/*
 * Shows a list of SignGroup items built from the image files gathered by FileUtils and lets the
 * user re-sort, filter, rename, share and delete them. setUpNoteGroupList rebuilds the list, the
 * MultiSelector and the SignAdapter; it runs on create, on every resume, and after a layout
 * switch, a rename, a delete or a refresh request. Selection mode and search mode exist only as
 * the visibility of two toolbars: every selection action reads laySelect's visibility. Layout
 * type, sort field and sort order are kept in MyPreference, so they survive restarts. onCreateView
 * must find all views before init builds the list.
 */
package com.tordenor.documentscanner.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.activity.ImageActivity;
import com.tordenor.documentscanner.activity.adapters.MultiSelector;
import com.tordenor.documentscanner.activity.adapters.ParcelableSparseBooleanArray;
import com.tordenor.documentscanner.activity.adapters.SignAdapter;
import com.tordenor.documentscanner.activity.adapters.SortAdapter;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.db.models.SignGroup;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.utils.FileUtils;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

public class signRvFragment extends Fragment {

    /**
     * The adapter from the latest rebuild; the search watcher and the sort dialog's button act on
     * whichever instance is current.
     */
    SignAdapter noteGroupAdapter;
    RecyclerView noteGroupRecyclerView;
    ProgressBar progressBar;
    TextView emptyView;
    int nav = 0;
    private MyPreference myPreference;
    private TextView selectTitle;
    /**
     * Rebuilt from disk by setUpNoteGroupList, reordered in place by sortAdapter, and passed to
     * both the adapter and the preview activity.
     */
    private ArrayList<SignGroup> signGroups;
    /**
     * A new instance is made on every rebuild, so checked items never survive one; the toolbar
     * handlers rely on init having created it in onCreateView.
     */
    private MultiSelector multiSelector;

    private RelativeLayout laySearch, laySelect;
    private ImageView tool_new, tool_sort, tool_grid, tool_search, tool_select;
    private ImageView tool_edit, tool_delete, tool_share;
    private ImageView tool_back1, tool_search2, tool_back2;
    private TextView tag_docs;

    private EditText ed_search;

    private boolean searchMode;
    /**
     * The KEY_TAG preference replaces this in onCreateView, with "Single" as the default.
     */
    private String tag = "All Docs";

    private LinearLayout layAction;

    /**
     * Bundle key read by restoreSavedState to decide whether to reopen the selection bar.
     */
    public static final String IS_IN_ACTION_MODE = "IS_IN_ACTION_MODE";

    /**
     * 0 gives a two-column grid and 1 a single column; it is stored under KEY_HOME_GRID.
     */
    private int layType = 0;
    /**
     * sort 0 is by name and 1 is by date; order 0 is ascending and 1 is descending. Both are
     * loaded in init and changed only by the sort dialog.
     */
    int sort = 0, order = 0;

    /**
     * Only param2 is put into the arguments, under "ARG_PARAM".
     */
    public static signRvFragment newInstance(String param1, String param2) {
        signRvFragment fragment = new signRvFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // myPreference and layType must be set before init, because setUpNoteGroupList chooses its
        // layout manager from layType.
        View view = inflater.inflate(R.layout.fragment_sign_rv, container, false);
        myPreference = new MyPreference(getActivity());
        layType = myPreference.getInt(getActivity(), myPreference.KEY_HOME_GRID);
        tag = myPreference.getString(getActivity(), myPreference.KEY_TAG, "Single");

        emptyView = (TextView) view.findViewById(R.id.emptyView);
        noteGroupRecyclerView = (RecyclerView) view.findViewById(R.id.noteGroup_rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        LinearLayout layTag = view.findViewById(R.id.layTag);
        // The tag row and the back arrow are hidden and the title row is shown.
        layTag.setVisibility(View.GONE);

        LinearLayout lay_title = view.findViewById(R.id.lay_title);
        lay_title.setVisibility(View.VISIBLE);
        ImageView tool_back = view.findViewById(R.id.tool_back);
        tool_back.setVisibility(View.GONE);
        layAction = view.findViewById(R.id.lay_action);

        laySearch = view.findViewById(R.id.lay_search);
        laySelect = view.findViewById(R.id.lay_select);
        tag_docs = view.findViewById(R.id.tag_docs);

        tool_new = view.findViewById(R.id.tool_new);
        tool_sort = view.findViewById(R.id.tool_sort);
        tool_grid = view.findViewById(R.id.tool_grid);
        tool_select = view.findViewById(R.id.tool_select);
        tool_search = view.findViewById(R.id.tool_search);
        tool_edit = view.findViewById(R.id.tool_edit);
        tool_share = view.findViewById(R.id.tool_share);
        tool_delete = view.findViewById(R.id.tool_delete);

        tool_back1 = view.findViewById(R.id.tool_back1);
        selectTitle = view.findViewById(R.id.select_Title);

        tool_back2 = view.findViewById(R.id.tool_back2);
        tool_search2 = view.findViewById(R.id.tool_search2);
        ed_search = view.findViewById(R.id.ed_search);

        // Ten toolbar icons shrink to half size when pressed, over 50 ms, and return over 125 ms.
        PushDownAnim
                .setPushDownAnimTo(tool_new, tool_sort, tool_grid, tool_select, tool_search, tool_edit,
                        tool_share, tool_delete, tool_back1, tool_search2)
                .setScale(PushDownAnim.MODE_SCALE, 0.5f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        // init runs only after every view is found, because the rebuild uses
        // noteGroupRecyclerView, emptyView and tool_grid.
        init();

        tool_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tool_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog(getActivity());
            }
        });

        // Switches layType between 0 and 1, saves it, then rebuilds. The rebuild also replaces the
        // MultiSelector, so any checks are dropped.
        tool_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layType == 0) {
                    layType = 1;
                    myPreference.setInt(getActivity(), myPreference.KEY_HOME_GRID, layType);
                } else {
                    layType = 0;
                    myPreference.setInt(getActivity(), myPreference.KEY_HOME_GRID, layType);
                }
                setUpNoteGroupList(layType);
            }
        });

        // Opens the selection bar with the current count and puts the adapter into multiple-choice
        // mode, even when nothing is checked yet.
        tool_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMultiSelectionEnabled())
                    startActionMode();
                updateActionModeTitle();
                SignAdapter adapter = (SignAdapter) noteGroupRecyclerView.getAdapter();
                if (adapter != null)
                    adapter.setMultipleChoiceMode();
            }
        });

        tool_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchMode();
            }
        });

        tool_search2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tool_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearchMode();
            }
        });

        tool_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopActionMode();
            }
        });

        // Edit, share and delete do nothing unless at least one item is checked. The action runs
        // before stopActionMode, because that call clears the checks the action reads.
        tool_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiSelector.getCheckedItems().size() > 0) {
                    onEditOptionClicked();
                    stopActionMode();
                }
            }
        });

        tool_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiSelector.getCheckedItems().size() > 0) {
                    onShareOptionClicked();
                    stopActionMode();
                }
            }
        });

        // Deletion and closing the bar happen only when the dialog's confirm button is pressed;
        // the other button only dismisses the dialog.
        tool_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiSelector.getCheckedItems().size() > 0) {

                        AppUtility.askAlertDialog(getActivity(), "Delete Document", "Are you sure you want to delete?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeleteOptionClicked();
                                stopActionMode();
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


        // After each edit the text goes to the adapter's filter, when it has one; clearing the
        // field, as stopSearchMode does, passes an empty string.
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (noteGroupAdapter != null) {
                    if (noteGroupAdapter.getFilter() != null) {
                        noteGroupAdapter.getFilter().filter(editable.toString());
                    }
                    noteGroupAdapter.notifyDataSetChanged();
                }
            }
        });


        // This runs after init, so multiSelector already exists when its saved state is restored.
        if (savedInstanceState != null) {
            restoreSavedState(savedInstanceState);
        }

        return view;
    }


    private void init() {
        // The saved sort and order are read before the first build, so the initial list already
        // follows them.
        sort = myPreference.getInt(getActivity(), myPreference.KEY_SORT_GROUP);
        order = myPreference.getInt(getActivity(), myPreference.KEY_SORT_ORDER_GROUP);

        setUpNoteGroupList(layType);
    }

    /**
     * Builds a dialog with two single-choice lists, one for sort field and one for direction;
     * nothing changes until the button is pressed.
     */
    private void showSortDialog(Context mContext) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_sort, null);
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setCancelable(true);
        final Dialog dialog = alertDialogBuilder.create();

        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        TextView btnPositive = dialogView.findViewById(R.id.btnPositive);
        txtTitle.setText("Sorting");

        //for Sort procedure
        RecyclerView rvSort = dialogView.findViewById(R.id.rv_recycler_option);
        rvSort.setHasFixedSize(true);
        rvSort.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Holds the pending field and direction. It is an array so the listeners can write to it.
        // If the user presses the button without picking anything, the current values are kept.
        final int[] picked = {sort, order};
        // Option positions match sortAdapter's cases: 0 is name and 1 is date.
        SortAdapter sortAdapter = new SortAdapter(new String[]{"By Name", "By Date"}, sort);
        rvSort.setAdapter(sortAdapter);

        sortAdapter.setListSelectedListener(new SortAdapter.SortListener() {
            @Override
            public void onCategorySelected(int position) {
                // A pick only marks the option; the button takes, persists and applies it, so
                // closing the dialog another way changes nothing.
                picked[0] = position;
                sortAdapter.notifyDataSetChanged();
            }
        });

        RecyclerView rvOrder = dialogView.findViewById(R.id.rv_recycler_order);
        rvOrder.setHasFixedSize(true);
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        SortAdapter orderAdapter = new SortAdapter(new String[]{"Ascending", "Descending"}, order);
        rvOrder.setAdapter(orderAdapter);

        orderAdapter.setListSelectedListener(new SortAdapter.SortListener() {
            @Override
            public void onCategorySelected(int position) {
                picked[1] = position;
                orderAdapter.notifyDataSetChanged();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the picks to the fields, saves and sorts through sortAdapter, then
                // redraws the adapter's rows.
                dialog.dismiss();
                sort = picked[0];
                order = picked[1];
                sortAdapter(sort, order);
                if (noteGroupAdapter != null) noteGroupAdapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }

    /**
     * Converts dp to px with the screen density and truncates the result. For example, 3 dp at
     * density 1.5 gives 4.5, which becomes 4.
     */
    private int getPxFromDp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * multiSelector's state is restored first, so that updateActionModeTitle shows the restored
     * count.
     */
    private void restoreSavedState(Bundle savedInstanceState) {
        if (multiSelector != null) {
            multiSelector.onRestoreInstanceState(savedInstanceState);
        }
        final boolean isInActionMode = savedInstanceState.getBoolean(IS_IN_ACTION_MODE);
        if (isInActionMode) {
            startActionMode();
            updateActionModeTitle();
        }
    }

    /**
     * Example: with 3 checked items the title shows "3", edit is hidden, and share and delete are
     * shown. With 0, only the title "0" remains.
     */
    private void updateActionModeTitle() {
        selectTitle.setText(String.valueOf(multiSelector.getCount()));

        if (multiSelector.getCount() == 1)
            tool_edit.setVisibility(View.VISIBLE);
        else
            tool_edit.setVisibility(View.GONE);


        if (multiSelector.getCount() == 0) {
            tool_delete.setVisibility(View.GONE);
            tool_share.setVisibility(View.GONE);
        } else {
            tool_delete.setVisibility(View.VISIBLE);
            tool_share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only shows the bar; isMultiSelectionEnabled treats that visibility as the selection mode
     * flag.
     */
    private void startActionMode() {
        laySelect.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the title and the checked items and returns the adapter to normal mode before hiding
     * the bar that marks selection mode.
     */
    private void stopActionMode() {
        selectTitle.setText("");
        multiSelector.clearAll();
        SignAdapter adapter = (SignAdapter) noteGroupRecyclerView.getAdapter();
        if (adapter != null)
            adapter.setNormalChoiceMode();
        laySelect.setVisibility(View.GONE);
    }

    /**
     * searchMode is set and the search bar is shown; filtering itself is driven by the text
     * watcher.
     */
    private void startSearchMode() {
        searchMode = true;
        laySearch.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard too, since ed_search may still have focus. Clearing the text also clears
     * the adapter's filter through the text watcher.
     */
    private void stopSearchMode() {
        searchMode = false;
        laySearch.setVisibility(View.GONE);
        ed_search.setText("");

        AppUtility.hideKeyboard(getActivity(), ed_search);
    }

    /**
     * Saves the choice first, then sorts signGroups in place. With order 0 (ascending), date
     * sorting is oldest first. A sort value other than 0 or 1 leaves the loaded order unchanged.
     */
    private void sortAdapter(int sort, int order) {
        myPreference.setInt(getActivity(), myPreference.KEY_SORT_GROUP, sort);
        myPreference.setInt(getActivity(), myPreference.KEY_SORT_ORDER_GROUP, order);

        // Any other sort value leaves the list as loaded.
        switch (sort) {
            case 0:
                if (order == 0) {
                    Collections.sort(signGroups, SignGroup.atozComparator);
                } else {
                    Collections.sort(signGroups, SignGroup.ztoaComparator);
                }
                break;
            case 1:
                if (order == 0) {
                    Collections.sort(signGroups, SignGroup.oldToNewComparator);
                } else {
                    Collections.sort(signGroups, SignGroup.newToOldComparator);
                }
                break;
        }
    }

    /**
     * Rebuilds everything from disk: a new MultiSelector (earlier checks are dropped), a fresh
     * SignGroup per file in FileUtils.sdcardImages, sorted by the current sort and order. Needs the views
     * found in onCreateView.
     */
    private void setUpNoteGroupList(final int layType) {
        multiSelector = new MultiSelector(noteGroupRecyclerView);
        noteGroupRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager;
        // The icon shows the layout that a tap switches to: the list icon while in grid mode, and
        // the grid icon while in list mode.
        if (layType == 0) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            tool_grid.setImageDrawable(getResources().getDrawable(R.drawable.icon_list));
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
            tool_grid.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_view));
        }
        noteGroupRecyclerView.setLayoutManager(layoutManager);
        // Called before FileUtils.sdcardImages is read below, so the list reflects the files at
        // this moment.
        FileUtils.getSdcardImages();
        signGroups = new ArrayList<>();
        for (int i=0;i<FileUtils.sdcardImages.size();i++){
            signGroups.add(new SignGroup(FileUtils.sdcardImages.get(i)));
        }
        // Sorting happens before the adapter is created, so the first drawing is already in the
        // chosen order; it also saves sort and order again.
        sortAdapter(sort, order);

        // Exactly one of the list and the empty message is visible.
        if (signGroups.size() > 0) {
            noteGroupRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            noteGroupRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The item callbacks send taps back to this fragment, which decides between checking an
        // item and opening it.
        noteGroupAdapter = new SignAdapter(getActivity(), signGroups, multiSelector, layType);
        noteGroupAdapter.setCallback(new SignAdapter.Callback() {
            @Override
            public void onItemEditClick(View v, int position, String path) {
                onEditOptionClicked();
            }

            @Override
            public void onItemClick(View v, int position, String path) {
                // In selection mode a tap toggles the item's check and refreshes the bar;
                // otherwise it opens the preview.
                if (isMultiSelectionEnabled()) {
                    multiSelector.checkView(v, position);
                    updateActionModeTitle();
                    return;
                }
                openPreviewActivity(v, path, position);
            }

            @Override
            public void onItemLongClick(View v, int position) {
                if (!isMultiSelectionEnabled())
                    startActionMode();

                multiSelector.checkView(v, position);
                updateActionModeTitle();
            }

            @Override
            public void onRefreshClick(View v) {
                // The qualified field is needed because the parameter layType shadows it; the
                // field holds the latest layout toggle.
                setUpNoteGroupList(signRvFragment.this.layType);
            }
        });
        noteGroupRecyclerView.setAdapter(noteGroupAdapter);
    }

    /**
     * Selection mode has no separate flag; it means the selection bar is visible.
     */
    private boolean isMultiSelectionEnabled() {
        return laySelect.getVisibility() == View.VISIBLE;
    }

    /**
     * Renames the first checked item, which is the only one when the edit button is visible,
     * because updateActionModeTitle shows it only for a count of 1.
     */
    private void onEditOptionClicked() {

        SignAdapter adapter = (SignAdapter) noteGroupRecyclerView.getAdapter();
        if (adapter == null)
            return;

        final ArrayList<Uri> checkedUris = adapter.getCheckedNotes();
        if(checkedUris == null || checkedUris.size() == 0)
            return;

        // The file name needs at least two "_" characters. Example: "My_Sign_abc_12.png" becomes
        // "My_Sign_abc" after the first cut and "My_Sign" after the second, and "My_Sign" is
        // passed as from.
        Uri uri = checkedUris.get(0);
        String path = uri.getPath();
        // The document name is the file name without its last two "_" suffixes
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String nameAndDate = fileName.substring(0, fileName.lastIndexOf("_"));
        String name = nameAndDate.substring(0, nameAndDate.lastIndexOf("_"));
        Log.e("onEditOptionClicked", "name02:" + name);

        showRenameDialog(name, path);
    }

    /**
     * from is the old name part and uri is the file's full path. The positive button gets its
     * listener in onShow, so the dialog stays open while an error is shown.
     */
    public void showRenameDialog(String from, String uri) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rn_alert_layout = inflater.inflate(R.layout.rename_alert_layout, null);

        builder.setView(rn_alert_layout);
        builder.setTitle("Rename Document");
        // The null listener is replaced in onShow; a builder listener would dismiss the dialog
        // before validation.
        builder.setPositiveButton("Done", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        EditText rename_et = (EditText) rn_alert_layout.findViewById(R.id.rename_et);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        View.OnClickListener myListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new name is trimmed; an empty result shows an error and touches no file.
                String name = rename_et.getText().toString().trim();

                if (!TextUtils.isEmpty(name)) {

                    File file = new File(uri);
                    Log.e("showRenameDialog", "name:" + file.getName());

                    // Every occurrence of from in the file name is replaced, with spaces in the
                    // new name turned into underscores. Example: from "My_Sign" and input "New
                    // sign" turn "My_Sign_abc_12.png" into "New_sign_abc_12.png".
                    String fileName = file.getName().replace(from, name.replace(" ", "_"));

                    // The directory part is kept with its trailing slash, so dest stays in the
                    // same folder.
                    int index = uri.lastIndexOf("/");
                    String path = uri.substring(0, index + 1);
                    Log.e("showRenameDialog", "path:" + path);

                    File sd = new File(uri);
                    File dest = new File(path, fileName);

                    // Renaming to the same file would truncate it before copying
                    if (!dest.getPath().equals(sd.getPath())) {
                        try {
                            InputStream in = new FileInputStream(sd);
                            try {
                                OutputStream out = new FileOutputStream(dest);
                                try {
                                    // Transfer bytes from in to out
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                } finally {
                                    out.close();
                                }
                                // The original is deleted only after the copy has finished and the
                                // output stream is closed.
                                sd.delete();
                            } finally {
                                in.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            rename_et.setError("Could not rename the file!");
                            return;
                        } catch (IOException e) {
                            // A copy cut short is removed while the original is still there.
                            if (sd.exists()) dest.delete();
                            rename_et.setError("Could not rename the file!");
                            return;
                        }
                    }

                    Log.e("showRenameDialog", "from:" + sd.getPath());
                    Log.e("showRenameDialog", "to:" + dest.getPath());
                    // After a successful copy the list is reloaded from disk and the dialog closes;
                    // a failed one keeps the dialog open with the error above.
                    setUpNoteGroupList(layType);

                    alertDialog.dismiss();

                } else {
                    rename_et.setError("Please enter a valid name!");
                }
            }
        };
        // The button exists only once the dialog is shown, so its click listener is attached here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(myListener);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Passes every checked item's Uri to the share helper at once.
     */
    private void onShareOptionClicked() {

        SignAdapter adapter = (SignAdapter) noteGroupRecyclerView.getAdapter();
        if (adapter == null)
            return;

        final ArrayList<Uri> checkedUris = adapter.getCheckedNotes();

        AppUtility.shareDocuments(getActivity(), checkedUris);
    }

    /**
     * The adapter deletes the checked positions and the list is then rebuilt from disk. clearAll
     * then acts on the new, empty selector created by that rebuild.
     */
    private void onDeleteOptionClicked() {
        ParcelableSparseBooleanArray checkedItems = multiSelector.getCheckedItems();
        SignAdapter adapter = (SignAdapter) noteGroupRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.deleteItems(checkedItems);
            setUpNoteGroupList(layType);
        }
        multiSelector.clearAll();
    }

    /**
     * Wraps the string with Parcels under NoteGroup's simple class name and slides ImageActivity
     * in from the left.
     */
    private void openNoteGroupActivity(View currentView, String groupItem) {
        SignAdapter adapter = (SignAdapter) noteGroupRecyclerView.getAdapter();
        if (adapter == null)
            return;

        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(groupItem));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Passes the thumbnail's screen position and size so ImageActivity can start from where the
     * image sits; overridePendingTransition(0, 0) turns off the default window animation.
     */
    private void openPreviewActivity(View v, String path, int position) {
        int[] viewPos = new int[2];
        ImageView thumbnailImageView = v.findViewById(R.id.note_iv);
        thumbnailImageView.getLocationOnScreen(viewPos);
        int imageWidth = thumbnailImageView.getWidth();
        int imageHeight = thumbnailImageView.getHeight();
        ImageActivity.startPreviewActivity(signGroups, path, position, getActivity(), viewPos, imageWidth, imageHeight);
        getActivity().overridePendingTransition(0, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Collects every missing permission among storage read, storage write and camera, and requests
     * them in one call with request code 108. Example: if only the camera is granted, read and
     * write are requested and the method returns false. It returns true only when all three are
     * already granted.
     */
    public boolean checkPermission() {
        List<String> permissions = new ArrayList<>();
        int permissionCount = 0;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCount += 1;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionCount += 1;
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionCount += 1;
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissionCount != 0) {
            ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[permissions.size()]), 108);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so files added, renamed or removed elsewhere appear on return.
        // The reload drops the checks, so a selection bar left open is closed with them.
        setUpNoteGroupList(layType);
        stopActionMode();

        // With no items, the action row, search and select are hidden, since none of them has
        // anything to act on.
        if (signGroups != null) {
            if (signGroups.size() == 0) {
                layAction.setVisibility(View.GONE);
                tool_search.setVisibility(View.GONE);
                tool_select.setVisibility(View.GONE);
            } else {
                layAction.setVisibility(View.VISIBLE);
                tool_search.setVisibility(View.VISIBLE);
                tool_select.setVisibility(View.VISIBLE);
            }
        } else {
            layAction.setVisibility(View.GONE);
            tool_search.setVisibility(View.GONE);
            tool_select.setVisibility(View.GONE);
        }
    }

}
