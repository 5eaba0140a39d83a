/*
 * Hosts the document camera screen: a reveal animation uncovers a CameraFragment, the user picks a
 * capture type and single or batch mode, and each shot's bytes go to a background save task. The
 * activity implements the fragment's callbacks. photoTaken starts the save, photoSaved decides
 * what follows, and the settings callbacks write new values to SharedPrefManager, which
 * createCameraParams reads when the fragment is built. In single mode a saved photo opens
 * ScannerActivity for a result. In batch mode it is transformed and saved into the current
 * NoteGroup, and a badged thumbnail counts the pages. A NoteGroup passed in, or returned by a
 * later screen, is carried along and handed back to the caller through setResult.
 */
package com.tordenor.documentscanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.camera.fragments.CameraFragment;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.CameraParamsChangedListener;
import com.tordenor.documentscanner.interfaces.KeyEventsListener;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.interfaces.PhotoTakenCallback;
import com.tordenor.documentscanner.interfaces.RawPhotoTakenCallback;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.manager.SharedPrefManager;
import com.tordenor.documentscanner.utils.PhotoUtil;
import com.tordenor.documentscanner.utils.SavingPhotoTask;
import com.tordenor.documentscanner.utils.TransformAndSaveTask;
import com.tordenor.documentscanner.views.BadgeView;
import com.tordenor.documentscanner.views.RevealBackgroundView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Acts as the listener for its own fragment, the reveal view and the save tasks, so callbacks
 * arriving from any of them change this one set of fields.
 */
