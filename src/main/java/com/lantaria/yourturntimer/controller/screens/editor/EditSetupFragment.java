/*
 * Holds the engine's initial timers in mTimers and shows one row per timer through TimersAdapter.
 * Ticking a row's checkbox adds its position to mSelectedPositions, and that set decides whether
 * the edit and remove menu items are visible. Edits go to TimerEditActivity and come back through
 * onActivityResult, which changes mTimers and passes the whole list to the engine through
 * applyChanges. Loading a preset happens in another screen, so afterwards the list is read again
 * from the engine.
 */
package com.lantaria.yourturntimer.controller.screens.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.editor.presets.TimersPresetSaveDialogFragment;
import com.lantaria.yourturntimer.controller.screens.editor.presets.TimersPresetsActivity;
import com.lantaria.yourturntimer.controller.screens.editor.timer.TimerEditActivity;
import com.lantaria.yourturntimer.controller.screens.editor.timer.TimerEditParams;
import com.lantaria.yourturntimer.model.TimeFormatter;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.timermanager.DefaultValues;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Set-up editor: lists the timers a new game starts with. Timers can be edited one at a time or
 * several together (time and increment), added and removed, and the set-up can be loaded from or
 * saved as a preset. Every change replaces the engine's set-up, which starts a new game.
 */
public class EditSetupFragment extends Fragment {

    /**
     * Request codes that tell the results apart in onActivityResult; REQUEST_SAVE is the target
     * request code given to the save dialog.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_LOAD = 2;
    private static final int REQUEST_SAVE = 3;

    /**
     * Fragment tag used to find a save dialog that is already showing, so a second one is not
     * opened on top of it.
     */
    private static final String DIALOG_SAVE = "save";

    private TimerManager mTimerManager;
    private ColorsManager mColorsManager;
    private Settings mSettings;

    /**
     * Edited in place by the edit, add and remove actions, then passed whole to the engine;
     * reloadTimers swaps it for a fresh list from the engine.
     */
    private List<InitialTimer> mTimers;
    /** Positions of the checked timers, in ascending order. */
    private final TreeSet<Integer> mSelectedPositions = new TreeSet<>();

    private TimersAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Both stay null until onCreateOptionsMenu has run, which is why updateMenuItems checks before
     * using them.
     */
    private MenuItem mEditSelectedMenuItem;
    private MenuItem mRemoveSelectedMenuItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mTimerManager = TimerManagerImpl.getInstance(getActivity());
        mColorsManager = ColorsManager.getInstance(getActivity());
        mSettings = Settings.getInstance(getActivity());

        // The adapter is created here, before any view exists, and is set on each new RecyclerView
        // in onCreateView.
        mTimers = mTimerManager.getInitialTimers();
        mAdapter = new TimersAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_setup_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.edit_setup_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        getActivity().setTitle(R.string.edit_setup_screen_title);

