/*
 * Tracks the front activity through the callbacks it registers on construction, and on each
 * process start either shows the stored app-open ad or starts a load. The load is asynchronous and
 * its callback only stores the ad, so the start that triggers a load never shows it; a later start
 * does. appOpenAd and currentActivity are the only shared state.
 */
package com.talritra.storyeditor.videostorymaker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground, or asks for one when none is
 * loaded. AppOpenManager_LifecycleAdapter forwards the process's ON_START to onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";

    private final Application myApplication;
    private AppOpenAd appOpenAd = null;
    /**
     * The activity in front, which a loaded ad is shown over.
     */
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        // Registering here means the front activity is known before the application adds this
        // object as a process observer.
        myApplication.registerActivityLifecycleCallbacks(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // With an ad loaded but no known activity, the else branch starts a new load, and its
        // result replaces the stored ad.
        if (appOpenAd != null && currentActivity != null) {
            // An ad is shown once; the next start asks for a new one.
            appOpenAd.show(currentActivity);
            appOpenAd = null;
        } else {
            fetchAd();
        }
    }

    public void fetchAd() {
        AppOpenAd.load(myApplication, myApplication.getString(R.string.app_open_id),
                ConsentSDK.getAdRequest(myApplication), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(int errorCode) {
                        // A failure leaves appOpenAd as it was, null after a show, so the next
                        // start tries again.
                        Log.d(LOG_TAG, "App open ad failed to load: " + errorCode);
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field, because another activity can start before
        // the old one is destroyed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
