package com.talritra.storyeditor.videostorymaker.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with two thumbs: index 0 is the start and index 1 the end. Thumb values are percentages
 * of the bar's width (0-100) and the start never passes the end.
 */
public class YRD_CustomRangeSeekBar extends View {

    private final List<OnRangeSeekBarChangeListener> listeners = new ArrayList<>();
    private final float[] values = {0f, 100f};
    /**
     * Width in pixels that maps to 0-100 %.
     */
    private float maxWidth;
    private int currentThumb;
    private float thumbWidth;
    private final Paint barPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint thumbPaint = new Paint();

    public YRD_CustomRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        thumbWidth = 8 * getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.GRAY);
        rangePaint.setColor(0xFFFF4081);
        thumbPaint.setColor(Color.WHITE);
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Moves a thumb to value percent without notifying the listeners.
     */
    public void setThumbValue(int index, float value) {
        values[index] = value;
        invalidate();
    }

    /**
     * Takes the bar's present width as the 0-100 span and places the thumbs by their values.
     */
    public void initMaxWidth() {
        maxWidth = getWidth();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxWidth = w;
    }

    private float thumbX(int index) {
        return values[index] * maxWidth / 100f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float d0 = Math.abs(x - thumbX(0));
                float d1 = Math.abs(x - thumbX(1));
                // When both thumbs sit on the same spot, the side of the touch decides.
                currentThumb = d0 < d1 || (d0 == d1 && x < thumbX(0)) ? 0 : 1;
                for (OnRangeSeekBarChangeListener listener : listeners) {
                    listener.onSeekStart(this, currentThumb, values[currentThumb]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float value = Math.max(0f, Math.min(100f, x * 100f / maxWidth));
                if (currentThumb == 0) {
                    value = Math.min(value, values[1]);
                } else {
                    value = Math.max(value, values[0]);
                }
                values[currentThumb] = value;
                invalidate();
                for (OnRangeSeekBarChangeListener listener : listeners) {
                    listener.onSeek(this, currentThumb, value);
                }
                return true;
            case MotionEvent.ACTION_UP:
                for (OnRangeSeekBarChangeListener listener : listeners) {
                    listener.onSeekStop(this, currentThumb, values[currentThumb]);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float start = thumbX(0);
        float end = thumbX(1);
        canvas.drawRect(0, h / 3f, maxWidth, h * 2f / 3f, barPaint);
        canvas.drawRect(start, h / 3f, end, h * 2f / 3f, rangePaint);
        // The start thumb lies right of its position and the end thumb left of it, so both stay
        // inside the bar at 0 and 100.
        canvas.drawRect(start, 0, start + thumbWidth, h, thumbPaint);
        canvas.drawRect(end - thumbWidth, 0, end, h, thumbPaint);
    }
}
