/*
 * Maps an IncrementMode value to the localized title or description shown on the settings screen
 * by switching to a string resource id and resolving it through the given Context;
 * SettingsFragment uses getTitle for the increment-mode row's subtitle.
 */
package com.lantaria.yourturntimer.controller.screens.settings;

import android.content.Context;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.model.settings.IncrementMode;

/**
 * Container for increment mode string resources
 */
public class IncrementModeStr {
    /**
     * Resolves the short title. A null mode throws NullPointerException at the switch, because
     * switching on an enum reads its ordinal.
     */
    public static String getTitle(Context context, IncrementMode mode) {
        // The 0 start only satisfies definite assignment; each of the four listed cases overwrites
        // it before getString is reached.
        int titleRes = 0;
        switch (mode) {
            case BOUNDED:
                titleRes = R.string.settings_increment_mode_bounded_title;
                break;
            case UNBOUNDED:
                titleRes = R.string.settings_increment_mode_unbounded_title;
                break;
            case BRONSTEIN_DELAY:
                titleRes = R.string.settings_increment_mode_bronstein_title;
                break;
            case DISABLED:
                titleRes = R.string.settings_increment_mode_disabled_title;
                break;
        }
        return context.getString(titleRes);
    }

    /**
     * Same mapping as getTitle, but resolving the longer description string for the mode.
     */
    public static String getDescription(Context context, IncrementMode mode) {
        int descriptionRes = 0;
        switch (mode) {
            case BOUNDED:
                descriptionRes = R.string.settings_increment_mode_bounded_description;
                break;
            case UNBOUNDED:
                descriptionRes = R.string.settings_increment_mode_unbounded_description;
                break;
            case BRONSTEIN_DELAY:
                descriptionRes = R.string.settings_increment_mode_bronstein_description;
                break;
            case DISABLED:
                descriptionRes = R.string.settings_increment_mode_disabled_description;
                break;
        }
        return context.getString(descriptionRes);
    }
}
