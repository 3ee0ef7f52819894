package com.lantaria.yourturntimer.controller.screens.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.ConfirmationDialogFragment;
import com.lantaria.yourturntimer.controller.screens.editor.EditRunningActivity;
import com.lantaria.yourturntimer.controller.screens.editor.EditSetupActivity;
import com.lantaria.yourturntimer.controller.screens.editor.timer.dialogs.TimerRunningTimeDialogFragment;
import com.lantaria.yourturntimer.controller.screens.main.fragments.TimerDependantFragment;
import com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay.TimerDisplayFragment;
import com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay.tabledisplay.TimerTableFragment;
import com.lantaria.yourturntimer.controller.screens.settings.SettingsActivity;
import com.lantaria.yourturntimer.controller.screens.timeline.TimelineActivity;
import com.lantaria.yourturntimer.controller.sound.SoundManager;
import com.lantaria.yourturntimer.controller.sound.soundpool.SoundManagerPoolImpl;
import com.lantaria.yourturntimer.controller.utils.IntentHelper;
import com.lantaria.yourturntimer.model.meta.MetaStorage;
import com.lantaria.yourturntimer.model.rush.RushTimeManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.TimerListener;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;

import java.util.List;

/**
 * Launcher screen: hosts TimerTableFragment, feeds it the engine state while visible and turns
 * the user's input (action bar, switch button, taps on timers) into engine calls and sounds.
 */
