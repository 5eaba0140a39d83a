/*
 * Runs a document-capture camera screen on the legacy android.hardware.Camera API. onCreate opens
 * the back or front camera and builds per-ratio tables of preview and picture sizes. It then reads
 * the starting ratio, quality, focus, flash and HDR choices from the argument Bundle and pushes
 * them through one shared Camera.Parameters object, which every later change (flash, HDR, quality,
 * ratio, zoom, rotation) edits and re-applies with setParameters. onCreateView places a
 * CameraPreview with a focus indicator and wires the flash, HDR and settings buttons. takePhoto
 * asks the preview to capture, and onFocused, the FocusCallback this fragment hands to that
 * preview, fires the shutter; the picture callback restarts the preview, passes the bytes onward
 * and shows a progress dialog that photoSaved dismisses.
 */
package com.tordenor.documentscanner.camera.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.camera.model.FlashMode;
import com.tordenor.documentscanner.camera.model.FocusMode;
import com.tordenor.documentscanner.camera.model.HDRMode;
import com.tordenor.documentscanner.camera.model.Quality;
import com.tordenor.documentscanner.camera.model.Ratio;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.fragment.BaseFragment;
import com.tordenor.documentscanner.interfaces.CameraParamsChangedListener;
import com.tordenor.documentscanner.interfaces.FocusCallback;
import com.tordenor.documentscanner.interfaces.KeyEventsListener;
import com.tordenor.documentscanner.interfaces.PhotoSavedListener;
import com.tordenor.documentscanner.interfaces.PhotoTakenCallback;
import com.tordenor.documentscanner.interfaces.RawPhotoTakenCallback;
import com.tordenor.documentscanner.utils.PhotoUtil;
import com.tordenor.documentscanner.views.CameraPreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraFragment extends BaseFragment implements PhotoSavedListener, KeyEventsListener, CameraParamsChangedListener, FocusCallback {

    /*---------------------------*
     *   CONSTANTS AND PRIVATE   *
     *--------------------------*/
    public static final String FLASH_MODE = "flash_mode";
    public static final String QUALITY = "quality";
    public static final String FRONT_CAMERA = "front_camera";
    public static final String RATIO = "ratio";
    public static final String FOCUS_MODE = "focus_mode";
    public static final String HDR_MODE = "hdr_mode";
    public static final String CAPTURE_MODE = "CAPTURE_MODE";


    /**
     * Layout inflated by onCreateView when a camera was opened; both factories set it, and the
     * three-argument one always uses the default camera layout.
     */
    private int layoutId = R.layout.fragment_camera;
    private PhotoTakenCallback callback;
    private RawPhotoTakenCallback rawCallback;
    private CameraParamsChangedListener paramsChangedListener;

    /**
     * Id chosen by getCameraId, kept so getCameraPictureRotation can read that same camera's
     * mounting orientation.
     */
    private int cameraId;
    /**
     * Last rounded picture rotation in degrees, written by the orientation listener and passed
     * with every captured photo.
     */
    private int outputOrientation;
    private Camera camera;
    /**
     * Single parameter object shared by all setters; each change edits it and re-applies the whole
     * set, so earlier choices such as rotation and zoom are carried along.
     */
    private Camera.Parameters parameters;

    /**
     * Largest supported preview size for each ratio that Ratio.pickRatio recognises.
     */
    private Map<Ratio, Camera.Size> previewSizes;
    /**
     * For each recognised ratio, picture sizes ranked from largest down and assigned to Quality
     * constants in declaration order; a quality with no size left maps to null.
     */
    private Map<Ratio, Map<Quality, Camera.Size>> pictureSizes;

    private Ratio ratio;
    private FlashMode flashMode;
    private FocusMode focusMode;
    private HDRMode hdrMode;
    private Quality quality;
    private ProgressDialog progressDialog;

    MyPreference myPreference;

    private ViewGroup previewContainer;
    private CameraPreview cameraPreview;
    private RelativeLayout lay_page;
    private ImageView img_page;
    private ImageView flashModeButton;
    private TextView mZoomRatioTextView;

    private OrientationEventListener orientationListener;
    private int captureMode;

    private int mScreenWidth;
    private int mScreenHeight;
    private int previewCount;

    private List<Integer> zoomRatios;
    /**
     * Current zoom step, kept within minZoomIndex and maxZoomIndex by zoomIn and zoomOut.
     */
    private int zoomIndex;
    private int minZoomIndex;
    private int maxZoomIndex;

    private boolean supportedHDR = false;
    private boolean supportedFlash = false;

    private ImageView hdrModeButton;
    private int mNavigationBarHeight;
    private int mStatusBarHeight;
    private NoteGroup mNoteGroup;

    /**
     * Raw-data callback; the buffer is cloned before it is handed on, and nothing is forwarded
     * when no raw listener is set or the device delivers no raw data.
     */
    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (rawCallback != null && data != null) {
                rawCallback.rawPhotoTaken(data.clone());
            }
        }
    };

    /**
     * JPEG callback: the bytes are cloned together with the rotation current at capture time, and
     * the preview is restarted because the Camera API stops it after takePicture.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (callback != null) {
                callback.photoTaken(data.clone(), outputOrientation);
            }

            Log.e("MMMKKK", "photoTaken_02");
            camera.startPreview();
            cameraPreview.onPictureTaken();

            // A modal dialog stays up until photoSaved reports that the image was written.
            progressDialog = ProgressDialog.show(getActivity(), "", "Processing..");
            progressDialog.setCancelable(false);

        }
    };

    /*-------------------*
     *  PUBLIC METHODS   *
     *------------------*/
    public static CameraFragment newInstance(PhotoTakenCallback callback, Bundle config, NoteGroup noteGroup) {
        Log.e("MMGG", "newInstance:02");
        // The callback and note group go straight into fields and not into the argument Bundle;
        // only the config Bundle is kept as arguments.
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.callback = callback;
        cameraFragment.mNoteGroup = noteGroup;
        cameraFragment.layoutId = R.layout.fragment_camera;
        cameraFragment.setArguments(config);
        return cameraFragment;
    }

    public static CameraFragment newInstance(int layoutId, PhotoTakenCallback callback,
                                             Bundle config, NoteGroup noteGroup) {
        Log.e("MMGG", "newInstance:01");
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.layoutId = layoutId;
        cameraFragment.callback = callback;
        cameraFragment.mNoteGroup = noteGroup;
        cameraFragment.setArguments(config);
        return cameraFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The camera is opened here and not in onCreateView so that parameters and size tables
        // exist before any view is built; a null result leaves every camera field unset.
        camera = getCameraInstance(getArguments().getBoolean(FRONT_CAMERA, false));
        if (camera == null)
            return;
        initScreenParams();

        // Parameters must be read before the size maps and flags below, because all of them come
        // from this snapshot.
        parameters = camera.getParameters();
        zoomRatios = parameters.getZoomRatios();
        minZoomIndex = 0;
        zoomIndex = minZoomIndex;
        // Zoom steps run from 0 up to the driver's maximum; zoomIn and zoomOut clamp to this
        // range.
        maxZoomIndex = parameters.getMaxZoom();

        previewSizes = buildPreviewSizesRatioMap(parameters.getSupportedPreviewSizes());
        pictureSizes = buildPictureSizesRatioMap(parameters.getSupportedPictureSizes());

        // HDR is treated as supported only when the scene-mode list contains the HDR scene; a null
        // list means unsupported.
        List<String> scenes = parameters.getSupportedSceneModes();
        if (scenes != null) {
            for (String scene : scenes) {
                if (scene.equals(Camera.Parameters.SCENE_MODE_HDR)) {
                    supportedHDR = true;
                    break;
                }
            }
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        // A list with a single flash mode is treated as having no usable flash, and a positive
        // result is then confirmed against the package manager's camera-flash feature.
        if (flashModes != null && flashModes.size() > 1) {
            //Device support flash
            supportedFlash = true;
        } else {
            supportedFlash = false;
        }


        Ratio[] allKeyofRatios = pictureSizes.keySet().toArray(new Ratio[0]);
        Quality[] allKeyofQuality;
        for (Ratio key1 : allKeyofRatios) {
            allKeyofQuality = pictureSizes.get(key1).keySet().toArray(new Quality[0]);
            for (Quality key2 : allKeyofQuality) {
                Camera.Size value = pictureSizes.get(key1).get(key2);
            }
        }

        if (supportedFlash) {
            //Check device support flash semi hardware or full hardware
            supportedFlash = getActivity().getApplicationContext().getPackageManager().hasSystemFeature
                    (PackageManager.FEATURE_CAMERA_FLASH);
        }

        // Settings are parsed before initParams, which needs ratio, quality, flash and HDR to be
        // non-null.
        expandParams(getArguments());
        initParams();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no camera the fragment shows a fallback layout and skips all wiring, since the
        // listeners below would use the null camera.
        if (camera == null) {
            Log.e("MMGG", "camera:null");
            return inflater.inflate(R.layout.fragment_no_camera, container, false);
        }
        View view = inflater.inflate(layoutId, container, false);

        myPreference = new MyPreference(getActivity());

        lay_page = view.findViewById(R.id.lay_page);
        img_page = view.findViewById(R.id.img_page);

        try {
            // The layout must supply a ViewGroup with this id; the preview and the focus indicator
            // are added to it in that order, so the indicator draws above the preview.
            previewContainer = view.findViewById(R.id.camera_preview);
        } catch (NullPointerException e) {
            throw new RuntimeException("You should add container that extends ViewGroup for CameraPreview.");
        }

        // The fragment is passed twice to CameraPreview, once as key-events listener and once as
        // focus callback, which ties takePhoto to onFocused.
        ImageView focusIndicator = new ImageView(activity);
        cameraPreview = new CameraPreview(activity, camera, focusIndicator, this, this);
        previewContainer.addView(cameraPreview);
        previewContainer.addView(focusIndicator);
        cameraPreview.setFocusMode(focusMode);

        flashModeButton = view.findViewById(R.id.flash_mode);
        // Flash controls are wired only when the layout has the button; without flash support the
        // button is hidden and setFlashModeImage is never called.
        if (flashModeButton != null) {
            if (supportedFlash) {
                flashModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchFlashMode();
                        // The listener is notified with the id after the toggle, so it sees the
                        // new mode.
                        onFlashModeChanged(flashMode.getId());
                    }
                });
                setFlashModeImage(flashMode);
            } else {
                flashModeButton.setVisibility(View.GONE);
            }

        }

        hdrModeButton = view.findViewById(R.id.hdr);

        if (hdrModeButton != null) {
            // Quality id 1 shows the icon untinted, and any other id tints it with the primary
            // colour; the click handler repeats this after each toggle.
            if (quality.getId() == 1)
                hdrModeButton.setColorFilter(null);
            else
                hdrModeButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

            // The HDR button toggles picture quality between the two quality ids
            hdrModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 0 becomes 1 and any other id becomes 0, for example 1 → 0 and 0 → 1.
                    int qualityId = quality.getId() == 0 ? 1 : 0;

                    Log.e(getClass().getName(), "onQualityChanged_01:" + quality.getId());
                    Log.e(getClass().getName(), "onQualityChanged_02:" + qualityId);

                    quality = Quality.getQualityById(qualityId);
                    // Only the picture size changes here, and the new size is looked up for the
                    // current ratio before the whole parameter set is pushed.
                    setPictureSize(parameters, quality, ratio);
                    camera.setParameters(parameters);

                    if (paramsChangedListener != null) {
                        paramsChangedListener.onQualityChanged(qualityId);
                    }

                    if (quality.getId() == 1)
                        hdrModeButton.setColorFilter(null);
                    else
                        hdrModeButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }

        View cameraSettings = view.findViewById(R.id.camera_settings);
        if (cameraSettings != null) {
            view.findViewById(R.id.camera_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                    // The popup is rebuilt from its layout on every tap, so the switch always
                    // reflects the stored preference.
                    final View popupView = layoutInflater.inflate(R.layout.lay_cam_setting, null);

                    SettingPopup popupWindow =
                            new SettingPopup(getContext(), popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setBackgroundDrawable(
                            new BitmapDrawable());

                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);

                    popupWindow.showAsDropDown(cameraSettings);
                }
            });
        }

        return view;
    }

    /**
     * Settings popup whose content view must contain the volume switch; setupView reads it from
     * the outer myPreference, which onCreateView sets before any popup can be opened.
     */
    private class SettingPopup extends PopupWindow {
        private Context context;

        public SettingPopup(Context context) {
            super(context);
            this.context = context;

            setupView();

        }

        public SettingPopup(Context context,
                            View contentView, int width, int height) {
            super(contentView, width, height);
            this.context = context;
            setupView();
        }

        private void setupView() {
            View mMenuView = getContentView();
            ImageView btnVol = mMenuView
                    .findViewById(R.id.btnVol);
            SwitchCompat switchVol = mMenuView.findViewById(R.id.switchVol);

            // The switch starts from the stored KEY_VOL value and writes each toggle straight
            // back, so no save step is needed when the popup closes.
            switchVol.setChecked(myPreference.getBoolean(context, myPreference.KEY_VOL));
            switchVol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    myPreference.setBoolean(context, myPreference.KEY_VOL, isChecked);
                }
            });
        }

    }

    /**
     * Any failure from Camera.open, such as the camera being busy or an id of -1 when no camera
     * exists, is swallowed and reported as null.
     */
    private Camera getCameraInstance(boolean frontCamera) {
        Camera camera = null;
        try {
            int cameraId = getCameraId(frontCamera);
            camera = Camera.open(cameraId);
        } catch (Exception e) {

        }
        return camera;
    }

    /**
     * Returns the first camera facing the requested way. When none matches it falls back to id 0,
     * and with no cameras it returns -1. The result is also stored in cameraId as a side effect.
     */
    private int getCameraId(boolean frontCamera) {
        int foundCameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras > 0) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !frontCamera) {
                    foundCameraId = i;
                    break;
                }

                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCamera) {
                    foundCameraId = i;
                    break;
                }
            }
        } else {
            foundCameraId = -1;
        }
        cameraId = foundCameraId;
        return foundCameraId;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            try {
                // reconnect re-locks the camera after a pause; an I/O failure is only logged, so
                // the preview may stay unavailable.
                camera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // onPause discards the listener, so a new one is built on every resume.
        if (orientationListener == null) {
            initOrientationListener();
        }
        orientationListener.enable();
    }

    private void initScreenParams() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Bar heights are read from framework dimensions and are 0 when the platform does not
        // define them.
        mNavigationBarHeight = getNavigationBarHeight();
        mStatusBarHeight = getStatusBarHeight();
    }

    private int getNavigationBarHeight() {
        return getPixelSizeByName("navigation_bar_height");
    }

    private int getStatusBarHeight() {
        return getPixelSizeByName("status_bar_height");
    }

    private int getPixelSizeByName(String pname) {
        Resources resources = getResources();
        // getIdentifier returns 0 when the named framework dimension does not exist, which leaves
        // the size at 0.
        int rid = resources.getIdentifier(pname, "dimen", "android");
        int size = 0;
        if (rid > 0) {
            size = resources.getDimensionPixelSize(rid);
        }

        return size;
    }

    public void setCallback(PhotoTakenCallback callback) {
        this.callback = callback;
    }

    public void setRawCallback(RawPhotoTakenCallback callback) {
        this.rawCallback = callback;
    }

    public void setParamsChangedListener(CameraParamsChangedListener paramsChangedListener) {
        this.paramsChangedListener = paramsChangedListener;
    }

    /*----------------------*
     *  CALLBACK FUNCTIONS  *
     *---------------------*/
    @Override
    public void onFocused(Camera camera) {
        // Autofocus is cancelled before shooting; takePicture gets no shutter callback, then the
        // raw callback and then the JPEG callback.
        camera.cancelAutoFocus();
        camera.takePicture(null, rawPictureCallback, pictureCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            // Nulling the listener pairs with the null check in onResume, so enabling always
            // starts from a fresh listener.
            orientationListener.disable();
            orientationListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // Releasing here matches the open in onCreate; the field is nulled so the orientation
            // listener ignores later events.
            camera.release();
            camera = null;
        }
    }

    private void expandParams(Bundle settings) {
        if (settings == null) {
            settings = new Bundle();
        }

        // When RATIO is absent the id is 0; when present its stored int is used, and the default 1
        // applies only if the stored value cannot be read as an int.
        int ratioId = settings.containsKey(RATIO) ? settings.getInt(RATIO,
                1) : 0;
        this.ratio = Ratio.getRatioById(ratioId);

        // Every other missing key falls back to id 0, which the model classes map to their
        // constants.
        int qualityId = settings.containsKey(QUALITY) ? settings.getInt(QUALITY, 0) : 0;
        this.quality = Quality.getQualityById(qualityId);

        int focusModeId = settings.containsKey(FOCUS_MODE) ? settings.getInt(FOCUS_MODE) : 0;
        this.focusMode = FocusMode.getFocusModeById(focusModeId);

        int flashModeId = settings.containsKey(FLASH_MODE) ? settings.getInt(FLASH_MODE) : 0;
        this.flashMode = FlashMode.getFlashModeById(flashModeId);

        int hdrModeId = settings.containsKey(HDR_MODE) ? settings.getInt(HDR_MODE) : 0;
        this.hdrMode = HDRMode.getHDRModeById(hdrModeId);
    }

    /**
     * Mirrors expandParams for quality, ratio, focus and HDR, using the same keys so the Bundle
     * can be fed back as arguments.
     */
    private Bundle packSettings() {
        Bundle settings = new Bundle();
        settings.putInt(QUALITY, quality.getId());
        settings.putInt(RATIO, ratio.getId());
        settings.putInt(FOCUS_MODE, focusMode.getId());
        settings.putInt(HDR_MODE, hdrMode.getId());
        return settings;
    }

    private void initParams() {
        // Preview size is set before picture size, and all four values reach the driver in the
        // single setParameters call below.
        setFlashMode(parameters, flashMode);
        setPreviewSize(parameters, ratio);
        setHDRMode(parameters, hdrMode);
        setPictureSize(parameters, quality, ratio);
        // Save Params
        camera.setParameters(parameters);
    }

    @Override
    public void onQualityChanged(int qualityId) {
        Log.e(getClass().getName(), "onQualityChanged_01:" + quality.getId());
        Log.e(getClass().getName(), "onQualityChanged_02:" + qualityId);

        quality = Quality.getQualityById(qualityId);
        setPictureSize(parameters, quality, ratio);

        camera.setParameters(parameters);

        if (paramsChangedListener != null) {
            paramsChangedListener.onQualityChanged(qualityId);
        }
    }

    @Override
    public void onRatioChanged(int ratioId) {
        ratio = Ratio.getRatioById(ratioId);
        // Preview and picture sizes both depend on the ratio, so both are reset and pushed
        // together before the container is resized on screen.
        setPreviewSize(parameters, ratio);
        setPictureSize(parameters, quality, ratio);
        camera.setParameters(parameters);
        setPreviewContainerSize(mScreenWidth, mScreenHeight, ratio);

        if (paramsChangedListener != null) {
            paramsChangedListener.onRatioChanged(ratioId);
        }
    }

    @Override
    public void onHDRChanged(int hdrId) {
        // setHDRMode may turn NONE into OFF, but the raw id is still what the outer listener
        // receives.
        hdrMode = HDRMode.getHDRModeById(hdrId);
        setHDRMode(parameters, hdrMode);
        camera.setParameters(parameters);

        if (paramsChangedListener != null) {
            paramsChangedListener.onHDRChanged(hdrId);
        }
    }

    @Override
    public void onFlashModeChanged(int flashId) {
        if (paramsChangedListener != null) {
            paramsChangedListener.onFlashModeChanged(flashId);
        }
    }

    @Override
    public void onFocusModeChanged(int id) {
        // Focus mode is not a camera parameter here; it is handed to CameraPreview, which applies
        // it.
        focusMode = FocusMode.getFocusModeById(id);
        cameraPreview.setFocusMode(focusMode);
        if (paramsChangedListener != null) {
            paramsChangedListener.onFocusModeChanged(id);
        }
    }

    @Override
    public void onCaptureModeChanged(int captureMode) {

    }

    @Override
    public void zoomIn() {
        // Increment then clamp, so repeated taps at maximum zoom keep re-applying maxZoomIndex
        // without going past it.
        zoomIndex++;
        if (zoomIndex > maxZoomIndex) {
            zoomIndex = maxZoomIndex;
        }
        setZoom(zoomIndex);
    }

    @Override
    public void zoomOut() {
        zoomIndex--;
        if (zoomIndex < minZoomIndex) {
            zoomIndex = minZoomIndex;
        }
        setZoom(zoomIndex);
    }

    @Override
    public void takePhoto() {
        Log.e("MMMKKK", "takePhoto_05");
        // Capture is started through the preview, which leads to onFocused; the shutter itself is
        // not fired here.
        cameraPreview.takePicture();
    }

    //Zoom
    private void setZoom(int zoomIndex) {
        // The index is a zoom step between 0 and getMaxZoom, not a magnification factor.
        parameters.setZoom(zoomIndex);
        camera.setParameters(parameters);
    }

    private void switchFlashMode() {
        // Only OFF and ON toggle; in AUTO the mode stays AUTO, but the parameter and the icon are
        // still re-applied.
        switch (flashMode) {
            case OFF:
                flashMode = FlashMode.ON;
                Toast.makeText(getActivity(), "Flash On", Toast.LENGTH_SHORT).show();
                break;
            case ON:
                flashMode = FlashMode.OFF;
                Toast.makeText(getActivity(), "Flash Off", Toast.LENGTH_SHORT).show();
                break;
        }
        setFlashMode(parameters, flashMode);
        setFlashModeImage(flashMode);
        camera.setParameters(parameters);
    }

    private void setHDRMode(Camera.Parameters param, HDRMode mode) {
        // NONE turns into OFF only on HDR-capable devices; on other devices NONE falls through the
        // switch and leaves the scene mode untouched.
        if (supportedHDR && mode == HDRMode.NONE) {
            //override if mode is none and device supports hdr
            mode = HDRMode.OFF;
        }
        switch (mode) {
            case ON:
                param.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
                break;
            case OFF:
                param.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                break;
        }
    }

    private void setFlashMode(Camera.Parameters param, FlashMode mode) {
        switch (mode) {
            case OFF:
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case ON:
                param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);

                break;
            case AUTO:
                param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
        }
    }

    private void setFlashModeImage(FlashMode mode) {
        switch (mode) {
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

    private void setPictureSize(Camera.Parameters param, Quality quality, Ratio ratio) {
        // Assumes pictureSizes has an entry for the ratio; a null size, meaning the ratio had
        // fewer sizes than there are qualities, leaves the previous picture size in place.
        Camera.Size size = pictureSizes.get(ratio).get(quality);
        if (size != null) {
            param.setPictureSize(size.width, size.height);
        }
    }

    private void setPreviewSize(Camera.Parameters param, Ratio ratio) {
        Log.e("setPreview", "height:" + ratio.h + " width:" + ratio.w);
        // Uses the single largest preview size recorded for this ratio.
        Camera.Size size = previewSizes.get(ratio);
        param.setPreviewSize(size.width, size.height);
    }

    private void setPreviewContainerSize(int parent_width, int parent_height, Ratio ratio) {
        // The container takes the full screen width and the screen height minus 70dp converted to
        // pixels.
        int cameraPreviewWidth = parent_width;
        // Leave room for the 70dp bottom bar
        int cameraPreviewHeight = (int) (parent_height - PhotoUtil.pxFromDp(getActivity(), 70f));

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cameraPreviewWidth,
                cameraPreviewHeight);

        //set camera preview views container
        previewContainer.setLayoutParams(param);
    }

    private Map<Ratio, Map<Quality, Camera.Size>> buildPictureSizesRatioMap(List<Camera.Size> pictureSizes) {
        Map<Ratio, Map<Quality, Camera.Size>> result = new HashMap<>();
        Map<Ratio, List<Camera.Size>> sizes = new HashMap<>();
        for (Camera.Size size : pictureSizes) {
            // Sizes whose width and height match no known ratio are dropped and can never be
            // chosen.
            Ratio ratio = Ratio.pickRatio(size.width, size.height);
            if (ratio == null) {
                continue;
            }
            List<Camera.Size> ratioSizes = sizes.get(ratio);
            if (ratioSizes == null) {
                ratioSizes = new ArrayList<>();
                sizes.put(ratio, ratioSizes);
            }
            ratioSizes.add(size);
        }

        for (Ratio ratio : sizes.keySet()) {
            List<Camera.Size> ratioSizes = sizes.get(ratio);
            // sortSizes reorders the list in place, so ratioSizes below is already ranked largest
            // first.
            sizes.put(ratio, sortSizes(ratioSizes));
            Map<Quality, Camera.Size> qualitySizes = new HashMap<>();
            Quality[] qualities = Quality.values();
            // j only advances while sizes remain; with three sizes and two qualities, the first
            // Quality gets the largest and the second the next, and the smallest is unused.
            for (int i = 0, j = 0, qualitiesCount = qualities.length; i < qualitiesCount; i++) {
                Quality quality = qualities[i];
                Camera.Size size = null;
                if (j < ratioSizes.size()) {
                    size = ratioSizes.get(j);
                    j++;
                }
                qualitySizes.put(quality, size);
            }
            result.put(ratio, qualitySizes);
        }
        return result;
    }

    private List<Camera.Size> sortSizes(List<Camera.Size> source) {
        // Bubble pass that moves an element up when its neighbour is wider or taller; for example
        // [640x480, 1280x960] becomes [1280x960, 640x480].
        for (int i = source.size(); i > 1; i--) {
            for (int j = 0; j < i - 1; j++) {
                Camera.Size size1 = source.get(j);
                Camera.Size size2 = source.get(j + 1);
                if (size1.width < size2.width || size1.height < size2.height) {
                    source.set(j, size2);
                    source.set(j + 1, size1);
                }
            }
        }
        return source;
    }


    private Map<Ratio, Camera.Size> buildPreviewSizesRatioMap(List<Camera.Size> previewSizes) {
        Map<Ratio, Camera.Size> result = new HashMap<>();
        for (Camera.Size size : previewSizes) {
            Ratio ratio = Ratio.pickRatio(size.width, size.height);
            if (ratio == null) {
                continue;
            }
            Camera.Size existingSize = result.get(ratio);
            // A new size replaces the stored one unless the stored size is at least as wide and as
            // tall, so 1280x720 gives way to 1920x1080 but not to 1280x700.
            if (existingSize != null && existingSize.width >= size.width && existingSize.height >= size.height) {
                continue;
            }
            result.put(ratio, size);
        }
        return result;
    }

    @Override
    public void photoSaved(String photoPath, String photoName) {
        // The dialog exists only after a capture; a save reported before any capture finds it
        // null.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Events are ignored once onDestroy has released the camera, and also while the
                // device lies flat and reports an unknown orientation.
                if (camera == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }

                // The new rotation is worked out first and compared with the stored one, so small
                // tilts inside the same quarter turn cause no parameter push.
                final int newOutputOrientation = getCameraPictureRotation(orientation);

                // Parameters are pushed only when the rounded rotation actually changes. The rotation
                // goes into the shared parameters field, so later zoom, flash and quality pushes keep
                // it, and a rejected update is ignored.
                if (newOutputOrientation != outputOrientation) {
                    outputOrientation = newOutputOrientation;
                    parameters.setRotation(outputOrientation);
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    private int getCameraPictureRotation(int orientation) {
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // Rounds the device angle to the nearest quarter turn: 50 becomes 90, 44 becomes 0, and
        // 359 becomes 360, which the modulo below treats as 0.
        orientation = (orientation + 45) / 90 * 90;
        int rotation = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera is mirrored, so the device angle is subtracted; a 270-degree sensor
            // at device angle 90 gives (270 − 90 + 360) % 360 = 180.
            rotation = (info.orientation - orientation + 360) % 360;
        } else {  // back-facing camera
            // A back camera adds the angles; a 90-degree sensor at device angle 90 gives 180, and
            // at 360 gives 90.
            rotation = (info.orientation + orientation) % 360;
        }
        return rotation;
    }

    @Override
    public void onNoteGroupSaved(NoteGroup noteGroup) {

    }
}
