/*
 * Lists the stored timers presets in a RecyclerView and lets the user load, edit or delete one,
 * each through a dialog whose answer returns to onActivityResult via setTargetFragment and a
 * request code. update re-reads the list from TimersPresetManager, sorts it with the Sorter,
 * toggles the empty placeholder and refreshes the adapter and the sort menu items. mItems is the
 * list shared by the adapter, the sort and the load lookup. The Sorter keeps the sort field and
 * direction and writes them to Settings on each toggle, so the choice persists across visits.
 */
package com.lantaria.yourturntimer.controller.screens.editor.presets;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.screens.base.ConfirmationDialogFragment;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.model.presets.TimersPreset;
import com.lantaria.yourturntimer.model.presets.TimersPresetManager;
import com.lantaria.yourturntimer.model.settings.Settings;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimersPresetsFragment extends Fragment {

    /**
     * Key under which the preset id goes into the confirmation dialog arguments and is read back
     * from the result intent; both sides must use the same string.
     */
    private static final String EXTRA_PRESET_ID = "presetId";

    /**
     * Request codes tell onActivityResult which dialog answered.
     */
    private static final int REQUEST_EDIT = 10;
    private static final int REQUEST_DELETE = 11;
    private static final int REQUEST_LOAD = 12;

    /**
     * Tags let each handler find an already shown dialog of the same kind.
     */
    private static final String DIALOG_EDIT = "edit";
    private static final String DIALOG_DELETE = "delete";
    private static final String DIALOG_LOAD = "load";

    private TimersPresetManager mTimersPresetManager;
    private View mPlaceholderView;
    private RecyclerView mRecyclerView;
    private ItemsAdapter mAdapter;

    /**
     * Null until onCreateView calls update, and replaced on every update, so no other code should
     * hold on to an old reference.
     */
    private List<TimersPreset> mItems;

    private Sorter mSorter;
    private Settings mSettings;

    /**
     * Null until the options menu is created; updateMenuItems relies on that to skip work before
     * then.
     */
    private MenuItem mSortNameMenuItem;
    private MenuItem mSortDateMenuItem;



    public static TimersPresetsFragment newInstance() {
        return new TimersPresetsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = Settings.getInstance(getContext());
        mSorter = new Sorter(mSettings);

        mTimersPresetManager = TimersPresetManager.getInstance(getContext());

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_presets_fragment, container, false);
        mPlaceholderView = v.findViewById(R.id.preset_load_placeholder_view);

        mRecyclerView = v.findViewById(R.id.preset_load_recyclerView);
        mAdapter = new ItemsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        update();
        return v;
    }

    /**
     * Order matters: the list is sorted before the adapter is notified, and the placeholder shows
     * only for an empty list.
     */
    private void update() {
        mItems = mTimersPresetManager.getPresets();
        sortItems();

        mPlaceholderView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();

        updateMenuItems();
    }

    private void sortItems() {
        Collections.sort(mItems, mSorter.getComparator());
    }

    private void updateMenuItems() {
        // Both items are assigned together in onCreateOptionsMenu, so checking one is enough;
        // update from onCreateView can run before the menu exists.
        if (mSortDateMenuItem == null) return;

        // Sorting is offered only with two or more presets, since one or none has no order to
        // change.
        boolean isVisible =  mItems.size() > 1;
        mSortNameMenuItem.setVisible(isVisible);
        mSortDateMenuItem.setVisible(isVisible);
    }


    /**
     * Re-sorts the current list in place without re-reading it from the manager.
     */
    private void toggleSort(SortBy sortBy) {
        mSorter.toggle(sortBy);
        sortItems();
        mAdapter.notifyDataSetChanged();
    }

    private void onPresetSelected(TimersPreset preset) {
        FragmentManager manager = getActivity().getSupportFragmentManager();

        // If a dialog with this tag is already showing, a quick second tap returns here instead of
        // stacking a second dialog.
        Fragment dialog = manager.findFragmentByTag(DIALOG_LOAD);
        if (dialog != null) return;

        // The id rides in the dialog arguments; the REQUEST_LOAD branch of onActivityResult reads
        // it from the result intent under the same key.
        Bundle args = new Bundle();
        args.putLong(EXTRA_PRESET_ID, preset.getId());

        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.getInstance(getActivity().getString(R.string.timers_preset_load_message, getPresetDisplayName(preset)), getActivity().getString(R.string.timers_preset_load_yes),
                REQUEST_LOAD, false, args);
        fragment.setTargetFragment(this, REQUEST_LOAD);
        fragment.show(manager, DIALOG_LOAD);
    }

    private void onEditSelected(TimersPreset preset) {
        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment dialog = manager.findFragmentByTag(DIALOG_EDIT);
        if (dialog != null) return;

        // Edit reuses the save dialog in edit mode; its result carries no data, so the
        // REQUEST_EDIT branch only reloads the list.
        TimersPresetSaveDialogFragment fragment = TimersPresetSaveDialogFragment.newInstanceEdit(preset.getId());
        fragment.setTargetFragment(this, REQUEST_EDIT);
        fragment.show(manager, DIALOG_EDIT);
    }

    private void onDeleteSelected(TimersPreset preset) {
        FragmentManager manager = getActivity().getSupportFragmentManager();

        Fragment dialog = manager.findFragmentByTag(DIALOG_DELETE);
        if (dialog != null) return;

        Bundle args = new Bundle();
        args.putLong(EXTRA_PRESET_ID, preset.getId());

        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.getInstance(getActivity().getString(R.string.timers_preset_delete_message, getPresetDisplayName(preset)), getActivity().getString(R.string.timers_preset_delete_yes),
                REQUEST_DELETE, false, args);
        fragment.setTargetFragment(this, REQUEST_DELETE);
        fragment.show(manager, DIALOG_DELETE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_EDIT: {
                if (resultCode == RESULT_OK) {
                    update();
                }
                break;
            }
            case REQUEST_DELETE: {
                if (resultCode == RESULT_OK) {
                    // A missing intent, or an id of -1 (the default when the extra is absent),
                    // means nothing is deleted.
                    if (data == null) return;
                    long presetId = data.getLongExtra(EXTRA_PRESET_ID, -1);
                    if (presetId != -1) {
                        // update then re-reads the list, so the row disappears and the placeholder
                        // and menu visibility are recomputed.
                        mTimersPresetManager.deletePreset(presetId);
                        update();
                    }
                }
                break;
            }
            case REQUEST_LOAD: {
                if (resultCode == RESULT_OK) {
                    if (data == null) return;
                    // The preset is looked up in mItems rather than in the manager; if the id is
                    // not in the current list or is -1, nothing happens and the screen stays open.
                    long presetId = data.getLongExtra(EXTRA_PRESET_ID, -1);
                    TimersPreset preset = null;
                    for (TimersPreset p : mItems) {
                        if (p.getId() == presetId) {
                            preset = p;
                            break;
                        }
                    }
                    if (preset != null) {
                        mTimersPresetManager.setPreset(preset);
                        // The result goes, with no data, to whatever started this activity; the
                        // chosen preset has already been handed to the manager.
                        getActivity().setResult(RESULT_OK, null);
                        getActivity().finish();
                    }
                }
                break;
            }
            // Request codes not listed above go to the base class.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Falls back to the unnamed label for a null or empty name; it is used for display, dialog
     * messages and name sorting, so unnamed presets sort under that label.
     */
    private String getPresetDisplayName(TimersPreset preset) {
        String name = preset.getName();
        if (name == null || name.isEmpty()) {
            name = getString(R.string.timers_preset_unnamed);
        }
        return name;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_presets, menu);
        mSortDateMenuItem = menu.findItem(R.id.presets_menu_item_sort_date);
        mSortNameMenuItem = menu.findItem(R.id.presets_menu_item_sort_name);

        // Hides the sort items at once if the list already has fewer than two presets.
        updateMenuItems();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Both handled ids return true to mark the item consumed; any other id returns false.
            case R.id.presets_menu_item_sort_date:
                toggleSort(SortBy.DATE);
                return true;
            case R.id.presets_menu_item_sort_name:
                toggleSort(SortBy.NAME);
                return true;
            default:
                return false;
        }
    }

    private enum SortBy {
        NAME, DATE;

        /**
         * Turns a stored string into a constant by exact name match; null or an unknown string
         * yields defaultValue instead of throwing as Enum.valueOf would.
         */
        static SortBy valueOf(String from, SortBy defaultValue) {
            if (from == null) return defaultValue;
            for (SortBy s : SortBy.values()) {
                if (s.name().equals(from)) return s;
            }
            return defaultValue;
        }
    }

    private class Sorter {

        /**
         * Current field and direction; the constructor overwrites these defaults from Settings.
         */
        private SortBy mSortBy = SortBy.DATE;
        private boolean isDescending = true;
        private Settings mSettings;

        Sorter(Settings settings) {
            mSettings = settings;
            // Restores the last chosen field, falling back to DATE when the stored name is missing
            // or unknown.
            mSortBy = SortBy.valueOf(mSettings.getPresetsSortBy(), SortBy.DATE);
            isDescending = mSettings.getPresetsSortDesc(true);
        }


        /**
         * Tapping the active field flips direction; switching field resets to that field's own
         * direction, descending for DATE and ascending for NAME. Example: DATE descending, tap
         * DATE gives DATE ascending; then tap NAME gives NAME ascending. Both values are saved
         * each time.
         */
        void toggle(SortBy sortBy) {
            if (mSortBy == sortBy) {
                isDescending = !isDescending;
            } else {
                mSortBy = sortBy;
                switch (mSortBy) {
                    case DATE:
                        isDescending = true;
                        break;
                    case NAME:
                        isDescending = false;
                        break;
                }
            }

            mSettings.setPresetsSortDesc(isDescending);
            mSettings.setPresetsSortBy(mSortBy.name());
        }

        int compare(TimersPreset preset1, TimersPreset preset2) {
            int ret = 0;
            switch (mSortBy) {
                case DATE:
                    // signum keeps the result at -1, 0 or 1; e.g. dates 100 and 200 give -1, and
                    // descending flips it to 1, so the later date comes first.
                    ret = Long.signum(preset1.getDate() - preset2.getDate());
                    break;
                case NAME:
                    String name1 = getPresetDisplayName(preset1);
                    String name2 = getPresetDisplayName(preset2);
                    // String.compareTo orders by character code, so it is case-sensitive: "Zed"
                    // sorts before "apple".
                    ret = name1.compareTo(name2);
                    break;
            }
            // Ties are broken by id so the order is stable.
            if (ret == 0) ret = Long.signum(preset1.getId() - preset2.getId());
            // The whole result, tie-break included, is negated for descending order.
            ret *= isDescending ? -1 : 1;
            return ret;
        }

        /**
         * Wraps compare so Collections.sort can use it; mSortBy and isDescending are read at call
         * time, so a toggle made before sorting takes effect.
         */
        Comparator<TimersPreset> getComparator() {
            return new Comparator<TimersPreset>() {
                @Override
                public int compare(TimersPreset preset1, TimersPreset preset2) {
                    return Sorter.this.compare(preset1, preset2);
                }
            };
        }

    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {


        @NonNull
        @Override
        public ItemsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_presets_item, parent, false);
            return new ItemsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemsAdapter.ViewHolder holder, int position) {
            holder.bind(mItems.get(position), position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while mItems is still null before the first update.
            return mItems == null ? 0 : mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mNameTextView;
            private TextView mDescriptionTextView;
            private TextView mDateTextView;
            private ImageButton mEditButton;
            private ImageButton mDeleteButton;
            private View mPanel;

            public ViewHolder(View itemView) {
                super(itemView);
                mNameTextView = itemView.findViewById(R.id.preset_load_item_name_textView);
                mDescriptionTextView = itemView.findViewById(R.id.preset_load_item_description_textView);
                mDateTextView = itemView.findViewById(R.id.preset_load_item_date_textView);
                mEditButton = itemView.findViewById(R.id.preset_load_item_edit_imageButton);
                mDeleteButton = itemView.findViewById(R.id.preset_load_item_delete_imageButton);
                mPanel = itemView.findViewById(R.id.preset_load_item_panel);
            }

            /**
             * Listeners are set again on every bind because recycled holders are reused for other
             * presets; each one captures the item it was bound with.
             */
            void bind(TimersPreset item, boolean isLast) {
                mNameTextView.setText(getPresetDisplayName(item));
                String description = item.getDescription();
                mDescriptionTextView.setText(description);
                // A null or empty description hides its view rather than leaving a blank gap.
                mDescriptionTextView.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
                mDateTextView.setText(DisplayUtils.getDateTimeString(item.getDate()));
                mDeleteButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDeleteSelected(item);
                            }
                        }
                );
                mEditButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onEditSelected(item);
                            }
                        }
                );
                // Tapping the panel starts loading; the edit and delete buttons handle their own
                // actions.
                mPanel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPresetSelected(item);
                            }
                        }
                );
            }

        }

    }
}
