/*
 * Maps the TICKING, CONTROLS and FINISH sound settings to localized title and description strings
 * by switching to a resource id and resolving it through the given Context. A null setting throws
 * NullPointerException at the switch.
 */
package com.lantaria.yourturntimer.controller.screens.settings;

import android.content.Context;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.model.settings.SoundSetting;

public class SoundSettingStr {
    /**
     * Each of the three listed settings has its own title resource.
     */
    public static String getTitle(Context context, SoundSetting setting) {
        // 0 only gives the variable a definite value; all three cases replace it. A constant
        // outside them would keep 0, which getString cannot resolve.
        int titleRes = 0;
        switch (setting) {
            case TICKING:
                titleRes = R.string.settings_sound_ticking_title;
                break;
            case CONTROLS:
                titleRes = R.string.settings_sound_controls_title;
                break;
            case FINISH:
                titleRes = R.string.settings_sound_finish_title;
                break;
        }
        return context.getString(titleRes);
    }

    /**
     * Mirrors getTitle but resolves the description string for the setting.
     */
    public static String getDescription(Context context, SoundSetting setting) {
        int descriptionRes = 0;
        switch (setting) {
            case TICKING:
                descriptionRes = R.string.settings_sound_ticking_description;
                break;
            case CONTROLS:
                descriptionRes = R.string.settings_sound_controls_description;
                break;
            case FINISH:
                descriptionRes = R.string.settings_sound_finish_description;
                break;
        }
        return context.getString(descriptionRes);
    }
}
