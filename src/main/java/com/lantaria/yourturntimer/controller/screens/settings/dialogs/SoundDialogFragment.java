/*
 * Settings dialog with one switch row for each of three sound settings: ticking, controls and
 * finish. onCreate copies their current values from Settings into mSoundSettingsValues, and the
 * rows read and flip entries in that map. Only Save writes the map back to Settings and then
 * notifies the target fragment. Cancel or an outside touch closes the dialog without writing, so
 * the stored settings stay as they were.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.BaseDialogFragment;
import com.lantaria.yourturntimer.controller.screens.settings.SoundSettingStr;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.settings.SoundSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Deprecated.
 */
@Deprecated
public class SoundDialogFragment extends BaseDialogFragment {

    public static SoundDialogFragment newInstance() {
        return new SoundDialogFragment();
    }

    private RecyclerView mRecyclerView;
    private ItemsAdapter mAdapter;
    private Settings mSettings;

    /**
     * Fixed row order, and the exact set of settings this dialog reads and saves.
     */
    private SoundSetting[] mSoundSettings = new SoundSetting[]{
            SoundSetting.TICKING, SoundSetting.CONTROLS, SoundSetting.FINISH
    };

    /**
     * Pending on/off values keyed by setting; edits live here until Save.
     */
    private Map<SoundSetting, Boolean> mSoundSettingsValues = new HashMap<>();

    /**
     * The adapter is made with the fragment; as an inner class it reads mSoundSettings and the map
     * directly.
     */
    public SoundDialogFragment() {
        mAdapter = new ItemsAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map is refilled from Settings each time the fragment is created, so any toggles not
        // yet saved start over from the stored values.
        mSettings = Settings.getInstance(requireContext());
        for (SoundSetting setting: mSoundSettings) {
            mSoundSettingsValues.put(setting, mSettings.isSoundSettingEnabled(setting));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.settings_sound_dialog, null);

        mRecyclerView = v.findViewById(R.id.dialog_sound_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        Dialog d = getDialogBuilder()
                .setView(v)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes each row's pending value back; a setting with no entry in the map
                        // is skipped rather than overwritten.
                        for (SoundSetting setting: mSoundSettings) {
                            Boolean val = mSoundSettingsValues.get(setting);
                            if (val != null) {
                                mSettings.setSoundSettingEnabled(setting, val);
                            }
                        }
                        sendResult();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Touching outside dismisses the dialog like Cancel and discards the pending map.
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    private void sendResult() {
        if (getTargetFragment() == null) {
            return;
        }

        Intent data = new Intent();
        // The result intent carries no extras, so the RESULT_OK call signals only that a save
        // happened; the values themselves are in Settings.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        dismiss();
    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_sound_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Row positions map one to one onto mSoundSettings, so row 0 is ticking, row 1
            // controls and row 2 finish.
            SoundSetting item = mSoundSettings[position];
            holder.bind(item, position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            return mSoundSettings.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTitleTextView;
            private TextView mSubtitleTextView;
            private SwitchCompat mSwitchCompat;
            private View mPanel;
            private Context mContext;

            public ViewHolder(View v) {
                super(v);
                mContext = v.getContext();

                mTitleTextView = v.findViewById(R.id.settings_sound_item_title_textView);
                mSubtitleTextView = v.findViewById(R.id.settings_sound_item_subtitle_textView);
                mSwitchCompat = v.findViewById(R.id.settings_sound_item_switch);
                mPanel = v.findViewById(R.id.settings_sound_item_panel);
            }

            void bind(final SoundSetting item, boolean lastInGroup) {
                mTitleTextView.setText(SoundSettingStr.getTitle(mContext, item));
                mSubtitleTextView.setText(SoundSettingStr.getDescription(mContext, item));
                // A missing map entry is shown as off.
                Boolean enabled = mSoundSettingsValues.get(item);
                if (enabled == null) {
                    enabled = false;
                }
                mSwitchCompat.setChecked(enabled);
                mPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new state is the inverse of what the switch shows. For example, a
                        // ticking row loaded as on becomes off and the map entry follows, so Save
                        // would then store false.
                        boolean enabled = !mSwitchCompat.isChecked();
                        mSwitchCompat.setChecked(enabled);
                        mSoundSettingsValues.put(item, enabled);
                    }
                });
            }
        }
    }
}
