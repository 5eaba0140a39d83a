/*
 * Consent gate shown before the home screen. The Continue button starts disabled and half
 * transparent, and toggling the agree checkbox enables it fully or greys it out again. The
 * explanatory sentence carries a clickable span that opens InternalBrowserActivity to show the
 * policy. Pressing Continue stores the "prvcChk" flag through MyPreference and opens HomeActivity,
 * while Back closes the whole task instead of returning anywhere.
 */
package com.tordenor.documentscanner.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tordenor.documentscanner.R;
import com.tordenor.documentscanner.db.MyPreference;

public class PrivacyActivity extends AppCompatActivity {

    CheckBox chkAgree;
    RelativeLayout layPrivacy;
    Button btnContinue;
    TextView checkedTextView;
    MyPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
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
        setContentView(R.layout.activity_privacy);

        chkAgree = (CheckBox) findViewById(R.id.chkAgree);
        layPrivacy = (RelativeLayout) findViewById(R.id.layPrivacy);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        checkedTextView = (TextView) findViewById(R.id.checkedTextView);


        // The button starts disabled, unclickable and at alpha 0.5 to match the unchecked box; the
        // unchecked branch of the listener restores these same three values.
        layPrivacy.setVisibility(View.VISIBLE);
        btnContinue.setEnabled(false);
        btnContinue.setClickable(false);
        btnContinue.setAlpha((float) 0.5);
        myPreference = new MyPreference(PrivacyActivity.this);


        SpannableString ss = new SpannableString("By clicking i'm agree with our privacy policy");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(PrivacyActivity.this, InternalBrowserActivity.class);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The sentence is 45 characters long and the span covers offsets 31 up to 45 (end
        // exclusive), i.e. the words "privacy policy"; changing the sentence means moving these
        // offsets, and an end past the text length throws IndexOutOfBoundsException.
        ss.setSpan(clickableSpan, 31, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkedTextView.setText(ss);
        // make the textview clickable.
        checkedTextView.setMovementMethod(LinkMovementMethod.getInstance());
        //remove highlight color.
        checkedTextView.setHighlightColor(Color.TRANSPARENT);

        // Fires on every toggle, keeping enabled, clickable and alpha in step with the checkbox.
        chkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnContinue.setEnabled(true);
                    btnContinue.setClickable(true);
                    btnContinue.setAlpha((float) 1);
                } else {
                    btnContinue.setEnabled(false);
                    btnContinue.setClickable(false);
                    btnContinue.setAlpha((float) 0.5);
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is written before navigating; this activity is not finished here, so it
                // stays on the back stack below HomeActivity.
                myPreference.setBoolean(PrivacyActivity.this, "prvcChk", true);

                Intent i = new Intent(PrivacyActivity.this, HomeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every one below it in the same task, so Back
        // leaves the app instead of revealing earlier screens.
        finishAffinity();
    }
}
