package com.lantaria.yourturntimer.controller.screens.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.views.ViewUtils;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.settings.Settings;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens for colours, names, toasts and dates.
 */
public class DisplayUtils {

    /**
     * How far the light colour is moved towards white for the background.
     */
    private static final float BG_WHITE_RATIO = 0.5f;

    private DisplayUtils() {
    }

    /**
     * A pale, opaque background: the set's light colour blended halfway with white.
     */
    public static int getBgColor(ColorSet colorSet) {
        return ColorUtils.blendARGB(colorSet.getLightColor(), Color.WHITE, BG_WHITE_RATIO);
    }

    /**
     * With timer numbers shown in settings, number 1 and name "Name" give "1. Name"; otherwise the
     * name alone.
     */
    public static String getTimerName(Context context, Settings settings, int number, String name) {
        if (settings.isShowTimerNumber()) {
            return context.getString(R.string.timer_name_with_number, number, name);
        }
        return name;
    }

    /**
     * Turns on change animations, so a changed row cross-fades when it is rebound.
     */
    public static void displayChangeAnimations(RecyclerView recyclerView) {
        ViewUtils.setChangeAnimations(recyclerView, true);
    }

    /**
     * The progress fraction within 0..1; NaN and infinite values count as 0.
     */
    public static float clampProgress(float progress) {
        if (Float.isNaN(progress) || Float.isInfinite(progress)) {
            return 0;
        }
        return Math.max(0f, Math.min(1f, progress));
    }

    public static void showToast(Activity activity, String text, boolean longDuration) {
        Toast.makeText(activity, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Medium date and short time in the default locale.
     */
    public static String getDateTimeString(long millis) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        return format.format(new Date(millis));
    }

    /**
     * Joins the parts in order with the separator between them, for example "a, b" for "a" and
     * "b" with ", ".
     */
    public static String joinToString(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }
}
