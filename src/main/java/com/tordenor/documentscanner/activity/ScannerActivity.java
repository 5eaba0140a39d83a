package com.tordenor.documentscanner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.fragment.CropFragment;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.interfaces.ScanListener;
import com.tordenor.documentscanner.manager.ImageManager;

import org.parceler.Parcels;

/**
 * Crop step of a scanned or imported page. OK writes the crop over the photo and continues to
 * FilterActivity; back returns 3583 with "path" so the caller can discard the photo. When the
 * filter step saves the page, RESULT_OK with the NoteGroup is passed up.
 */
public class ScannerActivity extends BaseScannerActivity implements ScanListener {

    private CropFragment cropFragment;

    @Override
    protected void showPhoto(Bitmap bitmap) {
        if (cropFragment == null) {
            cropFragment = CropFragment.newInstance(bitmap, 0);
            setFragment(cropFragment, CropFragment.class.getSimpleName());
        } else {
            cropFragment.setBitmap(bitmap);
        }
    }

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

    /**
     * Writes the crop over the photo at path, then opens the filter step on it.
     */
    @Override
    public void onOkButtonClicked(Bitmap bitmap) {
        progressBar.setVisibility(View.VISIBLE);
        ImageManager.i.cropBitmap(path, bitmap, new PhotoSavedListener() {
            @Override
            public void photoSaved(String savedPath, String savedName) {
                progressBar.setVisibility(View.GONE);
                openFilterActivity(savedPath, name);
            }

            @Override
            public void onNoteGroupSaved(NoteGroup noteGroup) {

            }
        });
    }

    /**
     * Leaving without a page: result 3583 carries the photo's path for deletion.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("path", path);
        setResult(3583, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter step saved the page: pass the group up and close.
        if (requestCode == 3422 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
