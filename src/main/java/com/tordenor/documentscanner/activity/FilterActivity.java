package com.tordenor.documentscanner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.droidninja.imageeditengine.filter.PhotoProcessing;
import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.utils.SavingBitmapTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Filter step: shows the cropped page with a colour filter (original, grey, black and white) and
 * rotation. OK saves it as a page of the given group, or of a new group tagged with the stored
 * tag, returns RESULT_OK with the group and opens ShareActivity.
 */
public class FilterActivity extends AppCompatActivity {

    private static final int FILTER_ORIGINAL = 0;
    private static final int FILTER_GREY = 1;
    private static final int FILTER_BW = 2;

    ImageView filterImage;
    ImageView filterBack;
    ImageView filterRotate;
    ImageView filterOk;
    TextView filterOriginal;
    TextView filterGrey;
    TextView filterBw;
    ProgressBar progress;
    MyPreference myPreference;

    private String path;
    private String name;
    private NoteGroup mNoteGroup;
    private Bitmap originalBitmap;
    private Bitmap filteredBitmap;
    private int filter = FILTER_ORIGINAL;

    private Target loadingTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            progress.setVisibility(View.GONE);
            originalBitmap = bitmap;
            applyFilter();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("FilterActivity", "could not load:" + path);
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filterImage = (ImageView) findViewById(R.id.filter_image);
        filterBack = (ImageView) findViewById(R.id.filter_back);
        filterRotate = (ImageView) findViewById(R.id.filter_rotate);
        filterOk = (ImageView) findViewById(R.id.filter_ok);
        filterOriginal = (TextView) findViewById(R.id.filter_original);
        filterGrey = (TextView) findViewById(R.id.filter_grey);
        filterBw = (TextView) findViewById(R.id.filter_bw);
        progress = (ProgressBar) findViewById(R.id.progress);
        myPreference = new MyPreference(this);

        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        Log.e("FilterActivity", "path:" + path);
        Log.e("FilterActivity", "name:" + name);

        filterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        filterRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (originalBitmap != null) {
                    originalBitmap = PhotoProcessing.rotate(originalBitmap, 90);
                    applyFilter();
                }
            }
        });
        filterOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFilter(FILTER_ORIGINAL);
            }
        });
        filterGrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFilter(FILTER_GREY);
            }
        });
        filterBw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFilter(FILTER_BW);
            }
        });
        filterOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filteredBitmap != null) {
                    filterOk.setEnabled(false);
                    onOkButtonClicked(filteredBitmap);
                }
            }
        });

        setFilter(FILTER_ORIGINAL);
        progress.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ImageManager.i.loadPhoto(path, displayMetrics.widthPixels, displayMetrics.heightPixels, loadingTarget);
    }

    private void setFilter(int filter) {
        this.filter = filter;
        // The chosen filter's label is drawn in the accent colour.
        int accent = getResources().getColor(R.color.colorAccent);
        filterOriginal.setTextColor(filter == FILTER_ORIGINAL ? accent : Color.BLACK);
        filterGrey.setTextColor(filter == FILTER_GREY ? accent : Color.BLACK);
        filterBw.setTextColor(filter == FILTER_BW ? accent : Color.BLACK);
        applyFilter();
    }

    private void applyFilter() {
        if (originalBitmap == null) {
            return;
        }
        switch (filter) {
            case FILTER_GREY:
                ColorMatrix grey = new ColorMatrix();
                grey.setSaturation(0);
                filteredBitmap = applyColorMatrix(originalBitmap, grey);
                break;
            case FILTER_BW:
                // Luminance scaled so steeply that every pixel ends up black (below mid grey) or
                // white.
                float k = 255f;
                ColorMatrix bw = new ColorMatrix(new float[]{
                        0.299f * k, 0.587f * k, 0.114f * k, 0, -128f * k,
                        0.299f * k, 0.587f * k, 0.114f * k, 0, -128f * k,
                        0.299f * k, 0.587f * k, 0.114f * k, 0, -128f * k,
                        0, 0, 0, 1, 0});
                filteredBitmap = applyColorMatrix(originalBitmap, bw);
                break;
            default:
                filteredBitmap = originalBitmap;
                break;
        }
        filterImage.setImageBitmap(filteredBitmap);
    }

    private Bitmap applyColorMatrix(Bitmap source, ColorMatrix colorMatrix) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Saves the page as tag_yyyyMMdd_HHmmssSS.jpg in the cropped-images folder and adds it to the
     * group (a new one when none was passed).
     */
    public void onOkButtonClicked(Bitmap bitmap) {
        Log.e("FilterActivity", "onOkButtonClicked");
        String tag = myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "Single");
        String fileName = tag + "_" + (new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault())).format(new Date());
        final File outputFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, fileName + ".jpg");
        if (outputFile != null) {
            progress.setVisibility(View.VISIBLE);
            (new SavingBitmapTask(mNoteGroup, bitmap, outputFile.getAbsolutePath(), tag, new PhotoSavedListener() {
                @Override
                public void onNoteGroupSaved(NoteGroup group) {
                    progress.setVisibility(View.GONE);
                    // A caller waiting for the result (ScannerActivity) gets the saved group.
                    Intent result = new Intent();
                    result.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(group));
                    setResult(RESULT_OK, result);
                    openShareActivity(group, outputFile.getAbsolutePath());
                    finish();
                }

                @Override
                public void photoSaved(String path, String name) {
                }
            })).execute();
        }
    }

    private void openShareActivity(NoteGroup group, String path) {
        // Started in this task without clearing it, so the RESULT_OK set above still reaches the
        // screens below (ScannerActivity, then CameraActivity of "add page").
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(group));
        intent.putExtra(ShareActivity.class.getSimpleName(), path);
        startActivity(intent);
    }
}
