/*
 * Shows the user's saved document groups in a list that switches between a two-column grid and a
 * single column, with toolbar actions to filter by category, sort, search, select, rename, share
 * and delete. A HomePresenter created in init delivers each load through its HomeView callbacks,
 * which keep the groups in mNoteGroups, sort them with the saved choice and rebuild the
 * RecyclerView adapter through setUpNoteGroupList. Selection mode exists only as the visibility of
 * the select bar, and the checked items live in a MultiSelector that each list rebuild replaces.
 * Item callbacks open a group, sometimes after an interstitial ad, or build, open, share or print
 * its PDF. onResume reloads the category shown, which is kept in the static selectedTag.
 */
package com.tordenor.documentscanner.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.activity.NoteGroupActivity;
import com.tordenor.documentscanner.activity.PreviewActivity;
import com.tordenor.documentscanner.activity.adapters.ListAdapter;
import com.tordenor.documentscanner.activity.adapters.MultiSelector;
import com.tordenor.documentscanner.activity.adapters.NoteGroup2Adapter;
import com.tordenor.documentscanner.activity.adapters.ParcelableSparseBooleanArray;
import com.tordenor.documentscanner.activity.adapters.PdfDocumentAdapter;
import com.tordenor.documentscanner.activity.adapters.SortAdapter;
import com.tordenor.documentscanner.activity.callbacks.HomeView;
import com.tordenor.documentscanner.ads.AdsProviders.AdmobAdManager;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.presenters.HomePresenter;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.imagestopdf.CreatePDFListener;
import com.tordenor.imagestopdf.PDFEngine;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

public class noteRvFragment extends Fragment {

    /**
     * Bundle key for a boolean. When it is true in the saved state, restoreSavedState reopens the
     * selection bar and refreshes its count.
     */
    public static final String IS_IN_ACTION_MODE = "IS_IN_ACTION_MODE";
    NoteGroup2Adapter noteGroupAdapter;
    TextView emptyView;
    ProgressBar progressBar;
    int nav = 0;
    HomePresenter homePresenter;
    RecyclerView noteGroupRecyclerView;
    RecyclerView signGroupRecyclerView;
    /**
     * Holds the groups from the latest presenter load. sortAdapter sorts this list in place,
     * setUpNoteGroupList hands it to a new adapter, and showEmptyMessage replaces it with an empty
     * list.
     */
    List<NoteGroup> mNoteGroups;
    private MyPreference myPreference;
    private WebView mWebView;
    private LinearLayout layAction,layTag;
    private String tag = "All Docs";
    /**
     * 0 gives a two-column grid and 1 a single column. It is read from KEY_HOME_GRID, flipped by
     * the grid button and written back on each flip.
     */
    private int layType = 0;
    private TextView tag_docs;
    private ImageView tool_sort,tool_grid,tool_select,tool_search,tool_new;
    private ImageView tool_edit,tool_share,tool_delete;
    private RelativeLayout laySearch,laySelect;
    private ImageView tool_back1,tool_back2,tool_search2;
    private TextView selectTitle;
    private EditText ed_search;
    private boolean searchMode;
    /**
     * Static, so the chosen category outlives any one instance of this fragment in the process. It
     * holds the display form with spaces, such as "ID Card", and it is the value that onResume,
     * refresh and delete reload.
     */
    private static String selectedTag = "All Docs";
    public static final int NUMBER_OF_ADS = 1;
    private AdLoader adLoader;

    public noteRvFragment() {
        // Required empty public constructor
    }

    /**
     * param1 goes into the fragment arguments under "ARG_PARAM", which the framework keeps when it
     * recreates the fragment.
     */
    public static noteRvFragment newInstance(String param1) {
        noteRvFragment fragment = new noteRvFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The sort key index (0 name, 1 document count, 2 date) and the order index (0 ascending, 1
     * descending) follow the cases in sortAdapter. init reads both from preferences and the sort
     * dialog's button replaces them.
     */
    int sort=0,order=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_note_rv, container, false);
        // The preference object and layType are set before init runs at the end of the view
        // lookups, so a load answered during init already finds both.
        myPreference = new MyPreference(getActivity());
        layType = myPreference.getInt(getActivity(), myPreference.KEY_HOME_GRID);
        // tag is read here with a default of "Single". The label and the queries use selectedTag
        // instead.
        tag = myPreference.getString(getActivity(), myPreference.KEY_TAG,"Single");

