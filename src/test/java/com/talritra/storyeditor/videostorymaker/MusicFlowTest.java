/*
 * Robolectric tests for choosing music for a video or for photos. Device tracks come from
 * FakeMediaStore, the trim screens play through ShadowMediaPlayer, and the online list and its
 * downloads come from a MockWebServer. setUp fixes the trim range at 5 to 20 s and records every
 * MediaPlayer created, so a test can reach the player a screen made; stopServer shuts down any
 * server a test started. Each flow is driven by clicks and touch events and checked through the
 * intents started, toasts, files on external storage and the messages recorded by unityMessages.
 */
package com.talritra.storyeditor.videostorymaker;

import static com.talritra.storyeditor.videostorymaker.TestSupport.finishAsyncTasks;
import static com.talritra.storyeditor.videostorymaker.TestSupport.nextStarted;
import static com.talritra.storyeditor.videostorymaker.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** Device music, trimming and online music for a video and for photos. */
@RunWith(RobolectricTestRunner.class)
public class MusicFlowTest {

    /**
     * Path handed to the trim screens; no file is made there, and the shadow player learns its
     * length from addMediaInfo instead.
     */
    private static final String SONG = "/sdcard/Music/song.mp3";
    private MockWebServer server;
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the create listener
     * set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // A 5 to 20 s range makes the video flows need 15 s of music, which matches the 15-second
        // toasts below. pagerPos is reset to the first tab because static values can outlive one
        // test.
        YRD_TrimVideoActivity.mStartPosition = 5;
        YRD_TrimVideoActivity.mEndPosition = 20;
        YRD_MusicFetchVideoActivity.pagerPos = 0;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void stopServer() throws Exception {
        // server stays null in tests that start no online music screen.
        if (server != null) {
            server.shutdown();
        }
    }

    // ---- Device music

