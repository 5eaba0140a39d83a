/*
 * Robolectric tests that start the app through the manifest's launcher entry and check the
 * first-run flow with and without stored consent. launch resolves the launcher activity, builds it
 * through setup, drains the main looper and passes it to show. show prints the visible text from
 * texts and writes a PNG of the decor view into target/. texts walks the view tree recursively.
 */
package com.tordenor.documentscanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordenor.documentscanner.activity.PrivacyActivity;
import com.tordenor.documentscanner.db.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app from the manifest's launcher intent, prints what the user sees and
 * writes a PNG of each window shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstStartShowsHomeTabsWithConsentOnTop() throws Exception {
        // With no stored consent, Home shows its tabs and also starts the privacy screen on top.
        Activity home = launch();
        assertTrue(texts(home.getWindow().getDecorView()).contains("Documents"));
        assertTrue(texts(home.getWindow().getDecorView()).contains("Signatures"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // The privacy screen is built from the intent Home started, so it gets the same extras the
        // app passed.
        show(Robolectric.buildActivity(PrivacyActivity.class, next).setup().get());
    }

    @Test
    public void consentStoredStartsOnHomeOnly() throws Exception {
        // Storing true under "prvcChk" makes Home start nothing further.
        new MyPreference(RuntimeEnvironment.getApplication()).setBoolean(RuntimeEnvironment.getApplication(), "prvcChk", true);
        Activity home = launch();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first launcher match is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        // Running posted main-thread work lets the view tree reflect what the first frame shows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return show(activity);
    }

    private static Activity show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Started: " + activity.getClass().getName());
        System.out.println("Shows: " + texts(root));
        // Before layout the decor view can be 0×0, and createBitmap rejects a zero size, hence the
        // 1 px minimum.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window PNG: " + png);
        return activity;
    }

    private static String texts(View view) {
        // Stopping at a non-visible view drops whole hidden subtrees, so only on-screen text is
        // reported.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder all = new StringBuilder();
        // Each non-empty text is written as "[text] ", in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
