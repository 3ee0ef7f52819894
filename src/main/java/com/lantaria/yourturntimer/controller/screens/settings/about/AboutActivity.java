/*
 * Host screen that fills its single fragment slot with a new AboutFragment through the base
 * activity's createFragment hook.
 */
package com.lantaria.yourturntimer.controller.screens.settings.about;

import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.controller.screens.base.SingleFragmentActivity;

public class AboutActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
