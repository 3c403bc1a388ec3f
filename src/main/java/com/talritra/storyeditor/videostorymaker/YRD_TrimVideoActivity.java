/*
 * Lets the user choose a 10 to 30 second window of a picked video and passes it to a Unity scene.
 * onCreate reads the path from the intent and starts playback once the tile strip is laid out. The
 * prepared callback then sets the default window from the clip length. The range seek bar moves
 * the start and end seconds, held in static fields, while playCycler polls every 300 ms to pause
 * at the end. The done button, after an optional interstitial ad, calls gotoUnity, which checks
 * the window and sends one '$'-joined message before finishing.
 */
package com.talritra.storyeditor.videostorymaker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.talritra.storyeditor.videostorymaker.MyViews.OnRangeSeekBarChangeListener;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_CustomRangeSeekBar;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_TileView;

public class YRD_TrimVideoActivity extends AppCompatActivity
{
	FrameLayout framTile;
	ImageView imgBack, imgDone, imgPlay;
	VideoView videoView;
	/**
	 * Static so that the static gotoUnity can read them without an instance; each onCreate
	 * overwrites them.
	 */
	public static String videoPath, duration, themePath, themeName;
	YRD_CustomRangeSeekBar rangeSeek;
	TextView txtStart, txtEnd, txtTrimm;
	/**
	 * Start, end and duration are whole seconds; the video size comes from the MediaPlayer and the
	 * screen size from the default display.
	 */
	public static int mStartPosition, mEndPosition, mDuration, widthScreen, heightScreen, videoWidth, videoHeight, screenWidth,
			screenHeight;
	Runnable mRunnable;
	/**
	 * Longest window in seconds; a clip at least this long starts with the window 0 to 30.
	 */
	int mMaxDuration = 30;
	
	public static boolean isThemeOnline = false;
	
	YRD_TileView tileView;
	Handler mHandler = new Handler();
	
	/**
	 * Last recorded window width in seconds; the seek handler compares it with 30 to decide
	 * whether dragging one thumb also drags the other.
	 */
	int gapToRange = 30;
	
