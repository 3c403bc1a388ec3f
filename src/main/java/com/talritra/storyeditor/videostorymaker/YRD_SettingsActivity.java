/*
 * Settings screen with three actions: share a Play Store link to the app, open its store page for
 * rating, and view the privacy policy. Screen measurements are recorded at the start of onCreate,
 * before the images are sized from fixed design sizes through YRD_Help. Opening the privacy policy
 * and pressing back both replace this screen instead of stacking on it. The privacy screen
 * finishes this activity and reopens it on its own back, and back from here goes to
 * YRD_SplashActivity.
 */
package com.talritra.storyeditor.videostorymaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_HelperResizer;

public class YRD_SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        YRD_HelperResizer.getheightandwidth(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);

        ImageView imgHeader = findViewById(R.id.imgHeader);
        ImageView imgBack = findViewById(R.id.imgBack);
        ImageView imgShareApp = findViewById(R.id.imgShareApp);
        ImageView imgRateApp = findViewById(R.id.imgRateApp);
        ImageView imgPrivacy = findViewById(R.id.imgPrivacy);

        YRD_Help.setSize(imgHeader, 307, 138, true);
        YRD_Help.setSize(imgBack, 100, 100, true);
        YRD_Help.setSize(imgShareApp, 992, 134, true);
        YRD_Help.setSize(imgRateApp, 992, 134, true);
        YRD_Help.setSize(imgPrivacy, 992, 134, true);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("text/plain");
                    // The link is built from getPackageName(), so it points at whatever package
                    // this build is installed as.
                    shareintent.putExtra(Intent.EXTRA_TEXT, "Download Now..!!\n"
                            + "This app have lost of unique themes\n"
                            + " https://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                    // Any failure to start the chooser is caught and ignored, so the tap then does
                    // nothing.
                    startActivity(Intent.createChooser(shareintent, "choose one"));
                } catch (Exception e) {
                }
            }
        });

        imgRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // NEW_TASK together with CLEAR_TASK opens the store in a fresh task rather than on
                // top of this one.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(YRD_SettingsActivity.this, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished, and the privacy screen's back opens a new settings
                // screen.
                startActivity(new Intent(getApplicationContext(), YRD_PrivacyPolicy.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, YRD_SplashActivity.class));
        finish();
    }
}
