/*
 * Dialog that lets the user pick one increment mode from all IncrementMode values and hands the
 * choice back to its target fragment. getInstance stores the starting mode code in the arguments,
 * and onCreateDialog reads it into mCurrentMode, which the adapter rows both display and change.
 * Tapping a row only moves the pending selection and the radio buttons; nothing leaves the dialog
 * until Save, which sends the chosen code through the target fragment's onActivityResult. Cancel
 * discards the pending choice.
 */
package com.lantaria.yourturntimer.controller.screens.settings.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.BaseDialogFragment;
import com.lantaria.yourturntimer.controller.screens.settings.IncrementModeStr;
import com.lantaria.yourturntimer.controller.screens.views.ViewUtils;
import com.lantaria.yourturntimer.model.settings.IncrementMode;

public class IncrementModeDialogFragment extends BaseDialogFragment {

    public final static String EXTRA_CODE = "code";

    /**
     * Puts the mode code under EXTRA_CODE so that onCreateDialog can restore the selection,
     * including when the fragment is recreated from its arguments.
     */
    public static IncrementModeDialogFragment getInstance(int code) {
        IncrementModeDialogFragment f = new IncrementModeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CODE, code);
        f.setArguments(args);
        return f;
    }

    private RecyclerView mRecyclerView;
    private ModesAdapter mAdapter;
    /**
     * Pending selection shared by the dialog and the adapter; the rows check against it and
     * sendResult reports it.
     */
    private IncrementMode mCurrentMode;

    public IncrementModeDialogFragment() {
        // The adapter is created with the fragment, so it already exists when onCreateDialog
        // attaches it to the list.
        mAdapter = new ModesAdapter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.settings_increment_mode_dialog, null);

        Bundle args = getArguments();
        // Without arguments, or without the code key, the dialog starts on
        // IncrementMode.defaultMode.
        if (args != null && args.containsKey(EXTRA_CODE)) {
            mCurrentMode = IncrementMode.forCode(args.getInt(EXTRA_CODE));
        } else {
            mCurrentMode = IncrementMode.defaultMode;
        }

        mRecyclerView = v.findViewById(R.id.dialog_increment_mode_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        ViewUtils.disableChangeAnimations(mRecyclerView);
        // The initial jump is posted to the view's queue so that it runs after the list has been
        // set up and attached, and it is instant rather than animated.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollToCurr(false);
            }
        });

        Dialog d = getDialogBuilder()
                .setView(v)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    private void scrollToCurr(boolean smooth) {
        // getPos gives the row index of the pending mode in the enum order that the adapter lists.
        int pos = mAdapter.getPos(mCurrentMode);
        if (smooth) {
            mRecyclerView.smoothScrollToPosition(pos);
        } else {
            mRecyclerView.scrollToPosition(pos);
        }
    }

    private void sendResult() {
        // With no target fragment there is no one to notify, so it returns before building the
        // result.
        if (getTargetFragment() == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_CODE, mCurrentMode.getCode());
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        dismiss();
    }

    private class ModesAdapter extends RecyclerView.Adapter<ModesAdapter.ViewHolder> {
        private IncrementMode[] mModes;

        public ModesAdapter() {
            // values() returns the constants in declaration order, and that is the order in which
            // the rows appear.
            mModes = IncrementMode.values();
        }

        /**
         * Linear search by identity, which works because enum constants are singletons; it returns
         * -1 when the mode is not among the rows.
         */
        int getPos(IncrementMode mode) {
            for (int i = 0; i < mModes.length; i++) {
                if (mModes[i] == mode) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_increment_mode_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            IncrementMode mode = mModes[position];
            // The checked state is decided at bind time from mCurrentMode, so any change of
            // selection needs the affected rows to be rebound.
            holder.bind(mode, position == getItemCount() - 1, mode == mCurrentMode);
        }

        @Override
        public int getItemCount() {
            return mModes.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTitleTextView;
            private TextView mSubtitleTextView;
            private RadioButton mRadioButton;
            private View mDivider;
            private View mPanel;
            private Context mContext;

            public ViewHolder(View v) {
                super(v);
                mContext = v.getContext();

                mTitleTextView = v.findViewById(R.id.settings_increment_mode_item_title_textView);
                mSubtitleTextView = v.findViewById(R.id.settings_increment_mode_item_subtitle_textView);
                mRadioButton = v.findViewById(R.id.settings_increment_mode_item_radioButton);
                mDivider = v.findViewById(R.id.settings_increment_mode_item_divider);
                mPanel = v.findViewById(R.id.settings_increment_mode_item_panel);
            }

            void bind(final IncrementMode mode, boolean last, boolean isCurrent) {
                mTitleTextView.setText(IncrementModeStr.getTitle(mContext, mode));
                mSubtitleTextView.setText(IncrementModeStr.getDescription(mContext, mode));
                mRadioButton.setChecked(isCurrent);
                mPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected row does nothing. Otherwise, for example
                        // when moving from row 0 to row 2, oldPos is 0 and newPos is 2. Both rows
                        // are rebound so that one radio unchecks and the other checks, and the
                        // list scrolls smoothly to row 2.
                        if (mCurrentMode != mode) {
                            int oldPos = getPos(mCurrentMode);
                            mCurrentMode = mode;
                            int newPos = getPos(mCurrentMode);

                            notifyItemChanged(oldPos);
                            notifyItemChanged(newPos);
                            scrollToCurr(true);
                        }
                    }
                });

                mDivider.setVisibility(View.GONE);
            }
        }
    }
}
