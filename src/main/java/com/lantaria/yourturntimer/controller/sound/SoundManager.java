package com.lantaria.yourturntimer.controller.sound;

/**
 * Plays the timer's sounds. Each call checks the sound settings itself, so callers just report
 * what happened.
 */
public interface SoundManager {
    /**
     * Releases the sounds; the manager cannot be used afterwards.
     */
    void destroy();

    void onTimesUp();

    void onTimerPlay();

    void onTimerSwitched();

    void onTimerStop();

    /**
     * Starts or stops the looping tick. While ticking, a new rate (0.5 to 2.0) changes its speed.
     */
    void setTicking(boolean ticking, float rate);
}
