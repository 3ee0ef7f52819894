package com.lantaria.yourturntimer.controller.screens.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a horizontal progress bar: mBgColor over the whole view and mProgressColor over the
 * progress fraction, starting at the start edge (the right edge in right-to-left layouts).
 */
public class ProgressView extends View {

    protected int mProgressColor;
    protected int mBgColor;

    /**
     * Always within 0..1.
     */
    private float mProgress;

    private Paint mPaint = new Paint();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The progress is clamped to 0..1; NaN and infinite values count as 0.
     */
    public void setProgress(float progress, int progressColor, int bgColor) {
        mProgress = DisplayUtils.clampProgress(progress);
        mProgressColor = progressColor;
        mBgColor = bgColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        mPaint.setColor(mBgColor);
        canvas.drawRect(0, 0, width, height, mPaint);

        if (mProgress > 0) {
            float progressWidth = width * mProgress;
            mPaint.setColor(mProgressColor);
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                canvas.drawRect(width - progressWidth, 0, width, height, mPaint);
            } else {
                canvas.drawRect(0, 0, progressWidth, height, mPaint);
            }
        }
    }
}
