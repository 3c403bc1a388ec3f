/*
 * Draws a full light-grey ring with a pink arc over it whose sweep is progress's share of max.
 * setMax and setProgress store a value and invalidate, so each change shows on the next onDraw,
 * which recomputes stroke and bounds from the present size.
 */
package com.talritra.storyeditor.videostorymaker.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class YRD_CircleProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public YRD_CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public YRD_CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFFFF4081);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the smaller side: in a 200 x 100 view, size is 100 and stroke
        // 10, giving an oval from (55, 5) to (145, 95).
        float stroke = size / 10f;
        backgroundPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // The ring is centred and inset by half the stroke so it is not clipped.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // A max of zero or less skips the arc, which also avoids dividing by zero.
        if (max > 0) {
            // The float product keeps fractions: progress 1 of max 3 sweeps 120 degrees, from -90
            // (the top) to 30.
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        }
    }
}
