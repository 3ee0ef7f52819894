package com.lantaria.yourturntimer.controller.screens.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantaria.yourturntimer.R;

/**
 * Asks the user to confirm an action. Yes sends RESULT_OK with the given args as extras, either to
 * the hosting activity (a Listener) or to the target fragment. Cancel sends nothing.
 */
public class ConfirmationDialogFragment extends BaseDialogFragment {

    public interface Listener {
        void onConfirmationResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Everything is kept in the arguments, so a recreated dialog still works.
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_YES_TEXT = "yesText";
    private static final String ARG_REQUEST_CODE = "requestCode";
    private static final String ARG_SEND_TO_ACTIVITY = "sendToActivity";
    private static final String ARG_ARGS = "args";

    /**
     * @param requestCode passed to the activity's Listener; the target fragment gets its target
     *                    request code instead
     * @param args        extras of the result intent, may be null
     */
    public static ConfirmationDialogFragment getInstance(String message, String yesText, int requestCode,
                                                         boolean sendToActivity, Bundle args) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_MESSAGE, message);
        arguments.putString(ARG_YES_TEXT, yesText);
        arguments.putInt(ARG_REQUEST_CODE, requestCode);
        arguments.putBoolean(ARG_SEND_TO_ACTIVITY, sendToActivity);
        arguments.putBundle(ARG_ARGS, args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = requireArguments();

        Dialog dialog = getDialogBuilder()
                .setMessage(arguments.getString(ARG_MESSAGE))
                .setPositiveButton(arguments.getString(ARG_YES_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void sendResult() {
        Bundle arguments = requireArguments();

        Intent data = new Intent();
        Bundle args = arguments.getBundle(ARG_ARGS);
        if (args != null) {
            data.putExtras(args);
        }

        if (arguments.getBoolean(ARG_SEND_TO_ACTIVITY)) {
            Activity activity = getActivity();
            if (activity instanceof Listener) {
                ((Listener) activity).onConfirmationResult(arguments.getInt(ARG_REQUEST_CODE), Activity.RESULT_OK, data);
            }
        } else if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        dismiss();
    }
}
