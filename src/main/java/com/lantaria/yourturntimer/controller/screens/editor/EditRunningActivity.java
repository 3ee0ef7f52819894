package com.lantaria.yourturntimer.controller.screens.editor;

import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.controller.screens.base.SingleFragmentActivity;

/**
 * Hosts EditRunningFragment, the editor of the running timers.
 */
public class EditRunningActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new EditRunningFragment();
    }
}
