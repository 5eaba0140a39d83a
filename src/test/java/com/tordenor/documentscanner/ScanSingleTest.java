/*
 * Robolectric tests that drive the single-page scan through real screens: CamActivity captures or
 * imports a picture, ScannerActivity rotates and crops it, FilterActivity filters and saves it as
 * a NoteGroup, and ShareActivity shows, shares or extends it. Each step takes the intent the
 * previous screen started and starts the next screen with it through ScanKit.start, so the file
 * paths in the extras carry the page from screen to screen. ScanKit's DeviceCamera holds static
 * state, the pending JPEG callback and the busy flag, which backCamera resets before each test.
 * Asynchronous saving is awaited with ScanKit.until, which advances the main looper's clock and
 * sleeps briefly until a condition holds.
 */
package com.tordenor.documentscanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tordenor.documentscanner.activity.CamActivity;
import com.tordenor.documentscanner.activity.FilterActivity;
import com.tordenor.documentscanner.activity.HomeActivity;
import com.tordenor.documentscanner.activity.ScannerActivity;
import com.tordenor.documentscanner.activity.ShareActivity;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.utils.SavingBitmapTask;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Single scan, gallery import, share screen, and the crop rules they rest on; ScanKit below is the
 * setup all scan tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanKit.DeviceCamera.class)
public class ScanSingleTest {

    /**
     * Runs before every test, so each one starts with a free camera, the same sizes and flash, and
     * no JPEG callback left over from an earlier test.
     */
    @Before
    public void setUp() {
        ScanKit.backCamera();
    }

