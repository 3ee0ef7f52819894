/*
 * Shows a dialog for editing one timer's name and color set, seeded from a Bundle built by
 * getInstance and read back in onCreateDialog. The edited name and color-set id are kept in fields
 * until the keyboard's Done action or the Save button calls sendResult. sendResult hands them,
 * with the position, to the target fragment's onActivityResult as Intent extras and then dismisses
 * the dialog.
 */
package com.lantaria.yourturntimer.controller.screens.editor.timer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.BaseDialogFragment;
import com.lantaria.yourturntimer.controller.screens.editor.timer.ColorSetsAdapter;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;

@Deprecated
public class TimerInfoEditDialogFragment extends BaseDialogFragment {
    /**
     * These three keys serve both the arguments Bundle and the result Intent, so the receiver
     * reads back the same names it supplied.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_COLORSET_ID = "colorsetId";
    private static final int MAX_LEN = 20;

    private EditText mNameEditText;
    private String mName;
    /**
     * Stays -1 when no arguments were set, so the shown number and default name are then built
     * from 0 (-1 + 1).
     */
    private int mPosition = -1;
    private String mColorSetId;
    private String mDefaultName;

    /**
     * With a null timer no arguments are attached, and the dialog opens with no name, position -1
     * and no color-set id.
     */
    public static TimerInfoEditDialogFragment getInstance(int pos, InitialTimer timer) {
        TimerInfoEditDialogFragment fragment = new TimerInfoEditDialogFragment();
        if (timer != null) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_NAME, timer.getName());
            bundle.putInt(EXTRA_POSITION, pos);
            bundle.putString(EXTRA_COLORSET_ID, timer.getColorSetId());
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inflatedView = inflater.inflate(R.layout.edit_timer_dialog, null);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mPosition = arguments.getInt(EXTRA_POSITION, -1);
            mName = arguments.getString(EXTRA_NAME);
            mColorSetId = arguments.getString(EXTRA_COLORSET_ID);
        }
        // The hint and the fallback name number timers from one: position 2 gives a default name
        // built with 3.
        mDefaultName = getActivity().getString(R.string.default_timer_name, mPosition + 1);

        // setting up the name editor
        mNameEditText = inflatedView.findViewById(R.id.dialog_timer_editText);
        mNameEditText.setText(mName);
        mNameEditText.setHint(mDefaultName);
        // Selecting the whole name lets the first keystroke replace it; a null name selects the
        // empty range 0..0.
        mNameEditText.setSelection(0, mName == null ? 0 : mName.length());
        mNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done saves the same way the Save button does; other actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mName = mNameEditText.getText().toString();
                    sendResult(Activity.RESULT_OK);
                    return true;
                }
                return false;
            }
        });
        // Limits typed names to MAX_LEN (20) characters.
        mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LEN)});

        TextView numberTextView = inflatedView.findViewById(R.id.dialog_timer_number_textView);
        numberTextView.setText(getActivity().getString(R.string.edit_list_item_number, mPosition + 1));

        // ordinary colors recycler view
        ColorsManager colorsManager = ColorsManager.getInstance(getContext());
        ColorSet selectedColorSet = colorsManager.getColorSet(mColorSetId);
        // A color set found by the manager replaces the stored id; otherwise the id from the
        // arguments is kept as given.
        if (selectedColorSet != null)
            mColorSetId = selectedColorSet.getId();

        RecyclerView colorsRecyclerView = inflatedView.findViewById(R.id.dialog_timer_colors_recyclerView);
        ColorSetsAdapter colorSetsAdapter = new ColorSetsAdapter(colorsManager.getColorSets(), new ColorSetsAdapter.Listener() {
            @Override
            public void onColorSetSelected(ColorSet colorSet) {
                mColorSetId = colorSet.getId();
            }
        });
        colorsRecyclerView.setAdapter(colorSetsAdapter);
        colorsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // setSelectedId marks the current set and returns the adapter position that is then
        // scrolled into view.
        colorsRecyclerView.scrollToPosition(colorSetsAdapter.setSelectedId(mColorSetId));
        View colorsSelectorPanel = inflatedView.findViewById(R.id.dialog_timer_colors_panel);
        // With colors turned off the selector is hidden, but the stored color-set id is still
        // returned in the result.
        if (!Settings.getInstance(getContext()).isColorsEnabled())
            colorsSelectorPanel.setVisibility(View.GONE);


        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(inflatedView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mName = mNameEditText.getText().toString();
                        sendResult(Activity.RESULT_OK);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
        // Opens the soft keyboard together with the dialog so the name can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void sendResult(int resultCode) {
        // Without a target fragment nothing is sent and this method does not dismiss the dialog.
        if (getTargetFragment() == null)
            return;

        // An empty name falls back to the numbered default, so the receiver gets a non-empty name.
        if (mName.equals("")) mName = mDefaultName;

        Intent i = new Intent();
        i.putExtra(EXTRA_NAME, mName);
        i.putExtra(EXTRA_POSITION, mPosition);
        i.putExtra(EXTRA_COLORSET_ID, mColorSetId);
        // The result goes straight to the target's onActivityResult, using the request code
        // registered along with the target.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        dismiss();
    }
}
