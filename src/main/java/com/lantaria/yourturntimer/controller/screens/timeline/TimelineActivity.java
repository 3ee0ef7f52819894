/*
 * Hosts the timeline screen by giving SingleFragmentActivity a new TimelineFragment as its only
 * fragment.
 */
package com.lantaria.yourturntimer.controller.screens.timeline;

import androidx.fragment.app.Fragment;

import com.lantaria.yourturntimer.controller.screens.base.SingleFragmentActivity;

public class TimelineActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new TimelineFragment();
    }
}