public class CameraActivity extends BaseActivity implements RevealBackgroundView.OnStateChangeListener,
        PhotoTakenCallback, KeyEventsListener, PhotoSavedListener, RawPhotoTakenCallback, CameraParamsChangedListener {

    /**
     * Also used as the bundle key for the capture mode in the parameters built by
     * createCameraParams.
     */
    public static final String CAPTURE_MODE = "CAPTURE_MODE";
    private static final String IMG_PREFIX = "IMG_";
    private static final String IMG_POSTFIX = ".jpg";
    private static final String TIME_FORMAT = "yyyyMMdd_HHmmssSS";

    View fragmentView;
    RevealBackgroundView vRevealBackground;
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String LAYOUT_ID = "layout_id";
    public static final String USE_FRONT_CAMERA = "use_front_camera";
    public static final String OPEN_PHOTO_PREVIEW = "open_photo_preview";
    public static final String PATH = "path";

    /**
     * True from the moment savePhoto starts a save until photoSaved runs; while it is set,
     * onBackPressed does nothing, so the screen cannot be left in the middle of a save.
     */
    private boolean saving;

    private CameraFragment fragment;
    private String path;
    /**
     * After init, both listeners point to the fragment and key presses and save results are
     * forwarded through them; before init they are null.
     */
    private KeyEventsListener keyEventsListener;
    private PhotoSavedListener photoSavedListener;

    // 257 = single mode, 258 = batch mode
    private int captureMode = 257;

    private TextView mCaptureModeTV;

    private ImageView previewImageView;
    private View mCapture;
    private ImageView action_close;
    private ImageView action_gallery;
    private ProgressBar mProgress;
    /**
     * Number of thumbnails shown in the current batch session; reset to zero each time batch mode
     * is switched on and raised by one for each thumbnail that loads.
     */
    private int previewCount;
    private boolean openPreview;
    private BadgeView badgeView;
    private RelativeLayout qrcodeContainer;
    private Button txtScan;
    private TextView camRv1, camRv2, camRv4;
    /**
     * Selected capture type: 0, 1 or 3, matching the camRv1, camRv2 and camRv4 buttons. Only 3
     * shows the QR container, and only 0 opens the note group after the second batch page.
     */
    private int camType = 0;
    private NoteGroup mNoteGroup;

    MyPreference myPreference;

    /**
     * Launches this screen for a result under request code 101, always in single mode with the
     * back camera and the app's fixed folder. The int array is the point the reveal animation
     * grows from. A null NoteGroup is left out of the intent.
     */
    public static void startCameraFromLocation(int[] startingLocation, Activity startingActivity, NoteGroup mNoteGroup) {

        final Intent intent = new Intent(startingActivity, CameraActivity.class);
        intent.putExtra(CameraActivity.ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(CameraActivity.PATH, Const.FOLDERS.PATH);
        intent.putExtra(CameraActivity.CAPTURE_MODE, 257);
        intent.putExtra(CameraActivity.USE_FRONT_CAMERA, false);
        if (mNoteGroup != null) {
            Log.e("MGMM", "01-notegroup");
            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));

        } else Log.e("MGMM", "01-notegroup-null");


        startingActivity.startActivityForResult(intent, 101);


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        hideActionBar();

        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setExitTransition(new Fade(Fade.MODE_OUT));

        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        }

        // The portrait lock is applied on every API level except exactly O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_with_fragment);
        myPreference = new MyPreference(getApplicationContext());
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        fragmentView = findViewById(R.id.fragment_content);

        setupRevealBackground(savedInstanceState);

        // An empty or absent path falls back to the root of external storage.
        path = getIntent().getStringExtra(PATH);
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getPath();

        }
        // The intent value wins over the stored preference and is written back when the two
        // differ, so a launch that passes a value also changes the default for later launches.
        openPreview = getIntent().getBooleanExtra(OPEN_PHOTO_PREVIEW, SharedPrefManager.i.isOpenPhotoPreview());
        if (openPreview != SharedPrefManager.i.isOpenPhotoPreview()) {
            SharedPrefManager.i.setOpenPhotoPreview(openPreview);
        }
        // A missing extra reads as -1 and is mapped to 257, the single mode.
        captureMode = getIntent().getIntExtra(CAPTURE_MODE, -1);
        if (captureMode == -1) captureMode = 257;

        // Same write-back rule as above; startCameraFromLocation always passes false, so launching
        // through it stores the back camera as the default.
        boolean useFrontCamera = getIntent().getBooleanExtra(USE_FRONT_CAMERA, SharedPrefManager.i.useFrontCamera());
        if (useFrontCamera != SharedPrefManager.i.useFrontCamera()) {
            SharedPrefManager.i.setUseFrontCamera(useFrontCamera);

        }

        // Read before init, because CameraFragment.newInstance receives the group.
        mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));

        // init must run last, since createCameraParams reads the capture mode and preferences set
        // above.
        init();

    }



    /**
     * On a fresh start the animation waits for the first pre-draw pass, when the view has its
     * size, and removes the listener at once so it plays only once. On a restored instance it
     * jumps straight to the finished frame, so recreation does not replay it. In both cases
     * onStateChange then reveals the fragment.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {

        vRevealBackground.setFillPaintColor(getResources().getColor(R.color.colorAccent));

        vRevealBackground.setOnStateChangeListener(this);

        if (savedInstanceState == null) {

            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);

            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);

                    vRevealBackground.startFromLocation(startingLocation);

                    return true;

                }

            });

        } else {

            vRevealBackground.setToFinishedFrame();

        }

    }

    /**
     * Builds the fragment, using a custom layout only when the LAYOUT_ID extra is above zero. It
     * then wires every button and finally selects the capture type stored under the preference
     * tag.
     */
    private void init() {

        int layoutId = getIntent().getIntExtra(LAYOUT_ID, -1);
        Log.e("MMGG", "layoutId:" + layoutId);
        if (layoutId > 0) {

            fragment = CameraFragment.newInstance(layoutId, CameraActivity.this, createCameraParams(), mNoteGroup);

        } else {

            fragment = CameraFragment.newInstance(CameraActivity.this, createCameraParams(), mNoteGroup);

        }

        // The fragment reports camera settings changes back to this activity, and it is also the
        // target of forwarded keys and save results.
        fragment.setParamsChangedListener(CameraActivity.this);
        keyEventsListener = fragment;
        photoSavedListener = fragment;

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();

        previewImageView = (ImageView) findViewById(R.id.preview_iv);
        badgeView = new BadgeView(this, previewImageView);

        qrcodeContainer = (RelativeLayout) findViewById(R.id.content_qrframe);

        txtScan = (Button) findViewById(R.id.txtScan);
        txtScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The QR button tears the camera fragment down, closes this screen and opens
                // QRScannerActivity in its place.
                fragment.onDestroy();

                CameraActivity.this.finish();


                startActivity(new Intent(CameraActivity.this, QRScannerActivity.class));
            }
        });

        camRv1 = (TextView) findViewById(R.id.camRv1);
        camRv2 = (TextView) findViewById(R.id.camRv2);
        camRv4 = (TextView) findViewById(R.id.camRv4);

        camRv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeCamType(0);

            }
        });
        camRv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeCamType(1);

            }
        });
        camRv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeCamType(3);

            }
        });

        mCapture = findViewById(R.id.capture);
        if (mCapture != null) mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                takePhoto();

            }
        });

        // The fragment has already received the intent's mode through createCameraParams; the
        // activity's own toggle and label always start in single mode.
        captureMode = 257;
        mCaptureModeTV = (TextView) findViewById(R.id.captureMode);
        if (mCaptureModeTV != null) {

            setCaptureMode(captureMode);
            mCaptureModeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onCaptureModeClicked();

                }
            });

        }

        action_close = (ImageView) findViewById(R.id.action_close);
        action_gallery = (ImageView) findViewById(R.id.action_gallery);

        action_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });
        action_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectImageFromGallery(mNoteGroup, 0);

            }
        });



        mProgress = (ProgressBar) findViewById(R.id.progress);


        // The stored tag picks the starting type: ID_Card gives 0, Single gives 1, QR gives 3, and
        // any other value falls back to 0.
        String tag = myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "Single");
        switch (tag) {
            case "ID_Card":
                changeCamType(0);
                break;
            case "Single":
                changeCamType(1);
                break;
            case "QR":
                changeCamType(3);
                break;
            default:
                changeCamType(0);
                break;
        }


    }

    /**
     * Toggles between 257 and 258. Entering batch mode resets the page counter and swaps the
     * gallery button for the thumbnail; leaving it restores the gallery button. The label is
     * refreshed last, from the new value.
     */
    private void onCaptureModeClicked() {

        if (captureMode == 257) {

            captureMode = 258;
            previewCount = 0;
            showPreviewImage();

        } else {

            captureMode = 257;
            hidePreviewImage();

        }

        setCaptureMode(captureMode);

    }

    /**
     * Only updates the label and icon. Any mode other than 258 shows the single text and icon,
     * because those are the starting values.
     */
    public void setCaptureMode(int captureMode) {

        if (mCaptureModeTV != null) {

            int txt = R.string.single_mode;
            int icon = R.drawable.ic_capture_single_off;
            if (captureMode == 257) {

                txt = R.string.single_mode;
                icon = R.drawable.ic_capture_single_off;

            } else if (captureMode == 258) {

                txt = R.string.batch_mode;
                icon = R.drawable.ic_capture_batch_off;

            }

            mCaptureModeTV.setText(getText(txt));
            mCaptureModeTV.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);

        }

    }

    /**
     * Highlights the chosen button with the capsule background and white text, and resets the
     * other two to black text with no background. An unknown value is styled like 0, yet camType
     * keeps the number that was given.
     */
    private void changeCamType(int type) {
        camType = type;
        switch (type) {
            case 0:
                qrcodeContainer.setVisibility(View.GONE);
                camRv1.setTextColor(Color.WHITE);
                camRv1.setBackground(getResources().getDrawable(R.drawable.capsule));
                camRv2.setTextColor(Color.BLACK);
                camRv2.setBackground(null);
                camRv4.setTextColor(Color.BLACK);
                camRv4.setBackground(null);
                break;
            case 1:
                qrcodeContainer.setVisibility(View.GONE);
                camRv1.setTextColor(Color.BLACK);
                camRv1.setBackground(null);
                camRv2.setTextColor(Color.WHITE);
                camRv2.setBackground(getResources().getDrawable(R.drawable.capsule));
                camRv4.setTextColor(Color.BLACK);
                camRv4.setBackground(null);
                break;
            case 3:
                qrcodeContainer.setVisibility(View.VISIBLE);
                camRv1.setTextColor(Color.BLACK);
                camRv1.setBackground(null);
                camRv2.setTextColor(Color.BLACK);
                camRv2.setBackground(null);
                camRv4.setTextColor(Color.WHITE);
                camRv4.setBackground(getResources().getDrawable(R.drawable.capsule));
                break;
            default:
                qrcodeContainer.setVisibility(View.GONE);
                camRv1.setTextColor(Color.WHITE);
                camRv1.setBackground(getResources().getDrawable(R.drawable.capsule));
                camRv2.setTextColor(Color.BLACK);
                camRv2.setBackground(null);
                camRv4.setTextColor(Color.BLACK);
                camRv4.setBackground(null);
        }
    }

    /**
     * Collects the stored camera settings into the Bundle the fragment is created with, under
     * plain string keys. Quality is always 1 here; the other values come from SharedPrefManager,
     * and the capture mode comes from the field parsed in onCreate.
     */
    private Bundle createCameraParams() {

        Bundle params = new Bundle();

        params.putInt("ratio", SharedPrefManager.i.getCameraRatio());
        params.putInt("flash_mode", SharedPrefManager.i.getCameraFlashMode());
        params.putInt("hdr_mode", SharedPrefManager.i.isHDR());
        params.putInt("quality", 1);
        params.putInt("focus_mode", SharedPrefManager.i.getCameraFocusMode());
        params.putBoolean("front_camera", SharedPrefManager.i.useFrontCamera());
        params.putInt(CAPTURE_MODE, captureMode);

        return params;

    }

    /**
     * Names take the form tag_timestamp.jpg, with the tag read from preferences and defaulting to
     * Single. The SS field is milliseconds padded to at least two digits, so 5 ms gives 05 and 123
     * ms gives 123, and names can differ in length.
     */
    private String createName() {

        String timeStamp = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date());

        return myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "Single") + "_" + timeStamp + IMG_POSTFIX;

    }

    @Override
    public void takePhoto() {

        if (fragment != null) fragment.takePhoto();

    }

    @Override
    public void zoomIn() {



    }

    @Override
    public void zoomOut() {



    }

    /**
     * Each shot is saved under a fresh timestamped name in the folder resolved in onCreate,
     * keeping the rotation the camera reported.
     */
    @Override
    public void photoTaken(byte[] bytes, int rotationDegrees) {
        Log.e("MMMKKK", "photoTaken_01");
        savePhoto(bytes, createName(), path, rotationDegrees);

    }

    @Override
    public void rawPhotoTaken(byte[] rawData) {
        Log.e("MMMKKK", "rawPhotoTaken_03");



    }

    /**
     * Sets saving before the task starts, so back presses are ignored until photoSaved clears the
     * flag. This activity is passed to the task as its listener.
     */
    private void savePhoto(byte[] bytes, String name, String path, int rotationDegrees) {

        Log.e("MMMKKK", "savePhoto_04");

        saving = true;
        new SavingPhotoTask(bytes, name, path, rotationDegrees, this).execute();

    }

    /**
     * Re-enables the shutter and clears the saving flag, then branches on the mode. In 257 the
     * progress bar is hidden and ScannerActivity opens on the saved file. In 258 the file is
     * transformed and added to the group, and the progress bar stays up until the thumbnail loads
     * in setPreviewImage. The fragment is told last in either case.
     */
    @Override
    public void photoSaved(String path, String photoName) {



        mCapture.setEnabled(true);
        mCapture.setVisibility(View.VISIBLE);
        saving = false;

        printExifOrientation(path);

        if (captureMode == 257) {

            hideProcessingDialog();
            openPreview(path, photoName);

        } else {
            // When no tag is stored, the default here is Scan, unlike the Single default in
            // createName.
            saveTransformedImage(path, photoName, myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "Scan"));

        }

        if (photoSavedListener != null) photoSavedListener.photoSaved(path, photoName);

    }

    public void hideProcessingDialog() {

        if (mProgress != null) mProgress.setVisibility(View.GONE);

    }

    /**
     * Loads the saved photo at the screen's pixel width and height, then hands the bitmap to
     * TransformAndSaveTask with the current group and tag. The inner listener keeps the path from
     * photoSaved. Once the updated group arrives, it stores that group in mNoteGroup for the next
     * shot and shows the thumbnail.
     */
    private void saveTransformedImage(final String path, final String photoName, final String tag) {

        Target target = new Target() {



            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                new TransformAndSaveTask(mNoteGroup, photoName, tag, bitmap, new PhotoSavedListener() {

                    String croppedPath = ""; //used only for preview

                    @Override
                    public void photoSaved(String path, String photoName) {

                        croppedPath = path;

                    }

                    @Override
                    public void onNoteGroupSaved(NoteGroup noteGroup) {

                        mNoteGroup = noteGroup;
                        setPreviewImage(croppedPath, noteGroup);

                    }

                }).execute();

            }

            // A failed load does nothing, so no transform runs for that shot.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageManager.i.loadPhoto(
                path,
                metrics.widthPixels,
                metrics.heightPixels,
                target
        );

    }

    /**
     * Does nothing unless batch mode is on and the thumbnail view exists. When the bitmap loads it
     * hides the progress bar, shows the thumbnail, makes a tap open the given group, and raises
     * the badge count by one; after three batch pages the badge reads 3.
     */
    public void setPreviewImage(String path, final NoteGroup noteGroup) {

        if (previewImageView == null || captureMode == 257) return;



        Target target = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                hideProcessingDialog();
                previewImageView.setEnabled(true);
                previewImageView.setImageBitmap(bitmap);
                previewImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openNoteGroupActivity(noteGroup);

                    }
                });

                badgeView.setBadgeMargin(-5);

                previewCount = previewCount + 1;



                badgeView.setText(previewCount + "");


                // With cam type 0 the note group opens at the second page.
                if (camType == 0){
                    if (previewCount == 2){

                        openNoteGroupActivity(noteGroup);

                    }
                }

                badgeView.show();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageManager.i.loadPhoto(
                path,
                metrics.widthPixels,
                metrics.heightPixels,
                target
        );

    }

    /**
     * Opens the group screen with the group wrapped by Parceler under the class's simple name, the
     * key used for every NoteGroup extra here. It is not started for a result.
     */
    private void openNoteGroupActivity(NoteGroup noteGroup) {

        Intent intent = new Intent(this, NoteGroupActivity.class);
        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        startActivity(intent);

    }

    /**
     * Used for single mode: shows the gallery button and hides the thumbnail and its badge.
     * showPreviewImage below does the reverse for batch mode.
     */
    private void hidePreviewImage() {

        action_gallery.setVisibility(View.VISIBLE);
        previewImageView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);

    }

    private void showPreviewImage() {

        action_gallery.setVisibility(View.GONE);
        previewImageView.setVisibility(View.VISIBLE);
        badgeView.setVisibility(View.VISIBLE);

    }

    /**
     * Opens ScannerActivity on the saved file under request code 7338, which onActivityResult
     * listens for, and passes the current group when there is one.
     */
    private void openPreview(String path, String name) {

        Intent intent = new Intent(this, ScannerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("name", name);
        intent.putExtra("from_camera", true);
        if (mNoteGroup != null) {
            Log.e("MGMM", "02-notegroup");
            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));

        } else Log.e("MGMM", "02-notegroup-null");
        startActivityForResult(intent, 7338);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

    }

    /**
     * Handles 7338 from ScannerActivity and also 101. On RESULT_OK with a group in the data, that
     * group is passed back to this screen's caller and the screen closes; without a group the
     * screen stays open. Result code 3583 deletes the photo named by the path extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MGMM", "camActivity:req+" + requestCode);
        Log.e("MGMM", "camActivity:res+" + resultCode);


        if (requestCode == 7338 || requestCode == 101) {

            switch (resultCode) {

                case RESULT_OK:
                    mNoteGroup = Parcels.unwrap(data.getParcelableExtra(NoteGroup.class.getSimpleName()));
                    if (mNoteGroup != null) {
                        Intent i = new Intent();
                        i.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));
                        setResult(RESULT_OK, i);
                        finish();
                    }
                    break;

                case 3583:
                    //delete the photo taken
                    PhotoUtil.deletePhoto(data.getStringExtra("path"));

                    break;

            }

        }

    }

    private void printExifOrientation(String path) {

        try {

            ExifInterface exif = new ExifInterface(path);
            exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {

        }

    }

    /**
     * Each volume key either shoots or zooms, depending on the KEY_VOL preference read on every
     * press. The camera key always shoots through the fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean useVol = myPreference.getBoolean(getApplicationContext(), myPreference.KEY_VOL);

        switch (keyCode) {

            case KeyEvent.KEYCODE_CAMERA:
                keyEventsListener.takePhoto();
                break;

            // Back goes through onBackPressed, so it is also ignored while a save is running.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (useVol)
                    keyEventsListener.takePhoto();
                else keyEventsListener.zoomIn();
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (useVol)
                    keyEventsListener.takePhoto();
                else keyEventsListener.zoomOut();
                return true;

        }

        // Volume keys are consumed, so the system does not change the volume as well; other keys
        // return false.
        return false;

    }

    /**
     * Each settings callback stores the new value, so later reads of these preferences, including
     * createCameraParams on the next launch, see it.
     */
    @Override
    public void onQualityChanged(int quality) {

        SharedPrefManager.i.setCameraQuality(quality);

    }

    @Override
    public void onRatioChanged(int ratio) {

        SharedPrefManager.i.setCameraRatio(ratio);

    }

    @Override
    public void onFlashModeChanged(int flashMode) {

        SharedPrefManager.i.setCameraFlashMode(flashMode);

    }

    @Override
    public void onHDRChanged(int hdrMode) {

        SharedPrefManager.i.setHDRMode(hdrMode);

    }

    @Override
    public void onFocusModeChanged(int focusMode) {

        SharedPrefManager.i.setCameraFocusMode(focusMode);

    }

    /**
     * Only the field changes; the label keeps its text until setCaptureMode runs.
     */
    @Override
    public void onCaptureModeChanged(int captureMode) {

        this.captureMode = captureMode;

    }

    @Override
    public void onNoteGroupSaved(NoteGroup noteGroup) {


    }

    /**
     * Ignored while a save is in progress, so the activity does not finish before photoSaved can
     * run.
     */
    @Override
    public void onBackPressed() {
        if (!saving) super.onBackPressed();
    }

    /**
     * The fragment area stays invisible during the reveal and appears only at STATE_FINISHED.
     * INVISIBLE rather than GONE keeps its layout size while it is hidden.
     */
    @Override
    public void onStateChange(int state) {

        if (RevealBackgroundView.STATE_FINISHED == state) {

            fragmentView.setVisibility(View.VISIBLE);

        } else {

            fragmentView.setVisibility(View.INVISIBLE);

        }

    }
}
