/*
 * Builds the settings screen. onCreate fetches the shared Settings, RushTimeManager and
 * SoundOptionsManager instances, and onCreateView then loads stored values into the rows and
 * attaches listeners that write toggles straight back to Settings. Rows that need a choice
 * (increment mode, finish sound, tick sound, rush time) open a dialog fragment targeted at this
 * fragment with a request code. onActivityResult uses that code to refresh only the matching row.
 * The attack-mode toggle also shows or hides three dependent rows, and the options menu opens the
 * about screen, a feedback email or the store page.
 */
package com.lantaria.yourturntimer.controller.screens.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.settings.about.AboutActivity;
import com.lantaria.yourturntimer.controller.screens.settings.dialogs.IncrementModeDialogFragment;
import com.lantaria.yourturntimer.controller.screens.settings.dialogs.RushTimeDialogFragment;
import com.lantaria.yourturntimer.controller.screens.settings.dialogs.SoundPickerDialogFragment;
import com.lantaria.yourturntimer.controller.screens.settings.views.SettingsItemBasicView;
import com.lantaria.yourturntimer.controller.screens.settings.views.SettingsItemCheckView;
import com.lantaria.yourturntimer.controller.utils.IntentHelper;
import com.lantaria.yourturntimer.model.TimeFormatter;
import com.lantaria.yourturntimer.model.rush.RushTimeManager;
import com.lantaria.yourturntimer.model.settings.IncrementMode;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.settings.SoundSetting;
import com.lantaria.yourturntimer.model.sounds.SoundOption;
import com.lantaria.yourturntimer.model.sounds.SoundOptionsManager;

public class SettingsFragment extends Fragment {
    /**
     * Used only by the options menu to start the feedback email and store intents.
     */
    private IntentHelper mIntentHelper;

    /**
     * Shared model instances assigned in onCreate; onCreateView and every listener read them,
     * which relies on onCreate running before onCreateView in the fragment lifecycle.
     */
    private Settings mSettings;
    private RushTimeManager mRushTimeManager;
    private SoundOptionsManager mSoundOptionsManager;

    /**
     * The three rows that depend on attack mode are fields so the attack-mode listener can change
     * their visibility after onCreateView has returned.
     */
    private SettingsItemCheckView mHideSwitchItemView;
    private SettingsItemCheckView mSwitchOnPauseItemView;
    private SettingsItemCheckView mPauseOnCurrentItemView;
    /**
     * Rows whose subtitle is rewritten later by the update methods, either during setup or when a
     * dialog reports back through onActivityResult.
     */
    private SettingsItemBasicView mIncrementModeItem;
    private SettingsItemCheckView mSoundFinishItem;
    private SettingsItemCheckView mSoundTickItem;
    private SettingsItemCheckView mSoundControlsItem;
    private SettingsItemBasicView mRushTimeItem;

    /**
     * Fragment-manager tags. Each click handler first looks up its tag and returns if the dialog
     * already exists, so a double tap does not stack two copies.
     */
    private static final String DIALOG_INCREMENT_MODE = "incrementMode";
    private static final String DIALOG_SOUND = "sound";
    private static final String DIALOG_SOUND_FINISH = "soundFinish";
    private static final String DIALOG_SOUND_TICK = "soundTick";
    private static final String DIALOG_RUSH_TIME = "rushTime";

