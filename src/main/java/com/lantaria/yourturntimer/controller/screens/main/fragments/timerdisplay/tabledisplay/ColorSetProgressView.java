/*
 * Progress bar whose colors come from a ColorSet looked up by id in the shared ColorsManager. The
 * constructor loads resource colors as defaults and fetches the manager. Each setProgress call
 * then picks colors: a highlighted item gets the dark color over the base color, and any other
 * gets the light color over DisplayUtils' background for that set. The method then asks for a
 * redraw.
 */
package com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay.tabledisplay;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.controller.screens.base.ProgressView;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.colors.ColorsManager;

public class ColorSetProgressView extends ProgressView {

    private ColorsManager mColorsManager;

    public ColorSetProgressView(Context context) {
        this(context, null);
    }

    public ColorSetProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressColor = ContextCompat.getColor(context, getProgressColorResId());
        mBgColor = ContextCompat.getColor(context, getBgColorResId());
        mColorsManager = ColorsManager.getInstance(context);
    }

    /**
     * The progress value is passed through unchanged to ProgressView's three-argument setProgress.
     */
    public void setProgress(float progress, String colorSetId, boolean highlight) {
        ColorSet colorSet = mColorsManager.getColorSet(colorSetId);
        // An unknown or null id falls back to the default color set, so a stale id still
        // draws.
        if (colorSet == null) {
            colorSet = mColorsManager.getDefaultColorSet();
        }

        setProgress(
                progress,
                highlight ? colorSet.getDarkColor() : colorSet.getLightColor(),
                highlight ? colorSet.getBaseColor() : DisplayUtils.getBgColor(colorSet)
        );
        invalidate();
    }

    /**
     * Called from the constructor, before any subclass fields are set, so overrides should return
     * constants only.
     */
    protected int getBgColorResId() {
        return R.color.timer_list_item_progress_bg_color;
    }

    protected int getProgressColorResId() {
        return R.color.timer_list_item_progress_color;
    }
}
