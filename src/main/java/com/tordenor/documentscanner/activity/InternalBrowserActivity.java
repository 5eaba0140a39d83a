/*
 * Displays a web page titled "Privacy Policy" in an embedded WebView with a progress bar and an
 * offline overlay. onCreate styles the window, binds the views and shows the overlay when
 * AppUtility reports no connection. onResume, which runs after onCreate and on every return to the
 * screen, installs a WebViewClient, enables JavaScript and loads the page when online. The client
 * shows the spinner while a page loads, hides it when loading ends and shows the overlay again
 * when the main page fails. The try-again button calls onResume when online, so the page is loaded
 * anew.
 */
package com.tordenor.documentscanner.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.utils.AppUtility;

public class InternalBrowserActivity extends AppCompatActivity {
    ProgressBar pbar;
    TextView tv_try_again;
    RelativeLayout lay_noInternet;
    WebView browser;
    TextView header_txt;
    ImageView ic_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // requestFeature has to precede setContentView, otherwise Android throws; that fixes the
        // order of the window setup and super.onCreate.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade(Fade.OUT);
            window.setExitTransition(fade);
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_browser);

        pbar = (ProgressBar) findViewById(R.id.pbar);
        tv_try_again = (TextView) findViewById(R.id.tv_try_again);
        lay_noInternet = (RelativeLayout) findViewById(R.id.lay_noInternet);
        browser = (WebView) findViewById(R.id.browser);
        header_txt = (TextView) findViewById(R.id.txt_title);
        header_txt.setText("Privacy Policy");
        ic_back = (ImageView) findViewById(R.id.tool_back);
        // Only the initial overlay state is set here; the page itself is loaded in onResume.
        if (AppUtility.check_internet(InternalBrowserActivity.this)) {
            lay_noInternet.setVisibility(View.GONE);
        } else {
            lay_noInternet.setVisibility(View.VISIBLE);
        }
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling onResume directly re-runs the whole client setup and reloads the page.
                if (AppUtility.check_internet(InternalBrowserActivity.this)) {
                    onResume();
                } else {
                    // While still offline the overlay is hidden and shown again 200 ms later, so
                    // each tap produces a visible blink.
                    lay_noInternet.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            lay_noInternet.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume builds a fresh WebViewClient and reloads from the top, so leaving and
        // returning discards the previous scroll position.
        if (AppUtility.check_internet(InternalBrowserActivity.this)) {
            browser.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    pbar.setVisibility(View.VISIBLE);
                    lay_noInternet.setVisibility(View.GONE);


                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Only the spinner is hidden here; the overlay stays as onReceivedError left
                    // it.
                    pbar.setVisibility(View.GONE);

                }

                // This overload is only invoked on API 23 and above. It fires for any failing
                // resource, not just the main page; only a failing main page shows the overlay.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);


                    // Errors from images, scripts or other sub-resources are ignored; only a
                    // failure of the page itself brings back the overlay.
                    if (request.isForMainFrame())
                        lay_noInternet.setVisibility(View.VISIBLE);
                }
            });

            browser.getSettings().setJavaScriptEnabled(true);

            WebSettings ws = browser.getSettings();
            ws.setLoadsImagesAutomatically(true);
            browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Scrolls to the top before the load starts.
            browser.scrollTo(0, 0);
            browser.loadUrl("http://policy.example/view.php?v=YOUR_POLICY_ID&n=Doc-Scanner");


        } else {
            lay_noInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back simply closes this screen and returns to the activity that opened it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
