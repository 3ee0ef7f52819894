/*
 * Robolectric tests of the timer manager's rules: how time runs down on the looper clock, the
 * increment modes, skipping timers that have run out, auto play, resets, the recorded timeline,
 * reordering, and saving and loading the set-up. Each test starts from fresh singletons and drives
 * time only through the main looper. The manager is called in the order a game uses it: set the
 * timers, start, let time pass, switch or pause, then read the state or the timeline.
 */
package com.lantaria.yourturntimer.model.timermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.lantaria.yourturntimer.Singletons;
import com.lantaria.yourturntimer.model.settings.IncrementMode;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerImplTest {

    private TimerManager mManager;
    private Settings mSettings;

    @Before
    public void setUp() {
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        mManager = TimerManagerImpl.getInstance(context);
        mSettings = Settings.getInstance(context);
    }

    /**
     * Advances the paused main looper by ms, running the manager's clock ticks that fall due in
     * that span.
     */
    private static void elapse(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void setTimers(long... times) {
        List<InitialTimer> timers = new ArrayList<>();
        for (int i = 0; i < times.length; i++)
            timers.add(new InitialTimer(String.valueOf((char) ('A' + i)), times[i], "blue", 0));
        mManager.setInitialTimers(timers);
    }

    private TimerManagerState.Timer timer(int index) {
        return mManager.getState().getTimers().get(index);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (TimerManagerState.Timer timer : mManager.getState().getTimers())
            names.add(timer.getName());
        return names;
    }

    @Test
    public void timeRunsDownByElapsedClockAndListenersGetFreshStates() {
        setTimers(10000, 10000);
        List<TimerManagerState> states = new ArrayList<>();
        mManager.addListener(states::add);

        mManager.start();
        elapse(1000);

        assertEquals(9000, timer(0).getCurrentTime());
        assertEquals(1000, timer(0).getTotalTime());
        assertEquals(10000, timer(1).getCurrentTime());
        // At least ten states in one second means listeners are called on every tick, not only on
        // switches.
        assertTrue(states.size() >= 10);
        TimerManagerState last = states.get(states.size() - 1);
        TimerManagerState previous = states.get(states.size() - 2);
        assertEquals(Status.RUNNING, last.getStatus());
        assertEquals(9000, last.getTimers().get(0).getCurrentTime());
        // Each update must bring new Timer objects, so a listener that keeps an older state never
        // sees it change.
        assertNotSame(previous.getTimers().get(0), last.getTimers().get(0));

        mManager.pause();
        int count = states.size();
        elapse(1000);
        assertEquals(count, states.size());
        assertEquals(9000, timer(0).getCurrentTime());
    }

    /**
     * Timer A (initial 10000, increment 3000) starts its turn with timeLeft, runs for spent and
     * passes the turn; returns its time left after that.
     */
    private long timeAfterTurn(IncrementMode mode, long timeLeft, long spent) {
        mSettings.setIncrementMode(mode);
        mManager.setInitialTimers(Arrays.asList(new InitialTimer("A", 10000, "blue", 3000),
                new InitialTimer("B", 10000, "blue", 0)));
        // Sets A's time left before the turn starts, while its initial time stays 10000. Every
        // call sets both timers again, so one test can call this more than once.
        mManager.editRunningTimer(0, timeLeft);
        mManager.start();
        elapse(spent);
        mManager.switchToNext();
        return timer(0).getCurrentTime();
    }

    @Test
    public void boundedIncrementStopsAtInitialTime() {
        // Bounded: 10000 − 1000 + 3000 = 12000 is capped at the initial 10000, while 5000 − 1000 +
        // 3000 = 7000 stays under the cap.
        assertEquals(10000, timeAfterTurn(IncrementMode.BOUNDED, 10000, 1000));
        assertEquals(7000, timeAfterTurn(IncrementMode.BOUNDED, 5000, 1000));
    }

    @Test
    public void unboundedIncrementGoesPastInitialTime() {
        // Unbounded adds the full increment: 10000 − 1000 + 3000 = 12000.
        assertEquals(12000, timeAfterTurn(IncrementMode.UNBOUNDED, 10000, 1000));
    }

    @Test
    public void bronsteinDelayAddsBackTimeSpentUpToIncrement() {
        // Bronstein gives back min(spent, increment): 5000 − 1000 + 1000 = 5000, and 8000 − 7000 +
        // min(7000, 3000) = 4000.
        assertEquals(5000, timeAfterTurn(IncrementMode.BRONSTEIN_DELAY, 5000, 1000));
        assertEquals(4000, timeAfterTurn(IncrementMode.BRONSTEIN_DELAY, 8000, 7000));
    }

    @Test
    public void disabledIncrementAddsNothing() {
        assertEquals(9000, timeAfterTurn(IncrementMode.DISABLED, 10000, 1000));
    }

    @Test
    public void switchSkipsRunOutTimersAndGameFinishesWhenAllRanOut() {
        mSettings.setAutoPlayEnabled(true);
        setTimers(5000, 1000, 5000);
        mManager.start();
        // A ends its turn at once, and B's 1000 ms run out during the elapse, so auto play moves
        // on to C at index 2.
        mManager.switchToNext();
        elapse(1000);
        assertTrue(timer(1).isFinished());
        assertEquals(2, mManager.getState().getCurrentIndex());

        mManager.switchToNext();
        assertEquals(0, mManager.getState().getCurrentIndex());
        // From A, the switch skips B, which has run out, and lands on C.
        mManager.switchToNext();
        assertEquals(2, mManager.getState().getCurrentIndex());

        // C runs out after 5000 ms and auto play passes to A. A then runs out too, and with all
        // three out the game is FINISHED.
        elapse(5000);
        elapse(5000);
        TimerManagerState state = mManager.getState();
        assertEquals(Status.FINISHED, state.getStatus());
        for (TimerManagerState.Timer timer : state.getTimers())
            assertTrue(timer.isFinished());
    }

    @Test
    public void autoPlayStartsNextTimerWhenCurrentRunsOut() {
        mSettings.setAutoPlayEnabled(true);
        setTimers(1000, 5000);
        mManager.start();
        // A runs out at 1000 ms and B runs for the remaining 500 ms: 5000 − 500 = 4500.
        elapse(1500);

        TimerManagerState state = mManager.getState();
        assertEquals(Status.RUNNING, state.getStatus());
        assertEquals(1, state.getCurrentIndex());
        assertTrue(state.getTimers().get(0).isFinished());
        assertEquals(4500, state.getTimers().get(1).getCurrentTime());
    }

    @Test
    public void withoutAutoPlayGamePausesWhenCurrentRunsOut() {
        setTimers(1000, 5000);
        mManager.start();
        elapse(1500);

        TimerManagerState state = mManager.getState();
        assertEquals(Status.PAUSED, state.getStatus());
        assertTrue(state.getTimers().get(0).isFinished());
        // Without auto play, B never starts, so it keeps its full 5000.
        assertEquals(5000, state.getTimers().get(1).getCurrentTime());
    }

    @Test
    public void resetOnSwitchRestoresInitialTime() {
        mSettings.setResetOnSwitch(true);
        setTimers(10000, 10000);
        mManager.start();
        elapse(2000);
        mManager.switchToNext();

        assertEquals(10000, timer(0).getCurrentTime());
        // The turn is still recorded, marked as a reset.
        assertTrue(mManager.getTimeline().getEvents().get(0).isReset());
    }

    @Test
    public void resetOnFinishRestoresInitialTimeInsteadOfRunningOut() {
        mSettings.setResetOnFinish(true);
        setTimers(1000, 5000);
        mManager.start();
        elapse(1000);

        assertFalse(timer(0).isFinished());
        // Running out with reset on finish refills A to its initial 1000 instead of marking it
        // finished.
        assertEquals(1000, timer(0).getCurrentTime());
        assertTrue(mManager.getTimeline().getEvents().get(0).isReset());
    }

    @Test
    public void timelineRecordsEndedTurnsAndResetStartsNewOne() {
        mSettings.setIncrementMode(IncrementMode.UNBOUNDED);
        InitialTimer a = new InitialTimer("A", 10000, "blue", 2000);
        InitialTimer b = new InitialTimer("B", 8000, "orange", 0);
        mManager.setInitialTimers(Arrays.asList(a, b));
        mManager.start();
        elapse(3000);
        // A's first turn: 10000 − 3000 + 2000 = 9000. B's turn then takes 1000 ms from 8000 to
        // give 7000.
        mManager.switchToNext();
        elapse(1000);
        mManager.switchToNext();
        // A's running second turn is not recorded until it ends, so the timeline holds two events.
        elapse(500);

        List<Timeline.Event> events = mManager.getTimeline().getEvents();
        assertEquals(2, events.size());
        Timeline.Event first = events.get(0);
        assertEquals(0, first.getTimerIndex());
        // The event refers to the same InitialTimer object that was passed in.
        assertSame(a, first.getTimer());
        assertEquals(10000, first.getTimeleftBefore());
        assertEquals(9000, first.getTimeleftAfter());
        assertEquals(1, first.getTimerTurn());
        assertEquals(1, first.getTurn());
        assertEquals(3000, first.getTotalTime());
        assertEquals(2000, first.getIncrement());
        assertFalse(first.isReset());
        Timeline.Event second = events.get(1);
        assertEquals(1, second.getTimerIndex());
        assertEquals(8000, second.getTimeleftBefore());
        assertEquals(7000, second.getTimeleftAfter());
        assertEquals(1, second.getTimerTurn());
        assertEquals(2, second.getTurn());
        assertEquals(2, timer(0).getTurn());
        assertEquals(3, mManager.getState().getTurn());

        // getEvents hands out a list that does not change the timeline when it is cleared.
        events.clear();
        assertEquals(2, mManager.getTimeline().getEvents().size());

        mManager.reset();
        assertTrue(mManager.getTimeline().getEvents().isEmpty());
    }

    /**
     * Each move is a (from, to) pair: the item at index from is removed and inserted at index to,
     * applied in list order.
     */
    private static void replay(List<String> list, List<Pair<Integer, Integer>> moves) {
        for (Pair<Integer, Integer> move : moves)
            list.add(move.second, list.remove((int) move.first));
    }

    @Test
    public void reverseAndShuffleMovesReplayToNewOrderAndKeepCurrentTimer() {
        setTimers(10000, 10000, 10000, 10000, 10000);
        mManager.start();
        // The switch makes B current, which must stay current through every reorder.
        mManager.switchToNext();

        List<String> order = names();
        // Replaying the returned moves on the old order must give the manager's new order exactly.
        replay(order, mManager.reverseRunningTimersOrder());
        assertEquals(Arrays.asList("E", "D", "C", "B", "A"), names());
        assertEquals(names(), order);
        assertEquals("B", mManager.getState().getCurrentTimer().getName());

        for (int i = 0; i < 20; i++) {
            replay(order, mManager.shuffleRunningTimers());
            assertEquals(names(), order);
            assertEquals("B", mManager.getState().getCurrentTimer().getName());
        }
        List<TimerManagerState.Timer> timers = mManager.getState().getTimers();
        // After the reorders, each timer's stored position must equal its index in the list.
        for (int i = 0; i < timers.size(); i++)
            assertEquals(i, timers.get(i).getPosition());
    }

    @Test
    public void settingTimeAboveZeroRevivesRunOutTimer() {
        setTimers(1000);
        mManager.start();
        elapse(1000);
        // With only one timer, its running out ends the whole game.
        assertEquals(Status.FINISHED, mManager.getState().getStatus());

        // Giving time back makes the timer usable again, and the game returns to PAUSED rather
        // than RUNNING.
        mManager.editRunningTimer(0, 2000);
        assertEquals(Status.PAUSED, mManager.getState().getStatus());
        assertFalse(timer(0).isFinished());
        mManager.start();
        elapse(500);
        assertEquals(1500, timer(0).getCurrentTime());
    }

    @Test
    public void newStartFallsBackToDefaultSetUpWhenStoredOneIsUnreadable() {
        RuntimeEnvironment.getApplication().getSharedPreferences("timers", Context.MODE_PRIVATE)
                .edit().putString("initialTimers", "{not json").commit();
        // Resetting the singletons makes the next getInstance read the stored set-up again.
        Singletons.reset();
        mManager = TimerManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Timer 1", "Timer 2"), names());
    }

    @Test
    public void configRoundTripRestoresSetUpAndBadConfigChangesNothing() {
        mManager.setInitialTimers(Arrays.asList(new InitialTimer("Anna", 60000, "blue", 5000),
                new InitialTimer("Bob \"B\"", 90000, "orange", 0)));
        String config = mManager.getInitialTimersConfig();
        mManager.setInitialTimers(Arrays.asList(DefaultValues.DEFAULT_TIMERS));
        mManager.start();
        elapse(1000);

        // Loading the config replaces a game already running: it is paused and each timer restarts
        // from its initial time.
        mManager.loadInitialTimersConfig(config);

        List<InitialTimer> timers = mManager.getInitialTimers();
        assertEquals(2, timers.size());
        assertEquals("Anna", timers.get(0).getName());
        assertEquals(60000, timers.get(0).getTime());
        assertEquals("blue", timers.get(0).getColorSetId());
        assertEquals(5000, timers.get(0).getIncrement());
        assertEquals("Bob \"B\"", timers.get(1).getName());
        assertEquals(Status.PAUSED, mManager.getState().getStatus());
        assertEquals(60000, timer(0).getCurrentTime());

        // A config that fails to load leaves the current set-up as it was, so its exported config
        // is unchanged.
        mManager.loadInitialTimersConfig("{not json");
        assertEquals(config, mManager.getInitialTimersConfig());
    }
}
