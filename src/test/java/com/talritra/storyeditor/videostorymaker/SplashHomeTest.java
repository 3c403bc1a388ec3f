/*
 * Tests the two splash screens and the home screen under Robolectric. The splash tests advance the
 * paused main looper in steps and read started intents; the home tests serve a theme list from a
 * MockWebServer through TestSupport.startServer and wait for the home screen's AsyncTask with
 * finishAsyncTasks before checking the category list and the buttons.
 */
package com.talritra.storyeditor.videostorymaker;

import static com.talritra.storyeditor.videostorymaker.TestSupport.finishAsyncTasks;
import static com.talritra.storyeditor.videostorymaker.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The splash and home screens. */
@RunWith(RobolectricTestRunner.class)
public class SplashHomeTest {

    /**
     * Started only by homeServing, so the other tests leave it null.
     */
    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        // Needed because the splash tests never start a server.
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void splashFillsItsBarThenOpensHomeAfterThreeAndAHalfSeconds() {
        // Robolectric's uptime clock moves only as the looper is idled, so the elapsed time
        // measured here is simulated, not real.
        long start = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(YRD_SplashActivity2.class).setup().get();
        Intent next;
        // Advances 100 ms at a time until a start appears, giving up after 10 s of looper time.
        while ((next = nextStarted()) == null && SystemClock.uptimeMillis() - start < 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(SystemClock.uptimeMillis() - start >= 3500);
        assertEquals(YRD_SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ProgressBar bar = splash.findViewById(R.id.progress);
        // The progress bar is full by the time home opens.
        assertEquals(bar.getMax(), bar.getProgress());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        Activity splash = Robolectric.buildActivity(YRD_SplashActivity2.class).setup().get();
        splash.onBackPressed();
        // Four seconds passes the 3.5 s point at which home would otherwise open.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertNull(nextStarted());
    }

    @Test
    public void unityCallResetsTheSceneAndStartsTheSplash() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Set to a non-zero value so the assert below shows that Call reset it.
        YRD_Util_New.openscene = 3;
        YRD_SplashActivity2.Call(from);
        assertEquals(0, YRD_Util_New.openscene);
        assertEquals(YRD_SplashActivity2.class.getName(), nextStarted().getComponent().getClassName());
    }

    private YRD_SplashActivity homeServing(final MockResponse themes) throws Exception {
        server = TestSupport.startServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /themes.json answers; any other path gets 404.
                return request.getPath().equals("/themes.json") ? themes : new MockResponse().setResponseCode(404);
            }
        });
        YRD_SplashActivity home = Robolectric.buildActivity(YRD_SplashActivity.class).setup().get();
        // The categories arrive through an AsyncTask, so the list is filled only after this
        // returns.
        finishAsyncTasks();
        return home;
    }

    @Test
    public void homeListsTheServedCategoriesAndOpensOne() throws Exception {
        // Two categories: Birthday with one theme and Travel with none.
        YRD_SplashActivity home = homeServing(new MockResponse().setBody("["
                + "{\"categoryName\":\"Birthday\",\"themeList\":[{\"filepath\":\"http://theme-api.example/b/cake.unity3d\","
                + "\"fileSize\":\"12\",\"imagePath\":\"\",\"musicPath\":\"http://theme-api.example/b/cake.mp3\"}]},"
                + "{\"categoryName\":\"Travel\",\"themeList\":[]}]"));
        RecyclerView list = home.findViewById(R.id.rvCategory);
        // An empty category is still listed.
        assertEquals(2, list.getChildCount());
        assertEquals("Travel", ((TextView) list.getChildAt(1).findViewById(R.id.txtCategoryName)).getText().toString());

        list.getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(YRD_ThemeCategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Birthday", intent.getStringExtra("categoryNameforTheme"));
        // Tapping a category passes its name and its theme list, as JSON, to the theme category
        // screen.
        assertTrue(intent.getStringExtra("categoryThemeSendList").contains("\"musicPath\":\"http://theme-api.example/b/cake.mp3\""));
    }

    @Test
    public void homeButtonsAndBackOpenTheirScreens() throws Exception {
        // An empty array leaves no categories but the buttons still work.
        YRD_SplashActivity home = homeServing(new MockResponse().setBody("[]"));
        home.findViewById(R.id.imgCreation).performClick();
        assertEquals(YRD_MyCreationActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.imgSettings).performClick();
        assertEquals(YRD_SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.onBackPressed();
        // Back from home opens the exit screen.
        assertEquals(YRD_ExitActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aServerErrorLeavesTheListEmpty() throws Exception {
        YRD_SplashActivity home = homeServing(new MockResponse().setResponseCode(500));
        // A 500 response leaves the adapter empty instead of failing.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvCategory)).getAdapter().getItemCount());
    }
}
