/*
 * Robolectric tests of the signature features: SignGroup reads a name and date from a file name,
 * orders with four comparators and survives a Parcel; the Home screen's signature tab sorts,
 * switches grid width, filters by search, selects, deletes, shares and renames; and SignActivity
 * stacks chosen signatures as stickers. Files and screens come from SignTest's static helpers
 * (png, home, rows, idle, touch, signFiles, waitUntil), and rows renders the visible list as "name
 * dd-MM-yyyy" entries joined by "|". Folders are emptied before and after each test, so no test
 * sees another's files.
 */
package com.tordenor.documentscanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.activity.HomeActivity;
import com.tordenor.documentscanner.activity.SignActivity;
import com.tordenor.documentscanner.db.models.SignGroup;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.tordenor.documentscanner.SignTest.home;
import static com.tordenor.documentscanner.SignTest.idle;
import static com.tordenor.documentscanner.SignTest.png;
import static com.tordenor.documentscanner.SignTest.rows;
import static com.tordenor.documentscanner.SignTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the signature screens rest on: file-name parsing and ordering, the list's sort / grid / selection / rename /
 * delete / share, and the sticker layer's delete and front ordering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignRulesTest {

    /**
     * Both annotations run this, so each test starts and also leaves the folders empty.
     */
    @Before
    @After
    public void emptyFolders() {
        SignTest.clearFolders();
    }

    @Test
    public void signGroupTakesNameAndDateFromFileNameAndSorts() throws Exception {
        // The last two underscore parts are the date and a number, so the name keeps its own
        // underscore ("My_Contract") and 20230105 reads as 5 January 2023.
        SignGroup underscored = new SignGroup("/s/My_Contract_20230105_120000123.png");
        assertEquals("My_Contract", underscored.name);
        assertEquals("05-01-2023", new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(underscored.signedAt));
        // An unparseable date part still yields the name, and the date falls back to about now
        // (within a minute).
        SignGroup badDate = new SignGroup("/s/Sign_2023xx05_1.png");
        assertEquals("Sign", badDate.name);
        assertTrue(Math.abs(badDate.signedAt.getTime() - new Date().getTime()) < 60000);

        SignGroup a = new SignGroup("/s/alpha_20240101_1.png");
        SignGroup b = new SignGroup("/s/Beta_20220101_1.png");
        SignGroup c = new SignGroup("/s/gamma_20230101_1.png");
        List<SignGroup> list = new ArrayList<>(Arrays.asList(c, a, b));
        // Name order ignores case: alpha, Beta, gamma; ordered by character codes, "Beta" would
        // come before "alpha".
        Collections.sort(list, SignGroup.atozComparator);
        assertEquals(Arrays.asList(a, b, c), list);
        Collections.sort(list, SignGroup.ztoaComparator);
        assertEquals(Arrays.asList(c, b, a), list);
        // Newest first by date: a (2024), c (2023), b (2022); oldest first is the reverse.
        Collections.sort(list, SignGroup.newToOldComparator);
        assertEquals(Arrays.asList(a, c, b), list);
        Collections.sort(list, SignGroup.oldToNewComparator);
        assertEquals(Arrays.asList(b, c, a), list);

        // Passed through a Parcel (as in an intent), the date comes back and still sorts.
        Parcel parcel = Parcel.obtain();
        // The list is b, c, a after the last sort, so index 1 of the copy is c.
        parcel.writeTypedList(list);
        parcel.setDataPosition(0);
        List<SignGroup> back = parcel.createTypedArrayList(SignGroup.CREATOR);
        assertEquals(c.signedAt, back.get(1).signedAt);
        Collections.sort(back, SignGroup.newToOldComparator);
        assertEquals("alpha gamma Beta", back.get(0).name + " " + back.get(1).name + " " + back.get(2).name);
    }

    @Test
    public void sortAndGridChoicesApplyAndAreRemembered() {
        threeFiles();
        HomeActivity home = signTab();
        // Option 0 with order 1 gives Sign, beta, Alpha, which is names in descending order
        // without regard to case.
        sort(home, 0, 1);
        assertEquals("Sign 20-07-2022|beta 10-03-2024|Alpha 05-01-2023", rows(home));
        // Option 1 orders by date: order 0 oldest first (2022, 2023, 2024), order 1 newest first.
        sort(home, 1, 0);
        assertEquals("Sign 20-07-2022|Alpha 05-01-2023|beta 10-03-2024", rows(home));
        sort(home, 1, 1);
        assertEquals("beta 10-03-2024|Alpha 05-01-2023|Sign 20-07-2022", rows(home));
        assertEquals(2, span(home));
        // The grid switch turns the two-column list into one column.
        home.findViewById(R.id.tool_grid).performClick();
        idle();
        assertEquals(1, span(home));

        // A fresh Home screen keeps the last sort and the single column, so both choices outlive
        // the activity.
        HomeActivity again = signTab();
        assertEquals("beta 10-03-2024|Alpha 05-01-2023|Sign 20-07-2022", rows(again));
        assertEquals(1, span(again));
    }

    @Test
    public void leavingSearchWithBackClearsTheFilter() throws Exception {
        threeFiles();
        HomeActivity home = signTab();
        home.findViewById(R.id.tool_search).performClick();
        EditText search = home.findViewById(R.id.ed_search);
        search.setText("beta");
        // Typing filters the list to the one matching row, which is awaited rather than checked at
        // once.
        SignTest.waitUntil(() -> rows(home).equals("beta 10-03-2024"));
        home.findViewById(R.id.tool_back1).performClick();
        SignTest.waitUntil(() -> rows(home).split("\\|").length == 3);
        // Leaving search both restores all three rows and empties the search text.
        assertEquals("", search.getText().toString());
    }

    @Test
    public void cancelledSelectionIsForgottenAndDeleteAsksFirst() {
        threeFiles();
        HomeActivity home = signTab();
        // A long click starts selection with row 0 and a plain click adds row 1, so the title
        // shows the count 2.
        row(home, 0).performLongClick();
        row(home, 1).performClick();
        assertEquals("2", selectTitle(home));
        home.findViewById(R.id.tool_back2).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.lay_select).getVisibility());

        row(home, 2).performLongClick();
        // After cancelling, a new long click counts 1, so the earlier two picks were dropped.
        assertEquals("1", selectTitle(home));
        home.findViewById(R.id.tool_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, SignTest.signFiles().length);
        home.findViewById(R.id.tool_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Alpha 05-01-2023|beta 10-03-2024", rows(home));
        assertFalse(new File(Const.FOLDERS.SIGN_IMAGE_PATH, "Sign_20220720_15300012.png").exists());
        assertEquals(2, SignTest.signFiles().length);
    }

    @Test
    public void shareSendsTheSelectedFile() {
        threeFiles();
        HomeActivity home = signTab();
        // Row 1 here is beta, whose file the share must send.
        row(home, 1).performLongClick();
        home.findViewById(R.id.tool_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent carries the file as a list of stream Uris, with one entry for one
        // selected row.
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).toString().endsWith("/beta_20240310_09000007.png"));
    }

    @Test
    public void renameRenamesTheFileAndKeepsItsDateAndPixels() {
        threeFiles();
        HomeActivity home = signTab();
        row(home, 0).performLongClick();
        home.findViewById(R.id.tool_edit).performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.rename_et);
        // An empty name is refused: the dialog stays open and the field shows an error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a valid name!", String.valueOf(name.getError()));

        // The space becomes an underscore and the original date and number part is kept in the new
        // file name.
        name.setText("My Contract");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        File renamed = new File(Const.FOLDERS.SIGN_IMAGE_PATH, "My_Contract_20230105_120000123.png");
        assertTrue(renamed.exists());
        assertFalse(new File(Const.FOLDERS.SIGN_IMAGE_PATH, "Alpha_20230105_120000123.png").exists());
        // The renamed file still holds the red signature, so its pixels moved with it.
        assertEquals(Color.RED, BitmapFactory.decodeFile(renamed.getPath()).getPixel(5, 5));
        assertEquals("beta 10-03-2024|My_Contract 05-01-2023|Sign 20-07-2022", rows(home));
    }

    @Test
    public void touchedStickerComesToFrontAndOnlyTheEditedOneDeletes() {
        png("Wide_20240101_1.png", Color.GREEN, 100, 40);
        png("Small_20240102_1.png", Color.BLACK, 60, 30);
        File page = new File(Const.FOLDERS.CROP_IMAGE_PATH, "p.jpg");
        Bitmap white = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        FileUtils.writeBitmap(white, page.getPath());
        SignActivity sign = SignTest.signActivity(new Intent(home(), SignActivity.class)
                .putExtra("image", Uri.fromFile(page).toString()).putExtra("path", page.getPath()));
        RecyclerView strip = sign.findViewById(R.id.signGroup_rv);
        // The strip's order comes from FileUtils.sdcardImages, so the children are picked by name
        // to tap Wide first and Small second, making Small the top sticker.
        String first = FileUtils.sdcardImages.get(0);
        strip.getChildAt(first.contains("Wide") ? 0 : 1).performClick();
        strip.getChildAt(first.contains("Wide") ? 1 : 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // next frame lays the stickers out
        ViewGroup layer = sign.findViewById(R.id.rl_sign_view);
        View wide = layer.getChildAt(0);
        View small = layer.getChildAt(1);
        // The checks below use points relative to the layer's centre.
        float cx = layer.getWidth() / 2f;
        float cy = layer.getHeight() / 2f;

        // drag the small (top, edited) sticker 80 px down, then touch the wide one it uncovered
        touch(layer, MotionEvent.ACTION_DOWN, cx, cy);
        touch(layer, MotionEvent.ACTION_MOVE, cx, cy + 80);
        touch(layer, MotionEvent.ACTION_UP, cx, cy + 80);
        // Wide is 100 wide and Small 60, so 45 px left of centre touches only Wide, now that Small
        // has moved down.
        touch(layer, MotionEvent.ACTION_DOWN, cx - 45, cy);
        touch(layer, MotionEvent.ACTION_UP, cx - 45, cy);
        // Touching a sticker moves it to the last child, which is drawn on top.
        assertEquals(wide, layer.getChildAt(1));
        Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(drawn));
        assertEquals(Color.BLACK, drawn.getPixel((int) cx, (int) cy + 80)); // small was moved
        assertEquals(Color.RED, drawn.getPixel((int) cx - 50, (int) cy - 20)); // wide's delete handle
        assertNotEquals(Color.RED, drawn.getPixel((int) cx - 30, (int) cy + 65)); // small's is gone

        // Pressing Wide's delete handle removes only Wide, leaving Small as the sole child.
        touch(layer, MotionEvent.ACTION_DOWN, cx - 50, cy - 20);
        assertEquals(1, layer.getChildCount());
        assertEquals(small, layer.getChildAt(0));
    }

    // ---- helpers ----

    private static void threeFiles() {
        // Dated 2023-01-05, 2024-03-10 and 2022-07-20, with differing case, so name and date
        // orders differ.
        png("Alpha_20230105_120000123.png", Color.RED);
        png("beta_20240310_09000007.png", Color.BLUE);
        png("Sign_20220720_15300012.png", Color.GREEN);
    }

    private static HomeActivity signTab() {
        HomeActivity home = home();
        // Switches Home to its signature tab and lets the list load.
        home.findViewById(R.id.menu_signature).performClick();
        idle();
        return home;
    }

    private static void sort(HomeActivity home, int by, int order) {
        home.findViewById(R.id.tool_sort).performClick();
        idle();
        // Picks the sort field by its index in the option list and the direction by its index in
        // the order list, then confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.rv_recycler_option)).getChildAt(by).performClick();
        ((RecyclerView) dialog.findViewById(R.id.rv_recycler_order)).getChildAt(order).performClick();
        dialog.findViewById(R.id.btnPositive).performClick();
        idle();
    }

    private static int span(HomeActivity home) {
        // The number of columns of the list's grid.
        return ((GridLayoutManager) ((RecyclerView) home.findViewById(R.id.noteGroup_rv)).getLayoutManager()).getSpanCount();
    }

    private static View row(HomeActivity home, int index) {
        // Idles first so the list has laid out its rows; the index counts laid-out children.
        idle();
        return ((RecyclerView) home.findViewById(R.id.noteGroup_rv)).getChildAt(index).findViewById(R.id.root_layout);
    }

    private static String selectTitle(HomeActivity home) {
        // The selection bar's title, which shows how many rows are selected.
        return ((TextView) home.findViewById(R.id.select_Title)).getText().toString();
    }
}
