/*
 * Robolectric tests for SettingsActivity. Each settings row is an included layout found by its own
 * id, and its inner views (panel, switch, subtitle) are then found by ids that every row shares.
 * Tests toggle the switch rows, work through the increment-mode, sound-picker and rush-time
 * dialogs, and check what Settings, SoundOptionsManager and RushTimeManager hold afterwards. The
 * about, feedback and rate actions are checked through the intents they start.
 * checkActivities(true) makes unresolvable intents fail, which exercises the fallback paths.
 */
package com.lantaria.yourturntimer.controller.screens.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantaria.yourturntimer.Screens.dialog;
import static com.lantaria.yourturntimer.Screens.idle;
import static com.lantaria.yourturntimer.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.Singletons;
import com.lantaria.yourturntimer.controller.screens.settings.about.AboutActivity;
import com.lantaria.yourturntimer.model.rush.RushTimeManager;
import com.lantaria.yourturntimer.model.settings.IncrementMode;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.settings.SoundSetting;
import com.lantaria.yourturntimer.model.sounds.SoundOption;
import com.lantaria.yourturntimer.model.sounds.SoundOptionsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static final int FINISH = R.id.settings_sound_finish_itemCheck;
    private static final int TICK = R.id.settings_sound_tick_itemCheck;
    private static final int RUSH = R.id.settings_rush_time_itemBasic;
    private static final int ATTACK = R.id.settings_attack_mode_itemCheck;
    /**
     * The three rows that only apply in attack mode. Their order matches positions 6 to 8 of the
     * getters in the toggle test.
     */
    private static final int[] ATTACK_ROWS = {R.id.settings_hide_switch_itemCheck,
            R.id.settings_pause_on_current_itemCheck, R.id.settings_switch_on_pause_itemCheck};

    private Context mContext;
    private Settings mSettings;
    private SettingsActivity mActivity;

    @Before
    public void setUp() {
        Singletons.reset();
        mContext = RuntimeEnvironment.getApplication();
        mSettings = Settings.getInstance(mContext);
    }

    private void launch() {
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
    }

    /**
     * Every row uses the same inner ids, so the search is scoped to the row's own view first.
     */
    private View panel(int itemId) {
        return mActivity.findViewById(itemId).findViewById(R.id.settings_item_check_panel);
    }

    private boolean checked(int itemId) {
        return ((Checkable) mActivity.findViewById(itemId).findViewById(R.id.settings_item_check_switch)).isChecked();
    }

    private String subtitle(int itemId) {
        return text(mActivity.findViewById(itemId), R.id.settings_item_check_subtitle_textView);
    }

    private AlertDialog open(View target, String tag) {
        target.performClick();
        return dialog(mActivity, tag);
    }

    /**
     * scrollToPosition followed by idle gets the position laid out.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, which
     * would throw here.
     */
    private static View row(AlertDialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Takes a snapshot of every setting, so the toggle test can compare all of them before and
     * after a single click.
     */
    private boolean[] values(BooleanSupplier[] getters) {
        boolean[] values = new boolean[getters.length];
        for (int i = 0; i < getters.length; i++)
            values[i] = getters[i].getAsBoolean();
        return values;
    }

    @Test
    public void eachSwitchRowShowsAndTogglesItsOwnSetting() {
        launch();
        int[] rows = {R.id.settings_autoplay_itemCheck, R.id.settings_keep_running_itemCheck,
                R.id.settings_reset_on_switch_itemCheck, R.id.settings_reset_on_finish_itemCheck,
                R.id.settings_confirm_reset_itemCheck, ATTACK, ATTACK_ROWS[0], ATTACK_ROWS[1],
                ATTACK_ROWS[2], R.id.settings_colors_itemCheck, R.id.settings_count_up_itemCheck,
                R.id.settings_show_number_itemCheck, R.id.settings_sound_controls_itemCheck};
        // Must pair index for index with rows; a mismatch would compare a row against the wrong
        // setting.
        BooleanSupplier[] getters = {mSettings::isAutoPlayEnabled, mSettings::isKeepRunning,
                mSettings::isResetOnSwitch, mSettings::isResetOnFinish, mSettings::isConfirmResetEnabled,
                mSettings::isAttackModeEnabled, mSettings::isHideSwitchEnabled,
                mSettings::isPauseOnCurrentEnabled, mSettings::isSwitchOnPauseEnabled,
                mSettings::isColorsEnabled, mSettings::isCountUpEnabled, mSettings::isShowTimerNumber,
                () -> mSettings.isSoundSettingEnabled(SoundSetting.CONTROLS)};

        // Each click must flip only entry i and leave every other setting as it was. This catches
        // a row that writes to the wrong setting, and the switch must then agree with the stored
        // value.
        for (int i = 0; i < rows.length; i++) {
            boolean[] expected = values(getters);
            assertEquals(expected[i], checked(rows[i]));
            panel(rows[i]).performClick();
            expected[i] = !expected[i];
            assertArrayEquals(expected, values(getters));
            assertEquals(expected[i], checked(rows[i]));
        }
    }

    @Test
    public void attackModeShowsAndHidesItsThreeRows() {
        launch();
        // The loop checks, then clicks: hidden by default, shown after the first click, hidden
        // after the second. A third click follows the last check and is never asserted.
        for (int visibility : new int[]{View.GONE, View.VISIBLE, View.GONE}) {
            for (int id : ATTACK_ROWS)
                assertEquals(visibility, mActivity.findViewById(id).getVisibility());
            panel(ATTACK).performClick();
        }
    }

    @Test
    public void incrementModeDialogListsTheFourModesAndSaveKeepsTheChosenOne() {
        launch();
        int item = R.id.settings_increment_mode_itemBasic;
        int list = R.id.dialog_increment_mode_recyclerView;
        // The default mode is Bounded. The dialog lists four rows, and only the first radio is
        // checked.
        assertEquals("Bounded", subtitle(item));
        AlertDialog dialog = open(panel(item), "incrementMode");
        String[] titles = {"Bounded", "Unbounded", "Bronstein delay", "Disabled"};
        int[] descriptions = {R.string.settings_increment_mode_bounded_description,
                R.string.settings_increment_mode_unbounded_description,
                R.string.settings_increment_mode_bronstein_description,
                R.string.settings_increment_mode_disabled_description};
        assertEquals(4, ((RecyclerView) dialog.findViewById(list)).getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = row(dialog, list, i);
            assertEquals(titles[i], text(row, R.id.settings_increment_mode_item_title_textView));
            assertEquals(mContext.getString(descriptions[i]),
                    text(row, R.id.settings_increment_mode_item_subtitle_textView));
            assertEquals(i == 0, ((Checkable) row.findViewById(R.id.settings_increment_mode_item_radioButton)).isChecked());
        }

        // Clicking row 2's panel selects Bronstein delay. Saving stores it, updates the subtitle,
        // and a reopened dialog checks that row's radio.
        row(dialog, list, 2).findViewById(R.id.settings_increment_mode_item_panel).performClick();
        save(dialog);
        assertEquals(IncrementMode.BRONSTEIN_DELAY, mSettings.getIncrementMode());
        assertEquals("Bronstein delay", subtitle(item));
        View reopened = row(open(panel(item), "incrementMode"), list, 2);
        assertTrue(((Checkable) reopened.findViewById(R.id.settings_increment_mode_item_radioButton)).isChecked());
    }

    @Test
    public void finishSoundPickerListsByNamePlaysARowAndSaveKeepsTheChosenSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects every shadow player the screen makes. ShadowMediaPlayer
        // needs media info registered for a data source before that source can be prepared and
        // played, so the air-horn resource URI is registered first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + mContext.getPackageName() + "/" + R.raw.sound_finish_air_horn), new ShadowMediaPlayer.MediaInfo());
        launch();
        int list = R.id.dialog_sound_picker_recycler;
        int title = R.id.settings_sound_picker_item_title_textView;
        assertEquals("Referee whistle 1", subtitle(FINISH));
        AlertDialog dialog = open(mActivity.findViewById(FINISH), "soundFinish");
        // 25 finish sounds, listed by name: "Air horn" comes before "Alarm buzz 1", while the
        // default is "Referee whistle 1".
        assertEquals(25, ((RecyclerView) dialog.findViewById(list)).getAdapter().getItemCount());
        assertEquals("Alarm buzz 1", text(row(dialog, list, 1), title));
        View first = row(dialog, list, 0);
        assertEquals("Air horn", text(first, title));

        first.findViewById(R.id.settings_sound_picker_item_sound_button).performClick();
        // The player created last is the one made by the preview button click.
        ShadowMediaPlayer played = players.get(players.size() - 1);
        assertEquals(R.raw.sound_finish_air_horn, played.getSourceResId());
        assertTrue(played.isReallyPlaying());

        // A panel click checks the row's radio. Saving stores the sound id "air_horn" and leaves
        // the finish row switched on.
        first.findViewById(R.id.settings_sound_picker_item_panel).performClick();
        assertTrue(((Checkable) row(dialog, list, 0).findViewById(R.id.settings_sound_picker_item_radioButton)).isChecked());
        save(dialog);
        assertEquals("air_horn", SoundOptionsManager.getInstance(mContext).getSound(SoundOption.Type.FINISH).getId());
        assertEquals("Air horn", subtitle(FINISH));
        assertTrue(checked(FINISH));
    }

    @Test
    public void tickSoundSwitchOffSavesDisabledAndChoosingARowTurnsItOnAgain() {
        launch();
        AlertDialog dialog = open(mActivity.findViewById(TICK), "soundTick");
        // Turning off the dialog's switch and saving disables the TICKING sound setting and shows
        // "disabled". The finish sound stays untouched.
        dialog.findViewById(R.id.settings_sound_picker_switch).performClick();
        save(dialog);
        assertFalse(mSettings.isSoundSettingEnabled(SoundSetting.TICKING));
        assertEquals("disabled", subtitle(TICK));
        assertFalse(checked(TICK));
        assertEquals("Referee whistle 1", subtitle(FINISH));

        dialog = open(mActivity.findViewById(TICK), "soundTick");
        View first = row(dialog, R.id.dialog_sound_picker_recycler, 0);
        // Choosing a row turns the dialog's switch back on. Saving re-enables ticking with the
        // first listed tick sound.
        first.findViewById(R.id.settings_sound_picker_item_panel).performClick();
        assertTrue(((Checkable) dialog.findViewById(R.id.settings_sound_picker_switch)).isChecked());
        save(dialog);
        assertTrue(mSettings.isSoundSettingEnabled(SoundSetting.TICKING));
        assertEquals("Acoustic bass", subtitle(TICK));
    }

    @Test
    public void rushTimeDialogSetsTheTimeAndZeroShowsDisabled() {
        launch();
        assertEquals("0:10", subtitle(RUSH));
        // The default is 10 s. The first pass finds 10 in the picker and sets 0, which is stored
        // as 0 ms and shown as "disabled". The second pass finds that saved 0 and sets 5, giving
        // 5000 ms and 0:05.
        for (int seconds : new int[]{0, 5}) {
            AlertDialog dialog = open(panel(RUSH), "rushTime");
            NumberPicker picker = dialog.findViewById(R.id.time_picker_seconds_numberPicker);
            assertEquals(seconds == 0 ? 10 : 0, picker.getValue());
            picker.setValue(seconds);
            save(dialog);
            assertEquals(seconds * 1000L, RushTimeManager.getInstance(mContext).getRushTimeMs());
            assertEquals(seconds == 0 ? "disabled" : "0:05", subtitle(RUSH));
        }
    }

    @Test
    public void aboutShowsTheVersionAndFeedbackMailsOrSaysThereIsNoMailApp() {
        launch();
        menu(mActivity, R.id.menu_settings_about);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is reused to build the about screen, so it shows what it would show
        // when opened from the menu.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        idle();
        assertEquals("Version 1.4.9", text(about.getWindow().getDecorView(), R.id.about_version_textView));

        // Feedback starts a mail intent whose subject carries the app name and version.
        about.findViewById(R.id.about_feedback_button).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Your Turn Timer 1.4.9 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // From here on, starting an intent that no activity resolves fails. The feedback menu then
        // starts nothing and shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(mActivity, R.id.menu_settings_feedback);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals("No e-mail app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() {
        launch();
        // Resolvers added in the loop are never removed. On the first pass only the web page
        // resolves and is opened. On the second pass the store-app URI also resolves and is chosen
        // over the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String id = "details?id=" + mContext.getPackageName();
        String[] pages = {"https://play.google.com/store/apps/" + id, "market://" + id};
        for (String page : pages) {
            // A made-up ResolveInfo is enough for the package manager shadow to report the intent
            // as resolvable.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "store";
            info.activityInfo.name = "store.Store";
            shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(page)), info);
            menu(mActivity, R.id.menu_settings_rate);
            Intent started = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(page, started.getDataString());
        }
    }
}
