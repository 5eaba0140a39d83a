/*
 * Displays one image file fitted to the screen size. newInstance puts the path and position into
 * the arguments, onCreate reads them, and onCreateView calls showImage. showImage asks
 * ImageManager to load the file into a Target, which sets the ImageView. setPath swaps the image
 * later and writes the new values back into the arguments. Back finishes the host activity.
 */
package com.tordenor.documentscanner.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.models.SignGroup;
import com.tordenor.documentscanner.manager.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * Shows one saved signature image: the tapped path. Back closes the hosting activity.
 */
public class ImageFragment extends BaseFragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_POSITION = "position";

    private String path;
    private int position;

    ImageView imageView;
    ImageView imageBack;

    /**
     * One target is reused for every load. A failed load leaves whatever image was shown before.
     */
    private Target loadingTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public static ImageFragment newInstance(List<SignGroup> signGroups, String path, int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        // Values travel in the arguments bundle, so a re-created fragment reads them again in
        // onCreate.
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance. Without them getArguments() is null here.
        path = getArguments().getString(ARG_PATH);
        position = getArguments().getInt(ARG_POSITION, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        imageView = view.findViewById(R.id.image_view);
        imageBack = view.findViewById(R.id.image_back);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showImage();
        return view;
    }

    /**
     * Shows another image of the list.
     */
    public void setPath(String path, int position) {
        this.path = path;
        this.position = position;
        // Written back so that a fragment re-created later opens the new image rather than the
        // first one.
        getArguments().putString(ARG_PATH, path);
        getArguments().putInt(ARG_POSITION, position);
        // Before onCreateView there is no ImageView yet, and onCreateView will show the stored
        // path itself.
        if (imageView != null) {
            showImage();
        }
    }

    /**
     * Shows the tapped path: position counts rows of the (possibly search-filtered) list shown.
     */
    private void showImage() {
        Log.e("ImageFragment", "path:" + path + " position:" + position);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The screen's pixel size is passed to ImageManager as the requested size.
        ImageManager.i.loadPhoto(path, displayMetrics.widthPixels, displayMetrics.heightPixels, loadingTarget);
    }

    public void onBackPressed() {
        // activity was set by BaseFragment.onAttach.
        activity.finish();
    }
}
