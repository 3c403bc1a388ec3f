/*
 * Shows one category's online themes in a grid and lets the user download a theme's bundle and
 * music file, then choose between a video and an image story. onCreate decodes the theme list from
 * a JSON Intent extra and hands it to the inner adapter, which checks the disk for each cell.
 * Tapping a cell publishes the chosen theme through static fields of YRD_SplashActivity. It then
 * either starts a DownloadTask that fetches both files one after the other with one progress bar,
 * or, if both files already exist, opens the choice dialog. Storage permission is checked before a
 * tap acts and again before leaving through the dialog.
 */
package com.talritra.storyeditor.videostorymaker;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talritra.storyeditor.videostorymaker.Model.YRD_ModelThemeOnline;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_CircleProgressBar;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_HelperResizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class YRD_ThemeCategoryActivity extends AppCompatActivity {

    /**
     * Starts empty but is replaced in onCreate by the list decoded from the Intent extra; the
     * adapter keeps this same list reference.
     */
    ArrayList<YRD_ModelThemeOnline> themeList = new ArrayList<>();
    TextView txtCateName;
    String catName = "";
    RecyclerView rvSubCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size goes into YRD_Help's static fields, and YRD_HelperResizer gets this context,
        // before the layout is set, so both helpers are prepared before the setSize calls later in
        // this method.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        YRD_HelperResizer.getheightandwidth(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON); //Keep the screen on while this activity is visible
        setContentView(R.layout.activity_theme_category);

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // List.class would lose to erasure, so Gson can build YRD_ModelThemeOnline objects instead
        // of maps.
        Type type = new TypeToken<List<YRD_ModelThemeOnline>>() {
        }.getType();
        // For a List type Gson builds an ArrayList, which is what allows the result to be assigned
        // to the ArrayList field.
        themeList = gson.fromJson(getIntent().getStringExtra("categoryThemeSendList"), type);


        txtCateName = (TextView) findViewById(R.id.txtThemeName);
        catName = getIntent().getStringExtra("categoryNameforTheme");
        txtCateName.setText(catName);

        rvSubCat = (RecyclerView) findViewById(R.id.rvSubCat);
        // Four columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        rvSubCat.setLayoutManager(gridLayoutManager);

        // The adapter shares themeList with the activity rather than copying it.
        ThemeOnlineAdapter themeAdapter = new ThemeOnlineAdapter(YRD_ThemeCategoryActivity.this, themeList);
        rvSubCat.setAdapter(themeAdapter);

        ImageView imgHeader, imgBack;
        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        YRD_Help.setSize(imgHeader, 307, 138, true);
        YRD_Help.setSize(imgBack, 100, 100, true);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the overridden onBackPressed, so the back icon and the system back
                // button both restart the splash screen.
                onBackPressed();
            }
        });
    }

    /**
     * Binds one grid cell per theme. Each cell shows a download button until both the theme bundle
     * and its music file exist on disk, and runs the download or opens the choice dialog on tap.
     */
    private class ThemeOnlineAdapter extends RecyclerView.Adapter<ThemeOnlineAdapter.ViewHolder> {

        public ArrayList<YRD_ModelThemeOnline> themeList;
        Context context;

        public ThemeOnlineAdapter(YRD_ThemeCategoryActivity context, ArrayList<YRD_ModelThemeOnline> themeList) {
            this.context = context;
            this.themeList = themeList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_theme_child_vertical, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            // The theme and music names are cut after the last slash of each remote path, e.g.
            // "a/b/rose.zip" gives lastIndexOf 3 and name "rose.zip"; a path with no slash gives
            // -1 + 1 = 0, so the whole string is kept.
            final String themePath = themeList.get(position).getFilepath();
            final String musicPath = themeList.get(position).getMusicPath();
            int themeIndex = themePath.lastIndexOf('/');
            final String themeName = themePath.substring(themeIndex + 1).trim();
            // musicName is cut the same way, at musicPath's own last slash.
            final String musicName = musicPath.substring(musicPath.lastIndexOf('/') + 1).trim();
            // The label is filled from the item's file size field, not from themeName.
            holder.txtThemeName.setText(themeList.get(position).getFileSize());

            // These helpers derive the local paths from the names; a null from either is treated
            // below the same as a missing file.
            final String themeFilePath = YRD_SplashActivity.createParticleFolder(context, themeName);
            final String musicFilePath = YRD_SplashActivity.createMusicFolder(context, themeName, musicName);

            // The download button stays visible unless both files exist. The progress overlay is
            // always hidden on bind, because a recycled holder may still show another item's
            // progress.
            if (themeFilePath != null && musicFilePath != null) {
                File themeFile = new File(themeFilePath);
                File musicFile = new File(musicFilePath);
                if (!themeFile.exists()) {
                    holder.btn_download.setVisibility(View.VISIBLE);
                    holder.rl_progress.setVisibility(View.GONE);
                } else {
                    if (musicFile.exists()) {
                        holder.btn_download.setVisibility(View.GONE);
                        holder.rl_progress.setVisibility(View.GONE);
                    } else {
                        holder.btn_download.setVisibility(View.VISIBLE);
                        holder.rl_progress.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.btn_download.setVisibility(View.VISIBLE);
                holder.rl_progress.setVisibility(View.GONE);
            }

            // theme_bg is shown while the preview loads and also if it fails to load.
            Glide.with(context).load(themeList.get(position).getImagePath()).error(R.drawable.theme_bg).placeholder(R.drawable.theme_bg).into(holder.imgTheme);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When permission is missing, the request has already been issued and this tap
                    // is dropped; the user must tap again after granting.
                    if (!checkAllPermission()) {
                        return;
                    }
                    // The static fields hold the remote URLs at this point; the branch where both
                    // files exist replaces the two paths with local ones before the dialog opens.
                    YRD_SplashActivity.isThemeOnline = true;
                    YRD_SplashActivity.themeOnlineName = themeName;
                    YRD_SplashActivity.themeOnlinePath = themePath;
                    YRD_SplashActivity.musicOnlinePath = themeList.get(position).getMusicPath();

                    // Paths are recomputed at tap time, since files may have been downloaded or
                    // deleted after the cell was bound.
                    final String themeFilePath = YRD_SplashActivity.createParticleFolder(context, themeName);
                    final String musicFilePath = YRD_SplashActivity.createMusicFolder(context, themeName, musicName);
                    if (themeFilePath != null && musicFilePath != null) {
                        File themeFile = new File(themeFilePath);
                        File musicFile = new File(musicFilePath);

                        if (!themeFile.exists()) {
                            holder.rl_progress.setVisibility(View.VISIBLE);
                            holder.btn_download.setVisibility(View.GONE);
                            if (YRD_Constant.isOnline(context)) {
                                // The theme's folder is cleared first, so a theme whose music
                                // alone is missing still gets both files downloaded again.
                                YRD_SplashActivity.clearFolder(context, themeName);
                                new DownloadTask(YRD_SplashActivity.themeOnlinePath, YRD_SplashActivity.musicOnlinePath, themeFilePath, musicFilePath, holder.progressBar, holder.rl_progress, holder.btn_download, holder.tv_progress).execute();
                            } else
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!musicFile.exists()) {
                                holder.rl_progress.setVisibility(View.VISIBLE);
                                holder.btn_download.setVisibility(View.GONE);
                                if (YRD_Constant.isOnline(context)) {
                                    YRD_SplashActivity.clearFolder(context, themeName);
                                    new DownloadTask(YRD_SplashActivity.themeOnlinePath, YRD_SplashActivity.musicOnlinePath, themeFilePath, musicFilePath, holder.progressBar, holder.rl_progress, holder.btn_download, holder.tv_progress).execute();
                                } else
                                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                            } else {
                                // With both files on disk, later screens get the local paths
                                // instead of the URLs.
                                YRD_SplashActivity.themeOnlinePath = themeFilePath;
                                YRD_SplashActivity.musicOnlinePath = musicFilePath;
                                openSelectChoiceDialog();
                            }
                        }
                    } else {
                        // Without usable local paths nothing is downloaded, and the cell falls
                        // back to the download button.
                        holder.btn_download.setVisibility(View.VISIBLE);
                        holder.rl_progress.setVisibility(View.GONE);
                    }
                }
            });

            // Sizes are applied again on every bind, as well as once in the ViewHolder
            // constructor.
            YRD_HelperResizer.setSize(holder.rMainTheme, 220, 255, true);
            YRD_HelperResizer.setSize(holder.imgTheme, 220, 255, true);

        }

        @Override
        public int getItemCount() {
            return themeList.size();
        }

        /**
         * Holds one cell's views; all sizing happens once at creation, except the two setSize
         * calls repeated on bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgTheme;
            ImageView imgProgBack;
            RelativeLayout rMainTheme;
            ImageView btn_download;
            TextView tv_progress, txtThemeName;
            YRD_CircleProgressBar progressBar;
            RelativeLayout rl_progress;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                imgTheme = (ImageView) itemView.findViewById(R.id.imgTheme);
                rl_progress = (RelativeLayout) itemView.findViewById(R.id.rl_progress);
                progressBar = (YRD_CircleProgressBar) itemView.findViewById(R.id.progressBar);
                tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
                btn_download = (ImageView) itemView.findViewById(R.id.btn_download);
                rMainTheme = (RelativeLayout) itemView.findViewById(R.id.rMainTheme);
                txtThemeName = (TextView) itemView.findViewById(R.id.txtThemeName);
                imgProgBack = (ImageView) itemView.findViewById(R.id.imgProgBack);

                // The resizer is given the context before the setSize calls that follow.
                YRD_HelperResizer.getheightandwidth(context);
                //Resize icons
                YRD_HelperResizer.setSize(rMainTheme, 220, 255, true);
                YRD_HelperResizer.setSize(btn_download, 90, 90, true);
                YRD_HelperResizer.setSize(imgProgBack, 90, 90, true);
            }
        }
    }

    /**
     * Opens a full-width, content-height dialog on a transparent background, centered with the
     * activity dimmed to 0.85, offering a video or an image story built from the theme stored in
     * the static fields.
     */
    public void openSelectChoiceDialog() {
        final Dialog dialog = new Dialog(YRD_ThemeCategoryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choice);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.85f);
        // The gravity change on wlp only takes effect once the attributes are written back here.
        window.setAttributes(wlp);

        LinearLayout l_popDownload = (LinearLayout) dialog.findViewById(R.id.l_popDownload);
        ImageView btnVideo = (ImageView) dialog.findViewById(R.id.btnVideo);
        ImageView btnImage = (ImageView) dialog.findViewById(R.id.btnImage);
        ImageView imgDevide = (ImageView) dialog.findViewById(R.id.imgDevide);

        YRD_HelperResizer.setSize(l_popDownload, 970, 607, true);
        YRD_HelperResizer.setSize(btnVideo, 258, 295, true);
        YRD_HelperResizer.setSize(btnImage, 258, 295, true);
        YRD_HelperResizer.setSize(imgDevide, 5, 163, true);

        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dim flag is cleared before dismissing, so the dim goes away with the dialog.
                dialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
                dialog.dismiss();
                // The dialog is already gone if permission is missing, so the user must tap the
                // theme again to reopen it.
                if (!checkAllPermission()) {
                    return;
                }
                Intent intent = new Intent(YRD_ThemeCategoryActivity.this, YRD_VideoFetchActivity.class);
                startActivity(intent);
                // finish() removes this screen, so back from the next activity does not return to
                // the category grid.
                finish();
            }
        });

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
                dialog.dismiss();
                if (!checkAllPermission()) {
                    return;
                }
                Intent intent = new Intent(YRD_ThemeCategoryActivity.this, YRD_FetchImagesActivity.class);
                // The flag tells YRD_FetchImagesActivity it was opened from this dialog.
                intent.putExtra("FirstTimeImage", true);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Downloads the bundle and then the music on a background thread into the given local paths.
     * The shared circular progress runs 0–50 for the bundle and 50–100 for the music. A partial
     * wake lock keeps the CPU running for the whole task.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String offlinePathBundle, offlinePathMusic;
        String onlinePathBundle, onlinePathMusic;
        YRD_CircleProgressBar progressBar;
        TextView tv_progress;
        ImageView btn_download;
        /**
         * Acquired in onPreExecute and released in onPostExecute, so the CPU stays awake for both
         * downloads even if the screen turns off.
         */
        private PowerManager.WakeLock mWakeLock;
        RelativeLayout rl_progress;

        public DownloadTask(String onlinePathBundle, String onlinePathMusic, String offlinePathBundle, String offlinePathMusic, YRD_CircleProgressBar progressBar, RelativeLayout rl_progress, ImageView btn_download, TextView tv_progress) {
            this.offlinePathBundle = offlinePathBundle;
            this.offlinePathMusic = offlinePathMusic;
            this.progressBar = progressBar;
            this.rl_progress = rl_progress;
            this.btn_download = btn_download;
            this.tv_progress = tv_progress;
            this.onlinePathBundle = onlinePathBundle;
            this.onlinePathMusic = onlinePathMusic;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setMax(100);
            rl_progress.setVisibility(View.VISIBLE);
            btn_download.setVisibility(View.GONE);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // getClass() here resolves to the DownloadTask instance, so the lock's tag is that
            // class's name.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected String doInBackground(String... params) {

            // The music download runs even when the bundle fails; if both fail, only the bundle's
            // error is reported.
            String bundleError = downTask(onlinePathBundle, 1, offlinePathBundle);
            String musicError = downTask(onlinePathMusic, 2, offlinePathMusic);

            if (bundleError != null) {
                return bundleError;
            }
            return musicError;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is already scaled to 0–100 by downTask, matching setMax(100).
            progressBar.setProgress(progress[0]);
            tv_progress.setText(progress[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Release only if held, since releasing a lock that is not held throws.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            rl_progress.setVisibility(View.GONE);
            btn_download.setVisibility(View.VISIBLE);

            // On error the download button comes back so the user can retry. On success both views
            // are hidden, matching how onBindViewHolder shows a fully downloaded theme; the user
            // taps again to reach the dialog.
            if (result != null) {
                Toast.makeText(YRD_ThemeCategoryActivity.this, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                rl_progress.setVisibility(View.GONE);
                btn_download.setVisibility(View.GONE);
            }
        }

        /**
         * Returns null on success or cancellation, otherwise a readable error text. part 1 is the
         * bundle and part 2 is the music; it only selects the progress range.
         */
        public String downTask(String urlString, int part, String offlinePath) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Any status other than 200 returns before the output file is created, so nothing
                // is written to disk.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the server sends no length, and then no
                // progress is published at all.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                output = new FileOutputStream(offlinePath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation returns null, the same value a finished download returns.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // The bundle fills the first half of the progress, the music the second half
                    if (fileLength > 0) {
                        if (part == 1) {
                            publishProgress((int) (total * 50 / fileLength));
                        } else if (part == 2) {
                            publishProgress(50 + (int) (total * 50 / fileLength));
                        }
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including a malformed URL or a write failure, becomes the error
                // shown in the toast. A partly written file is deleted.
                new File(offlinePath).delete();
                return e.toString();
            } finally {
                // Streams are closed in the finally block on every path, including the early
                // returns. A failure while closing is ignored and does not change the returned
                // value.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                // Disconnecting releases the connection after the streams are closed.
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }

    /**
     * Below Android M, storage permissions are granted at install time, so it returns true.
     * Otherwise it returns true only when both read and write are granted. If not, it asks for
     * both with request code 1000 and returns false, and the caller abandons its action.
     */
    public boolean checkAllPermission() {
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(YRD_ThemeCategoryActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(YRD_ThemeCategoryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, permission, 1000);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always starts a fresh splash screen and closes this one, rather than returning to
        // whatever screen opened this category.
        Intent intent = new Intent(YRD_ThemeCategoryActivity.this, YRD_SplashActivity.class);
        startActivity(intent);
        finish();
    }

}
