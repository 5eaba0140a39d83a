/*
 * Exercises the document camera screens (CamActivity, and CameraActivity with its camera fragment)
 * on the ScanKit DeviceCamera shadow, with a back camera set up before each test. The tests cover
 * batch capture into one group and the flash, quality, zoom and volume-key controls. They also
 * cover sensor and camera lifecycle, preview and picture size choice, rotation rounding, and the
 * CameraActivity to ScannerActivity to FilterActivity chain. Each later screen is started by hand
 * from the intent the previous one sent, and results are carried back with ScanKit.passResult. The
 * CopyingCamera variant makes getParameters return a fresh copy, so settings survive only if the
 * screen writes them back to the camera.
 */
package com.tordenor.documentscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.tordenor.documentscanner.activity.CamActivity;
import com.tordenor.documentscanner.activity.CameraActivity;
import com.tordenor.documentscanner.activity.FilterActivity;
import com.tordenor.documentscanner.activity.NoteGroupActivity;
import com.tordenor.documentscanner.activity.QRScannerActivity;
import com.tordenor.documentscanner.activity.ScannerActivity;
import com.tordenor.documentscanner.activity.ShareActivity;
import com.tordenor.documentscanner.db.DBManager;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.manager.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Batch capture, camera controls, CameraActivity, and the size, rotation and result rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScanKit.DeviceCamera.class)
public class ScanCameraTest {

    @Before
    public void setUp() {
        ScanKit.backCamera();
    }

    @Test
    public void batchShotsBecomePagesOfOneGroup() throws Exception {
        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        // Switches the screen into batch mode before shooting.
        cam.findViewById(R.id.captureMode).performClick();
        TextView badge = ReflectionHelpers.getField(cam, "badgeView");
        // Each shot raises the badge to the shot count. Waiting for it before the next shot keeps
        // the saves from overlapping.
        for (int shot = 1; shot <= 3; shot++) {
            ScanKit.shoot(cam, ScanKit.jpeg(200, 150));
            final String count = String.valueOf(shot);
            ScanKit.until(() -> count.equals(badge.getText().toString()));
        }
        // All three shots land in a single group.
        assertEquals(1, DBManager.getInstance().getAllNoteGroups().size());
        // The preview thumbnail opens the group, passed as a Parcels-wrapped extra keyed by
        // NoteGroup's simple name.
        cam.findViewById(R.id.preview_iv).performClick();
        Intent next = shadowOf(cam).getNextStartedActivity();
        assertEquals(NoteGroupActivity.class.getName(), next.getComponent().getClassName());
        NoteGroup group = Parcels.unwrap(next.getParcelableExtra(NoteGroup.class.getSimpleName()));
        // The group read back from the database holds one note per shot.
        assertEquals(3, DBManager.getInstance().getNoteGroupById(group.id).notes.size());
    }

