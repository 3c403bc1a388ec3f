package com.talritra.storyeditor.videostorymaker;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Creates the app-open ad manager and hands it to the process lifecycle, which calls its onStart
 * each time the app comes to the foreground.
 */
public class YRD_MyApplication extends Application {

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appOpenManager);
    }
}
