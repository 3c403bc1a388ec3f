/*
 * Offers the same song-trimming screen, but the minimum selection is a fixed 30 seconds and the
 * result goes to Unity's "setImagesVideoWithMusic". onCreate reads the song's path, name and
 * duration from the intent, sizes the range seekbar in milliseconds and hooks up play, done and
 * back. Thumb moves store the chosen start and end in static fields used by playback and by the
 * done check. A new MediaPlayer is prepared in each onStart, paused in onPause and released in
 * onDestroy.
 */
package com.talritra.storyeditor.videostorymaker;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.unity3d.player.UnityPlayer;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;

import java.io.IOException;

public class YRD_TrimMusicForImageActivity extends AppCompatActivity {

    private TextView textViewStart, textViewEnd, textViewTotalDuration;

    private TextView txtSongName;
    private ImageView img_done;
    private ImageView imageViewPlayPause;

    private CrystalRangeSeekbar rangeSeekbar;
    private MediaPlayer mediaPlayer;

    /**
     * These are milliseconds taken from the seekbar. They are static, so every
     * instance of this activity shares them.
     */
    private static long startFromMs;
    private static long endAtMs;
    private String pathMusic;
    String songName ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // YRD_Help's static screen size is filled in before super.onCreate and ahead of the
        // setSize calls below.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_trim_music);
        Intent intent=getIntent();
        songName=intent.getStringExtra("namefortrim");
        pathMusic=intent.getStringExtra("pathfortrim");
        // A missing duration extra reads as 0, leaving a 0..0 seekbar, an "00:00" total and no
        // fixed gap.
        long duration=intent.getLongExtra("durationtrim",0);
        Log.d("Fgf", "onCreatferg: "+duration);


        imageViewPlayPause = findViewById(R.id.imageViewPlayPauseSelectSection);
        textViewStart = findViewById(R.id.textViewStart);
        textViewEnd = findViewById(R.id.textViewEnd);
        txtSongName = findViewById(R.id.txtSongName);
        img_done = findViewById(R.id.img_done);
        textViewTotalDuration = findViewById(R.id.textViewDurationSelectSection);
        rangeSeekbar = findViewById(R.id.rangeSeekbar);

        txtSongName.setText(songName);
        textViewTotalDuration.setText(getDuration(duration));

        // onStart releases whatever player it finds, so one must exist before the first onStart.
        mediaPlayer = new MediaPlayer();
        rangeSeekbar.setMinValue(0).apply();
        rangeSeekbar.setMinStartValue(0).apply();
        // Values are milliseconds; a 240000 ms song spans 0..240000 and shows "04:00" as its
        // total.
        rangeSeekbar.setMaxValue(duration).apply();
        // The thumbs are held 31000 ms apart, one second more than the 30 seconds the done button
        // demands, when the song is long enough for that.
        if(duration/1000>30)
        rangeSeekbar.setFixGap(1000*31).apply();
        imageViewPlayPause.setImageResource(R.drawable.button_play_audio);

        imageViewPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing always seeks to startFromMs before starting, so a paused song resumes
                // from the left thumb. Nothing stops it at endAtMs; it plays until paused or
                // finished.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo((int) startFromMs);
                    mediaPlayer.start();
                    imageViewPlayPause.setImageResource(R.drawable.button_pause_audio);
                } else {
                    try {
                        mediaPlayer.pause();
                        imageViewPlayPause.setImageResource(R.drawable.button_play_audio);
                    } catch (Exception e) {

                    }
                }
            }
        });



        img_done.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                //startFromMs, endAtMs => Start & End duration of audio in millisec.
                if(((int)(endAtMs - startFromMs )/1000)<30){
                    Toast.makeText(YRD_TrimMusicForImageActivity.this, "Please select audio, more than 30 seconds.", Toast.LENGTH_SHORT).show();

                    return;
                }
                Log.d("Fgf", "onCreatferg: start second= "+startFromMs+" end second= "+endAtMs);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                UnityPlayer.UnitySendMessage("UIManager", "setImagesVideoWithMusic", "file://" + pathMusic+"$"+(startFromMs/1000));
                else
                UnityPlayer.UnitySendMessage("UIManager", "setImagesVideoWithMusic", "file://" + pathMusic+"$"+(startFromMs/1000));
                finish();

            }
        });
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {

            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Both labels and both statics are refreshed on each change, so later clicks use
                // the current thumbs.
                textViewStart.setText(getDuration((Long) minValue));
                textViewEnd.setText(getDuration((Long) maxValue));

                startFromMs = (Long) minValue;
                endAtMs = (Long) maxValue;

                try {
                    // If audio is playing, it restarts from the new start at once; a paused player
                    // waits until the next play.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo((int) startFromMs);
                            mediaPlayer.start();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        ImageView imgHeader=findViewById(R.id.imgHeader);
        ImageView imgBack=findViewById(R.id.imgBack);
        ImageView imgMusicName=findViewById(R.id.imgMusicName);

        //Responsiveness
        YRD_Help.setSize(imgHeader,307,138,true);
        YRD_Help.setSize(imgBack,100,100,true);
        YRD_Help.setSize(img_done,100,100,true);
        YRD_Help.setSize(imgMusicName,80,80,true);
        YRD_Help.setSize(imageViewPlayPause,230,130,true);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back launches YRD_MusicFetchVideoActivity and finishes this screen.
        startActivity(new Intent(YRD_TrimMusicForImageActivity.this, YRD_MusicFetchVideoActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start releases the earlier player and creates a fresh one. prepare() runs
        // synchronously. If the file cannot be read, the player is not prepared and the play
        // button is turned off.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        // On completion the icon goes back to play and the position rewinds to startFromMs.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imageViewPlayPause.setImageResource(R.drawable.button_play_audio);
                mediaPlayer.seekTo((int) startFromMs);
            }
        });
        try {
            mediaPlayer.setDataSource(pathMusic);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            imageViewPlayPause.setEnabled(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a playing player is stopped and reset; it is released either way.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.pause();
                    imageViewPlayPause.setImageResource(R.drawable.button_play_audio);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Turns milliseconds into mm:ss, each part zero-padded and leftover milliseconds discarded;
     * e.g. 65400 gives 65 s, then 1 min 5 s, "01:05". Minutes keep growing past 59 rather than
     * rolling into hours.
     */
    public String getDuration(long duration) {

        if (duration == 0) {
            return "00:00";
        }

        String finalTimerString = "";
        String minutesString = "";
        String secondsString = "";

        // Convert total duration into minutes and seconds
        long totalSeconds = duration / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;


        minutesString = "" + minutes;
        secondsString = "" + seconds;

        if (minutes < 10) {
            minutesString = "0" + minutes;
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        }
        finalTimerString = minutesString + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }
}
