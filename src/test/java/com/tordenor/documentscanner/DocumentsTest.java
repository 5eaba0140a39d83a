/*
 * Robolectric tests that drive HomeActivity and NoteGroupActivity through clicks, dialogs and
 * menus against documents written by the fixture. group and threeGroups create JPEG pages and
 * database rows, and home opens Home with consent already stored. list lays a RecyclerView out at
 * a fixed size so its view holders exist. names, row, click, rowMenu, pick and answer act as a
 * user would. started reads the next started intent, unwrapping a chooser. waitFor polls for work
 * posted from other threads. PrintCatcher replaces PrintManager.print to capture the print
 * adapter, and printed runs that adapter to get its output.
 */
package com.tordenor.documentscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.activity.CameraActivity;
import com.tordenor.documentscanner.activity.HomeActivity;
import com.tordenor.documentscanner.activity.NoteGroupActivity;
import com.tordenor.documentscanner.activity.PreviewActivity;
import com.tordenor.documentscanner.activity.adapters.PdfDocumentAdapter;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.Note;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.fragment.noteRvFragment;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.utils.AppUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The documents list on Home and a document's pages, started as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class DocumentsTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Statics that outlive a test: the open counter and the category shown. */
    @Before
    @After
    public void resetStatics() throws Exception {
        // gClick counts document opens. selectedTag keeps the chosen category across activities.
        // Both are static, so they are reset before and after each test, selectedTag by
        // reflection.
        AppUtility.gClick = 0;
        java.lang.reflect.Field shown = noteRvFragment.class.getDeclaredField("selectedTag");
        shown.setAccessible(true);
        shown.set(null, "All Docs");
    }

    // --- fixture: three documents (tag, name, pages, date of last page) ---

    static NoteGroup group(String tag, String name, int pages, int daysAgo) throws Exception {
        NoteGroup group = null;
        for (int p = 0; p < pages; p++) {
            // Page files are named after the document, e.g. "Bank card" gives Bank_card_0.jpg,
            // Bank_card_1.jpg. Page lists show these names.
            String file = name.replace(' ', '_') + "_" + p + ".jpg";
            File out = new File(Const.FOLDERS.CROP_IMAGE_PATH, file);
            out.getParentFile().mkdirs();
            // A plain 40×60 image; the tests only need a readable JPEG.
            Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            // The first page creates the group under the tag, and each later page is appended to
            // it.
            group = group == null ? DBManager.getInstance().createNoteGroup(file, tag) : DBManager.getInstance().insertNote(group, file);
        }
        DBManager.getInstance().updateNoteGroupName(group.id, name);
        Note last = group.notes.get(pages - 1);
        // Only the last page gets the back-dated time. Date search and the date sorts read that
        // time.
        last.createdAt = day(daysAgo);
        last.associateNoteGroup(group);
        last.save();
        // Re-reading returns the group as stored, with its renamed title and saved pages.
        return DBManager.getInstance().getNoteGroupById(group.id);
    }

    static Date day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return c.getTime();
    }

    /**
     * Bank card (ID_Card, 2 pages, 5 days ago), Contract (Single, 3 pages, 1 day ago), Passport
     * (ID_Card, 1 page, 10 days ago): six page images in all.
     */
    static void threeGroups() throws Exception {
        group("ID_Card", "Bank card", 2, 5);
        group("Single", "Contract", 3, 1);
        group("ID_Card", "Passport", 1, 10);
    }

    static HomeActivity home() {
        // Stored consent keeps the privacy screen from starting, so the next started intent is the
        // one a test's action caused.
        new MyPreference(app()).setBoolean(app(), "prvcChk", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 500 rounds of 10 ms, about 5 s, draining the main looper each round so
        // results posted from background work are applied. The final check fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // An exact 800×4000 layout binds every fixture row, so findViewHolderForAdapterPosition
        // does not return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 4000);
        return rv;
    }

    static List<String> names(Activity activity, int id) {
        RecyclerView rv = list(activity, id);
        List<String> names = new ArrayList<>();
        // A hidden list, or one without an adapter, yields no names instead of failing.
        if (rv.getVisibility() != View.VISIBLE || rv.getAdapter() == null) return names;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.noteName_tv)).getText().toString());
        }
        return names;
    }

    static View row(Activity activity, int id, int position) {
        return list(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(Activity activity, int id) {
        // performClick returns false when no click listener is attached, so a missing button
        // handler fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    static void rowMenu(Activity activity, int id, int position, int item) {
        // The row's option icon opens a PopupMenu. The chosen item is passed straight to its
        // listener, as a tap on it would be.
        row(activity, id, position).findViewById(R.id.option_iv).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    static Intent started(Activity activity) {
        // Each call takes the intent off the queue, so the next call sees the following start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // Share actions go through a chooser, so the intent wrapped in EXTRA_INTENT is returned.
        return intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    // --- Documents list ---

    @Test
    public void savedDocumentsAreListedFilteredAndOpened() throws Exception {
        threeGroups();
        HomeActivity home = home();
        assertEquals(3, names(home, R.id.noteGroup_rv).size());

        click(home, R.id.layTag);
        // Position 1 of the category popup is the ID Card tag. The header shows it with a space,
        // while the stored tag uses an underscore.
        pick(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_recycler), 1);
        assertEquals("ID Card", ((TextView) home.findViewById(R.id.tag_docs)).getText().toString());
        List<String> cards = names(home, R.id.noteGroup_rv);
        assertEquals(2, cards.size());
        assertTrue(cards.containsAll(Arrays.asList("Bank card", "Passport")));

        row(home, R.id.noteGroup_rv, cards.indexOf("Passport")).performClick();
        Intent open = started(home);
        assertEquals(NoteGroupActivity.class.getName(), open.getComponent().getClassName());
        // The opened document travels as a Parceler-wrapped NoteGroup under the "NoteGroup" extra.
        assertEquals("Passport", ((NoteGroup) Parcels.unwrap(open.getParcelableExtra("NoteGroup"))).name);
    }

    static void sortBy(HomeActivity home, int sort, int order) {
        click(home, R.id.tool_sort);
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.rv_recycler_option), sort);
        pick(dialog.findViewById(R.id.rv_recycler_order), order);
        dialog.findViewById(R.id.btnPositive).performClick();
        idle();
    }

    static void pick(RecyclerView rv, int position) {
        // Unconstrained measuring and a 400×400 layout create the option rows so one can be
        // clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 400, 400);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void eachSortOrdersTheListAndIsRemembered() throws Exception {
        threeGroups();
        HomeActivity home = home();
        // Without a chosen sort, the list is in ascending name order.
        assertEquals(Arrays.asList("Bank card", "Contract", "Passport"), names(home, R.id.noteGroup_rv));
        // Entry i is sort option i/2 in order i%2. Option 0 is by name. Options 1 and 2 both give
        // the oldest last-page date first with this fixture (Passport 10, Bank card 5, Contract 1
        // day ago), and the second order reverses each.
        String[][] expected = {
                {"Bank card", "Contract", "Passport"}, {"Passport", "Contract", "Bank card"},
                {"Passport", "Bank card", "Contract"}, {"Contract", "Bank card", "Passport"},
                {"Passport", "Bank card", "Contract"}, {"Contract", "Bank card", "Passport"}};
        for (int i = 0; i < 6; i++) {
            sortBy(home, i / 2, i % 2);
            assertEquals("sort " + i, Arrays.asList(expected[i]), names(home, R.id.noteGroup_rv));
        }
        // The choice is made on this Home, then checked on a newly built Home, which must read it
        // back from storage.
        sortBy(home, 1, 0);
        assertEquals(Arrays.asList(expected[2]), names(home(), R.id.noteGroup_rv));
    }

    @Test
    public void gridListToggleIsRemembered() throws Exception {
        threeGroups();
        HomeActivity home = home();
        // Home starts with two columns, and the toggle switches to one.
        assertEquals(2, ((GridLayoutManager) list(home, R.id.noteGroup_rv).getLayoutManager()).getSpanCount());
        click(home, R.id.tool_grid);
        assertEquals(1, ((GridLayoutManager) list(home, R.id.noteGroup_rv).getLayoutManager()).getSpanCount());
        assertEquals(1, ((GridLayoutManager) list(home(), R.id.noteGroup_rv).getLayoutManager()).getSpanCount());
    }

    @Test
    public void searchByPartOfNameOrByDate() throws Exception {
        threeGroups();
        final HomeActivity home = home();
        click(home, R.id.tool_search);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_search).getVisibility());
        EditText search = home.findViewById(R.id.ed_search);
        // "PORT" matches part of "Passport" regardless of case. The filter result arrives through
        // posted work, hence waitFor.
        search.setText("PORT");
        waitFor(() -> names(home, R.id.noteGroup_rv).equals(Arrays.asList("Passport")));
        // Searching dd-MM-yyyy for five days ago matches Bank card's last page.
        search.setText(new SimpleDateFormat("dd-MM-yyyy").format(day(5)));
        waitFor(() -> names(home, R.id.noteGroup_rv).equals(Arrays.asList("Bank card")));
        search.setText("");
        waitFor(() -> names(home, R.id.noteGroup_rv).size() == 3);
        // Leaving search with its back button clears the text and the filter.
        search.setText("PORT");
        waitFor(() -> names(home, R.id.noteGroup_rv).size() == 1);
        click(home, R.id.tool_back1);
        waitFor(() -> names(home, R.id.noteGroup_rv).size() == 3);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void selectionCountsAndRenameChangesDbAndList() throws Exception {
        threeGroups();
        // Index 1 of this tag's groups is Passport, the second ID_Card group the fixture created.
        NoteGroup passport = DBManager.getInstance().getAllNoteByTag("ID_Card").get(1);
        HomeActivity home = home();
        click(home, R.id.tool_select);
        TextView count = home.findViewById(R.id.select_Title);
        row(home, R.id.noteGroup_rv, 0).performClick();
        assertEquals("1", count.getText().toString());
        // The rename button is shown only while exactly one document is selected. Rows 0 and 2 are
        // Bank card and Passport.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tool_edit).getVisibility());
        row(home, R.id.noteGroup_rv, 2).performClick();
        assertEquals("2", count.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tool_edit).getVisibility());
        // Tapping a selected row again unselects it.
        row(home, R.id.noteGroup_rv, 0).performClick();
        assertEquals("1", count.getText().toString());

        click(home, R.id.tool_edit);
        // The rename dialog is an androidx AlertDialog, not the android.app one that answer
        // expects.
        androidx.appcompat.app.AlertDialog rename = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_et)).setText("Tax 2024");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(names(home, R.id.noteGroup_rv).contains("Tax 2024"));
        assertFalse(names(home, R.id.noteGroup_rv).contains("Passport"));
        assertEquals("Tax 2024", DBManager.getInstance().getNoteGroupById(passport.id).name);
    }

    @Test
    public void shareSendsThePageImagesOfCheckedDocuments() throws Exception {
        threeGroups();
        HomeActivity home = home();
        // A long click opens selection with row 0 (Bank card) checked. The tap adds Contract: 2 +
        // 3 = 5 page images.
        row(home, R.id.noteGroup_rv, 0).performLongClick();
        row(home, R.id.noteGroup_rv, 1).performClick();
        click(home, R.id.tool_share);
        Intent send = started(home);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(5, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        // Sharing also leaves selection mode.
        assertEquals(View.GONE, home.findViewById(R.id.lay_select).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesRowsAndFiles() throws Exception {
        threeGroups();
        HomeActivity home = home();
        NoteGroup bank = DBManager.getInstance().getAllNoteByTag("ID_Card").get(0);
        row(home, R.id.noteGroup_rv, 0).performLongClick();
        click(home, R.id.tool_delete);
        // Cancelling keeps the document, and confirming deletes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(DBManager.getInstance().getNoteGroupById(bank.id));
        click(home, R.id.tool_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(DBManager.getInstance().getNoteGroupById(bank.id));
        // The fixture's copy of the notes still holds the page path, which must be gone from disk.
        assertFalse(new File(bank.notes.get(0).getImagePath().getPath()).exists());
        assertEquals(Arrays.asList("Contract", "Passport"), names(home, R.id.noteGroup_rv));

        // After the bulk delete, row 0 is Contract, then Passport. Removing both empties the list.
        rowMenu(home, R.id.noteGroup_rv, 0, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Passport"), names(home, R.id.noteGroup_rv));
        rowMenu(home, R.id.noteGroup_rv, 0, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
        // With nothing left, the select tool is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tool_select).getVisibility());
    }

    @Test
    public void noDocumentsShowsTheEmptyView() {
        HomeActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.noteGroup_rv).getVisibility());
    }

    @Test
    public void everyThirdOpenTriesAnInterstitialAndStillOpens() throws Exception {
        threeGroups();
        HomeActivity home = home();
        // Three opens move gClick through 1, 2, then back to 0 on the third, when an interstitial
        // is tried. Each open still starts NoteGroupActivity.
        for (int i = 1; i <= 3; i++) {
            row(home, R.id.noteGroup_rv, 0).performClick();
            idle();
            assertEquals(NoteGroupActivity.class.getName(), started(home).getComponent().getClassName());
            assertEquals(i % 3, AppUtility.gClick);
        }
    }

    /** Takes the adapter the app hands to the print service (PrintManager has no service here). */
    @Implements(PrintManager.class)
    public static class PrintCatcher {
        /**
         * The last adapter passed to print. Tests set it to null first so a new capture can be
         * detected.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    /** Runs the print adapter as the print service would and returns the bytes it writes. */
    static byte[] printed() throws Exception {
        File out = File.createTempFile("print", ".pdf");
        // Flags for the layout and write callbacks. Nothing waits, so the adapter must report both
        // before its calls return.
        final boolean[] done = new boolean[2];
        PrintCatcher.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        done[0] = true;
                    }
                }, null);
        // The descriptor closes after the write, so the file can be read complete.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE)) {
            PrintCatcher.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        public void onWriteFinished(PageRange[] pages) {
                            done[1] = true;
                        }
                    });
        }
        assertTrue(done[0] && done[1]);
        return Files.readAllBytes(out.toPath());
    }

    static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
        // matches. Example: "a/Type /Page b/Type /Page " splits into three pieces, giving 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    @Config(shadows = PrintCatcher.class)
    public void rowMenuPdfIsCreatedSharedOpenedAndPrinted() throws Exception {
        threeGroups();
        final HomeActivity home = home();
        // Row 1 in name order is Contract. Its PDF is built in the background and then shared with
        // ACTION_SEND.
        rowMenu(home, R.id.noteGroup_rv, 1, R.id.pdf);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent share = started(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        File pdf = new File(DBManager.getInstance().getAllNoteByTag("Single").get(0).pdfPath);
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // The trailing space excludes "/Type /Pages", so only the three page objects are counted.
        assertEquals(3, count(text, "/Type /Page "));
        assertTrue(text.contains("/Count 3"));

        rowMenu(home, R.id.noteGroup_rv, 1, R.id.pdf);
        // Choosing the same item a second time starts ACTION_VIEW on the PDF.
        Intent open = started(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());

        rowMenu(home, R.id.noteGroup_rv, 1, R.id.print);
        assertTrue(PrintCatcher.adapter instanceof PdfDocumentAdapter);
        // The adapter's output must match the stored PDF byte for byte.
        assertTrue(Arrays.equals(bytes, printed()));

        // Printing page 1 writes a one-page PDF under the document's PDF name; deleting a page leaves two.
        NoteGroupActivity pages = pages(DBManager.getInstance().getAllNoteByTag("Single").get(0));
        PrintCatcher.adapter = null;
        // This is the page screen's row menu, not Home's.
        rowMenu(pages, R.id.note_rv, 0, R.id.print);
        waitFor(() -> PrintCatcher.adapter != null);
        assertEquals(3, sharedPdfPages(home));
        rowMenu(pages, R.id.note_rv, 2, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, sharedPdfPages(home));
    }

    /** The page count of the PDF that Home's row menu shares for the "Single" document. */
    static int sharedPdfPages(final HomeActivity home) throws Exception {
        // Each call creates the PDF again through Home's row menu, so the count reflects the
        // document's current pages.
        rowMenu(home, R.id.noteGroup_rv, 1, R.id.pdf);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, started(home).getAction());
        File pdf = new File(DBManager.getInstance().getAllNoteByTag("Single").get(0).pdfPath);
        return count(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1), "/Type /Page ");
    }

    // --- A document's pages ---

    static NoteGroupActivity pages(NoteGroup group) {
        // The extra key is the class's simple name, "NoteGroup", matching what Home sends.
        Intent intent = new Intent(app(), NoteGroupActivity.class).putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(group));
        NoteGroupActivity activity = Robolectric.buildActivity(NoteGroupActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void pagesAreListedOpenPreviewAndAddStartsTheCamera() throws Exception {
        threeGroups();
        HomeActivity home = home();
        row(home, R.id.noteGroup_rv, 1).performClick();
        // The page screen is built from the intent Home started, as a user's tap would deliver it.
        NoteGroupActivity activity = Robolectric.buildActivity(NoteGroupActivity.class, started(home)).setup().get();
        idle();
        assertEquals("Contract", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(Arrays.asList("Contract_0.jpg", "Contract_1.jpg", "Contract_2.jpg"), names(activity, R.id.note_rv));

        row(activity, R.id.note_rv, 1).performClick();
        Intent preview = started(activity);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // Row 1 opens the preview on the second of three pages.
        assertEquals("2 / 3", ((TextView) shown.findViewById(R.id.preview_title)).getText().toString());

        click(activity, R.id.tool_add);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera is started for a result with request code 101.
        assertEquals(101, camera.requestCode);
        assertEquals("Contract", ((NoteGroup) Parcels.unwrap(camera.intent.getParcelableExtra("NoteGroup"))).name);
    }

    @Test
    public void gridListIsRememberedAndSearchFilters() throws Exception {
        threeGroups();
        final NoteGroupActivity activity = pages(DBManager.getInstance().getAllNoteByTag("Single").get(0));
        assertEquals(2, ((GridLayoutManager) list(activity, R.id.note_rv).getLayoutManager()).getSpanCount());
        click(activity, R.id.tool_grid);
        assertEquals(1, ((GridLayoutManager) list(activity, R.id.note_rv).getLayoutManager()).getSpanCount());
        // A newly built page screen must keep the one-column choice.
        NoteGroupActivity again = pages(DBManager.getInstance().getAllNoteByTag("Single").get(0));
        assertEquals(1, ((GridLayoutManager) list(again, R.id.note_rv).getLayoutManager()).getSpanCount());

        click(activity, R.id.tool_search);
        ((EditText) activity.findViewById(R.id.ed_search)).setText("_2");
        waitFor(() -> names(activity, R.id.note_rv).equals(Arrays.asList("Contract_2.jpg")));
    }

    @Test
    public void selectedPagesAreSharedAndDeleted() throws Exception {
        threeGroups();
        NoteGroup contract = DBManager.getInstance().getAllNoteByTag("Single").get(0);
        NoteGroupActivity activity = pages(contract);
        click(activity, R.id.tool_select);
        row(activity, R.id.note_rv, 0).performClick();
        row(activity, R.id.note_rv, 2).performClick();
        assertEquals("2", ((TextView) activity.findViewById(R.id.select_Title)).getText().toString());
        click(activity, R.id.tool_share);
        ArrayList<Uri> uris = started(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        // Sharing left selection mode, so it is entered again before deleting.
        click(activity, R.id.tool_select);
        row(activity, R.id.note_rv, 0).performClick();
        row(activity, R.id.note_rv, 2).performClick();
        click(activity, R.id.tool_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Contract_1.jpg"), names(activity, R.id.note_rv));
        assertEquals(1, DBManager.getInstance().getNoteGroupById(contract.id).notes.size());
        assertFalse(new File(contract.notes.get(0).getImagePath().getPath()).exists());
        // Pages remain, so the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletingTheLastPageDeletesTheDocumentAndCloses() throws Exception {
        threeGroups();
        // Passport has a single page, so deleting it leaves the document empty.
        NoteGroup passport = DBManager.getInstance().getAllNoteByTag("ID_Card").get(1);
        NoteGroupActivity activity = pages(passport);
        rowMenu(activity, R.id.note_rv, 0, R.id.delete);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(DBManager.getInstance().getNoteGroupById(passport.id));
        rowMenu(activity, R.id.note_rv, 0, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(DBManager.getInstance().getNoteGroupById(passport.id));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = PrintCatcher.class)
    public void pagePrintsAsOnePagePdf() throws Exception {
        threeGroups();
        NoteGroupActivity activity = pages(DBManager.getInstance().getAllNoteByTag("Single").get(0));
        PrintCatcher.adapter = null;
        rowMenu(activity, R.id.note_rv, 2, R.id.print);
        waitFor(() -> PrintCatcher.adapter != null);
        String text = new String(printed(), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // Printing one page writes a PDF whose page count is 1.
        assertTrue(text.contains("/Count 1"));
    }
}
