package com.lantaria.yourturntimer.controller.screens.editor;

import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.controller.screens.base.SingleFragmentActivity;

/**
 * Hosts EditSetupFragment, the editor of the set-up (the timers a new game starts with).
 */
public class EditSetupActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new EditSetupFragment();
    }
}
