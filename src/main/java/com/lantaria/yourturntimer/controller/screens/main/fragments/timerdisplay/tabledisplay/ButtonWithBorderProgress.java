package com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay.tabledisplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.colors.ColorsManager;

/**
 * Button with a border that shows the current timer's progress: the part of the border
 * proportional to the progress, clockwise from the top-left corner, in the colour set's base
 * colour, the rest in a pale colour.
 */
public class ButtonWithBorderProgress extends AppCompatButton {

    private static final float BORDER_WIDTH_DP = 4;
    /** Used while colours are off (no colour set). */
    private static final int NEUTRAL_PROGRESS_COLOR = 0xFF757575;
    private static final int NEUTRAL_BG_COLOR = 0xFFE0E0E0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ColorsManager mColorsManager;
    private final float mBorderWidth;

    private float mProgress;
    private int mProgressColor = NEUTRAL_PROGRESS_COLOR;
    private int mBgColor = NEUTRAL_BG_COLOR;

    public ButtonWithBorderProgress(Context context) {
        this(context, null);
    }

    public ButtonWithBorderProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColorsManager = ColorsManager.getInstance(context);
        mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        // Square ends fill the corners where two sides meet.
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    /**
     * @param progress fraction of the border to fill, clamped to 0..1 (a non-finite value
     *                 counts as 0)
     * @param currentTime time left of the timer; the border does not depend on it
     * @param colorSetId colour set of the timer; when colours are off a neutral colour is used
     */
    public void setProgress(float progress, long currentTime, String colorSetId) {
        mProgress = DisplayUtils.clampProgress(progress);

        ColorSet colorSet = mColorsManager.getColorSet(colorSetId);
        if (colorSet != null) {
            mProgressColor = colorSet.getBaseColor();
            mBgColor = DisplayUtils.getBgColor(colorSet);
        } else {
            mProgressColor = NEUTRAL_PROGRESS_COLOR;
            mBgColor = NEUTRAL_BG_COLOR;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on the line, so the lines run half a stroke inside the edges.
        float half = mBorderWidth / 2;
        float left = half;
        float top = half;
        float right = getWidth() - half;
        float bottom = getHeight() - half;
        if (right <= left || bottom <= top) return;

        mPaint.setColor(mBgColor);
        canvas.drawRect(left, top, right, bottom, mPaint);

        float width = right - left;
        float height = bottom - top;
        float length = mProgress * 2 * (width + height);
        if (length <= 0) return;

        // Top, right, bottom and left sides in turn, each as far as the length left reaches.
        mPaint.setColor(mProgressColor);
        float part = Math.min(length, width);
        canvas.drawLine(left, top, left + part, top, mPaint);
        length -= part;
        if (length <= 0) return;

        part = Math.min(length, height);
        canvas.drawLine(right, top, right, top + part, mPaint);
        length -= part;
        if (length <= 0) return;

        part = Math.min(length, width);
        canvas.drawLine(right, bottom, right - part, bottom, mPaint);
        length -= part;
        if (length <= 0) return;

        part = Math.min(length, height);
        canvas.drawLine(left, bottom, left, bottom - part, mPaint);
    }
}
