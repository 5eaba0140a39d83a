/*
 * Shows the scanned page whose file path arrives in the launching intent, and lets the user share
 * that file, scan another page into the same note group, or return home. The home button, the
 * continue text and the back key all leave the same way: when online, loadInterstitial shows an
 * interstitial if one is ready and goes home after it closes, or else goes home at once; when
 * offline, home is called directly. A native ad is requested into a placeholder during onCreate
 * only when a connection exists.
 */
package com.tordenor.documentscanner.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.ads.AdsProviders.AdmobAdManager;
import com.tordenor.documentscanner.ads.Events.AdEventListener;
import com.tordenor.documentscanner.db.MyPreference;
import com.tordenor.documentscanner.db.models.NoteGroup;
import com.tordenor.documentscanner.utils.AppUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.thekhaeng.pushdownanim.PushDownAnim;

import org.parceler.Parcels;

public class ShareActivity extends AppCompatActivity  {

    ImageView btnShare,btnHome;
    TextView txt_continue,txt_add;
    ImageView img_final;
    MyPreference myPreference;
    ProgressDialog pDialog;
    private NoteGroup mNoteGroup;


    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        img_final = (ImageView) findViewById(R.id.img_final);
        btnHome = (ImageView) findViewById(R.id.btnHome);
        btnShare = (ImageView) findViewById(R.id.btnShare);
        txt_continue = (TextView)findViewById(R.id.txt_continue);
        txt_add = (TextView)findViewById(R.id.txt_add);
        myPreference = new MyPreference(ShareActivity.this);


        // Only the scale animation is used from this setup, because the setOnClickListener calls
        // further down replace this empty click listener; a view holds a single click listener.
        PushDownAnim.setPushDownAnimTo(txt_continue,txt_add)
                .setScale(PushDownAnim.MODE_SCALE, 0.5f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        // The path extra is keyed by this class's simple name, so a caller must store it under
        // "ShareActivity". decodeFile returns null for a missing or undecodable file, and the
        // activity then finishes, but finish does not leave onCreate, so the rest of the setup
        // below still runs.
        final String path = getIntent().getStringExtra(ShareActivity.class.getSimpleName());
        final Bitmap myBitmap = BitmapFactory.decodeFile(path);
        if (myBitmap != null) {
            img_final.setImageBitmap(myBitmap);
        } else {
            finish();
        }

        // Parceler unwraps the NoteGroup extra; the add-page handler reads mNoteGroup.tag, so this
        // extra must be present for that click to work.
        mNoteGroup = Parcels.unwrap(getIntent().getParcelableExtra(NoteGroup.class.getSimpleName()));


        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // With a connection the interstitial path decides when to go home; without one,
                // home is called right away.
                if (AppUtility.check_internet(ShareActivity.this)) {
                    loadInterstitial();

                }else {
                    home();
                }

            }

        });

        txt_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                if (AppUtility.check_internet(ShareActivity.this)) {
                    loadInterstitial();

                }else {
                    home();
                }

            }

        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file path is turned into a Uri exactly as given, with no scheme added, and
                // handed to the shared share helper.
                AppUtility.shareDocument(ShareActivity.this, Uri.parse(path));
            }
        });

        txt_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The screen point passed to the camera is the horizontal centre of txt_add at its
                // top edge. For example, a view at x=100 with width 200 gives x=100+200/2=200,
                // while y stays unchanged.
                int[] startingLocation = new int[2];
                txt_add.getLocationOnScreen(startingLocation);
                startingLocation[0] += txt_add.getWidth() / 2;
              CamActivity.startCameraFromLocation(startingLocation,
                        ShareActivity.this,
                        mNoteGroup,
                        mNoteGroup.tag);
                // A zero-length transition replaces the default activity animation.
                overridePendingTransition(0, 0);


            }

        });

        if (AppUtility.check_internet(this)) {
            showNativeAd();
        }

    }

    /**
     * The placeholder is made visible only when the ad loads and is hidden on a load error. Any
     * exception thrown while setting up the request is logged, and the placeholder is left in its
     * layout default state.
     */
    private void showNativeAd(){
        try {
            FrameLayout frameNativeAdContainer = findViewById(R.id.fl_adplaceholder);
            AdmobAdManager admobAdManager=new AdmobAdManager(this);
            admobAdManager.loadNativeAd(this, frameNativeAdContainer,false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    frameNativeAdContainer.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onLoadError(String error) {
                    Log.e("errorCode---->","onLoadError: " + error);
                    frameNativeAdContainer.setVisibility(View.GONE);

                }
            });
        } catch (Exception e) {
            Log.e("NativeAdException", "showNativeAd: "+e.toString() );
            e.printStackTrace();
        }
    }


    /**
     * CLEAR_TASK together with NEW_TASK empties the current task, so HomeActivity starts as its
     * only activity and back will not return here.
     */
    public void home(){
        Intent i=new Intent(ShareActivity.this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    /**
     * The dialog cannot be cancelled by the user. A failure in show() is logged rather than
     * thrown.
     */
    public void showProgressDialog(Context context, String msg) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(msg);
        pDialog.setCancelable(false);
        try {
            pDialog.show();
        } catch (Exception e) {
            Log.e("ShareActivity","Exception:"+e);
        }
    }

    /**
     * Does nothing when no dialog was ever created or when it is already hidden.
     */
    public void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * A new AdmobAdManager is created on every call. If its interstitial is loaded, a progress
     * indicator is shown and then dismissed after 1000 ms, the ad is shown, and home runs once the
     * ad closes, after the next ad has been requested. If the ad is missing or not loaded, a new
     * ad is requested and home runs immediately. Any exception also leads home.
     */
    private void loadInterstitial() {
        Log.e("AdsManager","showInterstitialAd");
        try {
            final AdmobAdManager admobAdManager = new AdmobAdManager(this);
            if (admobAdManager.getInterstitialAd()!=null) {
                if (admobAdManager.getInterstitialAd().isLoaded()) {
                    admobAdManager.showProgress();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            admobAdManager.dismissProgress();
                        }
                    }, 1000);
                    admobAdManager.getInterstitialAd().show();
                    admobAdManager.getInterstitialAd().setAdListener(new AdListener() {
                        public void onAdClosed() {
                            super.onAdClosed();
                            admobAdManager.loadInterstitialAd(ShareActivity.this);
                            home();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.e("AdsManager","LoadAdError:"+loadAdError);
                            admobAdManager.dismissProgress();
                            home();
                        }
                    });
                } else {
                    Log.e("AdsManager","loadInterstitialAd:001");
                    admobAdManager.dismissProgress();
                    admobAdManager.loadInterstitialAd(this);
                    home();
                }
            } else {
                Log.e("AdsManager","loadInterstitialAd:002");
                admobAdManager.dismissProgress();
                admobAdManager.loadInterstitialAd(this);
                home();
            }
        } catch (Exception e) {
            home();
            e.printStackTrace();
        }
    }


    /**
     * The default back handling finishes this activity first, and only then does the interstitial
     * or home navigation start.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (AppUtility.check_internet(ShareActivity.this)) {
            loadInterstitial();

        }else {
            home();
        }
    }


}
