/*
 * Starting timer configurations: a two-timer set and a single-timer set.
 */
package com.lantaria.yourturntimer.model.timermanager;

/**
 * Default values needed for initial configuration
 */
public class DefaultValues {

    public static final InitialTimer[] DEFAULT_TIMERS = {
            new InitialTimer("Timer 1", 30000, "orange", 0),
            new InitialTimer("Timer 2", 30000, "blue", 0)
    };

    /**
     * Same values as the first entry of DEFAULT_TIMERS.
     */
    public static final InitialTimer DEFAULT_SINGLE_TIMER = new InitialTimer("Timer 1", 30000, "orange", 0);
}
