/*
 * Robolectric tests that drive the signature screens from their entry points, using real files in
 * the Const.FOLDERS sign and crop folders. They cover drawing and saving a signature PNG, the
 * signatures tab's list, search and image view, placing stickers on a preview page and writing
 * them into the page file, and recreating the image screen. Folders are emptied around every test
 * so file counts start from zero. Helpers launch Home with its preference and permissions set,
 * write solid-colour PNGs, send synthetic touches and pump the main looper. waitUntil polls for
 * results that background threads post back to the main looper.
 */
package com.tordenor.documentscanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.activity.HomeActivity;
import com.tordenor.documentscanner.activity.ImageActivity;
import com.tordenor.documentscanner.activity.PreviewActivity;
import com.tordenor.documentscanner.activity.SignActivity;
import com.tordenor.documentscanner.activity.SignatureActivity;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.utils.FileUtils;
import com.tordenor.documentscanner.views.SignatureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawing a signature, the signatures list and signing a page, from their real starts: Home's camera button on the
 * signatures tab, the signatures tab, a page preview's "sign". The static helpers are shared by the other Sign*Test
 * files and QrScannerTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignTest {

    /**
     * Runs both before and after each test, so files left by one test cannot change another test's
     * counts, such as signFiles().length being 0 and then 1.
     */
    @Before
    @After
    public void emptyFolders() {
        clearFolders();
    }

    // Drawing a signature
    @Test
    public void signatureDrawnFromHomeIsSavedInChosenColourAndCloses() throws Exception {
        HomeActivity home = home();
        // The signatures tab is selected first; after that the test expects the camera button to
        // start SignatureActivity.
        home.findViewById(R.id.menu_signature).performClick();
        idle();
        home.findViewById(R.id.fabCamera).performClick();
        // Robolectric only records the started intent, so the activity is built from it by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, next).setup().visible().get();
        idle();

        // The first save has nothing drawn, and the second follows a stroke and a clear. Both
        // count as an empty pad, so no file is written and the screen stays open.
        sign.findViewById(R.id.getsign).performClick();
        stroke(pad(sign), 20, 20, 120, 80);
        sign.findViewById(R.id.clear).performClick();
        sign.findViewById(R.id.getsign).performClick();
        assertEquals(0, signFiles().length);
        assertFalse(sign.isFinishing());

        sign.findViewById(R.id.color).performClick();
        idle();
        // The colour picker is shown through a DialogFragment tagged "dialog" in the platform
        // fragment manager, so its AlertDialog is reached through that fragment.
        AlertDialog picker = (AlertDialog) ((DialogFragment) sign.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // leaves keeps only non-ViewGroup descendants of the custom area, which are expected to be
        // exactly six swatches.
        List<View> swatches = leaves(picker.findViewById(android.R.id.custom), new ArrayList<View>());
        assertEquals(6, swatches.size());
        for (View swatch : swatches) {
            Rect shown = new Rect();
            assertTrue(swatch.getGlobalVisibleRect(shown));
            // Each swatch's visible area must equal its full area, so no swatch is clipped by the
            // dialog.
            assertEquals(swatch.getWidth() * swatch.getHeight(), shown.width() * shown.height());
        }
        swatches.get(5).performClick(); // orange
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        stroke(pad(sign), 20, 20, 120, 80);
        // The signature folder cannot be made: the loader goes and the screen stays for another try.
        File root = new File(Const.FOLDERS.SIGN_IMAGE_PATH).getParentFile();
        File aside = new File(root.getPath() + "_aside");
        // Moves the real folder aside and puts a plain file at its path, so creating the signature
        // folder fails. Each step of the && chain must succeed or the test stops here.
        assertTrue((root.isDirectory() || root.mkdirs()) && root.renameTo(aside) && root.createNewFile());
        sign.findViewById(R.id.getsign).performClick();
        idle();
        // The real folder is restored straight after the failed save, so the later steps and the
        // next tests use it.
        assertTrue(root.delete() && aside.renameTo(root));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Signature could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        // The orange stroke is still on the pad, so this retry saves it without redrawing.
        sign.findViewById(R.id.getsign).performClick();
        idle();

        File[] files = signFiles();
        assertEquals(1, files.length);
        // The name must be Sign_, eight digits, an underscore, then eight or nine digits and .png.
        assertTrue(files[0].getName(), files[0].getName().matches("Sign_\\d{8}_\\d{8,9}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        int opaque = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                int c = png.getPixel(x, y);
                if (Color.alpha(c) > 200) {
                    opaque++;
                    // Pixels with alpha above 200 must be orange: red over 200, green within 30 of
                    // 140, blue under 60. Soft stroke edges with lower alpha are skipped.
                    assertTrue(Color.red(c) > 200 && Math.abs(Color.green(c) - 140) < 30 && Color.blue(c) < 60);
                }
            }
        }
        // More than 100 opaque pixels shows that the stroke actually landed in the saved image.
        assertTrue(opaque > 100);
        assertTrue(sign.isFinishing());
    }

    // Signatures list
    @Test
    public void signaturesTabListsFilesSearchesAndOpensTappedImage() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.menu_signature).performClick();
        idle();
        // With the sign folder empty, the empty view is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());

        png("Alpha_20230105_120000123.png", Color.RED);
        png("beta_20240310_09000007.png", Color.BLUE);
        png("Sign_20220720_15300012.png", Color.GREEN);
        // Tapping the tab again reloads the list from the files written just above.
        home.findViewById(R.id.menu_signature).performClick();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.emptyView).getVisibility());
        // Each row shows the text before the first underscore and the yyyyMMdd part as dd-MM-yyyy.
        // For example, beta_20240310_09000007.png becomes "beta 10-03-2024".
        assertEquals("Alpha 05-01-2023|beta 10-03-2024|Sign 20-07-2022", rows(home));

        home.findViewById(R.id.tool_search).performClick();
        ((EditText) home.findViewById(R.id.ed_search)).setText("03-2024");
        final RecyclerView list = home.findViewById(R.id.noteGroup_rv);
        // Filtering finishes off the main thread, so the test polls until both the adapter count
        // and the laid-out children are down to one.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
            }
        });
        assertEquals("beta 10-03-2024", rows(home));
        list.getChildAt(0).findViewById(R.id.root_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        final ImageActivity image = Robolectric.buildActivity(ImageActivity.class, next).setup().visible().get();
        // The image is loaded in the background, so the test waits for a drawable.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) image.findViewById(R.id.image_view)).getDrawable() != null;
            }
        });
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // A blue centre pixel shows that the tapped beta file is the image that opened.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        image.onBackPressed();
        assertTrue(image.isFinishing());
    }

    // Signing a page
    @Test
    public void signOnPreviewPageWritesStickerIntoPage() throws Exception {
        // A white page with a blue stripe down its left quarter.
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        canvas.clipRect(0, 0, 75, 400);
        // The clip limits drawColor to x < 75, a quarter of the 300 px width.
        canvas.drawColor(Color.BLUE);
        File pageFile = new File(Const.FOLDERS.CROP_IMAGE_PATH, "page1.jpg");
        assertTrue(FileUtils.writeBitmap(page, pageFile.getPath()));
        // The page is registered as a one-page "Single" group, whose page name matches the file in
        // the crop folder.
        NoteGroup group = DBManager.getInstance().createNoteGroup("page1.jpg", "Single");
        // The 40x20 black PNG becomes the second signature in the strip.
        File saved = png("Saved_20240101_10000000.png", Color.BLACK);

        HomeActivity home = home();
        // The zeros and tens are the origin arguments the launcher takes. The resulting intent is
        // recorded on Home and built below.
        PreviewActivity.startPreviewActivity(group, 0, home, new int[]{0, 0}, 10, 10);
        ActivityController<PreviewActivity> previewController =
                Robolectric.buildActivity(PreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible();
        final ImageView previewImage = previewController.get().findViewById(R.id.preview_image);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return previewImage.getDrawable() != null;
            }
        });
        previewController.get().findViewById(R.id.preview_sign).performClick();
        SignActivity sign = signActivity(shadowOf(previewController.get()).getNextStartedActivity());
        View root = sign.findViewById(R.id.rl_content_root);
        View image = sign.findViewById(R.id.img_content_root);
        assertTrue(((ImageView) image).getDrawable() != null);
        // The content root must keep the page's 300/400 = 0.75 aspect, within 0.015.
        assertEquals(0.75, (double) root.getWidth() / root.getHeight(), 0.015);
        // The image view must cover the content root exactly, so touch positions on the layer map
        // onto the page.
        assertEquals(new Rect(root.getLeft(), root.getTop(), root.getRight(), root.getBottom()),
                new Rect(image.getLeft(), image.getTop(), image.getRight(), image.getBottom()));

        sign.findViewById(R.id.sign_new).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In the sign_new dialog, the drawing pad is the first child of linearLayout.
        stroke(((ViewGroup) dialog.findViewById(R.id.linearLayout)).getChildAt(0), 20, 20, 120, 80);
        dialog.findViewById(R.id.getsign).performClick();
        idle();
        ViewGroup layer = sign.findViewById(R.id.rl_sign_view);
        assertEquals(1, layer.getChildCount());
        // There are two files: the saved PNG plus the one just drawn, which was also added as the
        // first sticker.
        assertEquals(2, signFiles().length);
        RecyclerView strip = sign.findViewById(R.id.signGroup_rv);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Strip rows follow the order of FileUtils.sdcardImages, so the saved file's index there
        // picks its row.
        strip.getChildAt(FileUtils.sdcardImages.indexOf(saved.getAbsolutePath())).performClick();
        idle();
        assertEquals(2, layer.getChildCount());
        // The saved 40x20 black signature is dragged from the centre into the lower right quarter.
        int w = layer.getWidth();
        int h = layer.getHeight();
        // For a 300x400 layer, this is a press at (150, 200) and a release at (225, 300).
        touch(layer, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        touch(layer, MotionEvent.ACTION_MOVE, w * 3 / 4f, h * 3 / 4f);
        touch(layer, MotionEvent.ACTION_UP, w * 3 / 4f, h * 3 / 4f);

        shadowOf(sign).clickMenuItem(R.id.sign);
        // Advancing 600 ms of looper time also runs delayed tasks, which a plain idle() would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(sign.isFinishing());
        Bitmap signed = BitmapFactory.decodeFile(pageFile.getPath());
        assertEquals(0.75, (double) signed.getWidth() / signed.getHeight(), 0.015);
        int stripe = signed.getWidth() / 4;
        int misplaced = 0;
        int red = 0;
        for (int x = 0; x < signed.getWidth(); x++) {
            for (int y = 0; y < signed.getHeight(); y++) {
                int c = signed.getPixel(x, y);
                boolean blue = Color.blue(c) > 150 && Color.red(c) < 100;
                boolean white = Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
                // Away from the stripe edge by more than 3 px, the left side must not be white and
                // the right side must not be blue. The 3 px margin allows for blur from scaling at
                // the boundary.
                if (Math.abs(x - stripe) > 3 && (x < stripe ? white : blue)) misplaced++;
                if (Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) red++;
            }
        }
        assertEquals(0, misplaced); // no band, no shifted copy of the page
        assertEquals(0, red); // the edit frame's delete handle is not captured
        for (int dx = -15; dx <= 15; dx += 5) {
            for (int dy = -6; dy <= 6; dy += 3) {
                // Checks a 7x5 grid (dx from -15 to 15 in steps of 5, dy from -6 to 6 in steps of
                // 3) around the 3/4 point. That area lies in the white part of the page, so dark
                // pixels there come from the moved sticker.
                int c = signed.getPixel(signed.getWidth() * 3 / 4 + dx, signed.getHeight() * 3 / 4 + dy);
                assertTrue(Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80);
            }
        }

        // Pausing and resuming makes the preview show the page again. The test waits until its
        // height differs from the original 400, then expects the signed file's height.
        previewController.pause().resume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((BitmapDrawable) previewImage.getDrawable()).getBitmap().getHeight() != 400;
            }
        });
        assertEquals(signed.getHeight(), ((BitmapDrawable) previewImage.getDrawable()).getBitmap().getHeight());
    }

    // ---- shared helpers ----

    static HomeActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        // The prvcChk preference and the camera and storage permissions are set before Home is
        // built, so its startup sees them.
        new MyPreference(app).setBoolean(app, "prvcChk", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        idle();
        return home;
    }

    /** SignActivity from the intent PreviewFragment's "sign" sends, laid out with a size. */
    static SignActivity signActivity(Intent intent) {
        // Checks the intent's target first, so a wrong screen fails here rather than deep in
        // setup.
        assertEquals(SignActivity.class.getName(), intent.getComponent().getClassName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().visible().get();
        idle();
        return sign;
    }

    static void clearFolders() {
        // Only files directly inside the two folders are deleted. A missing folder makes listFiles
        // return null, and it is skipped.
        for (String folder : new String[]{Const.FOLDERS.SIGN_IMAGE_PATH, Const.FOLDERS.CROP_IMAGE_PATH}) {
            File[] files = new File(folder).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    static File[] signFiles() {
        File[] files = new File(Const.FOLDERS.SIGN_IMAGE_PATH).listFiles();
        // A missing folder counts as no files, so assertions can compare lengths with 0.
        return files == null ? new File[0] : files;
    }

    static File png(String name, int color) {
        // The default 40x20 size is what the signing test's sticker check relies on.
        return png(name, color, 40, 20);
    }

    static File png(String name, int color, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(Const.FOLDERS.SIGN_IMAGE_PATH, name);
        assertTrue(FileUtils.writeBitmap(b, f.getPath()));
        return f;
    }

    /**
     * Depth-first: a view is added only if it is not a ViewGroup, and then its children are
     * visited. The same list passed in is filled and returned.
     */
    static List<View> leaves(View view, List<View> found) {
        if (!(view instanceof ViewGroup)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            leaves(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    static View pad(SignatureActivity sign) {
        View pad = ((ViewGroup) sign.findViewById(R.id.linearLayout)).getChildAt(0);
        // Fails early if the first child is not the drawing pad, so strokes reach SignatureView.
        assertTrue(pad instanceof SignatureView);
        return pad;
    }

    /** "name date" of every row shown, in order, joined by "|". */
    static String rows(Activity home) {
        RecyclerView rv = home.findViewById(R.id.noteGroup_rv);
        StringBuilder sb = new StringBuilder();
        // Only attached children are read, so rows that are not laid out are left out.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            sb.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.noteName_tv)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.noteDate_tv)).getText());
        }
        return sb.toString();
    }

    static void stroke(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // Sends press, one move at the midpoint, then release. For example, (20,20) to (120,80)
        // moves through (70,50).
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event goes straight to dispatchTouchEvent, so x and y are in the view's own
        // coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads (Picasso, Filter) deliver to the main looper until done holds. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Makes at most 100 rounds. Each round sleeps 20 ms of real time for background threads,
        // then advances the main looper 100 ms. The final assert fails if the condition never
        // held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    // Signatures list: the image screen turned or recreated keeps one image page and shows the image again
    @Test
    public void imageScreenRecreatedKeepsOneImagePage() throws Exception {
        File file = png("Sign_20240101_10000000.png", Color.BLUE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts from a plain Activity with an empty list and the file path at position 0,
        // bypassing Home.
        ImageActivity.startPreviewActivity(new ArrayList<>(), file.getPath(), 0, caller, new int[]{0, 0}, 10, 10);
        ActivityController<ImageActivity> controller =
                Robolectric.buildActivity(ImageActivity.class, shadowOf(caller).getNextStartedActivity()).setup().visible();
        controller.recreate();
        final ImageActivity image = controller.get();
        // After recreate there must be exactly one fragment, so the image page is not added a
        // second time.
        assertEquals(1, image.getSupportFragmentManager().getFragments().size());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) image.findViewById(R.id.image_view)).getDrawable() != null;
            }
        });
    }
}
