package com.talritra.storyeditor.videostorymaker;

import android.content.Context;
import android.os.Environment;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Folder and ad helpers shared by several screens.
 */
public class YRD_Help {

    /**
     * The app's folder in external storage; the same name as the app_name string, so
     * YRD_MyCreationActivity lists the CreationVideos folder made here.
     */
    public static final String ROOT_DIR = "Video Story Maker";

    /**
     * The app-wide interstitial, replaced by each loadInterstitial call.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Creates &lt;external storage&gt;/root/sub and any missing parents.
     */
    public static void createDirs(Context context, String root, String sub) {
        new File(Environment.getExternalStorageDirectory(), root + "/" + sub).mkdirs();
    }

    public static void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
    }
}
