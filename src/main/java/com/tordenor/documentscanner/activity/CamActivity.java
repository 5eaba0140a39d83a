/*
 * Runs a document-capture screen on the legacy android.hardware.Camera API. onCreate reads the
 * intent extras, and init opens the camera, builds per-ratio size tables, applies the saved
 * settings through one shared Camera.Parameters object and wires the buttons. A shot starts in
 * CameraPreview.takePicture; once focus is reported back through onFocused, the JPEG arrives in
 * pictureCallback, goes through photoTaken and SavingPhotoTask, and returns in photoSaved.
 * photoSaved branches three ways: single-mode card scans collect two pages and open
 * IDScanActivity, other single-mode shots open ScannerActivity, and batch shots are transformed
 * into the note group with a badge thumbnail. The static camType, idClicked and pathList carry
 * card-scan progress from one instance of the screen to the next.
 */
package com.tordenor.documentscanner.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.camera.model.FlashMode;
import com.tordenor.documentscanner.camera.model.FocusMode;
import com.tordenor.documentscanner.camera.model.HDRMode;
import com.tordenor.documentscanner.camera.model.Quality;
import com.tordenor.documentscanner.camera.model.Ratio;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.interfaces.CameraParamsChangedListener;
import com.tordenor.documentscanner.interfaces.FocusCallback;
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
import com.tordenor.documentscanner.views.CameraPreview;
import com.tordenor.documentscanner.views.RevealBackgroundView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Passes itself as the listener to CameraPreview and SavingPhotoTask, so focus, capture, save and
 * key events all come back to this activity.
 */
