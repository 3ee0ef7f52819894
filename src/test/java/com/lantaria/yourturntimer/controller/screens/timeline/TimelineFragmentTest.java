/*
 * Robolectric tests of the timeline screen, which lists every ended turn as one row. Each test
 * plays turns on the shared timer manager and opens the activity only afterwards, so the list
 * shows a finished history. Turns are played by advancing the main looper's clock between start
 * and switch. Rows are then read back through their text views, and sort menu items are clicked on
 * the activity's toolbar.
 */
package com.lantaria.yourturntimer.controller.screens.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.Screens;
import com.lantaria.yourturntimer.Singletons;
import com.lantaria.yourturntimer.model.settings.IncrementMode;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {

    private Settings mSettings;
    private TimerManager mManager;
    private TimelineActivity mActivity;

    @Before
    public void setUp() {
        // Clears the shared settings and timer manager so that no state from an earlier test leaks
        // into this one.
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        mSettings = Settings.getInstance(context);
        mManager = TimerManagerImpl.getInstance(context);
        // Ann has no increment and Bob has a 2000 ms increment, so only Bob's rows show a "+"
        // increment.
        mManager.setInitialTimers(Arrays.asList(new InitialTimer("Ann", 60000, "blue", 0),
                new InitialTimer("Bob", 30000, "green", 2000)));
    }

    /** Plays one turn per given time, each ended by the switch. */
    private void play(long... turns) {
        // Each turn runs for exactly ms of looper time and ends at the switch; the final pause
        // stops the clock once the last switch has recorded its turn.
        mManager.start();
        for (long ms : turns) {
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            mManager.switchToNext();
        }
        mManager.pause();
    }

    private void launch() {
        // The activity must be built after play, because the rows are read from the timeline as it
        // stands when the screen opens.
        mActivity = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        Screens.idle();
    }

    private String text(int position, int id) {
        return Screens.text(Screens.row(mActivity, R.id.timeline_recyclerView, position), id);
    }

    private String turns() {
        RecyclerView list = mActivity.findViewById(R.id.timeline_recyclerView);
        StringBuilder turns = new StringBuilder();
        // Each label is followed by "; ", so three rows give "turn 1 (1); turn 2 (1); turn 3 (2);
        // ".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            turns.append(text(i, R.id.timeline_list_item_turn_textView)).append("; ");
        return turns.toString();
    }

    private void sortBy(int id) {
        shadowOf(mActivity).clickMenuItem(id);
        Screens.idle();
    }

    private Menu menu() {
        // The sort items are looked up on the support action bar's Toolbar.
        return ((Toolbar) mActivity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void rowsShowEachEndedTurnWithTimesIncrementResetTotalAndTurns() {
        // Ann plays 5 s and Bob plays 3 s. Reset on switch then applies only to Ann's third turn
        // of 1 s, so her total is 5 + 1 = 0:06.0.
        play(5000, 3000);
        mSettings.setResetOnSwitch(true);
        play(1000);
        launch();

        assertEquals(3, ((RecyclerView) mActivity.findViewById(R.id.timeline_recyclerView)).getAdapter().getItemCount());
        // A null cell skips that view. Bob's top line is checked apart from this table because
        // only its start and its increment suffix are fixed.
        String[][] rows = {
                {"1.", "Ann", "0:05.0", "1:00 → 0:55.0", "total 0:05.0", "turn 1 (1)"},
                {"2.", "Bob", null, null, "total 0:03.0", "turn 2 (1)"},
                {"1.", "Ann", "0:00.0", "0:55.0 → 1:00  ·  reset", "total 0:06.0", "turn 3 (2)"}};
        int[] ids = {R.id.timeline_list_item_number_textView, R.id.timeline_list_item_name_textView,
                R.id.timeline_list_item_time_textView, R.id.timeline_list_item_info_top,
                R.id.timeline_list_item_bottom_end_textView, R.id.timeline_list_item_turn_textView};
        for (int row = 0; row < rows.length; row++)
            for (int i = 0; i < ids.length; i++)
                if (rows[row][i] != null)
                    assertEquals(rows[row][i], text(row, ids[i]));
        String incremented = text(1, R.id.timeline_list_item_info_top);
        assertTrue(incremented, incremented.startsWith("0:30.0 → ") && incremented.endsWith("  ·  +0:02.0"));
    }

    @Test
    public void countUpShowsTheTimesBeforeAndAfterAsElapsedTime() {
        mSettings.setCountUpEnabled(true);
        play(5000);
        launch();

        assertEquals("0:00.0 → 0:05.0", text(0, R.id.timeline_list_item_info_top));
    }

    @Test
    public void sortByTimeOrTurnAndChoosingItAgainReversesTheOrder() {
        mSettings.setIncrementMode(IncrementMode.DISABLED);
        // Ann plays 3 s as turn 1, Bob 5 s as turn 2 and Ann 1 s as turn 3, so every row has a
        // different time.
        play(3000, 5000, 1000);
        launch();
        assertTrue(menu().findItem(R.id.timeline_menu_item_time).isVisible());

        sortBy(R.id.timeline_menu_item_time);
        // The first choice sorts by time ascending (1 s, 3 s, 5 s), and choosing the same item
        // again reverses that order.
        assertEquals("turn 3 (2); turn 1 (1); turn 2 (1); ", turns());
        sortBy(R.id.timeline_menu_item_time);
        assertEquals("turn 2 (1); turn 1 (1); turn 3 (2); ", turns());
        // Switching to turn sorting starts in ascending order again, whatever direction the time
        // sort was in.
        sortBy(R.id.timeline_menu_item_turn);
        assertEquals("turn 1 (1); turn 2 (1); turn 3 (2); ", turns());
        sortBy(R.id.timeline_menu_item_turn);
        assertEquals("turn 3 (2); turn 2 (1); turn 1 (1); ", turns());
    }

    @Test
    public void sortMenuIsHiddenWithFewerThanTwoRows() {
        // A single 1 s turn leaves one row.
        play(1000);
        launch();

        assertFalse(menu().findItem(R.id.timeline_menu_item_turn).isVisible());
        assertFalse(menu().findItem(R.id.timeline_menu_item_time).isVisible());
    }
}
