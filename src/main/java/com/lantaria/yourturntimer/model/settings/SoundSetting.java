/*
 * Names the sound toggles that Settings maps to separate boolean preference keys.
 */
package com.lantaria.yourturntimer.model.settings;

public enum SoundSetting {
    TICKING,
    CONTROLS,
    FINISH
}
