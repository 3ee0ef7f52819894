/*
 * Hosts the timer editor: newIntent packs TimerEditParams into the intent extras, and
 * createFragment reads them back to build a TimerEditFragment from the same values.
 */
package com.lantaria.yourturntimer.controller.screens.editor.timer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.controller.screens.base.SingleFragmentActivity;

public class TimerEditActivity extends SingleFragmentActivity {
    public static Intent newIntent(Context context, TimerEditParams params) {
        Intent intent = new Intent(context, TimerEditActivity.class);

        Bundle args = new Bundle();
        TimerEditParams.putParams(args, params);
        intent.putExtras(args);

        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Bundle args = getIntent().getExtras();

        TimerEditParams params = TimerEditParams.parseParams(args);
        // Null params mean the extras or their positions entry were missing; the activity then
        // finishes and supplies no fragment.
        if (params == null) {
            finish();
            return null;
        }

        return TimerEditFragment.newInstance(params);
    }
}