    private static void track(FakeMediaStore store, String album, int number, String title, long ms) {
        // The album name ties each track to its album tab, and _data ends in the title, so a pick
        // can be checked by its path.
        ContentValues v = new ContentValues();
        v.put("album", album);
        v.put("track", number);
        v.put("title", title);
        v.put("duration", ms);
        v.put("_data", "/sdcard/Music/" + title + ".mp3");
        store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Installs a fresh store with albums Pop and Rock. Pop gets "long" (track 2) inserted before
     * "short" (track 1), so a list showing "short" first is ordered by track number, not by
     * insertion. Rock holds one 99000 ms track. The looper is idled so loading posted during setup
     * is done before views are read.
     */
    private static <T extends YRD_MusicFetchVideoActivity> T deviceMusic(Class<T> screen, long shortMs, long longMs) {
        FakeMediaStore store = FakeMediaStore.install();
        for (String album : new String[]{"Pop", "Rock"}) {
            ContentValues v = new ContentValues();
            v.put("album", album);
            store.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, v);
        }
        track(store, "Pop", 2, "long", longMs);
        track(store, "Pop", 1, "short", shortMs);
        track(store, "Rock", 1, "loud", 99000);
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView page(YRD_MusicFetchVideoActivity activity, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments, which lets a tab's list be found without a reference into the adapter.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView().findViewById(R.id.rvVideos);
    }

    private static String rowText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_musicName)).getText().toString();
    }

    @Test
    public void videoMusicShowsAlbumTabsAndTracksAndTakesOnlyTracksLongerThanTheRange() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // callAndroid only starts the screen from the given activity; the test then builds the
        // screen itself with a fresh intent.
        YRD_MusicFetchVideoActivity.callAndroid(from);
        assertEquals(YRD_MusicFetchVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
        YRD_MusicFetchVideoActivity music = deviceMusic(YRD_MusicFetchVideoActivity.class, 15999, 16000);

        RecyclerView tabs = music.findViewById(R.id.rvFolders);
        // There is one tab per album in the store. Tapping the second tab must move the pager to
        // page 1 and move the indicator to that tab.
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) music.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.viewTabInd).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.viewTabInd).getVisibility());
        assertEquals("loud", rowText(page(music, 1), 0));

        RecyclerView pop = page(music, 0);
        // Against the 15 s range, 15999 ms is refused and 16000 ms accepted, so the boundary sits
        // between those two lengths.
        assertEquals(2, pop.getChildCount());
        assertEquals("short", rowText(pop, 0));
        pop.getChildAt(0).performClick();
        assertEquals("Please select audio, more than 15 seconds.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        pop.getChildAt(1).performClick();
        // The trim intent carries the title, path and duration under namefortrim, pathfortrim and
        // durationtrim, and the picker closes.
        Intent trim = nextStarted();
        assertEquals(YRD_TrimMusicActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals("long", trim.getStringExtra("namefortrim"));
        assertEquals("/sdcard/Music/long.mp3", trim.getStringExtra("pathfortrim"));
        assertEquals(16000, trim.getLongExtra("durationtrim", 0));
        assertTrue(music.isFinishing());
    }

    @Test
    public void videoMusicBackOpensOnlineMusic() {
        YRD_MusicFetchVideoActivity music = deviceMusic(YRD_MusicFetchVideoActivity.class, 1000, 99000);
        // Closing device music for a video opens the online music screen for photos and finishes
        // this one.
        music.findViewById(R.id.img_close).performClick();
        assertEquals(YRD_FetchOnlineMusicImageActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(music.isFinishing());
    }

    @Test
    public void photoMusicTakesTracksOfThirtySecondsOrMore() {
        // For photos the boundary is 30 s itself: 29999 ms is refused, 30000 ms accepted, and the
        // pick goes to the photo trim screen.
        YRD_MusicFetchImageActivity music = deviceMusic(YRD_MusicFetchImageActivity.class, 29999, 30000);
        RecyclerView pop = page(music, 0);
        pop.getChildAt(0).performClick();
        assertEquals("Please select audio, more than 30 seconds.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        pop.getChildAt(1).performClick();
        Intent trim = nextStarted();
        assertEquals(YRD_TrimMusicForImageActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals("/sdcard/Music/long.mp3", trim.getStringExtra("pathfortrim"));
        assertEquals(30000, trim.getLongExtra("durationtrim", 0));
        assertTrue(music.isFinishing());
    }

    // ---- Trimming

    private <T extends Activity> T trim(Class<T> screen, int durationMs) {
        // Registers SONG's length with the shadow player so the screen can prepare it; the same
        // length is passed as durationtrim.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("namefortrim", "song").putExtra("pathfortrim", SONG).putExtra("durationtrim", (long) durationMs);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags the start thumb to the middle of the bar. */
    private static void dragToMiddle(CrystalRangeSeekbar bar) {
        // Pressing at x 0 grabs the start thumb at the left end, and moving to half the width puts
        // the start at half the song; no up event is sent.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 10, 0));
    }

    @Test
    public void videoTrimPlaysAndSendsTheChosenStart() {
        YRD_TrimMusicActivity trim = trim(YRD_TrimMusicActivity.class, 60000);
        TextView start = trim.findViewById(R.id.textViewStart);
        TextView end = trim.findViewById(R.id.textViewEnd);
        assertEquals("song", ((TextView) trim.findViewById(R.id.txtSongName)).getText().toString());
        // 60000 ms shows as 01:00 with two-digit minutes and seconds, and the end starts at 00:16.
        assertEquals("01:00", ((TextView) trim.findViewById(R.id.textViewDurationSelectSection)).getText().toString());
        assertEquals("00:16", end.getText().toString());

        dragToMiddle(trim.findViewById(R.id.rangeSeekbar));
        // Half of 60 s puts the start at 00:30, and the end follows 16 s later at 00:46, the same
        // gap as before the drag.
        assertEquals("00:30", start.getText().toString());
        assertEquals("00:46", end.getText().toString());

        ImageView play = trim.findViewById(R.id.imageViewPlayPauseSelectSection);
        // The newest recorded player is the one the screen made. Play must seek it to the chosen
        // start (30000 ms) and switch the icon to pause; a second tap pauses and brings back the
        // play icon.
        MediaPlayer player = players.get(players.size() - 1);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(30000, player.getCurrentPosition());
        assertEquals(R.drawable.button_pause_audio, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.button_play_audio, shadowOf(play.getDrawable()).getCreatedFromResId());

        trim.findViewById(R.id.img_done).performClick();
        // The message gives the file uri and, after "$", the start in whole seconds (30).
        assertEquals(List.of("UIManager.setMusicToVideo file://" + SONG + "$30"), unityMessages());
        assertTrue(trim.isFinishing());
    }

    /** A selection of okMs sends the message (start 0) and closes; one of okMs - 1 shows the toast. */
    private void takesAtLeastAndRefusesLess(Class<? extends Activity> screen, int okMs, String method, String toast) {
        // A song of okMs ms is selected whole from 0, so the message ends in $0. The second screen
        // gets a song 1 ms shorter; the count staying at one shows the refusal sent nothing, and
        // that screen stays open.
        Activity ok = trim(screen, okMs);
        ok.findViewById(R.id.img_done).performClick();
        assertEquals(List.of("UIManager." + method + " file://" + SONG + "$0"), unityMessages());
        assertTrue(ok.isFinishing());

        Activity tooShort = trim(screen, okMs - 1);
        tooShort.findViewById(R.id.img_done).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(1, unityMessages().size());
        assertFalse(tooShort.isFinishing());
    }

    @Test
    public void videoTrimTakesASelectionAsLongAsTheRangeAndRefusesLess() {
        // The video trim accepts exactly the 15 s range (15000 ms) and refuses 14999 ms.
        takesAtLeastAndRefusesLess(YRD_TrimMusicActivity.class, 15000, "setMusicToVideo",
                "Please select audio, more than 15 seconds.");
    }

    @Test
    public void photoTrimTakesThirtySecondsAndRefusesLess() {
        // The photo trim accepts exactly 30000 ms and refuses 29999 ms.
        takesAtLeastAndRefusesLess(YRD_TrimMusicForImageActivity.class, 30000, "setImagesVideoWithMusic",
                "Please select audio, more than 30 seconds.");
    }

    @Test
    public void trimScreensReleaseEveryPlayerAndDoNotPlayAnUnreadableSong() {
        for (Class<? extends Activity> screen : List.of(YRD_TrimMusicActivity.class, YRD_TrimMusicForImageActivity.class)) {
            // Players are counted per screen, and SONG's length is registered again before each
            // build.
            players.clear();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(60000, 0));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pathfortrim", SONG);
            ActivityController<? extends Activity> trim = Robolectric.buildActivity(screen, intent).setup();
            trim.get().findViewById(R.id.imageViewPlayPauseSelectSection).performClick();
            // The play tap and this lifecycle round trip produce three players together. Every one
            // must reach END, the state MediaPlayer.release() leaves, so none is held after
            // destroy.
            trim.pause().stop().start().resume().pause().stop().destroy();
            assertEquals(3, players.size());
            for (MediaPlayer player : players) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            }
        }

        // gone.mp3 fails as a data source with an IOException. Play is pressed with real touch
        // down and up events, and the loop asserts nothing: it passes only if neither screen
        // throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/gone.mp3"), new IOException("gone"));
        for (Class<? extends Activity> screen : List.of(YRD_TrimMusicActivity.class, YRD_TrimMusicForImageActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pathfortrim", "/sdcard/Music/gone.mp3");
            View play = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.imageViewPlayPauseSelectSection);
            long t = SystemClock.uptimeMillis();
            play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ---- Online music for photos

    private YRD_FetchOnlineMusicImageActivity onlineMusic(int downloadCode) throws Exception {
        // The download answer carries the given status code and the body "tune".
        return onlineMusic(new MockResponse().setResponseCode(downloadCode).setBody("tune"));
    }

    private YRD_FetchOnlineMusicImageActivity onlineMusic(final MockResponse download) throws Exception {
        server = TestSupport.startServer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The list request gets two posts whose file_name is a URL; every other request,
                // meaning the downloads, gets the download response.
                if (request.getPath().equals("/getvideostatusfortest.php")) {
                    return new MockResponse().setBody("{\"data\":{\"posts\":["
                            + "{\"file_name\":\"http://music-api.example/music/Calm_Morning.mp3\",\"filesize\":\"4\"},"
                            + "{\"file_name\":\"http://music-api.example/music/Happy_Tune.mp3\",\"filesize\":\"4\"}]}}");
                }
                return download;
            }
        });
        YRD_FetchOnlineMusicImageActivity music = Robolectric.buildActivity(YRD_FetchOnlineMusicImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YRD_FetchOnlineMusicImageActivity.class)).setup().get();
        // Finishes the background list load and delivers its result, so the rows exist before the
        // test reads them.
        finishAsyncTasks();
        return music;
    }

    private static File downloaded(String name) {
        // Downloads are kept under the URL's file name, in Video Story Maker/.OnlineMusic on
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), "Video Story Maker/.OnlineMusic/" + name);
    }

    @Test
    public void onlineMusicListsDownloadsAndUsesATrack() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YRD_FetchOnlineMusicImageActivity.callAndroid(from);
        assertEquals(YRD_FetchOnlineMusicImageActivity.class.getName(), nextStarted().getComponent().getClassName());
        YRD_FetchOnlineMusicImageActivity music = onlineMusic(200);
        RecyclerView list = music.findViewById(R.id.rvMusic);
        assertEquals(2, list.getChildCount());
        // A row shows the URL's file name with underscores turned into spaces.
        assertEquals("Calm Morning.mp3", rowText(list, 0));
        assertEquals("Happy Tune.mp3", rowText(list, 1));

        View row = list.getChildAt(1);
        // The first tap on a row downloads its song. The file must hold the served body, and the
        // row swaps its download button for a check mark.
        row.performClick();
        finishAsyncTasks();
        assertEquals("tune", new String(Files.readAllBytes(downloaded("Happy_Tune.mp3").toPath())));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_download).getVisibility());

        // A second tap on a downloaded row sends the local file with start 0 and closes the
        // screen.
        row.performClick();
        assertEquals(List.of("UIManager.setImagesVideoWithMusic file://" + downloaded("Happy_Tune.mp3") + "$0"), unityMessages());
        assertTrue(music.isFinishing());
    }

    @Test
    public void onlineMusicDeviceButtonAndBack() throws Exception {
        YRD_FetchOnlineMusicImageActivity music = onlineMusic(200);
        // imgCreation opens device music for photos, and img_close sends backFromMusicForImages
        // with an empty argument.
        music.findViewById(R.id.imgCreation).performClick();
        assertEquals(YRD_MusicFetchImageActivity.class.getName(), nextStarted().getComponent().getClassName());
        music.findViewById(R.id.img_close).performClick();
        assertEquals(List.of("UIManager.backFromMusicForImages "), unityMessages());
    }

    @Test
    public void onlineMusicOfflineOrHttpErrorDownloadsNothing() throws Exception {
        YRD_FetchOnlineMusicImageActivity music = onlineMusic(404);
        View row = ((RecyclerView) music.findViewById(R.id.rvMusic)).getChildAt(0);
        row.performClick();
        finishAsyncTasks();
        // An HTTP 404 shows an error toast, keeps the download button and leaves no file.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 404"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.img_check).getVisibility());
        assertFalse(downloaded("Calm_Morning.mp3").exists());

        // With no active network, the tap shows a toast and makes no request: the two requests
        // counted are the list load and the earlier 404 download.
        shadowOf((ConnectivityManager) music.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row.performClick();
        finishAsyncTasks();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.getRequestCount());
        assertFalse(downloaded("Calm_Morning.mp3").exists());
    }

    @Test
    public void onlineMusicTwoQuickTapsFetchEachRowsOwnSong() throws Exception {
        YRD_FetchOnlineMusicImageActivity music = onlineMusic(200);
        // The paused executor holds both background tasks until runAll, so the second tap happens
        // before the first download runs. Each request must still ask for the song of the row that
        // started it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        RecyclerView list = music.findViewById(R.id.rvMusic);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The first recorded request is the list load, so it is skipped.
        server.takeRequest();
        assertEquals("/music/Calm_Morning.mp3", server.takeRequest().getPath());
        assertEquals("/music/Happy_Tune.mp3", server.takeRequest().getPath());
    }

    @Test
    public void onlineMusicDownloadCutOffKeepsNoFile() throws Exception {
        // The body arrives in 4-byte chunks and the socket drops mid-body, so the download fails
        // after part of the song has arrived. No partial file may be kept, and the row must stay
        // downloadable.
        YRD_FetchOnlineMusicImageActivity music = onlineMusic(new MockResponse().setChunkedBody("tune tune tune tune", 4)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        View row = ((RecyclerView) music.findViewById(R.id.rvMusic)).getChildAt(0);
        row.performClick();
        finishAsyncTasks();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: "));
        assertFalse(downloaded("Calm_Morning.mp3").exists());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download).getVisibility());
    }
}
