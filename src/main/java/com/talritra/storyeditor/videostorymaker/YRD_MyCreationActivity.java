/*
 * Shows the app's saved videos as a two-column grid of thumbnails, newest first, with an adaptive
 * banner ad in ad_view_container. onCreate makes sure the CreationVideos folder on external
 * storage exists, collects the .mp4, .mkv and .3gp files in it, sorts them by modification time
 * and hands the list to VideoCreationAdapter. Tapping a thumbnail opens YRD_ShareVideoActivity
 * with that file's path and closes this screen. The banner loads once, on the first global layout,
 * so its width can be measured from the laid-out container.
 */
package com.talritra.storyeditor.videostorymaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_HelperResizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class YRD_MyCreationActivity extends AppCompatActivity {
    public VideoCreationAdapter videoAdapter;
    TextView txt_no_creation;
    RecyclerView rvCreation;
    ArrayList<File> videoList = new ArrayList<File>();

    /**
     * Minimum gap in milliseconds between two accepted thumbnail taps.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;

    /**
     * Starts at creation time, so taps within the first second after the screen is built are also
     * ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    private PublisherAdView admobadView;
    private FrameLayout adContainerView;
    /**
     * The global layout listener stays registered and fires on every layout pass, so this flag
     * keeps loadBanner to the first pass only.
     */
    private boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_my_creation);
        adContainerView = findViewById(R.id.ad_view_container);

        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadBanner(getAdSize());
                        }
                    }
                });

        txt_no_creation = findViewById(R.id.txt_no_creation);
        rvCreation = findViewById(R.id.rv_creation);

        YRD_Util_New.actfrom = 0;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(YRD_MyCreationActivity.this, 2, GridLayoutManager.VERTICAL, false);
        rvCreation.setLayoutManager(gridLayoutManager);

        ImageView imgHeader = findViewById(R.id.imgHeader);
        ImageView imgBack = findViewById(R.id.imgBack);

        YRD_Help.setSize(imgHeader, 307, 138, true);
        YRD_Help.setSize(imgBack, 100, 100, true);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This first call makes sure the folder exists. The second call only supplies the path,
        // which is null when the folder cannot be made; the list then stays empty.
        createFolderPath(YRD_MyCreationActivity.this);
        videoList.clear();
        String dirPath = createFolderPath(YRD_MyCreationActivity.this);
        File[] fileList = dirPath == null ? null : new File(dirPath).listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                // A file counts as a video when ".mp4", ".mkv" or ".3gp" appears anywhere in its
                // absolute path, not only at the end; folders inside the directory are checked the
                // same way.
                if (file.getAbsolutePath().contains(".mp4") ||
                        file.getAbsolutePath().contains(".mkv") ||
                        file.getAbsolutePath().contains(".3gp")
                        ) {
                    videoList.add(file);
                }
            }
        }
        if (videoList != null) {
            Collections.sort(videoList, new Comparator<File>() {
                @Override
                public int compare(File file, File t1) {

                    // Newest first.
                    return Long.compare(t1.lastModified(), file.lastModified());
                }
            });
        }

        if (videoList != null) {
            // The empty-state text shows only when no file matched.
            if (videoList.size() < 1) {
                txt_no_creation.setVisibility(View.VISIBLE);
            } else {
                txt_no_creation.setVisibility(View.GONE);
            }
        } else {
            txt_no_creation.setVisibility(View.VISIBLE);
        }

        videoAdapter = new VideoCreationAdapter(YRD_MyCreationActivity.this, videoList);
        rvCreation.setAdapter(videoAdapter);
    }

    /**
     * Binds each video file to a thumbnail cell. It keeps a reference to the activity's list
     * rather than a copy.
     */
    public class VideoCreationAdapter extends RecyclerView.Adapter<VideoCreationAdapter.ViewHolder> {

        private Context context;
        private ArrayList<File> videoFiles;

        public VideoCreationAdapter(Context context, ArrayList<File> videoFiles) {
            this.context = context;
            this.videoFiles = videoFiles;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_creation, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            File file = videoFiles.get(position);
            // Glide loads the thumbnail directly from the video file.
            Glide.with(YRD_MyCreationActivity.this).load(file).into(holder.imgthumb);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce: if the last accepted tap was at 5000 ms, a tap at 5600 ms gives
                    // 600 ms and is dropped, while a tap at 6100 ms gives 1100 ms and goes
                    // through.
                    long currentClickTime = System.currentTimeMillis();
                    long elapsedTime = currentClickTime - mLastClickTime;
                    if (elapsedTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = currentClickTime;


                    notifyDataSetChanged();
                    // The share screen receives the full file path under "path", and this screen
                    // is finished rather than kept underneath it.
                    Intent video = new Intent(YRD_MyCreationActivity.this, YRD_ShareVideoActivity.class);
                    video.putExtra("path", file.getAbsolutePath());
                    startActivity(video);
                    finish();

                }
            });
        }

        @Override
        public int getItemCount() {
            return videoFiles.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rThumbLayout;
            ImageView imgthumb, imgPlay;

            /**
             * Cells are sized from fixed design dimensions through YRD_HelperResizer: the
             * thumbnail frame and image at 480 by 715, and the play icon at 111 by 111.
             */
            ViewHolder(@NonNull View itemView) {
                super(itemView);
                rThumbLayout = itemView.findViewById(R.id.rThumbLayout);
                imgthumb = itemView.findViewById(R.id.imgthumb);
                imgPlay = itemView.findViewById(R.id.imgPlay);

                YRD_HelperResizer.getheightandwidth(context);
                YRD_HelperResizer.setSize(rThumbLayout, 480, 715, true);
                YRD_HelperResizer.setSize(imgthumb, 480, 715, true);
                YRD_HelperResizer.setSize(imgPlay, 111, 111, true);

            }
        }
    }

    /**
     * Builds "<external storage>/<app_name>/CreationVideos" and creates any missing folders. It
     * returns the path when the folder exists or was made, and null only when mkdirs fails.
     */
    public String createFolderPath(Context context) {
        String folderPath = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/CreationVideos";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            } else {
                return folderPath;
            }
        } else {
            return folderPath;
        }
    }
    @Override
    public void onBackPressed() {
        // Back returns to YRD_SplashActivity and finishes this screen.
        startActivity(new Intent(this, YRD_SplashActivity.class));
        finish();
    }

    /**
     * Creates the banner view, adds it to the container, sets its size and then requests an ad;
     * the size has to be set before loadAd.
     */
    private void loadBanner(AdSize size) {
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(getString(R.string.banner_id));
        adContainerView.addView(admobadView);

        admobadView.setAdSizes(size);

        PublisherAdRequest adRequest =
                new PublisherAdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        admobadView.loadAd(adRequest);
    }

    /**
     * Converts the banner width to dp for an adaptive banner: a 1080 px container at density 2.75
     * gives 392 dp. If the container has not been measured yet its width is 0, and the full screen
     * width is used instead.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, so 392.7 becomes 392.
        int adWidth = (int) (adWidthPixels / density);


        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }
}
