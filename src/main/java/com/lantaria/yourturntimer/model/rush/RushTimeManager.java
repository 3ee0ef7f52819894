/*
 * Holds the rush time in milliseconds, read once from Settings at creation and kept in memory.
 * Changes are written back through Settings and the cached value is updated, so getRushTimeMs
 * never goes back to Settings after creation. A missing stored value means DEFAULT_RUSH_TIME,
 * 10000 ms.
 */
package com.lantaria.yourturntimer.model.rush;

import android.content.Context;

import com.lantaria.yourturntimer.model.settings.Settings;

public class RushTimeManager {

    private static final long DEFAULT_RUSH_TIME = 10000;

    private static RushTimeManager sInstance;
    public static RushTimeManager getInstance(Context context) {
        if(sInstance==null) {
            sInstance = new RushTimeManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private Settings mSettings;

    private long mRushTimeMs;

    private RushTimeManager(Context context) {
        mSettings = Settings.getInstance(context);

        Long rushTime = mSettings.getRushTime();
        // Settings returns null when nothing is stored, and that maps to the default before
        // unboxing.
        mRushTimeMs = rushTime==null ? DEFAULT_RUSH_TIME : rushTime;
    }

    public long getRushTimeMs() {
        return mRushTimeMs;
    }
    public void setRushTimeMs(Long rushTimeMs) {
        // Passing null removes the stored key, so a later construction also falls back to the
        // default; Settings listeners are notified before the cached value is updated.
        mSettings.setRushTime(rushTimeMs);
        mRushTimeMs = rushTimeMs==null ? DEFAULT_RUSH_TIME : rushTimeMs;
    }
}
