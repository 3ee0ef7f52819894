/*
 * Shows the running timers in a list and lets the user edit a single timer in a separate screen or
 * rearrange the timers in an "order mode". In onCreate the fragment takes the colour, settings and
 * timer-manager singletons and reads a snapshot of the timer state. After each change through
 * TimerManager, updateData re-reads that snapshot before the adapter is notified. The adapter puts
 * an empty header row at position 0, so each notification adds one to the timer index. Order mode
 * is switched by the menu and left by home or back; onModeChanged restyles the menu, action bar
 * and status bar, and rebinding the rows shows or hides the move buttons.
 */
package com.lantaria.yourturntimer.controller.screens.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.controller.screens.base.NavigatingFragment;
import com.lantaria.yourturntimer.controller.screens.editor.timer.TimerEditActivity;
import com.lantaria.yourturntimer.controller.screens.editor.timer.TimerEditParams;
import com.lantaria.yourturntimer.controller.screens.main.fragments.timerdisplay.tabledisplay.ColorSetProgressView;
import com.lantaria.yourturntimer.model.TimeFormatter;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerState;

import java.util.Collections;
import java.util.List;

public class EditRunningFragment extends Fragment implements NavigatingFragment{

    /**
     * onActivityResult uses this code to recognise results from TimerEditActivity; results with
     * any other code are passed to the superclass.
     */
    private static final int REQUEST_EDIT = 23;

    private ColorsManager mColorsManager;
    private Settings mSettings;
    private TimerManager mTimerManager;
    /**
     * Snapshot that the adapter reads for the timer list and the current timer. After every
     * TimerManager change it must be refreshed before the adapter is notified, otherwise rows bind
     * stale data.
     */
    private TimerManagerState mTimerManagerState;

    private TimersListAdapter mTimersAdapter;

    private MenuItem mOrderMenuItem;
    private MenuItem mReverseOrderMenuItem;
    private MenuItem mShuffleMenuItem;

