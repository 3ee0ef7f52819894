package com.lantaria.yourturntimer.model.timermanager;

import android.util.Pair;

import java.util.List;

/**
 * Runs one game built from the set-up (a list of InitialTimer) and lets screens read and change
 * both.
 */
public interface TimerManager {

    TimerManagerState getState();

    Timeline getTimeline();

    /** Listeners get a state after every change and, while running, about every 100 ms. */
    void addListener(TimerListener listener);

    void removeListener(TimerListener listener);

    void start();

    void pause();

    /** Ends the current turn and passes it to the next timer that has time left. */
    void switchToNext();

    /** Ends the current turn and passes it to the timer at index. */
    void switchTo(int index);

    /** Starts a new game from the set-up. */
    void reset();

    void moveRunningTimer(int fromIndex, int toIndex);

    List<Pair<Integer, Integer>> reverseRunningTimersOrder();

    List<Pair<Integer, Integer>> shuffleRunningTimers();

    void editRunningTimer(int index, String name, String colorSetId, long increment);

    /** Sets the time left of a running timer. */
    void editRunningTimer(int index, long time);

    /** A copy of the set-up, which the caller may change. */
    List<InitialTimer> getInitialTimers();

    /** Replaces the set-up with a copy of timers and starts a new game. */
    void setInitialTimers(List<InitialTimer> timers);

    String getInitialTimersConfig();

    void loadInitialTimersConfig(String config);
}
