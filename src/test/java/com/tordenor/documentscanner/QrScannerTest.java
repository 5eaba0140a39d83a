/*
 * Drives the QR scanner screen under Robolectric from Home's button to a decoded result.
 * openScanner must run first: it waits for the scanner view's camera, reports a fake preview
 * surface so preview starts, and fills the scanner, camera and surface fields that frame and the
 * test rely on. frame builds synthetic NV21 images with an optional QR code, and the test feeds
 * them through the shadow camera's preview callback. It then checks the result dialog, the
 * clipboard copy and the resumed preview. backCamera registers the camera before each test, and
 * releaseCamera undoes that and frees the surface afterwards.
 */
package com.tordenor.documentscanner;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tordenor.documentscanner.activity.HomeActivity;
import com.tordenor.documentscanner.activity.QRScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static com.tordenor.documentscanner.SignTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR scanning from Home's QR button. The scanner view (me.dm7 ZXingScannerView) opens the shadow camera on its own thread;
 * the test then plays the device: it reports the preview surface (created, changed with a surface), which makes the
 * library arm Camera.setOneShotPreviewCallback, and hands NV21 frames to that callback through ShadowCamera.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    /**
     * The scanner view found inside QRScannerActivity's content frame; frame reads its viewfinder
     * rectangle.
     */
    private ZXingScannerView scanner;
    /**
     * The camera the scanner view opened, read out of its wrapper once the library's thread has
     * opened it.
     */
    private Camera camera;
    /**
     * The preview surface handed to the scanner's callbacks; released after each test.
     */
    private Surface surface;

    @Before
    public void backCamera() {
        // Registers one back-facing camera at id 0 so the scanner view has a camera it can open in
        // the shadowed environment.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void releaseCamera() {
        // The surface is still null when openScanner failed before creating it.
        if (surface != null) surface.release();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void qrFrameShowsFormatAndContentsCopyAndCloseResumes() throws Exception {
        QRScannerActivity qr = openScanner();

        // A blank frame must decode to nothing: no dialog appears and the preview keeps running.
        shadowOf(camera).invokePreviewCallback(frame(null));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(camera).isPreviewing());

        // Contents with a space and digits check that the text is shown and copied unchanged.
        shadowOf(camera).invokePreviewCallback(frame("https://example.org/doc 42"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog text is "QRFormat:" plus the format name, a blank line, then "Contents:" plus
        // the decoded text.
        assertEquals("QRFormat:QR_CODE\n\nContents:https://example.org/doc 42",
                ((TextView) dialog.findViewById(R.id.txtDesc)).getText().toString());
        // Preview is stopped while the result dialog is up, so no further frames are decoded.
        assertFalse(shadowOf(camera).isPreviewing());

        // The neutral button copies the contents to the clipboard and leaves the dialog open.
        dialog.findViewById(R.id.btnNeutral).performClick();
        ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/doc 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(dialog.isShowing());

        // The negative button closes the dialog and restarts the preview. A second frame then
        // producing a new dialog shows that the preview callback was armed again.
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame("second"));
        idle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDesc)).getText().toString()
                .endsWith("Contents:second"));
    }

    private QRScannerActivity openScanner() throws Exception {
        // Home's camera button opens the menu, and fab_3 within it sends the intent for
        // QRScannerActivity.
        HomeActivity home = SignTest.home();
        home.findViewById(R.id.fabCamera).performClick();
        home.findViewById(R.id.fab_3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the intent Home sent and made visible, so its views are
        // attached and the scanner can start its camera.
        QRScannerActivity qr = Robolectric.buildActivity(QRScannerActivity.class, next).setup().visible().get();
        // The scanner view is the first child of the content frame.
        scanner = (ZXingScannerView) ((ViewGroup) qr.findViewById(R.id.content_frame)).getChildAt(0);
        Object wrapper = null;
        // Polls up to 100 times at 20 ms, about two seconds in all, idling the main looper each
        // round.
        for (int i = 0; i < 100 && wrapper == null; i++) { // the camera opens on the library's handler thread
            Thread.sleep(20);
            idle();
            wrapper = ReflectionHelpers.getField(scanner, "mCameraWrapper");
        }
        // Fails here when the camera never opened within the polling window.
        assertNotNull(wrapper);
        camera = ReflectionHelpers.getField(wrapper, "mCamera");

        SurfaceView preview = ReflectionHelpers.getField(scanner, "mPreview");
        // Robolectric's fake holder records the callbacks the preview view registered on it.
        final SurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // A real Surface, so the scanner's callbacks get a non-null surface from the holder.
        surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only getSurface is overridden; every other holder call goes to the fake
                        // holder.
                        return method.getName().equals("getSurface") ? surface : method.invoke(fake, args);
                    }
                });
        // Iterates over a copy, so a callback that adds or removes callbacks while being notified
        // doesn't disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) fake).getCallbacks())) {
            callback.surfaceCreated(holder);
            // Reports the preview's own width and height, with format 0, as the surface size.
            callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        }
        // A running preview shows that the surface reports reached the camera and the scanner
        // started it.
        assertTrue(shadowOf(camera).isPreviewing());
        return qr;
    }

    /**
     * An NV21 frame of the camera's current preview size: white, with a QR code of text (when given) held inside the
     * viewfinder, i.e. the part of the frame the scanner view decodes.
     */
    private byte[] frame(String text) throws Exception {
        // Uses the camera's current preview size, so the frame matches what the scanner expects to
        // decode.
        int width = camera.getParameters().getPreviewSize().width;
        int height = camera.getParameters().getPreviewSize().height;
        // NV21 holds a full luma plane of width*height bytes followed by interleaved chroma at
        // half that size. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Luma 255 makes the whole frame white.
        Arrays.fill(data, 0, width * height, (byte) 255);
        // Chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(data, width * height, data.length, (byte) 128);
        if (text != null) {
            // The viewfinder rectangle in preview coordinates; only this region is decoded, so the
            // code must fall inside it.
            Rect finder = scanner.getFramingRectInPreview(width, height);
            // The code takes four fifths of the finder's shorter side, leaving a quiet margin. A
            // 400x300 finder gives a side of 240.
            int side = Math.min(finder.width(), finder.height()) * 4 / 5;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // Centres the code in the finder.
            int left = finder.centerX() - side / 2;
            int top = finder.centerY() - side / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the luma plane is written: dark modules become 0, which is black.
                    if (code.get(x, y)) data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }
}
