/*
 * Pages through the images of one document. newInstance wraps the NoteGroup with Parceler and
 * stores it with the start position in the arguments. onCreate unwraps it and reads the page list
 * once. showPage updates the title, the enabled state of the arrows, and the image for the current
 * position. Sign opens SignActivity for the shown page's file. On return, a static
 * SignActivity.IS_SIGNED flag tells onResume to reload the page.
 */
package com.tordenor.documentscanner.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.activity.SignActivity;
import com.tordenor.documentscanner.db.models.Note;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.manager.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.parceler.Parcels;

/**
 * One page of a document at a time, with previous / next, and "sign" to place signatures on the
 * shown page (SignActivity). A signed page is loaded again on return.
 */
public class PreviewFragment extends BaseFragment {

    private static final String ARG_POSITION = "position";

    private NoteGroup noteGroup;
    /**
     * Read once in onCreate, and every position indexes into this list.
     */
    private List<Note> notes;
    private int position;

    ImageView previewImage;
    ImageView previewBack;
    ImageView previewSign;
    ImageView previewPrev;
    ImageView previewNext;
    TextView previewTitle;

    private Target loadingTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            previewImage.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public static PreviewFragment newInstance(NoteGroup noteGroup, int position) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        // The key is the class's simple name, and onCreate reads it back with the same key.
        args.putParcelable(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteGroup = Parcels.unwrap(getArguments().getParcelable(NoteGroup.class.getSimpleName()));
        notes = noteGroup.getNotes();
        // Must be a valid index into notes, because showPage calls notes.get(position).
        position = getArguments().getInt(ARG_POSITION, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        previewImage = view.findViewById(R.id.preview_image);
        previewBack = view.findViewById(R.id.preview_back);
        previewSign = view.findViewById(R.id.preview_sign);
        previewPrev = view.findViewById(R.id.preview_prev);
        previewNext = view.findViewById(R.id.preview_next);
        previewTitle = view.findViewById(R.id.preview_title);

        previewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        previewPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here as well as by the enabled state, so a click can never step outside
                // the list.
                if (position > 0) {
                    setPosition(position - 1);
                }
            }
        });
        previewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < notes.size() - 1) {
                    setPosition(position + 1);
                }
            }
        });
        previewSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignActivity opens "image" as a Uri and writes the signed page back to its path.
                Note note = notes.get(position);
                Intent intent = new Intent(activity, SignActivity.class);
                intent.putExtra("image", note.getImagePath().toString());
                intent.putExtra("path", note.getImagePath().getPath());
                startActivity(intent);
            }
        });

        showPage();
        return view;
    }

    /**
     * A page signed in SignActivity was written over its file: show it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A static flag shared with SignActivity. It is cleared before reloading, so later resumes
        // do not reload again.
        if (SignActivity.IS_SIGNED) {
            SignActivity.IS_SIGNED = false;
            showPage();
        }
    }

    private void setPosition(int position) {
        this.position = position;
        // Kept in the arguments so a re-created fragment opens at the same page.
        getArguments().putInt(ARG_POSITION, position);
        showPage();
    }

    private void showPage() {
        // The page number is 1-based. For example, position 0 of 3 pages shows "1 / 3".
        previewTitle.setText((position + 1) + " / " + notes.size());
        previewPrev.setEnabled(position > 0);
        previewNext.setEnabled(position < notes.size() - 1);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Loads from the file path rather than the Uri string. A file rewritten by signing is read
        // again here.
        ImageManager.i.loadPhoto(notes.get(position).getImagePath().getPath(), displayMetrics.widthPixels,
                displayMetrics.heightPixels, loadingTarget);
    }

    public void onBackPressed() {
        // activity was set by BaseFragment.onAttach.
        activity.finish();
    }
}
