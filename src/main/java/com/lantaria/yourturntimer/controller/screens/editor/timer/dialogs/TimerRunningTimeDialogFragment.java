/*
 * Lets the user change the current time of one timer held by the shared TimerManager. getInstance
 * stores only the timer's position, and onCreate fetches the TimerManager and Settings singletons.
 * onCreateDialog, which the fragment lifecycle runs after onCreate, looks the timer up by that
 * position in the manager's state to fill the time picker and title. Save writes the picked time
 * back through editRunningTimer, then notifies the target fragment with an empty RESULT_OK Intent.
 */
package com.lantaria.yourturntimer.controller.screens.editor.timer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.BaseDialogFragment;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.controller.screens.editor.views.TimePickerView;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;

public class TimerRunningTimeDialogFragment extends BaseDialogFragment {

    private static final String EXTRA_TIMER_POS = "timerPos";

    private TimerManager mTimerManager;
    private Settings mSettings;
    private TimePickerView mTimePicker;
    private int mTimerPosition;

    /**
     * Only the position is saved, so the time shown is read fresh from the manager each time the
     * dialog is built, including after recreation.
     */
    public static TimerRunningTimeDialogFragment getInstance(TimerManagerState.Timer timer) {
        TimerRunningTimeDialogFragment fragment = new TimerRunningTimeDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_TIMER_POS, timer.getPosition());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimerManager = TimerManagerImpl.getInstance(getActivity());
        mSettings = Settings.getInstance(getActivity());
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        Dialog dialog;
        final View inflatedView = inflater.inflate(R.layout.edit_timer_running_time_dialog, null);

        Bundle args = getArguments();
        // getInt returns 0 when the key is missing, which would select the first timer.
        mTimerPosition = args.getInt(EXTRA_TIMER_POS);
        TimerManagerState.Timer timer = mTimerManager.getState().getTimers().get(mTimerPosition);

        mTimePicker = inflatedView.findViewById(R.id.dialog_edit_timer_running_time_title_timePicker);
        mTimePicker.setTime(timer.getCurrentTime());
        TextView timerTitleTextView = inflatedView.findViewById(R.id.dialog_edit_timer_running_time_title_textView);
        // Positions are zero-based, so the title numbers timers from one: position 0 is shown as
        // timer 1.
        timerTitleTextView.setText(DisplayUtils.getTimerName(getActivity(), mSettings, timer.getPosition()+1, timer.getName()));

        dialog = getDialogBuilder()
                .setView(inflatedView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new time is applied before sendResult, so it takes effect even when
                        // no target fragment is set.
                        mTimerManager.editRunningTimer(mTimerPosition, mTimePicker.getTime());
                        sendResult();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void sendResult() {
        // Without a target the method returns before dismiss; the AlertDialog still closes itself
        // after the Save click.
        if (getTargetFragment() == null)
            return;

        // The Intent carries no extras: the target only learns that a running time was edited and
        // must read the new value from the manager.
        Intent i = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        dismiss();
    }
}
