/*
 * Scanner screen for ID pages, built on BaseScannerActivity and relying on the inherited path,
 * setFragment, rotatePhoto and getNoteGroupFromIntent. Each bitmap given to showPhoto is displayed
 * in a single CropFragment, and this activity answers that fragment's ScanListener callbacks.
 * Rotate left and right turn the photo by 90 degrees, back leaves, and OK passes path and the
 * cropped bitmap to ImageManager.i.cropBitmap, leaving the screen once the listener's photoSaved
 * fires.
 */
package com.tordenor.documentscanner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.fragment.CropFragment;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.interfaces.ScanListener;
import com.tordenor.documentscanner.manager.ImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.parceler.Parcels;

public class ScanIDPageActivity extends BaseScannerActivity implements ScanListener {

    private CropFragment cropFragment;
    MyPreference myPreference;

    @Override
    protected void showPhoto(Bitmap bitmap) {
        // The crop fragment is created once, with 0 as its second argument, and added; later
        // bitmaps are pushed into it through setBitmap instead of adding another fragment.
        if (cropFragment == null) {
            cropFragment = CropFragment.newInstance(bitmap, 0);
            setFragment(cropFragment, CropFragment.class.getSimpleName());
        } else {
            cropFragment.setBitmap(bitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onOkButtonClicked reads through myPreference, so it has to be set here before any OK
        // click arrives.
        myPreference = new MyPreference(getApplicationContext());
    }


    /**
     * Passes path, name and from_camera=false to FilterActivity, adds the note group only when the
     * intent holds one, and starts it for a result with request code 3422.
     */
    private void openFilterActivity(String path, String name) {
        Log.e("ScannerActivity", "openFilterActivity:path:" + path);
        Log.e("ScannerActivity", "openFilterActivity:name:" + name);
        Intent i = new Intent(this, FilterActivity.class);
        i.putExtra("path", path);
        i.putExtra("name", name);
        i.putExtra("from_camera", false);
        NoteGroup noteGroup = getNoteGroupFromIntent();
        if (noteGroup != null) {
            i.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        }
        startActivityForResult(i, 3422);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Left and right map to -90 and +90 degrees; onRotateClicked with an explicit angle does
     * nothing in this class.
     */
    @Override
    public void onRotateLeftClicked() {
        rotatePhoto(-90f);
    }

    @Override
    public void onRotateClicked(int rotateAngle) {

    }

    @Override
    public void onRotateRightClicked() {
        rotatePhoto(90f);
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onOkButtonClicked(Bitmap bitmap) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        String tag = myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "ID");
        Log.e("ScanIDPage", "path01:" + path);
        // The screen is left only after photoSaved is called back; onNoteGroupSaved is ignored.
        ImageManager.i.cropBitmap(path, bitmap, new PhotoSavedListener() {
            @Override
            public void photoSaved(String photoPath, String photoName) {
                Log.e("ScanIDPage", "path02:" + photoPath);
                onBackPressed();
            }

            @Override
            public void onNoteGroupSaved(NoteGroup g) {

            }
        });
    }

    /**
     * Only forwards to super, so results, including those for request 3422, get no handling in
     * this class.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
