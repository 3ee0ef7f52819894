/*
 * Abstract base for fragments that show timers; it hands user input back to the hosting activity
 * through the OnSwitchPressedListener callbacks. Subclasses call the protected notify methods from
 * their own touch handlers. Each notify method fetches the activity at the moment of the call, so
 * an event while the fragment is detached (getActivity() returns null) or hosted by an activity
 * without the interface is dropped. The update-on-resume contract comes from
 * TimerDependantFragment.
 */
package com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay;

import androidx.fragment.app.FragmentActivity;

import com.lantaria.yourturntimer.controller.screens.main.fragments.TimerDependantFragment;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;

abstract public class TimerDisplayFragment extends TimerDependantFragment {

    /**
     * Interface to be implemented by activities hosting TimerDisplayFragments
     */
    public interface OnSwitchPressedListener {
        void onSwitchPressed();
        /**
         * The timer is passed through exactly as the subclass supplies it; nothing here checks it
         * for null.
         */
        void onNextTimerSelected(TimerManagerState.Timer nextTimer);
        void onTimerLongSelected(TimerManagerState.Timer timer);
    }

    protected void notifyActivitySwitchPressed() {
        FragmentActivity hostingActivity = getActivity();
        if (hostingActivity instanceof OnSwitchPressedListener) {  // always expected to be true
            ((OnSwitchPressedListener)hostingActivity).onSwitchPressed();
        }
    }

    protected void notifyActivityTimerSelected(TimerManagerState.Timer nextTimer) {
        FragmentActivity hostingActivity = getActivity();
        if (hostingActivity instanceof OnSwitchPressedListener) {  // always expected to be true
            ((OnSwitchPressedListener)hostingActivity).onNextTimerSelected(nextTimer);
        }
    }

    protected void notifyActivityTimerLongSelected(TimerManagerState.Timer timerToEdit) {
        FragmentActivity hostingActivity = getActivity();
        if (hostingActivity instanceof OnSwitchPressedListener) {  // always expected to be true
            ((OnSwitchPressedListener)hostingActivity).onTimerLongSelected(timerToEdit);
        }
    }
}
