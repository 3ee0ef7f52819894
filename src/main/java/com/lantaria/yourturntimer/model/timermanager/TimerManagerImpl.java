package com.lantaria.yourturntimer.model.timermanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Singleton game engine. Time is taken from SystemClock.elapsedRealtime() and charged to the
 * current timer whenever the game is looked at or changed, and on a tick every 100 ms while
 * running. All calls and listener callbacks happen on the main thread. The set-up is kept in the
 * "timers" preferences file as its config, so it outlives the process; the running game does not.
 */
public class TimerManagerImpl implements TimerManager {

    private static final long TICK_INTERVAL = 100;

    private static final String PREFS_NAME = "timers";
    private static final String PREF_INITIAL_TIMERS = "initialTimers";

    private static final String CONFIG_TIMERS = "timers";
    private static final String CONFIG_NAME = "name";
    private static final String CONFIG_TIME = "time";
    private static final String CONFIG_COLOR_SET_ID = "colorSetId";
    private static final String CONFIG_INCREMENT = "increment";

    /**
     * One timer of the running game. The settings start as the set-up's and change only by
     * running edits.
     */
    private static class GameTimer {
        InitialTimer mSettings;
        long mTime;
        long mTotalTime;
        int mTurn;

        GameTimer(InitialTimer settings) {
            mSettings = settings;
            mTime = settings.getTime();
        }

        boolean hasTime() {
            return mTime > 0;
        }
    }

