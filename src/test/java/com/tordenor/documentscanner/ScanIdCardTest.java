/*
 * Drives the ID card flow on the shadowed back camera. CamActivity in card mode takes a front and
 * a back shot and hands both paths to IDScanActivity. That screen rotates pages, crops the front
 * through ScanIDPageActivity, and saves one combined image as an "ID_Card" group before opening
 * Share. A run where the output folder cannot be created must start nothing and leave no dialog
 * showing. A second test checks that IDCropActivity loads its bitmaps only when it is given two
 * pages.
 */
package com.tordenor.documentscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordenor.documentscanner.activity.CamActivity;
import com.tordenor.documentscanner.activity.IDCropActivity;
import com.tordenor.documentscanner.activity.IDScanActivity;
import com.tordenor.documentscanner.activity.ScanIDPageActivity;
import com.tordenor.documentscanner.activity.ShareActivity;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.main.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ID card: front and back shots, page edit, crop, and the combined image saved as an "ID_Card" document;
 * loading the two pages for IDCropActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanKit.DeviceCamera.class)
public class ScanIdCardTest {

    @Before
    public void setUp() {
        ScanKit.backCamera();
    }

    @Test
    public void frontAndBackAreEditedAndSavedAsOneIdCard() throws Exception {
        CamActivity left = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "card"));
        // After only the front page, back still finishes the screen.
        frontPage(left);
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "card"));
        // A new screen starts over at the front page; the earlier front shot is not carried over.
        assertEquals("Front Page", ((TextView) cam.findViewById(R.id.img_page)).getText().toString());
        frontPage(cam);
        // The second shot is the back page, after which both paths are sent under "images".
        ScanKit.shoot(cam, ScanKit.jpeg(200, 120));
        ScanKit.until(() -> shadowOf(cam).peekNextStartedActivity() != null);
        Intent toIdScan = shadowOf(cam).getNextStartedActivity();
        ArrayList<String> pages = toIdScan.getStringArrayListExtra("images");
        assertEquals(2, pages.size());
        // Saved pages are named Card_, eight digits, an underscore, eight or nine digits, then
        // .jpg.
        assertTrue(new File(pages.get(1)).getName().matches("Card_\\d{8}_\\d{8,9}\\.jpg"));
        // The camera closes itself once it has handed the pages on.
        ScanKit.until(cam::isFinishing);

        IDScanActivity idScan = ScanKit.start(IDScanActivity.class, toIdScan);
        // Both bitmaps load in the background, so the test waits for each of them.
        ScanKit.until(() -> ReflectionHelpers.getField(idScan, "bitmapFront") != null
                && ReflectionHelpers.getField(idScan, "bitmapBack") != null);
        // Choosing the front page shows only the front's edit tools.
        idScan.findViewById(R.id.frontPage).performClick();
        assertEquals(View.VISIBLE, idScan.findViewById(R.id.editFront).getVisibility());
        assertEquals(View.GONE, idScan.findViewById(R.id.editBack).getVisibility());
        // Turning right makes the 200x120 front 120 wide. The strongly red pixel expected near the
        // top-right at (115, 5) pins down the direction of the turn.
        idScan.findViewById(R.id.rotate_right_Front).performClick();
        Bitmap turned = ReflectionHelpers.getField(idScan, "bitmapFront");
        assertEquals(120, turned.getWidth());
        assertTrue(Color.red(turned.getPixel(115, 5)) > 200 && Color.green(turned.getPixel(115, 5)) < 80);
        // Turning left brings the width back to 200.
        idScan.findViewById(R.id.rotate_left_Front).performClick();
        assertEquals(200, ((Bitmap) ReflectionHelpers.getField(idScan, "bitmapFront")).getWidth());

        idScan.findViewById(R.id.cropFront).performClick();
        Intent toCrop = shadowOf(idScan).getNextStartedActivity();
        // The crop screen gets the front page's own path.
        assertEquals(pages.get(0), toCrop.getStringExtra("path"));
        ScanIDPageActivity pageCrop = ScanKit.start(ScanIDPageActivity.class, toCrop);
        View crop = ScanKit.cropView(pageCrop);
        // Moving corner 3 to (150, 100) narrows the crop. Saving writes the result back over the
        // same file, which is then 150 wide.
        ScanKit.dragCorner(crop, 3, 150, 100);
        pageCrop.findViewById(R.id.crop_ok).performClick();
        ScanKit.until(pageCrop::isFinishing);
        assertEquals(150, BitmapFactory.decodeFile(pages.get(0)).getWidth());

        // The crop folder is replaced by a link pointing under the back page's file.
        SignTest.clearFolders();
        File cropFolder = new File(Const.FOLDERS.CROP_IMAGE_PATH);
        cropFolder.delete();
        // The documents folder cannot be made: its path leads through a file.
        Files.createSymbolicLink(cropFolder.toPath(), new File(pages.get(1), "x").toPath());
        idScan.findViewById(R.id.tool_next).performClick();
        // After the failed save the latest dialog is no longer showing and no screen was started.
        ScanKit.idle(1600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(idScan).peekNextStartedActivity());
        // Removing the link lets the second attempt create the folder and save.
        assertTrue(cropFolder.delete());
        idScan.findViewById(R.id.tool_next).performClick();
        ScanKit.until(() -> shadowOf(idScan).peekNextStartedActivity() != null);
        Intent toShare = shadowOf(idScan).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        // The two pages become exactly one group, tagged "ID_Card".
        List<NoteGroup> groups = DBManager.getInstance().getAllNoteGroups();
        assertEquals(1, groups.size());
        assertEquals("ID_Card", groups.get(0).tag);
        // Share receives the combined image's path under ShareActivity's simple name. The file
        // sits in the crop folder, is named with the ID_Card_ prefix and decodes as an image.
        File combined = new File(toShare.getStringExtra(ShareActivity.class.getSimpleName()));
        assertEquals(Const.FOLDERS.CROP_IMAGE_PATH, combined.getParent());
        assertTrue(combined.getName().startsWith("ID_Card_"));
        assertTrue(BitmapFactory.decodeFile(combined.getPath()) != null);
    }

    @Test
    public void idCropLoadsBothPagesOnlyWhenGivenTwo() throws Exception {
        // Two card pages written straight into the documents folder, bypassing the camera.
        File front = ScanKit.file(new File(Const.FOLDERS.PATH, "Card_20240101_10000000.jpg"), ScanKit.jpeg(200, 120));
        File back = ScanKit.file(new File(Const.FOLDERS.PATH, "Card_20240101_10000100.jpg"), ScanKit.jpeg(200, 120));
        IDCropActivity both = ScanKit.start(IDCropActivity.class, idCropIntent(front.getPath(), back.getPath()));
        // With two paths, both bitmaps get loaded.
        ScanKit.until(() -> ReflectionHelpers.getField(both, "bitmapFront") != null
                && ReflectionHelpers.getField(both, "bitmapBack") != null);
        IDCropActivity one = ScanKit.start(IDCropActivity.class, idCropIntent(front.getPath()));
        // With one path, neither bitmap is set even after a second of idling.
        ScanKit.idle(1000);
        assertNull(ReflectionHelpers.getField(one, "bitmapFront"));
        assertNull(ReflectionHelpers.getField(one, "bitmapBack"));
    }

    /** Scans the front page; the label then asks for the back. */
    private static void frontPage(CamActivity cam) throws InterruptedException {
        // Puts the screen into ID scanning before the shot.
        cam.findViewById(R.id.scanId).performClick();
        ScanKit.shoot(cam, ScanKit.jpeg(200, 120));
        TextView label = cam.findViewById(R.id.img_page);
        // Returns only once the label asks for the back page, so the next shot is taken as the
        // back.
        ScanKit.until(() -> "Back Page".contentEquals(label.getText()));
    }

    private static Intent idCropIntent(String... pages) {
        // Passes the paths in the given order under "images", as the ID screens read them.
        return new Intent(RuntimeEnvironment.getApplication(), IDCropActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(pages)));
    }
}
