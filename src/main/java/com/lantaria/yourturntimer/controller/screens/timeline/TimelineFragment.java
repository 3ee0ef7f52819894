/*
 * Shows the recorded turn events from the timer manager's timeline, with per-event times, turn
 * numbers and progress bars, and lets the user sort them by turn or by time spent. onCreate
 * fetches the shared settings, color and timer managers and builds the adapter. onCreateView
 * attaches the adapter and calls updateData, which pulls the events, sorts them and hands that
 * same list to the adapter. The sort menu may be created before or after the data arrives, so both
 * paths call updateMenuItems, which acts only once both menu items exist. Sort key and direction
 * live in fragment fields that the comparator reads on each sort.
 */
package com.lantaria.yourturntimer.controller.screens.timeline;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.controller.screens.base.ProgressView;
import com.lantaria.yourturntimer.model.TimeFormatter;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;
import com.lantaria.yourturntimer.model.timermanager.Timeline;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimelineFragment extends Fragment
{
    private Settings mSettings;
    private ColorsManager mColorsManager;
    private TimerManager mTimerManager;
    private TimelineAdapter mTimersAdapter;
    private MenuItem mSortByTurnMenuItem;
    private MenuItem mSortByTimeMenuItem;

    /**
     * Holds the events currently shown; after setData the adapter holds this same list reference,
     * so sorting it in place and calling setData again redraws the rows in the new order.
     */
    private List<Timeline.Event> mListItems = new ArrayList<>();
    private enum SortBy { TURN, TIME }
    /**
     * Sort state starts as turn, ascending; onSortClicked changes it and updateItems applies it.
     */
    private SortBy mSortBy = SortBy.TURN;
    private boolean mIsSortAscending = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mColorsManager = ColorsManager.getInstance(getActivity());
        mSettings = Settings.getInstance(getActivity());
        mTimerManager = TimerManagerImpl.getInstance(getActivity());
        // Created once per fragment instance, so a recreated view reuses this adapter. Its
        // constructor reads colors through the fragment's context, which is attached by the time
        // onCreate runs.
        mTimersAdapter = new TimelineAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.timeline_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mTimersAdapter);
        DisplayUtils.displayChangeAnimations(recyclerView);
        updateData();
        return view;
    }

    private void updateData()
    {
        // Without a timer manager the list stays empty and updateMenuItems is not called here.
        if( mTimerManager != null )
        {
            mListItems = mTimerManager.getTimeline().getEvents();
            updateItems();
            updateMenuItems();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_timeline, menu);
        mSortByTurnMenuItem = menu.findItem(R.id.timeline_menu_item_turn);
        mSortByTimeMenuItem = menu.findItem(R.id.timeline_menu_item_time);
        // Needed because the menu can be created after updateData ran, when the items were still
        // null and could not be updated.
        updateMenuItems();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case R.id.timeline_menu_item_turn: onSortClicked( SortBy.TURN ); return true;
            case R.id.timeline_menu_item_time: onSortClicked( SortBy.TIME ); return true;
            default: return false;
        }
    }

    private void onSortClicked(SortBy sortMethod )
    {
        // Picking the current key flips the direction; picking the other key switches to it in
        // ascending order. From TURN ascending, tapping turn gives TURN descending, then tapping
        // time gives TIME ascending.
        if( mSortBy == sortMethod )
        {
            mIsSortAscending = !mIsSortAscending;
        }
        else
        {
            mSortBy = sortMethod;
            mIsSortAscending = true;
        }
        updateItems();
    }

    private void updateItems()
    {
        // Collections.sort is stable, so events with equal keys keep their previous relative
        // order. The comparator reads mSortBy and mIsSortAscending at sort time, and negating its
        // result gives the descending order.
        Collections.sort(mListItems, new Comparator<Timeline.Event>()
        {
            @Override
            public int compare(Timeline.Event o1, Timeline.Event o2)
            {
                int comparison;
                switch( mSortBy )
                {
                    // Both keys reduce the difference to -1, 0 or 1: turns 3 and 5 give -1, so
                    // turn 3 sorts first when ascending.
                    case TURN: comparison = Integer.signum( o1.getTurn() - o2.getTurn() ); break;
                    case TIME: comparison = Long.signum( o1.getTimeSpent() - o2.getTimeSpent() ); break;
                    default: comparison = -1;
                }
                return mIsSortAscending ? comparison : -comparison;
            }
        });

        mTimersAdapter.setData(mListItems);
    }

    private void updateMenuItems()
    {
        // Sorting only matters with two or more events, so the sort items are hidden for zero or
        // one.
        boolean itemsAvalible = mListItems.size() > 1;
        if( mSortByTurnMenuItem != null && mSortByTimeMenuItem != null )
        {
            mSortByTurnMenuItem.setVisible( itemsAvalible );
            mSortByTimeMenuItem.setVisible(itemsAvalible);
        }
    }

    public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder>
    {
        private List<Timeline.Event> mData = new ArrayList<>();
        private boolean mCountUp;
        private int mTextColorNormal;
        private int mTextColorDisabled;

        public TimelineAdapter(Context context)
        {
            // Count-up mode is read once when the adapter is built, so the display mode stays
            // fixed while this adapter is in use.
            mCountUp = Settings.getInstance(context).isCountUpEnabled();
            mTextColorNormal = color(R.color.timer_list_item_text_color_normal);
            mTextColorDisabled = color(R.color.timer_list_item_text_color_disabled);
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            private TextView mNumberTextView;
            private TextView mNameTextView;
            private TextView mTimeTextView;
            private TextView mInfoTopTextView;
            private TextView mInfoBottomEndTextView;
            private TextView mInfoBottomStartTextView;
            private TextView mTurnTextView;
            private View mInfoPanel;
            private ProgressView mProgressBgView;
            private ProgressView mProgressFgView;
            private View mDivider;
            /**
             * Read once per view holder and reused on every bind.
             */
            private String mTopInfoSeparator = getString(R.string.timeline_list_item_info_separator);

            public ViewHolder(View itemView)
            {
                super(itemView);
                mNumberTextView = itemView.findViewById(R.id.timeline_list_item_number_textView);
                mNameTextView = itemView.findViewById(R.id.timeline_list_item_name_textView);
                mTimeTextView = itemView.findViewById(R.id.timeline_list_item_time_textView);
                mInfoTopTextView = itemView.findViewById(R.id.timeline_list_item_info_top);
                mInfoBottomEndTextView = itemView.findViewById(R.id.timeline_list_item_bottom_end_textView);
                mInfoBottomStartTextView = itemView.findViewById(R.id.timeline_list_item_bottom_start_textView);
                mTurnTextView = itemView.findViewById(R.id.timeline_list_item_turn_textView);
                mInfoPanel = itemView.findViewById(R.id.timeline_list_item_info_panel);
                mProgressBgView = itemView.findViewById(R.id.timeline_list_item_progressBgView);
                mProgressFgView = itemView.findViewById(R.id.timeline_list_item_progressFgView);
                mDivider = itemView.findViewById(R.id.timeline_list_item_divider);
            }

            void bind(int position, Timeline.Event event, boolean isTop, boolean isBottom)
            {
                InitialTimer timer = event.getTimer();
                // The timer index is zero-based, so the first timer is labelled with 1.
                mNumberTextView.setText(getActivity().getString(R.string.timeline_list_item_number, event.getTimerIndex() + 1 ));
                mNumberTextView.setVisibility(mSettings.isShowTimerNumber() ? View.VISIBLE : View.GONE);
                mNameTextView.setText( timer.getName() );
                mTimeTextView.setText( TimeFormatter.format(event.getTimeSpent(), true) );
                // Shows the timer value before and after the turn, each converted by
                // getTimerTimeToDisplay to elapsed or remaining time.
                String time = getString(R.string.timeline_list_item_info_time,
                        TimeFormatter.format(getTimerTimeToDisplay(event.getTimer(), event.getTimeleftBefore()), true),
                        TimeFormatter.format(getTimerTimeToDisplay(event.getTimer(), event.getTimeleftAfter()), true) );
                List<String> topInfoParts = new ArrayList<>();
                topInfoParts.add(time);
                // The increment part appears only when it is nonzero, and the reset label only for
                // reset events. The parts are then joined with the separator.
                if( event.getIncrement() != 0 )
                {
                    String increment = getString(R.string.timer_increment, TimeFormatter.format(event.getIncrement(), true));
                    topInfoParts.add(increment);
                }
                if( event.isReset() )
                {
                    topInfoParts.add(getString(R.string.timeline_list_item_info_reset));
                }
                String topInfo = DisplayUtils.joinToString(topInfoParts, mTopInfoSeparator);
                String totalTime = getString(R.string.timeline_list_item_total_time, TimeFormatter.format(event.getTotalTime(), true) );
                mInfoBottomEndTextView.setText( totalTime );
                mInfoTopTextView.setText( topInfo );
                mTurnTextView.setText( getString(R.string.timeline_list_item_turn, event.getTurn(), event.getTimerTurn() ) );
                // A timer with no time left after this turn has its number and name drawn in the
                // disabled color.
                int textColor = event.getTimeleftAfter() == 0 ? mTextColorDisabled : mTextColorNormal;
                mNumberTextView.setTextColor( textColor );
                mNameTextView.setTextColor( textColor );

                ColorSet currentColorSet = mColorsManager.getColorSet( timer.getColorSetId() );
                // Falls back to the default color set when the timer's color set id does not
                // resolve.
                if( currentColorSet == null )
                {
                    currentColorSet = mColorsManager.getDefaultColorSet();
                }
                int progressColor = currentColorSet.getLightColor();
                int timerBgColor = DisplayUtils.getBgColor(currentColorSet);
                // The two bars take opposite flags. Counting down with timer time 60, 45 before
                // and 30 after, the background shows 45/60 = 0.75 and the foreground 30/60 = 0.5.
                // Counting up, the background shows 1 - 30/60 = 0.5 and the foreground 1 - 45/60 =
                // 0.25.
                mProgressBgView.setProgress(calculateProgress(timer, event, mCountUp), timerBgColor, Color.TRANSPARENT);
                mProgressFgView.setProgress(calculateProgress(timer, event, !mCountUp), progressColor, Color.TRANSPARENT);
            }

            /**
             * In count-up mode this turns time left into time used: timer time 60 with 45 left
             * displays 15. Otherwise the time left is shown as is.
             */
            private long getTimerTimeToDisplay(InitialTimer timer, long timerTimeLeft)
            {
                return (mCountUp ? timer.getTime() - timerTimeLeft : timerTimeLeft);
            }
            /**
             * The flag picks the time left after the turn when true and before it when false,
             * taken as a fraction of the timer's full time; count-up mode inverts that fraction.
             */
            private float calculateProgress(InitialTimer timer, Timeline.Event event, boolean isRemainingTime)
            {
                if (timer == null) return 0;

                long timerTime = isRemainingTime ? event.getTimeleftAfter() : event.getTimeleftBefore();
                float progress = (float) timerTime / timer.getTime();
                return (mCountUp) ? 1 - progress : progress;
            }
            private int colorWithAlpha(int color, int alpha)
            {
                return Color.argb( alpha, Color.red(color), Color.green(color), Color.blue(color));
            }
        }

        /**
         * Keeps the given list by reference rather than copying it, and redraws every row.
         */
        public void setData(List<Timeline.Event> data)
        {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_list_item, parent, false ));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            holder.bind(position, mData.get(position), position == 0, position == mData.size() - 1 );
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as empty.
            return mData == null ? 0 : mData.size();
        }

        private int color( int colorId)
        {
            // Resolves against the fragment's context, so the adapter must be built while the
            // fragment is attached, as onCreate does.
            return ContextCompat.getColor( getContext(), colorId);
        }
    }
}
