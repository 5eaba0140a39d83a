/*
 * Lets the user place signature images over a page image and then writes the combined picture back
 * to the page's path. onCreate loads the page from the "image" extra into both the root background
 * and the image view, loads the saved signatures and builds a horizontal picker. Picking a saved
 * signature, or drawing a new one in the dialog, adds a movable StickerView to the sign layer. The
 * menu's sign action turns off the edit frame and waits 500 ms. generateBitmap then draws
 * mContentRootView into a bitmap, passes it to FileUtils.saveBitmapToLocal and leaves the screen,
 * through an interstitial ad when online. The stickers are tracked in mViews, and the one in edit
 * mode is held in mCurrentView.
 */
package com.tordenor.documentscanner.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.activity.adapters.MultiSelector;
import com.tordenor.documentscanner.activity.adapters.SignPickerAdapter;
import com.tordenor.documentscanner.ads.AdsProviders.AdmobAdManager;
import com.tordenor.documentscanner.ads.Events.AdEventListener;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.main.Const;
import com.tordenor.documentscanner.manager.ImageManager;
import com.tordenor.documentscanner.utils.AppUtility;
import com.tordenor.documentscanner.utils.FileUtils;
import com.tordenor.documentscanner.views.SignatureView;
import com.tordenor.documentscanner.views.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.mg.colorselector.CustomColorPickerDialog;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SignActivity extends AppCompatActivity {

    /**
     * mContentRootView is what generateBitmap draws into the saved bitmap; mContentSignView holds
     * the stickers and is resized to the page image each time one is added.
     */
    private RelativeLayout mContentRootView, mContentSignView;
    private ImageView mRootImageView;
    /**
     * Sticker whose edit frame is showing; null until the first sticker is added, and every added
     * sticker becomes current.
     */
    private StickerView mCurrentView;
    /**
     * Stickers in the order they were added; onDeleteClick removes one and onTop moves one to the
     * end of this list.
     */
    private ArrayList<View> mViews;
    private MultiSelector multiSelector;


    RecyclerView signGroupRecyclerView;
    SignPickerAdapter signGroupAdapter;

    private Uri uriMain;
    private String pathMain;
    private ActionMode actionMode;
    private ImageView sign_new;
    private LinearLayout layRv;


    /**
     * Static, so it outlives this activity and can be read by other classes after it finishes;
     * reset to false in onCreate and set to true only by generateBitmap.
     */
    public static Boolean IS_SIGNED = false;
    MyPreference myPreference;
    /**
     * Drawing surface of the open signature dialog; Clear replaces it, so the dialog's handlers
     * read this field rather than a local.
     */
    SignatureView mSignature;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setExitTransition(new Fade(Fade.MODE_OUT));
        }
        // Clearing the translucent flag and enabling system bar backgrounds are both needed for
        // the status bar colour below to take effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        mContentRootView = (RelativeLayout) findViewById(R.id.rl_content_root);
        mContentSignView = (RelativeLayout) findViewById(R.id.rl_sign_view);
        mRootImageView = (ImageView) findViewById(R.id.img_content_root);
        sign_new = (ImageView) findViewById(R.id.sign_new);
        layRv = (LinearLayout) findViewById(R.id.layRv);
        myPreference = new MyPreference(this);


        // Scales the new-signature button to half size on press, over 50 ms, and back over 125 ms
        // on release.
        PushDownAnim.setPushDownAnimTo(sign_new).setScale(PushDownAnim.MODE_SCALE,
                0.5f).setDurationPush(50).setDurationRelease(125).setInterpolatorPush(PushDownAnim
                .DEFAULT_INTERPOLATOR).setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        signGroupRecyclerView = (RecyclerView) findViewById(R.id.signGroup_rv);
        // The selector is bound to the recycler here, before init hands it to each new adapter.
        multiSelector = new MultiSelector(signGroupRecyclerView);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Reset on every launch because the static value would otherwise carry over from an
        // earlier signing.
        IS_SIGNED = false;

        mViews = new ArrayList<>();
        uriMain = Uri.parse(getIntent().getStringExtra("image"));
        File file = new File(uriMain.toString());
        pathMain = getIntent().getStringExtra("path");
        Log.e("path", "uriMain:" + uriMain);
        Log.e("path", "pathMain:" + pathMain);


        try (InputStream in = getContentResolver().openInputStream(uriMain)) {
            // If the uri cannot be opened, the user is told and the screen closes, so no save can
            // write a page without its image over it.
            Drawable d = Drawable.createFromStream(in, uriMain.toString());
            mContentRootView.setBackground(d);
            mRootImageView.setImageDrawable(d);


        } catch (IOException e) {
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
        }


        sign_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_action();


            }
        });


        // Loads the saved signature images into FileUtils.sdcardImages before init reads them.
        FileUtils.getSdcardImages();
        // Builds the picker from the list just loaded; runs again from onNewSignAdded after each
        // new signature.
        init();

        // The native ad is only requested when a connection is found; otherwise its container is
        // left as laid out.
        if (AppUtility.check_internet(SignActivity.this)) {
            showNativeAd();

        }
    }


    /**
     * The ad container is shown when the ad loads and hidden on a load error; any exception during
     * setup is logged and swallowed, so the screen works without the ad.
     */
    private void showNativeAd() {
        try {
            final FrameLayout frameNativeAdContainer = findViewById(R.id.fl_adplaceholder);
            AdmobAdManager admobAdManager = new AdmobAdManager(SignActivity.this);
            admobAdManager.loadNativeAd(SignActivity.this, frameNativeAdContainer, false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    frameNativeAdContainer.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadError(String error) {
                    Log.e("errorCode---->", "onLoadError: " + error);
                    frameNativeAdContainer.setVisibility(View.GONE);
                }


                @Override
                public void onAdClosed() {
                }

            });
        } catch (Exception e) {
            Log.e("NativeAdException", "showNativeAd: " + e.toString());
            e.printStackTrace();
        }

    }


    /**
     * Each call sets a horizontal layout manager and creates a fresh adapter over
     * FileUtils.sdcardImages. When that list is null it returns after the layout manager, so no
     * new adapter is attached.
     */
    private void init() {

        signGroupRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        signGroupRecyclerView.setLayoutManager(layoutManager);

        if (FileUtils.sdcardImages == null)
            return;

        signGroupAdapter = new SignPickerAdapter(this, FileUtils.sdcardImages, multiSelector);
        signGroupAdapter.setCallback(new SignPickerAdapter.Callback() {

            @Override
            public void onItemClick(View itemView, int position, String path) {


                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(path);
                    addStickerView(myBitmap);


                } catch (Exception e) {
                    Log.e("IOException", e + "");
                    e.printStackTrace();
                }


            }

            @Override
            public void onItemLongClick(View itemView, int position) {
            }
        });

        signGroupRecyclerView.setAdapter(signGroupAdapter);

        signGroupRecyclerView.requestFocus();
    }


    /**
     * Builds a dialog holding a fresh SignatureView. Clear swaps in a new view, Save places and
     * stores the drawing, Color changes the pen colour and Cancel just closes.
     */
    public void dialog_action() {
        final Dialog dialog = new Dialog(SignActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_signature);
        dialog.setCancelable(true);

        final LinearLayout mContent = (LinearLayout) dialog.findViewById(R.id.linearLayout);

        mSignature = new SignatureView(SignActivity.this);
        mContent.addView(mSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT);

        LinearLayout mClear = (LinearLayout) dialog.findViewById(R.id.clear);
        LinearLayout mGetSign = (LinearLayout) dialog.findViewById(R.id.getsign);
        LinearLayout mCancel = (LinearLayout) dialog.findViewById(R.id.cancel);
        LinearLayout mColor = (LinearLayout) dialog.findViewById(R.id.color);


        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("log_tag", "Panel Cleared");
                // Clear replaces the view instead of only wiping it; because mSignature is
                // reassigned, Save and Color then act on the new surface.
                mSignature = new SignatureView(SignActivity.this);
                mContent.removeAllViews();
                mContent.addView(mSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mSignature.clearSignature();
            }
        });


        mGetSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("log_tag", "Panel Saved");
                // With nothing drawn no sticker is added and no file written, but the dialog still
                // closes.
                if (mSignature.isDrawn()) {
                    addStickerView(mSignature.getImage());
                    onNewSignAdded(mSignature.getImage());
                }

                dialog.dismiss();

            }
        });


        mColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                CustomColorPickerDialog customColorPickerDialog = CustomColorPickerDialog.newInstance(SignActivity.this, 0, 0,
                        new CustomColorPickerDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onCancel(CustomColorPickerDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onOk(CustomColorPickerDialog dialog, int color, int alpha) {

                                // Applies to whichever SignatureView mSignature holds at the
                                // moment OK is pressed.
                                mSignature.setSignColor(color);


                                dialog.dismiss();
                            }

                        });
                customColorPickerDialog.show(getFragmentManager(), "dialog");

            }
        });


        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("log_tag", "Panel Canceled");
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Writes the bitmap as a PNG named "Sign_" plus a timestamp into the signature folder, then
     * reloads the saved list and rebuilds the picker. The "SS" part of the pattern adds
     * milliseconds to the name, so two saves within the same second still get different names.
     */
    public void onNewSignAdded(Bitmap bitmap) {

        Log.e("FilterActivity", "onOkButtonClicked");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.getDefault()).format(new Date());
        String imageName = "Sign_" + timeStamp;


        File outputFile = AppUtility.getOutputMediaFile(Const.FOLDERS.SIGN_IMAGE_PATH,
                imageName + ".png");

        // With no output file, or one that cannot be opened, nothing is written and the user is
        // told; the picker below is still rebuilt.
        if (outputFile != null) {
            File file = null;
            FileOutputStream fileOutputStream = null;
            try {


                file = new File(outputFile.getAbsolutePath());

                fileOutputStream = new FileOutputStream(file);
                // A null or recycled bitmap leaves the opened file empty, and no message is shown
                // for it.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
            } catch (java.io.FileNotFoundException e) {
                // Clearing outputFile routes this failure to the message below.
                outputFile = null;
            } finally {
                if (fileOutputStream != null)
                    try {
                        // A failure while closing is ignored and does not count as a failed save.
                        fileOutputStream.close();
                    } catch (IOException e) {

                    }
            }
        }
        if (outputFile == null)
            Toast.makeText(this, "Signature could not be saved", Toast.LENGTH_SHORT).show();

        // Reload the saved signatures so the new one appears in the picker
        FileUtils.getSdcardImages();
        init();
    }


    /**
     * Adds a sticker that fills the sign layer, records it in mViews and makes it the one being
     * edited; its listener keeps mViews and the layout in step on delete.
     */
    private void addStickerView(Bitmap bitmap) {
        Log.v("addStickerView", "ok");
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                mContentSignView.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here, since any existing sticker was made current when
                // it was added.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews unless it is already last; for example,
                // onTop(A) on [A, B, C] removes index 0 and appends it, giving [B, C, A].
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }

                View topView = mViews.remove(position);
                mViews.add(mViews.size(), topView);
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentSignView.addView(stickerView, layoutParams);

        // Sizes are read when the sticker is added, after layout; addView above has already
        // requested a layout, which picks up the new size so the layer matches the shown page.
        int h = mRootImageView.getHeight();
        int w = mRootImageView.getWidth();

        mContentSignView.getLayoutParams().height = h;
        mContentSignView.getLayoutParams().width = w;


        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Ignores null; otherwise turns off the previous sticker's frame before showing the new one's,
     * so at most one sticker is in edit mode through this path.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (stickerView != null) {
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
            mCurrentView = stickerView;
            stickerView.setInEdit(true);
        }

    }


    /**
     * Draws mContentRootView, including the page drawable set as its background in onCreate, into
     * an ARGB_8888 bitmap of its current size and passes it on with the page uri's path.
     * Bitmap.createBitmap throws if the view's width or height is zero.
     */
    private void generateBitmap() {

        Log.e("generateBitmap", "ok");

        IS_SIGNED = true;

        Bitmap bitmap = Bitmap.createBitmap(mContentRootView.getWidth(),
                mContentRootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mContentRootView.draw(canvas);


        FileUtils.saveBitmapToLocal(SignActivity.this, bitmap, uriMain.getPath());

        // Online, leaving goes through the interstitial flow; offline it goes straight back.
        if (AppUtility.check_internet(SignActivity.this)) {
            loadInterstitial();

        } else {
            onBackPressed();
        }

    }


    /**
     * Each branch ends in onBackPressed: if the ad is loaded, only once it closes or fails; if it
     * is not loaded or absent, a new load is requested and the screen leaves at once; and on any
     * exception it leaves at once.
     */
    private void loadInterstitial() {

        try {
            AdmobAdManager admobAdManager = new AdmobAdManager(this);
            if (admobAdManager.getInterstitialAd() != null) {


                if (admobAdManager.getInterstitialAd().isLoaded()) {


                    // The progress indicator is dismissed by a timer after 1000 ms, while the ad
                    // is shown straight away.
                    admobAdManager.showProgress();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            admobAdManager.dismissProgress();
                        }
                    }, 1000);


                    admobAdManager.getInterstitialAd().show();


                    admobAdManager.getInterstitialAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Requests the next interstitial when this one closes, so a later
                            // screen can show one.
                            admobAdManager.loadInterstitialAd(SignActivity.this);

                            SignActivity.this.onBackPressed();

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);

                            admobAdManager.dismissProgress();
                            SignActivity.this.onBackPressed();


                        }
                    });


                } else {
                    admobAdManager.dismissProgress();
                    admobAdManager.loadInterstitialAd(SignActivity.this);
                    SignActivity.this.onBackPressed();
                }
            } else {
                admobAdManager.dismissProgress();
                admobAdManager.loadInterstitialAd(SignActivity.this);
                SignActivity.this.onBackPressed();

            }
        } catch (Exception e) {
            SignActivity.this.onBackPressed();
            e.printStackTrace();
        }
    }


    /**
     * Nothing is added to the saved state, so placed stickers are not written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.signature_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if (id == R.id.sign) {
            // With no sticker placed mCurrentView is null; the capture still runs and saves the
            // page as it stands.
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }


            ImageManager.i.init(SignActivity.this);
            ImageManager.i.clear();
            // Delay so the sticker redraws without its edit frame before capture
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    generateBitmap();
                }
            }, 500);


            return true;


        }
        // Items other than the sign action are left to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }


}
