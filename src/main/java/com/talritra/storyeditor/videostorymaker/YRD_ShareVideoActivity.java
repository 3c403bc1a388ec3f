/*
 * Plays back a saved video whose file path arrives in the "path" intent extra, and lets the user
 * seek, pause, delete or share it. When the video view reports it is prepared, onPrepared stores
 * its MediaPlayer, sizes the seek bar in whole seconds, starts playback and posts a runnable that
 * every 100 ms copies the position into the time label and seek bar. onResume rebuilds that
 * runnable, and onPause and onBackPressed remove it. Leaving goes through onBackPressed, which
 * stops the player, shows the interstitial requested in onCreate if it has loaded, and then opens
 * the creations list or sends the Unity scene home, depending on YRD_Util_New.actfrom.
 */
package com.talritra.storyeditor.videostorymaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.universalvideoview.UniversalVideoView;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;

import java.io.File;

public class YRD_ShareVideoActivity extends AppCompatActivity {

    UniversalVideoView mVideoView;
    MediaPlayer mediaPlayer;
    ImageView img_playpause;
    TextView progressText;
    SeekBar progress_seek;
    TextView fullLengthText;
    String videoPath = "";
    boolean isPlaying= false;
    Handler handler;
    Runnable seekBarRunnable;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen size goes into YRD_Help's static fields before any of the YRD_Help.setSize
        // calls further down run.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;

        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this screen is shown, so it does not dim during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_share_video);

        progressText = findViewById(R.id.progress_text);
        progress_seek = findViewById(R.id.progress_seek);
        fullLengthText = findViewById(R.id.full_length_text);
        mVideoView = findViewById(R.id.videoView);
        // With no media controller attached, the seek bar and the play/pause button below are the
        // only playback controls.
        mVideoView.setMediaController(null);

        // This is null when the extra is absent; then no video is loaded, mediaPlayer stays null,
        // and the seek bar and play/pause button have no effect.
        videoPath = getIntent().getStringExtra("path");
        // The ad is requested now so that it has time to load before onBackPressed checks
        // isLoaded.
        loadInterstitial();

        if (videoPath!=null)
        {
            try {
                mVideoView.setVideoPath(videoPath);
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Every control reads this field, and each one does nothing to the player
                        // while it is still null.
                        mediaPlayer = mp;
                        fullLengthText.setText(milliSecondsToTimer(mediaPlayer.getDuration()));
                        // The bar counts whole seconds. For example, a 95,500 ms video gives a
                        // maximum of 95 and a length label of "1:35".
                        progress_seek.setMax(mediaPlayer.getDuration()/1000);
                        // img_playpause is assigned later in onCreate, but this callback only runs
                        // after onCreate has returned, so play() finds it set.
                        play();

                        // Removes any loop posted earlier, for example by onResume, so that only
                        // one update loop runs at a time.
                        if (handler!=null)
                            handler.removeCallbacks(seekBarRunnable);

                        handler = new Handler();
                        seekBarRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The display is updated only while the video is playing. When
                                // paused or finished, the loop keeps reposting but leaves the
                                // label and bar as they are.
                                if (mediaPlayer!=null && isPlaying && mediaPlayer.isPlaying()) {
                                    // For example, at 65,400 ms the bar moves to 65 and the label
                                    // reads "1:05".
                                    int currentSecond = mediaPlayer.getCurrentPosition() / 1000;

                                    progressText.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
                                    progress_seek.setProgress(currentSecond);
                                }
                                // The runnable reposts itself on every run, so it keeps going
                                // until removeCallbacks stops it.
                                handler.postDelayed(this, 100);
                            }
                        };
                        handler.postDelayed(seekBarRunnable, 100);

                        // isPlaying is already true from play() at this point.
                        mVideoView.start();
                        isPlaying = true;

                    }
                });


            } catch (Exception e) {
                // This only catches failures from setVideoPath and the listener setup. The
                // onPrepared code runs later and is outside this try.
                Toast.makeText(YRD_ShareVideoActivity.this, "Failed to load please try again", Toast.LENGTH_SHORT).show();
            }
        }



        progress_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. The runnable's own setProgress calls
                // arrive with fromUser false, so they never cause a seek.
                if (mediaPlayer!=null &&  fromUser)
                {
                    // SEEK_CLOSEST exists from API 26 onward. Older devices use the plain seekTo,
                    // which may land on a nearby sync frame instead.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        // The bar position is in seconds, so it is scaled to milliseconds; for
                        // example, 42 becomes 42,000.
                        mediaPlayer.seekTo(progress*1000,MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(progress*1000);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting the flag and the icon means the next tap on the play/pause button
                // calls play().
                img_playpause.setImageResource(R.drawable.button_play);
                isPlaying = false;
            }
        });

        ImageView imgHeader = findViewById(R.id.imgHeader);
        ImageView imgBack = findViewById(R.id.imgBack);
        ImageView imgDelete = findViewById(R.id.imgDelete);
        ImageView imgShare = findViewById(R.id.imgShare);
        img_playpause = findViewById(R.id.img_playpause);
        RelativeLayout rShareCreation = findViewById(R.id.rShareCreation);
        RelativeLayout bottomBar = findViewById(R.id.bottomBar);
        LinearLayout l_playPause = findViewById(R.id.l_playPause);


        YRD_Help.setSize(imgHeader,307, 138, true);
        YRD_Help.setSize(imgBack,100, 100, true);
        YRD_Help.setSize(rShareCreation,250, 115, true);
        YRD_Help.setSize(imgDelete,70, 70, true);
        YRD_Help.setSize(imgShare,70, 70, true);
        YRD_Help.setSize(bottomBar,1080, 115, true);
        YRD_Help.setSize(img_playpause,50, 50, true);



        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the back button through onBackPressed makes it stop the loop, stop the
                // player, show the ad and navigate, just like the system back key.
                onBackPressed();
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused so the video does not keep running while the confirmation
                // dialog is open.
                if (mediaPlayer!=null && mediaPlayer.isPlaying())
                {
                    pause();
                }

                img_playpause.setImageResource(R.drawable.button_play);

                AlertDialog alertDialog = new AlertDialog.Builder(YRD_ShareVideoActivity.this)
                        .setTitle("Delete Video")
                        .setMessage("Are you sure to delete this video?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // If the file is missing or cannot be deleted, no toast is shown,
                                // but the screen is still left below.
                                File file = new File(videoPath);
                                if (file.exists() && file.delete())
                                {
                                    Toast.makeText(YRD_ShareVideoActivity.this, "Video deleted successfully", Toast.LENGTH_SHORT).show();
                                }
                                onBackPressed();
                            }
                        })

                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer!=null && mediaPlayer.isPlaying())
                {
                    pause();
                }

                // getVideoContentUri turns the path into a MediaStore content Uri, which the
                // receiving app gets as EXTRA_STREAM.
                File file = new File(videoPath);
                Uri uri = getVideoContentUri(getApplicationContext(),file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                startActivity(Intent.createChooser(intent,"Share Video"));
            }
        });

        l_playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until onPrepared has stored the player.
                if (mediaPlayer!=null)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        });
    }

    /**
     * Formats milliseconds as H:M:SS. Hours appear only when above zero, minutes are never
     * zero-padded, and seconds are always two digits. For example, 3,725,000 ms gives "1:2:05" and
     * 65,000 ms gives "1:05".
     */
    public String milliSecondsToTimer(int milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        String hoursString = "";

        int hours = milliseconds / (1000*60*60);
        int minutes = (milliseconds % (1000*60*60)) / (1000*60);
        // Takes the remainder within the hour, then the remainder within the minute, leaving the
        // whole seconds 0–59.
        int seconds = (milliseconds % (1000*60*60)) % (1000*60) / 1000;


        if(hours > 0){
            hoursString = hours + ":";
        }

        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = hoursString + minutes + ":" + secondsString;

        return finalTimerString;
    }

    /**
     * play and pause need a prepared mediaPlayer; every caller checks it first. They keep
     * isPlaying and the icon in step with the player.
     */
    public void play()
    {
        isPlaying = true;
        mediaPlayer.start();
        img_playpause.setImageResource(R.drawable.button_pause);
    }

    public void pause()
    {
        isPlaying = false;
        mediaPlayer.pause();
        img_playpause.setImageResource(R.drawable.button_play);
    }

    /**
     * Looks up the MediaStore video row whose DATA column equals the file's absolute path and
     * builds a content Uri from its _ID. If there is no such row but the file exists, it inserts a
     * row holding only the path and returns the Uri from that insert. If neither applies, it
     * returns null.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] { filePath }, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
             uri = Uri.withAppendedPath(
                    Uri.parse( "content://media/external/video/media"),
                    String.valueOf(id));
        } else if (videoFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
             uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed after both branches, including when it was empty and the insert
        // path was taken.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Stops the update loop while the screen is not in front. onResume posts a fresh one.
            handler.removeCallbacks(seekBarRunnable);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old runnable must be removed before the handler field is replaced. It reposts
        // through that field, so if left running it would keep looping on the new handler
        // alongside the new runnable.
        if (handler!=null)
            handler.removeCallbacks(seekBarRunnable);

        handler = new Handler();
        seekBarRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer!=null && isPlaying && mediaPlayer.isPlaying()) {
                    int currentSecond = mediaPlayer.getCurrentPosition() / 1000;

                    progressText.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()));
                    progress_seek.setProgress(currentSecond);
                }
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(seekBarRunnable, 100);
    }

    @Override
    public void onBackPressed() {
        try {
            // Stops the loop first, so it does not touch the player after it is reset below.
            handler.removeCallbacks(seekBarRunnable);
        } catch (Exception e) {

        }

        try {
            // The player is paused and reset only if it is currently playing. A paused or finished
            // player is left as it is.
            if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.reset();
                mediaPlayer = null;
            }
        } catch (Exception e) {

        }

        // When the ad is ready, navigation waits for onAdClosed. Otherwise it happens at once,
        // taking the same branch on YRD_Util_New.actfrom.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener(){
                public void onAdClosed() {
                    // An actfrom of 0 opens YRD_MyCreationActivity. Any other value, such as the 1
                    // set by Call, sends GoToHome to the Unity object PreviewUIManager.
                    if( YRD_Util_New.actfrom==0){
                        Intent intent = new Intent(getApplicationContext(), YRD_MyCreationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        UnityPlayer.UnitySendMessage("PreviewUIManager", "GoToHome","");
                        finish();
                    }
                }
            });
            interstitialAd.show();
        }
        else
        {
            if( YRD_Util_New.actfrom==0){
                Intent intent = new Intent(getApplicationContext(), YRD_MyCreationActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                UnityPlayer.UnitySendMessage("PreviewUIManager", "GoToHome","");
                finish();
            }
        }

    }


    /**
     * Starts this screen for the given path and sets YRD_Util_New.actfrom to 1 first, so that
     * leaving sends the GoToHome message to Unity.
     */
    public static void Call(Activity activity,String path)
    {
        YRD_Util_New.actfrom = 1;
        Intent intent = new Intent(activity , YRD_ShareVideoActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }
    /**
     * Creates the interstitial and starts loading it with the request from
     * ConsentSDK.getAdRequest. Loading finishes asynchronously, and isLoaded reports when it has.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.fullscreen_sharevideo));

        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }
}
