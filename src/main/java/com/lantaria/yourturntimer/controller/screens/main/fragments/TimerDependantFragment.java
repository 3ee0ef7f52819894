package com.lantaria.yourturntimer.controller.screens.main.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;

abstract public class TimerDependantFragment extends Fragment {

    // Must be called when the data has changed and the fragment ir ready to display
    // new data. The most convenient is implement this in onResume.
    abstract public void update(TimerManagerState state);

    /**
     * Interface to be implemented by activities hosting TimerDependantFragments
     */
    public interface FragmentUpdateRequestListener {
        void updateFragment(TimerDependantFragment fragment);
    }

    /**
     * Pulls fresh state from the host every time the fragment resumes. If the host is not a
     * FragmentUpdateRequestListener, or getActivity() is null, the check fails and the fragment
     * keeps its old data.
     */
    public void onResume() {
        super.onResume();

        FragmentActivity hostingActivity = getActivity();
        if (hostingActivity instanceof FragmentUpdateRequestListener) {  // always expected to be true
            ((FragmentUpdateRequestListener)hostingActivity).updateFragment(this);
        }
    }
}
