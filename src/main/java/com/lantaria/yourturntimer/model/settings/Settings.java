/*
 * Gives typed access to the app's default SharedPreferences, with one key and one default per
 * option, behind a lazily created shared instance. Getters read the preferences on every call, so
 * there is no cache to refresh. Most setters write with apply() and then call every registered
 * Listener; the sound file names and the preset sort options are saved without notifying.
 * Listeners receive only a bare onChanged call and must read back the values they care about.
 */
package com.lantaria.yourturntimer.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class Settings {

    /**
     * Takes no arguments, so an implementer queries the getters it needs after each call.
     */
    public interface Listener {
        void onChanged();
    }

    private static final String PREF_SOUND_ENABLED = "soundEnabled";
    private static final String PREF_SOUND_TICK = "soundTick";
    private static final String PREF_SOUND_TICKING_ENABLED = "soundTickingEnabled";
    private static final String PREF_SOUND_FINISH = "soundFinish";
    private static final String PREF_SOUND_SWITCH_ENABLED = "soundSwitchEnabled";
    private static final String PREF_SOUND_FINISH_ENABLED = "soundFinishEnabled";
    private static final String PREF_COLORS_ENABLED = "colors";
    private static final String PREF_KEEP_RUNNING = "keepRunning";
    private static final String PREF_RESET_ON_SWITCH = "resetOnSwitch";
    private static final String PREF_ATTACK_MODE = "attackMode";
    private static final String PREF_HIDE_SWITCH = "hideSwitch";
    private static final String PREF_PAUSE_ON_CURRENT = "pauseOnCurrent";
    private static final String PREF_SWITCH_ON_PAUSE = "switchOnPause";
    private static final String PREF_COUNT_UP = "countUp";
    private static final String PREF_CONFIRM_RESET = "confirmReset";
    private static final String PREF_SHOW_NUMBER = "showNumber";
    private static final String PREF_INCREMENT_MODE = "incrementMode";
    private static final String PREF_RESET_ON_FINISH = "resetOnFinish";
    private static final String PREF_RUSH_TIME = "rushTime";
    private static final String PREF_AUTO_PLAY = "autoSwitch";
    private static final String PREF_PRESETS_SORT_BY = "presetsSortBy";
    private static final String PREF_PRESETS_SORT_DESC = "presetsSortDesc";

    /**
     * These defaults apply whenever a key has never been written, so changing one changes behavior
     * for every user who never touched that option.
     */
    private static final boolean DEF_SOUND_ENABLED = true;
    private static final boolean DEF_SOUND_SWITCH_ENABLED = true;
    private static final boolean DEF_SOUND_FINISH_ENABLED = true;
    private static final boolean DEF_SOUND_TICKING_ENABLED = true;
    private static final boolean DEF_COLORS_ENABLED = true;
    private static final boolean DEF_KEEP_RUNNING = false;
    private static final boolean DEF_RESET_ON_SWITCH = false;
    private static final boolean DEF_ATTACK_MODE = false;
    private static final boolean DEF_HIDE_SWITCH = false;
    private static final boolean DEF_PAUSE_ON_CURRENT = true;
    private static final boolean DEF_SWITCH_ON_PAUSE = false;
    private static final boolean DEF_COUNT_UP = false;
    private static final boolean DEF_CONFIRM_RESET = true;
    private static final boolean DEF_SHOW_NUMBER = true;
    private static final boolean DEF_RESET_ON_FINISH = false;
    private static final boolean DEF_AUTO_PLAY = false;

    /**
     * Listeners are held strongly and stay registered until removeListener is called.
     */
    private List<Listener> mListeners = new ArrayList<>();

    private SharedPreferences mPrefs;

    private static Settings sSettings;
    /**
     * Only the SharedPreferences object is kept, not the context that was passed in.
     */
    public static Settings getInstance(Context context) {
        if(sSettings==null)
            sSettings = new Settings(PreferenceManager.getDefaultSharedPreferences(context));
        return sSettings;
    }
    private Settings(SharedPreferences prefs) {
        this.mPrefs = prefs;
    }

    public boolean isAutoPlayEnabled() {
        return mPrefs.getBoolean(PREF_AUTO_PLAY, DEF_AUTO_PLAY);
    }

    public void setAutoPlayEnabled(boolean enabled) {
        // apply() updates the in-memory values at once, so a listener reading the getter during
        // notification already sees the new value before the disk write finishes.
        mPrefs.edit().putBoolean(PREF_AUTO_PLAY, enabled).apply();
        notifyListeners();
    }

    public boolean isSoundEnabled() {
        return mPrefs.getBoolean(PREF_SOUND_ENABLED, DEF_SOUND_ENABLED);
    }
    public void setSoundEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_SOUND_ENABLED, enabled).apply();
        notifyListeners();
    }

    public String getSoundFinish() {
        // Null when no file name has been stored.
        return mPrefs.getString(PREF_SOUND_FINISH, null);
    }
    public void setSoundFinish(String fileName) {
        // No notifyListeners call here, so listeners are not told about this change.
        mPrefs.edit().putString(PREF_SOUND_FINISH, fileName).apply();
    }

    public String getSoundTick() {
        return mPrefs.getString(PREF_SOUND_TICK, null);
    }
    public void setSoundTick(String fileName) {
        mPrefs.edit().putString(PREF_SOUND_TICK, fileName).apply();
    }

    public boolean isSoundSettingEnabled(SoundSetting setting) {
        switch(setting) {
            default:
                // The switch has only a default branch, so every setting reads its mapped key with
                // true as the fallback, the same as the DEF_SOUND_*_ENABLED constants.
                return mPrefs.getBoolean(getSoundSettingPref(setting), true);
        }
    }
    public void setSoundSettingEnabled(SoundSetting setting, boolean enabled) {
        mPrefs.edit().putBoolean(getSoundSettingPref(setting), enabled).apply();
        notifyListeners();
    }
    /**
     * Maps each SoundSetting to its own key: TICKING to soundTickingEnabled, CONTROLS to
     * soundSwitchEnabled, FINISH to soundFinishEnabled.
     */
    private String getSoundSettingPref(SoundSetting setting) {
        switch(setting) {
            case TICKING:
                return PREF_SOUND_TICKING_ENABLED;
            case CONTROLS:
                return PREF_SOUND_SWITCH_ENABLED;
            case FINISH:
                return PREF_SOUND_FINISH_ENABLED;
            default:
                return null;
        }
    }

    public boolean isColorsEnabled() {
        return mPrefs.getBoolean(PREF_COLORS_ENABLED, DEF_COLORS_ENABLED);
    }
    public void setColorsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_COLORS_ENABLED, enabled).apply();
        notifyListeners();
    }

    public boolean isKeepRunning() {
        return mPrefs.getBoolean(PREF_KEEP_RUNNING, DEF_KEEP_RUNNING);
    }
    public void setKeepRunning(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_KEEP_RUNNING, enabled).apply();
        notifyListeners();
    }

    public boolean isResetOnSwitch() {
        return mPrefs.getBoolean(PREF_RESET_ON_SWITCH, DEF_RESET_ON_SWITCH);
    }
    public void setResetOnSwitch(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_RESET_ON_SWITCH, enabled).apply();
        notifyListeners();
    }

    public boolean isAttackModeEnabled() {
        return mPrefs.getBoolean(PREF_ATTACK_MODE, DEF_ATTACK_MODE);
    }
    public void setAttackModeEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_ATTACK_MODE, enabled).apply();
        notifyListeners();
    }

    public boolean isHideSwitchEnabled() {
        return mPrefs.getBoolean(PREF_HIDE_SWITCH, DEF_HIDE_SWITCH);
    }
    public void setHideSwitchEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_HIDE_SWITCH, enabled).apply();
        notifyListeners();
    }

    public boolean isPauseOnCurrentEnabled() {
        return mPrefs.getBoolean(PREF_PAUSE_ON_CURRENT, DEF_PAUSE_ON_CURRENT);
    }
    public void setPauseOnCurrentEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_PAUSE_ON_CURRENT, enabled).apply();
        notifyListeners();
    }

    public boolean isSwitchOnPauseEnabled() {
        return mPrefs.getBoolean(PREF_SWITCH_ON_PAUSE, DEF_SWITCH_ON_PAUSE);
    }
    public void setSwitchOnPauseEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_SWITCH_ON_PAUSE, enabled).apply();
        notifyListeners();
    }

    public boolean isCountUpEnabled() {
        return mPrefs.getBoolean(PREF_COUNT_UP, DEF_COUNT_UP);
    }
    public void setCountUpEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_COUNT_UP, enabled).apply();
        notifyListeners();
    }

    public boolean isConfirmResetEnabled() {
        return mPrefs.getBoolean(PREF_CONFIRM_RESET, DEF_CONFIRM_RESET);
    }
    public void setConfirmResetEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_CONFIRM_RESET, enabled).apply();
        notifyListeners();
    }

    public boolean isShowTimerNumber() {
        return mPrefs.getBoolean(PREF_SHOW_NUMBER, DEF_SHOW_NUMBER);
    }
    public void setShowTimerNumber(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_SHOW_NUMBER, enabled).apply();
        notifyListeners();
    }

    public IncrementMode getIncrementMode() {
        // A missing key yields the default mode's code, and a stored code that no mode has also
        // falls back through forCode.
        return IncrementMode.forCode(mPrefs.getInt(PREF_INCREMENT_MODE, IncrementMode.defaultMode.getCode()));
    }
    public void setIncrementMode(IncrementMode mode) {
        // The integer code is stored rather than the enum name, so stored values stay readable as
        // long as each mode keeps its code.
        mPrefs.edit().putInt(PREF_INCREMENT_MODE, mode.getCode()).apply();
        notifyListeners();
    }

    public boolean isResetOnFinish() {
        return mPrefs.getBoolean(PREF_RESET_ON_FINISH, DEF_RESET_ON_FINISH);
    }
    public void setResetOnFinish(boolean enabled) {
        mPrefs.edit().putBoolean(PREF_RESET_ON_FINISH, enabled).apply();
        notifyListeners();
    }

    public Long getRushTime() {
        // contains() is checked first so that an unset value is reported as null, distinct from a
        // stored 0.
        return mPrefs.contains(PREF_RUSH_TIME) ? mPrefs.getLong(PREF_RUSH_TIME, 0) : null;
    }
    public void setRushTime(Long rushTimeMs) {
        // Null removes the key, which makes getRushTime return null again.
        if(rushTimeMs==null)
            mPrefs.edit().remove(PREF_RUSH_TIME).apply();
        else
            mPrefs.edit().putLong(PREF_RUSH_TIME, rushTimeMs).apply();

        notifyListeners();
    }

    public String getPresetsSortBy() {
        // Null until a sort key has been stored.
        return mPrefs.getString(PREF_PRESETS_SORT_BY, null);
    }
    public void setPresetsSortBy(String sortBy) {
        mPrefs.edit().putString(PREF_PRESETS_SORT_BY, sortBy).apply();
    }

    /**
     * The caller supplies the fallback, so it can differ from one call site to another.
     */
    public boolean getPresetsSortDesc(boolean defVal) {
        return mPrefs.getBoolean(PREF_PRESETS_SORT_DESC, defVal);
    }
    public void setPresetsSortDesc(boolean desc) {
        mPrefs.edit().putBoolean(PREF_PRESETS_SORT_DESC, desc).apply();
    }


    /**
     * The loop walks mListeners directly, so a listener must not add or remove listeners from
     * inside onChanged.
     */
    private void notifyListeners() {
        for(Listener listener : mListeners)
            listener.onChanged();
    }

    public void addListener(Listener listener) {
        // A listener that is already registered is not added again, so it is called once per
        // change.
        if(!mListeners.contains(listener))
            mListeners.add(listener);
    }
    public void removeListener(Listener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }
}
