/*
 * Reads the "images" path list from the launching intent. When it holds exactly two entries, it
 * asks ImageManager to load the first as the front page and the second as the back page, each at
 * the screen's pixel size. Each load reports to its own Picasso Target, which stores the bitmap in
 * bitmapFront or bitmapBack. Failure and prepare callbacks do nothing, so a failed side keeps a
 * null field.
 */
package com.tordenor.documentscanner.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.manager.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class IDCropActivity extends AppCompatActivity {

    LinearLayout lay_idView;
    ImageView sourceImageView;
    FrameLayout sourceFrame;

    ImageView imgActive;
    private ArrayList<String> pathList = new ArrayList<>();
    Bitmap bitmap;
    Bitmap bitmapFront;
    Bitmap bitmapBack;

    protected void onCreate(Bundle bundle) {
        // requestFeature must run before any content is added to the window, which is why the
        // window setup comes ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Fade(Fade.OUT));
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_idcrop);
        this.lay_idView = (LinearLayout)findViewById(R.id.lay_idView);
        this.sourceImageView = (ImageView)findViewById(R.id.sourceImageView);
        this.sourceFrame = (FrameLayout)findViewById(R.id.sourceFrame);
        // This replaces the empty list from the field initializer. The caller must supply the
        // "images" extra, because the size call on the next line assumes the list is there.
        this.pathList = getIntent().getStringArrayListExtra("images");
        Log.e("MMMKKK", "IDPreviewActivity:" + this.pathList.size());
        for (int i = 0; i < this.pathList.size(); i++)
            Log.e("IDPreviewActivity:", i + ":name:" + this.pathList.get(i));
        // Index 0 is treated as the front and index 1 as the back. With zero, one or three paths
        // nothing is loaded and both bitmap fields stay null.
        if (this.pathList.size() == 2) {
            loadFront(this.pathList.get(0));
            loadBack(this.pathList.get(1));
        }
    }

    /**
     * The Target is kept in a field, so the same object stays referenced for the activity's life
     * while its load is pending.
     */
    private Target loadingFrontPage = new Target() {
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            IDCropActivity.this.bitmapFront = loadedBitmap;
        }

        public void onBitmapFailed(Drawable drawable) {}

        public void onPrepareLoad(Drawable drawable) {}
    };

    private Target loadingBackPage = new Target() {
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            IDCropActivity.this.bitmapBack = loadedBitmap;
        }

        public void onBitmapFailed(Drawable drawable) {}

        public void onPrepareLoad(Drawable drawable) {}
    };

    /**
     * The result is not returned here; it arrives later through loadingFrontPage, scaled for the
     * current display width and height in pixels.
     */
    protected void loadFront(String path) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ImageManager.i.loadPhoto(path, displayMetrics.widthPixels, displayMetrics.heightPixels, this.loadingFrontPage);
    }

    /**
     * Works the same as loadFront, but the bitmap arrives in loadingBackPage and lands in
     * bitmapBack.
     */
    protected void loadBack(String path) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ImageManager.i.loadPhoto(path, displayMetrics.widthPixels, displayMetrics.heightPixels, this.loadingBackPage);
    }

}