	InterstitialAd interstitialAd;
	/**
	 * Thumb positions in seconds at the last drag release, used to tell which way a thumb is now
	 * moving.
	 */
	int lastStopStart, lastStopEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
		YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
		
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_trim_video);
		
		// The extra keys must match the sender exactly; a missing duration extra becomes "0".
		videoPath = getIntent().getStringExtra("videoPathh");
		duration = String.valueOf(getIntent().getIntExtra("videoDurra", 0));
		loadInterstitial();
		
		Display display = getWindowManager().getDefaultDisplay();
		widthScreen = display.getWidth();
		heightScreen = display.getHeight();
		
		isThemeOnline = YRD_SplashActivity.isThemeOnline;
		themePath = YRD_SplashActivity.themeOnlinePath;
		themeName = YRD_SplashActivity.themeOnlineName;
		
		videoView = findViewById(R.id.videoView);
		imgBack = findViewById(R.id.imgBack);
		rangeSeek = findViewById(R.id.rangeSeek);
		imgDone = findViewById(R.id.imgDone);
		txtStart = findViewById(R.id.txtStart);
		txtEnd = findViewById(R.id.txtEnd);
		txtTrimm = findViewById(R.id.txtTrimm);
		imgPlay = findViewById(R.id.imgPlay);
		framTile = findViewById(R.id.framTile);
		tileView = new YRD_TileView(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		
		imgBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// getDuration is in milliseconds and integer division truncates, so a 29,900 ms
				// clip counts as 29 s and takes the shorter-than-max branch.
				mDuration = (videoView.getDuration()) / 1000;
				setSeekBarPosition();
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				
				Log.d("dhf", "onPreparedsf: " + videoWidth + " " + videoHeight);
				txtStart.setText(createTimeLabel(mStartPosition * 1000));
				txtEnd.setText(createTimeLabel(mEndPosition * 1000));
				if (mDuration >= mMaxDuration)
				{
					txtTrimm.setText(createTimeLabel(mMaxDuration * 1000));
					
				}
				else
				{
					txtTrimm.setText(createTimeLabel(mDuration * 1000));
				}
				
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		tileView.setLayoutParams(params);
		framTile.addView(tileView);
		
		// Deferred with post so the video is loaded only after tileView has been attached and laid
		// out in framTile.
		tileView.post(new Runnable()
		{
			@Override
			public void run()
			{
				tileView.setVideo(Uri.parse(videoPath));
				videoView.setVideoURI(Uri.parse(videoPath));
				videoView.start();
				
			}
		});
		// Polling starts at once; the pause check stays inert until the video is actually playing.
		playCycler();
		rangeSeek.addOnRangeSeekBarListener(new OnRangeSeekBarChangeListener()
		{
			@Override
			public void onCreate(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value)
			{
			
			}
			
			@Override
			public void onSeek(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value)
			{
				// The value is a percentage of the clip, so on a 60 s clip a start thumb at 25
				// gives 15 s.
				if (index == 0)
				{
					mStartPosition = (int) ((mDuration * value) / 100L);
					// Drag logic runs only while at least 30 s of video remain after the start: on
					// a 60 s clip a start of 15 passes, since 60000 >= 45000.
					if (videoView.getDuration() >= mStartPosition * 1000 + 30000)
					{
						// Moving the start left of its last release while the gap exceeds 30 pulls
						// the end thumb to start + 30; for a start of 10 on 60 s the end thumb
						// goes to 40*100/60 = 66.
						if (mStartPosition < lastStopStart)
						{
							if (gapToRange > 30)
							{
								Log.d("sg", "onSeekaeb: start=> left?" + mStartPosition);
								rangeSeek.setThumbValue(1, ((mStartPosition + 30) * 100 / mDuration));
								mEndPosition = (mStartPosition + 30);
							}
							else
							{
								gapToRange = mEndPosition - mStartPosition;
							}
						}
						else
						{
							gapToRange = mEndPosition - mStartPosition;
							Log.d("sg", "onSeekaeb: start=> right?" + mStartPosition);
						}
					}
					
				}
				else if (index == 1)
				{
					mEndPosition = (int) ((mDuration * value) / 100L);
					if (videoView.getDuration() >= mEndPosition * 1000 - 30000)
					{
						// Dragging the end left only records the new gap; dragging it right with a
						// gap above 30 pulls the start thumb to end - 30.
						if (mEndPosition < lastStopEnd)
						{
							Log.d("sg", "onSeekaeb: end=> left?" + mEndPosition);
							gapToRange = mEndPosition - mStartPosition;
						}
						else
						{
							if (gapToRange > 30)
							{
								Log.d("sg", "onSeekaeb: end=> right?" + mEndPosition);
								rangeSeek.setThumbValue(0, ((mEndPosition - 30) * 100 / mDuration));
								mStartPosition = (mEndPosition - 30);
							}
							else
							{
								gapToRange = mEndPosition - mStartPosition;
							}
						}
					}
					Log.d("sg", "onSeekaeb: end=>?" + mEndPosition);
				}
				// The preview jumps to the window start whichever thumb moved.
				videoView.seekTo(mStartPosition * 1000);
				
				txtStart.setText(createTimeLabel(mStartPosition * 1000));
				txtEnd.setText(createTimeLabel(mEndPosition * 1000));
				txtTrimm.setText(createTimeLabel((mEndPosition - mStartPosition) * 1000));
				
			}
			
			// Playback is paused for the whole drag and resumed from the start in onSeekStop.
			@Override
			public void onSeekStart(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value)
			{
				if (videoView != null)
				{
					videoView.pause();
				}
			}
			
			@Override
			public void onSeekStop(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value)
			{
				// Recording the release positions here gives the next drag its reference for
				// direction.
				videoView.seekTo(mStartPosition * 1000);
				videoView.start();
				imgPlay.setVisibility(View.GONE);
				lastStopStart = mStartPosition;
				lastStopEnd = mEndPosition;
			}
		});
		
		imgDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Preview is paused first; if an ad is loaded, gotoUnity runs only after it
				// closes, otherwise immediately.
				if (!videoPath.isEmpty())
				{
					if (videoView != null)
					{
						videoView.pause();
					}
					if (interstitialAd.isLoaded())
					{
						interstitialAd.setAdListener(new AdListener()
						{
							@Override
							public void onAdClosed()
							{
								gotoUnity(YRD_TrimVideoActivity.this);
							}
						});
						interstitialAd.show();
					}
					else
					{
						gotoUnity(YRD_TrimVideoActivity.this);
						
					}
				}
				else
				{
					Toast.makeText(YRD_TrimVideoActivity.this, "Can not make video path..", Toast.LENGTH_SHORT).show();
				}
			}
		});
		imgPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				videoView.seekTo(mStartPosition * 1000);
				videoView.start();
				imgPlay.setVisibility(View.GONE);
			}
		});
		YRD_Help.setSize((ImageView) findViewById(R.id.imgHeader), 307, 138, true);
		YRD_Help.setSize(imgBack, 100, 100, true);
		YRD_Help.setSize(imgDone, 100, 100, true);
		YRD_Help.setSize(framTile, 1000, 220, true);
	}
	
	public static void gotoUnity(final Activity context)
	{
		
		isThemeOnline = YRD_SplashActivity.isThemeOnline;
		themePath = YRD_SplashActivity.themeOnlinePath;
		themeName = YRD_SplashActivity.themeOnlineName;
		
		if (mDuration >= 2 && mDuration < 10)
		{
			if (isThemeOnline)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mDuration + "$" + isThemeOnline + "$" + themePath + "$" +
									themeName + "$" + videoWidth + "$" + videoHeight + "$" + screenWidth + "$" + screenHeight + "$"
									+ "file://" + YRD_SplashActivity.musicOnlinePath);
				}
				else
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mDuration + "$" + isThemeOnline + "$" + themePath + "$" +
									themeName + "$" + videoWidth + "$" + videoHeight + "$" + screenWidth + "$" + screenHeight + "$"
									+ "file://" + YRD_SplashActivity.musicOnlinePath);
				}
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mDuration + "$" + isThemeOnline + "$" + videoWidth + "$" +
									videoHeight + "$" + screenWidth + "$" + screenHeight + "$" + "file://"
									+ YRD_SplashActivity.musicOnlinePath);
				}
				else
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mDuration + "$" + isThemeOnline + "$" + videoWidth + "$" +
									videoHeight + "$" + screenWidth + "$" + screenHeight + "$" + "file://"
									+ YRD_SplashActivity.musicOnlinePath);
				}
				
			}
			context.finish();
		}
		else if (mDuration < 2)
		{
			Toast.makeText(context, "video length should more than 2 second", Toast.LENGTH_SHORT).show();
		}
		else if (mEndPosition - mStartPosition < 10)
		{
			Toast.makeText(context, "minimum video length is 10 second!", Toast.LENGTH_SHORT).show();
		}
		else if (mEndPosition - mStartPosition > 30)
		{
			Toast.makeText(context, "maximum video length is 30 second!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Log.d("Ddd", "unitytag android!!!!! = : " + videoPath + "\n" + mStartPosition + "\n" + mEndPosition);
			if (isThemeOnline)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mEndPosition + "$" + isThemeOnline + "$" + themePath + "$" +
									themeName + "$" + videoWidth + "$" + videoHeight + "$" + screenWidth + "$" + screenHeight + "$"
									+ "file://" + YRD_SplashActivity.musicOnlinePath);
				}
				else
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mEndPosition + "$" + isThemeOnline + "$" + themePath + "$" +
									themeName + "$" + videoWidth + "$" + videoHeight + "$" + screenWidth + "$" + screenHeight + "$"
									+ "file://" + YRD_SplashActivity.musicOnlinePath);
				}
				
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mEndPosition + "$" + isThemeOnline + "$" + videoWidth + "$" +
									videoHeight + "$" + screenWidth + "$" + screenHeight +
									"$" + "file://" + YRD_SplashActivity.musicOnlinePath);
				}
				else
				{
					UnityPlayer.UnitySendMessage("UIManager", "setVideo",
							videoPath + "$" + mStartPosition + "$" + mEndPosition + "$" + isThemeOnline + "$" +
									videoWidth + "$" + videoHeight + "$" + screenWidth +
									"$" + screenHeight + "$" + "file://" + YRD_SplashActivity.musicOnlinePath);
				}
			}
			context.finish();
		}
	}
	
	/**
	 * The runnable reposts itself every 300 ms, so the pause can land up to about 300 ms after the
	 * end second is reached.
	 */
	public void playCycler()
	{
		mRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Compares whole seconds, so playback pauses once the current second reaches
				// mEndPosition. A video that is not yet playing is left alone.
				if (videoView.isPlaying() && (videoView.getCurrentPosition() / 1000) >= mEndPosition)
				{
					videoView.pause();
					Log.d("Fgg", "rurssvn: " + videoView.getCurrentPosition() + "    " + mEndPosition);
					imgPlay.setVisibility(View.VISIBLE);
				}
				// Reposting keeps the loop alive until removeCallbacks in onDestroy or
				// onBackPressed stops it.
				mHandler.postDelayed(mRunnable, 300);
			}
			
		};
		mHandler.postDelayed(mRunnable, 300);
	}
	
	/**
	 * Runs from onPrepared once mDuration is known. A clip of 30 s or more gets the window 0 to
	 * 30, so on a 60 s clip the thumbs sit at 0 and 50; the division is safe because mDuration is
	 * at least 30 there. A shorter clip spans the whole length, and the thumbs are left where they
	 * are.
	 */
	private void setSeekBarPosition()
	{
		
		if (mDuration >= mMaxDuration)
		{
			
			mStartPosition = 0;
			mEndPosition = mMaxDuration;
			gapToRange = 30;
			// -----------Set RangeSeekBar values---------------
			rangeSeek.setThumbValue(0, (mStartPosition * 100) / mDuration);
			rangeSeek.setThumbValue(1, (mEndPosition * 100) / mDuration);
		}
		else
		{
			mStartPosition = 0;
			mEndPosition = mDuration;
			gapToRange = mDuration;
		}
		lastStopStart = 0;
		rangeSeek.initMaxWidth();
		videoView.seekTo(mStartPosition * 1000);
	}
	
	/**
	 * Whole seconds only, with minutes unpadded: 75,000 ms gives "1:15", 65,000 gives "1:05", and
	 * 59,999 gives "0:59".
	 */
	public String createTimeLabel(int millis)
	{
		int min = millis / 1000 / 60;
		int sec = millis / 1000 % 60;
		
		String timeLabel = min + ":";
		if (sec < 10)
		{
			timeLabel += "0";
		}
		timeLabel += sec;
		return timeLabel;
	}
	
	/**
	 * Stops the polling loop and clears the tile strip's video when the activity goes away.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			if (mHandler != null)
			{
				mHandler.removeCallbacks(mRunnable);
			}
		}
		catch (Exception ignored)
		{
		}
		if (tileView != null)
		{
			tileView.setVideo(null);
		}
		
	}
	
	/**
	 * Stops polling, clears the tile strip and pauses, then opens YRD_VideoFetchActivity without
	 * animation and finishes. When an ad is loaded, this happens only after the ad closes.
	 */
	@Override
	public void onBackPressed()
	{
		
		try
		{
			if (mHandler != null)
			{
				mHandler.removeCallbacks(mRunnable);
			}
		}
		catch (Exception ignored)
		{
		}
		if (tileView != null)
		{
			tileView.setVideo(null);
		}
		if (videoView != null)
		{
			videoView.pause();
		}
		if (interstitialAd.isLoaded())
		{
			interstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					startActivity(new Intent(getApplicationContext(), YRD_VideoFetchActivity.class));
					overridePendingTransition(0, 0);
					finish();
				}
			});
			interstitialAd.show();
		}
		else
		{
			startActivity(new Intent(YRD_TrimVideoActivity.this, YRD_VideoFetchActivity.class));
			overridePendingTransition(0, 0);
			finish();
			
		}
		
	}
	
	/**
	 * Called in onCreate before any listener uses interstitialAd. Loading is asynchronous, so
	 * isLoaded stays false until it completes, and early taps skip the ad.
	 */
	public void loadInterstitial()
	{
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.fullscreen_trimvideo));
		interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
		
	}
	
}
