package com.lantaria.yourturntimer.controller.screens.base;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs. Subclasses build their dialog from getDialogBuilder in
 * onCreateDialog.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * A new AppCompat alert dialog builder on the hosting activity.
     */
    protected AlertDialog.Builder getDialogBuilder() {
        return new AlertDialog.Builder(requireActivity());
    }
}
