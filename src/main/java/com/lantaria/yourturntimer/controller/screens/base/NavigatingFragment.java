package com.lantaria.yourturntimer.controller.screens.base;

/**
 * A fragment hosted by SingleFragmentActivity that wants to handle the up and back navigation
 * itself. Each method returns true when it handled the event; false lets the activity close the
 * screen.
 */
public interface NavigatingFragment {
    boolean onHomeMenuItemSelected();

    boolean onBackPressed();
}
