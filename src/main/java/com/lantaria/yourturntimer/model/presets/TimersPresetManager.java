/*
 * Connects saved presets in the local database with the live timer setup. Saving captures the
 * timer manager's current initial configuration as a new row, and applying a preset hands its
 * stored configuration string back to the timer manager. Reading, renaming and deleting go
 * straight to the database helper, and one instance created from the application context holds
 * both collaborators.
 */
package com.lantaria.yourturntimer.model.presets;

import android.content.Context;

import com.lantaria.yourturntimer.model.presets.db.LocalDbHelper;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;

import java.util.List;

public class TimersPresetManager {

    private static TimersPresetManager sInstance;
    public static TimersPresetManager getInstance(Context context) {
        if(sInstance==null)
            sInstance = new TimersPresetManager(context.getApplicationContext());
        return sInstance;
    }

    private LocalDbHelper mDbHelper;
    private TimerManager mTimerManager;

    private TimersPresetManager(Context context) {
        mDbHelper = LocalDbHelper.getInstance(context);
        mTimerManager = TimerManagerImpl.getInstance(context);
    }

    public List<TimersPreset> getPresets() {
        return mDbHelper.readPresets();
    }

    public TimersPreset getPreset(long presetId) {
        // Returns null when no row has this id.
        return mDbHelper.readPreset(presetId);
    }

    public void savePreset(String name, String description) {
        // The -1 id is ignored by addPreset, which lets SQLite assign the row id; the current time
        // as date puts the new preset last in the ascending date order of reads.
        mDbHelper.addPreset(new TimersPreset(-1, name, description, mTimerManager.getInitialTimersConfig(), System.currentTimeMillis()));
    }

    public void updatePreset(TimersPreset preset, String name, String description) {
        // Only the name and description change; id, config and date are copied from the given
        // preset, so the row keeps its place in date order.
        mDbHelper.updatePreset(new TimersPreset(preset.getId(), name, description, preset.getConfig(), preset.getDate()));
    }

    public void setPreset(TimersPreset preset) {
        // Only the timer manager's initial configuration is replaced; the stored preset row is not
        // changed.
        mTimerManager.loadInitialTimersConfig(preset.getConfig());
    }

    public void deletePreset(long presetId) {
        mDbHelper.deletePreset(presetId);
    }
}
