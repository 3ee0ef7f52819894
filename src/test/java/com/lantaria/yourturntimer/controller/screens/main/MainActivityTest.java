/*
 * Robolectric tests that drive MainActivity through its toolbar menu, its timer rows and its
 * switch button, and then check both the screen and the shared TimerManager state. Time moves with
 * ShadowLooper.idleMainLooper, so running timers tick in fixed, repeatable steps. Sounds are
 * observed by reaching through reflection into the activity's SoundPool and reading its shadow's
 * playbacks. Settings, stored preferences and other singletons are changed between steps to see
 * how the screen reacts, and setUp resets the singletons so every test starts from the default
 * setup. launch() must run before any helper that uses mActivity or mController.
 */
package com.lantaria.yourturntimer.controller.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantaria.yourturntimer.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.Screens;
import com.lantaria.yourturntimer.Singletons;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.controller.screens.editor.EditRunningActivity;
import com.lantaria.yourturntimer.controller.screens.editor.EditSetupActivity;
import com.lantaria.yourturntimer.controller.screens.editor.views.TimePickerView;
import com.lantaria.yourturntimer.controller.screens.settings.SettingsActivity;
import com.lantaria.yourturntimer.controller.screens.timeline.TimelineActivity;
import com.lantaria.yourturntimer.controller.sound.soundpool.SoundManagerPoolImpl;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.meta.MetaStorage;
import com.lantaria.yourturntimer.model.rush.RushTimeManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.sounds.SoundOption;
import com.lantaria.yourturntimer.model.sounds.SoundOptionsManager;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context mContext;
    private Settings mSettings;
    private TimerManager mManager;
    /**
     * The controller is kept so that tests can move the activity through pause, stop, restart and
     * resume, as if the user left the screen and came back.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        Singletons.reset();
        mContext = RuntimeEnvironment.getApplication();
        mSettings = Settings.getInstance(mContext);
        mManager = TimerManagerImpl.getInstance(mContext);
    }

    private void launch() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        idle();
    }

    /**
     * Advances the fake clock by ms and runs every main-looper task due within that span,
     * including the timers' scheduled updates.
     */
    private static void elapse(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void menu(int id) {
        shadowOf(mActivity).clickMenuItem(id);
        idle();
    }

    private void playPause() {
        menu(R.id.main_menu_item_play_pause);
    }

    private View row(int index) {
        return Screens.row(mActivity, R.id.timers_recyclerView, index);
    }

    private String text(int index, int id) {
        return Screens.text(row(index), id);
    }

    /**
     * The click goes to the panel view inside the row, the view the tests treat as the tap target,
     * and not to the row itself.
     */
    private void tap(int index) {
        row(index).findViewById(R.id.timer_list_item_panel_view).performClick();
        idle();
    }

    private TextView switchButton() {
        return mActivity.findViewById(R.id.timer_switch_button);
    }

    private MenuItem playPauseItem() {
        // The item is read from the toolbar found by the appcompat action-bar id, so its title and
        // visibility are what is shown on screen.
        Toolbar toolbar = mActivity.findViewById(androidx.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(R.id.main_menu_item_play_pause);
    }

    private TimerManagerState state() {
        return mManager.getState();
    }

    private AlertDialog dialog(String tag) {
        return Screens.dialog(mActivity, tag);
    }

    private void yes(String tag) {
        dialog(tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int panelColor() {
        // The cast expects the panel's background to be a ColorDrawable; any other drawable would
        // throw ClassCastException here.
        return ((ColorDrawable) mActivity.findViewById(R.id.timer_bg_panel).getBackground()).getColor();
    }

    private int bgColor(String colorSetId) {
        // The expected colour is computed through the same ColorsManager and DisplayUtils path, so
        // tests only name the colour set id.
        return DisplayUtils.getBgColor(ColorsManager.getInstance(mContext).getColorSet(colorSetId));
    }

    /**
     * Fetches the private fields by name; renaming either field makes this throw
     * NoSuchFieldException. It also expects the activity's sound manager to be a
     * SoundManagerPoolImpl, because the second Field.get needs an object of that class.
     */
    private ShadowSoundPool sounds() throws ReflectiveOperationException {
        Field manager = MainActivity.class.getDeclaredField("mSoundManager");
        Field pool = SoundManagerPoolImpl.class.getDeclaredField("mSoundPool");
        manager.setAccessible(true);
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(manager.get(mActivity)));
    }

    private int soundRes(SoundOption.Type type) {
        // Looks up the resource of the sound currently chosen for the type, so the assertions
        // follow whatever sound the settings pick.
        return SoundOptionsManager.getInstance(mContext).getSound(type).getSoundRes();
    }

    @Test
    public void launchShowsTheSetUpsTimersAndTheSwitchButtonWithTheCurrentTimer() {
        launch();

        RecyclerView list = mActivity.findViewById(R.id.timers_recyclerView);
        // The default setup has two 30-second timers with the first one current. The switch button
        // shows the time, a line break and the numbered name, and it stays disabled until play.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1. Timer 1", text(0, R.id.timer_list_item_name));
        assertEquals("0:30.0", text(0, R.id.timer_list_item_time));
        assertEquals("2. Timer 2", text(1, R.id.timer_list_item_name));
        assertEquals("0:30.0\n1. Timer 1", switchButton().getText().toString());
        assertFalse(switchButton().isEnabled());
        assertEquals(bgColor("orange"), panelColor());
    }

    @Test
    public void playRunsTheTimeTheSwitchPassesTheTurnAndPauseStopsItWithClicks() throws Exception {
        launch();

        playPause();
        assertEquals("Pause", playPauseItem().getTitle().toString());
        elapse(1500);
        // 1.5 s after 30.0 should read 28.5. Only the "0:28." prefix is checked, so the test
        // tolerates the step size of the display updates.
        assertTrue(text(0, R.id.timer_list_item_time).startsWith("0:28."));
        assertTrue(switchButton().isEnabled());

        // The switch moves the turn to index 1. The button then shows Timer 2's full 0:30.0, and
        // the panel takes Timer 2's blue colour set.
        switchButton().performClick();
        idle();
        assertEquals(1, state().getCurrentIndex());
        assertEquals("0:30.0\n2. Timer 2", switchButton().getText().toString());
        assertEquals(bgColor("blue"), panelColor());

        elapse(500);
        playPause();
        assertEquals(Status.PAUSED, state().getStatus());
        // Timer 2 ran for 500 ms before the pause, so it reads 29.5, checked by its prefix.
        assertTrue(text(1, R.id.timer_list_item_time).startsWith("0:29."));
        assertEquals("Play", playPauseItem().getTitle().toString());
        assertFalse(switchButton().isEnabled());

        // The three actions (play, switch, pause) left two start-click playbacks and one
        // stop-click playback.
        ShadowSoundPool sounds = sounds();
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.sound_click_start).size());
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.sound_click_stop).size());
    }

    @Test
    public void attackModeTapPassesTheTurnOrPausesTheCurrentTimerAndHideSwitchHidesTheButton() {
        // Hide-switch is turned on before launch but has no visible effect yet. With attack mode
        // off, tapping another row does not pass the turn, and the button stays visible.
        mSettings.setHideSwitchEnabled(true);
        launch();
        playPause();
        tap(1);
        assertEquals(0, state().getCurrentIndex());
        assertEquals(View.VISIBLE, switchButton().getVisibility());

        mSettings.setAttackModeEnabled(true);
        // The setting changes while the screen is open, and the short elapse lets the screen apply
        // it before the button's visibility is read.
        elapse(100);
        assertEquals(View.GONE, switchButton().getVisibility());
        // In attack mode, tapping another timer passes the turn to it and keeps it running.
        // Tapping the timer that is already current pauses it.
        tap(1);
        assertEquals(1, state().getCurrentIndex());
        assertEquals(Status.RUNNING, state().getStatus());

        tap(1);
        assertEquals(Status.PAUSED, state().getStatus());
        assertEquals(1, state().getCurrentIndex());

        // With switch-on-pause on, pausing the current timer 1 by a tap also moves the turn on.
        // With only two timers, it wraps to index 0.
        mSettings.setSwitchOnPauseEnabled(true);
        playPause();
        tap(1);
        assertEquals(Status.PAUSED, state().getStatus());
        assertEquals(0, state().getCurrentIndex());

        // With pause-on-current off, tapping the current timer no longer pauses the game.
        mSettings.setPauseOnCurrentEnabled(false);
        playPause();
        tap(0);
        assertEquals(Status.RUNNING, state().getStatus());
    }

    @Test
    public void resetAsksFirstWhenConfirmIsOnAndResetsAtOnceWhenOff() {
        launch();
        playPause();
        elapse(1000);
        // With confirmation on by default, the menu only opens the dialog tagged "reset". The
        // state stays running until the dialog is confirmed, after which it is paused and back at
        // 0:30.0.
        menu(R.id.main_menu_item_reset);
        assertEquals(Status.RUNNING, state().getStatus());

        yes("reset");
        assertEquals(Status.PAUSED, state().getStatus());
        assertEquals("0:30.0", text(0, R.id.timer_list_item_time));

        mSettings.setConfirmResetEnabled(false);
        playPause();
        elapse(1000);
        menu(R.id.main_menu_item_reset);
        // With confirmation off there is no dialog, and the reset takes effect at once: timer 0 is
        // back to 30000 ms.
        assertNull(dialog("reset"));
        assertEquals(30000, state().getTimers().get(0).getCurrentTime());
    }

    @Test
    public void longPressOpensTheTimeDialogAndSaveChangesTheShownTime() {
        launch();
        // A long click on the panel opens the running-time dialog, titled with the numbered timer
        // name. Setting 75000 ms there is shown as 1:15.
        row(1).findViewById(R.id.timer_list_item_panel_view).performLongClick();
        idle();

        AlertDialog dialog = dialog("runningTime");
        TextView title = dialog.findViewById(R.id.dialog_edit_timer_running_time_title_textView);
        assertEquals("2. Timer 2", title.getText().toString());
        TimePickerView picker = dialog.findViewById(R.id.dialog_edit_timer_running_time_title_timePicker);
        picker.setTime(75000);
        yes("runningTime");

        assertEquals("1:15", text(1, R.id.timer_list_item_time));
        assertEquals(75000, state().getTimers().get(1).getCurrentTime());
    }

    @Test
    public void tickingFasterNearerZeroWithinTheRushTimeFinishSoundAndNoPlayOnceAllRanOut() throws Exception {
        // The rush time of 60 s is longer than the 30 s timer, so ticking applies from the start.
        // Pausing and resuming after 20 s leaves 10 s on the timer. Both recorded rates fit rate =
        // 1 + (1 − remaining / rush): 30 s of 60 gives 1.5, and 10 s gives 1 + 5/6.
        RushTimeManager.getInstance(mContext).setRushTimeMs(60000L);
        launch();
        ShadowSoundPool sounds = sounds();
        int tick = soundRes(SoundOption.Type.TICK);

        playPause();
        elapse(20000);
        playPause();
        playPause();
        List<ShadowSoundPool.Playback> ticks = sounds.getResourcePlaybacks(tick);
        assertEquals(2, ticks.size());
        assertEquals(1.5f, ticks.get(0).rate, 0.01f);
        assertEquals(1f + 5f / 6, ticks.get(1).rate, 0.01f);

        // The last 10 s run timer 0 out, which plays the finish sound.
        elapse(10000);
        assertTrue(sounds.wasResourcePlayed(soundRes(SoundOption.Type.FINISH)));

        // A rush time of 0 turns ticking off. clearPlayed empties the record, so the check sees
        // only playbacks after this point.
        RushTimeManager.getInstance(mContext).setRushTimeMs(0L);
        sounds.clearPlayed();
        playPause();
        elapse(1000);
        assertFalse(sounds.wasResourcePlayed(tick));

        // The 31 s in total exceed timer 2's 30 s, so every timer has run out. The game is
        // finished and the play/pause item is hidden.
        elapse(30000);
        assertEquals(Status.FINISHED, state().getStatus());
        assertFalse(playPauseItem().isVisible());
    }

    @Test
    public void finishSoundPlaysOncePerRunOutTimerAlsoWhenResetOnFinishRefillsIt() throws Exception {
        // Three 2-second timers with no increment; the same InitialTimer object is used for all
        // three. With reset-on-finish, timer 0 runs out within 2.5 s, the turn moves to 1, and
        // timer 0 is refilled to 0:02.0 with one finish sound.
        InitialTimer timer = new InitialTimer("T", 2000, "blue", 0);
        mManager.setInitialTimers(Arrays.asList(timer, timer, timer));
        mSettings.setResetOnFinish(true);
        launch();
        ShadowSoundPool sounds = sounds();
        int finish = soundRes(SoundOption.Type.FINISH);

        playPause();
        elapse(2500);
        assertEquals(1, state().getCurrentIndex());
        assertEquals("0:02.0", text(0, R.id.timer_list_item_time));
        assertEquals(1, sounds.getResourcePlaybacks(finish).size());

        mSettings.setResetOnFinish(false);
        playPause();
        elapse(5000);
        assertEquals(2, state().getCurrentIndex());
        // With reset-on-finish off, the next run-out adds exactly one more finish playback, and
        // the turn ends at index 2.
        assertEquals(2, sounds.getResourcePlaybacks(finish).size());
    }

    @Test
    public void leavingTheScreenPausesTheGameUnlessKeepRunningIsOn() {
        launch();
        playPause();
        // pause() then stop() is how a test leaves the screen. Without keep-running, the game is
        // paused.
        mController.pause().stop();
        assertEquals(Status.PAUSED, state().getStatus());

        mController.restart().resume();
        mSettings.setKeepRunning(true);
        playPause();
        mController.pause().stop();
        assertEquals(Status.RUNNING, state().getStatus());
    }

    @Test
    public void menuOpensTheEditorsTheTimelineAndTheSettings() {
        launch();
        // The two arrays pair by index: menu item i must start screen i. getNextStartedActivity
        // removes the intent it returns, so each check sees only the intent from its own click.
        int[] items = {R.id.main_menu_item_edit_running, R.id.main_menu_item_edit_setup,
                R.id.main_menu_item_timeline, R.id.main_menu_item_settings};
        Class<?>[] screens = {EditRunningActivity.class, EditSetupActivity.class,
                TimelineActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backOnTheScreenTheTableShowsWhatChangedMeanwhile() {
        launch();
        // All four changes happen while the activity is stopped, so the assertions prove the table
        // reloads on resume. Count-up shows 0:00.0, the number prefix is gone, and the edited name
        // and colour set appear.
        mController.pause().stop();
        mSettings.setCountUpEnabled(true);
        mSettings.setShowTimerNumber(false);
        mManager.editRunningTimer(0, "Bob", "green", 0);
        mController.restart().resume();

        assertEquals("Bob", text(0, R.id.timer_list_item_name));
        assertEquals("0:00.0", text(0, R.id.timer_list_item_time));
        assertEquals("Timer 2", text(1, R.id.timer_list_item_name));
        assertEquals(bgColor("green"), panelColor());
    }

    @Test
    public void rateQuestionComesOnceAfterEnoughStopsAndDaysAndYesOpensTheStore() {
        // The review logic's stored values are written straight into its preferences. commit()
        // writes synchronously, so they are in place before launch reads them. With the first
        // launch set to now, two stop cycles bring no question.
        SharedPreferences prefs = mContext.getSharedPreferences("meta", Context.MODE_PRIVATE);
        prefs.edit().putString("firstVersion", "1.4.9").putLong("firstLaunchTime", System.currentTimeMillis())
                .putInt("timersStopsReviewRequest", 8).commit();
        launch();

        for (int i = 0; i < 2; i++) {
            playPause();
            playPause();
            assertNull(dialog("rate"));
        }

        // Moving the first launch three days back lets the next stop cycle open the dialog tagged
        // "rate". Confirming it starts a view intent for the store page of this package and
        // records a last review request.
        prefs.edit().putLong("firstLaunchTime", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        playPause();
        playPause();
        yes("rate");

        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + mContext.getPackageName(), store.getDataString());
        assertNotEquals(0, MetaStorage.getInstance(mContext).getLastReviewRequest());

        // Even with a higher stop count, no second question appears once a review request has been
        // recorded.
        prefs.edit().putInt("timersStopsReviewRequest", 20).commit();
        playPause();
        playPause();
        assertNull(dialog("rate"));
    }
}
