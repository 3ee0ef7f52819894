/*
 * Supplies a new SettingsFragment through createFragment so SingleFragmentActivity can host it as
 * the screen's content.
 */
package com.lantaria.yourturntimer.controller.screens.settings;

import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.controller.screens.base.SingleFragmentActivity;

public class SettingsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
