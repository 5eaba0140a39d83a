/*
 * Shows the two sides of an ID card from the "images" path list. The user can select a side, turn
 * it in memory by 90 or 270 degrees, or open ScanIDPageActivity to crop it, and then save both
 * sides as one JPEG. Bitmaps arrive asynchronously through three Picasso Targets: two fill the
 * front and back views, and the third fades in the active view after a crop. Tapping a page sets
 * imgActive and activePath, which the crop, resume and rotatePhoto paths read. Next captures
 * lay_idView and routes it through the ScanListener callback to onOkButtonClicked, which saves it
 * and opens ShareActivity.
 */
package com.tordenor.documentscanner.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.ads.AdsProviders.AdmobAdManager;
import com.tordenor.documentscanner.ads.Events.AdEventListener;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.interfaces.ScanListener;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.utils.RotatePhotoTask;
import com.tordenor.documentscanner.utils.SavingBitmapTask;
import com.droidninja.imageeditengine.filter.PhotoProcessing;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

public class IDScanActivity extends AppCompatActivity implements ScanListener {
    static final int MIN_DISTANCE = 150;
    ImageView backPage;
    ImageView btnBack;
    ImageView btnNext;
    Bitmap bitmapBack;
    Bitmap bitmapFront;
    /**
     * Toggles for the two edit panels. Each page's tap handler clears the other side's flag, so
     * after a tap at most one of them is true.
     */
    boolean bool_editBack;
    boolean bool_editFront;
    /**
     * Set when the crop screen is launched and cleared in onResume, so only the resume that
     * follows a crop reloads a page.
     */
    boolean bool_cropOpened;
    ImageView cropBack;
    ImageView cropFront;
    FrameLayout frameNativeAdContainer;
    ImageView frontPage;
    /**
     * The page view last tapped, frontPage or backPage; null until the first tap.
     */
    ImageView imgActive;
    LinearLayout lay_idView;
    LinearLayout editBack;
    LinearLayout editFront;
    ImageView rotate_left_Back;
    ImageView rotate_left_Front;
    ImageView rotate_right_Back;
    ImageView rotate_right_Front;
    /**
     * Index 0 holds the front image path and index 1 the back; the tap handlers and onResume index
     * it directly.
     */
    private ArrayList<String> pathList;
    /**
     * Path of the tapped page. It is sent to the crop screen, reloaded on resume and handed to
     * RotatePhotoTask.
     */
    private String activePath;
    private NoteGroup mNoteGroup;
    private ProgressDialog progressDialog;
    /**
     * Set to this activity in onCreate; the Next and Back handlers call through it to reach
     * onOkButtonClicked and onBackClicked.
     */
    private ScanListener scanListener;
    private float x1;
    private float x2 = 0.0F;
    MyPreference myPreference;

    public IDScanActivity() {
        this.bool_editFront = false;
        this.bool_editBack = false;
        this.pathList = new ArrayList<String>();
    }

    /**
     * Serves the return from a crop: it fades imgActive from its old bitmap to the reloaded one.
     * It leaves bitmapFront and bitmapBack alone; the loadFront or loadBack call in onResume
     * refreshes those.
     */
    private Target loadingResumePage = new Target() {
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            imageViewAnimatedChange(IDScanActivity.this, IDScanActivity.this.imgActive, loadedBitmap);
        }

        public void onBitmapFailed(Drawable drawable) {
        }