    @Test
    public void singleShotIsCroppedFilteredAndSavedAsPage() throws Exception {
        // Builds the intent the way the app's own static launcher does, with no group, so this
        // capture starts a new document.
        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        // Delivers a 200x150 white JPEG whose top-left 50x37.5 block is red; the later pixel
        // checks find that block after rotation and cropping.
        ScanKit.shoot(cam, ScanKit.jpeg(200, 150));
        // The picture is written in the background, so the hand-off to the scanner can only be
        // checked once some activity has been started.
        ScanKit.until(() -> shadowOf(cam).peekNextStartedActivity() != null);
        Intent toScanner = shadowOf(cam).getNextStartedActivity();
        String photo = toScanner.getStringExtra("path");
        assertEquals(Const.FOLDERS.PATH, new File(photo).getParent());
        // The saved name is "Single_", eight digits, an underscore, eight or nine digits and
        // ".jpg"; the file name is passed as the failure message.
        assertTrue(new File(photo).getName(), new File(photo).getName().matches("Single_\\d{8}_\\d{8,9}\\.jpg"));
        assertTrue(cam.isFinishing());

        ScannerActivity scanner = ScanKit.start(ScannerActivity.class, toScanner);
        View crop = ScanKit.cropView(scanner);
        // Turning right makes the 200x150 page 150x200, which is why the wait below is for a
        // displayed width of 150.
        scanner.findViewById(R.id.crop_rotate_right).performClick();
        ScanKit.until(() -> ScanKit.shown(crop).getWidth() == 150);
        // Moves the top-left corner to (30, 20) in page coordinates while the other corners stay
        // at the page corners, so the crop is 150-30 = 120 wide and 200-20 = 180 high, as asserted
        // below.
        ScanKit.dragCorner(crop, 0, 30, 20);
        scanner.findViewById(R.id.crop_ok).performClick();
        ScanKit.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent toFilter = shadowOf(scanner).getNextStartedActivity();
        Bitmap cropped = BitmapFactory.decodeFile(toFilter.getStringExtra("path"));
        assertEquals(120, cropped.getWidth());
        assertEquals(180, cropped.getHeight());

        FilterActivity filter = ScanKit.start(FilterActivity.class, toFilter);
        ImageView image = filter.findViewById(R.id.filter_image);
        ScanKit.until(() -> image.getDrawable() instanceof BitmapDrawable);
        // Traced: turned clockwise, the red block covers x 112.5..150 and y 0..50 of the 150x200
        // page; page point (140, 25) minus the crop offset (30, 20) gives (110, 5), which must
        // still be red before filtering.
        int before = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(110, 5);
        assertTrue(Color.red(before) > 200 && Color.green(before) < 80);
        // The grey filter is applied without a wait, and the same pixel must come out with equal
        // channels and a red value below 150.
        filter.findViewById(R.id.filter_grey).performClick();
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(110, 5);
        assertTrue(Color.red(pixel) < 150 && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
        // Confirming saves the page, and the next screen is started only after that save, so the
        // database check below follows the wait.
        filter.findViewById(R.id.filter_ok).performClick();
        ScanKit.until(() -> shadowOf(filter).peekNextStartedActivity() != null);
        List<NoteGroup> groups = DBManager.getInstance().getAllNoteGroups();
        assertEquals(1, groups.size());
        assertEquals("Single", groups.get(0).tag);
        Intent toShare = shadowOf(filter).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());

        ShareActivity share = ScanKit.start(ShareActivity.class, toShare);
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_final)).getDrawable()).getBitmap();
        // The shared page keeps the cropped width of 120, so saving did not resize it.
        assertEquals(120, shown.getWidth());
    }

    @Test
    public void pickedFileOrContentImageContinuesIntoTheScannerAsACopy() throws Exception {
        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        // The file source is 200x150 and the content source 160x120, so the width shown in the
        // crop view tells which of the two was loaded.
        File picked = ScanKit.file(new File(cam.getCacheDir(), "picked.jpg"), ScanKit.jpeg(200, 150));
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(cam.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(ScanKit.jpeg(160, 120)));
        for (Uri uri : new Uri[]{Uri.fromFile(picked), content}) {
            cam.findViewById(R.id.action_gallery).performClick();
            // The gallery button starts a GET_CONTENT request for a result rather than a plain
            // activity.
            ShadowActivity.IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // Clears the record so the wait below sees only the scanner intent that follows the
            // result, not the picker request.
            shadowOf(cam).clearNextStartedActivities();
            shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
            ScanKit.until(() -> shadowOf(cam).peekNextStartedActivity() != null);
            Intent toScanner = ScanKit.sent(cam);
            assertEquals(ScannerActivity.class.getName(), toScanner.getComponent().getClassName());
            // Both sources are copied into the app's photo folder before the scanner sees them.
            assertEquals(Const.FOLDERS.PATH, new File(toScanner.getStringExtra("path")).getParent());
            ScannerActivity scanner = ScanKit.start(ScannerActivity.class, toScanner);
            // The shown width equals the source's own width, 160 or 200, so an imported picture is
            // not turned the way a camera picture is.
            assertEquals(uri == content ? 160 : 200, ScanKit.shown(ScanKit.cropView(scanner)).getWidth());
        }
        // The picked file is still in place, so importing copied it instead of moving it.
        assertTrue(picked.exists());
    }

    @Test
    public void shareScreenShowsSharesGoesHomeAndAddsToTheGroup() throws Exception {
        // A group saved through the app's own SavingBitmapTask, holding one 200x150 page.
        NoteGroup group = ScanKit.savedPage("Single_20240101_10000000.jpg");
        String page = new File(Const.FOLDERS.CROP_IMAGE_PATH, "Single_20240101_10000000.jpg").getAbsolutePath();
        ShareActivity share = ScanKit.start(ShareActivity.class, ScanKit.shareIntent(group, page));
        assertEquals(200, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_final)).getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser; the real send intent is its EXTRA_INTENT.
        Intent chooser = ScanKit.sent(share);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content Uri under the app's provider authority, not a raw file Uri.
        assertEquals("com.tordenor.documentscanner.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Masking with both flags ignores any other flags the intent carries, but fails if either
        // of the two is missing.
        int clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // The home button and the continue text both must open HomeActivity on a fresh task.
        for (int button : new int[]{R.id.btnHome, R.id.txt_continue}) {
            share.findViewById(button).performClick();
            Intent home = ScanKit.sent(share);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(clearTask, home.getFlags() & clearTask);
        }
        // "Add" reopens the camera for a result with type "Single" and the same group, so the next
        // page joins this document.
        share.findViewById(R.id.txt_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(CamActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("Single", add.intent.getStringExtra(CamActivity.CAM_TYPE));
        // The group travels wrapped by Parceler under the key NoteGroup's simple class name; only
        // its id is compared.
        NoteGroup passed = Parcels.unwrap(add.intent.getParcelableExtra(NoteGroup.class.getSimpleName()));
        assertEquals(group.id, passed.id);

        File notAnImage = ScanKit.file(new File(Const.FOLDERS.CROP_IMAGE_PATH, "broken.jpg"), new byte[]{1, 2, 3});
        // A three-byte file is not a decodable image, and ShareActivity must finish at once
        // instead of showing it.
        assertTrue(ScanKit.start(ShareActivity.class, ScanKit.shareIntent(group, notAnImage.getPath())).isFinishing());
    }

    @Test
    public void cropScreenTurnsLeftAndKeepsTheCornersARectangleInsideThePage() throws Exception {
        // The photo is placed directly in the photo folder and the intent marks it as from the
        // camera, so the test starts at the crop screen.
        File photo = ScanKit.file(new File(Const.FOLDERS.PATH, "Single_20240101_10000000.jpg"), ScanKit.jpeg(200, 150));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("path", photo.getPath()).putExtra("name", photo.getName()).putExtra("from_camera", true);
        ScannerActivity scanner = ScanKit.start(ScannerActivity.class, intent);
        View crop = ScanKit.cropView(scanner);
        scanner.findViewById(R.id.crop_rotate_left).performClick();
        ScanKit.until(() -> ScanKit.shown(crop).getWidth() == 150);
        // Turned left, the original top-left red block lands at the bottom-left of the 150x200
        // page, so (5, 195) is red.
        int bottomLeft = ScanKit.shown(crop).getPixel(5, 195);
        assertTrue(Color.red(bottomLeft) > 200 && Color.green(bottomLeft) < 80);
        ScanKit.dragCorner(crop, 1, 100, 40);
        // Corner 1 goes to (100, 40) and corner 2 is dragged far off the page; the crop of 100x160
        // equals width 100 and height 200-40, so the off-page point was pulled back to the left
        // and bottom page edges.
        ScanKit.dragCorner(crop, 2, -30, 900);
        scanner.findViewById(R.id.crop_ok).performClick();
        ScanKit.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Bitmap cropped = BitmapFactory.decodeFile(ScanKit.sent(scanner).getStringExtra("path"));
        assertEquals(100, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
    }
}

/** Shared setup of the scan tests: a back camera, a JPEG the camera delivers, starting screens and waiting. */
final class ScanKit {

    /** The device's camera: takePicture keeps the JPEG callback the code registered, for the test to answer. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Set by takePicture and read, then cleared, by shoot; null means no capture is pending.
         */
        static Camera.PictureCallback jpegCallback;
        /**
         * When true, opening the camera fails; backCamera sets it back to false.
         */
        static boolean busy;

        /** A camera another app holds fails to open, as on a device. */
        @Implementation
        protected static Camera open(int cameraId) {
            // Throws as a device does when the camera is held elsewhere, so the open-failure path
            // of the screens can be tested.
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only keeps the JPEG callback without calling it, so the test decides when and which
            // bytes are delivered.
            jpegCallback = jpeg;
        }
    }

    /**
     * A back camera mounted at 90 degrees, flash off/on, zoom steps 0..3, listing its sizes unsorted: pictures 4:3
     * 1600x1200 > 1280x960 > 640x480 and 16:9 1920x1080 > 1280x720; previews 4:3 up to 960x720, 16:9 up to 1920x1080.
     */
    static void backCamera() {
        DeviceCamera.busy = false;
        // Registered as camera id 0, which the call below opens to reach its parameters.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The size lists are given out of order, so the code under test has to pick sizes itself
        // rather than take the first entry.
        parameters.set("picture-size-values", "1280x960,1280x720,640x480,1920x1080,1600x1200");
        parameters.set("preview-size-values", "640x480,1280x720,960x720,1920x1080");
        parameters.set("flash-mode-values", "off,on");
        // Max zoom 3 with four ratios gives one ratio for each zoom step 0..3.
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,120,150,200");
        // Released after configuring, so the camera is not left open when the screen under test
        // opens it.
        camera.release();
        // The package manager reports a flash, so screens that check for one offer it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        DeviceCamera.jpegCallback = null;
    }

    static File file(File file, byte[] bytes) throws IOException {
        // Creates missing parent folders first; an existing file of that name is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A page saved by the app's SavingBitmapTask as a new "Single" document. */
    static NoteGroup savedPage(String name) throws InterruptedException {
        // A one-element array, so the anonymous listener can store the group it receives.
        final NoteGroup[] saved = new NoteGroup[1];
        byte[] bytes = jpeg(200, 150);
        new SavingBitmapTask(null, BitmapFactory.decodeByteArray(bytes, 0, bytes.length),
                new File(Const.FOLDERS.CROP_IMAGE_PATH, name).getAbsolutePath(), "Single", new PhotoSavedListener() {
            @Override
            public void photoSaved(String path, String name) {
            }

            @Override
            public void onNoteGroupSaved(NoteGroup noteGroup) {
                saved[0] = noteGroup;
            }
        }).execute();
        // Only onNoteGroupSaved ends the wait; photoSaved is ignored.
        until(() -> saved[0] != null);
        return saved[0];
    }

    /** The intent FilterActivity and IDScanActivity send to the share screen. */
    static Intent shareIntent(NoteGroup group, String path) {
        // The group is wrapped by Parceler under NoteGroup's simple class name, and the page path
        // is stored under ShareActivity's simple class name.
        return new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(group))
                .putExtra(ShareActivity.class.getSimpleName(), path);
    }

    /** A white JPEG with a red block in its top-left quarter. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // For a 200x150 picture the red block spans 50x37.5 pixels from the top-left.
        canvas.drawRect(0, 0, width / 4f, height / 4f, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the colours near pure red and white, so the threshold checks on
        // decoded pixels hold.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The intent CamActivity.startCameraFromLocation sends (as Home and Share do). */
    static Intent camIntent(NoteGroup group, String type) {
        // A plain activity acts as the caller, because the launcher starts CamActivity from
        // whatever activity it is given.
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CamActivity.startCameraFromLocation(new int[]{10, 10}, caller, group, type);
        return sent(caller);
    }

    /** The intent the activity sent last; the record of started activities is emptied. */
    static Intent sent(Activity caller) {
        // Takes the oldest recorded start; clearing afterwards drops any others, so later waits
        // see only new starts.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        shadowOf(caller).clearNextStartedActivities();
        return intent;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume; the short idle lets work it
        // posted run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(50);
        return activity;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper (the clock moving on) until done, giving AsyncTasks and Picasso time. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 25 ms of looper time plus 5 ms of real sleep; the sleep lets
        // background threads such as AsyncTasks make progress.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(25);
            Thread.sleep(5);
        }
        // Checks once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Capture as the user and the device do it: press, focus, deliver the JPEG. */
    static void shoot(Activity host, Object cameraOwner, byte[] jpeg) throws InterruptedException {
        // Reads the private field named camera from the owner, which is the host activity itself
        // in the two-argument overload.
        Camera camera = ReflectionHelpers.getField(cameraOwner, "camera");
        host.findViewById(R.id.capture).performClick();
        // Reports a successful focus; if neither the click nor this callback led to takePicture,
        // the callback below is null and the call throws.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        DeviceCamera.jpegCallback.onPictureTaken(jpeg, camera);
        // Cleared so a later shoot cannot deliver to a stale callback.
        DeviceCamera.jpegCallback = null;
    }

    static void shoot(Activity host, byte[] jpeg) throws InterruptedException {
        shoot(host, host, jpeg);
    }

    /** The crop view of the host's CropFragment, once laid out with its page. */
    static View cropView(AppCompatActivity host) throws InterruptedException {
        // Waits for the fragment tagged "CropFragment", then for its cropView to exist and have a
        // width, because dragCorner maps through that view's matrix.
        until(() -> host.getSupportFragmentManager().findFragmentByTag("CropFragment") != null);
        Fragment fragment = host.getSupportFragmentManager().findFragmentByTag("CropFragment");
        until(() -> ReflectionHelpers.getField(fragment, "cropView") != null
                && ((View) ReflectionHelpers.getField(fragment, "cropView")).getWidth() > 0);
        return ReflectionHelpers.getField(fragment, "cropView");
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void passResult(Activity from, Activity to, ShadowActivity.IntentForResult started) {
        // Delivers the result code and data that from set to to, matched to the request to
        // started.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static Bitmap shown(View cropView) {
        // The page bitmap as the crop view holds it, after any rotation.
        return ReflectionHelpers.getField(cropView, "bitmap");
    }

    /** Drags a corner handle (0 top-left .. 3 bottom-right) to a point of the page. */
    static void dragCorner(View cropView, int corner, float x, float y) {
        Bitmap page = shown(cropView);
        Matrix matrix = ReflectionHelpers.getField(cropView, "matrix");
        // Even corners are on the left (x 0), odd ones on the right; corners 0 and 1 are at the
        // top (y 0), 2 and 3 at the bottom; e.g. corner 2 of a 150x200 page starts at (0, 200).
        float[] points = {corner % 2 == 0 ? 0 : page.getWidth(), corner < 2 ? 0 : page.getHeight(), x, y};
        // Maps both the handle's page point and the target from page to view coordinates in place.
        matrix.mapPoints(points);
        long now = SystemClock.uptimeMillis();
        // Presses on the handle, moves to the target and releases there, all with the same time.
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }
}
