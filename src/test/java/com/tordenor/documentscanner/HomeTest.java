/*
 * Drives the app's screens under Robolectric on a fixed 400x800 dp screen, the way a user would:
 * ticking consent, following the policy link into the in-app browser, using Home's camera and tab
 * buttons, answering the rate dialog shown on back, and checking that each screen hides its ad
 * placeholder once the ad answer arrives. Going offline is simulated by swapping the shadowed
 * active network between the one captured in setUp and null. The tests lean on statically imported
 * helpers to build Home, click views, idle the main looper, make note groups and read the intent a
 * click started.
 */
package com.tordenor.documentscanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.tordenor.documentscanner.activity.CamActivity;
import com.tordenor.documentscanner.activity.HomeActivity;
import com.tordenor.documentscanner.activity.IDScanActivity;
import com.tordenor.documentscanner.activity.InternalBrowserActivity;
import com.tordenor.documentscanner.activity.PreviewActivity;
import com.tordenor.documentscanner.activity.PrivacyActivity;
import com.tordenor.documentscanner.activity.QRScannerActivity;
import com.tordenor.documentscanner.activity.ShareActivity;
import com.tordenor.documentscanner.activity.SignActivity;
import com.tordenor.documentscanner.activity.SignatureActivity;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.fragment.noteRvFragment;
import com.tordenor.documentscanner.fragment.signRvFragment;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.smilerating.SmileyRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.tordenor.documentscanner.DocumentsTest.app;
import static com.tordenor.documentscanner.DocumentsTest.click;
import static com.tordenor.documentscanner.DocumentsTest.group;
import static com.tordenor.documentscanner.DocumentsTest.home;
import static com.tordenor.documentscanner.DocumentsTest.idle;
import static com.tordenor.documentscanner.DocumentsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Consent, Home buttons, rate dialog, update check and ads, started as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class HomeTest {

    /**
     * Compared exactly with the web view's last loaded URL, so any change to this string's query
     * must match what the browser is asked to load.
     */
    private static final String POLICY = "http://policy.example/view.php?v=YOUR_POLICY_ID&n=Doc-Scanner";
    /**
     * The active network Robolectric reports before any test changes it, kept so online(true) can
     * put back that same object.
     */
    private NetworkInfo network;

    @Before
    public void setUp() {
        // Captured before any test goes offline; read later, it could already be null and
        // online(true) could never restore connectivity.
        network = connectivity().getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean on) {
        // A null active network is the offline state; passing the saved network back puts the
        // screens online again.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    private static int visibility(Activity activity, int id) {
        // A view id missing from the current layout makes this throw NullPointerException, which
        // fails the test instead of returning a visibility.
        return activity.findViewById(id).getVisibility();
    }

    // --- Consent ---

    @Test
    public void consentEnablesContinueStoresItAndOpensHome() {
        // setup() runs create, start, resume and visible, so the layout and its listeners exist
        // before the first click.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertFalse(privacy.findViewById(R.id.btnContinue).isEnabled());
        privacy.findViewById(R.id.chkAgree).performClick();
        assertTrue(privacy.findViewById(R.id.btnContinue).isEnabled());
        click(privacy, R.id.btnContinue);
        // Consent is stored under "prvcChk"; the update-check test writes the same key directly
        // before building Home.
        assertTrue(new MyPreference(app()).getBoolean(app(), "prvcChk"));
        assertEquals(HomeActivity.class.getName(), started(privacy).getComponent().getClassName());
        // Back from the consent screen finishes it.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void policyLinkLoadsOnlineAndOfflineShowsNoInternetUntilTryAgainWorks() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView text = privacy.findViewById(R.id.checkedTextView);
        Spanned spanned = (Spanned) text.getText();
        // Only the first clickable span is checked, and the text it covers must read exactly
        // "privacy policy".
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("privacy policy", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Calling onClick directly skips touch dispatch to the link and goes straight to the
        // span's handler.
        links[0].onClick(text);
        Intent open = started(privacy);
        assertEquals(InternalBrowserActivity.class.getName(), open.getComponent().getClassName());

        // The started intent is reused so the browser gets exactly the extras the link put on it.
        InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, open).setup().get();
        assertEquals(POLICY, shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(browser, R.id.lay_noInternet));

        online(false);
        // A second browser is built while offline; it must load nothing and show the no-internet
        // layout instead.
        browser = Robolectric.buildActivity(InternalBrowserActivity.class, open).setup().get();
        WebView web = browser.findViewById(R.id.browser);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(browser, R.id.lay_noInternet));
        // Try again hides the layout at once, and with no network the test expects it back within
        // 200 ms of main-looper time.
        click(browser, R.id.tv_try_again);
        assertEquals(View.GONE, visibility(browser, R.id.lay_noInternet));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, visibility(browser, R.id.lay_noInternet));

        // With the network back, try again must load the policy into the same web view.
        online(true);
        click(browser, R.id.tv_try_again);
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
        // The shadow web view does not run a real page load, so the client's callbacks are fired
        // by hand.
        shadowOf(web).getWebViewClient().onPageStarted(web, POLICY, null);
        assertEquals(View.GONE, visibility(browser, R.id.lay_noInternet));
        loadFails(web, false); // an image or script of the page
        assertEquals(View.GONE, visibility(browser, R.id.lay_noInternet));
        // A failure of the main frame must bring the no-internet layout back, unlike the part
        // failure just above.
        loadFails(web, true);
        assertEquals(View.VISIBLE, visibility(browser, R.id.lay_noInternet));
    }

    /** The web view reports a failed load, of the page itself or of a part of it. */
    private static void loadFails(WebView web, final boolean page) {
        // Only isForMainFrame differs between the two calls, so that flag alone decides the two
        // outcomes checked above.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(POLICY); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
        }, new WebResourceError() {
            // ERROR_HOST_LOOKUP is the WebViewClient code for a host name that could not be
            // resolved.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        });
    }

    // --- Home buttons ---

    @Test
    public void cameraButtonAsksForPermissionsThenOffersCardSingleAndQr() {
        HomeActivity home = home();
        click(home, R.id.fabCamera);
        // Without permissions the first tap asks for them with request code 108 and leaves the
        // option buttons hidden.
        assertEquals(108, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(View.GONE, visibility(home, R.id.fab_1));
        // Robolectric records the permission request as a started intent with this action; after
        // it, nothing else was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(home).getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Granting on the application shadow lets later permission checks pass, so the next taps
        // reach the options.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        int[] buttons = {R.id.fab_1, R.id.fab_2, R.id.fab_3};
        // Runs parallel to buttons: a non-null entry is the CAM_TYPE extra CamActivity must
        // receive, and null means the QR scanner with no CAM_TYPE extra, as for fab_3.
        String[] opens = {"card", "single", null};
        for (int i = 0; i < 3; i++) {
            // The menu is opened again in each round, and all three options must be visible before
            // one is tapped.
            click(home, R.id.fabCamera);
            for (int button : buttons) {
                assertEquals(View.VISIBLE, visibility(home, button));
            }
            click(home, buttons[i]);
            Intent intent = started(home);
            assertEquals(opens[i] == null ? QRScannerActivity.class.getName() : CamActivity.class.getName(),
                    intent.getComponent().getClassName());
            assertEquals(opens[i], intent.getStringExtra(CamActivity.CAM_TYPE));
        }
    }

    @Test
    public void wholeCameraButtonShowsAboveTheBottomBar() {
        HomeActivity home = home();
        View window = home.getWindow().getDecorView();
        View fab = home.findViewById(R.id.fabCamera);
        // The whole window and the button alone are rendered so their pixels can be compared at
        // the same points.
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        Bitmap button = Bitmap.createBitmap(fab.getWidth(), fab.getHeight(), Bitmap.Config.ARGB_8888);
        fab.draw(new Canvas(button));
        int[] at = new int[2];
        int[] bar = new int[2];
        fab.getLocationInWindow(at);
        home.findViewById(R.id.bottom_bar).getLocationInWindow(bar);
        int x = fab.getWidth() / 2;
        // Three points down the button's centre line; for a 56-pixel button y is 28, 42 and 48,
        // the last kept 8 pixels inside the lower edge.
        for (int y : new int[]{fab.getHeight() / 2, fab.getHeight() * 3 / 4, fab.getHeight() - 8}) {
            // Each point lies below the bar's top, yet the window must show the button's own pixel
            // there, so the button is drawn over the bar, not hidden under it.
            assertTrue(at[1] + y > bar[1]);
            assertEquals("y " + y, button.getPixel(x, y), shown.getPixel(at[0] + x, at[1] + y));
        }
    }

    @Test
    public void tabsSwapFragmentsHighlightAndSignatureTabCameraOpensSignature() {
        // Granted before Home is built, so the camera tap on the signature tab starts a screen at
        // once.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = home();
        // The active tab's label must use the primary colour and the other label must not.
        int primary = home.getResources().getColor(R.color.colorPrimary);
        click(home, R.id.menu_signature);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof signRvFragment);
        assertEquals(primary, ((TextView) home.findViewById(R.id.lbl_signature)).getCurrentTextColor());
        assertFalse(primary == ((TextView) home.findViewById(R.id.lbl_docs)).getCurrentTextColor());
        // On the signature tab the camera button opens the signature screen directly and the three
        // options stay hidden.
        click(home, R.id.fabCamera);
        assertEquals(SignatureActivity.class.getName(), started(home).getComponent().getClassName());
        assertEquals(View.GONE, visibility(home, R.id.fab_1));

        click(home, R.id.menu_docs);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof noteRvFragment);
        assertEquals(primary, ((TextView) home.findViewById(R.id.lbl_docs)).getCurrentTextColor());
    }

    // --- Rate dialog ---

    private static Dialog rateDialog(HomeActivity home) {
        // Back on Home shows the rate dialog; the looper is idled before the latest dialog is
        // read.
        home.onBackPressed();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void smiley(Dialog dialog, int rating) {
        SmileyRating view = dialog.findViewById(R.id.ratingView);
        // Taps the middle of the rating's fifth of the width, assuming five equal slots: rating 2
        // on a 400-pixel view gives 400 * 1.5 / 5 = 120, inside the second slot from 80 to 160.
        float x = view.getWidth() * (rating - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and point make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a TextView showing exactly this text, so a message can be found
        // without knowing its view id.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aLowRatingMailsTheTypedFeedbackThenNoSmileyWarns() {
        HomeActivity home = home();
        Dialog dialog = rateDialog(home);
        smiley(dialog, 2);
        // A low rating shows the feedback box, and with it empty Rate now starts nothing.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lay_feedback).getVisibility());
        dialog.findViewById(R.id.btn_rate_now).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.txtfeedback)).setText("Crops are too tight");
        dialog.findViewById(R.id.btn_rate_now).performClick();
        Intent mail = started(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Decoded so spaces and colons in the mail body compare as plain text; the rating appears
        // as a float, "2.0".
        String body = Uri.decode(mail.getData().toString());
        assertTrue(body.contains("Your message: Crops are too tight"));
        assertTrue(body.contains("Rating :2.0"));
        // Sending the mail closes the dialog.
        assertFalse(dialog.isShowing());

        dialog = rateDialog(home);
        // A fresh dialog with no smiley picked must stay open, show the zero-star message and
        // start nothing.
        dialog.findViewById(R.id.btn_rate_now).performClick();
        idle();
        assertTrue(shows(dialog.getWindow().getDecorView(), home.getString(R.string.rate_app_zero_star_error)));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void highRatingOpensTheStoreAndLeavesLaterLeaves() {
        HomeActivity home = home();
        Dialog dialog = rateDialog(home);
        smiley(dialog, 5);
        // A top rating hides the feedback box; Rate now opens the store with ACTION_VIEW and
        // finishes Home.
        assertEquals(View.GONE, dialog.findViewById(R.id.lay_feedback).getVisibility());
        dialog.findViewById(R.id.btn_rate_now).performClick();
        Intent store = started(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tordenor.documentscanner", store.getDataString());
        assertTrue(home.isFinishing());

        // A new Home is needed because the first one is finishing; Later must finish it too.
        home = home();
        rateDialog(home).findViewById(R.id.btn_later).performClick();
        assertTrue(home.isFinishing());
    }

    // --- Update check and ads ---

    /** Starts the screen, shows its ad placeholder before the ad answer arrives, and returns it once answered. */
    private static <T extends Activity> T withAdPlaceholderShown(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // Forced visible after create but before start, so passing shows later code hid it, not
        // that the layout began hidden.
        controller.get().findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
        // The lifecycle is driven by hand instead of setup() so the visibility change can sit
        // between create and start.
        controller.start().postCreate(null).resume().visible();
        idle();
        // The screen's class name is the failure message, telling which screen kept its
        // placeholder.
        assertEquals(type.getSimpleName(), View.GONE, visibility(controller.get(), R.id.fl_adplaceholder));
        return controller.get();
    }

    @Test
    public void homeChecksForUpdateAndHidesItsAdOnNoFill() {
        // Writes the consent flag the consent screen stores, before Home is built.
        new MyPreference(app()).setBoolean(app(), "prvcChk", true);
        withAdPlaceholderShown(HomeActivity.class, null);
        // The update check must have logged this availability value under the "checkUpdate" tag.
        assertTrue(ShadowLog.getLogsForTag("checkUpdate").toString().contains("updateAvailability:1"));
    }

    @Test
    public void interstitialAfterSplashGoesOnAtHome() {
        // Set before Home starts; after 3000 ms of looper time no interstitial is loaded, the flag
        // is cleared, Home keeps running and no dialog shows.
        new MyPreference(app()).setBoolean(app(), "from_splash", true);
        HomeActivity home = home();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(ShadowLog.getLogsForTag("AdsManager").toString().contains("isLoaded false"));
        assertFalse(new MyPreference(app()).getBoolean(app(), "from_splash"));
        assertFalse(home.isFinishing());
        // Passes whether no dialog was ever made or the latest one is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareHidesItsAdAndHomeAndContinueGoOnToHome() throws Exception {
        NoteGroup group = group("Single", "Receipt", 1, 0);
        // The note group goes in wrapped with Parceler, and the first note's image path goes under
        // the screen's simple class name.
        Intent intent = new Intent(app(), ShareActivity.class).putExtra("NoteGroup", Parcels.wrap(group))
                .putExtra(ShareActivity.class.getSimpleName(), group.notes.get(0).getImagePath().getPath());
        ShareActivity share = withAdPlaceholderShown(ShareActivity.class, intent);
        // Both buttons must lead to Home; each click's started intent is checked in turn on the
        // same screen.
        for (int button : new int[]{R.id.btnHome, R.id.txt_continue}) {
            click(share, button);
            assertEquals(HomeActivity.class.getName(), started(share).getComponent().getClassName());
        }
    }

    @Test
    public void idScanHidesItsAdOnNoFill() throws Exception {
        NoteGroup card = group("ID_Card", "Card", 2, 0);
        // The two notes' image paths go in as the "images" list; the helper call below holds the
        // only assertion.
        ArrayList<String> images = new ArrayList<>(Arrays.asList(card.notes.get(0).getImagePath().getPath(),
                card.notes.get(1).getImagePath().getPath()));
        withAdPlaceholderShown(IDScanActivity.class, new Intent(app(), IDScanActivity.class).putStringArrayListExtra("images", images));
    }

    @Test
    public void signatureSaveHidesItsAdAndGoesOn() {
        HomeActivity home = home();
        // Reached through Home as a user would: signature tab first, then the camera button.
        click(home, R.id.menu_signature);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(home, R.id.fabCamera);
        SignatureActivity signature = withAdPlaceholderShown(SignatureActivity.class, started(home));
        // A short stroke of down, move and up is drawn on the layout's first child so there is
        // something to save.
        View pad = ((ViewGroup) signature.findViewById(R.id.linearLayout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 80, 0));
        File folder = new File(Const.FOLDERS.SIGN_IMAGE_PATH);
        // A missing folder counts as zero files; after saving there must be exactly one more and
        // the screen must finish.
        int saved = folder.exists() ? folder.list().length : 0;
        click(signature, R.id.getsign);
        assertTrue(signature.isFinishing());
        assertEquals(saved + 1, folder.list().length);
    }

    @Test
    public void signSaveHidesItsAdAndGoesOn() throws Exception {
        NoteGroup group = group("Single", "Letter", 1, 0);
        Intent pages = new Intent(app(), PreviewActivity.class).putExtra("NoteGroup", Parcels.wrap(group))
                .putExtra(PreviewActivity.POSITION, 0);
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, pages).setup().get();
        click(preview, R.id.preview_sign);
        SignActivity sign = withAdPlaceholderShown(SignActivity.class, started(preview));
        // clickMenuItem returns true only when the sign item was handled.
        assertTrue(shadowOf(sign).clickMenuItem(R.id.sign));
        // The sign screen is expected to finish within 600 ms of main-looper time after the sign
        // item.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(sign.isFinishing());
    }
}