        public void onPrepareLoad(Drawable drawable) {

        }
    };

    /**
     * The loaded bitmap becomes the working copy that the front rotate buttons transform, as well
     * as what the view shows.
     */
    private Target loadingFrontPage = new Target() {
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            IDScanActivity.this.bitmapFront = loadedBitmap;
            IDScanActivity.this.frontPage.setImageBitmap(loadedBitmap);
        }

        public void onBitmapFailed(Drawable drawable) {}

        public void onPrepareLoad(Drawable drawable) {}
    };

    /**
     * Same role as loadingFrontPage for the back side: it fills bitmapBack and backPage.
     */
    private Target loadingBackPage = new Target() {
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
            IDScanActivity.this.bitmapBack = loadedBitmap;
            IDScanActivity.this.backPage.setImageBitmap(loadedBitmap);
        }

        public void onBitmapFailed(Drawable drawable) {}

        public void onPrepareLoad(Drawable drawable) {}
    };

    public void onCreate(Bundle bundle) {
        // The feature request precedes setContentView, as Android requires. On Lollipop and later
        // the status bar is drawn opaque and white.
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
        setContentView(R.layout.activity_idscan);
        this.frontPage = (ImageView)findViewById(R.id.frontPage);
        this.cropFront = (ImageView)findViewById(R.id.cropFront);
        this.editFront = (LinearLayout)findViewById(R.id.editFront);
        this.rotate_left_Front = (ImageView)findViewById(R.id.rotate_left_Front);
        this.rotate_right_Front = (ImageView)findViewById(R.id.rotate_right_Front);
        this.backPage = (ImageView)findViewById(R.id.backPage);
        this.cropBack = (ImageView)findViewById(R.id.cropBack);
        this.editBack = (LinearLayout)findViewById(R.id.editBack);
        this.rotate_left_Back = (ImageView)findViewById(R.id.rotate_left_Back);
        this.rotate_right_Back = (ImageView)findViewById(R.id.rotate_right_Back);
        this.lay_idView = (LinearLayout)findViewById(R.id.lay_idView);
        this.btnNext = (ImageView)findViewById(R.id.tool_next);
        this.btnBack = (ImageView)findViewById(R.id.tool_back);
        this.frameNativeAdContainer = (FrameLayout)findViewById(R.id.fl_adplaceholder);
        myPreference = new MyPreference(this);
        // Adds a press effect to Next and Back that scales them to half size, taking 50 ms down
        // and 125 ms back up.
        PushDownAnim.setPushDownAnimTo(this.btnNext, this.btnBack).setScale(PushDownAnim.MODE_SCALE, 0.5F).setDurationPush(50L).setDurationRelease(125L)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {}
                });
        this.scanListener = this;
        this.rotate_right_Front.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The rotated result replaces bitmapFront, so turns add up: a right turn then a
                // left turn gives 90 + 270 = 360 degrees, the original orientation. The front
                // bitmap must have finished loading before this runs.
                IDScanActivity.this.bitmapFront = PhotoProcessing.rotate(Bitmap.createBitmap(IDScanActivity.this.bitmapFront), 90);
                IDScanActivity.this.frontPage.setImageBitmap(IDScanActivity.this.bitmapFront);
            }
        });

        this.rotate_left_Front.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A 270-degree turn acts as a 90-degree turn to the left.
                IDScanActivity.this.bitmapFront = PhotoProcessing.rotate(Bitmap.createBitmap(IDScanActivity.this.bitmapFront), 270);
                IDScanActivity.this.frontPage.setImageBitmap(IDScanActivity.this.bitmapFront);
            }
        });
        this.rotate_right_Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back-side counterpart of the front rotate-right handler, working on bitmapBack.
                IDScanActivity.this.bitmapBack = PhotoProcessing.rotate(Bitmap.createBitmap(IDScanActivity.this.bitmapBack), 90);
                IDScanActivity.this.backPage.setImageBitmap(IDScanActivity.this.bitmapBack);
            }
        });
        this.rotate_left_Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back-side left turn, by 270 degrees, on bitmapBack.
                IDScanActivity.this.bitmapBack = PhotoProcessing.rotate(Bitmap.createBitmap(IDScanActivity.this.bitmapBack), 270);
                IDScanActivity.this.backPage.setImageBitmap(IDScanActivity.this.bitmapBack);
            }
        });
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IDScanActivity.this.scanListener.onBackClicked();
            }
        });
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hides the edit panels, the ad container and every selection border before the
                // capture, so none of them ends up in the saved image.
                IDScanActivity.this.editFront.setVisibility(View.GONE);
                IDScanActivity.this.editBack.setVisibility(View.GONE);
                IDScanActivity.this.frameNativeAdContainer.setVisibility(View.GONE);
                if (IDScanActivity.this.imgActive != null)
                    IDScanActivity.this.imgActive.setBackground(null);
                IDScanActivity.this.frontPage.setBackground(null);
                IDScanActivity.this.backPage.setBackground(null);
                IDScanActivity.this.showProgressDialog("Proccessing...");
                // Give the layout time to redraw without the selection borders before capturing it
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        // The drawing cache renders lay_idView, which holds both pages, into one
                        // bitmap at its on-screen size. That bitmap is what onOkButtonClicked
                        // saves.
                        IDScanActivity.this.lay_idView.setDrawingCacheEnabled(true);
                        IDScanActivity.this.lay_idView.buildDrawingCache();
                        IDScanActivity.this.lay_idView.getDrawingCache();
                        Bitmap bitmap = IDScanActivity.this.lay_idView.getDrawingCache();
                        IDScanActivity.this.scanListener.onOkButtonClicked(bitmap);
                    }
                }, 1500L);
            }
        });
        this.frontPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the front flips its own panel toggle and forces the back's off. A second
                // tap on the front hides the panel but keeps the border and activePath, since both
                // are set again below.
                IDScanActivity.this.bool_editFront = !IDScanActivity.this.bool_editFront;
                IDScanActivity.this.bool_editBack = false;
                IDScanActivity.this.editBack.setVisibility(View.GONE);
                IDScanActivity.this.setEditView();
                IDScanActivity.this.imgActive =IDScanActivity.this.frontPage;
                IDScanActivity.this.backPage.setBackground(null);
                IDScanActivity.this.imgActive.setBackground(IDScanActivity.this.getResources().getDrawable(R.drawable.border));
                // activePath follows the tapped page, so the crop buttons and onResume work on the
                // same file.
                IDScanActivity.this.activePath = IDScanActivity.this.pathList.get(0);
                BitmapDrawable bitmapDrawable = (BitmapDrawable)IDScanActivity.this.frontPage.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
            }
        });
        this.backPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mirror of the front handler; here the back path at index 1 becomes active.
                IDScanActivity.this.bool_editBack = !IDScanActivity.this.bool_editBack;
                IDScanActivity.this.bool_editFront = false;
                IDScanActivity.this.editFront.setVisibility(View.GONE);
                IDScanActivity.this.setEditView();
                IDScanActivity.this.imgActive =IDScanActivity.this.backPage;
                IDScanActivity.this.frontPage.setBackground(null);
                IDScanActivity.this.imgActive.setBackground(IDScanActivity.this.getResources().getDrawable(R.drawable.border));
                IDScanActivity.this.activePath = IDScanActivity.this.pathList.get(1);
                BitmapDrawable bitmapDrawable = (BitmapDrawable)IDScanActivity.this.backPage.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
            }
        });
        // Both crop buttons open the same screen; the image it edits depends on activePath from
        // the last page tap.
        this.cropBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IDScanActivity.this.gotoScanPage();
            }
        });
        this.cropFront.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IDScanActivity.this.gotoScanPage();
            }
        });
        // The "images" extra is required. The NoteGroup extra is optional; without it mNoteGroup
        // stays null and is passed to SavingBitmapTask as null.
        this.pathList = getIntent().getStringArrayListExtra("images");
        if (getIntent().hasExtra(NoteGroup.class.getSimpleName()))
            this.mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        Log.e("MMMKKK", "IDPreviewActivity:" + this.pathList.size());
        for (int i = 0; i < this.pathList.size(); i++)
            Log.e("IDPreviewActivity:", i + ":name:" + this.pathList.get(i));
        // The back is requested first, but both loads are asynchronous, so either may finish
        // first. Any count other than two leaves both views empty.
        if (this.pathList.size() == 2) {
            loadBack(this.pathList.get(1));
            loadFront(this.pathList.get(0));
        }
        // The ad is requested only when AppUtility reports a connection.
        if (AppUtility.check_internet(this))
            showNativeAd();
    }

    /**
     * Shows each page's panel while its toggle is on and hides it once the toggle is off. The click
     * handlers clear the other page's toggle before they call it.
     */
    private void setEditView() {
        if (this.bool_editBack)
            this.editBack.setVisibility(View.VISIBLE);
        else
            this.editBack.setVisibility(View.GONE);
        if (this.bool_editFront)
            this.editFront.setVisibility(View.VISIBLE);
        else
            this.editFront.setVisibility(View.GONE);
    }

    /**
     * Closes both panels and resets their toggles before leaving, so the screen returns with no
     * panel open. bool_cropOpened tells the next onResume to reload the file at activePath. The
     * crop screen gets "name" as the literal text "null" and from_camera false.
     */
    private void gotoScanPage() {
        this.editFront.setVisibility(View.GONE);
        this.editBack.setVisibility(View.GONE);
        this.bool_editFront = false;
        this.bool_editBack = false;
        this.bool_cropOpened = true;
        Intent intent = new Intent(this, ScanIDPageActivity.class);
        intent.putExtra("path", this.activePath);
        intent.putExtra("name", "null");
        intent.putExtra("from_camera", false);
        startActivityForResult(intent, 3422);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Any exception while building or starting the ad request is logged and swallowed, so the
     * screen keeps working without an ad. A load error hides the container again.
     */
    private void showNativeAd() {
        try {
            (new AdmobAdManager(this)).loadNativeAd(this, this.frameNativeAdContainer, false, new AdEventListener() {
                public void onAdLoaded() {
                    IDScanActivity.this.frameNativeAdContainer.setVisibility(View.VISIBLE);
                }

                public void onLoadError(String error) {
                    Log.e("errorCode---->", "onLoadError: " + error);
                    IDScanActivity.this.frameNativeAdContainer.setVisibility(View.GONE);
                }

                public void onAdClosed() {}
            });
        } catch (Exception exception) {
            Log.e("NativeAdException", "showNativeAd: " + exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * activePath is set only when a page is tapped, so the first resume skips this block. On the
     * return from the crop screen, the active view is refreshed with a fade and that page is loaded
     * again, which picks up the crop saved to its path. The other page, and any other return, keep
     * the bitmaps in memory with their rotations.
     */
    protected void onResume() {
        super.onResume();
        if (this.activePath != null && this.bool_cropOpened) {
            this.bool_cropOpened = false;
            // An empty activePath skips the fade but still reloads the side chosen by imgActive.
            if (!this.activePath.isEmpty()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ImageManager.i.loadPhoto(this.activePath, displayMetrics.widthPixels, displayMetrics.heightPixels, this.loadingResumePage);
            }
            if (this.imgActive == this.backPage)
                loadBack(this.pathList.get(1));
            else
                loadFront(this.pathList.get(0));
        }
    }

    /**
     * Fades the view out over 500 ms, swaps in the new bitmap when that ends, then fades in over
     * 500 ms, about one second in all. The swap sits in the fade-out listener so the image changes
     * while the view is invisible.
     */
    public static void imageViewAnimatedChange(Context context, final ImageView view, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        anim_out.setDuration(500L);
        anim_in.setDuration(500L);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                view.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {}

                    public void onAnimationRepeat(Animation animation) {}

                    public void onAnimationStart(Animation animation) {}
                });
                view.startAnimation(anim_in);
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });
        view.startAnimation(anim_out);
    }

    /**
     * True for exactly four entries; the positions of the points are not checked.
     */
    private boolean isScanPointsValid(Map<Integer, PointF> points) {
        return (points.size() == 4);
    }

    protected void showProgressDialog(String message) {
        // The dialog cannot be cancelled, so the user waits until the save finishes. The dismissal
        // is in onNoteGroupSaved, or in onOkButtonClicked when no output file can be created.
        this.progressDialog = ProgressDialog.show(this, "", message);
        this.progressDialog.setCancelable(false);
    }

    /**
     * Must follow showProgressDialog, since progressDialog is null until that has run.
     */
    protected void dismissProgressDialog() {
        this.progressDialog.dismiss();
    }

    /**
     * Unlike the rotate buttons, which turn the in-memory bitmap, this passes activePath and the
     * angle to RotatePhotoTask. It then decodes the file at the path the task reports and shows it
     * in imgActive; a failed decode leaves the view as it was.
     */
    protected void rotatePhoto(float degrees) {
        (new RotatePhotoTask(this.activePath, degrees, new PhotoSavedListener() {
            public void photoSaved(String path, String name) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null)
                    IDScanActivity.this.imgActive.setImageBitmap(bitmap);
            }

            public void onNoteGroupSaved(NoteGroup group) {}
        })).execute();
    }

    /**
     * The matrix scales the bitmap to fit inside width by height with its aspect ratio kept, and
     * createBitmap applies it with filtering. For example, 2000x1000 fitted into 1000x1000 gives a
     * scale of 0.5 and a 1000x500 result.
     */
    private Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0F, 0.0F,
                width, height), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Calling this again, as onResume does after a crop, replaces bitmapFront when the load lands,
     * and any in-memory rotation of the front is lost.
     */
    protected void loadFront(String path) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ImageManager.i.loadPhoto(path, displayMetrics.widthPixels, displayMetrics.heightPixels, this.loadingFrontPage);
    }

    protected void loadBack(String path) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ImageManager.i.loadPhoto(path, displayMetrics.widthPixels, displayMetrics.heightPixels, this.loadingBackPage);
    }

    /**
     * The corners of the whole bitmap, keyed 0 top-left, 1 top-right, 2 bottom-left and 3
     * bottom-right. For an 800x500 bitmap they are (0,0), (800,0), (0,500) and (800,500).
     */
    private Map<Integer, PointF> getOutlinePoints(Bitmap bitmap) {
        Map<Integer, PointF> map = new HashMap<Integer, PointF>();
        map.put(0, new PointF(0.0F, 0.0F));
        map.put(1, new PointF(bitmap.getWidth(), 0.0F));
        map.put(2, new PointF(0.0F, bitmap.getHeight()));
        map.put(3, new PointF(bitmap.getWidth(), bitmap.getHeight()));
        return map;
    }

    public void onBackClicked() {
        // Leaves through normal back navigation; rotations made in memory are not saved.
        onBackPressed();
    }

    public void onOkButtonClicked(Bitmap bitmap) {
        Log.e("FilterActivity", "onOkButtonClicked");
        // The SS part of the pattern is milliseconds, so two saves within the same second still
        // get different names.
        String fileName = "ID_Card_" + (new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault())).format(new Date());
        final File outputFile = AppUtility.getOutputMediaFile(Const.FOLDERS.CROP_IMAGE_PATH, fileName + ".jpg");
        // If no output file can be created, nothing is saved and the progress dialog is closed.
        if (outputFile != null)
            (new SavingBitmapTask(this.mNoteGroup, bitmap, outputFile.getAbsolutePath(), "ID_Card", new PhotoSavedListener() {
                // On success the dialog closes, ShareActivity opens with the saved group and file
                // path, and this screen finishes.
                public void onNoteGroupSaved(NoteGroup group) {
                    dismissProgressDialog();
                    openShareActivity(group, outputFile.getAbsolutePath());
                    finish();
                }

                public void photoSaved(String path, String name) {}
            })).execute();
        else
            dismissProgressDialog();
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts ShareActivity in a fresh task with earlier
     * activities removed, so Back there does not return to the scan flow. The path is sent under
     * ShareActivity's simple class name as the key.
     */
    private void openShareActivity(NoteGroup group, String path) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(group));
        intent.putExtra(ShareActivity.class.getSimpleName(), path);
        startActivity(intent);
        finish();
    }

    public void onRotateClicked(int rotation) {
    }

    public void onRotateLeftClicked() {
        // Here a left turn is -90 degrees on the file, while the on-screen buttons use 270 on the
        // in-memory bitmap; both turn the same way.
        rotatePhoto(-90.0F);
    }

    public void onRotateRightClicked() {
        rotatePhoto(90.0f);
    }
}
