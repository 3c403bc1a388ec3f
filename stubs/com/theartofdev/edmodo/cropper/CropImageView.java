// Stand-in for the Android Image Cropper library class of this name: loads an image uri, keeps a
// crop rectangle (in image pixels) with an optional fixed aspect ratio, and crops off the UI thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Rect cropRect;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;
    private boolean autoZoomEnabled = true;
    private int maxZoom = 4;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the whole image at full size, without the library's downsampling or EXIF rotation,
     * so large photos load and crop at their own resolution.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    try (InputStream in = "file".equals(uri.getScheme())
                            ? new FileInputStream(uri.getPath())
                            : getContext().getContentResolver().openInputStream(uri)) {
                        decoded = BitmapFactory.decodeStream(in);
                    }
                    if (decoded == null) {
                        error = new IOException("Failed to decode image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        setCropRect(getWholeImageRect());
                        invalidate();
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, finalError);
                        }
                    }
                });
            }
        }).start();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Stored only: this view never zooms and has no touch handling, so unlike the library the user
     * cannot move the crop window; only setCropRect changes it.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setCropRect(Rect rect) {
        cropRect = rect == null ? null : new Rect(rect);
        applyAspectRatio();
    }

    /**
     * Unlike the library, which also turns the fixed ratio on here, the ratio applies only once
     * setFixedAspectRatio(true) is called.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        applyAspectRatio();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        applyAspectRatio();
    }

    // Reshapes the crop rectangle to the largest one of the fixed ratio that fits inside it, centred.
    private void applyAspectRatio() {
        if (fixedAspectRatio && cropRect != null && aspectRatioX > 0 && aspectRatioY > 0) {
            long w = cropRect.width();
            long h = cropRect.height();
            if (w * aspectRatioY > h * aspectRatioX) {
                w = h * aspectRatioX / aspectRatioY;
            } else {
                h = w * aspectRatioY / aspectRatioX;
            }
            int left = cropRect.left + (int) (cropRect.width() - w) / 2;
            int top = cropRect.top + (int) (cropRect.height() - h) / 2;
            cropRect.set(left, top, left + (int) w, top + (int) h);
        }
        invalidate();
    }

    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final Rect rect = cropRect != null ? new Rect(cropRect) : getWholeImageRect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    if (source == null) {
                        throw new IllegalStateException("No image loaded");
                    }
                    cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(cropped, error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        float offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(offsetX, offsetY,
                offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale), bitmapPaint);
        if (cropRect != null) {
            canvas.drawRect(offsetX + cropRect.left * scale, offsetY + cropRect.top * scale,
                    offsetX + cropRect.right * scale, offsetY + cropRect.bottom * scale, rectPaint);
        }
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {

        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }
}
