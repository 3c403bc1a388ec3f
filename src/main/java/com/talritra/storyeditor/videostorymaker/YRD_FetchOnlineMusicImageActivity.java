/*
 * Shows a list of music tracks fetched from a server, lets the user download each one into a
 * hidden folder on external storage, and hands the chosen local file to the Unity player. onCreate
 * starts LoadMusicListTask, which posts a form to apiUrl, parses the JSON reply into musicList and
 * only then attaches the adapter. Each row decides between a download button and a use icon by
 * checking whether the file already exists locally. A click either sends the local path to Unity
 * or starts a DownloadTask that streams the file and updates that row's progress views. Leaving
 * the screen and picking a track both show the interstitial first when it is loaded, then message
 * Unity and finish.
 */
package com.talritra.storyeditor.videostorymaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.unity3d.player.UnityPlayer;
import com.talritra.storyeditor.videostorymaker.Model.YRD_ModelMusicOnline;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_CircleProgressBar;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YRD_FetchOnlineMusicImageActivity extends AppCompatActivity {
    /**
     * Sent with pname as the "password" and "package" form fields of the list request.
     */
    private String pass = "YOUR_SERVER_PASSWORD";
    private String pname = "VideoStoryMaker_Music";
    /**
     * Replaced by LoadMusicListTask and read by the adapter for its row count and each row's URL.
     */
    public ArrayList<YRD_ModelMusicOnline> musicList = new ArrayList<>();
    RecyclerView rvMusic;
    /**
     * Expected to answer a POST with JSON shaped as data.posts, where each post carries file_name
     * and filesize strings.
     */
    String apiUrl = "http://music-api.example/getvideostatusfortest.php";
    MusicOnlineAdapter musicAdapter;
    ImageView imgCreation;
    /**
     * Written by every onBindViewHolder with that row's remote URL, and by a row click with the
     * local file path just before that path is sent to Unity.
     */
    String musicPath;
    /**
     * URL of the most recently clicked row; it is passed to DownloadTask as the download source.
     */
    String onlineMusicUrl;
    /**
     * Created in loadInterstitial during onCreate; onBackPressed and row clicks dereference it, so
     * it must exist before either can run.
     */
    InterstitialAd interstitialAd;


    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void callAndroid(Activity activity) {
        activity.startActivity(new Intent(activity, YRD_FetchOnlineMusicImageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen pixel size goes into YRD_Help's static fields before any YRD_Help.setSize call
        // below runs.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is visible, including during downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fetch_online_music);
        rvMusic = findViewById(R.id.rvMusic);
        imgCreation = findViewById(R.id.imgCreation);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvMusic.setLayoutManager(layoutManager);
        // The adapter is created here but attached to rvMusic only in
        // LoadMusicListTask.onPostExecute, once musicList has data.
        musicAdapter = new MusicOnlineAdapter(this);
        new LoadMusicListTask().execute();

        adContainerView = findViewById(R.id.ad_view_container);
        // If the interstitial has not finished loading by the time the user leaves or picks a
        // track, those paths skip the ad.
        loadInterstitial();

        // Global layout fires repeatedly; the flag limits banner loading to the first pass, when
        // the container already has a measured width for getAdSize.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true;
                    loadBanner(getAdSize());
                }
            }
        });

        imgCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() drops this screen from the back stack, so returning from the next
                // screen does not land here.
                startActivity(new Intent(YRD_FetchOnlineMusicImageActivity.this, YRD_MusicFetchImageActivity.class));
                finish();

            }
        });

        ImageView imgHeader=findViewById(R.id.imgHeader);
        ImageView img_close=findViewById(R.id.img_close);
        YRD_Help.setSize(imgHeader, 307, 138, true);
        YRD_Help.setSize(img_close, 100, 100, true);
        YRD_Help.setSize(imgCreation, 100, 100, true);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button reuses the back path, so it gets the same ad-then-Unity
                // handling.
                onBackPressed();
            }
        });

    }

    private FrameLayout adContainerView;
    private PublisherAdView admobadView;

    /**
     * Set on the first global layout so loadBanner runs only once.
     */
    private boolean initialLayoutComplete = false;

    /**
     * Creates the hidden online music folder if needed and returns the path of the given file in it.
     *
     * @param fileName file name inside the folder
     * @return the file path, or null if the folder cannot be created
     */
    public static String createMusicFolder(Context context, String fileName) {
        String folderPath = Environment.getExternalStorageDirectory() +
                "/" + context.getString(R.string.app_name) + "/.OnlineMusic";
        File folder = new File(folderPath);
        // mkdirs also creates the app-name parent folder; an existing folder is reused, and null
        // is returned only when creation fails.
        if (!folder.exists()) {
            boolean success = folder.mkdirs();
            if (!success) {
                return null;
            }
        }
        // Only the path is built; the file itself is not created, so callers use File.exists to
        // tell downloaded tracks from missing ones.
        return folder.getPath() + File.separator + fileName;
    }

    @Override
    public void onBackPressed() {
        // When the ad is loaded, the Unity message and finish wait for onAdClosed; otherwise both
        // happen at once. Either way UIManager receives backFromMusicForImages with an empty
        // payload.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    UnityPlayer.UnitySendMessage("UIManager", "backFromMusicForImages", "");
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            UnityPlayer.UnitySendMessage("UIManager", "backFromMusicForImages", "");
            finish();
        }
    }

    private void loadBanner(AdSize adSize) {
        // A new ad view is built on each call, and removeAllViews clears any earlier one so the
        // container holds a single banner.
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(getString(R.string.banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);

        // Set the ad size and load the ad.
        admobadView.setAdSizes(adSize);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        admobadView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // The container width is 0 before layout, in which case the full screen width is used
        // instead.
        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp for the adaptive size, truncating; for example 1080 px at density
        // 2.625 gives 411.43, so 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_musiclist));
        // The request comes from ConsentSDK.getAdRequest instead of a plain builder.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Loads the track list once, off the main thread, and fills musicList on the main thread.
     */
    private class LoadMusicListTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            OkHttpClient client = new OkHttpClient();
            // Form-encoded POST body with the package name and password fields.
            FormBody formBody = new FormBody.Builder()
                    .add("package", pname)
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url(apiUrl)
                    .post(formBody)
                    .build();
            try {
                // A blocking call is acceptable here because doInBackground runs on a worker
                // thread.
                Response response = client.newCall(request).execute();
                // A non-2xx status closes the response and throws, which the catch below turns
                // into a null result.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // The whole body is read into one string; OkHttp's string() also closes the body.
                return response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // On any network failure the result is null, so onPostExecute leaves the adapter
            // unattached and the list stays empty with no message.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // parseMusicList has already cleared musicList, so this replaces the list rather
                // than appending to it.
                musicList.addAll(parseMusicList(result));
                rvMusic.setAdapter(musicAdapter);
            }
        }

        private ArrayList<YRD_ModelMusicOnline> parseMusicList(String result) {
            ArrayList<YRD_ModelMusicOnline> detailsList = new ArrayList<>();
            try {
                // A missing data, posts or field key throws JSONException, caught below, and the
                // posts parsed before it are still returned; for example, if the third post lacks
                // filesize, the first two are kept.
                JSONObject data = (new JSONObject(result)).getJSONObject("data");
                if (data != null) {
                    detailsList.clear();
                    musicList.clear();
                    JSONArray posts = data.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject post = posts.getJSONObject(i);
                        // file_name holds the full download URL; its last path segment later
                        // becomes the local file name.
                        String fileUrl = post.getString("file_name");
                        String fileSize = post.getString("filesize");
                        Log.e("fildwfename", fileUrl);

                        detailsList.add(new YRD_ModelMusicOnline(fileUrl, fileSize));
                    }
                }
            } catch (JSONException e) {

            }
            return detailsList;
        }
    }

    /**
     * Streams one URL into offlinePath while updating the row views it was given; the result is
     * null on success or an error message.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String offlinePath;
        YRD_CircleProgressBar progressBar;
        RelativeLayout rl_progress;
        ImageView btn_download;
        ImageView img_use;
        TextView tv_progress;
        /**
         * A partial wake lock keeps the CPU running during the download even with the screen off;
         * it is released in onPostExecute.
         */
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(String offlinePath, YRD_CircleProgressBar progressBar, RelativeLayout rl_progress, ImageView btn_download, TextView tv_progress, ImageView img_use) {
            this.offlinePath = offlinePath;
            this.progressBar = progressBar;
            this.rl_progress = rl_progress;
            this.btn_download = btn_download;
            this.img_use = img_use;
            this.tv_progress = tv_progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is reported as a percentage, so the bar's maximum is 100.
            progressBar.setMax(100);
            rl_progress.setVisibility(View.VISIBLE);
            btn_download.setVisibility(View.GONE);
            img_use.setVisibility(View.GONE);
            PowerManager pm = (PowerManager) YRD_FetchOnlineMusicImageActivity.this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A non-200 reply returns a message before the output file is opened, so nothing
                // is written to disk.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the length is unknown; no progress is then
                // published, and the bar keeps its last value.
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(offlinePath);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked once per 4096-byte chunk; after a cancel, AsyncTask calls
                    // onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // total is a long, so total * 100 does not overflow for large files; for
                    // example, 2,048,000 of 4,096,000 bytes gives 50.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Removing the partial file keeps a half-written download from passing the
                // File.exists checks that mark a row as ready.
                new File(offlinePath).delete();
                return e.toString();
            } finally {
                // Streams are closed and the connection is dropped on every path; close errors are
                // ignored.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result tells onPostExecute that the download succeeded.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread with the percentage computed in doInBackground.
            progressBar.setProgress(progress[0]);
            tv_progress.setText(progress[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The lock is released only if still held, so a second release cannot throw.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            rl_progress.setVisibility(View.GONE);
            btn_download.setVisibility(View.VISIBLE);
            // A non-null result is an error: the message is shown and the download button returns
            // for a retry. Null switches the row to the use icon.
            if (result != null)
                Toast.makeText(YRD_FetchOnlineMusicImageActivity.this, "Download error: " + result, Toast.LENGTH_LONG).show();
            else {
                rl_progress.setVisibility(View.GONE);
                btn_download.setVisibility(View.GONE);
                img_use.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Binds musicList entries to rows, with download and use actions that depend on whether each
     * track exists in the local folder.
     */
    private class MusicOnlineAdapter extends RecyclerView.Adapter<MusicOnlineAdapter.ViewHolder> {
        Context context;

        public MusicOnlineAdapter(YRD_FetchOnlineMusicImageActivity fetchOnlineMusicImageActivity) {
            this.context = fetchOnlineMusicImageActivity;
        }

        @NonNull
        @Override
        public MusicOnlineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_audiolist, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // getFilepath returns the remote URL; for example, ".../my_song.mp3" gives musicName
            // "my_song.mp3" and displayName "my song.mp3".
            musicPath = musicList.get(position).getFilepath();
            String musicName = musicPath.substring(musicPath.lastIndexOf('/') + 1).trim();
            String displayName = musicPath.substring(musicPath.lastIndexOf('/') + 1).replace("_", " ").trim();
            holder.txt_musicName.setText(displayName);
            Log.d("Fe", "onBindViewHolderwev: " + musicName + "  path==> " + musicPath);

            // The row shows the use icon only when the local copy exists; a missing file or a
            // folder that cannot be created shows the download button.
            String offlineMusicPath = createMusicFolder(YRD_FetchOnlineMusicImageActivity.this, musicName);
            if (offlineMusicPath != null) {
                File file = new File(offlineMusicPath);
                if (!file.exists()) {
                    holder.btn_download.setVisibility(View.VISIBLE);
                    holder.rl_progress.setVisibility(View.GONE);
                    holder.img_use.setVisibility(View.GONE);
                } else {
                    holder.btn_download.setVisibility(View.GONE);
                    holder.rl_progress.setVisibility(View.GONE);
                    holder.img_use.setVisibility(View.VISIBLE);
                }
            } else {
                holder.btn_download.setVisibility(View.VISIBLE);
                holder.rl_progress.setVisibility(View.GONE);
                holder.img_use.setVisibility(View.GONE);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The local path is resolved again at click time, so a file downloaded since
                    // binding is picked up.
                    onlineMusicUrl = musicList.get(position).getFilepath();
                    String filepath = createMusicFolder(YRD_FetchOnlineMusicImageActivity.this, musicName);
                    if (filepath != null) {
                        File file = new File(filepath);
                        if (file.exists()) {
                            musicPath = filepath;

                            if (interstitialAd.isLoaded()) {
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        UnityPlayer.UnitySendMessage("UIManager", "setImagesVideoWithMusic", "file://" + musicPath + "$0");
                                        finish();
                                    }
                                });
                                interstitialAd.show();
                            } else {
                                UnityPlayer.UnitySendMessage("UIManager", "setImagesVideoWithMusic", "file://" + musicPath + "$0");
                                finish();
                            }

                        } else {
                            // The progress views are shown before the connectivity check.
                            holder.rl_progress.setVisibility(View.VISIBLE);
                            holder.btn_download.setVisibility(View.GONE);
                            holder.img_use.setVisibility(View.GONE);
                            // Downloads start only when YRD_Constant.isOnline returns true;
                            // otherwise a Toast is shown.
                            boolean isOnline = YRD_Constant.isOnline(YRD_FetchOnlineMusicImageActivity.this);
                            if (isOnline) {
                                File finalFile = new File(filepath);
                                // The task gets this holder's views, so its progress and final
                                // state are drawn on them directly.
                                DownloadTask downloadTask = new DownloadTask(finalFile.toString(), holder.progressBar, holder.rl_progress, holder.btn_download, holder.tv_progress, holder.img_use);
                                downloadTask.execute(onlineMusicUrl);
                            } else {
                                Toast.makeText(YRD_FetchOnlineMusicImageActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // The folder could not be created, so the row keeps its download button.
                        holder.btn_download.setVisibility(View.VISIBLE);
                        holder.rl_progress.setVisibility(View.GONE);
                        holder.img_use.setVisibility(View.GONE);
                    }
                }
            });

            YRD_Help.setSize(holder.imgdott, 110, 110, true);
            YRD_Help.setSize(holder.img_use, 100, 52, true);
            YRD_Help.setSize(holder.botView, 1040, 3, true);
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        /**
         * Caches one row's views; img_use is bound to the view with id img_check.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img_use, imgdott, btn_download;
            TextView txt_musicName;
            RelativeLayout rl_progress;
            YRD_CircleProgressBar progressBar;
            TextView tv_progress;
            ImageView botView;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                img_use = itemView.findViewById(R.id.img_check);
                imgdott = itemView.findViewById(R.id.imgdott);
                botView = itemView.findViewById(R.id.botView);
                txt_musicName = itemView.findViewById(R.id.txt_musicName);
                rl_progress = itemView.findViewById(R.id.rl_progress);
                progressBar = itemView.findViewById(R.id.progressBar);
                tv_progress = itemView.findViewById(R.id.tv_progress);
                btn_download = itemView.findViewById(R.id.btn_download);

            }
        }
    }
}
