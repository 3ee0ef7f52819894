/*
 * Checks the set-up editor, which changes the initial timers of a game rather than the one in
 * progress; a save there starts a new game from the changed set-up. Each test resets the
 * singletons, shapes the initial timers through the manager or the screens, then drives the list
 * through rows, checkboxes and menu items. Edits pass through TimerEditActivity, or through the
 * presets screen for loading, and return by activity result. Reading the manager again after
 * another reset checks that the set-up is stored, not only held in memory.
 */
package com.lantaria.yourturntimer.controller.screens.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lantaria.yourturntimer.Screens.idle;
import static com.lantaria.yourturntimer.Screens.returnResult;
import static com.lantaria.yourturntimer.Screens.startedForResult;
import static com.lantaria.yourturntimer.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.Screens;
import com.lantaria.yourturntimer.Singletons;
import com.lantaria.yourturntimer.controller.screens.editor.presets.TimersPresetsActivity;
import com.lantaria.yourturntimer.controller.screens.editor.timer.TimerEditActivity;
import com.lantaria.yourturntimer.controller.screens.editor.views.TimePickerView;
import com.lantaria.yourturntimer.controller.screens.main.MainActivity;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.presets.TimersPresetManager;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditSetupFragmentTest {

    /**
     * The shared timer manager, used both to prepare initial timers and to check what the screens
     * saved.
     */
    private TimerManager mTimerManager;

    @Before
    public void setUp() {
        // Clears the singletons left by earlier tests, so the manager starts from the default
        // two-timer set-up.
        Singletons.reset();
        mTimerManager = TimerManagerImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    private static View row(Activity activity, int position) {
        // This list has no header row, so a timer's index is its adapter position.
        return Screens.row(activity, R.id.edit_setup_recyclerView, position);
    }

    private static int rowCount(Activity activity) {
        // Counts through the adapter, so rows not yet bound are counted too.
        return ((RecyclerView) activity.findViewById(R.id.edit_setup_recyclerView)).getAdapter().getItemCount();
    }

    private Activity openSetup() {
        return Robolectric.buildActivity(EditSetupActivity.class).setup().get();
    }

    private void setTimers(String... names) {
        // Timer i gets 10000 * (i + 1) ms: A is 10000, B 20000 and C 30000, all blue with no
        // increment.
        InitialTimer[] timers = new InitialTimer[names.length];
        for (int i = 0; i < names.length; i++)
            timers[i] = new InitialTimer(names[i], 10000 * (i + 1), "blue", 0);
        mTimerManager.setInitialTimers(Arrays.asList(timers));
    }

    private static void checkRow(Activity setup, int position) {
        // Each click toggles that row's selection, so clicking a row twice would clear it again.
        row(setup, position).findViewById(R.id.edit_setup_list_item_checkBox).performClick();
    }

    private static boolean menuItemVisible(Activity activity, int id) {
        // Reads the options menu as last built, which shows whether a change of selection has
        // updated the menu.
        return shadowOf(activity).getOptionsMenu().findItem(id).isVisible();
    }

    /**
     * On the started TimerEditActivity: sets time and increment, saves and feeds the result back
     * to the set-up editor.
     */
    private static void saveTimerEdit(Activity setup, Activity edit, long time, long increment) {
        ((TimePickerView) edit.findViewById(R.id.edit_timer_timePicker)).setTime(time);
        // One click turns the increment on; this relies on it being off when the editor opens, as
        // it is for every timer these tests make.
        edit.findViewById(R.id.edit_timer_increment_checkBox).performClick();
        ((TimePickerView) edit.findViewById(R.id.edit_timer_increment_timePicker)).setTime(increment);
        shadowOf(edit).clickMenuItem(R.id.timer_edit_menu_item_save);
        returnResult(setup, edit);
    }

    @Test
    public void tappedTimerIsEditedAndNewGameShowsOnMainScreen() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // A second of looper time lets the game run, so the first timer would show less than 30000
        // ms if the set-up change did not start a new game.
        mTimerManager.start();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        shadowOf(main).clickMenuItem(R.id.main_menu_item_edit_setup);
        Intent setupIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditSetupActivity.class.getName(), setupIntent.getComponent().getClassName());
        // The main screen is stopped as when another screen covers it, so that restart().resume()
        // can bring it back later.
        mainController.pause().stop();
        Activity setup = Robolectric.buildActivity(EditSetupActivity.class, setupIntent).setup().get();

        // Position 1 is the default second timer, whose editor opens with the name "Timer 2".
        row(setup, 1).performClick();
        Activity edit = startedForResult(setup, TimerEditActivity.class);
        EditText name = edit.findViewById(R.id.edit_timer_editText);
        assertEquals("Timer 2", name.getText().toString());
        name.setText("Alice");
        // Colour position 2 is the one saved as "red"; 95000 ms then shows as "1:35" and 5000 ms
        // as "+0:05".
        Screens.row(edit, R.id.edit_timer_colors_recyclerView, 2).findViewById(R.id.colorset_item_color_view).performClick();
        saveTimerEdit(setup, edit, 95000, 5000);

        View changed = row(setup, 1);
        assertEquals("Alice", text(changed, R.id.edit_setup_list_item_name_textView));
        assertEquals("1:35", text(changed, R.id.edit_setup_list_item_time_textView));
        assertEquals("+0:05", text(changed, R.id.edit_setup_list_item_increment_textView));
        int red = ColorsManager.getInstance(setup).getColorSet("red").getBaseColor();
        // The row's swatch is compared with the base colour of the "red" set, not with a fixed
        // value.
        assertEquals(red, ((ColorDrawable) changed.findViewById(R.id.edit_setup_list_item_color_view).getBackground()).getColor());

        InitialTimer timer = mTimerManager.getInitialTimers().get(1);
        assertEquals(Arrays.asList("Alice", 95000L, "red", 5000L),
                Arrays.asList(timer.getName(), timer.getTime(), timer.getColorSetId(), timer.getIncrement()));
        // The first timer is back at its full 30000 ms: the second it ran before the save was
        // dropped when the new game began.
        assertEquals(30000, mTimerManager.getState().getTimers().get(0).getCurrentTime());

        mainController.restart().resume();
        View mainRow = Screens.row(main, R.id.timers_recyclerView, 1);
        assertTrue(text(mainRow, R.id.timer_list_item_name).contains("Alice"));
    }

    @Test
    public void colourAndTimesChosenBeforeTheEditorIsRecreatedAreTheOnesSaved() {
        setTimers("A");
        Activity setup = openSetup();
        row(setup, 0).performClick();
        // peek leaves the intent recorded, so returnResult can still take it after the editor has
        // been recreated.
        Intent intent = shadowOf(setup).peekNextStartedActivityForResult().intent;
        ActivityController<TimerEditActivity> edit = Robolectric.buildActivity(TimerEditActivity.class, intent).setup();
        Screens.row(edit.get(), R.id.edit_timer_colors_recyclerView, 2).findViewById(R.id.colorset_item_color_view).performClick();
        ((TimePickerView) edit.get().findViewById(R.id.edit_timer_timePicker)).setTime(95000);
        edit.get().findViewById(R.id.edit_timer_increment_checkBox).performClick();
        ((TimePickerView) edit.get().findViewById(R.id.edit_timer_increment_timePicker)).setTime(5000);
        // recreate destroys the editor and builds a new one from its saved state; the save below
        // must still hold the red colour, 95000 ms and 5000 ms.
        edit.recreate();
        shadowOf(edit.get()).clickMenuItem(R.id.timer_edit_menu_item_save);
        // edit.get() now returns the new instance, which is the one that finishes and carries the
        // result.
        returnResult(setup, edit.get());
        InitialTimer timer = mTimerManager.getInitialTimers().get(0);
        assertEquals(Arrays.asList(95000L, "red", 5000L), Arrays.asList(timer.getTime(), timer.getColorSetId(), timer.getIncrement()));
    }

    @Test
    public void checkedTimersGetTimeAndIncrementTogether() {
        setTimers("A", "B", "C");
        Activity setup = openSetup();
        // The group-edit item stays hidden until at least one row is checked.
        assertFalse(menuItemVisible(setup, R.id.edit_setup_menu_item_edit_selected));
        checkRow(setup, 0);
        checkRow(setup, 2);
        assertTrue(menuItemVisible(setup, R.id.edit_setup_menu_item_edit_selected));

        shadowOf(setup).clickMenuItem(R.id.edit_setup_menu_item_edit_selected);
        Activity edit = startedForResult(setup, TimerEditActivity.class);
        // Editing several timers at once hides the name field, since names stay per timer.
        assertEquals(View.GONE, edit.findViewById(R.id.edit_timer_editText).getVisibility());
        saveTimerEdit(setup, edit, 60000, 2000);

        List<InitialTimer> timers = mTimerManager.getInitialTimers();
        for (int i = 0; i < 3; i++) {
            InitialTimer timer = timers.get(i);
            boolean edited = i != 1;
            // Only the checked A and C get 60000 ms and a 2000 ms increment; B keeps 20000 ms and
            // 0, and every name and colour is unchanged.
            assertEquals(Arrays.asList("ABC".substring(i, i + 1), edited ? 60000L : 20000L, "blue", edited ? 2000L : 0L),
                    Arrays.asList(timer.getName(), timer.getTime(), timer.getColorSetId(), timer.getIncrement()));
        }
        assertEquals("1:00", text(row(setup, 2), R.id.edit_setup_list_item_time_textView));
        // Saving clears the selection, so the group-edit item hides again.
        assertFalse(menuItemVisible(setup, R.id.edit_setup_menu_item_edit_selected));
    }

    @Test
    public void addedTimerTakesDefaultsNumberedNameAndColourOfItsPosition() {
        Activity setup = openSetup();
        // The default set-up has two timers, so the added one lands at index 2: "Timer 3", 30000
        // ms, and the colour ColorsManager gives for position 2.
        shadowOf(setup).clickMenuItem(R.id.edit_setup_menu_item_add);

        List<InitialTimer> timers = mTimerManager.getInitialTimers();
        assertEquals(3, timers.size());
        InitialTimer added = timers.get(2);
        assertEquals(Arrays.asList("Timer 3", 30000L, ColorsManager.getInstance(setup).getColorSetIdForPos(2), 0L),
                Arrays.asList(added.getName(), added.getTime(), added.getColorSetId(), added.getIncrement()));
        assertEquals("Timer 3", text(row(setup, 2), R.id.edit_setup_list_item_name_textView));
        // The running state also holds three timers, so adding a timer rebuilt the game at once.
        assertEquals(3, mTimerManager.getState().getTimers().size());
    }

    @Test
    public void setUpMadeInTheEditorIsWhatTheMainScreenShowsAfterANewStart() {
        Activity setup = openSetup();
        shadowOf(setup).clickMenuItem(R.id.edit_setup_menu_item_add);
        row(setup, 0).performClick();
        Activity edit = startedForResult(setup, TimerEditActivity.class);
        ((EditText) edit.findViewById(R.id.edit_timer_editText)).setText("Alice");
        saveTimerEdit(setup, edit, 95000, 5000);

        // After a second reset the main screen must read the set-up back from storage: the added
        // timer is still there, and the edited first timer shows as "1. Alice".
        Singletons.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.timers_recyclerView)).getAdapter().getItemCount());
        assertEquals("1. Alice", text(Screens.row(main, R.id.timers_recyclerView, 0), R.id.timer_list_item_name));
    }

    @Test
    public void removingCheckedTimersAlwaysKeepsOne() {
        setTimers("A", "B", "C");
        Activity setup = openSetup();
        checkRow(setup, 1);
        // Removing the checked B leaves A and C, so C moves up to position 1.
        shadowOf(setup).clickMenuItem(R.id.edit_setup_menu_item_remove_selected);
        assertEquals(2, rowCount(setup));
        assertEquals("C", text(row(setup, 1), R.id.edit_setup_list_item_name_textView));

        checkRow(setup, 0);
        checkRow(setup, 1);
        // With both remaining rows checked, the removal still leaves one timer, and it is A, the
        // first.
        shadowOf(setup).clickMenuItem(R.id.edit_setup_menu_item_remove_selected);
        assertEquals(1, rowCount(setup));
        assertEquals(1, mTimerManager.getInitialTimers().size());
        assertEquals("A", mTimerManager.getInitialTimers().get(0).getName());
    }

    @Test
    public void loadedPresetReplacesTheListAndOutlivesANewStart() {
        setTimers("A", "B", "C");
        // Saves the A, B, C set-up as a preset named "Three" before replacing it with a single
        // timer X.
        TimersPresetManager.getInstance(RuntimeEnvironment.getApplication()).savePreset("Three", "");
        setTimers("X");
        Activity setup = openSetup();

        shadowOf(setup).clickMenuItem(R.id.edit_setup_menu_item_load_preset);
        TimersPresetsActivity presets = startedForResult(setup, TimersPresetsActivity.class);
        Screens.row(presets, R.id.preset_load_recyclerView, 0).findViewById(R.id.preset_load_item_panel).performClick();
        // Tapping the preset opens a confirmation dialog tagged "load"; only its positive button
        // loads the preset, and idle runs what the tap posts.
        Screens.dialog(presets, "load").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        returnResult(setup, presets);

        assertEquals(3, rowCount(setup));
        assertEquals("C", text(row(setup, 2), R.id.edit_setup_list_item_name_textView));

        Singletons.reset();
        // After another reset a newly built manager still has three timers, so loading the preset
        // also stored it as the set-up.
        assertEquals(3, TimerManagerImpl.getInstance(setup).getState().getTimers().size());
    }
}
