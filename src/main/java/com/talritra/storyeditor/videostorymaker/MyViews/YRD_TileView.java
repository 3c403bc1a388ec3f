package com.talritra.storyeditor.videostorymaker.MyViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A strip of video frames side by side, each as tall as the view, taken at even steps over the
 * video's duration.
 */
public class YRD_TileView extends View {

    private List<Bitmap> frames = new ArrayList<>();
    /**
     * The video last asked for. Frames read for an older request are thrown away.
     */
    private Uri videoUri;

    public YRD_TileView(Context context) {
        super(context);
    }

    public YRD_TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the frames off the UI thread and shows them when done. A null uri clears the strip.
     */
    public void setVideo(final Uri uri) {
        videoUri = uri;
        frames = new ArrayList<>();
        invalidate();
        if (uri == null) {
            return;
        }
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> list = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), uri);
                    long durationMs = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    Bitmap first = retriever.getFrameAtTime(0);
                    int frameWidth = first.getWidth() * viewHeight / first.getHeight();
                    // Enough frames to cover the width; the last one may be cut off.
                    int count = (viewWidth + frameWidth - 1) / frameWidth;
                    for (int i = 0; i < count; i++) {
                        long timeUs = durationMs * 1000L * i / count;
                        Bitmap frame = i == 0 ? first
                                : retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            list.add(Bitmap.createScaledBitmap(frame, frameWidth, viewHeight, true));
                        }
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(videoUri)) {
                            frames = list;
                            invalidate();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            x += frame.getWidth();
        }
    }
}
