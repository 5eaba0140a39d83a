package com.tordenor.documentscanner.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads page and signature images with Picasso. init must run before use (the Application does it
 * at start).
 */
public class ImageManager {

    public static final ImageManager i = new ImageManager();

    private Picasso picasso;
    private LruCache cache;

    // Picasso keeps only a weak reference to a Target, and callers pass Targets they do not keep.
    // Each caller's Target is held here until its load is delivered.
    private final Map<Target, Target> pendingTargets = new HashMap<>();

    private ImageManager() {
    }

    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        cache = new LruCache(appContext);
        picasso = new Picasso.Builder(appContext).memoryCache(cache).build();
    }

    /**
     * Loads the image file at path, scaled down to fit width x height, into target on the main
     * thread. The memory cache is skipped, so a file written again since the last load shows its
     * new content.
     */
    public void loadPhoto(String path, int width, int height, final Target target) {
        Target holder = pendingTargets.get(target);
        if (holder == null) {
            holder = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pendingTargets.remove(target);
                    target.onBitmapLoaded(bitmap, from);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    pendingTargets.remove(target);
                    target.onBitmapFailed(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    target.onPrepareLoad(placeHolderDrawable);
                }
            };
            pendingTargets.put(target, holder);
        }
        picasso.load(new File(path))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(width, height)
                .centerInside()
                .onlyScaleDown()
                .into(holder);
    }

    /**
     * Writes bitmap over the image file at path in the background, then calls
     * photoSaved(path, file name) on the main thread.
     */
    public void cropBitmap(final String path, final Bitmap bitmap, final PhotoSavedListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return FileUtils.writeBitmap(bitmap, path);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (saved) {
                    listener.photoSaved(path, new File(path).getName());
                }
            }
        }.execute();
    }

    /**
     * Empties the memory cache.
     */
    public void clear() {
        cache.clear();
    }
}