public class MainActivity extends AppCompatActivity implements
        TimerDisplayFragment.OnSwitchPressedListener,
        TimerDependantFragment.FragmentUpdateRequestListener,
        ConfirmationDialogFragment.Listener {

    private static final int REQUEST_RESET = 1;
    private static final int REQUEST_RATE = 2;

    private static final String DIALOG_RESET = "reset";
    private static final String DIALOG_RATE = "rate";
    private static final String DIALOG_RUNNING_TIME = "runningTime";

    /** The rate question is asked once, after this many stops by the user... */
    private static final int REVIEW_REQUEST_MIN_STOPS = 10;
    /** ...and not before this long after the first launch. */
    private static final long REVIEW_REQUEST_MIN_AGE_MS = 2L * 24 * 60 * 60 * 1000;

    /** SoundPool accepts playback rates from 0.5 to 2.0. */
    private static final float TICKING_RATE_MIN = 0.5f;
    private static final float TICKING_RATE_MAX = 2f;

    private TimerManager mTimerManager;
    private Settings mSettings;
    private MetaStorage mMetaStorage;
    private SoundManager mSoundManager;

    /** The state seen last, to find timers that have just run out; null until the first one. */
    private TimerManagerState mLastState;

    private MenuItem mPlayPauseMenuItem;
    /** The status the play/pause item shows now, so the item is changed only when it differs. */
    private TimerManagerState.Status mMenuStatus;

    private final TimerListener mTimerListener = new TimerListener() {
        @Override
        public void onChanged(TimerManagerState state) {
            onTimerStateChanged(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTimerManager = TimerManagerImpl.getInstance(this);
        mSettings = Settings.getInstance(this);
        mMetaStorage = MetaStorage.getInstance(this);
        mSoundManager = new SoundManagerPoolImpl(this);

        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(R.id.main_fragment_container) == null) {
            manager.beginTransaction()
                    .add(R.id.main_fragment_container, new TimerTableFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLastState = null;
        mTimerManager.addListener(mTimerListener);
        onTimerStateChanged(mTimerManager.getState());
    }

    @Override
    protected void onStop() {
        mTimerManager.removeListener(mTimerListener);
        mSoundManager.setTicking(false, 1f);

        // A configuration change recreates the screen at once, so the game goes on through it.
        if (!mSettings.isKeepRunning() && !isChangingConfigurations()
                && mTimerManager.getState().getStatus() == TimerManagerState.Status.RUNNING) {
            mTimerManager.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mSoundManager.destroy();
        super.onDestroy();
    }

    private void onTimerStateChanged(TimerManagerState state) {
        checkTimesUp(mLastState, state);
        updateTicking(state);
        mLastState = state;

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // The fragment's views exist only between onCreateView and onDestroyView.
        if (fragment instanceof TimerDependantFragment && fragment.getView() != null) {
            ((TimerDependantFragment) fragment).update(state);
        }

        updatePlayPauseMenuItem(state.getStatus());
    }

    /**
     * Plays the times-up sound once when a timer runs out: it was neither finished nor at zero in
     * the previous state and now either is, or has spent all the time it had (a timer that "reset
     * on finish" refills is never seen at zero). States with a different number of timers are not
     * compared.
     */
    private void checkTimesUp(TimerManagerState oldState, TimerManagerState newState) {
        if (oldState == null) return;

        List<TimerManagerState.Timer> oldTimers = oldState.getTimers();
        List<TimerManagerState.Timer> newTimers = newState.getTimers();
        if (oldTimers.size() != newTimers.size()) return;

        for (int i = 0; i < newTimers.size(); i++) {
            TimerManagerState.Timer oldTimer = oldTimers.get(i), newTimer = newTimers.get(i);
            boolean spentAll = newTimer.getTotalTime() - oldTimer.getTotalTime() >= oldTimer.getCurrentTime();
            if (!isOut(oldTimer) && (isOut(newTimer) || spentAll)) {
                mSoundManager.onTimesUp();
                return;
            }
        }
    }

    private static boolean isOut(TimerManagerState.Timer timer) {
        return timer.isFinished() || timer.getCurrentTime() <= 0;
    }

    /**
     * Ticks while the current timer runs within the rush time, faster as its time nears zero:
     * rate 1 at the start of the rush time up to 2 at zero. A rush time of 0 or less turns
     * ticking off.
     */
    private void updateTicking(TimerManagerState state) {
        long rushTime = RushTimeManager.getInstance(this).getRushTimeMs();

        if (state.getStatus() == TimerManagerState.Status.RUNNING && rushTime > 0) {
            long timeLeft = state.getCurrentTimer().getCurrentTime();
            if (timeLeft > 0 && timeLeft <= rushTime) {
                float rate = 1f + (1f - (float) timeLeft / rushTime);
                rate = Math.max(TICKING_RATE_MIN, Math.min(TICKING_RATE_MAX, rate));
                mSoundManager.setTicking(true, rate);
                return;
            }
        }

        mSoundManager.setTicking(false, 1f);
    }

    @Override
    public void updateFragment(TimerDependantFragment fragment) {
        fragment.update(mTimerManager.getState());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        mPlayPauseMenuItem = menu.findItem(R.id.main_menu_item_play_pause);
        mMenuStatus = null;
        updatePlayPauseMenuItem(mTimerManager.getState().getStatus());
        return true;
    }

    /**
     * Play while paused, pause while running, hidden when every timer has run out.
     */
    private void updatePlayPauseMenuItem(TimerManagerState.Status status) {
        if (mPlayPauseMenuItem == null || status == mMenuStatus) return;
        mMenuStatus = status;

        mPlayPauseMenuItem.setVisible(status != TimerManagerState.Status.FINISHED);
        mPlayPauseMenuItem.setTitle(status == TimerManagerState.Status.RUNNING ?
                R.string.main_menu_pause : R.string.main_menu_play);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.main_menu_item_play_pause) {
            onPlayPauseSelected();
            return true;
        } else if (id == R.id.main_menu_item_reset) {
            onResetSelected();
            return true;
        } else if (id == R.id.main_menu_item_edit_running) {
            startActivity(new Intent(this, EditRunningActivity.class));
            return true;
        } else if (id == R.id.main_menu_item_edit_setup) {
            startActivity(new Intent(this, EditSetupActivity.class));
            return true;
        } else if (id == R.id.main_menu_item_timeline) {
            startActivity(new Intent(this, TimelineActivity.class));
            return true;
        } else if (id == R.id.main_menu_item_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onPlayPauseSelected() {
        TimerManagerState.Status status = mTimerManager.getState().getStatus();
        if (status == TimerManagerState.Status.RUNNING) {
            pauseByUser();
        } else if (status == TimerManagerState.Status.PAUSED) {
            mTimerManager.start();
            mSoundManager.onTimerPlay();
        }
    }

    /**
     * A stop the user asked for: pauses, clicks and counts towards the rate question.
     */
    private void pauseByUser() {
        mTimerManager.pause();
        mSoundManager.onTimerStop();
        onTimerStoppedByUser();
    }

    private void onResetSelected() {
        if (!mSettings.isConfirmResetEnabled()) {
            reset();
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(DIALOG_RESET) != null) return;

        ConfirmationDialogFragment.getInstance(getString(R.string.main_reset_message),
                getString(R.string.main_reset_yes), REQUEST_RESET, true, null)
                .show(manager, DIALOG_RESET);
    }

    private void reset() {
        mTimerManager.reset();
    }

    @Override
    public void onConfirmationResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == REQUEST_RESET) {
            reset();
        } else if (requestCode == REQUEST_RATE) {
            new IntentHelper(this).openStore(this);
        }
    }

    @Override
    public void onSwitchPressed() {
        mTimerManager.switchToNext();
        mSoundManager.onTimerSwitched();
    }

    /**
     * Attack mode only (the fragment filters the rest). A tap on another timer passes the turn to
     * it. A tap on the running current timer pauses it when "pause on current" is on, and with
     * "switch on pause" also passes the turn to the next timer.
     */
    @Override
    public void onNextTimerSelected(TimerManagerState.Timer nextTimer) {
        TimerManagerState state = mTimerManager.getState();

        if (nextTimer.getPosition() != state.getCurrentIndex()) {
            mTimerManager.switchTo(nextTimer.getPosition());
            mSoundManager.onTimerSwitched();
            return;
        }

        if (state.getStatus() == TimerManagerState.Status.RUNNING && mSettings.isPauseOnCurrentEnabled()) {
            if (mSettings.isSwitchOnPauseEnabled()) {
                // The turn is passed while running, so it ends as a regular turn does.
                mTimerManager.switchToNext();
            }
            pauseByUser();
        }
    }

    @Override
    public void onTimerLongSelected(TimerManagerState.Timer timer) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(DIALOG_RUNNING_TIME) != null) return;

        // The dialog applies the new time itself; the engine then notifies the listener.
        TimerRunningTimeDialogFragment.getInstance(timer).show(manager, DIALOG_RUNNING_TIME);
    }

    /**
     * Counts the stop and, once enough stops and days have passed, asks a single time whether to
     * rate the app.
     */
    private void onTimerStoppedByUser() {
        int stops = mMetaStorage.getTimersStopsAfterLastReviewRequest() + 1;
        mMetaStorage.setTimersStopsAfterLastReviewRequest(stops);

        long now = System.currentTimeMillis();
        if (mMetaStorage.getLastReviewRequest() != 0 || stops < REVIEW_REQUEST_MIN_STOPS
                || now - mMetaStorage.getFirstLaunchTime() < REVIEW_REQUEST_MIN_AGE_MS) {
            return;
        }

        ConfirmationDialogFragment.getInstance(getString(R.string.main_rate_message),
                getString(R.string.main_rate_yes), REQUEST_RATE, true, null)
                .show(getSupportFragmentManager(), DIALOG_RATE);

        mMetaStorage.setLastReviewRequest(now);
        mMetaStorage.setTimersStopsAfterLastReviewRequest(0);
    }
}
