/*
 * Shows a full-screen preview of a scanned image inside a hosted ImageFragment. A caller starts it
 * through startPreviewActivity, which packs the sign groups (wrapped with Parceler), an image
 * path, a position and the on-screen rectangle of the source view into the intent. onCreate styles
 * the window, inflates the layout and calls init, which unwraps those extras and either adds a new
 * fragment or retargets the one the fragment manager restored. Back presses are handed to the
 * fragment rather than closing the activity directly.
 */
package com.tordenor.documentscanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.models.SignGroup;
import com.tordenor.documentscanner.fragment.ImageFragment;
import com.tordenor.documentscanner.fragment.PreviewFragment;
import com.tordenor.documentscanner.utils.FileUtils;

import java.util.List;

import org.parceler.Parcels;

public class ImageActivity extends AppCompatActivity {

    /**
     * Intent extra keys written by startPreviewActivity; init reads back the path and position
     * keys.
     */
    public static final String PATH = "path";
    public static final String POSITION = "position";
    public static final String LEFT = "left";
    public static final String TOP = "TOP";
    public static final String WIDTH = "WIDTH";
    public static final String HEIGHT = "HEIGHT";
    private ImageFragment previewFragment;
    public List<SignGroup> signGroups;

    /**
     * startingLocation needs at least two entries: index 0 becomes LEFT and index 1 becomes TOP,
     * e.g. {120, 340}; a shorter array throws ArrayIndexOutOfBoundsException before the activity
     * starts.
     */
    public static void startPreviewActivity(List<SignGroup> signGroups, String path, int position, Activity activity, int[] startingLocation, int widthPixels, int heightPixels) {
        Intent i = new Intent(activity, ImageActivity.class);
        i.putExtra(SignGroup.class.getSimpleName(), Parcels.wrap(signGroups));
        i.putExtra(PATH, path);
        i.putExtra(POSITION, position);
        i.putExtra(LEFT, startingLocation[0]);
        i.putExtra(TOP, startingLocation[1]);
        i.putExtra(WIDTH, widthPixels);
        i.putExtra(HEIGHT, heightPixels);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // requestFeature must run before any content is set or Android throws, which is why the
        // window is configured ahead of super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // Fade transitions and setStatusBarColor exist only from API 21, hence both version
        // guards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setExitTransition(new Fade(Fade.OUT));
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        init();
    }

    private void init() {
        // The sign groups are read under the SignGroup simple class name key, the same key
        // startPreviewActivity writes.
        signGroups = Parcels.unwrap(getIntent().getParcelableExtra(SignGroup.class.getSimpleName()));
        String path = getIntent().getStringExtra(PATH);
        // Refreshes the shared static image list; when it is null or empty the activity closes at
        // once and no fragment is created, so nothing below runs.
        FileUtils.getSdcardImages();
        if (FileUtils.sdcardImages == null || FileUtils.sdcardImages.size() == 0) {
            finish();
            return;
        }
        // A missing position extra falls back to 0, the first image.
        int position = getIntent().getIntExtra(POSITION, 0);
        Log.e("ImageActivity", "mNoteGroup:" + path);
        Log.e("ImageActivity", "mNoteGroup:" + position);
        // On first creation the fragment is built and added. Otherwise the existing fragment, which
        // the fragment manager restored, is reused with the new path and position.
        previewFragment = (ImageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (previewFragment == null) {
            previewFragment = ImageFragment.newInstance(signGroups, path, position);
            setFragment(previewFragment, PreviewFragment.class.getSimpleName());
        } else {
            previewFragment.setPath(path, position);
        }
    }

    /**
     * Adds the fragment into the fragment_content container; commit is asynchronous, so the
     * fragment is not yet attached when this method returns.
     */
    private void setFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * super is not called, so Back closes this activity only through whatever the fragment's
     * onBackPressed does.
     */
    @Override
    public void onBackPressed() {
        if (previewFragment != null) {
            previewFragment.onBackPressed();
        }
    }
}
