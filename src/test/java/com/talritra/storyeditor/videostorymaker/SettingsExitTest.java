/*
 * Checks the settings screen, the privacy page, the exit screen and the app-open ad logging by
 * clicking views in Robolectric activities and reading the started intents, the toasts and the
 * log. Starts are read through TestSupport.nextStarted, and the last test creates the process
 * lifecycle provider that Robolectric does not create by itself.
 */
package com.talritra.storyeditor.videostorymaker;

import static com.talritra.storyeditor.videostorymaker.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Settings, the privacy policy, exit and the app-open ad. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExitTest {

    @Test
    public void settingsSharesTheStoreLinkRatesAndOpensPrivacy() {
        Activity settings = Robolectric.buildActivity(YRD_SettingsActivity.class).setup().get();
        settings.findViewById(R.id.imgShareApp).performClick();
        // Sharing goes through a chooser whose wrapped intent carries the app's store page address
        // in its text.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.talritra.storyeditor.videostorymaker"));

        // Like a device without a store: an intent nothing handles can't be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, the rate intent has no handler, so the click ends in a toast
        // instead of a start.
        settings.findViewById(R.id.imgRateApp).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.imgPrivacy).performClick();
        assertEquals(YRD_PrivacyPolicy.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the privacy page also finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyShowsTheBundledPageAndGoesBackToSettings() {
        Activity privacy = Robolectric.buildActivity(YRD_PrivacyPolicy.class).setup().get();
        WebView web = privacy.findViewById(R.id.web);
        // The page is loaded from the app's bundled assets, not fetched from the network.
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        privacy.onBackPressed();
        // Back from the privacy page starts settings again, rather than only finishing.
        assertEquals(YRD_SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void exitHidesTheEmptyAdSlotAndClosesTheTask() {
        Activity exit = Robolectric.buildActivity(YRD_ExitActivity.class).setup().get();
        // No native ad loads in the test, so its frame is hidden.
        assertEquals(View.GONE, exit.findViewById(R.id.flNativeAds).getVisibility());
        exit.findViewById(R.id.imgExitClick).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void processStartReachesTheAppOpenManager() {
        // Creating this provider is what lets activity starts reach process-level observers such
        // as the app-open manager.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Nothing is logged before an activity starts, so the log line below comes from the
        // settings start.
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").isEmpty());
        Robolectric.buildActivity(YRD_SettingsActivity.class).setup();
        // No ad loads, so onStart asks for one and hears of the failed load.
        assertEquals("App open ad failed to load: 3", ShadowLog.getLogsForTag("AppOpenManager").get(0).msg);
    }
}
