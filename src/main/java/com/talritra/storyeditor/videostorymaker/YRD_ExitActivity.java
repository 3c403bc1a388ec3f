/*
 * Exit screen with a native ad and an exit button. The ad frame stays hidden until an ad loads;
 * then its headline, body, call-to-action and icon views are filled and the frame is shown. The
 * exit button ends the task's activities through finishAffinity. Back returns normally and then
 * asks the package-level YRD_Help to load an interstitial.
 */
package com.talritra.storyeditor.videostorymaker;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;

import java.util.ArrayList;
import java.util.List;

public class YRD_ExitActivity extends AppCompatActivity {


    private UnifiedNativeAdView nativeAdView;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Container for the ad; hidden in initNativeAdvanceAds and shown only when an ad arrives.
     */
    private FrameLayout flNativeAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_exit);
        initNativeAdvanceAds();
        ImageView imgExitClick = findViewById(R.id.imgExitClick);
        RelativeLayout r_exitBar = findViewById(R.id.r_exitBar);

        YRD_Help.setSize(r_exitBar, 1080, 185, true);
        YRD_Help.setSize(imgExitClick, 490, 120, true);


        imgExitClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();

            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        com.talritra.storyeditor.videostorymaker.YRD_Help.loadInterstitial(getApplicationContext());
    }


    /**
     * Each asset view is bound to the ad view before loading, so populateNativeAdView can read
     * them back through the getters; the ids must exist in activity_exit.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);

        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));

        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

        loadNativeAds();

    }

    /**
     * Casts assume TextViews for headline and body, a Button for the call to action and an
     * ImageView for the icon. A missing icon is set INVISIBLE rather than GONE, so it keeps its
     * space. setNativeAd comes last, after every asset is filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    private void loadNativeAds() {
        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        adLoader = new AdLoader.Builder(this, getString(R.string.native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(final UnifiedNativeAd nativeAd) {
                        // The ad is shown only when the loader reports it is no longer loading;
                        // one loadAd request is made below.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(nativeAd, nativeAdView);
                        }
                    }
                }).withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                String errorMessage =
                                        "The previous native ad failed to load. Attempting to load"
                                                + " another.";
                                Log.e("CANDLUM_MainActivity", errorMessage);
                                adLoader.isLoading();
                            }
                        })
                .withNativeAdOptions(adOptions).build();

        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }


}
