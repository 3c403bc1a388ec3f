/*
 * Drives the video picker and trim screens under Robolectric and checks what they show, which
 * screen they start next and which messages they send to Unity. A plain Activity plays the caller:
 * the static callAndroid and callBackAndroid calls start the picker from it, and picker() builds
 * the picker from the intent that call started, so one of those calls must come first. Rows from
 * FakeMediaStore feed the picker, trimPrepared fakes a prepared 1280x720 video, and setVideo
 * builds the exact message Done is expected to send. Static fields of the app keep their values
 * between tests, so setUp gives them known values first.
 */
package com.talritra.storyeditor.videostorymaker;

import static com.talritra.storyeditor.videostorymaker.TestSupport.nextStarted;
import static com.talritra.storyeditor.videostorymaker.TestSupport.unityMessages;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video picker and video trimming. */
@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    /**
     * Matches the path video() builds for folder Camera and name long.mp4, so it names the clip
     * the first test opens and the one the trim tests pass in.
     */
    private static final String PATH = "/sdcard/Camera/long.mp4";
    private Activity unity;

    @Before
    public void setUp() {
        // A bare activity that exists only to be handed to the static entry points; setup() takes
        // it through resume like a live caller.
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        YRD_VideoFetchActivity.pagerPos = 0;
        YRD_SplashActivity.isThemeOnline = false;
        YRD_SplashActivity.musicOnlinePath = "/m/song.mp3";
    }

    /**
     * Adds one row with the columns the picker reads; bucket_id is the folder name's hash, so rows
     * of one folder share a bucket, and _data becomes, for example, /sdcard/Camera/long.mp4.
     */
    private static void video(FakeMediaStore store, String folder, String name, int durationMs, long taken) {
        ContentValues row = new ContentValues();
        row.put("_data", "/sdcard/" + folder + "/" + name);
        row.put("bucket_id", folder.hashCode());
        row.put("bucket_display_name", folder);
        row.put("datetaken", taken);
        row.put("duration", durationMs);
        store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes the fragment at index page from the fragment manager, so it relies on the fragments
     * being listed in pager order.
     */
    private static RecyclerView grid(YRD_VideoFetchActivity picker, int page) {
        return picker.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.rvVideos);
    }

    /**
     * Builds the picker from the intent nextStarted returns, so callAndroid or callBackAndroid
     * must have been called just before.
     */
    private YRD_VideoFetchActivity picker() {
        return Robolectric.buildActivity(YRD_VideoFetchActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void pickerShowsATabPerFolderAndOpensTrimForAVideoOfTwoSecondsOrMore() {
        FakeMediaStore store = FakeMediaStore.install();
        // Camera holds long.mp4 (2000 ms, datetaken 2) and short.mp4 (1999 ms, datetaken 1); Trips
        // holds sea.mp4. The asserts expect two tabs, Camera then Trips, with long.mp4 first in
        // Camera's grid, so the newer clip comes first.
        video(store, "Camera", "long.mp4", 2000, 2);
        video(store, "Camera", "short.mp4", 1999, 1);
        video(store, "Trips", "sea.mp4", 5000, 3);
        YRD_VideoFetchActivity.callAndroid(unity);
        YRD_VideoFetchActivity picker = picker();

        RecyclerView tabs = picker.findViewById(R.id.rvFolders);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Trips", text(tabs.getChildAt(1), R.id.txtFolderName));
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, grid(picker, 0).getAdapter().getItemCount());
        assertEquals(1, grid(picker, 1).getAdapter().getItemCount());

        // Child 1 is short.mp4 at 1999 ms, one below 2000, so only a toast shows and the picker
        // stays open; child 0 at exactly 2000 ms opens trim.
        grid(picker, 0).getChildAt(1).performClick();
        assertEquals("Please select video more than 2 seconds", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        grid(picker, 0).getChildAt(0).performClick();
        Intent trim = nextStarted();
        assertEquals(YRD_TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(PATH, trim.getStringExtra("videoPathh"));
        assertEquals(2000, trim.getIntExtra("videoDurra", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickerBackReturnsToUnityOrHomeAsItWasOpened() {
        FakeMediaStore.install();
        YRD_VideoFetchActivity.callBackAndroid(unity);
        picker().onBackPressed();
        // Opened through callBackAndroid, back sends this one message, trailing space included,
        // and starts no screen.
        assertEquals(singletonList("UIManager.backFromMusic "), unityMessages());
        assertNull(nextStarted());

        YRD_VideoFetchActivity.callAndroid(unity);
        picker().onBackPressed();
        assertEquals(YRD_SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The message list still holds the first message, so a size of 1 means the second back
        // sent nothing new.
        assertEquals(1, unityMessages().size());
    }

    /** The trim screen once its VideoView has prepared a 1280x720 video of this length. */
    private static YRD_TrimVideoActivity trimPrepared(int durationMs) {
        Intent intent = new Intent().putExtra("videoPathh", PATH).putExtra("videoDurra", durationMs);
        YRD_TrimVideoActivity trim = Robolectric.buildActivity(YRD_TrimVideoActivity.class, intent).setup().get();
        // Lets work posted during setup run before the VideoView is read.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView videoView = trim.findViewById(R.id.videoView);
        assertEquals(PATH, shadowOf(videoView).getVideoURIString());
        // Robolectric plays no media, so the duration is set on the shadow and the prepared
        // listener is called by hand with a player reporting 1280x720, which the Done message
        // later carries as 1280 and 720.
        shadowOf(videoView).setDuration(durationMs);
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }
        });
        return trim;
    }

    /** The message Done sends: the fields between the path and the screen size, then the music. */
    private static String setVideo(Activity trim, String fields) {
        return "UIManager.setVideo " + PATH + "$" + fields + "$" + trim.getResources().getDisplayMetrics().widthPixels
                + "$" + trim.getResources().getDisplayMetrics().heightPixels + "$file:///m/song.mp3";
    }

    @Test
    public void trimStartsAtZeroToThirtyAndDoneSendsTheRangeWithTheTheme() {
        // With the theme online the fields carry its path and name after true; the other trim
        // tests leave it false and expect neither.
        YRD_SplashActivity.isThemeOnline = true;
        YRD_SplashActivity.themeOnlinePath = "/t/cake.unity3d";
        YRD_SplashActivity.themeOnlineName = "cake";
        YRD_TrimVideoActivity trim = trimPrepared(60000);
        // Before any drag the 60 s clip is offered as 0 to 30 s.
        assertEquals("0:30", text(trim.getWindow().getDecorView(), R.id.txtTrimm));

        trim.findViewById(R.id.imgDone).performClick();
        assertEquals(singletonList(setVideo(trim, "0$30$true$/t/cake.unity3d$cake$1280$720")), unityMessages());
        assertTrue(trim.isFinishing());
    }

    @Test
    public void draggingTheStartThumbToItsPercentMovesTheStart() {
        YRD_TrimVideoActivity trim = trimPrepared(60000);
        View bar = trim.findViewById(R.id.rangeSeek);
        // ACTION_DOWN at x 0 is nearest the start thumb, which sits at the bar's left end, so the
        // move to 25.5% of the width drags the start, about a quarter of the 60 s range, shown as
        // 0:15.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? 0 : bar.getWidth() * 0.255f;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        }
        assertEquals("0:15", text(bar.getRootView(), R.id.txtStart));
        assertEquals("0:15", text(bar.getRootView(), R.id.txtTrimm));
        trim.findViewById(R.id.imgDone).performClick();
        assertEquals(singletonList(setVideo(trim, "15$30$false$1280$720")), unityMessages());
    }

    @Test
    public void aClipOfTwoToNineSecondsIsSentWhole() {
        // Unlike the 9 s range refused in the test below, a whole 9 s clip is sent from 0 to 9.
        YRD_TrimVideoActivity trim = trimPrepared(9000);
        trim.findViewById(R.id.imgDone).performClick();
        assertEquals(singletonList(setVideo(trim, "0$9$false$1280$720")), unityMessages());
        assertTrue(trim.isFinishing());
    }

    @Test
    public void doneRefusesTooShortVideosAndRangesOutsideTenToThirtySeconds() {
        // Each row is duration, start, end as gotoUnity reads them: 1 is under 2; 20 to 29 spans
        // 9, under 10; 10 to 41 spans 31, over 30. The statics are set directly and gotoUnity gets
        // the plain activity, so no trim screen is built.
        int[][] durationStartEnd = {{1, 0, 1}, {60, 20, 29}, {60, 10, 41}};
        String[] toasts = {"video length should more than 2 second", "minimum video length is 10 second!",
                "maximum video length is 30 second!"};
        for (int i = 0; i < 3; i++) {
            YRD_TrimVideoActivity.mDuration = durationStartEnd[i][0];
            YRD_TrimVideoActivity.mStartPosition = durationStartEnd[i][1];
            YRD_TrimVideoActivity.mEndPosition = durationStartEnd[i][2];
            YRD_TrimVideoActivity.gotoUnity(unity);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // No row sends a message or finishes the caller.
        assertTrue(unityMessages().isEmpty());
        assertFalse(unity.isFinishing());
    }

    @Test
    public void timeLabelsAreMinutesAndTwoDigitSeconds() {
        // Built without setup(), since only createTimeLabel is used. 605000 ms is 605 s, 10 min 5
        // s, so 10:05; 3609000 ms gives 60:09, so minutes are never folded into hours.
        YRD_TrimVideoActivity trim = Robolectric.buildActivity(YRD_TrimVideoActivity.class).get();
        assertEquals("10:05", trim.createTimeLabel(605000));
        assertEquals("60:09", trim.createTimeLabel(3609000));
    }
}