    /**
     * Request codes passed to setTargetFragment; onActivityResult switches on them to decide which
     * row to refresh.
     */
    private static final int REQUEST_INCREMENT_MODE = 10;
    private static final int REQUEST_SOUND = 11;
    private static final int REQUEST_SOUND_FINISH = 12;
    private static final int REQUEST_SOUND_TICK = 13;
    private static final int REQUEST_RUSH_TIME = 14;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        // getContext() is available here because onCreate runs after the fragment is attached.
        mSettings = Settings.getInstance(getContext());
        mSoundOptionsManager = SoundOptionsManager.getInstance(getContext());
        mIntentHelper = new IntentHelper(getContext());
        mRushTimeManager = RushTimeManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        final SettingsItemCheckView autoPlayItemView = rootView.findViewById(R.id.settings_autoplay_itemCheck);
        SettingsItemCheckView colorsItemView = rootView.findViewById(R.id.settings_colors_itemCheck);
        SettingsItemCheckView keepRunningItemView = rootView.findViewById(R.id.settings_keep_running_itemCheck);
        SettingsItemCheckView resetOnSwitchItemView = rootView.findViewById(R.id.settings_reset_on_switch_itemCheck);
        SettingsItemCheckView attackModeItemView = rootView.findViewById(R.id.settings_attack_mode_itemCheck);
        mHideSwitchItemView = rootView.findViewById(R.id.settings_hide_switch_itemCheck);
        mPauseOnCurrentItemView = rootView.findViewById(R.id.settings_pause_on_current_itemCheck);
        mSwitchOnPauseItemView = rootView.findViewById(R.id.settings_switch_on_pause_itemCheck);
        SettingsItemCheckView countUpItemView = rootView.findViewById(R.id.settings_count_up_itemCheck);
        SettingsItemCheckView confirmResetItemView = rootView.findViewById(R.id.settings_confirm_reset_itemCheck);
        mIncrementModeItem = rootView.findViewById(R.id.settings_increment_mode_itemBasic);
        SettingsItemCheckView showNumberItemView = rootView.findViewById(R.id.settings_show_number_itemCheck);
        SettingsItemCheckView resetOnFinishItemView = rootView.findViewById(R.id.settings_reset_on_finish_itemCheck);

