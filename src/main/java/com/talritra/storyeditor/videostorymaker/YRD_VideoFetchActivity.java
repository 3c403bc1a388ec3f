/*
 * Lists the device's video folders as a horizontal tab strip and pages one video list fragment per
 * folder beneath it, with a banner ad at the bottom. onCreate gets the folders from MediaStore
 * through getFolderList, which merges video rows into one YRD_ModelFolders per bucket. That one
 * folderList drives the tab adapter, the fragment list and the pager adapter, so the same index
 * means the same folder in all three. The static pagerPos is shared by tab clicks, page changes
 * and tab binding to keep the highlighted tab and the visible page in step. callAndroid or
 * callBackAndroid set YRD_MyConstant.isBackToUnity before launch, and onBackPressed reads that
 * flag to pick where back goes.
 */
package com.talritra.storyeditor.videostorymaker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chootdev.recycleclick.RecycleClick;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.unity3d.player.UnityPlayer;
import com.talritra.storyeditor.videostorymaker.GetVideos.YRD_ModelFolders;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_MyConstant;
import com.talritra.storyeditor.videostorymaker.VideoFetcher.YRD_VideoListFragment;

import java.util.ArrayList;

public class YRD_VideoFetchActivity extends AppCompatActivity {
    private static final String TAG = "VideoFetchActivity";
    /**
     * Filled once in onCreate. Tab, fragment and page positions all index into it, so its order
     * (bucket display name ascending, each bucket placed where its first row appears) fixes the
     * tab order.
     */
    ArrayList<YRD_ModelFolders> folderList = new ArrayList<>();
    RecyclerView rvFolders, rvVideos;
    FoldersAdapter foldersAdapter;
    /**
     * Static, so the selected folder index outlives this instance within the process and a new
     * instance reopens on the same page. onBindViewHolder reads it to decide which tab shows the
     * indicator.
     */
    public static int pagerPos = 0;
    LinearLayoutManager manager;
    private ViewPager viewPager;
    private ArrayList<Fragment> mFragmentList;
    private FrameLayout adContainerView;
    private PublisherAdView admobadView;
    /**
     * The global layout listener is never removed and fires on every layout pass. This flag makes
     * only the first pass load a banner, so later passes add no more ad views.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to the instance being
     * destroyed, so getInstance() can return null.
     */
    public static YRD_VideoFetchActivity activity;
    public static YRD_VideoFetchActivity getInstance() {
        return activity;
    }

    /**
     * Clears isBackToUnity before launching, so back from this screen opens YRD_SplashActivity.
     * The flag is static, so whichever entry point ran last decides.
     */
    public static void callAndroid(Activity activity){
        Intent intent = new Intent(activity,YRD_VideoFetchActivity.class);
        YRD_MyConstant.isBackToUnity=false;
        activity.startActivity(intent);
    }
    /**
     * Sets isBackToUnity before launching, so back sends a message to the Unity side and just
     * finishes this activity.
     */
    public static void callBackAndroid(Activity activity){
        Intent intent = new Intent(activity,YRD_VideoFetchActivity.class);
        YRD_MyConstant.isBackToUnity=true;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fetch_video);

