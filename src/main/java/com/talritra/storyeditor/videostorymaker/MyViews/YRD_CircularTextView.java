package com.talritra.storyeditor.videostorymaker.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws its text over a filled circle centred in the view.
 */
public class YRD_CircularTextView extends AppCompatTextView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YRD_CircularTextView(Context context) {
        super(context);
        init();
    }

    public YRD_CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(0xFFFF4081);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle goes down first so the text is drawn on top of it.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