public class CamActivity extends BaseActivity
        implements RevealBackgroundView.OnStateChangeListener, PhotoTakenCallback, KeyEventsListener,
        PhotoSavedListener, RawPhotoTakenCallback, CameraParamsChangedListener, FocusCallback {

    /**
     * Used by createName. The date, the time to the second and the millisecond field (padded to at
     * least two digits) are joined, so shots taken in quick succession in batch mode still get
     * different names.
     */
    private final static String TIME_FORMAT = "yyyyMMdd_HHmmssSS";
    private final static String IMG_PREFIX = "IMG_";
    private final static String IMG_POSTFIX = ".jpg";
    /**
     * 0 means card and 1 means single. It is set from the CAM_TYPE extra and by changeCamType, and
     * setPreviewImage reads it. Because it is static, it keeps its value across instances when the
     * extra matches neither name.
     */
    public static int camType;
    /**
     * Keys for the intent extras that startCameraFromLocation writes and onCreate reads.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    public static final String PATH = "path";
    public static final String FOCUS_MODE = "focus_mode";
    public static final String FLASH_MODE = "flash_mode";
    public static final String HDR_MODE = "hdr_mode";
    public static final String RATIO = "ratio";
    public static final String QUALITY = "quality";
    public static final String CAPTURE_MODE = "CAPTURE_MODE";
    public static final String OPEN_PHOTO_PREVIEW = "open_photo_preview";
    public static final String USE_FRONT_CAMERA = "use_front_camera";
    public static final String FRONT_CAMERA = "front_camera";
    public static final String CAM_TYPE = "camType";
    public static final String LAYOUT_ID = "layout_id";
    RevealBackgroundView vRevealBackground;
    private Camera camera;
    private Camera.Parameters parameters;
    private CameraPreview cameraPreview;
    private KeyEventsListener keyEventsListener;
    private OrientationEventListener orientationListener;
    /**
     * Written by getCameraId when the camera is opened, and read by getCameraPictureRotation to
     * look up the facing and mounting angle.
     */
    private int cameraId;
    private ImageView flashModeButton;
    private ImageView hdrModeButton;

    private ImageView previewImageView;
    private BadgeView badgeView;
    private ImageView action_gallery;
    private ImageView action_close;

    private View mCapture;
    private ImageView cameraSettings;

    private TextView mCaptureModeTV;
    private TextView img_page;
    private RelativeLayout lay_page;
    /**
     * Set to true in savePhoto and back to false in photoSaved. While it is true, onBackPressed
     * does nothing.
     */
    private boolean saving;
    /**
     * zoomIndex moves between minZoomIndex (0) and maxZoomIndex (parameters.getMaxZoom()) through
     * zoomIn and zoomOut.
     */
    private int zoomIndex;
    private int minZoomIndex;
    private int maxZoomIndex;
    /**
     * For each Ratio, maps every Quality constant to a picture size, or to null. See
     * buildPictureSizesRatioMap.
     */
    private Map<Ratio, Map<Quality, Camera.Size>> pictureSizes;
    /**
     * For each Ratio, holds the largest supported preview size found by buildPreviewSizesRatioMap.
     */
    private Map<Ratio, Camera.Size> previewSizes;
    private ViewGroup previewContainer;
    private boolean openPreview;
    private String path;
    private boolean supportedHDR = false;
    private boolean supportedFlash = false;
    // 257 = single capture, 258 = batch capture
    private int captureMode = 257;
    private LinearLayout layCard;
    private ProgressDialog progressDialog;
    /**
     * Screen metrics filled by initScreenParams. setPreviewContainerSize uses the width and
     * height.
     */
    private int mStatusBarHeight, mNavigationBarHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Comes from the intent when the caller supplied one. In batch mode it is replaced with the
     * group returned by TransformAndSaveTask, so later shots add to that same group.
     */
    private NoteGroup mNoteGroup;
    /**
     * Number of batch thumbnails shown on the badge. onCaptureModeClicked resets it to 0 when
     * batch mode is entered.
     */
    private int previewCount;
    private TextView mZoomRatioTextView;
    /**
     * Last rotation sent with parameters.setRotation. pictureCallback also passes it to savePhoto.
     */
    private int outputOrientation;
    private ProgressBar mProgress;
    private TextView scanId;
    /**
     * Paths of the card pages captured so far. It is static so it survives recreation of the
     * screen, and setIDBitmap, the close button and onBackPressed reset it to null.
     */
    private static ArrayList<String> pathList;
    /**
     * Card pages taken in the current card scan. photoSaved raises it, it is reset to 0 once two
     * pages are collected or the screen is left, and changeCamType and init read it to choose
     * between front page and back page.
     */
    static int idClicked;
    private Ratio ratio;
    private Quality quality;
    private FlashMode flashMode;
    private HDRMode hdrMode;
    private FocusMode focusMode;
    /**
     * When true, onResume runs init again before reconnecting the camera.
     */
    boolean isReleased = false;
    MyPreference myPreference;
    /**
     * Starts this screen for a result with request code 101, beginning in single capture mode on
     * the back camera. camType must be "card" or "single" to be matched in onCreate. The note
     * group is attached only when it is non-null.
     */
    public static void startCameraFromLocation(int[] startingLocation, Activity startingActivity, NoteGroup noteGroup, String camType) {
        Intent intent = new Intent(startingActivity, CamActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra(PATH, Const.FOLDERS.PATH);
        intent.putExtra(CAPTURE_MODE, 257);
        intent.putExtra(USE_FRONT_CAMERA, false);
        intent.putExtra(CAM_TYPE, camType);
        if(noteGroup != null){
            Log.e("MGMM", "01-notegroup");
            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        }else{
            Log.e("MGMM", "01-notegroup-null");
        }

        startingActivity.startActivityForResult(intent, 101);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window.requestFeature must be called before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Fade(Fade.OUT));
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        // On every API level except 26 the screen is locked to portrait. The orientation listener
        // still tracks how the device is held, which sets the rotation of saved pictures.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);         //锁定竖屏
        }
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam);
        myPreference = new MyPreference(getApplicationContext());
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);


        setupRevealBackground(savedInstanceState);

        // If the PATH extra is missing or empty, the external storage root is used as the save
        // folder.
        path = getIntent().getStringExtra(PATH);
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        // The extra defaults to the stored preference. When an explicit extra differs from it, the
        // preference is overwritten, so the last value passed in becomes the new default.
        openPreview = getIntent().getBooleanExtra(OPEN_PHOTO_PREVIEW, SharedPrefManager.i.isOpenPhotoPreview());
        if (openPreview != SharedPrefManager.i.isOpenPhotoPreview()) {
            SharedPrefManager.i.setOpenPhotoPreview(openPreview);
        }

        // -1 marks a missing extra and falls back to single capture (257). init later sets 257
        // again in any case.
        captureMode = getIntent().getIntExtra(CAPTURE_MODE, -1);
        //默认single
        if(captureMode == -1){
            captureMode = 257;
        }
        // The CAM_TYPE extra must be present, because equalsIgnoreCase is called on it directly.
        // Any other value leaves the static camType unchanged.
        String camTypeName = getIntent().getStringExtra(CAM_TYPE);
        //设置种类
        if(camTypeName.equalsIgnoreCase("card")){
            camType = 0;
        }else if(camTypeName.equalsIgnoreCase("single")){
            camType = 1;
        }
        // Handled the same way as OPEN_PHOTO_PREVIEW: the extra wins over the preference and is
        // written back. getCameraInstance in init reads the preference, not this local variable.
        boolean useFrontCamera = getIntent().getBooleanExtra(USE_FRONT_CAMERA,
                SharedPrefManager.i.useFrontCamera());
        if (useFrontCamera != SharedPrefManager.i.useFrontCamera()) {
            SharedPrefManager.i.setUseFrontCamera(useFrontCamera);
        }

        // Holds a group only when the starting intent carried one under the NoteGroup simple-name
        // key, as startCameraFromLocation does for a non-null group.
        mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));
        init();
    }

    /**
     * On first creation, the reveal animation waits for the first pre-draw, so the view has its
     * size, and then grows from the caller's screen coordinates. The listener removes itself so
     * the animation starts once. When the screen is recreated, it jumps straight to the finished
     * frame.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setFillPaintColor(getResources().getColor(R.color.colorAccent));
        vRevealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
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
     * Finds views, opens the camera, derives capabilities and size tables, applies the saved
     * settings and then wires the controls. onResume runs it again when isReleased is set.
     */
    private void init() {
        flashModeButton = (ImageView) findViewById(R.id.flash_mode);
        hdrModeButton = (ImageView) findViewById(R.id.hdr);
        lay_page = findViewById(R.id.lay_page);
        img_page = findViewById(R.id.img_page);
        layCard = findViewById(R.id.card_id);
        scanId =  findViewById(R.id.scanId);
        cameraSettings = findViewById(R.id.camera_settings);
        mCapture = findViewById(R.id.capture);
        action_gallery = findViewById(R.id.action_gallery);
        action_close = findViewById(R.id.action_close);
        // Gives these buttons a press-down scale animation. The listener here does nothing; the
        // click handlers set further down do the work.
        PushDownAnim.setPushDownAnimTo(flashModeButton, hdrModeButton, cameraSettings,
                action_close, action_gallery, mCapture)
                .setScale(PushDownAnim.MODE_SCALE, 0.5f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        // If the camera cannot be opened, init stops here. The preview, capture and settings
        // handlers are then never set, and onKeyDown falls back to the default key handling.
        camera = getCameraInstance(SharedPrefManager.i.useFrontCamera());
        if (camera == null) {
            return;
        }
        keyEventsListener = this;
        initScreenParams();
        // This one Parameters object is changed by every setter in the class and pushed with
        // camera.setParameters. A change only takes effect once it is pushed.
        parameters = camera.getParameters();

        zoomRatios = parameters.getZoomRatios();
        minZoomIndex = 0;
        zoomIndex = 0;
        maxZoomIndex = parameters.getMaxZoom();

        // Both tables depend on Ratio.pickRatio. Sizes it cannot classify are dropped.
        previewSizes = buildPreviewSizesRatioMap(parameters.getSupportedPreviewSizes());
        pictureSizes = buildPictureSizesRatioMap(parameters.getSupportedPictureSizes());

        // HDR counts as supported only if the device lists the HDR scene mode. setHDRMode uses
        // this flag to turn NONE into OFF.
        List<String> scenes = parameters.getSupportedSceneModes();
        if (scenes != null) {
            for (String scene : scenes) {
                if (scene.equals(Camera.Parameters.SCENE_MODE_HDR)) {
                    supportedHDR = true;
                    break;
                }
            }
        }
        // More than one flash mode is required, so a device that lists only a single mode counts
        // as having no flash. The system flash feature must also be present.
        List<String> modes = parameters.getSupportedFlashModes();
        supportedFlash = modes != null && modes.size() > 1;
        if (supportedFlash) {
            supportedFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        }

        for (Ratio r : pictureSizes.keySet()) {
            for (Quality q : pictureSizes.get(r).keySet()) {
                Camera.Size s = pictureSizes.get(r).get(q);
            }
        }
        // expandParams must run first, because initParams reads the ratio, quality, flash and HDR
        // values it loads.
        expandParams();
        initParams();
        scanId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layCard.setVisibility(View.GONE);
            }
        });
        try {
            previewContainer = (ViewGroup) findViewById(R.id.camera_preview);
        } catch (NullPointerException e) {
            throw new RuntimeException("You should add container that extends ViewGroup for CameraPreview.");
        }
        // This ImageView is created as an overlay and handed to CameraPreview. The field is
        // reassigned at the preview_iv lookup below, so afterwards only CameraPreview and the
        // container hold this overlay.
        previewImageView = new ImageView(this);
        cameraPreview = new CameraPreview(this, camera, previewImageView, this, this);
        previewContainer.addView(cameraPreview);
        previewContainer.addView(previewImageView);
        // The focus mode comes from the preferences through expandParams.
        cameraPreview.setFocusMode(focusMode);

        if (flashModeButton != null) {
            if (supportedFlash) {
                flashModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchFlashMode();
                        onFlashModeChanged(flashMode.getId());
                    }
                });
                setFlashModeImage(flashMode);
            } else {
                flashModeButton.setVisibility(View.GONE);
            }
        }
        // The button's tint shows which quality is active: none for quality id 1 (the startup
        // value from expandParams) and the primary colour for any other id.
        if(quality.getId() == 1){
            hdrModeButton.setColorFilter(null);
        }else{
            hdrModeButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        }
        if (hdrModeButton != null) {
                // Switches between quality ids 0 and 1, then reapplies the picture size for the
                // current ratio, pushes the parameters and stores the new id. For example, id 1
                // becomes 0, setPictureSize looks up pictureSizes[ratio][quality 0], and the tint
                // turns on.
                hdrModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int newQualityId;
                        if(quality.getId() == 0){
                            newQualityId = 1;
                        }else{
                            newQualityId = 0;
                        }
                        Log.e(this.getClass().getName(), "onQualityChanged_01:"+quality.getId());
                        Log.e(this.getClass().getName(), "onQualityChanged_02:"+newQualityId);
                        quality = Quality.getQualityById(newQualityId);
                        setPictureSize(parameters, quality, ratio);
                        camera.setParameters(parameters);
                        onQualityChanged(newQualityId);
                        if(quality.getId() == 1){
                            hdrModeButton.setColorFilter(null);
                        }else{
                            hdrModeButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                        }
                    }
                });

        }

        if (cameraSettings != null) {
            // Opens the settings popup below the gear icon. The empty background drawable and
            // outside-touchable setting let a touch outside the popup dismiss it.
            findViewById(R.id.camera_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(CamActivity.this);
                    View popupView = inflater.inflate(R.layout.lay_cam_setting, null);
                    int W = FrameLayout.LayoutParams.WRAP_CONTENT;
                    int H = FrameLayout.LayoutParams.WRAP_CONTENT;
                    PopupWindow popupWindow = new SettingPopup(CamActivity.this, popupView, W, H);

                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(cameraSettings);
                }
            });
        }
        // From here on previewImageView means the thumbnail in the layout. hidePreviewImage,
        // showPreviewImage and setPreviewImage all use this one.
        previewImageView = (ImageView) findViewById(R.id.preview_iv);
        // The badge sits on the thumbnail and shows previewCount in batch mode.
        badgeView = new BadgeView(this, previewImageView);
        if (mCapture != null) {
            mCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shooting is blocked while the card instruction panel (layCard) is visible.
                    // Tapping scanId hides the panel.
                    if(layCard.getVisibility() == View.GONE){
                        takePhoto();
                    }
                }
            });
        }
        // Every init starts in single mode, whatever the intent asked for. The label below is made
        // to match.
        captureMode = 257;
        mCaptureModeTV = (TextView) findViewById(R.id.captureMode);
        if (mCaptureModeTV != null) {
            setCaptureMode(captureMode);
            mCaptureModeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCaptureModeClicked();
                }
            });
        }

        /**
         * 关闭
         */
        action_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the close button clears the card progress, so the next card scan
                // starts again at the front page.
                idClicked = 0;
                pathList = null;
                onBackPressed();
            }
        });
        /**
         * 图库
         */
        action_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageFromGallery(mNoteGroup,camType);
            }
        });

        mProgress = (ProgressBar) findViewById(R.id.progress);
        /**
         * 设置扫描种类
         */
        String tag = "";
        // The tag is worked out here only for the log lines. changeCamType, called next, writes
        // the tag that createName actually uses.
        if(mNoteGroup != null){
            tag = mNoteGroup.tag;
        }else{
            tag = myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "Single");
        }
        if(idClicked == 1){
            tag = "ID_Card";
        }
        Log.e("changeCamType", "tag:"+tag);
        Log.e("changeCamType", "idClicked:"+idClicked);
        changeCamType(camType);
    }

    /**
     * Reads the window's pixel size and the system bar heights. A bar height is 0 when the
     * platform resource cannot be found.
     */
    private void initScreenParams() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mNavigationBarHeight = getNavigationBarHeight();
        mStatusBarHeight = getStatusBarHeight();
    }
    private List<Integer> zoomRatios;

    /**
     * Loads the ratio, focus, flash and HDR settings from the stored preferences. Quality always
     * starts at id 1, so the id saved by onQualityChanged is not read back here.
     */
    private void expandParams() {
        int ratioId = SharedPrefManager.i.getCameraRatio();
        ratio = Ratio.getRatioById(ratioId);
        Log.e("Ratio", "expandParams:ratio:"+ratioId);
        Log.e("Ratio", "expandParams:ratio:h:"+ratio.h+":W:"+ratio.w);

        quality =    Quality.getQualityById(1);
        focusMode = FocusMode.getFocusModeById(SharedPrefManager.i.getCameraFocusMode());
        flashMode = FlashMode.getFlashModeById(SharedPrefManager.i.getCameraFlashMode());
        hdrMode = HDRMode.getHDRModeById(SharedPrefManager.i.isHDR());
    }

    /**
     * Sets flash, preview size, HDR and picture size on the shared parameters and pushes them all
     * with a single setParameters call.
     */
    private void initParams() {

        setFlashMode(parameters, flashMode);
        setPreviewSize(parameters, ratio);
        setHDRMode(parameters, hdrMode);
        setPictureSize(parameters, quality, ratio);
        camera.setParameters(parameters);
    }

    /**
     * Only OFF and ON toggle. AUTO matches no case, so it stays AUTO and is simply reapplied, with
     * no toast.
     */
    private void switchFlashMode() {

        switch (flashMode) {
            case OFF:
                 flashMode = FlashMode.ON;
                Toast.makeText(getApplicationContext(), "Flash On", Toast.LENGTH_SHORT).show();
                break;
            case ON:
                flashMode = FlashMode.OFF;
                Toast.makeText(getApplicationContext(), "Flash Off", Toast.LENGTH_SHORT).show();
                break;
        }
        setFlashMode(parameters, flashMode);
        setFlashModeImage(flashMode);
        camera.setParameters(parameters);
    }

    /**
     * The hdrMode argument is replaced only inside this method; the field keeps its value. When
     * HDR is supported, NONE becomes OFF and sets the auto scene. When HDR is unsupported, NONE
     * matches no case and the scene mode stays as it was.
     */
    private void setHDRMode(Camera.Parameters parameters, HDRMode hdrMode) {

        if (supportedHDR) {
            if (hdrMode == HDRMode.NONE) {
                hdrMode = HDRMode.OFF;
            }
        }

        switch (hdrMode) {
            case ON:
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
                break;
            case OFF:
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                break;
        }
    }

    /**
     * Only OFF, ON and AUTO change the parameters. Any other constant leaves the current flash
     * mode as it is.
     */
    private void setFlashMode(Camera.Parameters parameters, FlashMode flashMode) {

        switch (flashMode) {
            case OFF:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case ON:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case AUTO:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
        }
    }

    /**
     * Shows the icon for the flash mode. Other constants leave the icon unchanged.
     */
    private void setFlashModeImage(FlashMode flashMode) {

        switch (flashMode) {
            case OFF:
                flashModeButton.setImageResource(R.drawable.icon_flash_off);
                break;
            case ON:
                flashModeButton.setImageResource(R.drawable.icon_flash);
                break;
            case AUTO:
                flashModeButton.setImageResource(R.drawable.cam_flash_auto_icn);
                break;
        }
    }

    /**
     * Does nothing when the ratio has no picture sizes, or when the quality was paired with null
     * because there were fewer sizes than Quality constants.
     */
    private void setPictureSize(Camera.Parameters parameters, Quality quality, Ratio ratio) {

        if (pictureSizes.get(ratio) != null) {
            Camera.Size size = pictureSizes.get(ratio).get(quality);
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
            }
        }
    }

    /**
     * The ratio must be a key in previewSizes, because the size found there is used without a null
     * check.
     */
    private void setPreviewSize(Camera.Parameters parameters, Ratio ratio) {
        Log.e("setPreview", "height:"+ratio.h+" width:"+ratio.w);
        Camera.Size previewSize = previewSizes.get(ratio);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
    }

    /**
     * Groups preview sizes by ratio and keeps the largest for each. A size replaces the stored one
     * when it is wider or taller. For example, with 1920x1080 stored, 1280x720 is skipped, and
     * with 1280x720 stored, 1920x1080 replaces it.
     */
    private Map<Ratio, Camera.Size> buildPreviewSizesRatioMap(List<Camera.Size> supportedSizes) {

        Map<Ratio, Camera.Size> sizes = new HashMap<>();
        for (Camera.Size size : supportedSizes) {

            Ratio ratio = Ratio.pickRatio(size.width, size.height);
            if (ratio != null) {
                Camera.Size lastSize = sizes.get(ratio);
                if (lastSize == null || (lastSize.width < size.width || lastSize.height < size.height)) {
                    sizes.put(ratio, size);
                }
            }
        }
        return sizes;
    }

    /**
     * Groups picture sizes by ratio, sorts each group from largest down, and pairs the Quality
     * constants with the sizes in declaration order. For example, with sizes 4000x3000 and
     * 2048x1536 and three constants, the first constant gets 4000x3000, the second gets 2048x1536
     * and the third gets null.
     */
    private Map<Ratio, Map<Quality, Camera.Size>> buildPictureSizesRatioMap(List<Camera.Size> supportedSizes) {

        Map<Ratio, Map<Quality, Camera.Size>> pictureSizes = new HashMap<>();
        Map<Ratio, List<Camera.Size>> tmp = new HashMap<>();
        for (Camera.Size size : supportedSizes) {

            Ratio ratio = Ratio.pickRatio(size.width, size.height);
            if (ratio != null) {
                List<Camera.Size> sizes = tmp.get(ratio);
                if (sizes == null) {
                    sizes = new ArrayList<>();
                    tmp.put(ratio, sizes);
                }
                sizes.add(size);
            }
        }

        for (Ratio ratio : tmp.keySet()) {

            List<Camera.Size> sizes = tmp.get(ratio);
            sizes = sortSizes(sizes);
            tmp.put(ratio, sizes);
            Map<Quality, Camera.Size> map = new HashMap<>();
            int i = 0;
            // Once a group runs out of sizes, i stops advancing and each remaining constant is
            // stored with null.
            for (Quality quality : Quality.values()) {
                Camera.Size size = null;
                if (i < sizes.size()) {
                    size = sizes.get(i);
                    i++;
                }
                map.put(quality, size);
            }
            pictureSizes.put(ratio, map);
        }
        return pictureSizes;
    }

    /**
     * Bubble-sorts the sizes so that larger ones come first.
     */
    private static List<Camera.Size> sortSizes(List<Camera.Size> sizes) {

        int length = sizes.size();
        Camera.Size previous;
        Camera.Size next;
        // Sorts in place. Each pass carries the smallest remaining size to position i-1, and i
        // shrinks by one each time. For example, [640x480, 1600x1200, 1024x768] becomes
        // [1600x1200, 640x480, 1024x768] and then [1600x1200, 1024x768, 640x480] in the first
        // pass.
        for (int i = length; i > 1; i--) {

            for (int j = 0; j < i - 1; j++) {

                previous = sizes.get(j);
                next = sizes.get(j + 1);
                // Two entries are swapped when the later one is larger in either dimension.
                if (previous.width < next.width || previous.height < next.height) {

                    sizes.set(j, next);
                    sizes.set(j + 1, previous);
                }
            }
        }
        return sizes;
    }

    private int getNavigationBarHeight(){
        return getPixelSizeByName("navigation_bar_height");
    }

    private int getStatusBarHeight() {
        return getPixelSizeByName("status_bar_height");
    }

    /**
     * Looks up a platform "android" dimension by name. getIdentifier returns 0 when no such
     * resource exists, and then this method returns 0.
     */
    private int getPixelSizeByName(String pixelName){
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier(pixelName, "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Open camera hardware or get camera object.
     *
     * @param useFrontCamera which camera should be opened.
     * @return camera object, or null if it could not be opened.
     */
    private Camera getCameraInstance(boolean useFrontCamera) {

        // getCameraId also stores the chosen id in cameraId before the open is tried. Any
        // exception from Camera.open is swallowed, so the caller sees only null.
        Camera mCamera = null;
        try {
            mCamera = Camera.open(getCameraId(useFrontCamera));
        } catch (Exception e) {
        }
        return mCamera;
    }

    /**
     * Find ID for front/back camera
     *
     * @param useFrontCamera use front camera if available
     * @return camera ID
     */
    private int getCameraId(boolean useFrontCamera) {

        // The first camera facing the requested way wins. If none matches, camId stays 0, so
        // asking for the front camera on a device with only a back camera opens camera 0. With no
        // cameras at all the result is -1.
        int cameraCount = Camera.getNumberOfCameras();
        int camId = 0;
        if (cameraCount > 0) {

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !useFrontCamera
                        || cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && useFrontCamera) {
                    camId = i;
                    break;
                }
            }
        } else {
            camId = -1;
        }
        cameraId = camId;
        return cameraId;
    }

    /**
     * Called when capture mode button clicked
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
     * Updates the label and top icon of the mode button. Any value other than 257 or 258 is shown
     * as single.
     */
    public void setCaptureMode(int captureMode) {

        if (mCaptureModeTV != null) {
            int captureModeRes;
            int drawable;
            switch (captureMode) {
                case 257:
                    captureModeRes = R.string.single_mode;
                    drawable=R.drawable.ic_capture_single_off;
                    break;
                case 258:
                    captureModeRes = R.string.batch_mode;
                    drawable=R.drawable.ic_capture_batch_off;
                    break;
                default:
                    captureModeRes = R.string.single_mode;
                    drawable=R.drawable.ic_capture_single_off;
            }

            mCaptureModeTV.setText(getText(captureModeRes));
            mCaptureModeTV.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        }
    }

    /**
     * Sets the page label, the visibility of the card panel and the KEY_TAG preference that
     * createName puts at the start of file names. Once the front page of a card is taken
     * (idClicked == 1), it shows "Back Page", keeps the tag "Card" and forces camType to 0
     * whatever camT was.
     */
    private void changeCamType(int camT){
        Log.e("changeCamType", "camTy:"+camT);
        Log.e("changeCamType", "idClicked:"+idClicked);

        camType = camT;
        if(idClicked == 1){
            layCard.setVisibility(View.GONE);
            img_page.setText("Back Page");
            myPreference.setString(getApplicationContext(), myPreference.KEY_TAG, "Card");
            camType = 0;
            return;
        }
        if(camT == 0){
            myPreference.setString(getApplicationContext(), myPreference.KEY_TAG, "Card");
            if(idClicked == 1){
                img_page.setText("Back Page");
                layCard.setVisibility(View.GONE);
            }
            else{
                img_page.setText("Front Page");
            }
            lay_page.setVisibility(View.VISIBLE);
        }
        else {
            lay_page.setVisibility(View.GONE);
            layCard.setVisibility(View.GONE);
        }
        // Writes the tag again from camType: "Card" for 0, and "Single" for 1 or any other value.
        switch (camType){
            case 0:
                myPreference.setString(getApplicationContext(), myPreference.KEY_TAG, "Card");
                break;
            case 1:
                myPreference.setString(getApplicationContext(), myPreference.KEY_TAG, "Single");
                break;
            default:
                myPreference.setString(getApplicationContext(), myPreference.KEY_TAG, "Single");
                break;
        }
    }

    /**
     * Names a file as tag_timestamp.jpg, for example "Card_" followed by the stamp and ".jpg",
     * with the tag taken from the preference written by changeCamType.
     */
    private String createName() {
        String timeStamp = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date());
        String tag = myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "Single");
        return tag + "_" + timeStamp + IMG_POSTFIX;
    }

    /**
     * Sets saving to true before starting the task, so back presses are ignored until photoSaved
     * runs.
     */
    private void savePhoto(byte[] bytes, String name, String path, int outputOrientation) {
        Log.e("MMMKKK", "savePhoto_04");
        saving = true;
        new SavingPhotoTask(bytes, name, path, outputOrientation, this).execute();
    }

    /**
     * Loads the saved photo scaled to the screen size, then runs TransformAndSaveTask on the
     * bitmap. The listener stores the path of the result in photoSaved and shows it in
     * onNoteGroupSaved, so photoSaved has to arrive first for the thumbnail to have a path.
     */
    private void saveTransformedImage(String path, String name, String tag) {

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                new TransformAndSaveTask(mNoteGroup, name, tag, bitmap, new PhotoSavedListener() {

                    String croppedPath = "";

                    @Override
                    public void photoSaved(String path, String name) {
                        croppedPath = path;
                    }

                    @Override
                    public void onNoteGroupSaved(NoteGroup noteGroup) {
                        // Later batch shots use the returned group, so every page of the batch
                        // goes into it.
                        mNoteGroup = noteGroup;
                        setPreviewImage(croppedPath, noteGroup);
                    }


                }).execute();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }
        };
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ImageManager.i.loadPhoto(path, metrics.widthPixels, metrics.heightPixels,
                target);
    }

    /**
     * Shows a thumbnail only outside single mode. It loads the image scaled to the screen, turns
     * off the progress bar, makes the thumbnail open the group, and raises the badge count.
     */
    public void setPreviewImage(String path, final NoteGroup noteGroup) {
        if (previewImageView != null) {
            if(captureMode != 257){

                Target target = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        hideProcessingDialog();
                        previewImageView.setEnabled(true);
                        previewImageView.setImageBitmap(bitmap);

                        previewImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openNoteGroupActivity(noteGroup);
                            }
                        });

                        badgeView.setBadgeMargin(-5);
                        // The count is raised before it is shown, so the first batch image
                        // displays "1".
                        badgeView.setText(++previewCount + "");
                        // In card type, the second page opens the note group.
                        if(CamActivity.camType == 0 && previewCount == 2){
                            openNoteGroupActivity(noteGroup);
                        }
                        badgeView.show();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }
                };
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ImageManager.i.loadPhoto(path, metrics.widthPixels, metrics.heightPixels,
                        target);
            }
        }
    }

    /**
     * Passes the group to NoteGroupActivity under the same extra key used everywhere else in this
     * class.
     */
    private void openNoteGroupActivity(NoteGroup noteGroup) {
        Intent intent = new Intent(this, NoteGroupActivity.class);
        intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(noteGroup));
        startActivity(intent);
    }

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
     * Hides the inline progress bar. The modal progressDialog is closed separately in photoSaved.
     */
    public void hideProcessingDialog() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 设置身份证
     * @param idClick
     * @param path
     * @param name
     */
    private void setIDBitmap(final int idClick, String path, String name){
        // Adds the page path to the shared list. The idClick parameter is used only for logging.
        if(pathList == null){
            pathList = new ArrayList<>();
        }
        pathList.add(path);
        Log.e("setIDBitmap:"+idClick, "pathList:"+pathList.size());
        Log.e("setIDBitmap:"+idClick, "name:"+name);
        Log.e("setIDBitmap:"+idClick, "path:"+path);
        // After the second page, the card progress is reset and IDScanActivity gets both paths and
        // the group. After 500 ms the list is cleared and this screen finishes.
        if(pathList.size() == 2){
            idClicked = 0;
            Intent intent = new Intent(this, IDScanActivity.class);
            intent.putStringArrayListExtra("images", pathList);
            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));
            startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pathList = null;
                    finish();
                }
            }, 500);
        }
    }

    /**
     * Stops the preview and releases the camera before handing the photo to ScannerActivity, then
     * finishes this screen.
     */
    private void openPreview(String photoLocation, String name) {
        cameraPreview.stopPreview();
        camera.release();
        Intent intent = new Intent(this, ScannerActivity.class);
        intent.putExtra(PATH, photoLocation);
        intent.putExtra("name", name);
        intent.putExtra("from_camera", true);
        if(mNoteGroup != null){
            Log.e("MGMM", "02-notegroup");
            intent.putExtra(NoteGroup.class.getSimpleName(), Parcels.wrap(mNoteGroup));
        }else{
            Log.e("MGMM", "02-notegroup-null");
        }
        startActivityForResult(intent, 7338);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    private void printExifOrientation(String photoLocation) {
        try {
            ExifInterface exif = new ExifInterface(photoLocation);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException ignore) {
        }
    }

    /**
     * Turns sensor angles into a picture rotation and pushes it to the camera only when it
     * changes, so steady angles cause no setParameters calls. Any exception from the camera is
     * ignored.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.e("MMGGMM", "onOrientationChanged:orientation:"+orientation);
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    orientation = 0;
                }

                if (camera != null) {
                    if (orientation != ORIENTATION_UNKNOWN && !isReleased) {
                        int rotation = getCameraPictureRotation(orientation);
                        if (rotation != outputOrientation) {
                            outputOrientation = rotation;
                            try {
                                parameters.setRotation(outputOrientation);
                                camera.setParameters(parameters);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Rounds the sensor-reported device angle to the nearest multiple of 90 (134 becomes 90, 359
     * becomes 360, which the modulo folds back to 0). It then combines that with the camera's
     * mounting angle. For the back camera with mounting 90 and device 270: (90 + 270) % 360 = 0.
     * For a front camera with the same values: (90 - 270 + 360) % 360 = 180. The +360 keeps the
     * result non-negative.
     */
    private int getCameraPictureRotation(int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the camera chosen in getCameraId to get its facing and mounting angle.
        Camera.getCameraInfo(cameraId, info);
        int rotation = 0;
        orientation = (orientation + 45) / 90 * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            rotation = (info.orientation + orientation) % 360;
        } else {  // front-facing
            rotation = (info.orientation - orientation + 360) % 360;
        }
        Log.e("MMGGMM", "getCameraPictureRotation:orientation:"+orientation);
        Log.e("MMGGMM", "getCameraPictureRotation:rotation:"+rotation);

        return rotation;
    }

    @Override
    public void onBackPressed() {
        // Ignored while a photo is still being saved, so the camera is not released and the
        // activity not finished mid-save. Leaving clears the shared card-scan state, so the next
        // card scan starts again at the front page.
        if (!saving) {
            idClicked = 0;
            pathList = null;
            if (camera != null) {
                camera.release();
                camera = null;
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the KEY_VOL preference from the settings popup is on, both volume keys take a
        // photo. Otherwise they zoom.
        boolean shouldTakePhotoByVol = myPreference.getBoolean(getApplicationContext(), myPreference.KEY_VOL);
        // Without a camera (init stopped early, or back released it) the keys keep their default.
        if (camera == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {

            // Back goes to onBackPressed, which does nothing while a save is running. The method
            // then returns false.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;

            case KeyEvent.KEYCODE_CAMERA:
                keyEventsListener.takePhoto();
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (shouldTakePhotoByVol) {
                    keyEventsListener.takePhoto();
                } else {
                    keyEventsListener.zoomOut();
                }
                // Consumed, so the system does not change the volume as well.
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (shouldTakePhotoByVol) {
                    keyEventsListener.takePhoto();
                } else {
                    keyEventsListener.zoomIn();
                }
                return true;
        }
        // The camera key and any other unhandled key return false without calling super.
        return false;
    }

    /**
     * Runs init again if isReleased is set, then calls camera.reconnect so this process holds the
     * camera lock again. The orientation listener is created on the first resume and enabled on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isReleased){
            isReleased = false;
            init();
        }
        if (camera != null) {
            try {
                camera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (orientationListener == null) {
            initOrientationListener();
        }
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor updates while the screen is not in front. The listener always exists here,
        // because onResume creates it.
        orientationListener.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera stays held while paused and is released when the screen goes.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Only stores the id. The hdr button has already applied the new picture size.
     */
    @Override
    public void onQualityChanged(int qualityId) {

        SharedPrefManager.i.setCameraQuality(qualityId);
    }

    /**
     * Applies the new ratio to the preview and picture sizes in one push, resizes the preview
     * container and stores the id. The ratio must have a preview size, because setPreviewSize uses
     * it without a check.
     */
    @Override
    public void onRatioChanged(int ratioId) {

        ratio = Ratio.getRatioById(ratioId);
        Log.e("Ratio", "onRatioChanged:ratio:"+ratioId);
        Log.e("Ratio", "onRatioChanged:ratio:h:"+ratio.h+":W:"+ratio.w);
        setPreviewSize(parameters, ratio);
        setPictureSize(parameters, quality, ratio);
        camera.setParameters(parameters);
        setPreviewContainerSize(mScreenWidth, mScreenHeight, ratio);
        SharedPrefManager.i.setCameraRatio(ratioId);
    }

    /**
     * The container takes the full width and the screen height minus the pixel value of 70 dp. For
     * example, if pxFromDp gives 210, a 2000 px tall screen gets a 1790 px container.
     */
    private void setPreviewContainerSize(int width, int height, Ratio ratio) {
        int containerHeight = (int) (height - PhotoUtil.pxFromDp(getApplicationContext(), 70));
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, containerHeight);
        previewContainer.setLayoutParams(containerParams);
    }

    @Override
    public void onFlashModeChanged(int modeId) {

        SharedPrefManager.i.setCameraFlashMode(modeId);
    }

    /**
     * Stores the id, rebuilds the mode from it and pushes the scene mode to the camera.
     */
    @Override
    public void onHDRChanged(int hdrModeId) {

        SharedPrefManager.i.setHDRMode(hdrModeId);
        hdrMode = HDRMode.getHDRModeById(hdrModeId);
        setHDRMode(parameters, hdrMode);
        camera.setParameters(parameters);
        SharedPrefManager.i.setHDRMode(hdrModeId);
    }

    /**
     * Stores the new focus mode and hands it to CameraPreview, which uses it for later focusing.
     */
    @Override
    public void onFocusModeChanged(int focusModeId) {

        SharedPrefManager.i.setCameraFocusMode(focusModeId);
        focusMode = FocusMode.getFocusModeById(focusModeId);
        cameraPreview.setFocusMode(focusMode);
    }

    /**
     * Used when a listener reports a new capture mode. Unlike the mode button, it leaves the
     * thumbnail and the count as they are.
     */
    @Override
    public void onCaptureModeChanged(int captureMode) {

        this.captureMode = captureMode;
        setCaptureMode(captureMode);
    }

    /**
     * Keeps zoomIndex from going past the device maximum. For example, with a maximum of 30,
     * pressing at 30 stays at 30 and pushes the same zoom again.
     */
    @Override
    public void zoomIn() {
        zoomIndex++;
        if (zoomIndex > maxZoomIndex) {
            zoomIndex = maxZoomIndex;
        }
        setZoom(zoomIndex);
    }

    /**
     * Keeps zoomIndex at 0 or above.
     */
    @Override
    public void zoomOut() {
        zoomIndex--;
        if (zoomIndex < minZoomIndex) {
            zoomIndex = minZoomIndex;
        }
        setZoom(zoomIndex);
    }

    private void setZoom(int zoomIndex) {

        parameters.setZoom(zoomIndex);
        camera.setParameters(parameters);
    }

    /**
     * Hands the shot to CameraPreview. The picture itself is taken later, in onFocused.
     */
    @Override
    public void takePhoto() {

        cameraPreview.takePicture();



    }

    /**
     * Runs after SavingPhotoTask has written the file. It re-enables the shutter, clears saving
     * and sends the photo down the card, single or batch path.
     */
    @Override
    public void photoSaved(String photoLocation, final String name) {
        mCapture.setEnabled(true);
        mCapture.setVisibility(View.VISIBLE);
        saving = false;
        printExifOrientation(photoLocation);
        if (captureMode == 257) {
            hideProcessingDialog();

            // Card trace: the first save raises idClicked to 1, so the label becomes "Back Page".
            // The second save raises it to 2, setIDBitmap resets it to 0, and the label goes back
            // to "Front Page" while IDScanActivity opens.
            if(camType == 0){
                if(idClicked < 2){
                    idClicked += 1;
                }
                setIDBitmap(idClicked, photoLocation, name);
                if(idClicked == 1){
                    img_page.setText("Back Page");
                }else{
                    img_page.setText("Front Page");
                }
            }else{
                openPreview(photoLocation, name);
            }
        } else {
            // Batch mode passes the current tag, so the transformed page is labelled the same way
            // as the file name.
            saveTransformedImage(photoLocation, name, myPreference.getString(getApplicationContext(), myPreference.KEY_TAG, "Single"));
        }
        mCapture.setEnabled(true);
        mCapture.setVisibility(View.VISIBLE);
        // Closes the modal dialog opened in pictureCallback.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onNoteGroupSaved(NoteGroup noteGroup) {

    }

    /**
     * The file name is fixed when the bytes arrive, before the save starts.
     */
    @Override
    public void photoTaken(byte[] bytes, int outputOrientation) {
        savePhoto(bytes, createName(), path, outputOrientation);
    }

    @Override
    public void onStateChange(int state) {
    }

    /**
     * Cancels autofocus and then takes the picture. JPEG data goes to pictureCallback; raw data,
     * if any, goes to rawPictureCallback.
     */
    @Override
    public void onFocused(Camera camera) {

        camera.cancelAutoFocus();
        camera.takePicture(null, rawPictureCallback, pictureCallback);
    }

    @Override
    public void rawPhotoTaken(byte[] data) {

    }

    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            if (data != null) {
                rawPhotoTaken(data.clone());
            }
        }
    };

    /**
     * Starts the save, restarts the preview (the camera stops it after a capture), lets
     * CameraPreview reset its state, and blocks input with a dialog that cannot be cancelled until
     * photoSaved closes it.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            photoTaken(data, outputOrientation);
            Log.e("MMMKKK", "photoTaken_02");
            camera.startPreview();
            cameraPreview.onPictureTaken();
            progressDialog = ProgressDialog.show(CamActivity.this, "", "Processing..");
            progressDialog.setCancelable(false);
        }
    };

    /**
     * 设置窗口
     */
    private class SettingPopup extends PopupWindow {

        private Context context;
        public SettingPopup(Context ctx) {
            super(ctx);
            context = ctx;
            setupView();
        }
        public SettingPopup(Context ctx, View view, int w, int h) {
            super(view, w, h);
            context = ctx;
            setupView();
        }
        private void setupView() {
            View menuView = getContentView();
            // 取得布局上控件
            final CardView rootLayout = (CardView) menuView.findViewById(R.id.root_layout);
            final ImageView volumeIcon = (ImageView) menuView.findViewById(R.id.btnVol);
            SwitchCompat volumeSwitch = menuView.findViewById(R.id.switchVol);
            volumeSwitch.setChecked(myPreference.getBoolean(context, myPreference.KEY_VOL));
            volumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    myPreference.setBoolean(context, myPreference.KEY_VOL, b);
                }
            });
        }
    }
}