        // Holds the most recently created instance for getInstance(), until it is destroyed.
        activity=this;
        viewPager = findViewById(R.id.viewPager);
        rvFolders = findViewById(R.id.rvFolders);
        rvVideos = findViewById(R.id.rvVideos);
        // Hidden and given no adapter here; videos for a folder appear in the pager fragments.
        rvVideos.setVisibility(View.GONE);
        YRD_Help.createDirs(getApplicationContext(), YRD_Help.ROOT_DIR, "CreationVideos");
        adContainerView = findViewById(R.id.ad_view_container);
        // Loading waits for the first layout so the container has a measured width for getAdSize;
        // before that, getWidth() returns 0.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (initialLayoutComplete) {
                            return;
                        }
                        initialLayoutComplete = true;
                        loadBanner(getAdSize());
                    }
                });
        manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvFolders.setLayoutManager(manager);
        // The adapter reads the outer folderList field when it binds, not at construction, so it
        // sees the list assigned on the next line.
        foldersAdapter = new FoldersAdapter(this);
        folderList = getFolderList();
        rvFolders.setAdapter(foldersAdapter);
        // The pager only uses this list's size for its page count; SectionsPagerAdapter.getItem
        // builds its own fragments.
        mFragmentList = getFragmentList(folderList);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(sectionsPagerAdapter);
        // Restores the page kept in the static pagerPos.
        viewPager.setCurrentItem(pagerPos);


        // A tap sets pagerPos and moves the pager. If the page actually changes, the
        // onPageSelected listener set in onBindViewHolder then moves the indicator and scrolls the
        // strip.
        RecycleClick.addTo(rvFolders).setOnItemClickListener(new RecycleClick.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View view) {
                pagerPos = position;
                viewPager.setCurrentItem(pagerPos);
            }
        });

        ImageView imgHeader = findViewById(R.id.imgHeader);
        ImageView imgBack = findViewById(R.id.imgBack);
        com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help.setSize(imgHeader, 307, 138,  true);
        com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help.setSize(imgBack, 100, 100,  true);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Makes one YRD_VideoListFragment per folder, with the folder's bucket id and name as
     * arguments. It loops over the parameter's size but reads this.folderList, so the two must be
     * the same list, as they are in onCreate.
     */
    public ArrayList<Fragment> getFragmentList(ArrayList<YRD_ModelFolders> folderList) {
        mFragmentList = new ArrayList<>();
        Bundle bundle = new Bundle();

        for (int i = 0; i < folderList.size(); i++) {
            YRD_VideoListFragment videoListFragment = new YRD_VideoListFragment();
            bundle.putLong("folderIdForFetch", this.folderList.get(i).getBUCKET_ID());
            bundle.putString("folderNameForFetch", this.folderList.get(i).getBucket_name());

            videoListFragment.setArguments(bundle);
            mFragmentList.add(videoListFragment);
        }

        // The result is also stored in the mFragmentList field.
        return mFragmentList;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private ArrayList<YRD_ModelFolders> getFolderList() {
        // From Android Q, folders are grouped by BUCKET_ID. Below Q, they are grouped by a
        // directory path cut from the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ArrayList<YRD_ModelFolders> imagefolder = new ArrayList<>();
            ArrayList<String> al_buckets = new ArrayList<>();

            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME
            };

            String sortOrder = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";

            // try-with-resources closes the cursor. A null or empty cursor skips the loop and
            // returns an empty list.
            try (Cursor mediaCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder)) {

                // Group the videos by bucket
                if (mediaCursor != null && mediaCursor.moveToFirst() && mediaCursor.moveToPosition(0)) {
                    do {
                        YRD_ModelFolders item = new YRD_ModelFolders();

                        // Media Id
                        int mediaIdColumnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

                        // Bucket Id
                        int bucketIdColumnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);

                        // Bucket name
                        int bucketNameColumnIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

                        long mediaId = mediaCursor.getLong(mediaIdColumnIndex);
                        long bucketId = mediaCursor.getLong(bucketIdColumnIndex);
                        String bucketName = mediaCursor.getString(bucketNameColumnIndex);

                        Uri imagePath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
                        // Appending the bucket id to the video content URI gives a string key per
                        // bucket. It is used only to recognise a bucket seen before, through
                        // al_buckets and getBucketuri.
                        Uri bucketpath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId);

                        // A seen bucket gets a linear scan for its entry, a raised count, and an
                        // image URI and thumb set to this row's video. The last row of a bucket
                        // therefore sets its thumb: three videos in bucket 42 give one entry with
                        // count 3 and the third row's URI.
                        if (al_buckets.contains(String.valueOf(bucketpath))) {
                            for (int i = 0; i < imagefolder.size(); i++) {
                                if (imagefolder.get(i).getBucketuri().equals(String.valueOf(bucketpath))) {
                                    imagefolder.get(i).setImageuri(String.valueOf(imagePath));
                                    imagefolder.get(i).addImagecount();

                                    imagefolder.get(i).setThumb(String.valueOf(imagePath));
                                    break;
                                }
                            }
                        } else {
                            // On the first row of a bucket, an entry is created with count 1 and
                            // this row's media id, bucket id, name and URIs.
                            al_buckets.add(String.valueOf(bucketpath));
                            item.setImage_ID(mediaId);
                            item.setBUCKET_ID(bucketId);
                            item.setBucket_name(bucketName);
                            item.addImagecount();
                            item.setBucketuri(String.valueOf(bucketpath));
                            item.setImageuri(String.valueOf(imagePath));
                            item.setThumb(String.valueOf(imagePath));

                            imagefolder.add(item);
                        }
                    } while (mediaCursor.moveToNext());
                }
            }
            // One entry per distinct bucket, each with the number of its videos.
            return imagefolder;
        } else {
            ArrayList<YRD_ModelFolders> imagefolder = new ArrayList<>();
            ArrayList<String> al_buckets = new ArrayList<>();

            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            String sortOrder = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";

            try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder)) {
                // Get folder and its items
                if (cursor != null)
                    if (cursor.moveToFirst()) {
                        if (cursor.moveToPosition(0)) {
                            do {
                                YRD_ModelFolders item = new YRD_ModelFolders();
                                long mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                Uri imagePath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);

                                String datapath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                String folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                                // Cuts the path at the last occurrence of the folder name plus a
                                // slash to get its directory. Example:
                                // "/storage/emulated/0/DCIM/Camera/a.mp4" with folder "Camera"
                                // gives "/storage/emulated/0/DCIM/Camera/".
                                String bucketpathDir = datapath.substring(0, datapath.lastIndexOf(folder + "/")) + folder + "/";

                                // Same merge as the Q path, but keyed on the directory string and
                                // keeping the file path. BUCKET_ID is never set in this branch.
                                if (al_buckets.contains(bucketpathDir)) {
                                    for (int i = 0; i < imagefolder.size(); i++) {
                                        if (imagefolder.get(i).getBucketpath().equals(bucketpathDir)) {
                                            imagefolder.get(i).setImagepath(datapath);
                                            imagefolder.get(i).addImagecount();
                                            imagefolder.get(i).setThumb(String.valueOf(imagePath));

                                            break;
                                        }
                                    }
                                } else {
                                    al_buckets.add(bucketpathDir);
                                    item.setImage_ID(mediaId);
                                    item.setBucket_name(folder);
                                    item.addImagecount();
                                    item.setBucketpath(bucketpathDir);
                                    item.setImagepath(datapath);
                                    item.setThumb(String.valueOf(imagePath));

                                    imagefolder.add(item);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
            }
            return imagefolder;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may have set the static field already, and clearing it here would drop
        // that reference.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (YRD_MyConstant.isBackToUnity) {
            // UnitySendMessage calls the method backFromMusic on the Unity object named UIManager,
            // with an empty string argument.
            UnityPlayer.UnitySendMessage("UIManager", "backFromMusic", "");
            finish();
        } else {
            startActivity(new Intent(this, YRD_SplashActivity.class));
            finish();
        }
    }

    /**
     * Tab strip adapter. Each row shows a folder name, and only the row at pagerPos shows the
     * indicator view.
     */
    private class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.ViewHolder> {
        Context activity;

        public FoldersAdapter(Context activity) {
            this.activity = activity;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_folderlist, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position == pagerPos) {
                holder.viewTabInd.setVisibility(View.VISIBLE);
            } else {
                holder.viewTabInd.setVisibility(View.GONE);
            }
            holder.txtFolderName.setText(folderList.get(position).getBucket_name());
            // Installed again on every bind. setOnPageChangeListener holds a single listener, so
            // each call replaces the previous one with the same behaviour. With no folders, no row
            // is bound and no listener is set.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pagerPos = position;
                    manager.scrollToPosition(position);
                    // Rebinds every tab so the indicator moves to the newly selected position.
                    foldersAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return folderList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtFolderName;
            ImageView viewTabInd;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                txtFolderName = itemView.findViewById(R.id.txtFolderName);
                viewTabInd = itemView.findViewById(R.id.viewTabInd);
            }
        }
    }

    private void loadBanner(AdSize adSize) {

        // A new ad view is created and added to the container for each call, and its size is set
        // before the request is built.
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(getString(R.string.banner_id));
        adContainerView.addView(admobadView);

        admobadView.setAdSizes(adSize);
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        PublisherAdRequest adRequest = adRequestBuilder.build();
        admobadView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The container's width in pixels, which is 0 if it has not been measured yet.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp, which the adaptive size call expects. Example: 1080 px at density
        // 2.75 gives 392.7, cast down to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Asks the ads SDK for an adaptive banner that fits this width in the current orientation.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);

    }

    /**
     * Page count comes from the fragment list, while page contents come from folderList, so both
     * must have one entry per folder.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> mFragmentList;

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<Fragment> mFragmentList) {
            super(fm);
            this.mFragmentList = mFragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment is attached yet for that
            // position. Each call builds a new fragment with its own bundle holding that folder's
            // bucket id and name.
            YRD_VideoListFragment videoListFragment = new YRD_VideoListFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("folderIdForFetch", folderList.get(position).getBUCKET_ID());
            bundle.putString("folderNameForFetch", folderList.get(position).getBucket_name());

            videoListFragment.setArguments(bundle);
            return videoListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are the folder names, in the same order as the tabs.
            return folderList.get(position).getBucket_name();
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
