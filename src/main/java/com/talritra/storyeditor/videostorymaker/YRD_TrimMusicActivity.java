/*
 * Lets the user choose a start point in a song passed in by intent extras, then sends it to Unity
 * for use with a video. onCreate reads the path, name and duration, sizes the range seekbar to the
 * song in milliseconds and wires the play, done and back buttons. The seekbar listener writes the
 * static startFromMs and endAtMs, which the play button, completion listener and done button read.
 * onStart swaps in a freshly prepared MediaPlayer, onPause pauses it and onDestroy releases it.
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

public class YRD_TrimMusicActivity extends AppCompatActivity {

    private TextView textViewStart, textViewEnd, textViewTotalDuration;

    private TextView txtSongName;
    private ImageView img_done;
    private ImageView imageViewPlayPause;

    private CrystalRangeSeekbar rangeSeekbar;
    private MediaPlayer mediaPlayer;

    /**
     * Both hold milliseconds from the range seekbar. Being static, they keep their
     * values across instances of this activity.
     */
    private static long startFromMs;
    private static long endAtMs;
    private String pathMusic;
    String songName ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen size goes into YRD_Help's static fields before super.onCreate and before any
        // YRD_Help.setSize call further down.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_trim_music);
        Intent intent=getIntent();
        songName=intent.getStringExtra("namefortrim");
        pathMusic=intent.getStringExtra("pathfortrim");
        // With no "durationtrim" extra the duration is 0, so the seekbar spans 0 to 0, the total
        // label reads "00:00" and no fixed gap is set.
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

        // This player exists only so that onStart, which runs after onCreate, has a non-null
        // player to release before building the real one.
        mediaPlayer = new MediaPlayer();
        // The range runs in milliseconds from 0 to the duration; a 185000 ms song gives 0..185000
        // and a total label of "03:05".
        rangeSeekbar.setMinValue(0).apply();
        rangeSeekbar.setMinStartValue(0).apply();
        rangeSeekbar.setMaxValue(duration).apply();

        // The done check below compares this against whole seconds of the selection. The gap adds
        // one second, e.g. positions 5 and 20 give 15 and a gap of 16000 ms, set only when the
        // song holds it.
        int endMinusStart= YRD_TrimVideoActivity.mEndPosition- YRD_TrimVideoActivity.mStartPosition;
        if(duration/1000>endMinusStart)
        rangeSeekbar.setFixGap(1000* (endMinusStart+1)).apply();

        imageViewPlayPause.setImageResource(R.drawable.button_play_audio);

        imageViewPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every start seeks to startFromMs first, so play after a pause restarts from the
                // left thumb, not the paused spot. Playback is not cut at endAtMs; it runs until
                // paused or until the song ends.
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
                int endMinusStart= YRD_TrimVideoActivity.mEndPosition- YRD_TrimVideoActivity.mStartPosition;
                // The selected length is cut to whole seconds by integer division before
                // comparing, e.g. thumbs at 3000 and 17900 ms give 14, which is below a gap of 15,
                // so the toast shows and nothing is sent.
                if(((int)(endAtMs - startFromMs )/1000)<endMinusStart){
                    Toast.makeText(YRD_TrimMusicActivity.this, "Please select audio, more than "+endMinusStart+" seconds.", Toast.LENGTH_SHORT).show();
                   return;

                }
                Log.d("Fgf", "onCreatferg: start second= "+startFromMs+" end second= "+endAtMs);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                UnityPlayer.UnitySendMessage("UIManager", "setMusicToVideo", "file://" + pathMusic+"$"+(startFromMs/1000));
                else
                UnityPlayer.UnitySendMessage("UIManager", "setMusicToVideo", "file://" + pathMusic+"$"+(startFromMs/1000));
                finish();

            }
        });
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {

            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Labels show the thumbs as mm:ss, and the statics change on every move, so the
                // play and done buttons read the latest thumbs.
                textViewStart.setText(getDuration((Long) minValue));
                textViewEnd.setText(getDuration((Long) maxValue));

                startFromMs = (Long) minValue;
                endAtMs = (Long) maxValue;

                try {
                    // While audio plays, moving a thumb jumps playback to the new start; a paused
                    // player is left alone and picks up the start on the next play.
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
        // Back opens YRD_MusicFetchVideoActivity as a new activity and closes this one.
        startActivity(new Intent(YRD_TrimMusicActivity.this, YRD_MusicFetchVideoActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new player replaces the earlier one, which is released, on every start. prepare()
        // blocks until the file is ready. On IOException the player stays unprepared and the play
        // button is turned off.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        // When the song ends, the icon returns to play and the player rewinds to startFromMs for
        // the next press.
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
        // stop and reset run only for a playing player; release runs in every case.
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
     * Formats milliseconds as zero-padded mm:ss, dropping leftover milliseconds; e.g. 125900 gives
     * 125 s, then 2 min 5 s, "02:05". Minutes are not folded into hours, so 6000000 gives
     * "100:00".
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
