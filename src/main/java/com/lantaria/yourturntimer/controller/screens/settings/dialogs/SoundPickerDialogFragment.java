/*
 * Dialog for choosing the sound used for one SoundOption type, tick or finish, and whether that
 * sound is enabled. onCreate loads the options for the type, sorts them by display name, and reads
 * the stored choice and the matching enabled setting. After that, the rows, the preview buttons
 * and the enable switch all edit the shared pending fields mCurrOption and mIsSoundEnabled. Save
 * writes both back, the option through SoundOptionsManager and the flag through Settings, and then
 * notifies the target fragment. A SoundPlayer created in onCreate plays the previews and is
 * destroyed in onDestroy.
 */
package com.lantaria.yourturntimer.controller.screens.settings.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.BaseDialogFragment;
import com.lantaria.yourturntimer.controller.screens.views.ViewUtils;
import com.lantaria.yourturntimer.controller.sound.soundplayer.SoundPlayer;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.settings.SoundSetting;
import com.lantaria.yourturntimer.model.sounds.SoundOption;
import com.lantaria.yourturntimer.model.sounds.SoundOptionsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoundPickerDialogFragment extends BaseDialogFragment {

    public final static String EXTRA_OPTION_TYPE = "type";

    /**
     * onCreate reads this argument without a null check, so an instance needs arguments holding
     * the type, as this factory provides.
     */
    public static SoundPickerDialogFragment newInstance(SoundOption.Type type) {
        SoundPickerDialogFragment f = new SoundPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_OPTION_TYPE, type);
        f.setArguments(args);
        return f;
    }

    private RecyclerView mRecyclerView;
    private OptionsAdapter mAdapter;
    private SwitchCompat mEnabledSwitch;
    private SoundPlayer mSoundPlayer;
    private SoundOptionsManager mSoundOptionsManager;
    private SoundOption.Type mType;
    /**
     * Pending option and enabled flag; a row shows a checked radio only while both agree, and Save
     * persists the two separately.
     */
    private SoundOption mCurrOption;
    private Settings mSettings;
    private boolean mIsSoundEnabled;

    /**
     * Rows in display order, built once in onCreate; adapter positions index into this list.
     */
    private List<Item> mItems;

    public SoundPickerDialogFragment() {
        mAdapter = new OptionsAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSoundPlayer = new SoundPlayer(getContext());
        mSoundOptionsManager = SoundOptionsManager.getInstance(getContext());
        mSettings = Settings.getInstance(getContext());
        mType = (SoundOption.Type) getArguments().getSerializable(EXTRA_OPTION_TYPE);

        mItems = new ArrayList<>();
        for (SoundOption option: mSoundOptionsManager.getSoundOptions(mType)) {
            // Each name is resolved once, so the sort and every bind use the same string.
            mItems.add(new Item(option, getString(option.getNameRes())));
        }

        Collections.sort(mItems, new Comparator<Item>() {
            @Override
            public int compare(Item i1, Item i2) {
                // String.compareTo orders by character code and is case sensitive, so, for
                // example, a name starting with an uppercase B sorts before one starting with a
                // lowercase a.
                return i1.name.compareTo(i2.name);
            }
        });

        mCurrOption = mSoundOptionsManager.getSound(mType);

        // Only TICK and FINISH have a matching sound setting here; any other type matches no case
        // and the flag stays false.
        switch (mType) {
            case TICK: {
                mIsSoundEnabled = mSettings.isSoundSettingEnabled(SoundSetting.TICKING);
                break;
            }
            case FINISH: {
                mIsSoundEnabled = mSettings.isSoundSettingEnabled(SoundSetting.FINISH);
                break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.settings_sound_picker_dialog, null);

        // Title and subtitle follow the same two-way split; for any other type both stay null.
        String title = null;
        String subtitle = null;
        switch (mType) {
            case TICK: {
                title = getString(R.string.settings_sound_ticking_title);
                subtitle = getString(R.string.settings_sound_ticking_description);
                break;
            }
            case FINISH: {
                title = getString(R.string.settings_sound_finish_title);
                subtitle = getString(R.string.settings_sound_finish_description);
                break;
            }
        }
        ((TextView) v.findViewById(R.id.dialog_sound_picker_title)).setText(title);
        ((TextView) v.findViewById(R.id.dialog_sound_picker_subtitle)).setText(subtitle);

        mRecyclerView = v.findViewById(R.id.dialog_sound_picker_recycler);
        mRecyclerView.setAdapter(mAdapter);
        ViewUtils.disableChangeAnimations(mRecyclerView);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollToCurr(false);
            }
        });

        mEnabledSwitch = v.findViewById(R.id.settings_sound_picker_switch);
        // Turning the switch off leaves mCurrOption as it is but rebinds its row so the radio
        // unchecks; turning it on rebinds that row as checked and scrolls to it.
        mEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsSoundEnabled = isChecked;
                mAdapter.notifyItemChanged(mAdapter.getPos(mCurrOption));
                if (mIsSoundEnabled) {
                    scrollToCurr(true);
                }
            }
        });
        // Set after the listener is attached, so if this call changes the switch's state, the
        // listener runs once, stores the same value and refreshes the current row.
        mEnabledSwitch.setChecked(mIsSoundEnabled);

        Dialog d = getDialogBuilder()
                .setView(v)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no current option only the enabled flag is saved, and the
                        // previously stored option is left unchanged.
                        if (mCurrOption != null) {
                            mSoundOptionsManager.setSound(mType, mCurrOption.getId());
                        }

                        switch (mType) {
                            case TICK: {
                                mSettings.setSoundSettingEnabled(SoundSetting.TICKING, mIsSoundEnabled);
                                break;
                            }
                            case FINISH: {
                                mSettings.setSoundSettingEnabled(SoundSetting.FINISH, mIsSoundEnabled);
                                break;
                            }
                        }

                        sendResult();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the player made in onCreate, which played every preview.
        mSoundPlayer.destroy();
    }

    private void scrollToCurr(boolean smooth) {
        // getPos matches by option id; a null option gives -1.
        int pos = mAdapter.getPos(mCurrOption);
        if (smooth) {
            mRecyclerView.smoothScrollToPosition(pos);
        } else {
            mRecyclerView.scrollToPosition(pos);
        }
    }

    private void sendResult() {
        if (getTargetFragment() == null) {
            return;
        }

        Intent data = new Intent();
        // The result intent has no extras; the saved values are in SoundOptionsManager and
        // Settings.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        dismiss();
    }

    private static class Item {
        final SoundOption option;
        final String name;
        public Item(SoundOption option, String name) {
            this.option = option;
            this.name = name;
        }
    }

    private class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

        int getPos(SoundOption option) {
            if (option == null) return -1;
            for (int i = 0; i < mItems.size(); i++) {
                // Compares ids rather than references, so an option object returned by getSound
                // matches the equal option in the list.
                if (mItems.get(i).option.getId().equals(option.getId())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_sound_picker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Item item = mItems.get(position);
            // A row is checked only when sound is enabled and its id equals the current option's
            // id, so with the switch off no row shows as selected.
            holder.bind(item, position == getItemCount() - 1, mCurrOption != null && mIsSoundEnabled
                    && item.option.getId().equals(mCurrOption.getId()));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTitleTextView;
            private RadioButton mRadioButton;
            private View mSoundButton;
            private View mPanel;

            public ViewHolder(View v) {
                super(v);

                mTitleTextView = v.findViewById(R.id.settings_sound_picker_item_title_textView);
                mRadioButton = v.findViewById(R.id.settings_sound_picker_item_radioButton);
                mSoundButton = v.findViewById(R.id.settings_sound_picker_item_sound_button);
                mPanel = v.findViewById(R.id.settings_sound_picker_item_panel);
            }

            void bind(final Item item, boolean lastInGroup, boolean isCurrent) {
                final SoundOption option = item.option;
                mTitleTextView.setText(item.name);
                mRadioButton.setChecked(isCurrent);
                mSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview plays the option's sound through the shared player without
                        // changing the selection.
                        mSoundPlayer.play(option.getSoundRes(), true, false);
                    }
                });
                mPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row selects it and turns sound on. For example, with row 0
                        // current and the switch off, tapping row 3 rebinds row 0, then row 3, and
                        // scrolls to it. setChecked(true) then flips the switch, and its listener
                        // rebinds row 3 again and scrolls once more.
                        mIsSoundEnabled = true;
                        // The previous row is rebound only when mCurrOption is not the same object
                        // as the tapped option; the tapped row is always rebound below.
                        if (mCurrOption != option) {
                            int prevPos = getPos(mCurrOption);
                            notifyItemChanged(prevPos);
                        }
                        mCurrOption = option;
                        int pos = getPos(mCurrOption);
                        notifyItemChanged(pos);
                        scrollToCurr(true);
                        mEnabledSwitch.setChecked(true);
                    }
                });
            }
        }
    }
}