    /**
     * Read by onModeChanged to pick the toolbar and menu style, and by ViewHolder.bind to decide
     * whether the move buttons appear.
     */
    private boolean mOrderMode;

    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not run, and the menu item fields that
        // onModeChanged uses would never be assigned.
        setHasOptionsMenu(true);
        mColorsManager = ColorsManager.getInstance(getActivity());
        mSettings = Settings.getInstance(getActivity());
        mTimerManager = TimerManagerImpl.getInstance(getActivity());
        // The adapter constructor reads mSettings, so mSettings must be assigned on the line above
        // first.
        mTimersAdapter = new TimersListAdapter(getActivity());
        // The state must be loaded here, because the adapter's getItemCount reads timers() as soon
        // as the RecyclerView is attached.
        updateData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_fragment, container, false);
        mRecyclerView = view.findViewById(R.id.edit_timers_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mTimersAdapter);
        DisplayUtils.displayChangeAnimations(mRecyclerView);
        return view;
    }

    private void updateData(){
        // If there is no manager, the previous snapshot is kept unchanged.
        if (mTimerManager != null) {
            mTimerManagerState = mTimerManager.getState();
        }
    }

    private List<TimerManagerState.Timer> timers(){
        return mTimerManagerState.getTimers();
    }

    /**
     * Full refresh, used after a timer's fields are edited and its row content changes.
     */
    private void update(){
        updateData();
        mTimersAdapter.notifyDataSetChanged();
    }

    /**
     * Used for reverse and shuffle, which return a list of (from, to) index pairs. Each move is
     * animated, then every row is rebound so that numbers, captured click indexes and first/last
     * button states match the new order.
     */
    private void updateOnMove(List<Pair<Integer, Integer>> moves){
        updateData();
        mTimersAdapter.notifyMoved(moves);
        mTimersAdapter.notifyAllChanged();
    }

    /**
     * Single swap of neighbours. Both rows are rebound after the move, because the index captured
     * by their click listeners, their displayed number and their first/last flags change. Example:
     * timer index 2 moved up gives adapter move 3→2, then rows 3 and 2 are rebound.
     */
    private void updateOnMove(int fromIndex, int toIndex){
        updateData();
        mTimersAdapter.notifyMoved(fromIndex, toIndex);
        mTimersAdapter.notifyChanged(fromIndex);
        mTimersAdapter.notifyChanged(toIndex);
    }

    /**
     * Requires the menu item fields set in onCreateOptionsMenu. Pass updateList as true when the
     * rows must be rebound to show or hide the move buttons.
     */
    private void onModeChanged(boolean updateList){
        if (mOrderMode){
            mOrderMenuItem.setVisible(false);
            mReverseOrderMenuItem.setVisible(true);
            mShuffleMenuItem.setVisible(true);
        } else {
            mOrderMenuItem.setVisible(true);
            mReverseOrderMenuItem.setVisible(false);
            mShuffleMenuItem.setVisible(false);
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null){
            // The value 0 stays in normal mode, where setHomeAsUpIndicator(0) restores the theme's
            // default up indicator; order mode uses a confirm icon instead.
            @DrawableRes int icon = 0;
            String title;
            @ColorRes int color;

            if (mOrderMode){
                icon = R.drawable.ic_menu_ok;
                title = "";
                color = R.color.toolbar_accent;
            } else{
                title = getActivity().getString(R.string.edit_running_screen_title);
                color = R.color.toolbar;
            }

            actionBar.setHomeAsUpIndicator(icon);
            actionBar.setTitle(title);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), color)));
        }

        // setStatusBarColor exists only from API 21. It takes effect only when the window draws
        // the system bar backgrounds and the status bar is not translucent, so both flags are set
        // first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            @ColorRes int color;

            if (mOrderMode){
                color = R.color.statusbar_accent;
            } else{
                color = R.color.status_bar;
            }

            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), color));
        }

        if (updateList){
            mTimersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the edit screen for one timer, using a single-index position list and its current
     * name, time, colour set and increment. The edited values come back through onActivityResult
     * with REQUEST_EDIT.
     */
    private void showEditTimer(int timerIndex){
        TimerManagerState.Timer timer = timers().get(timerIndex);

        TimerEditParams params = new TimerEditParams(Collections.singletonList(timerIndex), timer.getName(), timer.getCurrentTime(),
                timer.getColorSetId(), timer.getIncrement(), true);

        Intent i = TimerEditActivity.newIntent(getActivity(), params);

        startActivityForResult(i, REQUEST_EDIT);
    }

    /**
     * Swaps the timer with its upper (up) or lower neighbour. Both indexes must lie in range,
     * otherwise nothing happens. Example with 3 timers: index 0 up gives -1 and index 2 down gives
     * 3, and both are ignored.
     */
    private void moveTimer(int index, boolean up){
        int targetIndex = up ? index - 1 : index + 1;

        if (index >= 0 && index < timers().size() && targetIndex >= 0 && targetIndex < timers().size()){
            mTimerManager.moveRunningTimer(index, targetIndex);
            updateOnMove(index, targetIndex);
        }
    }

    private void scrollTo(int position){
        mRecyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are applied, and only when they carry exactly one index. An
        // empty index list, or one with more than one entry, is ignored, as is an index outside
        // the current list.
        if (requestCode == REQUEST_EDIT){
            if (resultCode != Activity.RESULT_OK){
                return;
            }

            TimerEditParams params = TimerEditParams.parseParams(data.getExtras());

            if (params != null){
                List<Integer> indices = params.positions;
                String name = params.name;
                String colorSetId = params.colorSetId;
                long time = params.time;
                long increment = params.increment;

                if (indices.isEmpty()){
                    return;
                }

                if (indices.size() == 1){
                    int index = indices.get(0);
                    if (index < 0 || index >= timers().size()){
                        return;
                    }
                    // Name, colour set and increment are always written. The time is written in a
                    // second call only when it is non-negative, so a negative time leaves the
                    // timer's time unchanged.
                    mTimerManager.editRunningTimer(index, name, colorSetId, increment);
                    if (time >= 0){
                        mTimerManager.editRunningTimer(index, time);
                    }
                    update();
                }
            }

            // The request is handled here, so the superclass call below is skipped.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_edit_running, menu);

        mOrderMenuItem = menu.findItem(R.id.edit_menu_item_order);
        mReverseOrderMenuItem = menu.findItem(R.id.edit_menu_item_order_reverse);
        mShuffleMenuItem = menu.findItem(R.id.edit_menu_item_shuffle);

        // The menu is built after onCreate, so the mode styling is applied here, once the item
        // fields exist. This also restores the correct state whenever the menu is recreated.
        onModeChanged(true);
    }

    @Override
    public boolean onHomeMenuItemSelected() {
        if (mOrderMode){
            mOrderMode = false;
            onModeChanged(true);
            return true;
        } else{
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the home button: it first leaves order mode.
        return onHomeMenuItemSelected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.edit_menu_item_order:
                mOrderMode = true;
                onModeChanged(true);
                return true;
            case R.id.edit_menu_item_order_reverse:
                // The manager applies the change itself and returns the index moves, which drive
                // the move animations.
                updateOnMove(mTimerManager.reverseRunningTimersOrder());
                return true;
            case R.id.edit_menu_item_shuffle:
                updateOnMove(mTimerManager.shuffleRunningTimers());
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adapter position 0 is an empty header, and timer index i sits at position i + 1. The notify
     * helpers take timer indexes and add that offset.
     */
    public class TimersListAdapter extends RecyclerView.Adapter<TimersListAdapter.ViewHolder> {

        private OnItemClickListener mListener = new OnItemClickListener();

        /**
         * The count-up setting is read once, when the adapter is constructed.
         */
        private boolean mCountUp;
        private int mTextColor;
        private int mBgColor;

        public TimersListAdapter(Context context) {
            mCountUp = mSettings.isCountUpEnabled();

            mTextColor = ContextCompat.getColor(context, R.color.edit_timer_list_item_text);
            mBgColor = ContextCompat.getColor(context, R.color.edit_timer_list_item_bg);
        }

        /**
         * Covers every position, the header included.
         */
        public void notifyAllChanged(){
            for (int i = 0; i < getItemCount(); ++i){
                notifyItemChanged(i);
            }
        }

        public void notifyMoved(int fromIndex, int toIndex){
            notifyItemMoved(fromIndex + 1, toIndex + 1);
        }

        public void notifyChanged(int index){
            notifyItemChanged(index + 1);
        }

        /**
         * Moves are notified in the list's order, then every timer row is marked changed.
         */
        public void notifyMoved(List<Pair<Integer, Integer>> moves){
            for (Pair<Integer, Integer> move : moves){
                notifyMoved(move.first, move.second);
            }

            for (int i = 0; i < timers().size(); ++i){
                notifyChanged(i);
            }
        }

        // Position 0 is an empty header view; timers start at position 1.
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0){
                return new ViewHolder();
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_running_list_item, parent, false);
                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position == 0){
                return;
            }

            int timerIndex = position - 1;
            holder.bind(timerIndex, timers().get(timerIndex), timerIndex == 0, timerIndex == timers().size() - 1);
        }

        @Override
        public int getItemCount() {
            // The extra item is the header, so an empty timer list still gives one row.
            return timers().size() + 1;
        }

        /**
         * In count-up mode the elapsed time is shown, for example initial 60000 and current 45000
         * show 15000; otherwise the remaining time is shown.
         */
        private long getTimerTimeToDisplay(TimerManagerState.Timer timer){
            if (mCountUp){
                return timer.getInitialTime() - timer.getCurrentTime();
            }
            return timer.getCurrentTime();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id does not follow a timer when it moves.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header and 1 is a timer row, matching onCreateViewHolder.
            return position == 0 ? 0 : 1;
        }

        /**
         * Receives timer indexes, not adapter positions, and forwards them to the fragment's edit
         * and move actions.
         */
        private class OnItemClickListener{
            void onInfoClick(int itemPosition){
                showEditTimer(itemPosition);
            }

            void onMoveUpClick(int itemPosition){
                moveTimer(itemPosition, true);
            }

            void onMoveDownClick(int itemPosition){
                moveTimer(itemPosition, false);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView mNumberTextView;
            private TextView mNameTextView;
            private TextView mTimeTextView;
            private TextView mIncrementTextView;
            private View mInfoPanel;
            private ImageButton mUpButton;
            private ImageButton mDownButton;
            private View mCurrentBorder;
            private ColorSetProgressView mProgressView;

            private View mDivider;

            /**
             * Header holder built on a blank View. Its child fields stay null, which is fine
             * because onBindViewHolder returns before binding position 0.
             */
            public ViewHolder() {
                super(new View(getContext()));
            }

            public ViewHolder(View itemView) {
                super(itemView);

                mNumberTextView = itemView.findViewById(R.id.edit_list_item_number_textView);
                mNameTextView = itemView.findViewById(R.id.edit_list_item_name_textView);
                mTimeTextView = itemView.findViewById(R.id.edit_list_item_time_textView);
                mIncrementTextView = itemView.findViewById(R.id.edit_list_item_increment_textView);
                mInfoPanel = itemView.findViewById(R.id.edit_list_item_info_panel);
                mUpButton = itemView.findViewById(R.id.edit_list_item_move_up_imageButton);
                mDownButton = itemView.findViewById(R.id.edit_list_item_move_down_imageButton);
                mCurrentBorder = itemView.findViewById(R.id.edit_list_item_border);
                mProgressView = itemView.findViewById(R.id.edit_list_item_progressView);
                mDivider = itemView.findViewById(R.id.edit_list_item_divider);
            }

            /**
             * The position argument is the timer index, shown one-based. The click listeners
             * capture it at bind time, so rows must be rebound after any reorder or they act on
             * the wrong timer.
             */
            void bind(final int position, TimerManagerState.Timer timer, boolean isFirst, boolean isLast){
                mNumberTextView.setText(getActivity().getString(R.string.edit_list_item_number, position + 1));
                mNumberTextView.setVisibility(mSettings.isShowTimerNumber() ? View.VISIBLE : View.GONE);

                mNameTextView.setText(timer.getName());

                mTimeTextView.setText(TimeFormatter.format(getTimerTimeToDisplay(timer), true));

                long increment = timer.getIncrement();
                if (increment <= 0){
                    mIncrementTextView.setVisibility(View.GONE);
                } else{
                    mIncrementTextView.setVisibility(View.VISIBLE);
                    mIncrementTextView.setText(getString(R.string.timer_increment, TimeFormatter.format(increment, false)));
                }

                mInfoPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onInfoClick(position);
                    }
                });

                // In order mode the first row's up button and the last row's down button are
                // INVISIBLE, so they still take up space and the layout stays aligned. Outside
                // order mode both buttons are GONE.
                mUpButton.setVisibility(mOrderMode ? (isFirst ? View.INVISIBLE : View.VISIBLE) : View.GONE);
                mDownButton.setVisibility(mOrderMode ? (isLast ? View.INVISIBLE : View.VISIBLE) : View.GONE);
                mUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onMoveUpClick(position);
                    }
                });
                mDownButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onMoveDownClick(position);
                    }
                });

                // The border shows on a row only when this timer is the very object the snapshot
                // reports as current, compared by reference.
                mCurrentBorder.setVisibility(timer == mTimerManagerState.getCurrentTimer() ? View.VISIBLE : View.GONE);

                mProgressView.setProgress(calculateProgress(timer), timer.getColorSetId(), false);
            }

            private float calculateProgress(TimerManagerState.Timer item){
                if (item == null){
                    return 0;
                }

                // The fraction of time remaining, for example 45000 / 60000 = 0.75. Count-up mode
                // turns that into 0.25.
                float progress = (float) item.getCurrentTime() / item.getInitialTime();

                if (mCountUp){
                    progress = 1 - progress;
                }

                return progress;
            }

        }
    }

}