        emptyView = (TextView) view.findViewById(R.id.emptyView);
        noteGroupRecyclerView = (RecyclerView) view.findViewById(R.id.noteGroup_rv);
        signGroupRecyclerView = (RecyclerView) view.findViewById(R.id.signGroup_rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        layTag = view.findViewById(R.id.layTag);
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

        // Adds the press-and-release scale animation to every toolbar button. A View holds a
        // single click listener, so the listeners set further down replace the empty one given
        // here.
        PushDownAnim.setPushDownAnimTo(tool_new, tool_sort,tool_grid,tool_select,tool_search, tool_edit,tool_share,tool_delete, tool_back1,tool_back2,tool_search2)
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
        // init must come after the findViewById calls, because its HomeView callbacks change the
        // visibility of emptyView, progressBar, the toolbar views and the RecyclerView.
        init();

        // The label comes from the static selectedTag, so a recreated fragment shows the last
        // chosen category. init first loads "All Docs", and onResume then loads the category in
        // selectedTag.
        tag_docs.setText(selectedTag);
        layTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap. It is anchored at the top start of the window,
                // so the 0, 0 offsets place it at that corner. The plain background drawable lets
                // touches outside the popup dismiss it.
                final CategoryDropdownMenu menu = new CategoryDropdownMenu(getActivity());
                menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                menu.setBackgroundDrawable(new BitmapDrawable());
                menu.setWidth(getPxFromDp(200));
                menu.setOutsideTouchable(true);
                menu.setFocusable(true);
                menu.setOutsideTouchable(true);
                menu.showAtLocation(layTag, Gravity.TOP | Gravity.START, 0, 0);
                menu.setListSelectedListener(new ListAdapter.ListSelectedListener() {
                    @Override
                    public void onCategorySelected(int position, String category) {
                        menu.dismiss();
                        tag = category;
                        selectedTag = category.replace("_", " ");
                        myPreference.setString(getActivity(), myPreference.KEY_TAG, tag);
                        tag_docs.setText(selectedTag);
                        homePresenter.loadNoteGroups(category.replace("_", " "));
                    }
                });
            }
        });

        tool_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tool_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog(getActivity());
            }
        });

        tool_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips 0 and 1 and saves the new value. setUpNoteGroupList then swaps
                // the layout manager and builds a new adapter, which drops any checks held by the
                // old MultiSelector.
                if (layType == 0) {
                    layType = 1;
                    myPreference.setInt(getActivity(),myPreference.KEY_HOME_GRID,layType);
                } else {
                    layType = 0;
                    myPreference.setInt(getActivity(),myPreference.KEY_HOME_GRID,layType);
                }
                setUpNoteGroupList(layType);
            }
        });

        tool_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar opens and its count resets only when it is closed. Switching the adapter
                // to multiple choice happens on every tap.
                if (!isMultiSelectionEnabled()) {
                    startActionMode();
                    updateActionModeTitle();
                }
                NoteGroup2Adapter myRecyclerViewAdapter = (NoteGroup2Adapter) noteGroupRecyclerView.getAdapter();
                if (myRecyclerViewAdapter != null) {
                    myRecyclerViewAdapter.setMultipleChoiceMode();
                }
            }
        });

        tool_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearchMode();
            }
        });

        tool_search2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        tool_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSearchMode();
            }
        });

        tool_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopActionMode();               
            }
        });

        tool_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit acts only when at least one item is checked, and a tap with none checked
                // does nothing. Share and delete below use the same guard. The selection is read
                // by the action first, and stopActionMode then clears the checks and closes the
                // bar.
                if (multiSelector.getCheckedItems().size() > 0) {
                    onEditOptionClicked();
                    stopActionMode();
                }
            }
        });

        tool_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelector.getCheckedItems().size() > 0) {
                    onShareOptionClicked();
                    stopActionMode();
                }
            }
        });

        tool_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelector.getCheckedItems().size() > 0) {

                    // Only the positive button deletes and closes selection mode. The negative
                    // button just dismisses the dialog, so the checks and the bar stay as they
                    // were.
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

        ed_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change filters the adapter by the whole current text. afterTextChanged
                // requests the same filter again and redraws. While no adapter has been built,
                // typing has no effect.
                if (noteGroupAdapter != null) {
                    noteGroupAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (noteGroupAdapter != null) {
                    if (noteGroupAdapter.getFilter() != null) {
                        noteGroupAdapter.getFilter().filter(s.toString());
                    }
                    noteGroupAdapter.notifyDataSetChanged();
                }
            }
        });

        // Restoring happens after init and after the listeners are set, so startActionMode and
        // updateActionModeTitle find their views in place.
        if (savedInstanceState != null) {
            restoreSavedState(savedInstanceState);
        }

        return view;
    }

    /**
     * Loads the saved sort choice, then creates the presenter and attaches the HomeView through
     * which every load reports back, and finally asks for the "All Docs" groups. The callbacks use
     * myPreference and the views, so onCreateView calls this only after setting them.
     */
    private void init() {
        sort = myPreference.getInt(getActivity(), myPreference.KEY_SORT_GROUP);
        order = myPreference.getInt(getActivity(), myPreference.KEY_SORT_ORDER_GROUP);

        homePresenter = new HomePresenter();
        homePresenter.attachView(new HomeView() {
            @Override
            public void showEmptyMessage() {

                // The empty result replaces the list held from an earlier load, so the toolbar
                // actions hide. The list itself is always hidden in favour of the empty view.
                mNoteGroups = new ArrayList<>();
                if (mNoteGroups != null) {
                    if (mNoteGroups.size() == 0) {
                        layAction.setVisibility(View.GONE);
                        tool_edit.setVisibility(View.GONE);
                        tool_search.setVisibility(View.GONE);
                        tool_select.setVisibility(View.GONE);
                    }
                    else {
                        layAction.setVisibility(View.VISIBLE);
                        tool_edit.setVisibility(View.VISIBLE);
                        tool_search.setVisibility(View.VISIBLE);
                        tool_select.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    layAction.setVisibility(View.GONE);
                    tool_edit.setVisibility(View.GONE);
                    tool_search.setVisibility(View.GONE);
                    tool_select.setVisibility(View.GONE);
                }

                noteGroupRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadNoteGroups(List<NoteGroup> noteGroups) {

                mNoteGroups = noteGroups;
                if (mNoteGroups != null) {
                    if (mNoteGroups.size() == 0) {
                        layAction.setVisibility(View.GONE);
                        tool_edit.setVisibility(View.GONE);
                        tool_search.setVisibility(View.GONE);
                        tool_select.setVisibility(View.GONE);
                    }
                    else {
                        layAction.setVisibility(View.VISIBLE);
                        tool_edit.setVisibility(View.VISIBLE);
                        tool_search.setVisibility(View.VISIBLE);
                        tool_select.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    layAction.setVisibility(View.GONE);
                    tool_edit.setVisibility(View.GONE);
                    tool_search.setVisibility(View.GONE);
                    tool_select.setVisibility(View.GONE);
                }

                sortAdapter(sort,order);
                setUpNoteGroupList(layType);
                noteGroupRecyclerView.requestFocus();
                noteGroupRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadNoteGroup(NoteGroup noteGroup) {
            }
            @Override
            public Context getContext() {
                return getActivity();
            }
        });
        homePresenter.loadNoteGroups("All Docs");
    }

    private void showSortDialog(Context context) {
        // The dialog inflates lay_sort, which holds a title, a confirm button and two option
        // lists, one for the sort key and one for the order.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_sort,null);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        TextView tv_title = (TextView) view.findViewById(R.id.txtTitle);
        TextView tv_button = (TextView) view.findViewById(R.id.btnPositive);

        tv_title.setText("Sorting");
        RecyclerView sortRecycler = (RecyclerView) view.findViewById(R.id.rv_recycler_option);
        sortRecycler.setHasFixedSize(true);
        sortRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The positions 0, 1 and 2 match the cases in sortAdapter. Order position 0 is ascending
        // and 1 is descending. Tapping an option only marks it; the button below takes, applies
        // and stores it, so a cancelled dialog changes nothing.
        final int[] picked = {sort, order};
        // The adapter receives the current index so that it can mark the active option when the
        // dialog opens.
        final SortAdapter sortAdapter = new SortAdapter(new String[]{"By Name","No.Of Document","By Date"},sort);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setListSelectedListener(new SortAdapter.SortListener() {
            @Override
            public void onCategorySelected(int position) {
                picked[0] = position;
                sortAdapter.notifyDataSetChanged();
            }
        });

        RecyclerView orderRecycler = (RecyclerView) view.findViewById(R.id.rv_recycler_order);
        orderRecycler.setHasFixedSize(true);
        orderRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        final SortAdapter orderAdapter = new SortAdapter(new String[]{"Ascending","Descending"},order);
        orderRecycler.setAdapter(orderAdapter);
        orderAdapter.setListSelectedListener(new SortAdapter.SortListener() {
            @Override
            public void onCategorySelected(int position) {
                picked[1] = position;
                orderAdapter.notifyDataSetChanged();
            }
        });

        // Trace: picking "By Date" and then "Descending" leaves picked at {2, 1}. The button
        // copies these into sort and order, and sortAdapter stores them and sorts mNoteGroups with
        // newToOldComparator. The redraw is skipped while no adapter exists.
        tv_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sort = picked[0];
                order = picked[1];
                sortAdapter(sort,order);
                if (noteGroupAdapter != null) {
                    noteGroupAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog.show();
    }

    /**
     * Popup listing the three category names in a vertical RecyclerView with dividers. The content
     * is built in the constructor, so a listener can be attached right after it is created.
     */
    private static class CategoryDropdownMenu extends PopupWindow {
        private Context context;
        private ListAdapter dropdownAdapter;
        private RecyclerView rvCategory;

        public CategoryDropdownMenu(Context context) {
            super(context);
            this.context = context;
            setupView();
        }

        /**
         * Passes the listener to the ListAdapter built in setupView. The constructor has already
         * run setupView, so dropdownAdapter is set by the time this is called.
         */
        public void setListSelectedListener(final ListAdapter.ListSelectedListener listener) {
            dropdownAdapter.setListSelectedListener(listener);
        }

        private void setupView() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.lay_recycler, null);
            rvCategory = (RecyclerView) contentView.findViewById(R.id.rv_recycler);
            rvCategory.setHasFixedSize(true);
            rvCategory.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvCategory.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            // The names keep their underscores. The selection handler in onCreateView turns "_"
            // into a space for the label and the query.
            dropdownAdapter = new ListAdapter(new String[]{"All Docs","ID_Card","Single"});
            rvCategory.setAdapter(dropdownAdapter);
            setContentView(contentView);
        }
    }

    /**
     * Multiplies by the screen density and drops the fraction. For 200 dp, a density of 2.0 gives
     * 400 px and a density of 2.625 gives 525 px.
     */
    private int getPxFromDp(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * The MultiSelector restores its checks only if a list setup has already created one. When
     * IS_IN_ACTION_MODE is true, the selection bar is shown again and its count refreshed.
     */
    private void restoreSavedState(Bundle savedInstanceState) {

        if (multiSelector != null) {
            multiSelector.onRestoreInstanceState(savedInstanceState);
        }

        if (savedInstanceState.getBoolean(IS_IN_ACTION_MODE)) {
            startActionMode();
            updateActionModeTitle();
        }
    }

    /**
     * Shows the checked count and sets the buttons from it. With 0 checked, edit, share and delete
     * are hidden. With 1, all three show. With 2 or more, edit hides and share and delete stay
     * visible.
     */
    private void updateActionModeTitle() {
        selectTitle.setText(String.valueOf(multiSelector.getCount()));
        if (multiSelector.getCount() != 1) {
            tool_edit.setVisibility(View.GONE);
        }
        else {
            tool_edit.setVisibility(View.VISIBLE);
        }

        if (multiSelector.getCount() == 0) {
            tool_delete.setVisibility(View.GONE);
            tool_share.setVisibility(View.GONE);
        }
        else {
            tool_delete.setVisibility(View.VISIBLE);
            tool_share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the bar is the whole switch, since isMultiSelectionEnabled reads this visibility.
     */
    private void startActionMode() {
        laySelect.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the title and every check, returns the adapter to normal choice mode and then hides
     * the bar. Because multiSelector is created only in setUpNoteGroupList, callers rely on a list
     * having been set up.
     */
    private void stopActionMode() {
        selectTitle.setText("");
        multiSelector.clearAll();
        NoteGroup2Adapter adapter = (NoteGroup2Adapter) noteGroupRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.setNormalChoiceMode();
        }
        laySelect.setVisibility(View.GONE);
    }

    /**
     * Shows the search bar. Filtering itself comes from the text watcher on ed_search.
     */
    private void startSearchMode() {
        searchMode = true;
        laySearch.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the search bar, empties the field and closes the keyboard.
     */
    private void stopSearchMode() {
        searchMode = false;
        laySearch.setVisibility(View.GONE);
        // Clearing the text also clears the adapter's filter through the text watcher.
        ed_search.setText("");
        AppUtility.hideKeyboard(getActivity(), ed_search);
    }

    /**
     * Stores the sort choice and then sorts mNoteGroups in place. Trace: sort 1 with order 0 uses
     * _0to9Comparator, and sort 1 with any other order uses _9to0Comparator. A sort value outside
     * 0 to 2 is still stored, but it leaves the list in its current order.
     */
    private void sortAdapter(int sort,int order) {


        // With no list loaded, the method returns before anything is stored, though the caller's
        // sort and order fields still hold the new values.
        if (mNoteGroups == null)
            return;

        myPreference.setInt(getActivity(),myPreference.KEY_SORT_GROUP,sort);
        myPreference.setInt(getActivity(),myPreference.KEY_SORT_ORDER_GROUP,order);

        switch (sort) {
            case 0:
                if (order == 0) {
                    Collections.sort(mNoteGroups, NoteGroup.atozComparator);
                } else {
                    Collections.sort(mNoteGroups, NoteGroup.ztoaComparator);
                }
                break;
            case 1:
                if (order == 0) {
                    Collections.sort(mNoteGroups, NoteGroup._0to9Comparator);
                } else {
                    Collections.sort(mNoteGroups, NoteGroup._9to0Comparator);
                }
                break;
            case 2:
                if (order == 0) {
                    Collections.sort(mNoteGroups, NoteGroup.oldToNewComparator);
                } else {
                    Collections.sort(mNoteGroups, NoteGroup.newToOldComparator);
                }
                break;
        }
    }

    private void insertAdsInMenuItems(UnifiedNativeAd nativeAd) {

        if (nativeAd == null) {
            setUpNoteGroupList(layType);
            return;
        }
        setUpNoteGroupList(layType);
    }

    private void loadNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.ANATIVE_ID));
        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                // A native ad loaded successfully, check if the ad loader has finished loading
                // and if so, rebuild the list.
                if (!adLoader.isLoading()) {
                    insertAdsInMenuItems(unifiedNativeAd);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A native ad failed to load, show the list without it.
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                setUpNoteGroupList(layType);
            }
        }).build();

        // Load the native ad.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
    }

    private MultiSelector multiSelector;

    /**
     * Builds a new MultiSelector on each call, so checks from an earlier list are dropped. The
     * layout manager and the toggle icon are set before the null check, so the button icon changes
     * even with no data. While layoutType is 0 the icon shows the list view as the next choice,
     * and while it is 1 it shows the grid view.
     */
    private void setUpNoteGroupList(int layoutType) {
        multiSelector = new MultiSelector(noteGroupRecyclerView);

        noteGroupRecyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager;
        if (layoutType == 0) {
            mLayoutManager = new GridLayoutManager(getActivity(),2);
            tool_grid.setImageDrawable(getResources().getDrawable(R.drawable.icon_list));
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(),1);
            tool_grid.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_view));
        }
        noteGroupRecyclerView.setLayoutManager(mLayoutManager);

        if (mNoteGroups == null) {
            return;
        }
        // A new adapter is built only for a non-empty list. With an empty list, the adapter built
        // earlier stays attached, and noteGroupAdapter still points to it.
        if (mNoteGroups.size() > 0) {
            noteGroupAdapter = new NoteGroup2Adapter(getActivity(), mNoteGroups, multiSelector, layoutType);
            noteGroupAdapter.setCallback(new NoteGroup2Adapter.Callback() {
                @Override
                public void onItemPrintClick(View view, int position, final NoteGroup noteGroup) {

                    ArrayList<File> files = getFilesFromNoteGroup(noteGroup);

                    if (noteGroup.pdfPath != null && PDFEngine.getInstance().checkIfPDFExists(files,
                            new File(noteGroup.pdfPath).getName())){ //If PDF does exists

                        createPrintJob(noteGroup.pdfPath);

                    } else { //If PDF does not exists
                        PDFEngine.getInstance().createPDF(getActivity(), files, new CreatePDFListener() {
                            @Override
                            public void onPDFGenerated(File pdfFile, int pagesCount) {
                                if (pdfFile != null) {

                                    noteGroup.pdfPath = pdfFile.getPath();
                                    if (pdfFile.exists()) {
                                        createPrintJob(noteGroup.pdfPath);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onItemPdfClick(View view, int position, final NoteGroup noteGroup) {

                    ArrayList<File> files = getFilesFromNoteGroup(noteGroup);

                    if (noteGroup.pdfPath != null && PDFEngine.getInstance().checkIfPDFExists(files,
                            new File(noteGroup.pdfPath).getName())){ //If PDF does exists
                        PDFEngine.getInstance().openPDF(getActivity(), new File(noteGroup.pdfPath));
                    } else { //If PDF does not exists
                        PDFEngine.getInstance().createPDF(getActivity(), files, new CreatePDFListener() {
                            @Override
                            public void onPDFGenerated(File pdfFile, int pagesCount) {
                                if (pdfFile != null) {
                                    noteGroup.pdfPath = pdfFile.getPath();
                                    if (pdfFile.exists()) {
                                        PDFEngine.getInstance().sharePDF(getActivity(), pdfFile);
                                        DBManager.getInstance().updateNoteGroupPDFInfo(noteGroup.id, pdfFile.getPath(), pagesCount);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onItemEditClick(View view, int position, final NoteGroup noteGroup) {

                    homePresenter.showRenameDialog(noteGroup);

                }

                @Override
                public void onRefreshClick(View view) {
                    // Reloads the category shown, so the new list replaces the current adapter
                    // when the HomeView callback runs.
                    homePresenter.loadNoteGroups(selectedTag);
                }

                @Override
                public void onItemClick(View view, int position, NoteGroup noteGroup) {

                    Log.e("noteRvFragment", "onItemClick");
                    if (isMultiSelectionEnabled()) {
                        multiSelector.checkView(view, position);
                        updateActionModeTitle();
                    } else {
                        gotoNoteGroupActivity(view, noteGroup);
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
            });
            noteGroupRecyclerView.setAdapter(noteGroupAdapter);
        }
    }

    private void doWebViewPrint(String path) {

        Log.e("PdfDocumentAdapter","doWebViewPrint:"+path);
        // Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);
                mWebView = null;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        String googleDocs = "http://docs.google.com/gview?embedded=true&url=";

        webView.loadUrl(googleDocs + path);

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        mWebView = webView;
    }

    private void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Any exception from building the adapter or starting the job is logged and shown to the user,
     * and no print job is started.
     */
    private void createPrintJob(String path) {

        Log.e("PdfDocumentAdapter","createPrintJob:"+path);

        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String jobName = "Document";
        PrintDocumentAdapter pda = null;
        try {
            // PdfDocumentAdapter is given the file path for the print framework to read. The print
            // call shows the system print dialog under the name "Document".
            pda = new PdfDocumentAdapter(getActivity(), path);

            printManager.print(jobName, pda, new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Log.e("PdfDocumentAdapter","Exception:"+e);
            Toast.makeText(getActivity(), "Cannot print this document", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Collects the image file of each note in the group, in note order, and skips any file that no
     * longer exists on disk. A group with no notes, or with no remaining images, gives an empty
     * list.
     */
    private ArrayList<File> getFilesFromNoteGroup(NoteGroup noteGroup) {
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < noteGroup.getNotes().size(); i++) {
            File file = new File(noteGroup.getNotes().get(i).getImagePath().getPath());
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * There is no separate flag for selection mode. It is on exactly while the select bar is
     * visible.
     */
    private boolean isMultiSelectionEnabled() {
        return laySelect.getVisibility() == View.VISIBLE;
    }

    /**
     * Renames the group the adapter reports as checked. The edit button is visible only when
     * exactly one item is checked, and nothing happens when the adapter returns null.
     */
    private void onEditOptionClicked() {
        NoteGroup2Adapter noteGroupAdapter = (NoteGroup2Adapter) noteGroupRecyclerView.getAdapter();
        if (noteGroupAdapter != null) {
            NoteGroup noteGroup = noteGroupAdapter.getCheckedNoteGroup();
            if (noteGroup != null) {
                homePresenter.showRenameDialog(noteGroup);
            }
        }
    }

    /**
     * Hands every checked group the adapter reports to AppUtility for sharing.
     */
    private void onShareOptionClicked() {
        NoteGroup2Adapter noteGroupAdapter = (NoteGroup2Adapter) noteGroupRecyclerView.getAdapter();
        if (noteGroupAdapter != null) {
            AppUtility.shareDocuments(getActivity(), noteGroupAdapter.getCheckedNoteGroups());
        }
    }

    /**
     * The checked positions are read before the adapter deletes them. The reload then uses the
     * category shown, as onResume does.
     */
    private void onDeleteOptionClicked() {
        ParcelableSparseBooleanArray checkedItems = multiSelector.getCheckedItems();
        NoteGroup2Adapter adapter = (NoteGroup2Adapter) noteGroupRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.deleteItems(checkedItems);
            homePresenter.loadNoteGroups(selectedTag);
        }
        // The checks are cleared even when no adapter is attached. The confirm handler then also
        // calls stopActionMode, which clears them again and closes the bar.
        multiSelector.clearAll();
    }

    /**
     * AppUtility.gClick is a static counter shared across screens. Trace from 0: the first and
     * second opens go straight to the group. The third reaches 3, 3 % 3 is 0, so the counter
     * resets to 0 and loadInterstitial runs.
     */
    private void gotoNoteGroupActivity(final View view, NoteGroup noteGroup) {

        AppUtility.gClick++;
        // Show an interstitial on every third open
        if ((AppUtility.gClick % 3) == 0) {
            AppUtility.gClick = 0;
            loadInterstitial(view, noteGroup);
        }
        else {
            openNoteGroupActivity(view, noteGroup);
        }
    }

    /**
     * The group goes to NoteGroupActivity wrapped with Parcels under the key "NoteGroup", its
     * simple class name, and a slide-in animation replaces the default transition. Nothing opens
     * while the RecyclerView has no adapter.
     */
    private void openNoteGroupActivity(View view, NoteGroup noteGroup) {
        Log.e("noteRvFragment", "openNoteGroupActivity");
        NoteGroup2Adapter noteGroupAdapter = (NoteGroup2Adapter) noteGroupRecyclerView.getAdapter();
        if (noteGroupAdapter != null) {
            Intent intent = new Intent(getActivity(), NoteGroupActivity.class);
            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * Paths through this method: if an ad is loaded, it is shown with a progress indicator that
     * AdmobAdManager is told to dismiss after 1000 ms, and the group opens when the ad closes or
     * reports a load failure. If no ad is loaded, or the manager has none, the next ad is
     * requested and the group opens at once. Any exception also opens the group, so a tap always
     * leads to the group.
     */
    private void loadInterstitial(final View view, final NoteGroup noteGroup) {
        try {
            final AdmobAdManager admobAdManager = new AdmobAdManager(getContext());

            if (admobAdManager.getInterstitialAd() != null) {
                if (admobAdManager.getInterstitialAd().isLoaded()) {

                    admobAdManager.showProgress();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            admobAdManager.dismissProgress();
                        }
                    }, 1000);

                    admobAdManager.getInterstitialAd().show();

                    // The listener is attached after show(). On close it requests the next
                    // interstitial before opening the group.
                    admobAdManager.getInterstitialAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Load the next interstitial.
                            super.onAdClosed();
                            admobAdManager.loadInterstitialAd(getContext());
                            openNoteGroupActivity(view, noteGroup);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            admobAdManager.dismissProgress();
                            openNoteGroupActivity(view, noteGroup);

                        }
                    });
                }
                else {
                    admobAdManager.dismissProgress();
                    admobAdManager.loadInterstitialAd(getContext());
                    openNoteGroupActivity(view, noteGroup);
                }
            }
            else {
                admobAdManager.dismissProgress();
                admobAdManager.loadInterstitialAd(getContext());
                openNoteGroupActivity(view, noteGroup);
            }

        } catch (Exception e) {
            openNoteGroupActivity(view, noteGroup);
            e.printStackTrace();
        }
    }

    private void openPreviewActivity(View view, NoteGroup noteGroup, int position) {

        int[] screenLocation = new int[2];
        ImageView thumbImageView = (ImageView) view.findViewById(R.id.note_iv);
        thumbImageView.getLocationOnScreen(screenLocation);
        PreviewActivity.startPreviewActivity(noteGroup, position, getActivity(), screenLocation
                , thumbImageView.getWidth(), thumbImageView.getHeight());
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Detaches the HomeView attached in init before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (homePresenter != null) {
            homePresenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when storage read, storage write and camera are all granted. Otherwise it
     * asks for just the missing ones in a single request using code 108, whose results go to the
     * hosting activity, and returns false. Trace: with camera granted and both storage permissions
     * denied, two permissions are requested and the method returns false.
     */
    public boolean checkPermission() {
        int result1 = 0, result2 = 0, result3 = 0;
        List<String> listPermissionsNeeded = new ArrayList<>();

        result1 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        result2 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        result3 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);
        if (result3 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 108);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the category in selectedTag each time the fragment resumes, so groups changed on
        // other screens show up. The check on presenter creation covers a resume before init has
        // run.
        if (homePresenter != null) {
            homePresenter.loadNoteGroups(selectedTag);
        }
        // The reload drops the checks (or hides the list), so a selection bar left open closes.
        if (isMultiSelectionEnabled()) stopActionMode();
        NoteGroup2Adapter noteGroupAdapter = (NoteGroup2Adapter) noteGroupRecyclerView.getAdapter();
        // The toolbar visibility follows mNoteGroups as held when this runs, using the same size
        // rule as the HomeView callbacks: an empty or missing list hides the actions.
        if (mNoteGroups != null) {
            if (mNoteGroups.size() == 0) {
                layAction.setVisibility(View.GONE);
                tool_edit.setVisibility(View.GONE);
                tool_search.setVisibility(View.GONE);
                tool_select.setVisibility(View.GONE);
            }
            else {
                layAction.setVisibility(View.VISIBLE);
                tool_edit.setVisibility(View.VISIBLE);
                tool_search.setVisibility(View.VISIBLE);
                tool_select.setVisibility(View.VISIBLE);
            }
        }
        else {
            layAction.setVisibility(View.GONE);
            tool_edit.setVisibility(View.GONE);
            tool_search.setVisibility(View.GONE);
            tool_select.setVisibility(View.GONE);
        }
        // If the shown adapter has no items, the shown category is loaded again.
        if (noteGroupAdapter != null) {
            if (noteGroupAdapter.getItemCount() == 0) {
                homePresenter.loadNoteGroups(selectedTag);
            }
        }
    }

}
