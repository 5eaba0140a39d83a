package com.tordenor.documentscanner.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.RotatePhotoTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.parceler.Parcels;

/**
 * Base of the crop screens. Reads "path", "name", "from_camera" and the optional NoteGroup from
 * the intent, loads the image at path and hands it to showPhoto, again after each rotation.
 */
public abstract class BaseScannerActivity extends AppCompatActivity {

    protected String name;
    protected String path;
    protected boolean fromCamera;
    protected View progressBar;
    protected Bitmap bitmap;

    /**
     * Called with the decoded image once it is loaded, and again after every rotation.
     */
    protected abstract void showPhoto(Bitmap bitmap);

    private Target loadingTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            bitmap = loadedBitmap;
            progressBar.setVisibility(View.GONE);
            showPhoto(loadedBitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("BaseScanner", "could not load:" + path);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        progressBar = findViewById(R.id.progress);

        if (getIntent().hasExtra("path"))
            path = getIntent().getStringExtra("path");
        if (getIntent().hasExtra("name"))
            name = getIntent().getStringExtra("name");
        fromCamera = getIntent().getBooleanExtra("from_camera", false);
        Log.e("BaseScanner", "path:" + path);
        Log.e("BaseScanner", "name:" + name);

        loadPhoto();
    }

    /**
     * Loads the file at path, scaled to the screen, and shows it through showPhoto.
     */
    protected void loadPhoto() {
        progressBar.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ImageManager.i.loadPhoto(path, displayMetrics.widthPixels, displayMetrics.heightPixels, loadingTarget);
    }

    protected void setFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_content, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * The NoteGroup passed in the intent, or null when there is none.
     */
    protected NoteGroup getNoteGroupFromIntent() {
        return Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
    }

    /**
     * Rotates the file at path in place (negative degrees turn left) and shows it again.
     */
    protected void rotatePhoto(float degrees) {
        progressBar.setVisibility(View.VISIBLE);
        new RotatePhotoTask(path, degrees, new PhotoSavedListener() {
            @Override
            public void photoSaved(String savedPath, String savedName) {
                loadPhoto();
            }

            @Override
            public void onNoteGroupSaved(NoteGroup noteGroup) {
            }
        }).execute();
    }
}