        return view;
    }

    /**
     * Hands the edited list to the engine, which starts a new game with it.
     */
    private void applyChanges() {
        mTimerManager.setInitialTimers(mTimers);
    }

    private void reloadTimers() {
        mTimers = mTimerManager.getInitialTimers();
        mSelectedPositions.clear();
        mAdapter.notifyDataSetChanged();
        updateMenuItems();
    }

    /**
     * Callers always pass at least one position, because get(0) below fails on an empty list.
     */
    private void showEditTimers(List<Integer> positions) {
        // The first timer's values fill the editor; with several timers only time and increment
        // come back.
        InitialTimer timer = mTimers.get(positions.get(0));
        TimerEditParams params = new TimerEditParams(positions, timer.getName(), timer.getTime(),
                timer.getColorSetId(), timer.getIncrement(), false);

        startActivityForResult(TimerEditActivity.newIntent(getActivity(), params), REQUEST_EDIT);
    }

    /**
     * With a single position the name, time, colour and increment all come from the editor; with
     * several, only time and increment change. A negative time keeps each timer's own time:
     * positions [0, 2] with time -1 and increment 5000 give both timers increment 5000 and leave
     * their names, colours and times as they were. Positions outside the current list are skipped.
     */
    private void onEditResult(TimerEditParams params) {
        List<Integer> positions = params.positions;
        boolean single = positions.size() == 1;

        for (int position : positions) {
            if (position < 0 || position >= mTimers.size()) continue;

            InitialTimer old = mTimers.get(position);
            long time = params.time >= 0 ? params.time : old.getTime();
            mTimers.set(position, single ?
                    new InitialTimer(params.name, time, params.colorSetId, params.increment) :
                    new InitialTimer(old.getName(), time, old.getColorSetId(), params.increment));
        }

        // A group edit clears the checks; a single edit from a row tap leaves them as they are.
        if (!single) {
            mSelectedPositions.clear();
            updateMenuItems();
        }
        mAdapter.notifyDataSetChanged();
        applyChanges();
    }

    /**
     * The new timer goes at the end, with a number one past its position (the third timer,
     * position 2, is numbered 3) and the colour set for that position.
     */
    private void addTimer() {
        int position = mTimers.size();
        InitialTimer defaults = DefaultValues.DEFAULT_SINGLE_TIMER;
        mTimers.add(new InitialTimer(getString(R.string.default_timer_name, position + 1),
                defaults.getTime(), mColorsManager.getColorSetIdForPos(position), defaults.getIncrement()));

        // Only the new row is inserted, so the positions captured by the rows already shown stay
        // correct.
        mAdapter.notifyItemInserted(position);
        mRecyclerView.smoothScrollToPosition(position);
        applyChanges();
    }

    /**
     * Removes the checked timers. One timer always stays: when every timer is checked, the first
     * one is kept.
     */
    private void removeSelectedTimers() {
        if (mSelectedPositions.isEmpty()) return;

        // Example: three timers with {0, 1, 2} all checked become {1, 2}, so positions 2 and then
        // 1 are removed and timer 0 is left.
        if (mSelectedPositions.size() >= mTimers.size()) {
            mSelectedPositions.remove(mSelectedPositions.first());
        }

        // From the last to the first, so the positions still to remove stay valid.
        for (int position : mSelectedPositions.descendingSet()) {
            // The loop variable is an int, so List.remove(int) removes by index rather than by
            // value.
            mTimers.remove(position);
        }

        mSelectedPositions.clear();
        mAdapter.notifyDataSetChanged();
        updateMenuItems();
        applyChanges();
    }

    private void showSavePreset() {
        // A save dialog that is already showing, for example after a quick double tap, is left
        // alone.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_SAVE) != null) return;

        TimersPresetSaveDialogFragment dialog = TimersPresetSaveDialogFragment.newInstance();
        // Setting the target makes the dialog's result come back to onActivityResult with
        // REQUEST_SAVE, which is then ignored.
        dialog.setTargetFragment(this, REQUEST_SAVE);
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_SAVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT) {
            if (resultCode != Activity.RESULT_OK || data == null) return;

            // A result that cannot be parsed, or that has no positions, changes nothing.
            TimerEditParams params = TimerEditParams.parseParams(data.getExtras());
            if (params != null && !params.positions.isEmpty()) {
                onEditResult(params);
            }
        } else if (requestCode == REQUEST_LOAD) {
            if (resultCode == Activity.RESULT_OK) {
                // The presets screen has already replaced the engine's set-up; the checks are
                // cleared because the old positions may not match the loaded timers.
                reloadTimers();
            }
        } else if (requestCode != REQUEST_SAVE) {
            // The save dialog reports its own success; nothing changes here.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_edit_setup, menu);

        mEditSelectedMenuItem = menu.findItem(R.id.edit_setup_menu_item_edit_selected);
        mRemoveSelectedMenuItem = menu.findItem(R.id.edit_setup_menu_item_remove_selected);
        updateMenuItems();
    }

    /**
     * Editing and removing the checked timers is offered only while some are checked.
     */
    private void updateMenuItems() {
        if (mEditSelectedMenuItem == null) return;

        boolean anySelected = !mSelectedPositions.isEmpty();
        mEditSelectedMenuItem.setVisible(anySelected);
        mRemoveSelectedMenuItem.setVisible(anySelected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.edit_setup_menu_item_add) {
            addTimer();
            return true;
        } else if (id == R.id.edit_setup_menu_item_edit_selected) {
            if (!mSelectedPositions.isEmpty()) {
                // Copying the TreeSet gives the positions in ascending order, so the lowest
                // checked timer fills the editor.
                showEditTimers(new ArrayList<>(mSelectedPositions));
            }
            return true;
        } else if (id == R.id.edit_setup_menu_item_remove_selected) {
            removeSelectedTimers();
            return true;
        } else if (id == R.id.edit_setup_menu_item_load_preset) {
            startActivityForResult(TimersPresetsActivity.newIntent(getActivity()), REQUEST_LOAD);
            return true;
        } else if (id == R.id.edit_setup_menu_item_save_preset) {
            showSavePreset();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class TimersAdapter extends RecyclerView.Adapter<TimersAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_setup_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(position, mTimers.get(position));
        }

        @Override
        public int getItemCount() {
            return mTimers.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private View mPanel;
            private CheckBox mCheckBox;
            private View mColorView;
            private TextView mNumberTextView;
            private TextView mNameTextView;
            private TextView mTimeTextView;
            private TextView mIncrementTextView;

            ViewHolder(View itemView) {
                super(itemView);
                mPanel = itemView.findViewById(R.id.edit_setup_list_item_panel);
                mCheckBox = itemView.findViewById(R.id.edit_setup_list_item_checkBox);
                mColorView = itemView.findViewById(R.id.edit_setup_list_item_color_view);
                mNumberTextView = itemView.findViewById(R.id.edit_setup_list_item_number_textView);
                mNameTextView = itemView.findViewById(R.id.edit_setup_list_item_name_textView);
                mTimeTextView = itemView.findViewById(R.id.edit_setup_list_item_time_textView);
                mIncrementTextView = itemView.findViewById(R.id.edit_setup_list_item_increment_textView);
            }

            /**
             * Listeners are set on every bind, because holders are recycled across rows.
             */
            void bind(final int position, InitialTimer timer) {
                // Rows are numbered from 1, while positions start at 0.
                mNumberTextView.setText(getString(R.string.edit_list_item_number, position + 1));
                mNumberTextView.setVisibility(mSettings.isShowTimerNumber() ? View.VISIBLE : View.GONE);
                mNameTextView.setText(timer.getName());
                mTimeTextView.setText(TimeFormatter.format(timer.getTime(), false));

                // A zero increment hides its text instead of showing a zero.
                if (timer.getIncrement() > 0) {
                    mIncrementTextView.setVisibility(View.VISIBLE);
                    mIncrementTextView.setText(getString(R.string.timer_increment, TimeFormatter.format(timer.getIncrement(), false)));
                } else {
                    mIncrementTextView.setVisibility(View.GONE);
                }

                // No colour set comes back while colours are off, and then the swatch is hidden.
                ColorSet colorSet = mColorsManager.getColorSet(timer.getColorSetId());
                if (colorSet != null) {
                    mColorView.setVisibility(View.VISIBLE);
                    mColorView.setBackgroundColor(colorSet.getBaseColor());
                } else {
                    mColorView.setVisibility(View.GONE);
                }

                // The old listener is removed first; otherwise setChecked on a recycled holder
                // would fire the listener of the row it showed before and change
                // mSelectedPositions for the wrong position.
                mCheckBox.setOnCheckedChangeListener(null);
                mCheckBox.setChecked(mSelectedPositions.contains(position));
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The position is the one captured at bind time; notifyDataSetChanged
                            // after a removal or reload rebinds the rows, so every listener gets
                            // the current position again.
                            mSelectedPositions.add(position);
                        } else {
                            mSelectedPositions.remove(position);
                        }
                        updateMenuItems();
                    }
                });

                mPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row edits only that timer, whatever is checked.
                        showEditTimers(Collections.singletonList(position));
                    }
                });
            }
        }
    }
}
