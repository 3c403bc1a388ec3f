// Stand-in for the CrystalRangeSeekbar library class of this name: a small two-thumb range bar
// over [min, max] with an optional fixed gap. The listener always gets Long values.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {

    private static final int NO_THUMB = 0;
    private static final int START_THUMB = 1;
    private static final int END_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float fixGap = -1f;
    private float selectedStart = 0f;
    private float selectedEnd = 100f;
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads its own XML attributes such as min, max and colours, this
     * bar takes its settings only from the setters below.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float gap) {
        fixGap = gap;
        return this;
    }

    public void apply() {
        selectedStart = Math.max(minValue, Math.min(minStartValue, maxValue));
        selectedEnd = fixGap > 0 ? Math.min(selectedStart + fixGap, maxValue) : maxValue;
        notifyListener();
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener l) {
        listener = l;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.valueChanged(Math.round((double) selectedStart), Math.round((double) selectedEnd));
        }
    }

    private float barWidth() {
        return getWidth() - 2 * thumbRadius;
    }

    private float valueToX(float value) {
        float range = maxValue - minValue;
        return thumbRadius + (range <= 0 ? 0 : (value - minValue) / range * barWidth());
    }

    private float xToValue(float x) {
        float fraction = barWidth() <= 0 ? 0 : (x - thumbRadius) / barWidth();
        return minValue + Math.max(0f, Math.min(1f, fraction)) * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float startX = valueToX(selectedStart);
        float endX = valueToX(selectedEnd);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(255, 64, 129));
        canvas.drawLine(startX, y, endX, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(startX, y, thumbRadius, paint);
        canvas.drawCircle(endX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - valueToX(selectedStart));
                float toEnd = Math.abs(x - valueToX(selectedEnd));
                pressedThumb = toStart <= toEnd ? START_THUMB : END_THUMB;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == NO_THUMB) {
                    return true;
                }
                float value = xToValue(x);
                if (fixGap > 0) {
                    float gap = selectedEnd - selectedStart;
                    float start = pressedThumb == START_THUMB ? value : value - gap;
                    selectedStart = Math.max(minValue, Math.min(start, maxValue - gap));
                    selectedEnd = selectedStart + gap;
                } else if (pressedThumb == START_THUMB) {
                    selectedStart = Math.min(value, selectedEnd);
                } else {
                    selectedEnd = Math.max(value, selectedStart);
                }
                notifyListener();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NO_THUMB;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
