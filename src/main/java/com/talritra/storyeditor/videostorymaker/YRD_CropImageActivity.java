/*
 * Walks the user through cropping each picked image to a fixed 9:16 frame, then hands the cropped
 * file paths to the Unity player and closes. The image list arrives as JSON in the intent and is
 * indexed by currentImage. Each finished crop is saved as a PNG, its path replaces that entry, and
 * the next image is loaded, until the last crop triggers gotoNext. Crop-view callbacks are
 * registered in onStart and cleared in onStop, and the Done button sets the crop listener again
 * before each async crop. An interstitial loaded at creation is shown before the hand-off when it
 * is ready.
 */
package com.talritra.storyeditor.videostorymaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.unity3d.player.UnityPlayer;
import com.talritra.storyeditor.videostorymaker.ImageFetcher.YRD_Image;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_MyConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class YRD_CropImageActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {

    private CropImageView mCropImageView;
    /**
     * Replaced in onCreate by the list decoded from the intent; once an image is cropped, its
     * entry's path is overwritten with the saved copy.
     */
    public ArrayList<YRD_Image> pickedList = new ArrayList<>();


    String musicPath;
    /**
     * Index into pickedList of the image shown in the crop view; it only grows, by one per
     * successful crop.
     */
    int currentImage = 0;
    public int screenHeight;
    public int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored in the MyViews YRD_Help static fields before the view sizing calls below run.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_crop_image);
        Gson gson = new Gson();
        Type type = new TypeToken<List<YRD_Image>>() {
        }.getType();
        // Precondition: the pickedSendList extra holds a non-empty JSON array of images, because
        // the first entry is read by index below; the TypeToken keeps the generic element type so
        // Gson builds YRD_Image objects.
        pickedList = gson.fromJson(getIntent().getStringExtra("pickedSendList"), type);

        musicPath = getIntent().getStringExtra("musicDefaultPaTH");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        // Screen size from the default display; both values go into the message sent to Unity.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        loadInterstitial();
        progressBar = findViewById(R.id.progressBar);
        imgBack = findViewById(R.id.imgBack);
        imgDone = findViewById(R.id.imgDone);




        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Hiding and disabling Done stops a second tap from starting another crop of the same
        // image; onCropImageComplete shows and enables it again.
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imgDone.setVisibility(View.GONE);
                imgDone.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // The crop starts 500 ms after the tap with the progress bar already visible; the
                // listener is set here as well as in onStart.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mCropImageView.setOnCropImageCompleteListener(YRD_CropImageActivity.this);
                        mCropImageView.getCroppedImageAsync();
                    }
                }, 500);


            }
        });
        // Deletes earlier files in the .TestImages folder before this session writes its crops
        // there.
        clearExtra(getApplicationContext());
        mCropImageView = findViewById(R.id.CropImageView);

        // Loads the first image; onSetImageUriComplete runs when it is ready and sets up the crop
        // window.
        mCropImageView.setImageUriAsync(Uri.fromFile(new File(pickedList.get(0).getPath())));


        YRD_Help.setSize((ImageView) findViewById(R.id.imgHeader), 307, 138, true);
        YRD_Help.setSize(imgBack, 100, 100, true);
        YRD_Help.setSize(imgDone, 100, 100, true);
        // Uses the YRD_Help in this package, not the MyViews one imported above.
        com.talritra.storyeditor.videostorymaker.YRD_Help.createDirs(getApplicationContext(), com.talritra.storyeditor.videostorymaker.YRD_Help.ROOT_DIR, "CreationVideos");


    }

    ProgressBar progressBar;
    ImageView imgBack, imgDone;

    /**
     * Joins every path with "$" between entries, so paths a, b and c become "a$b$c", sends that
     * with the music path and screen size to the Unity UIManager's setImagesVideo, then finishes.
     * With a null or empty list nothing is sent and the activity stays open.
     */
    public void gotoNext() {
        String imageAllPath = "";
        if (pickedList != null && pickedList.size() >= 1) {


            for (int i = 0; i < pickedList.size(); i++) {
                if (i == pickedList.size() - 1) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        imageAllPath += (pickedList.get(i).getPath());


                    } else {
                        imageAllPath += (pickedList.get(i).getPath());
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        imageAllPath += (pickedList.get(i).getPath() + "$");


                    } else {
                        imageAllPath += (pickedList.get(i).getPath() + "$");
                    }


                }

            }
            // When the interstitial is ready the message is sent only after the user closes the
            // ad; otherwise it is sent at once.
            if (interstitialAd.isLoaded()) {
                // Effectively final copy so the anonymous listener can capture the joined paths.
                String finalImageAllPath = imageAllPath;
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (YRD_SplashActivity.isThemeOnline) {
                            UnityPlayer.UnitySendMessage("UIManager", "setImagesVideo", "file://" + musicPath + "$" + YRD_SplashActivity.isThemeOnline + "$" + YRD_SplashActivity.themeOnlinePath + "$" + YRD_SplashActivity.themeOnlineName + "$" + screenWidth + "$" + screenHeight + "$" + finalImageAllPath);
                        } else {
                            UnityPlayer.UnitySendMessage("UIManager", "setImagesVideo", "file://" + musicPath + "$" + screenWidth + "$" + screenHeight + "$" + YRD_SplashActivity.isThemeOnline + "$" + finalImageAllPath);
                        }

                        finish();

                    }
                });
                interstitialAd.show();

            } else {

                if (YRD_SplashActivity.isThemeOnline) {
                    UnityPlayer.UnitySendMessage("UIManager", "setImagesVideo", "file://" + musicPath + "$" + YRD_SplashActivity.isThemeOnline + "$" + YRD_SplashActivity.themeOnlinePath + "$" + YRD_SplashActivity.themeOnlineName + "$" + screenWidth + "$" + screenHeight + "$" + imageAllPath);
                } else {
                    UnityPlayer.UnitySendMessage("UIManager", "setImagesVideo", "file://" + musicPath + "$" + screenWidth + "$" + screenHeight + "$" + YRD_SplashActivity.isThemeOnline + "$" + imageAllPath);
                }
                finish();

            }


        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

        // Runs once each image has loaded: auto zoom on, max zoom kept at its current value, crop
        // rectangle widened to the whole image and then locked to a 9:16 width-to-height ratio.
        // These settings are applied even when loading failed; the error only adds a log entry and
        // a toast.
        mCropImageView.setAutoZoomEnabled(true);
        mCropImageView.setMaxZoom(mCropImageView.getMaxZoom());
        mCropImageView.setCropRect(mCropImageView.getWholeImageRect());
        mCropImageView.setAspectRatio(9,16);
        mCropImageView.setFixedAspectRatio(true);
        Log.d("Fegee", "onCreeffate: " + mCropImageView.getWidth() + " height=" + mCropImageView.getHeight());


        if (error != null) {
            Log.e("Crop", "Failed to load image for cropping", error);
            Toast.makeText(
                    this,
                    "Something went wrong, try again",
                    Toast.LENGTH_LONG)
                    .show();

        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, final CropImageView.CropResult result) {
        // The result is handled 500 ms later; the progress bar is hidden and Done restored
        // whatever the outcome, so the user can retry after an error.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.GONE);
                imgDone.setVisibility(View.VISIBLE);
                imgDone.setEnabled(true);

                if (result.getError() == null) {
                    // A successful result with a null bitmap leaves currentImage unchanged, so the
                    // same image stays in the view.
                    if (result.getBitmap() != null) {
                        if (currentImage < pickedList.size()) {
                            // With three images, crops at index 0 and 1 load the next file, and
                            // the third crop moves currentImage to 3 and calls gotoNext. If the
                            // folder cannot be created, bitmapToSave returns null and that null
                            // becomes the entry's path.
                            pickedList.get(currentImage).setPath(bitmapToSave(result.getBitmap()));
                            currentImage++;
                            if (currentImage < pickedList.size()) {
                                mCropImageView.setImageUriAsync(Uri.fromFile(new File(pickedList.get(currentImage).getPath())));
                            } else {
                                gotoNext();
                            }

                        }


                    }

                } else {
                    Log.e("Crop", "Failed to crop image", result.getError());
                    Toast.makeText(
                            YRD_CropImageActivity.this,
                            "Something went wrong, try again",
                            Toast.LENGTH_LONG)
                            .show();

                }
            }
        }, 500);


    }


    public void clearExtra(Context context) {
        try {
            // Only files directly inside .TestImages are removed; any exception is swallowed and
            // nothing is reported.
            String path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/.TestImages";


            File dir = new File(path);
            if (dir.isDirectory()) {
                String[] deleteFiles = dir.list();
                for (int i = 0; i < deleteFiles.length; i++) {
                    new File(dir, deleteFiles[i]).delete();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Writes the bitmap as PNG to a fresh file from createFolderPath and returns that path. It
     * returns null only when the folder cannot be made; a write failure is printed and the path is
     * still returned. PNG is lossless, so the quality value 80 is ignored.
     */
    public String bitmapToSave(Bitmap snapshot) {

        Context context = getApplicationContext();


        String path = createFolderPath(context);
        if (path != null) {
            File file = new File(path);
            FileOutputStream outputStream;
            try {


                outputStream = new FileOutputStream(file);
                snapshot.compress(Bitmap.CompressFormat.PNG, 80, outputStream);

                outputStream.flush();
                outputStream.close();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Creates the .TestImages folder if needed and returns a new name stamped with the current
     * milliseconds, e.g. ".../.TestImages/Img_123defaultTest.png" when the clock reads 123;
     * returns null if mkdirs fails. Two calls within the same millisecond get the same name.
     */
    public static String createFolderPath(Context context) {
        String path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/.TestImages";


        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file.getPath() + File.separator + "Img_" + System.currentTimeMillis() + "defaultTest.png";
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Listeners attach here and detach in onStop, so callbacks from an async load or crop are
        // not delivered while the activity is stopped.
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnCropImageCompleteListener(this);


    }

    @Override
    protected void onStop() {
        super.onStop();


        mCropImageView.setOnSetImageUriCompleteListener(null);
        mCropImageView.setOnCropImageCompleteListener(null);

    }

    @Override
    public void onBackPressed() {
        // Back clears the first-time flag, opens the image picker and finishes this activity
        // rather than leaving it on the stack.
        YRD_MyConstant.isImageSelectionFirstTime = false;
        Intent intent = new Intent(YRD_CropImageActivity.this, YRD_FetchImagesActivity.class);
        startActivity(intent);
        finish();

    }

    InterstitialAd interstitialAd;

    /**
     * Loads one interstitial per activity with a request from ConsentSDK; gotoNext checks
     * isLoaded, so an ad still loading is skipped.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(YRD_CropImageActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_cropactiivty));
        AdRequest adRequest = ConsentSDK.getAdRequest(YRD_CropImageActivity.this);
        interstitialAd.loadAd(adRequest);
    }
}
