/*
 * Robolectric tests for the creations list and the share screen. Each test places videos in the
 * app's CreationVideos folder on the emulated external storage, with chosen modification times. It
 * then builds the screens through their lifecycle and drives clicks, the delete dialog and the
 * back key. The checks cover the started intents, the files left on disk and the messages recorded
 * by unityMessages. The share test installs FakeMediaStore so the screen has a media store to use.
 */
package com.talritra.storyeditor.videostorymaker;

import static com.talritra.storyeditor.videostorymaker.TestSupport.nextStarted;
import static com.talritra.storyeditor.videostorymaker.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** My creations and sharing. */
@RunWith(RobolectricTestRunner.class)
public class CreationShareTest {

    /**
     * Places an empty file in <external storage>/Video Story Maker/CreationVideos and sets its
     * modification time, which decides its place in the creations list; mkdirs does nothing once
     * the folder exists, so repeated calls are fine.
     */
    private static File creation(String name, long modified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Story Maker/CreationVideos");
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void creationsListVideosNewestFirstAndOpenShare() throws Exception {
        // notes.txt gets the newest time (4000000) but is not a video, so only three rows are
        // counted and new.mkv at 3000000 comes first.
        creation("old.mp4", 1000000L);
        File newest = creation("new.mkv", 3000000L);
        creation("mid.3gp", 2000000L);
        creation("notes.txt", 4000000L);
        Activity activity = Robolectric.buildActivity(YRD_MyCreationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_creation);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_creation).getVisibility());

        // Taps in the first second after the screen opens are dropped (on the wall clock).
        Thread.sleep(1001);
        // Row 0 is new.mkv, so the share screen must receive its absolute path under "path".
        list.getChildAt(0).performClick();
        Intent share = nextStarted();
        assertEquals(YRD_ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), share.getStringExtra("path"));
    }

    @Test
    public void noCreationsOrNoFolderShowsTheEmptyText() throws Exception {
        // This test adds no videos, so the empty text shows.
        Activity activity = Robolectric.buildActivity(YRD_MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_creation).getVisibility());

        // File.delete removes only empty directories, and this test adds no videos, so both
        // deletes can succeed. The plain file then made at the app folder's path means no
        // CreationVideos folder can exist beneath it, which covers the missing-folder case.
        File appFolder = new File(Environment.getExternalStorageDirectory(), "Video Story Maker");
        new File(appFolder, "CreationVideos").delete();
        appFolder.delete();
        appFolder.createNewFile();
        activity = Robolectric.buildActivity(YRD_MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_creation).getVisibility());
    }

    private YRD_ShareVideoActivity share(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YRD_ShareVideoActivity.class)
                .putExtra("path", video.getAbsolutePath());
        return Robolectric.buildActivity(YRD_ShareVideoActivity.class, intent).setup().get();
    }

    @Test
    public void deleteAfterConfirmingRemovesTheVideoAndGoesBackToCreations() throws Exception {
        File video = creation("a.mp4", 1000L);
        // actfrom is set to 0 before the screen opens; with that value the test expects the delete
        // to end on the creations screen.
        YRD_Util_New.actfrom = 0;
        YRD_ShareVideoActivity activity = share(video);
        activity.findViewById(R.id.imgDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button confirms; the looper is then idled so work posted by the click
        // runs before the file and intent checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(YRD_MyCreationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsAMediaStoreUriThroughAChooser() throws Exception {
        // The store starts with an empty video table, so the expected id 1 is the first row
        // inserted: the share screen itself registers the video before sending it.
        FakeMediaStore.install();
        YRD_ShareVideoActivity activity = share(creation("a.mp4", 1000L));
        activity.findViewById(R.id.imgShare).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the video's uri travels in that
        // inner intent's EXTRA_STREAM.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://media/external/video/media/1", uri.toString());
    }

    @Test
    public void fromUnityBackGoesHomeInUnity() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Call starts the share screen from another activity, and the intent it started is the one
        // used to build the screen here.
        YRD_ShareVideoActivity.Call(from, creation("a.mp4", 1000L).getAbsolutePath());
        YRD_ShareVideoActivity activity = Robolectric.buildActivity(YRD_ShareVideoActivity.class, nextStarted()).setup().get();
        activity.onBackPressed();
        // Back sends PreviewUIManager.GoToHome with an empty argument, hence the trailing space,
        // and starts no screen.
        assertEquals(Arrays.asList("PreviewUIManager.GoToHome "), unityMessages());
        assertEquals(null, nextStarted());
    }

    @Test
    public void timerIsMinutesSecondsWithHoursFromAnHourUp() {
        // The activity is only built, not set up, so onCreate has not run and the conversion must
        // work without the layout.
        YRD_ShareVideoActivity activity = Robolectric.buildActivity(YRD_ShareVideoActivity.class).get();
        // 65400 ms is 65 s, which gives 1 minute and 05 seconds with the 400 ms dropped; seconds
        // are padded to two digits and minutes are not. 3725000 ms is 3725 s, which is 1 hour, 2
        // minutes and 5 seconds, giving 1:2:05 with the minutes still unpadded.
        assertEquals("1:05", activity.milliSecondsToTimer(65400));
        assertEquals("1:2:05", activity.milliSecondsToTimer(3725000));
    }
}
