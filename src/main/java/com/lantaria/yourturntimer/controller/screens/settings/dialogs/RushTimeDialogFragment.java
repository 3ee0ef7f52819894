package com.lantaria.yourturntimer.controller.screens.settings.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.BaseDialogFragment;
import com.lantaria.yourturntimer.controller.screens.editor.views.TimePickerView;
import com.lantaria.yourturntimer.model.rush.RushTimeManager;

/**
 * Edits the rush time, the time left at which ticking starts. Save stores the picked time in
 * RushTimeManager (zero turns ticking off) and sends RESULT_OK to the target fragment. Cancel or
 * a touch outside sends nothing.
 */
public class RushTimeDialogFragment extends BaseDialogFragment {

    public static RushTimeDialogFragment getInstance() {
        return new RushTimeDialogFragment();
    }

    private RushTimeManager mRushTimeManager;
    private TimePickerView mTimePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRushTimeManager = RushTimeManager.getInstance(getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.settings_rush_time_dialog, null);

        mTimePicker = v.findViewById(R.id.dialog_rush_time_timePicker);
        mTimePicker.setTime(mRushTimeManager.getRushTimeMs());

        Dialog d = getDialogBuilder()
                .setView(v)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRushTimeManager.setRushTimeMs(mTimePicker.getTime());
                        sendResult();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    private void sendResult() {
        if (getTargetFragment() == null) {
            return;
        }

        // The intent carries no extras; the target reads the new value from RushTimeManager.
        Intent data = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        dismiss();
    }
}
