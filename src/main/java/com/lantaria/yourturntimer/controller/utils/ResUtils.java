package com.lantaria.yourturntimer.controller.utils;

import android.content.Context;

/**
 * Class with different useful utils to work with resources.
 */
public class ResUtils {
    /**
     * Returns the dimension in pixels, already scaled for the current display metrics.
     */
    public static float dimen(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }
}
