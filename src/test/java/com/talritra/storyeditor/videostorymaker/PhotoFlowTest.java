/*
 * Drives the photo picker and the crop screen under Robolectric, using a fake media store whose
 * rows point at real PNG files in external storage. Picker tests tap thumbnails in the first
 * album's grid, read the count badges, then press done and decode the picks from the started
 * intent's JSON. Crop tests build that same JSON themselves, wait for the CropImageView to load
 * each image, press done once per image, and check the saved PNGs and the message logged under the
 * UnityPlayer tag. The picks live in the static YRD_FetchImagesActivity.pickedList, and the music
 * path and theme flag come from statics on YRD_SplashActivity, set in setUp.
 */
package com.talritra.storyeditor.videostorymaker;

import static com.talritra.storyeditor.videostorymaker.TestSupport.nextStarted;
import static com.talritra.storyeditor.videostorymaker.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.talritra.storyeditor.videostorymaker.ImageFetcher.YRD_Image;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The photo picker and cropping. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    /**
     * Installed again before each test; image() inserts its rows through this reference.
     */
    private FakeMediaStore store;
    /**
     * Counts the images made so far; it names each file and is also its datetaken, so the third
     * call writes img3.png with datetaken 3 and that image is the newest.
     */
    private int taken;

    @Before
    public void setUp() {
        store = FakeMediaStore.install();
        // These are static, so each test sets them itself rather than relying on a value left by
        // an earlier test; the picker forwards musicOnlinePath as musicDefaultPaTH, which the
        // first test checks.
        YRD_SplashActivity.isThemeOnline = false;
        YRD_SplashActivity.musicOnlinePath = "/m/song.mp3";
    }

    /** A real PNG in external storage, listed in the media store as the newest image of its album. */
    private String image(String album, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "img" + ++taken + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the requested size is written as PNG, so the crop tests can rely
            // on the decoded width and height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("bucket_display_name", album);
        // The increasing datetaken orders images within an album: in the first test the later
        // Camera image, a, shows at grid position 0 and the earlier one, c, at position 1.
        row.put("datetaken", taken);
        store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    private static YRD_FetchImagesActivity picker(Intent intent) {
        return Robolectric.buildActivity(YRD_FetchImagesActivity.class, intent).setup().get();
    }

    private static YRD_FetchImagesActivity firstPicker() {
        return picker(new Intent().putExtra("FirstTimeImage", true));
    }

    private static RecyclerView grid(YRD_FetchImagesActivity picker, int page) {
        // Page numbers are indexes into the fragment manager's list, so page 0 is the first
        // album's grid only while the fragments are held in album order.
        return picker.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.rv_images);
    }

    private static void tap(YRD_FetchImagesActivity picker, int item) {
        // Uses the laid-out child index, which matches the adapter position only while every cell
        // fits on screen; idling 100 ms runs the work the click posted.
        grid(picker, 0).getChildAt(item).findViewById(R.id.thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The count badge of a cell of the first album, or "" while hidden. */
    private static String count(YRD_FetchImagesActivity picker, int item) {
        View cell = grid(picker, 0).getChildAt(item);
        // The badge text counts only while the check mark is shown; a hidden mark means the image
        // is not picked, whatever text the badge holds.
        return cell.findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE
                ? ((TextView) cell.findViewById(R.id.txtxCount)).getText().toString() : "";
    }

    @Test
    public void pickerShowsAlbumsAndCountsPicksThenDoneOpensCrop() throws Exception {
        // Camera gets c, then Trips gets one image, then Camera gets a, so the Camera grid lists a
        // before c.
        String c = image("Camera", 10, 10);
        image("Trips", 10, 10);
        String a = image("Camera", 10, 10);
        YRD_FetchImagesActivity picker = firstPicker();
        RecyclerView strip = picker.findViewById(R.id.rvFolders);
        assertEquals("Trips", ((TextView) strip.getChildAt(1).findViewById(R.id.txtFolderName)).getText().toString());
        strip.getChildAt(1).performClick();
        // Tapping a folder in the strip moves the pager to that album's page.
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, grid(picker, 0).getAdapter().getItemCount());
        assertEquals(1, grid(picker, 1).getAdapter().getItemCount());

        tap(picker, 0);
        // The same image can be picked again; each tap adds one more pick and its badge counts
        // them, so a shows "2".
        tap(picker, 0);
        tap(picker, 1);
        assertEquals("2", count(picker, 0));
        assertEquals("1", count(picker, 1));
        picker.findViewById(R.id.imgDone).performClick();
        Intent crop = nextStarted();
        assertEquals(YRD_CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The picks travel as a Gson array of YRD_Image under pickedSendList, in tap order: a, a,
        // c.
        YRD_Image[] picks = new Gson().fromJson(crop.getStringExtra("pickedSendList"), YRD_Image[].class);
        assertEquals(Arrays.asList(a, a, c), Arrays.asList(picks[0].getPath(), picks[1].getPath(), picks[2].getPath()));
        assertEquals("/m/song.mp3", crop.getStringExtra("musicDefaultPaTH"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void doneNeedsAPickAndASeventhPickIsRefused() throws Exception {
        image("Camera", 10, 10);
        YRD_FetchImagesActivity picker = firstPicker();
        picker.findViewById(R.id.imgDone).performClick();
        assertEquals("Please select at least one photo", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The seventh tap is refused with a toast, and the badge and the static list both stop at
        // 6.
        for (int i = 0; i < 7; i++) {
            tap(picker, 0);
        }
        assertEquals("Maximum is 6 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("6", count(picker, 0));
        assertEquals(6, YRD_FetchImagesActivity.pickedList.size());
    }

    @Test
    public void firstTimeClearsEarlierPicksButBackFromCropKeepsThem() throws Exception {
        image("Camera", 10, 10);
        YRD_FetchImagesActivity picker = firstPicker();
        tap(picker, 0);
        picker.findViewById(R.id.imgDone).performClick();
        // Pressing back on the crop screen starts an activity; handing that intent to the picker
        // keeps the earlier pick, unlike a FirstTimeImage start.
        Robolectric.buildActivity(YRD_CropImageActivity.class, nextStarted()).setup().get().onBackPressed();
        YRD_FetchImagesActivity again = picker(nextStarted());
        assertEquals(1, YRD_FetchImagesActivity.pickedList.size());
        assertEquals("1", count(again, 0));

        firstPicker();
        assertTrue(YRD_FetchImagesActivity.pickedList.isEmpty());
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Sleeping in real time lets background crop work progress, and idling moves the main
        // looper on; at most 100 rounds, about 2 s real and 10 s looper time, before the final
        // assert fails.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    private static File[] crops() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Video Story Maker/.TestImages").listFiles();
        // listFiles returns null while the folder does not exist yet, which is counted as no
        // crops.
        files = files == null ? new File[0] : files;
        // Sorted by path so the order does not depend on the file system; the crop test takes
        // index 0 as the first image's crop.
        Arrays.sort(files);
        return files;
    }

    /** Checks that the crop is a PNG of 9:16 and this height. */
    private static void assertCrop(File file, int height) throws Exception {
        // Bytes 1 to 3 of any PNG file spell "PNG", right after the signature's first byte.
        assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3, StandardCharsets.US_ASCII));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the header dimensions, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        assertEquals(height, size.outHeight);
        // Allows about one pixel of rounding: for height 300, 9/16 gives 168.75, and width 169
        // differs by 4 while 168 differs by 12, both under 16.
        assertTrue(Math.abs(size.outWidth * 16 - size.outHeight * 9) < 16);
    }

    private static YRD_CropImageActivity crop(String... paths) {
        String picks = new Gson().toJson(Arrays.stream(paths).map(path -> new YRD_Image(path, "Camera")).toArray());
        // Carries the same extras that the picker sends to the crop screen.
        Intent intent = new Intent().putExtra("pickedSendList", picks).putExtra("musicDefaultPaTH", "/m/song.mp3");
        return Robolectric.buildActivity(YRD_CropImageActivity.class, intent).setup().get();
    }

    @Test
    public void cropSavesEachPickAsANineBySixteenPngAndSendsThePaths() throws Exception {
        // Each crop is checked as the largest 9:16 area its image holds: 400x300 is limited by
        // height, giving about 169x300, and 90x320 is limited by width, giving 90x160.
        YRD_CropImageActivity crop = crop(image("Camera", 400, 300), image("Camera", 90, 320));
        CropImageView view = crop.findViewById(R.id.CropImageView);
        until(() -> view.getWholeImageRect() != null);
        crop.findViewById(R.id.imgDone).performClick();
        // After the first done, one file exists and the view shows the second image, recognised by
        // its 90-pixel width.
        until(() -> crops().length == 1 && view.getWholeImageRect().width() == 90);
        crop.findViewById(R.id.imgDone).performClick();
        until(() -> !unityMessages().isEmpty());

        File[] crops = crops();
        assertEquals(2, crops.length);
        assertCrop(crops[0], 300);
        assertCrop(crops[1], 160);
        // The single message joins, with "$", the music path as a file URI, the screen width and
        // height, "false", and then each crop path in order.
        assertEquals(Arrays.asList("UIManager.setImagesVideo file:///m/song.mp3$" + crop.getResources().getDisplayMetrics().widthPixels
                + "$" + crop.getResources().getDisplayMetrics().heightPixels + "$false$"
                + crops[0].getPath() + "$" + crops[1].getPath()), unityMessages());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aCropErrorShowsAToastAndKeepsTheSameImage() throws Exception {
        YRD_CropImageActivity crop = crop(image("Camera", 400, 300));
        CropImageView view = crop.findViewById(R.id.CropImageView);
        until(() -> view.getWholeImageRect() != null);
        // A crop rectangle far larger than the 400x300 image makes the save fail.
        view.setCropRect(new Rect(0, 0, 4000, 4000));
        crop.findViewById(R.id.imgDone).performClick();
        until(() -> "Something went wrong, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.imgDone).getVisibility());
        assertEquals(0, crops().length);
        assertTrue(unityMessages().isEmpty());

        // The failed image stays loaded, so a second done with a valid rectangle saves it and then
        // sends the message.
        view.setCropRect(view.getWholeImageRect());
        crop.findViewById(R.id.imgDone).performClick();
        until(() -> !unityMessages().isEmpty());
        assertCrop(crops()[0], 300);
        assertTrue(unityMessages().get(0).endsWith("$false$" + crops()[0].getPath()));
    }
}
