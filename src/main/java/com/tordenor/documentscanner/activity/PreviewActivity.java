/*
 * Opens a full-screen page viewer for a note group. The static starter packs the group, wrapped
 * with Parceler, and a start index into the intent. onCreate unpacks both and attaches a
 * PreviewFragment under its class-name tag, and back presses are handed to that fragment.
 */
package com.tordenor.documentscanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.fragment.PreviewFragment;

import org.parceler.Parcels;

/**
 * Full-screen viewer of a document's pages, hosting a PreviewFragment that starts at "position".
 */
public class PreviewActivity extends AppCompatActivity {

    /**
     * Intent extra key for the starting page index; onCreate falls back to 0 when the extra is
     * absent.
     */
    public static final String POSITION = "position";
    private PreviewFragment previewFragment;

    /**
     * startingLocation needs two entries: [0] left, [1] top of the tapped thumbnail.
     */
    public static void startPreviewActivity(NoteGroup noteGroup, int position, Activity activity, int[] startingLocation, int width, int height) {
        Intent i = new Intent(activity, PreviewActivity.class);
        // The group is stored under its simple class name, the same key onCreate reads it back
        // with; Parcels.wrap makes it a Parcelable the intent can carry.
        i.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        i.putExtra(POSITION, position);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Parcels.unwrap reverses the wrap done in startPreviewActivity.
        NoteGroup noteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        int position = getIntent().getIntExtra(POSITION, 0);
        Log.e("PreviewActivity", "position:" + position);
        // After a re-creation the fragment is restored by the fragment manager.
        previewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentByTag(PreviewFragment.class.getSimpleName());
        // A new fragment is created only when none was restored, so a re-creation does not add a
        // second fragment on top of the first.
        if (previewFragment == null) {
            previewFragment = PreviewFragment.newInstance(noteGroup, position);
            setFragment(previewFragment, PreviewFragment.class.getSimpleName());
        }
    }

    private void setFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added under the given tag, which is the key onCreate later uses to find
        // it again.
        fragmentTransaction.add(R.id.fragment_content, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * The fragment closes the screen.
     */
    @Override
    public void onBackPressed() {
        // Back is never passed to the superclass here, so the screen stays open unless the
        // fragment finishes it.
        if (previewFragment != null) {
            previewFragment.onBackPressed();
        }
    }
}
