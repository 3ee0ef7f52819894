/*
 * Shows the game's timers as a vertical list with the current timer highlighted, plus a switch
 * button for that timer and a background panel tinted from its color set. Each call to update
 * takes a TimerManagerState snapshot, keeps the previous list, index and display flags, then
 * refreshes the switch button, the list and the background in that order. The list either rebinds
 * every row or runs a DiffUtil pass against the previous snapshot, depending on what changed. The
 * inner adapter reads the fragment's fields directly at bind time, and row taps and long taps go
 * back through the fragment to the activity via the base class's notify methods.
 */
package com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay.tabledisplay;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay.TimerDisplayFragment;
import com.lantaria.yourturntimer.controller.utils.ResUtils;
import com.lantaria.yourturntimer.model.TimeFormatter;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;

import java.util.List;

/**
 * Table timer view. Timers list and optional switch button.
 */

public class TimerTableFragment extends TimerDisplayFragment {

    /**
     * Latest timer list; it also serves as the old list for the next diff. It stays null, and the
     * adapter stays empty, until the first non-null update.
     */
    private List<TimerManagerState.Timer> mTimers;
    private TimersAdapter mTimersAdapter;
    private RecyclerView mTimersRecyclerView;
    /**
     * Index of the current timer. updateSwitchButton and updateBg index mTimers with it without
     * any bounds check, so it must lie within the list.
     */
    private int mCurrIndex;
    private Settings mSettings;
    private TimerManagerState.Status mServiceStatus;

    /**
     * Display flags copied from Settings on each update. updateList compares them with their
     * previous values to decide whether every row needs rebinding.
     */
    private boolean mCountUp;
    private boolean mAttackModeEnabled;
    /**
     * True only when attack mode and hide-switch are both on, which is the same condition that
     * hides the switch button.
     */
    private boolean mBigItems;
    private boolean mColorsEnabled;
    private boolean mShowNumber;

    private View mBgPanel;
    /**
     * Last color applied to the background panel. It is null until the first apply, so the first
     * update always sets a color.
     */
    private Integer mCurrBgColor;
    private ButtonWithBorderProgress mSwitchButton;

    private StringBuilder sb = new StringBuilder();
    /**
     * Reused buffer for getSwitchStr, cleared at the start of each call so the previous text never
     * carries over.
     */
    private StringBuilder sb2 = new StringBuilder();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created here, before any view exists, so onCreateView can attach it.
        mTimersAdapter = new TimersAdapter();