        // For every toggle row the stored value is applied before setListener, so no listener is
        // attached yet while the initial state is loaded.
        autoPlayItemView.setChecked(mSettings.isAutoPlayEnabled());
        autoPlayItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setAutoPlayEnabled(checked);
            }
        });
        colorsItemView.setChecked(mSettings.isColorsEnabled());
        colorsItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setColorsEnabled(checked);
            }
        });

        keepRunningItemView.setChecked(mSettings.isKeepRunning());
        keepRunningItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setKeepRunning(checked);
            }
        });

        resetOnSwitchItemView.setChecked(mSettings.isResetOnSwitch());
        resetOnSwitchItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setResetOnSwitch(checked);
            }
        });

        resetOnFinishItemView.setChecked(mSettings.isResetOnFinish());
        resetOnFinishItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setResetOnFinish(checked);
            }
        });

        // Attack mode is saved first, and then the three update methods read it back from Settings
        // to show or hide the dependent rows. Calling them before the save would apply the
        // previous value.
        attackModeItemView.setChecked(mSettings.isAttackModeEnabled());
        attackModeItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setAttackModeEnabled(checked);
                updateHideSwitch();
                updateSwitchOnPause();
                updatePauseOnCurrent();
            }
        });

        countUpItemView.setChecked(mSettings.isCountUpEnabled());
        countUpItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setCountUpEnabled(checked);
            }
        });

        mHideSwitchItemView.setChecked(mSettings.isHideSwitchEnabled());
        mHideSwitchItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setHideSwitchEnabled(checked);
            }
        });
        // Applies the starting visibility from the stored attack-mode value; the dependent-row
        // fields were all assigned at the top, before any update method can run.
        updateHideSwitch();

        mPauseOnCurrentItemView.setChecked(mSettings.isPauseOnCurrentEnabled());
        mPauseOnCurrentItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setPauseOnCurrentEnabled(checked);
            }
        });
        updatePauseOnCurrent();

        mSwitchOnPauseItemView.setChecked(mSettings.isSwitchOnPauseEnabled());
        mSwitchOnPauseItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setSwitchOnPauseEnabled(checked);
            }
        });
        updateSwitchOnPause();

        confirmResetItemView.setChecked(mSettings.isConfirmResetEnabled());
        confirmResetItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setConfirmResetEnabled(checked);
            }
        });

        mIncrementModeItem.setListener(new SettingsItemBasicView.Listener() {
            @Override
            public void onSelected() {
                // The dialog goes into the activity's fragment manager, and setTargetFragment ties
                // it back to this fragment so its result arrives in onActivityResult under
                // REQUEST_INCREMENT_MODE.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.findFragmentByTag(DIALOG_INCREMENT_MODE) != null) return;
                // The current mode is passed as its int code so the picker can open with that mode
                // preselected.
                IncrementModeDialogFragment dialog = IncrementModeDialogFragment.getInstance(mSettings.getIncrementMode().getCode());
                dialog.setTargetFragment(SettingsFragment.this, REQUEST_INCREMENT_MODE);
                dialog.show(fm, DIALOG_INCREMENT_MODE);
            }
        });
        // Shows the stored mode's title as the subtitle before the user has opened any dialog.
        updateIncrementMode();

        showNumberItemView.setChecked(mSettings.isShowTimerNumber());
        showNumberItemView.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setShowTimerNumber(checked);
            }
        });

        // The finish-sound row takes a plain click rather than a check listener. This fragment
        // never writes the finish setting itself; after the picker returns RESULT_OK it only
        // re-reads Settings and SoundOptionsManager.
        mSoundFinishItem = rootView.findViewById(R.id.settings_sound_finish_itemCheck);
        mSoundFinishItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.findFragmentByTag(DIALOG_SOUND_FINISH) != null) return;
                final DialogFragment soundPickerDialog = SoundPickerDialogFragment.newInstance(SoundOption.Type.FINISH);
                soundPickerDialog.setTargetFragment(SettingsFragment.this, REQUEST_SOUND_FINISH);
                soundPickerDialog.show(fm, DIALOG_SOUND_FINISH);
            }
        });
        // With checking turned off the tick mark only mirrors the stored state, which
        // updateSoundFinishItem sets.
        mSoundFinishItem.setItemCheckable(false);
        updateSoundFinishItem();

        // Wired like the finish row, but with SoundOption.Type.TICK and its own tag and request
        // code so the two pickers stay apart.
        mSoundTickItem = rootView.findViewById(R.id.settings_sound_tick_itemCheck);
        mSoundTickItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.findFragmentByTag(DIALOG_SOUND_TICK) != null) return;
                final DialogFragment soundPickerDialog = SoundPickerDialogFragment.newInstance(SoundOption.Type.TICK);
                soundPickerDialog.setTargetFragment(SettingsFragment.this, REQUEST_SOUND_TICK);
                soundPickerDialog.show(fm, DIALOG_SOUND_TICK);
            }
        });
        mSoundTickItem.setItemCheckable(false);
        updateSoundTickItem();

        // Unlike finish and tick, the controls sound has no picker; it is a plain on/off toggle
        // written directly to Settings.
        mSoundControlsItem = rootView.findViewById(R.id.settings_sound_controls_itemCheck);
        mSoundControlsItem.setChecked(mSettings.isSoundSettingEnabled(SoundSetting.CONTROLS));
        mSoundControlsItem.setListener(new SettingsItemCheckView.Listener() {
            @Override
            public void onChecked(boolean checked) {
                mSettings.setSoundSettingEnabled(SoundSetting.CONTROLS, checked);
            }
        });

        // The rush-time dialog gets no argument from this fragment; after RESULT_OK the subtitle
        // is rebuilt from RushTimeManager.
        mRushTimeItem = rootView.findViewById(R.id.settings_rush_time_itemBasic);
        mRushTimeItem.setListener(new SettingsItemBasicView.Listener() {
            @Override
            public void onSelected() {
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.findFragmentByTag(DIALOG_RUSH_TIME) != null) return;
                final DialogFragment rushTimeDialog = RushTimeDialogFragment.getInstance();
                rushTimeDialog.setTargetFragment(SettingsFragment.this, REQUEST_RUSH_TIME);
                rushTimeDialog.show(fm, DIALOG_RUSH_TIME);
            }
        });
        updateRushTimeItem();

        return rootView;
    }

    /**
     * Reads the mode back from Settings rather than taking a parameter, so it must run after any
     * setIncrementMode call.
     */
    private void updateIncrementMode() {
        mIncrementModeItem.setSubtitle(IncrementModeStr.getTitle(getActivity(),
                mSettings.getIncrementMode()));
    }

    /**
     * The sound name is looked up only while FINISH is enabled. For example, with the setting off
     * the row is unchecked and the subtitle is the sound_disabled string.
     */
    private void updateSoundFinishItem() {
        boolean soundEnabled = mSettings.isSoundSettingEnabled(SoundSetting.FINISH);
        mSoundFinishItem.setChecked(soundEnabled);
        mSoundFinishItem.setSubtitle(soundEnabled
                ? getString(mSoundOptionsManager.getSound(SoundOption.Type.FINISH).getNameRes())
                : getString(R.string.sound_disabled));
    }

    /**
     * Same logic as the finish row, but the flag is SoundSetting.TICKING while the sound lookup
     * uses SoundOption.Type.TICK; the two enums are separate types.
     */
    private void updateSoundTickItem() {
        boolean soundEnabled = mSettings.isSoundSettingEnabled(SoundSetting.TICKING);
        mSoundTickItem.setChecked(soundEnabled);
        mSoundTickItem.setSubtitle(soundEnabled
                ? getString(mSoundOptionsManager.getSound(SoundOption.Type.TICK).getNameRes())
                : getString(R.string.sound_disabled));
    }

    /**
     * Any value of 0 or less counts as disabled. For example, 0 shows settings_rush_time_disabled,
     * while 90000 ms is passed to TimeFormatter.format with false as its second argument.
     */
    private void updateRushTimeItem() {
        long rushTime = mRushTimeManager.getRushTimeMs();
        mRushTimeItem.setSubtitle(rushTime > 0
                ? TimeFormatter.format(rushTime, false)
                : getString(R.string.settings_rush_time_disabled));
    }

    /**
     * All three visibility methods share one rule: visible only while attack mode is on, otherwise
     * GONE, so the row takes no layout space.
     */
    private void updateHideSwitch() {
        if (mSettings.isAttackModeEnabled()) {
            mHideSwitchItemView.setVisibility(View.VISIBLE);
        }
        else {
            mHideSwitchItemView.setVisibility(View.GONE);
        }
    }

    private void updatePauseOnCurrent() {
        if (mSettings.isAttackModeEnabled()) {
            mPauseOnCurrentItemView.setVisibility(View.VISIBLE);
        }
        else {
            mPauseOnCurrentItemView.setVisibility(View.GONE);
        }
    }

    private void updateSwitchOnPause() {
        if (mSettings.isAttackModeEnabled()) {
            mSwitchOnPauseItemView.setVisibility(View.VISIBLE);
        }
        else {
            mSwitchOnPauseItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds this fragment's items to the host's menu; this is reached only because of
     * setHasOptionsMenu in onCreate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_settings, menu);
    }

    /**
     * Returning true consumes the three handled items. Any other id falls through to super so
     * other handlers can process it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings_about:
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_settings_feedback:
                mIntentHelper.openEmailFeedback(getActivity());
                return true;
            case R.id.menu_settings_rate:
                mIntentHelper.openStore(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives results from the dialogs started above. A result other than RESULT_OK, such as a
     * cancel, leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_INCREMENT_MODE:
                if (resultCode != Activity.RESULT_OK) return;
                // The 0 default is never used, because hasExtra is checked first.
                if (data != null && data.hasExtra(IncrementModeDialogFragment.EXTRA_CODE)) {
                    int mode = data.getIntExtra(IncrementModeDialogFragment.EXTRA_CODE, 0);
                    // forCode turns the returned int back into the enum. The mode is saved first
                    // so that updateIncrementMode, which reads from Settings, shows the new title.
                    mSettings.setIncrementMode(IncrementMode.forCode(mode));
                    updateIncrementMode();
                }
                return;
            // The sound and rush-time results carry no data used here; the rows are simply re-read
            // from the model.
            case REQUEST_SOUND_FINISH:
                if (resultCode == Activity.RESULT_OK) {
                    updateSoundFinishItem();
                }
                return;
            case REQUEST_SOUND_TICK:
                if (resultCode == Activity.RESULT_OK) {
                    updateSoundTickItem();
                }
                return;
            case REQUEST_RUSH_TIME:
                if (resultCode == Activity.RESULT_OK) {
                    updateRushTimeItem();
                }
                return;
            default:
                // Request codes this fragment did not issue are handed to the base implementation.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