    private static TimerManagerImpl sInstance;
    public static TimerManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new TimerManagerImpl(context.getApplicationContext());
        return sInstance;
    }

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private final List<TimerListener> mListeners = new ArrayList<>();

    private List<InitialTimer> mInitialTimers;

    private List<GameTimer> mTimers;
    private List<Timeline.Event> mEvents;
    private int mCurrentIndex;
    private int mTurn;
    private Status mStatus;
    /** Elapsed clock time up to which the current timer has been charged. */
    private long mLastTime;
    /** Whether the current timer's turn has begun and not yet ended. */
    private boolean mTurnStarted;
    /** Time left and total time of the current timer when its turn began. */
    private long mTurnTimeBefore;
    private long mTurnTotalBefore;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            advance();
            notifyChanged();
        }
    };

    private TimerManagerImpl(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mInitialTimers = parseConfig(mPrefs.getString(PREF_INITIAL_TIMERS, null));
        if (mInitialTimers == null)
            mInitialTimers = new ArrayList<>(Arrays.asList(DefaultValues.DEFAULT_TIMERS));
        newGame();
    }

    private Settings settings() {
        return Settings.getInstance(mContext);
    }

    private void newGame() {
        mTimers = new ArrayList<>();
        for (InitialTimer timer : mInitialTimers)
            mTimers.add(new GameTimer(timer));
        mEvents = new ArrayList<>();
        mCurrentIndex = 0;
        mTurn = 0;
        mStatus = Status.PAUSED;
        mTurnStarted = false;
    }

    private GameTimer current() {
        return mTimers.get(mCurrentIndex);
    }

    /**
     * Charges the time since the last call to the running timer and handles its running out.
     */
    private void advance() {
        long now = SystemClock.elapsedRealtime();
        if (mStatus == Status.RUNNING) {
            GameTimer timer = current();
            long spent = Math.min(now - mLastTime, timer.mTime);
            timer.mTime -= spent;
            timer.mTotalTime += spent;
            if (!timer.hasTime())
                onRanOut();
        }
        mLastTime = now;
    }

    /**
     * Ends the turn of the current timer that has just run out and passes the turn on: with auto
     * play the next timer runs at once, otherwise the game pauses. With no time left anywhere the
     * game is finished.
     */
    private void onRanOut() {
        endTurn(true);
        int next = nextWithTime(mCurrentIndex);
        if (next < 0) {
            mStatus = Status.FINISHED;
            return;
        }
        mCurrentIndex = next;
        if (settings().isAutoPlayEnabled())
            beginTurn();
        else
            mStatus = Status.PAUSED;
    }

    /**
     * The index of the first timer after the given one (wrapping round, the given one last) that
     * has time left, or -1 when none has.
     */
    private int nextWithTime(int index) {
        for (int i = 1; i <= mTimers.size(); i++) {
            int next = (index + i) % mTimers.size();
            if (mTimers.get(next).hasTime())
                return next;
        }
        return -1;
    }

    private void beginTurn() {
        GameTimer timer = current();
        timer.mTurn++;
        mTurn++;
        mTurnTimeBefore = timer.mTime;
        mTurnTotalBefore = timer.mTotalTime;
        mTurnStarted = true;
    }

    /**
     * Ends the current timer's turn: a timer that ran out is reset when resetOnFinish is on, any
     * other is reset when resetOnSwitch is on or else gets its increment. The turn is recorded in
     * the timeline.
     */
    private void endTurn(boolean ranOut) {
        GameTimer timer = current();
        Settings settings = settings();
        long increment = 0;
        boolean reset = ranOut ? settings.isResetOnFinish() : settings.isResetOnSwitch();
        if (reset) {
            timer.mTime = timer.mSettings.getTime();
        } else if (!ranOut) {
            increment = getIncrement(timer, settings);
            timer.mTime += increment;
        }
        mEvents.add(new Timeline.Event(mCurrentIndex, timer.mSettings, mTurnTimeBefore, timer.mTime,
                timer.mTurn, mTurn, timer.mTotalTime, increment, reset));
        mTurnStarted = false;
    }

    private long getIncrement(GameTimer timer, Settings settings) {
        long increment = timer.mSettings.getIncrement();
        switch (settings.getIncrementMode()) {
            case BOUNDED:
                return Math.max(0, Math.min(increment, timer.mSettings.getTime() - timer.mTime));
            case UNBOUNDED:
                return increment;
            case BRONSTEIN_DELAY:
                return Math.min(increment, timer.mTotalTime - mTurnTotalBefore);
            default:
                return 0;
        }
    }

    /**
     * Notifies listeners with a new state and keeps the tick going exactly while running.
     */
    private void notifyChanged() {
        mHandler.removeCallbacks(mTick);
        if (mStatus == Status.RUNNING)
            mHandler.postDelayed(mTick, Math.min(TICK_INTERVAL, current().mTime));

        TimerManagerState state = buildState();
        for (TimerListener listener : new ArrayList<>(mListeners))
            listener.onChanged(state);
    }

    private TimerManagerState buildState() {
        List<TimerManagerState.Timer> timers = new ArrayList<>();
        for (int i = 0; i < mTimers.size(); i++) {
            GameTimer timer = mTimers.get(i);
            timers.add(new TimerManagerState.Timer(i, timer.mSettings, timer.mTime, timer.mTotalTime,
                    timer.mTurn, !timer.hasTime()));
        }
        return new TimerManagerState(timers, mCurrentIndex, mStatus, mTurn);
    }

    @Override
    public TimerManagerState getState() {
        advance();
        return buildState();
    }

    @Override
    public Timeline getTimeline() {
        return new Timeline(new ArrayList<>(mEvents));
    }

    @Override
    public void addListener(TimerListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    @Override
    public void removeListener(TimerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Runs the current timer. A turn paused in the middle goes on; otherwise a new turn begins,
     * with the next timer that has time left when the current one has none.
     */
    @Override
    public void start() {
        if (mStatus != Status.PAUSED)
            return;
        if (!mTurnStarted && !current().hasTime()) {
            int next = nextWithTime(mCurrentIndex);
            if (next < 0) {
                mStatus = Status.FINISHED;
                notifyChanged();
                return;
            }
            mCurrentIndex = next;
        }
        mStatus = Status.RUNNING;
        mLastTime = SystemClock.elapsedRealtime();
        if (!mTurnStarted)
            beginTurn();
        // A turn resumed on a timer set to zero while paused runs out at once.
        advance();
        notifyChanged();
    }

    @Override
    public void pause() {
        advance();
        if (mStatus != Status.RUNNING)
            return;
        mStatus = Status.PAUSED;
        notifyChanged();
    }

    @Override
    public void switchToNext() {
        advance();
        int next = nextWithTime(mCurrentIndex);
        if (next >= 0)
            switchTo(next);
    }

    /**
     * A timer without time left is not switched to. While paused the new timer's turn begins when
     * the game is started.
     */
    @Override
    public void switchTo(int index) {
        advance();
        if (mStatus == Status.FINISHED || !mTimers.get(index).hasTime())
            return;
        if (mTurnStarted)
            endTurn(false);
        mCurrentIndex = index;
        if (mStatus == Status.RUNNING)
            beginTurn();
        notifyChanged();
    }

    @Override
    public void reset() {
        newGame();
        notifyChanged();
    }

    @Override
    public void moveRunningTimer(int fromIndex, int toIndex) {
        advance();
        move(fromIndex, toIndex);
        notifyChanged();
    }

    /**
     * Moves one timer the way List.add(toIndex, List.remove(fromIndex)) does, keeping the current
     * timer current.
     */
    private void move(int fromIndex, int toIndex) {
        GameTimer currentTimer = current();
        mTimers.add(toIndex, mTimers.remove(fromIndex));
        mCurrentIndex = mTimers.indexOf(currentTimer);
    }

    /**
     * Moves the last timer to each position from the first on, so for A B C the moves are (2, 0)
     * giving C A B and (2, 1) giving C B A.
     */
    @Override
    public List<Pair<Integer, Integer>> reverseRunningTimersOrder() {
        advance();
        List<Pair<Integer, Integer>> moves = new ArrayList<>();
        int last = mTimers.size() - 1;
        for (int i = 0; i < last; i++) {
            move(last, i);
            moves.add(new Pair<>(last, i));
        }
        notifyChanged();
        return moves;
    }

    /**
     * Moves a randomly picked timer from the ones not yet placed to each position in turn.
     */
    @Override
    public List<Pair<Integer, Integer>> shuffleRunningTimers() {
        advance();
        List<Pair<Integer, Integer>> moves = new ArrayList<>();
        for (int i = 0; i < mTimers.size() - 1; i++) {
            int from = i + mRandom.nextInt(mTimers.size() - i);
            if (from != i) {
                move(from, i);
                moves.add(new Pair<>(from, i));
            }
        }
        notifyChanged();
        return moves;
    }

    @Override
    public void editRunningTimer(int index, String name, String colorSetId, long increment) {
        advance();
        GameTimer timer = mTimers.get(index);
        timer.mSettings = new InitialTimer(name, timer.mSettings.getTime(), colorSetId, increment);
        notifyChanged();
    }

    /**
     * A finished game with a timer set above zero is paused again, ready to go on.
     */
    @Override
    public void editRunningTimer(int index, long time) {
        advance();
        mTimers.get(index).mTime = time;
        if (mStatus == Status.FINISHED && time > 0)
            mStatus = Status.PAUSED;
        notifyChanged();
    }

    @Override
    public List<InitialTimer> getInitialTimers() {
        return new ArrayList<>(mInitialTimers);
    }

    @Override
    public void setInitialTimers(List<InitialTimer> timers) {
        mInitialTimers = new ArrayList<>(timers);
        mPrefs.edit().putString(PREF_INITIAL_TIMERS, getInitialTimersConfig()).apply();
        reset();
    }

    /**
     * The set-up as {"timers":[{"name":..,"time":..,"colorSetId":..,"increment":..}, ..]}.
     */
    @Override
    public String getInitialTimersConfig() {
        try {
            JSONArray timers = new JSONArray();
            for (InitialTimer timer : mInitialTimers) {
                timers.put(new JSONObject()
                        .put(CONFIG_NAME, timer.getName())
                        .put(CONFIG_TIME, timer.getTime())
                        .put(CONFIG_COLOR_SET_ID, timer.getColorSetId())
                        .put(CONFIG_INCREMENT, timer.getIncrement()));
            }
            return new JSONObject().put(CONFIG_TIMERS, timers).toString();
        } catch (JSONException e) {
            // Only thrown for non-finite numbers or a null key, which are never put here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the set-up with one from getInitialTimersConfig and starts a new game. A config
     * that does not parse changes nothing.
     */
    @Override
    public void loadInitialTimersConfig(String config) {
        List<InitialTimer> initialTimers = parseConfig(config);
        if (initialTimers != null)
            setInitialTimers(initialTimers);
    }

    /**
     * The set-up that a config from getInitialTimersConfig holds, or null when it is null or does
     * not parse.
     */
    private static List<InitialTimer> parseConfig(String config) {
        if (config == null)
            return null;
        List<InitialTimer> initialTimers = new ArrayList<>();
        try {
            JSONArray timers = new JSONObject(config).getJSONArray(CONFIG_TIMERS);
            for (int i = 0; i < timers.length(); i++) {
                JSONObject timer = timers.getJSONObject(i);
                initialTimers.add(new InitialTimer(timer.getString(CONFIG_NAME), timer.getLong(CONFIG_TIME),
                        timer.getString(CONFIG_COLOR_SET_ID), timer.getLong(CONFIG_INCREMENT)));
            }
        } catch (JSONException e) {
            return null;
        }
        return initialTimers;
    }
}
