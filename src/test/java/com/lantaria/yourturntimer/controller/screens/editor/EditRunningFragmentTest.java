/*
 * Checks the editor of the running game, which opens from the main screen's menu and changes
 * timers of the current game in place. Each test resets the singletons and takes the timer manager
 * the screens share, optionally prepares it directly, then opens the editor above a stopped main
 * screen. Rows are driven through click and editTimer; editTimer passes through the timer editor
 * and hands its result back. Afterwards restart().resume() brings the main screen back so its list
 * and switch button can be checked against the manager.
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

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.Screens;
import com.lantaria.yourturntimer.Singletons;
import com.lantaria.yourturntimer.controller.screens.editor.timer.TimerEditActivity;
import com.lantaria.yourturntimer.controller.screens.editor.views.TimePickerView;
import com.lantaria.yourturntimer.controller.screens.main.MainActivity;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class EditRunningFragmentTest {

    /**
     * The shared timer manager; the tests set it up directly and read its state to check what the
     * screens saved.
     */
    private TimerManager mManager;
    /**
     * Kept as a controller so the main screen can be stopped while the editor is open and later
     * restarted.
     */
    private ActivityController<MainActivity> mMain;
    private EditRunningActivity mEditor;

    @Before
    public void setUp() {
        // Reset must come before getInstance, otherwise the manager would still hold the previous
        // test's application and state.
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        mManager = TimerManagerImpl.getInstance(context);
    }

    /** Opens the editor from the main screen's menu, the main screen going to the background. */
    private void openEditor() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // The menu click only records the editor's intent; pause().stop() then puts the main
        // screen in the background, and the editor is built from that recorded intent.
        shadowOf(mMain.get()).clickMenuItem(R.id.main_menu_item_edit_running);
        mMain.pause().stop();
        mEditor = Robolectric.buildActivity(EditRunningActivity.class,
                shadowOf(mMain.get()).getNextStartedActivity()).setup().get();
        idle();
    }

    /** The editor's row of a timer; the list's first item is a header. */
    private View row(int index) {
        // Timer 0 sits at adapter position 1, so a timer index of 1 is adapter position 2.
        return Screens.row(mEditor, R.id.edit_timers_recyclerView, index + 1);
    }

    private void click(int index, int id) {
        row(index).findViewById(id).performClick();
        // performClick runs the handler at once; idle then runs work it posted, such as adapter
        // updates or starting another screen.
        idle();
    }

    private String mainText(int index, int id) {
        return text(Screens.row(mMain.get(), R.id.timers_recyclerView, index), id);
    }

    /** Taps the timer's row, fills the timer editor through fill and saves it. */
    private void editTimer(int index, Consumer<TimerEditActivity> fill) {
        click(index, R.id.edit_list_item_info_panel);
        // The tap starts the timer editor for a result; startedForResult checks its class and
        // builds it from the recorded intent.
        TimerEditActivity editActivity = startedForResult(mEditor, TimerEditActivity.class);
        idle();
        fill.accept(editActivity);
        // Saving finishes the timer editor; returnResult asserts that and delivers its result to
        // the editor, where the row is redrawn.
        shadowOf(editActivity).clickMenuItem(R.id.timer_edit_menu_item_save);
        returnResult(mEditor, editActivity);
    }

    @Test
    public void tapOnARowEditsThatTimerAndTheRowAndTheMainScreenShowIt() {
        openEditor();

        // The default second timer is named "Timer 2". Colour position 3 is the one later read
        // back as "green", and clicking each checkbox makes the picked time and increment count:
        // 90000 ms shows as "1:30" and 5000 ms as "+0:05".
        editTimer(1, editActivity -> {
            EditText name = editActivity.findViewById(R.id.edit_timer_editText);
            assertEquals("Timer 2", name.getText().toString());
            name.setText("Bob");
            Screens.row(editActivity, R.id.edit_timer_colors_recyclerView, 3)
                    .findViewById(R.id.colorset_item_color_view).performClick();
            editActivity.findViewById(R.id.edit_timer_time_checkBox).performClick();
            ((TimePickerView) editActivity.findViewById(R.id.edit_timer_timePicker)).setTime(90000);
            editActivity.findViewById(R.id.edit_timer_increment_checkBox).performClick();
            ((TimePickerView) editActivity.findViewById(R.id.edit_timer_increment_timePicker)).setTime(5000);
        });

        assertEquals("Bob", text(row(1), R.id.edit_list_item_name_textView));
        assertEquals("1:30", text(row(1), R.id.edit_list_item_time_textView));
        assertEquals("+0:05", text(row(1), R.id.edit_list_item_increment_textView));
        TimerManagerState.Timer timer = mManager.getState().getTimers().get(1);
        assertEquals("green", timer.getColorSetId());
        assertEquals(5000, timer.getIncrement());

        // Returning to the main screen must show the edit, with the row name prefixed by its
        // position: "2. Bob".
        mMain.restart().resume();
        assertEquals("2. Bob", mainText(1, R.id.timer_list_item_name));
        assertEquals("1:30", mainText(1, R.id.timer_list_item_time));
    }

    @Test
    public void saveWithTimeUncheckedKeepsTheTimeLeftAndABlankNameBecomesTheDefault() {
        // Name, colour and a time left of 12000 ms are set through the manager before the editor
        // opens, so the save below must keep them.
        mManager.editRunningTimer(0, "Ann", "blue", 0);
        mManager.editRunningTimer(0, 12000);
        openEditor();

        // Only the name changes, to a single space, and the time checkbox stays unchecked: the
        // time left stays at 12000 and the blank name falls back to "Timer 1", from the timer's
        // position.
        editTimer(0, editActivity -> ((EditText) editActivity.findViewById(R.id.edit_timer_editText)).setText(" "));

        TimerManagerState.Timer timer = mManager.getState().getTimers().get(0);
        assertEquals("Timer 1", timer.getName());
        assertEquals(12000, timer.getCurrentTime());
        assertEquals("blue", timer.getColorSetId());
        // With an increment of 0 the row hides the increment text entirely rather than showing
        // "+0:00".
        assertEquals(View.GONE, row(0).findViewById(R.id.edit_list_item_increment_textView).getVisibility());
    }

    @Test
    public void orderModeMovesAndReversesKeepingTheCurrentTimerAndUpOrBackLeavesItFirst() {
        // Three timers of 30 seconds; switchTo(1) makes B the current timer, which the row border
        // marks.
        mManager.setInitialTimers(Arrays.asList(new InitialTimer("A", 30000, "orange", 0),
                new InitialTimer("B", 30000, "blue", 0), new InitialTimer("C", 30000, "red", 0)));
        mManager.switchTo(1);
        openEditor();

        // In order mode the first row has no up button and the last no down button. Moving A down
        // gives B, A, C, and the border follows B to the top row.
        shadowOf(mEditor).clickMenuItem(R.id.edit_menu_item_order);
        idle();
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.edit_list_item_move_up_imageButton).getVisibility());
        click(0, R.id.edit_list_item_move_down_imageButton);
        assertEquals("B", text(row(0), R.id.edit_list_item_name_textView));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.edit_list_item_border).getVisibility());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.edit_list_item_move_down_imageButton).getVisibility());

        // Reversing B, A, C gives C, A, B; the border stays on B, now in the last row.
        shadowOf(mEditor).clickMenuItem(R.id.edit_menu_item_order_reverse);
        idle();
        assertEquals("C", text(row(0), R.id.edit_list_item_name_textView));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.edit_list_item_border).getVisibility());

        // While in order mode, home leaves order mode instead of closing the editor, and the move
        // buttons are hidden again.
        shadowOf(mEditor).clickMenuItem(android.R.id.home);
        idle();
        assertFalse(mEditor.isFinishing());
        assertEquals(View.GONE, row(0).findViewById(R.id.edit_list_item_move_down_imageButton).getVisibility());

        shadowOf(mEditor).clickMenuItem(R.id.edit_menu_item_order);
        // The first back press only leaves order mode; the second closes the editor.
        mEditor.onBackPressed();
        assertFalse(mEditor.isFinishing());
        mEditor.onBackPressed();
        assertTrue(mEditor.isFinishing());

        // After the editor closes, the main screen shows the new order, and B stays current at
        // index 2; the switch button shows B's 30 seconds over its numbered name.
        mMain.restart().resume();
        assertEquals("2. A", mainText(1, R.id.timer_list_item_name));
        assertEquals("3. B", mainText(2, R.id.timer_list_item_name));
        assertEquals(2, mManager.getState().getCurrentIndex());
        assertEquals("0:30.0\n3. B", ((TextView) mMain.get().findViewById(R.id.timer_switch_button)).getText().toString());
    }
}
