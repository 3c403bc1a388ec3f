/*
 * Tests the theme category screen: tapping a theme row downloads the theme file and its music into
 * a folder named after the theme, and tapping a downloaded row opens a dialog that chooses video
 * or images. A MockWebServer started through TestSupport.startServer serves both files, and each
 * test waits for the download's AsyncTask with finishAsyncTasks. The tests also cover a missing
 * storage permission, no network, an HTTP error and a connection cut off in the middle of the
 * body.
 */
package com.talritra.storyeditor.videostorymaker;

import static com.talritra.storyeditor.videostorymaker.TestSupport.finishAsyncTasks;
import static com.talritra.storyeditor.videostorymaker.TestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The theme category screen: download a theme and its music, then choose video or images. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCategoryTest {

    private static final byte[] THEME = "theme bundle".getBytes();
    private static final byte[] MUSIC = "music file bytes".getBytes();
    /**
     * One theme; its fileSize of 12 matches the 12 bytes of THEME.
     */
    private static final String THEMES = "[{\"filepath\":\"http://theme-api.example/t/rain.unity3d\",\"fileSize\":\"12\","
            + "\"imagePath\":\"\",\"musicPath\":\"http://theme-api.example/music/rain_song.mp3\"}]";

    private MockWebServer server;
    /**
     * A field so that a test can swap in a different music response before calling serve().
     */
    private MockResponse music = new MockResponse().setBody(new Buffer().write(MUSIC));
    private YRD_ThemeCategoryActivity activity;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * The code applies only to the theme file; the music is always served from the music field,
     * and every other path gets 404.
     */
    private void serve(final int themeCode) throws Exception {
        server = TestSupport.startServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/t/rain.unity3d")) {
                    return new MockResponse().setResponseCode(themeCode).setBody(new Buffer().write(THEME));
                }
                if (request.getPath().equals("/music/rain_song.mp3")) {
                    return music;
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    private View openThemeRow(boolean permitted) {
        if (permitted) {
            // Without these grants the row tap starts no download, as
            // withoutPermissionNothingDownloads shows.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YRD_ThemeCategoryActivity.class)
                .putExtra("categoryThemeSendList", THEMES).putExtra("categoryNameforTheme", "Rain");
        activity = Robolectric.buildActivity(YRD_ThemeCategoryActivity.class, intent).setup().get();
        // Idling lays out the list, so row 0 exists when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.rvSubCat)).getChildAt(0);
    }

    private static File themeFolder() {
        // Both downloaded files are stored in this folder, which is named after the theme file.
        return new File(Environment.getExternalStorageDirectory(), "Video Story Maker/.OnlineThemes/rain.unity3d");
    }

    @Test
    public void tapDownloadsThemeAndMusicThenOpensTheChoice() throws Exception {
        serve(200);
        View row = openThemeRow(true);
        row.performClick();
        // The progress overlay shows as soon as the download starts, before the task runs.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_progress).getVisibility());
        finishAsyncTasks();

        assertArrayEquals(THEME, Files.readAllBytes(new File(themeFolder(), "rain.unity3d").toPath()));
        assertArrayEquals(MUSIC, Files.readAllBytes(new File(themeFolder(), "rain_song.mp3").toPath()));
        assertEquals(View.GONE, row.findViewById(R.id.rl_progress).getVisibility());
        // Once both files are saved, the progress overlay and the download button are hidden.
        assertEquals(View.GONE, row.findViewById(R.id.btn_download).getVisibility());

        // Tapping a downloaded row opens the choice dialog instead of downloading again.
        row.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btnVideo).performClick();
        assertEquals(YRD_VideoFetchActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(YRD_SplashActivity.isThemeOnline);
        // Choosing video switches the app to the online theme and points the music path at the
        // downloaded song.
        assertEquals(new File(themeFolder(), "rain_song.mp3").getPath(), YRD_SplashActivity.musicOnlinePath);

        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnImage).performClick();
        Intent images = nextStarted();
        assertEquals(YRD_FetchImagesActivity.class.getName(), images.getComponent().getClassName());
        // Choosing images opens the picker as a first-time start, which clears earlier picks.
        assertTrue(images.getBooleanExtra("FirstTimeImage", false));
    }

    @Test
    public void withoutPermissionNothingDownloads() throws Exception {
        serve(200);
        openThemeRow(false).performClick();
        finishAsyncTasks();
        // No request reached the server at all.
        assertEquals(0, server.getRequestCount());
        assertFalse(new File(themeFolder(), "rain.unity3d").exists());
    }

    @Test
    public void offlineShowsNoInternet() throws Exception {
        // No server is started, since the missing network is detected before any request.
        View row = openThemeRow(true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        row.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHttpErrorShowsItAndTheDownloadButtonAgain() throws Exception {
        serve(404);
        View row = openThemeRow(true);
        row.performClick();
        finishAsyncTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 404"));
        // After a failure the download button shows again, so the user can retry.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void aCutOffDownloadKeepsNoPartOfTheFile() throws Exception {
        // The 16 music bytes go out in 4-byte chunks, and the connection drops during the body;
        // the theme file is served normally.
        music = new MockResponse().setChunkedBody("music file bytes", 4).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        serve(200);
        View row = openThemeRow(true);
        row.performClick();
        finishAsyncTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: "));
        // Only the music file is checked: the interrupted download leaves no part of it on disk.
        assertFalse(new File(themeFolder(), "rain_song.mp3").exists());
    }
}
