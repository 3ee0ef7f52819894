package com.lantaria.yourturntimer.model.timermanager;

import java.util.Collections;
import java.util.List;

/**
 * Immutable snapshot of a game: every change and every tick gives a new state with new timers.
 */
public class TimerManagerState {

    public enum Status {
        /** Not running: before the first start, after a pause or a reset. */
        PAUSED,
        RUNNING,
        /** Every timer has run out. */
        FINISHED
    }

    /**
     * One timer of the game as it stands in this snapshot.
     */
    public static class Timer {
        private final int mPosition;
        private final InitialTimer mSettings;
        private final long mCurrentTime;
        private final long mTotalTime;
        private final int mTurn;
        private final boolean mFinished;

        public Timer(int position, InitialTimer settings, long currentTime, long totalTime, int turn, boolean finished) {
            mPosition = position;
            mSettings = settings;
            mCurrentTime = currentTime;
            mTotalTime = totalTime;
            mTurn = turn;
            mFinished = finished;
        }

        public int getPosition() {
            return mPosition;
        }

        public InitialTimer getSettings() {
            return mSettings;
        }

        public String getName() {
            return mSettings.getName();
        }

        public long getInitialTime() {
            return mSettings.getTime();
        }

        public String getColorSetId() {
            return mSettings.getColorSetId();
        }

        public long getIncrement() {
            return mSettings.getIncrement();
        }

        /** Time left in milliseconds. */
        public long getCurrentTime() {
            return mCurrentTime;
        }

        /** Time this timer has run in all its turns. */
        public long getTotalTime() {
            return mTotalTime;
        }

        /** Number of turns this timer has had, 0 before its first one. */
        public int getTurn() {
            return mTurn;
        }

        public boolean isFinished() {
            return mFinished;
        }
    }

    private final List<Timer> mTimers;
    private final int mCurrentIndex;
    private final Status mStatus;
    private final int mTurn;

    public TimerManagerState(List<Timer> timers, int currentIndex, Status status, int turn) {
        mTimers = Collections.unmodifiableList(timers);
        mCurrentIndex = currentIndex;
        mStatus = status;
        mTurn = turn;
    }

    public List<Timer> getTimers() {
        return mTimers;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public Timer getCurrentTimer() {
        return mTimers.get(mCurrentIndex);
    }

    public Status getStatus() {
        return mStatus;
    }

    /** The overall turn, 0 before the first start. */
    public int getTurn() {
        return mTurn;
    }
}
