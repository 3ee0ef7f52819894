/*
 * Single-method callback that receives a TimerManagerState through onChanged.
 */
package com.lantaria.yourturntimer.model.timermanager;

public interface TimerListener {
    void onChanged(TimerManagerState state);
}
