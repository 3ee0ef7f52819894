/*
 * Edits one or several timers and returns the edit to the calling activity. Params from the
 * arguments fill the name, time, increment and colour, though values kept in the saved state
 * replace colour and times after recreation. With more than one position only the time and
 * increment controls stay; with one, name and colour are editable too. The save menu item calls
 * sendResult, which packs the fields into new TimerEditParams, sets RESULT_OK and finishes the
 * activity; isForRunning decides whether the time is sent at all.
 */
package com.lantaria.yourturntimer.controller.screens.editor.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.editor.views.TimePickerView;
import com.lantaria.yourturntimer.controller.screens.views.ViewUtils;
import com.lantaria.yourturntimer.model.colors.ColorSet;
import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.settings.Settings;

import java.util.List;

public class TimerEditFragment extends Fragment {
    /**
     * Upper bound on typed name length, enforced by a LengthFilter on the name field.
     */
    private static final int MAX_LEN = 25;
    private static final int COLOR_SELECTOR_COLUMNS = 6;
    private static final String STATE_COLOR_SET_ID = "colorSetId";
    private static final String STATE_TIME = "time";
    private static final String STATE_INCREMENT = "increment";

    /**
     * Name used when the field is left blank; stays empty when several timers are edited, since
     * only the single-timer branch sets it.
     */
    private String mDefaultName = "";

    private EditText mNameEditText;
    private Settings mSettings;
    private AppCompatCheckBox mIncrementCheckBox;
    private TimePickerView mIncrementTimePicker;

    /**
     * When true the time picker starts hidden behind a checkbox, so the time is only changed if
     * the user opts in.
     */
    private boolean mIsForRunning;

    private View mIncrementPanel;

    private TimePickerView mTimePicker;
    private AppCompatCheckBox mTimeCheckBox;

    /**
     * Positions of the timers being edited, passed back unchanged in the result.
     */
    private List<Integer> mPositions;
    /**
     * Id of the chosen colour set; updated by taps in the colour grid and saved across recreation.
     */
    private String mColorSetId;

    private ScrollView mScrollView;
    private View mPanel;

    public static TimerEditFragment newInstance(TimerEditParams params) {
        TimerEditFragment fragment = new TimerEditFragment();

        Bundle args = new Bundle();
        TimerEditParams.putParams(args, params);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mSettings = Settings.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_timer_fragment, container, false);

        String name = null;
        long time = 0;
        long increment = 0;

        TimerEditParams params = TimerEditParams.parseParams(getArguments());
        if (params != null) {
            mPositions = params.positions;
            mColorSetId = params.colorSetId;
            name = params.name;
            time = params.time;
            increment = params.increment;
            mIsForRunning = params.isForRunning;
        }
        // A colour and times picked before the screen was recreated win over those passed in.
        if (savedInstanceState != null) {
            mColorSetId = savedInstanceState.getString(STATE_COLOR_SET_ID, mColorSetId);
            time = savedInstanceState.getLong(STATE_TIME, time);
            increment = savedInstanceState.getLong(STATE_INCREMENT, increment);
        }

        // Editing two or more timers at once hides the per-timer name, number and colour controls.
        boolean multiSelection = mPositions != null && mPositions.size() > 1;

        mScrollView = view.findViewById(R.id.edit_timer_scrollView);
        mPanel = view.findViewById(R.id.edit_timer_panel);
        mNameEditText = view.findViewById(R.id.edit_timer_editText);
        TextView numberTextView = view.findViewById(R.id.edit_timer_number_textView);
        View colorsPanel = view.findViewById(R.id.edit_timer_colors_panel);
        RecyclerView colorsRecyclerView = view.findViewById(R.id.edit_timer_colors_recyclerView);

        String title;

