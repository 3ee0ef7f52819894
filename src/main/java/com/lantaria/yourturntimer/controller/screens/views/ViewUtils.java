package com.lantaria.yourturntimer.controller.screens.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CompoundButton;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Static helpers for styling views.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Tints the check box button with the checked colour while checked and the unchecked colour
     * otherwise.
     */
    public static void setCheckBoxColor(CompoundButton checkBox, @ColorRes int uncheckedColorRes, @ColorRes int checkedColorRes) {
        Context context = checkBox.getContext();
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(context, checkedColorRes),
                        ContextCompat.getColor(context, uncheckedColorRes)
                }
        );
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
    }

    /**
     * Turns off change animations, so a rebound row does not flash.
     */
    public static void disableChangeAnimations(RecyclerView recyclerView) {
        setChangeAnimations(recyclerView, false);
    }

    /**
     * Turns the change animations of the list's item animator on or off.
     */
    public static void setChangeAnimations(RecyclerView recyclerView, boolean supported) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(supported);
        }
    }
}
