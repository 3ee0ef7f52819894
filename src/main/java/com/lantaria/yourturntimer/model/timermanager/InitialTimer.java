package com.lantaria.yourturntimer.model.timermanager;

/**
 * Immutable settings of one timer in the set-up: its name, its initial time and increment in
 * milliseconds and the id of its colour set.
 */
public class InitialTimer {
    private final String mName;
    private final long mTime;
    private final String mColorSetId;
    private final long mIncrement;

    public InitialTimer(String name, long time, String colorSetId, long increment) {
        mName = name;
        mTime = time;
        mColorSetId = colorSetId;
        mIncrement = increment;
    }

    public String getName() {
        return mName;
    }

    public long getTime() {
        return mTime;
    }

    public String getColorSetId() {
        return mColorSetId;
    }

    public long getIncrement() {
        return mIncrement;
    }
}
