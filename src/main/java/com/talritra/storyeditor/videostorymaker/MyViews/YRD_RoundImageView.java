/*
 * Clips the image view's drawing to a rounded rectangle that covers the whole view. Each
 * constructor creates one reusable Path. onDraw rebuilds that path from the current width and
 * height, clips the canvas to it, and only then lets ImageView draw.
 */
package com.talritra.storyeditor.videostorymaker.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YRD_RoundImageView  extends ImageView {

    private Path path;
    private float radius =15f;// corner radius of the clip
    private RectF rect;

    public YRD_RoundImageView(Context context) {
        super(context);
        init();
    }

    public YRD_RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YRD_RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        path = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //change 0, 0, getWidth(), getHeight() to specify way that you want to round corner
        rect = new RectF(0, 0, getWidth(), getHeight());
        // The path is reset first because it is reused on every draw, and adding another rounded
        // rectangle would otherwise stack on the old outline.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must come before super.onDraw so that the image is painted only inside the
        // rounded outline, with the same radius on both axes.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
