/*
 * Keeps app-wide launch and review-request bookkeeping in a private preferences file named "meta",
 * shared by every caller through one lazily created instance. Creating the instance records
 * first-install values once and stamps the current launch time, so the first getInstance call in a
 * process sets what getLaunchTime returns. The review-request timestamp and stop counter are plain
 * values that callers read and overwrite, and no logic is applied to them here.
 */
package com.lantaria.yourturntimer.model.meta;

import android.content.Context;
import android.content.SharedPreferences;

public class MetaStorage {

    private static MetaStorage sInstance;
    /**
     * Keeps the application context rather than the one passed in, so the long-lived instance does
     * not hold on to an activity or service.
     */
    public static MetaStorage getInstance(Context context) {
        if(sInstance==null) {
            sInstance = new MetaStorage(context.getApplicationContext());
        }
        return sInstance;
    }

    private static final String PREFS_NAME = "meta";
    private static final String PREF_FIRST_VER = "firstVersion";
    private static final String PREF_FIRST_VER_CODE = "firstVersionCode";
    private static final String PREF_FIRST_LAUNCH_TIME = "firstLaunchTime";
    private static final String PREF_LAST_REVIEW_REQUEST = "lastReviewRequest";
    private static final String PREF_LAUNCH_TIME = "launchTime";
    private static final String PREF_TIMERS_STOPS_AFTER_LAST_REVIEW_REQUEST = "timersStopsReviewRequest";

    private SharedPreferences mPrefs;

    private MetaStorage(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The first-run values are written only while the version key is missing, so later
        // launches keep the values from the first launch.
        if(!mPrefs.contains(PREF_FIRST_VER)) {
            mPrefs.edit().putString(PREF_FIRST_VER, "1.4.9")
                         .putInt(PREF_FIRST_VER_CODE, 31)
                         .putLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis())
                         .apply();
        }

        // Overwritten on every construction, which happens once per process because the instance
        // is cached.
        mPrefs.edit().putLong(PREF_LAUNCH_TIME, System.currentTimeMillis()).apply();
    }

    public String getFirstVersion() {
        return mPrefs.getString(PREF_FIRST_VER, "");
    }
    public long getFirstLaunchTime() {
        // When the key is absent the current clock time is returned, which reads as a first launch
        // happening right now.
        return mPrefs.getLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis());
    }

    public void setLastReviewRequest(long time) {
        mPrefs.edit().putLong(PREF_LAST_REVIEW_REQUEST, time).apply();
    }
    public long getLastReviewRequest() {
        // Zero means no review request has been stored yet.
        return mPrefs.getLong(PREF_LAST_REVIEW_REQUEST, 0);
    }

    public long getLaunchTime() {
        return mPrefs.getLong(PREF_LAUNCH_TIME, 0);
    }

    public void setTimersStopsAfterLastReviewRequest(int count) {
        mPrefs.edit().putInt(PREF_TIMERS_STOPS_AFTER_LAST_REVIEW_REQUEST, count).apply();
    }
    public int getTimersStopsAfterLastReviewRequest() {
        // Zero until a count has been stored.
        return mPrefs.getInt(PREF_TIMERS_STOPS_AFTER_LAST_REVIEW_REQUEST, 0);
    }
}
