/*
 * Shows a dialog with name and description fields that either saves a new timers preset or, when
 * built through newInstanceEdit with a preset id, edits that stored preset. onCreate turns the id
 * in the arguments into mPresetToEdit through TimersPresetManager. onCreateDialog then picks the
 * title, subtitle, prefilled text and button label by whether that lookup gave a preset. The
 * positive button writes through the same manager and then reports RESULT_OK to the target
 * fragment, so a caller that wants to refresh must call setTargetFragment before showing the
 * dialog.
 */
package com.lantaria.yourturntimer.controller.screens.editor.presets;

import static android.app.Activity.RESULT_OK;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.BaseDialogFragment;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.model.presets.TimersPreset;
import com.lantaria.yourturntimer.model.presets.TimersPresetManager;

public class TimersPresetSaveDialogFragment extends BaseDialogFragment {


    /**
     * Manager obtained in onCreate; both the lookup of the preset being edited and the save or
     * update on confirm go through it.
     */
    private TimersPresetManager mTimersPresetManager;
    /**
     * Null means save mode; it stays null unless the arguments carry a preset id, and a null
     * lookup result also leaves the dialog in save mode.
     */
    private TimersPreset mPresetToEdit;

    private static final String EXTRA_PRESET_ID = "presetId";

    public static TimersPresetSaveDialogFragment newInstance() {
        return new TimersPresetSaveDialogFragment();
    }

    /**
     * Edit-mode factory: the id travels in the fragment arguments so it survives re-creation of
     * the fragment, and onCreate turns it back into a preset.
     */
    public static TimersPresetSaveDialogFragment newInstanceEdit(long presetId) {
        TimersPresetSaveDialogFragment ret = new TimersPresetSaveDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_PRESET_ID, presetId);
        ret.setArguments(bundle);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTimersPresetManager = TimersPresetManager.getInstance(getContext());

        Bundle args = getArguments();
        // containsKey is checked because Bundle.getLong returns 0 for a missing key, which could
        // be mistaken for a real id.
        if (args != null && args.containsKey(EXTRA_PRESET_ID)) {
            long presetId = args.getLong(EXTRA_PRESET_ID);
            mPresetToEdit = mTimersPresetManager.getPreset(presetId);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.edit_preset_save_dialog, null);
        TextView tvTitle = dialogView.findViewById(R.id.preset_save_title_textView);
        TextView tvSubtitle = dialogView.findViewById(R.id.preset_save_subtitle_textView);
        EditText etName = dialogView.findViewById(R.id.preset_save_name_editText);
        EditText etDescription = dialogView.findViewById(R.id.preset_save_description_editText);
        if (mPresetToEdit != null) {
            etName.setText(mPresetToEdit.getName());
            etDescription.setText(mPresetToEdit.getDescription());
        }

        String title = mPresetToEdit == null ? getString(R.string.timers_preset_save_title) : getString(R.string.timers_preset_edit_title);
        tvTitle.setText(title);
        tvSubtitle.setVisibility(mPresetToEdit == null ? View.VISIBLE : View.GONE);
        String ok = mPresetToEdit == null ? getString(R.string.timers_preset_save_submit) : getString(R.string.timers_preset_edit_submit);

        Dialog ret = getDialogBuilder().setView(dialogView)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text is read at click time, so whatever the user typed last is stored;
                        // only a new save shows a success toast, while both paths report back
                        // through sendResult.
                        if (mPresetToEdit == null) {
                            mTimersPresetManager.savePreset(etName.getText().toString(), etDescription.getText().toString());
                            DisplayUtils.showToast(getActivity(), getString(R.string.timers_preset_save_success), false);
                            sendResult();
                        } else {
                            mTimersPresetManager.updatePreset(mPresetToEdit, etName.getText().toString(), etDescription.getText().toString());
                            sendResult();
                        }


                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        ret.setCanceledOnTouchOutside(true);

        return ret;
    }

    /**
     * Passes RESULT_OK with an empty intent straight to the target fragment's onActivityResult and
     * then dismisses; without a target nothing is reported and the method returns before dismiss.
     */
    private void sendResult() {
        if (getTargetFragment() == null) return;

        Intent i = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_OK, i);
        dismiss();
    }

}
