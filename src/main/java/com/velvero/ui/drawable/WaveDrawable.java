/*
 * draw first paints the faded grey copy. It then clips to a wave-shaped path rising to the current
 * level and repaints the bitmap in full colour inside it. Animation schedules itself: with a
 * non-zero speed, each partial draw queues an invalidate one frame later. Frames therefore keep
 * coming only while a Callback is attached that redraws the drawable.
 */
package com.velvero.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 水位图标: a bitmap shown faded and grey, filled in colour from the bottom up to its level
 * (0 empty ... 10000 full; more counts as full) under a moving wave line.
 */
public class WaveDrawable extends Drawable {
    /**
     * One frame is 16 ms, about 60 frames a second. The wave shift also advances in steps of this
     * size.
     */
    private static final int FRAME_MS = 16;

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Saturation 0 makes the copy grey, and alpha 80 of 255 makes it about 31% opaque.
     */
    private final Paint mEmptyPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path mPath = new Path();
    private int mWaveSpeed;   // 每帧波浪移动的像素
    /**
     * Kept in one field so unscheduleSelf can remove the same Runnable that was queued before.
     */
    private final Runnable mNextFrame = this::invalidateSelf;

    public WaveDrawable(Context context, int imgRes) {
        mBitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        mEmptyPaint.setColorFilter(new ColorMatrixColorFilter(grey));
        mEmptyPaint.setAlpha(80);
    }

    /**
     * The speed is in pixels per 16 ms frame. A speed of 0 freezes the wave and stops scheduling
     * frames.
     */
    public void setWaveSpeed(int speed) {
        mWaveSpeed = speed;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The faded copy is drawn even at level 0.
        canvas.drawBitmap(mBitmap, null, b, mEmptyPaint);
        // The level maps 0..10000 to 0..1, so level 2500 gives 0.25.
        float level = Math.min(getLevel(), 10000) / 10000f;
        // Stops when empty. Empty bounds would also make the width modulo below divide by zero.
        if (level <= 0 || b.isEmpty()) {
            return;
        }
        // A full level skips the path and the scheduling, so a full icon stands still.
        if (level >= 1) {
            canvas.drawBitmap(mBitmap, null, b, mPaint);
            return;
        }
        // Water line y: with bounds from top 0 to bottom 200 at level 0.25, it is 200 - 50 = 150.
        float water = b.bottom - b.height() * level;
        // The wave height is 1/20 of the bounds, which is 10 px for a 200 px icon.
        float amplitude = b.height() / 20f;
        // Uses integer arithmetic: elapsed frames times speed, wrapped to the width. Speed 3,
        // width 100 and uptime 1600 ms give 100 frames, then 300, then 0.
        float shift = SystemClock.uptimeMillis() / FRAME_MS * mWaveSpeed % b.width();
        mPath.reset();
        mPath.moveTo(b.left, b.bottom);
        // The path traces one full sine period across the width, sampled every 2 px, and the shift
        // slides it sideways.
        for (int x = 0; x <= b.width(); x += 2) {
            mPath.lineTo(b.left + x, water + amplitude * (float) Math.sin(2 * Math.PI * (x + shift) / b.width()));
        }
        mPath.lineTo(b.right, b.bottom);
        mPath.close();
        // save and restore keep the clip limited to this fill.
        canvas.save();
        canvas.clipPath(mPath);
        canvas.drawBitmap(mBitmap, null, b, mPaint);
        canvas.restore();
        if (mWaveSpeed != 0) {
            // Removing the pending frame first leaves exactly one frame queued, even when draw
            // runs for other reasons.
            unscheduleSelf(mNextFrame);
            scheduleSelf(mNextFrame, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Redraws on a level change. Returning true reports that the appearance changed.
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    /**
     * Alpha and the color filter apply only to the coloured fill, not to the grey layer.
     */
    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The faded layer is only partly opaque, so the drawable is never fully opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
