/*
 * Shows a splash screen: it plays a bundled muted video and fills a progress bar over 3 seconds
 * while it settles ad consent and loads an interstitial. After 3.5 seconds the openNextScreen
 * runnable hands off to YRD_SplashActivity, first showing the interstitial if it has loaded. The
 * consent form is shown only when no consent is stored, a network is connected and the user is in
 * the EEA. In that case the interstitial is requested only from the consent callback; otherwise it
 * is requested at once. Back cancels the pending handoff.
 */
package com.talritra.storyeditor.videostorymaker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class YRD_SplashActivity2 extends Activity {
    private VideoView mVideoView;
    ImageView logo;
    ImageView header;
    Handler handler;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);

        // The consent builder must be stored in ConsentSDK.consentSDK before checkConsent is
        // called on it below.
        initConsentSDK(this);
        // If all three conditions hold, the ad request waits for the consent callback. If that
        // callback comes after the 3.5 s timer, openNextScreen finds interstitialAd still null and
        // moves on without an ad.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            ConsentSDK.consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Storing the flag first means later launches skip the consent form.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }

        mVideoView = (VideoView) findViewById(R.id.vv);
        // Builds an android.resource Uri that points the video view at the raw resource packaged
        // with the app.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.videosplashbig;
        mVideoView.setVideoURI(Uri.parse(uriPath));

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Both channels are set to zero volume, so the splash video plays silently.
                mediaPlayer.setVolume(0f, 0f);
                mVideoView.setSoundEffectsEnabled(false);
                mVideoView.start();
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        logo = (ImageView)findViewById(R.id.logo);
        header = (ImageView)findViewById(R.id.heder);

        final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);


        Log.d("Splashhhhh", "create");


        // The bar fills from 0 to its maximum in 3000 ms, which ends before the 3500 ms handoff.
        ValueAnimator animator = ValueAnimator.ofInt(0, pb.getMax());
        animator.setDuration(3000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pb.setProgress((Integer) animation.getAnimatedValue());

            }

        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

        });

        animator.start();



        handler = new Handler();
        YRD_Util_New.exitads = false;
        // The handoff is scheduled 3500 ms ahead, whether or not consent or the ad is ready by
        // then.
        handler.postDelayed(openNextScreen, 3500);

    }
    @Override
    protected void onPause() {

        super.onPause();
        Log.d("Splashhhhh", "Onpause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Splashhhhh", "onStart");
    }
    @Override
    protected void onResume() {

        super.onResume();
        Log.d("Splashhhhh", "onResume");
    }


    private Runnable openNextScreen = new Runnable() {
        public void run() {
            // interstitialAd is null while consent is still pending, and it is unloaded if the
            // request has not finished. Both cases take the direct path.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener(){
                    public void onAdClosed() {
                        // Both paths call YRD_Help.loadInterstitial before finishing and starting
                        // YRD_SplashActivity. In the ad path this happens only after the ad is
                        // closed.
                        YRD_Help.loadInterstitial(getApplicationContext());
                        finish();
                        Intent intent = new Intent(getApplicationContext(), YRD_SplashActivity.class);
                        startActivity(intent);
                    }
                });

                interstitialAd.show();
            }
            else
            {
                YRD_Help.loadInterstitial(getApplicationContext());
                finish();
                Intent intent = new Intent(getApplicationContext(), YRD_SplashActivity.class);
                startActivity(intent);
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Back closes this activity and every activity below it in the task, and drops the pending
        // handoff to YRD_SplashActivity.
        handler.removeCallbacks(openNextScreen);
        finishAffinity();
    }
    public static void Call(Activity activity)
    {
        // Sets YRD_Util_New.openscene to 0 before starting this splash.
        YRD_Util_New.openscene = 0;
        Intent intent = new Intent(activity , YRD_SplashActivity2.class);
        activity.startActivity(intent);
    }
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.fullscreen_id));

        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

    private void initConsentSDK(Context context) {
        ConsentSDK.consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy))          // add your privacy policy url
                .addPublisherId(getString(R.string.publisher_id))       // add your admob publisher id
                .build();
    }


    /**
     * Reads the "isDone" flag that setPref writes. It defaults to false, so a fresh install goes
     * through the consent check.
     */
    boolean isConsentDone() {
        return getSharedPreferences("consentpreff", MODE_PRIVATE).getBoolean("isDone", false);
    }

    /**
     * Only starts the ad request. Leaving this screen is left to the openNextScreen timer.
     */
    private void goToMain() {
        loadInterstitial();

    }


    /**
     * Reports true only when there is an active network and it is connected. When there is no
     * active network, getActiveNetworkInfo returns null, giving false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /**
     * apply() writes in the background. The flag is already visible to isConsentDone in this
     * process and is on disk for later launches.
     */
    void setPref() {
        SharedPreferences preferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isDone", true);
        edit.apply();
    }
}
