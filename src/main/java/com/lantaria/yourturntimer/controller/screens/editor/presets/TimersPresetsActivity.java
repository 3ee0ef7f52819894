/*
 * Hosts TimersPresetsFragment as this screen's single fragment; newIntent builds the intent that
 * opens it, and the fragment sets the result and finishes this activity once a preset is loaded.
 */
package com.lantaria.yourturntimer.controller.screens.editor.presets;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.controller.screens.base.SingleFragmentActivity;

public class TimersPresetsActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, TimersPresetsActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return TimersPresetsFragment.newInstance();
    }

}
