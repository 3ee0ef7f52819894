package com.lantaria.yourturntimer.model.timermanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the history of timer runs, switches and resets
 */
public class Timeline {

    /**
     * One history entry for a single timer: a run, a switch or a reset. It records the time left
     * before and after, together with the turn counters and the timer's settings at that moment.
     */
    public static class Event {
        private int mTimerIndex;
        private InitialTimer mTimer;
        private long mTimeleftBefore;
        private long mTimeleftAfter;
        private int mTimerTurn;
        private int mTurn;
        private long mTotalTime;
        private long mIncrement;
        private boolean mIsReset;

        /**
         *
         * @param timerIndex index of a timer
         * @param timer timer which time gets ticking
         * @param timeleftBefore time left before the switch
         * @param timeleftAfter time left after the switch
         * @param timerTurn timer turn
         * @param turn turn
         * @param totalTime total time for the timer
         * @param increment time increment
         * @param isReset if true, the timer is considered to be reset
         */
        public Event(int timerIndex, InitialTimer timer, long timeleftBefore, long timeleftAfter, int timerTurn,  int turn,  long totalTime, long increment, boolean isReset) {
            mTimerIndex = timerIndex;
            mTimer = timer;
            mTimeleftBefore = timeleftBefore;
            mTimeleftAfter = timeleftAfter;
            mTimerTurn = timerTurn;
            mTurn = turn;
            mTotalTime = totalTime;
            mIncrement = increment;
            mIsReset = isReset;
        }

        public int getTimerIndex() {
            return mTimerIndex;
        }

        public InitialTimer getTimer() {
            return mTimer;
        }

        public long getTimeleftBefore() {
            return mTimeleftBefore;
        }

        public long getTimeleftAfter() {
            return mTimeleftAfter;
        }

        /**
         * Clamped at zero when the time left grows across the event, for example on a reset.
         * Before 5000 and after 8000 gives 0, not -3000.
         */
        public long getTimeSpent() {
            long spent = getTimeleftBefore() - getTimeleftAfter();
            return spent < 0 ? 0 : spent;
        }

        public int getTimerTurn() {
            return mTimerTurn;
        }

        public int getTurn() {
            return mTurn;
        }

        public long getTotalTime() {
            return mTotalTime;
        }

        public long getIncrement() {
            return mIncrement;
        }

        public boolean isReset() {
            return mIsReset;
        }
    }

    private List<Event> events;
    /**
     * The list is kept as passed, not copied, and may be null.
     */
    public Timeline(List<Event> events) {
        this.events = events;
    }

    /**
     * For a null list this returns a new empty list on each call, so anything added to it is lost.
     */
    public List<Event> getEvents() {
        return events == null ? new ArrayList<>() : events;
    }

}