        mSettings = Settings.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timer_fragment, container, false);

        mTimersRecyclerView = view.findViewById(R.id.timers_recyclerView);
        mTimersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mTimersRecyclerView.setAdapter(mTimersAdapter);
        // With no item animator, the frequent per-tick row changes rebind in place instead of
        // playing a change animation.
        mTimersRecyclerView.setItemAnimator(null);

        mSwitchButton = view.findViewById(R.id.timer_switch_button);
        mSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the press to the activity through the base class and does nothing else
                // here.
                notifyActivitySwitchPressed();
            }
        });

        mBgPanel = view.findViewById(R.id.timer_bg_panel);

        return view;
    }

    @Override
    public void update(TimerManagerState serviceState) {
        // A null snapshot is ignored and the screen keeps showing the previous state.
        if (serviceState == null)
            return;

        // Each old value is captured before its field is overwritten, so updateList can compare
        // old and new state.
        List<TimerManagerState.Timer> oldTimers = mTimers;
        mTimers = serviceState.getTimers();

        int oldIndex = mCurrIndex;
        mCurrIndex = serviceState.getCurrentIndex();

        mServiceStatus = serviceState.getStatus();

        boolean oldAttackModeEnabled = mAttackModeEnabled;
        mAttackModeEnabled = mSettings.isAttackModeEnabled();

        boolean oldCountUp = mCountUp;
        mCountUp = mSettings.isCountUpEnabled();

        boolean oldBigItems = mBigItems;
        mBigItems = mSettings.isAttackModeEnabled() && mSettings.isHideSwitchEnabled();

        boolean oldColorsEnabled = mColorsEnabled;
        mColorsEnabled  = mSettings.isColorsEnabled();

        boolean oldShowNumber = mShowNumber;
        mShowNumber = mSettings.isShowTimerNumber();

        // Both updateSwitchButton and updateBg call mTimers.get(mCurrIndex), so they rely on the
        // snapshot holding a non-null list that contains the current index.
        updateSwitchButton();
        updateList(oldIndex, oldTimers, oldAttackModeEnabled, oldCountUp, oldBigItems, oldColorsEnabled, oldShowNumber);
        updateBg();
    }

    private void updateSwitchButton() {
        // The switch button is hidden under the same condition that sets mBigItems, so the
        // enlarged current row takes its place.
        if (mSettings.isAttackModeEnabled() && mSettings.isHideSwitchEnabled())
            mSwitchButton.setVisibility(View.GONE);
        else {
            mSwitchButton.setVisibility(View.VISIBLE);

            TimerManagerState.Timer currTimer = mTimers.get(mCurrIndex);

            // The text is the formatted time, a newline, then the 1-based timer name, e.g. index 2
            // gives number 3.
            mSwitchButton.setText(getSwitchStr(getTimerTimeToDisplay(currTimer), mCurrIndex + 1, currTimer.getName()));

            // The button is clickable only while the timer manager reports RUNNING.
            mSwitchButton.setEnabled(mServiceStatus == TimerManagerState.Status.RUNNING);

            mSwitchButton.setProgress(calculateTimerProgress(currTimer), currTimer.getCurrentTime(), currTimer.getColorSetId());
        }
    }

    private void updateBg() {
        String colorSetId = mTimers.get(mCurrIndex).getColorSetId();
        ColorSet colorSet = ColorsManager.getInstance(getActivity()).getColorSet(colorSetId);
        // If no color set is found for the id, the background keeps its previous color.
        if (colorSet == null)
            return;

        int color = DisplayUtils.getBgColor(colorSet);
        // Comparing Integer with int unboxes, so this is a value comparison. The view is touched
        // only when the color actually changes.
        if (mCurrBgColor == null || mCurrBgColor != color) {
            mCurrBgColor = color;
            mBgPanel.setBackgroundColor(color);
        }
    }

    /**
     * Returns the remaining fraction current/initial, e.g. 15000 of 60000 gives 0.25; in count-up
     * mode it is inverted to 0.75. A null timer gives 0. The division is in float, so an initial
     * time of 0 yields NaN or infinity instead of throwing.
     */
    private float calculateTimerProgress(TimerManagerState.Timer timer) {
        if (timer == null)
            return 0;

        float progress = (float)timer.getCurrentTime() / (float)timer.getInitialTime();
        if (mCountUp)
            progress = 1 - progress;

        return progress;
    }

    private String getSwitchStr(long currTime, int timerIdx, String timerName) {
        sb2.setLength(0);

        sb2.append(TimeFormatter.format(currTime, true)).append(STR_LN).append(getTimerNameStr(timerIdx, timerName));
        return sb2.toString();
    }

    /**
     * In count-up mode it shows elapsed time, initial minus current, e.g. 60000 − 15000 = 45000;
     * otherwise it shows the remaining time.
     */
    private long getTimerTimeToDisplay(TimerManagerState.Timer timer) {
        return mCountUp ? timer.getInitialTime() - timer.getCurrentTime() : timer.getCurrentTime();
    }

    private String getTimerNameStr(int timerIdx, String timerName) {
        // DisplayUtils builds the label from the current settings, so the switch button and the
        // rows label timers the same way.
        return DisplayUtils.getTimerName(getActivity(), mSettings, timerIdx, timerName);
    }

    private void updateList(int oldIndex, List<TimerManagerState.Timer> oldTimers,
                            boolean oldAttackModeEnabled,
                            boolean oldCountUp,
                            boolean oldBigItems,
                            boolean oldColorsEnabled,
                            boolean oldShowNumber) {

        // Every row is rebound when the row count changes, when the current index moves (two rows
        // change their highlight), or when any display flag changes (every row's look depends on
        // them).
        if (oldTimers == null || mTimers == null || oldTimers.size() != mTimers.size() ||
                oldIndex != mCurrIndex || oldAttackModeEnabled != mAttackModeEnabled ||
                oldCountUp != mCountUp || oldBigItems != mBigItems ||
                oldColorsEnabled != mColorsEnabled || oldShowNumber != mShowNumber) {

            mTimersAdapter.notifyDataSetChanged();
        }
        else {
            // This branch runs only when both lists have the same size. Because detectMoves is
            // false and the callback matches positions one to one, the result holds only change
            // notifications for rows whose compared fields differ, e.g. only row 2 when just that
            // timer ticked.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                    new TimerDiffUtilCallback(oldTimers, mTimers),
                    false
            );
            diffResult.dispatchUpdatesTo(mTimersAdapter);
        }

        // Scrolling happens only when the current timer changes, so a user's manual scroll is not
        // undone on every tick.
        if (oldIndex != mCurrIndex)
            mTimersRecyclerView.smoothScrollToPosition(mCurrIndex);
    }

    private void onTimerSelected(TimerManagerState.Timer timer) {
        // Taps do nothing outside attack mode, before the first update, or on a finished timer.
        if (mTimers == null || !mAttackModeEnabled || timer.isFinished())
            return;

        notifyActivityTimerSelected(timer);
    }

    private boolean onTimerLongSelected(TimerManagerState.Timer timer) {
        // Always returns true, so the long press is consumed even when there are no timers and no
        // click follows it.
        if (mTimers == null)
            return true;

        notifyActivityTimerLongSelected(timer);

        return true;
    }


    /**
     * Rows are bound from the fragment's mTimers, mCurrIndex and flags as they stand at bind time,
     * so notifications must come after those fields are updated, as update does.
     */
    private class TimersAdapter extends RecyclerView.Adapter<TimersAdapter.ViewHolder> {

        private Typeface mTypefaceNormal;
        private Typeface mTypefaceSelected;

        private int mTextColorNormal;
        private int mTextColorDisabled;
        private int mTextColorSelected;
        private int mTextColorNormalLight;
        private int mTextColorDisabledLight;
        private int mTextColorSelectedLight;

        private int mPanelPaddingHoriz;
        private int mPanelPaddingVertic;
        private int mPanelPaddingHorizBig;
        private int mPanelPaddingVerticBig;
        private int mInfoPaddingHoriz;
        private int mInfoPaddingVertic;
        private int mInfoPaddingHorizBig;
        private int mInfoPaddingVerticBig;

        {
            // Fonts, colors and paddings are resolved once, when the adapter is built in onCreate,
            // which needs the fragment to have a context at that point.
            mTypefaceNormal = Typeface.create(getString(R.string.font_family_regular), Typeface.NORMAL);
            mTypefaceSelected = Typeface.create(getString(R.string.font_family_medium), Typeface.NORMAL);

            mTextColorNormal = color(R.color.timer_list_item_text_color_normal);
            mTextColorDisabled = color(R.color.timer_list_item_text_color_disabled);
            mTextColorSelected = color(R.color.timer_list_item_text_color_selected);
            mTextColorNormalLight = color(R.color.timer_list_item_text_color_light_normal);
            mTextColorDisabledLight = color(R.color.timer_list_item_text_color_light_disabled);
            mTextColorSelectedLight = color(R.color.timer_list_item_text_color_light_selected);

            mPanelPaddingHoriz = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_padding_horiz);
            mPanelPaddingVertic = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_padding_vertic);
            mPanelPaddingHorizBig = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_padding_horiz_big);
            mPanelPaddingVerticBig = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_padding_vertic_big);

            mInfoPaddingHoriz = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_info_margin_horiz);
            mInfoPaddingVertic = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_info_margin_vertic);
            mInfoPaddingHorizBig = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_info_margin_horiz_big);
            mInfoPaddingVerticBig = (int) ResUtils.dimen(getContext(), R.dimen.timer_item_info_margin_vertic_big);
        }

        private int color(int resId) {
            return ContextCompat.getColor(getContext(), resId);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_list_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TimerManagerState.Timer timer = mTimers.get(position);
            // The last flag hides the divider under the final row only.
            holder.bindItem(timer, position, position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list, which is what guards the get in
            // onBindViewHolder.
            return mTimers == null ? 0 : mTimers.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private View mBorderView;
            private TextView mNameTextView;
            private TextView mTimeTextView;
            private TextView mInfoTopTextView;
            private TextView mInfoBottomTextView;
            private TextView mTurnTextView;
            private ColorSetProgressView mProgressView;
            private View mDividerView;
            private View mPanelView;

            /**
             * Timer from the latest bind. The click listeners, set once per holder, read it when
             * clicked, so a recycled row acts on the timer it now shows.
             */
            private TimerManagerState.Timer mTimer;

            ViewHolder(View itemView) {
                super(itemView);

                mBorderView = itemView.findViewById(R.id.timer_list_item_border);
                mNameTextView = itemView.findViewById(R.id.timer_list_item_name);
                mTimeTextView = itemView.findViewById(R.id.timer_list_item_time);
                mInfoTopTextView = itemView.findViewById(R.id.timer_list_item_info_top);
                mInfoBottomTextView = itemView.findViewById(R.id.timer_list_item_info_bottom);
                mTurnTextView = itemView.findViewById(R.id.timer_list_item_turn);
                mProgressView = itemView.findViewById(R.id.timer_list_item_progressView);
                mDividerView = itemView.findViewById(R.id.timer_list_item_divider);

                mPanelView = itemView.findViewById(R.id.timer_list_item_panel_view);
                mPanelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimerTableFragment.this.onTimerSelected(mTimer);
                    }
                });
                mPanelView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return TimerTableFragment.this.onTimerLongSelected(mTimer);
                    }
                });
            }

            private String getItemNameStr(int index, String timerName) {
                return getTimerNameStr(index, timerName);
            }

            void bindItem(TimerManagerState.Timer timer, int index, boolean last) {
                mTimer = timer;

                // The "Light" colors and drawables apply only to the current row when mBigItems is
                // on. Other rows use the normal palette, and finished rows that are not current
                // get the disabled color.
                boolean timerIsSelected = index == mCurrIndex;
                boolean displayBigItem = timerIsSelected && mBigItems;

                int textColor = displayBigItem ? mTextColorNormalLight : mTextColorNormal;
                Typeface typeface = mTypefaceNormal;

                if (timerIsSelected) {
                    textColor = displayBigItem ? mTextColorSelectedLight : mTextColorSelected;

                    mBorderView.setVisibility(View.VISIBLE);
                    // The drawable is picked from mBigItems and displayBigItem: the big layout
                    // uses the _big variants, and the light variants go with the light text.
                    mBorderView.setBackgroundResource(mBigItems ?
                            (displayBigItem ? R.drawable.timer_list_item_selected_border_light_big:
                                            R.drawable.timer_list_item_selected_border_big ) :
                            (displayBigItem ? R.drawable.timer_list_item_selected_border_light:
                                            R.drawable.timer_list_item_selected_border)
                    );

                    typeface = mTypefaceSelected;
                }
                else {
                    mBorderView.setVisibility(View.GONE);

                    if (mTimer.isFinished())
                        textColor = displayBigItem ? mTextColorDisabledLight : mTextColorDisabled;
                }

                // The dimension is applied with COMPLEX_UNIT_PX, so setTextSize uses it as a pixel
                // value without scaling it again.
                float textSize = ResUtils.dimen(getContext(), mBigItems ? R.dimen.timer_item_text_size_big : R.dimen.timer_item_text_size);

                // The name uses index + 1, so numbering starts at 1, as on the switch button.
                mNameTextView.setText(getItemNameStr(index + 1, mTimer.getName()));
                mNameTextView.setTextColor(textColor);
                mNameTextView.setTypeface(typeface);
                mNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                mTimeTextView.setText(TimeFormatter.format(getTimerTimeToDisplay(mTimer), true));
                mTimeTextView.setTextColor(textColor);
                mTimeTextView.setTypeface(typeface);
                mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                // An increment appears only when it is positive, and the top info line uses the
                // matching string with or without the increment part.
                String incrementStr = mTimer.getIncrement() > 0 ?
                        getString(R.string.timer_increment, TimeFormatter.format(mTimer.getIncrement(), false)) :
                        null;

                String infoTopText = incrementStr != null ?
                        getString(R.string.timer_info_initial_time_with_increment,
                                TimeFormatter.format(mTimer.getInitialTime(), false),
                                incrementStr) :
                        getString(R.string.timer_info_initial_time,
                                TimeFormatter.format(mTimer.getInitialTime(), false) );

                mInfoTopTextView.setText(infoTopText);

                // A total time of zero leaves the bottom info text null, which a TextView shows as
                // empty.
                String infoBottomText = mTimer.getTotalTime() > 0 ?
                        getString(R.string.timer_total_time, TimeFormatter.format(mTimer.getTotalTime(), true)) :
                        null;
                mInfoBottomTextView.setText(infoBottomText);

                mInfoTopTextView.setTextColor(textColor);
                mInfoBottomTextView.setTextColor(textColor);

                int infoPaddingVertic = mBigItems ? mInfoPaddingVerticBig : mInfoPaddingVertic;
                int infoPaddingHoriz = mBigItems ? mInfoPaddingHorizBig : mInfoPaddingHoriz;

                mInfoTopTextView.setPadding(infoPaddingHoriz, infoPaddingVertic, infoPaddingHoriz, infoPaddingVertic);
                mInfoBottomTextView.setPadding(infoPaddingHoriz, infoPaddingVertic, infoPaddingHoriz, infoPaddingVertic);

                mTurnTextView.setText(getString(R.string.timer_turn, mTimer.getTurn()));
                mTurnTextView.setTextColor(textColor);
                mTurnTextView.setPadding(infoPaddingHoriz, infoPaddingVertic, infoPaddingHoriz, infoPaddingVertic);
                // The turn line stays hidden until the turn count is above zero.
                mTurnTextView.setVisibility(mTimer.getTurn() > 0 ? View.VISIBLE : View.GONE);

                // The progress bar is colored from the timer's color set and uses its big style
                // only for the enlarged current row.
                mProgressView.setProgress(calculateTimerProgress(mTimer), mTimer.getColorSetId(), displayBigItem);

                int panelPadHoriz = mBigItems ? mPanelPaddingHorizBig : mPanelPaddingHoriz;
                int panelPadVertic = mBigItems ? mPanelPaddingVerticBig : mPanelPaddingVertic;
                // Row paddings switch with mBigItems for every row, not just the current one, so a
                // flag change needs the full rebind that updateList performs.
                mPanelView.setPadding(panelPadHoriz, panelPadVertic, panelPadHoriz, panelPadVertic);

                mDividerView.setVisibility(last ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Compares two timer snapshots position by position so that only rows whose displayed data
     * changed are rebound.
     */
    private static class TimerDiffUtilCallback extends  DiffUtil.Callback {
        private List<TimerManagerState.Timer> mOldList;
        private List<TimerManagerState.Timer> mNewList;

        public TimerDiffUtilCallback(List<TimerManagerState.Timer> oldList, List<TimerManagerState.Timer> newList) {
            mOldList = oldList;
            mNewList = newList;
        }

        @Override
        public int getOldListSize() {
            return mOldList == null ? 0 : mOldList.size();
        }

        @Override
        public int getNewListSize() {
            return mNewList == null ? 0: mNewList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Every position counts as the same item, so the diff never reports inserts, removals
            // or moves, only content changes; updateList uses this only for lists of equal size.
            return true;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            TimerManagerState.Timer oldTimer = mOldList.get(oldItemPosition);
            TimerManagerState.Timer newTimer = mNewList.get(newItemPosition);

            // Only name, current time, color set, initial time, position and increment are
            // compared. A change in any other field, such as turn or total time, does not on its
            // own mark a row as changed.
            return  areEqual(oldTimer.getName(), newTimer.getName())
                    && oldTimer.getCurrentTime() == newTimer.getCurrentTime()
                    && areEqual(oldTimer.getColorSetId(), newTimer.getColorSetId())
                    && oldTimer.getInitialTime() == newTimer.getInitialTime()
                    && oldTimer.getPosition() == newTimer.getPosition()
                    && oldTimer.getIncrement() == newTimer.getIncrement();
        }

        private boolean areEqual(String str1, String str2) {
            // Null-safe string equality: two nulls are equal, and one null against a non-null
            // string is not.
            if (str1 == null && str2 == null)
                return true;

            if (str1 != null && str2 != null)
                return str1.equals(str2);

            return false;
        }
    }

    /**
     * Separator between the time and the timer name on the switch button.
     */
    private static final String STR_LN = "\n";
    private static final String STR_SPACE = " ";
    private static final String STR_DOT = ".";
}