        if (multiSelection) {
            mNameEditText.setVisibility(View.GONE);
            numberTextView.setVisibility(View.GONE);
            colorsPanel.setVisibility(View.GONE);
            title = getString(R.string.timer_edit_screen_title_multiple, mPositions.size());
        } else {
            // With no positions the index is -1, so labels built from position + 1 show 0; a
            // single position 2 shows timer 3.
            int position = mPositions == null || mPositions.isEmpty() ? -1 : mPositions.get(0);
            title = mSettings.isShowTimerNumber() ?
                    getString(R.string.timer_edit_screen_title, position + 1, name) :
                    getString(R.string.timer_edit_screen_title_no_number, name);
            mDefaultName = getActivity().getString(R.string.default_timer_name, position + 1);

            mNameEditText = view.findViewById(R.id.edit_timer_editText);
            mNameEditText.setText(name);
            mNameEditText.setHint(mDefaultName);
            mNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LEN)});
            mNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboard(mNameEditText);
                        mNameEditText.clearFocus();
                        return true;
                    }

                    return false;
                }
            });

            numberTextView.setText(getActivity().getString(R.string.edit_list_item_number, position + 1));

            ColorsManager colorsManager = ColorsManager.getInstance(getContext());

            // An id the manager resolves to a set is replaced by that set's own id; otherwise
            // mColorSetId is left as it was.
            ColorSet colorSet = colorsManager.getColorSet(mColorSetId);
            if (colorSet != null) {
                mColorSetId = colorSet.getId();
            }

            ColorSetsGridAdapter colorsAdapter = new ColorSetsGridAdapter(colorsManager.getColorSets(), new ColorSetsGridAdapter.Listener() {
                @Override
                public void onColorSetSelected(ColorSet colorSet) {
                    mColorSetId = colorSet.getId();
                }
            });
            colorsRecyclerView.setAdapter(colorsAdapter);
            colorsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLOR_SELECTOR_COLUMNS));
            // The grid marks the current colour and returns its index, used to scroll that cell
            // into view.
            int position2Scroll = colorsAdapter.setSelectedId(mColorSetId);
            colorsRecyclerView.scrollToPosition(position2Scroll);

            // The grid is still built when colours are disabled; only its panel is hidden.
            if (!mSettings.isColorsEnabled()) {
                colorsPanel.setVisibility(View.GONE);
            }
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_close);
            actionBar.setTitle(title);
        }

        mTimePicker = view.findViewById(R.id.edit_timer_timePicker);
        mTimePicker.setTime(time);

        mIncrementPanel = view.findViewById(R.id.edit_timer_increment_panel);

        mIncrementTimePicker = view.findViewById(R.id.edit_timer_increment_timePicker);
        mIncrementTimePicker.setTime(increment);

        mIncrementCheckBox = view.findViewById(R.id.edit_timer_increment_checkBox);
        // The increment section starts open only if the incoming or restored increment is
        // positive.
        mIncrementCheckBox.setChecked(increment > 0);
        mIncrementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mIncrementPanel.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        ViewUtils.setCheckBoxColor(mIncrementCheckBox, R.color.edit_timer_checkbox_unchecked_accent, R.color.edit_timer_checkbox_checked);
        mIncrementPanel.setVisibility(mIncrementCheckBox.isChecked() ? View.VISIBLE : View.GONE);

        mTimeCheckBox = view.findViewById(R.id.edit_timer_time_checkBox);
        mTimeCheckBox.setChecked(false);
        mTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mTimePicker.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        ViewUtils.setCheckBoxColor(mTimeCheckBox, R.color.edit_timer_checkbox_unchecked_accent, R.color.edit_timer_checkbox_checked);

        // Outside running mode the checkbox is hidden and the picker always shows, so its time is
        // always sent.
        if (mIsForRunning) {
            mTimeCheckBox.setVisibility(View.VISIBLE);
            mTimePicker.setVisibility(View.GONE);
        } else {
            mTimeCheckBox.setVisibility(View.GONE);
            mTimePicker.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps colour and both picker times so onCreateView can restore them over the arguments.
        super.onSaveInstanceState(outState);
        outState.putString(STATE_COLOR_SET_ID, mColorSetId);
        outState.putLong(STATE_TIME, mTimePicker.getTime());
        outState.putLong(STATE_INCREMENT, mIncrementTimePicker.getTime());
    }

    /**
     * Does nothing if the input method service is unavailable or the view is null.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_edit_timer, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.timer_edit_menu_item_save) {
            sendResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendResult() {
        // A blank or whitespace-only name falls back to the default name built from the position.
        String name = mNameEditText.getText().toString().trim();
        if (name.isEmpty()) {
            name = mDefaultName;
        }

        Intent intent = new Intent();
        Bundle extras = new Bundle();

        // Time is -1 when its picker is hidden, which in running mode means the time checkbox was
        // left unchecked; increment is 0 when its checkbox is unchecked, whatever the picker
        // holds.
        TimerEditParams params = new TimerEditParams(mPositions,
                name,
                mTimePicker.getVisibility() == View.VISIBLE ? mTimePicker.getTime() : -1,
                mColorSetId,
                mIncrementCheckBox.isChecked() ? mIncrementTimePicker.getTime() : 0,
                mIsForRunning
        );
        TimerEditParams.putParams(extras, params);

        intent.putExtras(extras);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
