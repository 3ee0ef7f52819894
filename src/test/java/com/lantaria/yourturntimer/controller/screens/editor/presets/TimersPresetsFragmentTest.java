/*
 * Robolectric tests for the saved-presets screen. Each test seeds presets through the setup
 * editor's save dialog, through TimersPresetManager, or straight into LocalDbHelper, then opens
 * TimersPresetsActivity and reads its list rows by adapter position. The same TimerManager and
 * preset manager instances that the screens use are held in fields, so the tests can change them
 * and then check the UI, or act in the UI and then check them. Every helper that clicks also idles
 * the main looper, so the effects of the click are finished before any assertion reads state.
 */
package com.lantaria.yourturntimer.controller.screens.editor.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantaria.yourturntimer.Screens.dialog;
import static com.lantaria.yourturntimer.Screens.idle;
import static com.lantaria.yourturntimer.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.Screens;
import com.lantaria.yourturntimer.Singletons;
import com.lantaria.yourturntimer.controller.screens.base.DisplayUtils;
import com.lantaria.yourturntimer.controller.screens.editor.EditSetupActivity;
import com.lantaria.yourturntimer.controller.screens.main.MainActivity;
import com.lantaria.yourturntimer.model.presets.TimersPreset;
import com.lantaria.yourturntimer.model.presets.TimersPresetManager;
import com.lantaria.yourturntimer.model.presets.db.LocalDbHelper;
import com.lantaria.yourturntimer.model.timermanager.InitialTimer;
import com.lantaria.yourturntimer.model.timermanager.TimerManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimersPresetsFragmentTest {

    private Application mApp;
    private TimerManager mTimerManager;
    private TimersPresetManager mPresetManager;

    @Before
    public void setUp() {
        // Runs before the getInstance calls below, so the fields hold the instances obtained after
        // the reset and not ones left over from an earlier test.
        Singletons.reset();
        mApp = RuntimeEnvironment.getApplication();
        mTimerManager = TimerManagerImpl.getInstance(mApp);
        mPresetManager = TimersPresetManager.getInstance(mApp);
    }

    /**
     * Every call builds a new activity, which then reads the presets again from storage. Tests
     * call this a second time to see data written after the first open, or to check that a choice
     * survives reopening. idle() lets the adapter bind its rows before they are read.
     */
    private static FragmentActivity openPresets() {
        FragmentActivity activity = Robolectric.buildActivity(TimersPresetsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        return Screens.row(activity, R.id.preset_load_recyclerView, position);
    }

    private static String name(Activity activity, int position) {
        return text(row(activity, position), R.id.preset_load_item_name_textView);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        // The count comes from the adapter rather than from the child views, so the loop asks
        // Screens.row for every item by its position.
        int count = ((RecyclerView) activity.findViewById(R.id.preset_load_recyclerView)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++)
            names.add(name(activity, i));
        return names;
    }

    /**
     * The idle after the click lets the dialog's button handler and the dismissal run before the
     * caller asserts on toasts, fragments or stored presets.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static void fill(AlertDialog dialog, String name, String description) {
        ((EditText) dialog.findViewById(R.id.preset_save_name_editText)).setText(name);
        ((EditText) dialog.findViewById(R.id.preset_save_description_editText)).setText(description);
    }

    /**
     * Every timer gets the same time, colour and increment, so two setups differ only in the names
     * and the number of timers.
     */
    private void setTimers(String... names) {
        List<InitialTimer> timers = new ArrayList<>();
        for (String name : names)
            timers.add(new InitialTimer(name, 20000, "green", 1000));
        mTimerManager.setInitialTimers(timers);
    }

    @Test
    public void setupSavedThroughDialogIsListedWithNameDescriptionAndDate() {
        // The save starts from the setup editor's menu, so the preset captures the current initial
        // timers and not something the presets screen supplies.
        FragmentActivity setup = Robolectric.buildActivity(EditSetupActivity.class).setup().get();
        shadowOf(setup).clickMenuItem(R.id.edit_setup_menu_item_save_preset);
        AlertDialog dialog = dialog(setup, "save");
        fill(dialog, "Chess", "Two players");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Preset saved", ShadowToast.getTextOfLatestToast());
        // A missing fragment under the tag "save" shows that the positive button also closed the
        // dialog.
        assertNull(setup.getSupportFragmentManager().findFragmentByTag("save"));

        // Index 0 is safe because the reset leaves this the only preset.
        TimersPreset preset = mPresetManager.getPresets().get(0);
        assertEquals(mTimerManager.getInitialTimersConfig(), preset.getConfig());
        FragmentActivity presets = openPresets();
        View item = row(presets, 0);
        assertEquals("Chess", name(presets, 0));
        assertEquals("Two players", text(item, R.id.preset_load_item_description_textView));
        // The expected date goes through the same DisplayUtils formatter, so the check does not
        // depend on locale or on the exact time of saving.
        assertEquals(DisplayUtils.getDateTimeString(preset.getDate()),
                text(item, R.id.preset_load_item_date_textView));
        assertEquals(View.GONE, presets.findViewById(R.id.preset_load_placeholder_view).getVisibility());
    }

    @Test
    public void placeholderWhenNoPresetsAndEmptyNameShowsAsUnnamed() {
        FragmentActivity presets = openPresets();
        assertEquals(View.VISIBLE, presets.findViewById(R.id.preset_load_placeholder_view).getVisibility());
        // With an empty list the sort-by-name item is hidden as well as the list being replaced by
        // the placeholder.
        assertFalse(shadowOf(presets).getOptionsMenu().findItem(R.id.presets_menu_item_sort_name).isVisible());

        // An empty name is displayed as "unnamed", and an empty description hides its text view
        // entirely.
        mPresetManager.savePreset("", "");
        presets = openPresets();
        assertEquals("unnamed", name(presets, 0));
        assertEquals(View.GONE, row(presets, 0).findViewById(R.id.preset_load_item_description_textView).getVisibility());
    }

    @Test
    public void sortChoicesToggleDirectionAndAreKeptInSettings() {
        LocalDbHelper db = LocalDbHelper.getInstance(mApp);
        String config = mTimerManager.getInitialTimersConfig();
        // Rows are inserted directly with the dates 100, 300 and 200, so the expected orders can
        // be traced. The default shows the newest first: a(300), c(200), b(100). Choosing date
        // flips this to b, c, a. The first click on name sorts a, b, c, and a second click
        // reverses it to c, b, a.
        db.addPreset(new TimersPreset(-1, "b", "", config, 100));
        db.addPreset(new TimersPreset(-1, "a", "", config, 300));
        db.addPreset(new TimersPreset(-1, "c", "", config, 200));

        FragmentActivity presets = openPresets();
        assertEquals(Arrays.asList("a", "c", "b"), names(presets));
        shadowOf(presets).clickMenuItem(R.id.presets_menu_item_sort_date);
        assertEquals(Arrays.asList("b", "c", "a"), names(presets));
        shadowOf(presets).clickMenuItem(R.id.presets_menu_item_sort_name);
        assertEquals(Arrays.asList("a", "b", "c"), names(presets));
        shadowOf(presets).clickMenuItem(R.id.presets_menu_item_sort_name);
        assertEquals(Arrays.asList("c", "b", "a"), names(presets));

        // A fresh activity shows the last order chosen, so the choice is stored in settings and
        // not only in the closed screen.
        assertEquals(Arrays.asList("c", "b", "a"), names(openPresets()));
    }

    @Test
    public void editThroughDialogChangesNameAndDescriptionOnly() {
        mPresetManager.savePreset("Old", "Desc");
        TimersPreset before = mPresetManager.getPresets().get(0);
        FragmentActivity presets = openPresets();

        // The edit button opens a dialog tagged "edit" that is prefilled with the current name.
        row(presets, 0).findViewById(R.id.preset_load_item_edit_imageButton).performClick();
        AlertDialog dialog = dialog(presets, "edit");
        assertEquals("Old", ((EditText) dialog.findViewById(R.id.preset_save_name_editText)).getText().toString());
        fill(dialog, "New", "Better");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("New", name(presets, 0));
        List<TimersPreset> stored = mPresetManager.getPresets();
        assertEquals(1, stored.size());
        TimersPreset after = stored.get(0);
        // All five fields are compared as one list, so a failure shows every field. Only the name
        // and the description may change; the id, config and date must stay as they were.
        assertEquals(Arrays.asList(before.getId(), "New", "Better", before.getConfig(), before.getDate()),
                Arrays.asList(after.getId(), after.getName(), after.getDescription(), after.getConfig(), after.getDate()));
    }

    @Test
    public void deleteOnlyAfterConfirming() {
        mPresetManager.savePreset("Gone", "");
        FragmentActivity presets = openPresets();
        View deleteButton = row(presets, 0).findViewById(R.id.preset_load_item_delete_imageButton);

        // The same button view is clicked twice because cancelling leaves the row in place.
        deleteButton.performClick();
        press(dialog(presets, "delete"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, mPresetManager.getPresets().size());

        deleteButton.performClick();
        press(dialog(presets, "delete"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(mPresetManager.getPresets().isEmpty());
        // Deleting the last preset brings the placeholder back.
        assertEquals(View.VISIBLE, presets.findViewById(R.id.preset_load_placeholder_view).getVisibility());
    }

    @Test
    public void loadAfterConfirmingReplacesSetupClosesWithOkAndMainScreenShowsIt() {
        // A three-timer config is saved and then replaced by a one-timer setup. The load can only
        // pass if it restores all three timers.
        setTimers("A", "B", "C");
        mPresetManager.savePreset("Three", "");
        String config = mTimerManager.getInitialTimersConfig();
        setTimers("X");
        FragmentActivity presets = openPresets();

        // Tapping the row panel, and not one of its buttons, asks for confirmation in a dialog
        // tagged "load".
        row(presets, 0).findViewById(R.id.preset_load_item_panel).performClick();
        press(dialog(presets, "load"), DialogInterface.BUTTON_POSITIVE);

        assertTrue(presets.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(presets).getResultCode());
        assertEquals(config, mTimerManager.getInitialTimersConfig());
        // A new MainActivity reads the same TimerManager, so its list must show the loaded three
        // timers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView timers = main.findViewById(R.id.timers_recyclerView);
        assertEquals(3, timers.getAdapter().getItemCount());
        String first = text(Screens.row(main, R.id.timers_recyclerView, 0), R.id.timer_list_item_name);
        // endsWith allows for a number prefix on the name. Passing the text as the message shows
        // the actual name if the check fails.
        assertTrue(first, first.endsWith("A"));
    }
}