    @Test
    public void flashQualityVolumeKeysAndClose() throws Exception {
        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        ImageView flash = cam.findViewById(R.id.flash_mode);
        // The first tap turns flash on, stores mode 1 and shows the flash icon; the second turns
        // it off again.
        flash.performClick();
        assertEquals("on", camera.getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(1, SharedPrefManager.i.getCameraFlashMode());
        flash.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(R.drawable.icon_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        ImageView quality = cam.findViewById(R.id.hdr);
        // The default quality uses a 1280-wide picture and no tint on the button.
        assertEquals(1280, camera.getParameters().getPictureSize().width);
        assertNull(quality.getColorFilter());
        // Selecting high quality switches to a 1600-wide picture, tints the button and stores 0
        // under camera_quality.
        quality.performClick();
        assertEquals(1600, camera.getParameters().getPictureSize().width);
        assertNotNull(quality.getColorFilter());
        assertEquals(0, cam.getSharedPreferences("camera_prefs", 0).getInt("camera_quality", -1));

        // Volume-up is consumed each time, but five presses leave zoom at 3, so zoom stops at a
        // ceiling.
        for (int i = 0; i < 5; i++) {
            assertTrue(cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        }
        assertEquals(3, camera.getParameters().getZoom());
        // Five volume-down presses bring zoom back to 0 and no lower.
        for (int i = 0; i < 5; i++) {
            cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertEquals(0, camera.getParameters().getZoom());
        // While the volume-click setting is off, the volume keys only zoom and never request
        // autofocus.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        cam.findViewById(R.id.camera_settings).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SwitchCompat) popup.findViewById(R.id.switchVol)).performClick();
        assertTrue(new MyPreference(cam).getBoolean(cam, "volumeClick"));
        // With volume-click on, volume-up starts a shot. The test plays the device by delivering
        // the autofocus result and then the JPEG through the callback the shadow kept.
        cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ScanKit.DeviceCamera.jpegCallback.onPictureTaken(ScanKit.jpeg(200, 150), camera);
        // Back while the shot is being saved does not finish the screen; the saved photo then
        // leads to the next activity.
        cam.onBackPressed();
        assertFalse(cam.isFinishing());
        ScanKit.until(() -> shadowOf(cam).peekNextStartedActivity() != null);

        CamActivity again = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        // On a fresh screen the close button finishes it.
        again.findViewById(R.id.action_close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void sensorStopsWhilePausedCameraGoesWithTheScreenKeysWorkWithoutACamera() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // An accelerometer has to exist for the screen to register a sensor listener.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Built through a controller so the test can pause, resume and destroy it.
        ActivityController<CamActivity> screen = Robolectric.buildActivity(CamActivity.class, ScanKit.camIntent(null, "card")).setup();
        Camera camera = ReflectionHelpers.getField(screen.get(), "camera");
        // One listener while resumed, none while paused, and one again after resuming.
        assertEquals(1, sensors.getListeners().size());
        screen.pause();
        assertTrue(sensors.getListeners().isEmpty());
        screen.resume();
        assertEquals(1, sensors.getListeners().size());
        screen.pause().stop().destroy();
        // Destroying the screen releases its camera.
        assertTrue(shadowOf(camera).isReleased());

        // With DeviceCamera.busy set, the screen is started without a usable camera, and volume-up
        // is then not consumed.
        ScanKit.DeviceCamera.busy = true;
        CamActivity none = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        assertFalse(none.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void addPageCameraCapturesAndPassesTheSavedGroupUp() throws Exception {
        // A group created with one note, so after one more capture it should hold two.
        NoteGroup group = DBManager.getInstance().createNoteGroup("Single_1.jpg", "Single");
        CameraActivity cam = ScanKit.start(CameraActivity.class, cameraIntent(group));
        // Waits out the reveal animation. Afterwards the background's state field reads 2 and the
        // fragment content is visible.
        ScanKit.idle(500);
        assertEquals(2, (int) ReflectionHelpers.getField(cam.findViewById(R.id.vRevealBackground), "state"));
        assertEquals(View.VISIBLE, cam.findViewById(R.id.fragment_content).getVisibility());
        TextView single = cam.findViewById(R.id.camRv2);
        TextView qr = cam.findViewById(R.id.camRv4);
        // The QR tab shows the QR frame and turns its label white. Going back to the single tab
        // hides the frame and turns the QR label black.
        qr.performClick();
        assertEquals(View.VISIBLE, cam.findViewById(R.id.content_qrframe).getVisibility());
        assertEquals(Color.WHITE, qr.getCurrentTextColor());
        single.performClick();
        assertEquals(View.GONE, cam.findViewById(R.id.content_qrframe).getVisibility());
        assertEquals(Color.WHITE, single.getCurrentTextColor());
        assertEquals(Color.BLACK, qr.getCurrentTextColor());
        // In this host, volume-up is consumed by the camera.
        assertTrue(cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // The shot goes through the host's fragment, which sends the photo to ScannerActivity for
        // a result.
        ScanKit.shoot(cam, ReflectionHelpers.getField(cam, "fragment"), ScanKit.jpeg(200, 150));
        ScanKit.until(() -> shadowOf(cam).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toScanner = shadowOf(cam).getNextStartedActivityForResult();
        ScannerActivity scanner = ScanKit.start(ScannerActivity.class, toScanner.intent);
        ScanKit.cropView(scanner);
        scanner.findViewById(R.id.crop_ok).performClick();
        ScanKit.until(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toFilter = shadowOf(scanner).getNextStartedActivityForResult();
        FilterActivity filter = ScanKit.start(FilterActivity.class, toFilter.intent);
        ScanKit.until(() -> ((ImageView) filter.findViewById(R.id.filter_image)).getDrawable() != null);
        filter.findViewById(R.id.filter_ok).performClick();
        ScanKit.until(filter::isFinishing);
        Intent toShare = shadowOf(filter).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        // Share is opened without clearing the task, so the screens below it can still receive
        // results.
        assertEquals(0, toShare.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Results are handed back by hand: the filter's result finishes the scanner, and the
        // scanner's finishes the camera.
        ScanKit.passResult(filter, scanner, toFilter);
        assertTrue(scanner.isFinishing());
        ScanKit.passResult(scanner, cam, toScanner);
        assertTrue(cam.isFinishing());
        // The camera returns RESULT_OK with the same group, which now holds its original note plus
        // the new page.
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        NoteGroup returned = Parcels.unwrap(shadowOf(cam).getResultIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        assertEquals(group.id, returned.id);
        assertEquals(2, DBManager.getInstance().getNoteGroupById(group.id).notes.size());

        // On a second camera, choosing QR and then the scan text starts QRScannerActivity and
        // closes the camera.
        CameraActivity again = ScanKit.start(CameraActivity.class, cameraIntent(group));
        again.findViewById(R.id.camRv4).performClick();
        again.findViewById(R.id.txtScan).performClick();
        assertEquals(QRScannerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void scannerBackDeletesThePhotoAndTheCameraStays() throws Exception {
        CameraActivity cam = ScanKit.start(CameraActivity.class, cameraIntent(null));
        ScanKit.shoot(cam, ReflectionHelpers.getField(cam, "fragment"), ScanKit.jpeg(200, 150));
        ScanKit.until(() -> shadowOf(cam).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toScanner = shadowOf(cam).getNextStartedActivityForResult();
        // The scanner intent carries the path of the photo just saved.
        File photo = new File(toScanner.intent.getStringExtra("path"));
        assertTrue(photo.exists());
        ScannerActivity scanner = ScanKit.start(ScannerActivity.class, toScanner.intent);
        ScanKit.cropView(scanner);
        scanner.findViewById(R.id.crop_back).performClick();
        // Back from cropping sets result code 3583.
        assertEquals(3583, shadowOf(scanner).getResultCode());
        // On that code the camera deletes the photo it sent and stays open for another shot.
        ScanKit.passResult(scanner, cam, toScanner);
        assertFalse(photo.exists());
        assertFalse(cam.isFinishing());
        // An OK result whose intent has no extras also leaves the camera open.
        shadowOf(cam).receiveResult(toScanner.intent, Activity.RESULT_OK, new Intent());
        assertFalse(cam.isFinishing());
    }

    @Test
    public void storedRatioPicksItsLargestPreviewAndQualitySizesLargestFirst() throws Exception {
        // Stores ratio 1 before the screen opens, so the sizes are chosen for that ratio.
        SharedPrefManager.i.setCameraRatio(1);
        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        Camera.Parameters parameters = ((Camera) ReflectionHelpers.getField(cam, "camera")).getParameters();
        // The widest preview for the ratio is used (1920), and the default picture is 1280x720.
        assertEquals(1920, parameters.getPreviewSize().width);
        assertEquals(1280, parameters.getPictureSize().width);
        assertEquals(720, parameters.getPictureSize().height);
        // High quality moves the picture to 1920 wide.
        cam.findViewById(R.id.hdr).performClick();
        assertEquals(1920, parameters.getPictureSize().width);
        cam.onBackPressed();

        // The test keeps reading this same parameters object, so the next screen must reset the
        // picture from 640x480 back to 1280x720 and keep the 1920 preview.
        parameters.setPictureSize(640, 480);
        ScanKit.start(CameraActivity.class, cameraIntent(null));
        assertEquals(1920, parameters.getPreviewSize().width);
        assertEquals(1280, parameters.getPictureSize().width);
        assertEquals(720, parameters.getPictureSize().height);
    }

    @Test
    public void pictureRotationRoundsTheDeviceAngleToQuarterTurns() throws Exception {
        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        Camera camera = ReflectionHelpers.getField(cam, "camera");
        OrientationEventListener listener = ReflectionHelpers.getField(cam, "orientationListener");
        // The device angle is rounded to the nearest quarter turn, and the asserted rotations
        // equal that rounded value plus 90, mod 360: 100 gives 90 and then 180, 355 gives 360 and
        // then 90.
        listener.onOrientationChanged(100);
        assertEquals(180, shadowOf(camera.getParameters()).getRotation());
        listener.onOrientationChanged(355);
        assertEquals(90, shadowOf(camera.getParameters()).getRotation());
        ScanKit.shoot(cam, ScanKit.jpeg(200, 150));
        ScanKit.until(() -> shadowOf(cam).peekNextStartedActivity() != null);
        String photo = shadowOf(cam).getNextStartedActivity().getStringExtra("path");
        // The 200x150 shot is saved turned a quarter, so its width becomes the original height of
        // 150.
        assertEquals(150, android.graphics.BitmapFactory.decodeFile(photo).getWidth());

        CameraActivity host = ScanKit.start(CameraActivity.class, cameraIntent(null));
        Object fragment = ReflectionHelpers.getField(host, "fragment");
        ((OrientationEventListener) ReflectionHelpers.getField(fragment, "orientationListener")).onOrientationChanged(140);
        assertEquals(270, shadowOf(((Camera) ReflectionHelpers.getField(fragment, "camera")).getParameters()).getRotation());
    }

    /** The intent NoteGroupActivity's "add page" sends. */
    private static Intent cameraIntent(NoteGroup group) {
        // A plain activity serves as caller; the camera is started from screen point (10, 10), and
        // the intent it sent is then taken from the caller.
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraActivity.startCameraFromLocation(new int[]{10, 10}, caller, group);
        return ScanKit.sent(caller);
    }

    @Test
    @Config(shadows = CopyingCamera.class)
    public void turnedDeviceKeepsPictureRotationAfterFlashAndZoom() throws Exception {
        // From here on, every getParameters call in this test returns a separate copy.
        CopyingCamera.copies = true;
        CameraActivity host = ScanKit.start(CameraActivity.class, cameraIntent(null));
        Object fragment = ReflectionHelpers.getField(host, "fragment");
        Camera camera = ReflectionHelpers.getField(fragment, "camera");
        ((OrientationEventListener) ReflectionHelpers.getField(fragment, "orientationListener")).onOrientationChanged(140);
        host.findViewById(R.id.flash_mode).performClick();
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("on", camera.getParameters().getFlashMode());
        assertEquals(1, camera.getParameters().getZoom());
        // The rotation is read from the raw parameter string, which the copy carries over.
        assertEquals("270", camera.getParameters().get("rotation"));

        CamActivity cam = ScanKit.start(CamActivity.class, ScanKit.camIntent(null, "single"));
        ((OrientationEventListener) ReflectionHelpers.getField(cam, "orientationListener")).onOrientationChanged(140);
        cam.findViewById(R.id.flash_mode).performClick();
        assertEquals("270", ((Camera) ReflectionHelpers.getField(cam, "camera")).getParameters().get("rotation"));
    }

    /** As a device does, getParameters hands out a fresh copy of the camera's settings each time. */
    @Implements(Camera.class)
    public static class CopyingCamera extends ScanKit.DeviceCamera {
        /**
         * While false, getParameters behaves as in DeviceCamera.
         */
        static boolean copies;
        @RealObject
        Camera real;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            if (!copies) {
                return super.getParameters();
            }
            // Builds a fresh Parameters through its constructor that takes a Camera, then copies
            // every setting by flattening the current ones to a string and unflattening that
            // string into the copy.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, real));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }
    }
}
