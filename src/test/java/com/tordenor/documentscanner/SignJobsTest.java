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
import android.graphics.Color;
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

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15-J17 from their real starts: Home's camera button on the signatures tab, the signatures tab, a page
 * preview's "sign". The static helpers are shared by the other Sign*Test files and QrScannerJobTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignJobsTest {

    @Before
    @After
    public void emptyFolders() {
        clearFolders();
    }

    // J15
    @Test
    public void signatureDrawnFromHomeIsSavedInChosenColourAndCloses() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.menu_signature).performClick();
        idle();
        home.findViewById(R.id.fabCamera).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, next).setup().visible().get();
        idle();

        sign.findViewById(R.id.getsign).performClick();
        stroke(pad(sign), 20, 20, 120, 80);
        sign.findViewById(R.id.clear).performClick();
        sign.findViewById(R.id.getsign).performClick();
        assertEquals(0, signFiles().length);
        assertFalse(sign.isFinishing());

        sign.findViewById(R.id.color).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) sign.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(2).performClick(); // red
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        stroke(pad(sign), 20, 20, 120, 80);
        sign.findViewById(R.id.getsign).performClick();
        idle();

        File[] files = signFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("Sign_\\d{8}_\\d{8,9}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        int opaque = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                int c = png.getPixel(x, y);
                if (Color.alpha(c) > 200) {
                    opaque++;
                    assertTrue(Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
                }
            }
        }
        assertTrue(opaque > 100);
        assertTrue(sign.isFinishing());
    }

    // J16
    @Test
    public void signaturesTabListsFilesSearchesAndOpensTappedImage() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.menu_signature).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());

        png("Alpha_20230105_120000123.png", Color.RED);
        png("beta_20240310_09000007.png", Color.BLUE);
        png("Sign_20220720_15300012.png", Color.GREEN);
        home.findViewById(R.id.menu_signature).performClick();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.emptyView).getVisibility());
        assertEquals("Alpha 05-01-2023|beta 10-03-2024|Sign 20-07-2022", rows(home));

        home.findViewById(R.id.tool_search).performClick();
        ((EditText) home.findViewById(R.id.ed_search)).setText("03-2024");
        final RecyclerView list = home.findViewById(R.id.noteGroup_rv);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
            }
        });
        assertEquals("beta 10-03-2024", rows(home));
        list.getChildAt(0).findViewById(R.id.root_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        final ImageActivity image = Robolectric.buildActivity(ImageActivity.class, next).setup().visible().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) image.findViewById(R.id.image_view)).getDrawable() != null;
            }
        });
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        image.onBackPressed();
        assertTrue(image.isFinishing());
    }

    // J17
    @Test
    public void signOnPreviewPageWritesStickerIntoPage() throws Exception {
        Bitmap white = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File pageFile = new File(Const.FOLDERS.CROP_IMAGE_PATH, "page1.jpg");
        assertTrue(FileUtils.writeBitmap(white, pageFile.getPath()));
        NoteGroup group = DBManager.getInstance().createNoteGroup("page1.jpg", "Single");
        png("Saved_20240101_10000000.png", Color.BLACK);

        HomeActivity home = home();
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
        assertTrue(((ImageView) sign.findViewById(R.id.img_content_root)).getDrawable() != null);

        sign.findViewById(R.id.sign_new).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        stroke(((ViewGroup) dialog.findViewById(R.id.linearLayout)).getChildAt(0), 20, 20, 120, 80);
        dialog.findViewById(R.id.getsign).performClick();
        idle();
        ViewGroup layer = sign.findViewById(R.id.rl_sign_view);
        assertEquals(1, layer.getChildCount());
        assertEquals(2, signFiles().length);
        RecyclerView strip = sign.findViewById(R.id.signGroup_rv);
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.getChildAt(0).performClick();
        assertEquals(2, layer.getChildCount());

        shadowOf(sign).clickMenuItem(R.id.sign);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(sign.isFinishing());
        Bitmap signed = BitmapFactory.decodeFile(pageFile.getPath());
        int dark = 0;
        int red = 0;
        for (int x = 0; x < signed.getWidth(); x++) {
            for (int y = 0; y < signed.getHeight(); y++) {
                int c = signed.getPixel(x, y);
                if (Color.red(c) < 80 && Color.green(c) < 80) dark++;
                if (Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) red++;
            }
        }
        assertTrue(dark > 100);
        assertEquals(0, red); // the edit frame's delete handle is not captured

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
        new MyPreference(app).setBoolean(app, "prvcChk", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        idle();
        return home;
    }

    /** SignActivity from the intent PreviewFragment's "sign" sends, laid out with a size. */
    static SignActivity signActivity(Intent intent) {
        assertEquals(SignActivity.class.getName(), intent.getComponent().getClassName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().visible().get();
        idle();
        return sign;
    }

    static void clearFolders() {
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
        return files == null ? new File[0] : files;
    }

    static File png(String name, int color) {
        return png(name, color, 40, 20);
    }

    static File png(String name, int color, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(Const.FOLDERS.SIGN_IMAGE_PATH, name);
        assertTrue(FileUtils.writeBitmap(b, f.getPath()));
        return f;
    }

    static View pad(SignatureActivity sign) {
        View pad = ((ViewGroup) sign.findViewById(R.id.linearLayout)).getChildAt(0);
        assertTrue(pad instanceof SignatureView);
        return pad;
    }

    /** "name date" of every row shown, in order, joined by "|". */
    static String rows(Activity home) {
        RecyclerView rv = home.findViewById(R.id.noteGroup_rv);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            sb.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.noteName_tv)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.noteDate_tv)).getText());
        }
        return sb.toString();
    }

    static void stroke(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads (Picasso, Filter) deliver to the main looper until done holds. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }
}
