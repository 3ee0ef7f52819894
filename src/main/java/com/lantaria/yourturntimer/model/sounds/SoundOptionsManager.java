/*
 * Maps each sound type to a fixed bank of selectable sounds, built once in a static block, and
 * reads or writes the user's choice through Settings. getSound takes the id stored in Settings for
 * the type and looks it up in that type's bank. If the id is missing or unknown, it falls back to
 * the bank's default. setSound only writes the id back to Settings, so a later getSound reflects
 * it. A single instance is created lazily and tied to the Settings obtained from the first Context
 * it receives.
 */
package com.lantaria.yourturntimer.model.sounds;

import android.content.Context;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.model.settings.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for storing the information about finish and tick sounds selected by the user, as well as possible options for the sound
 */
public class SoundOptionsManager {

    /**
     * Created by the first getInstance call and then reused, so later calls ignore their Context
     * argument.
     */
    private static SoundOptionsManager sInstance;
    /**
     * Shared by all instances and filled before any instance exists, so getSound and
     * getSoundOptions can rely on a bank existing for both FINISH and TICK.
     */
    private static Map<SoundOption.Type, OptionsBank> sOptionsBanks;

    static {
        sOptionsBanks = new HashMap<>();
        // Finish sounds in display order; referee_whistle_1 becomes the default because that id
        // appears in this list.
        sOptionsBanks.put(SoundOption.Type.FINISH,
                new OptionsBank(
                        "referee_whistle_1",
                        new SoundOption[]{
                                new SoundOption("air_horn", R.string.sound_finish_air_horn, R.raw.sound_finish_air_horn),
                                new SoundOption("alarm_buzz_1", R.string.sound_finish_alarm_buzz_1, R.raw.sound_finish_alarm_buzz_1),
                                new SoundOption("alarm_buzz_2", R.string.sound_finish_alarm_buzz_2, R.raw.sound_finish_alarm_buzz_2),
                                new SoundOption("alarm_clock", R.string.sound_finish_alarm_clock, R.raw.sound_finish_alarm_clock),
                                new SoundOption("arena_buzzer", R.string.sound_finish_arena_buzzer, R.raw.sound_finish_arena_buzzer),
                                new SoundOption("buzzer", R.string.sound_finish_buzzer, R.raw.sound_finish_buzzer),
                                new SoundOption("cartoon_bell", R.string.sound_finish_cartoon_bell, R.raw.sound_finish_cartoon_bell),
                                new SoundOption("desk_bell", R.string.sound_finish_desk_bell, R.raw.sound_finish_desk_bell),
                                new SoundOption("electronic_buzzer", R.string.sound_finish_electronic_buzzer, R.raw.sound_finish_electronic_buzzer),
                                new SoundOption("electronic_warble", R.string.sound_finish_electronic_warble, R.raw.sound_finish_electronic_warble),
                                new SoundOption("fire_alarm", R.string.sound_finish_fire_alarm, R.raw.sound_finish_fire_alarm),
                                new SoundOption("gameshow_buzzer", R.string.sound_finish_gameshow_buzzer, R.raw.sound_finish_gameshow_buzzer),
                                new SoundOption("old_clock_alarm", R.string.sound_finish_old_clock_alarm, R.raw.sound_finish_old_clock_alarm),
                                new SoundOption("party_horn", R.string.sound_finish_party_horn, R.raw.sound_finish_party_horn),
                                new SoundOption("police_whistle_1", R.string.sound_finish_police_whistle_1, R.raw.sound_finish_police_whistle_1),
                                new SoundOption("police_whistle_2", R.string.sound_finish_police_whistle_2, R.raw.sound_finish_police_whistle_2),
                                new SoundOption("police_whistle_3", R.string.sound_finish_police_whistle_3, R.raw.sound_finish_police_whistle_3),
                                new SoundOption("railroad_bell", R.string.sound_finish_railroad_bell, R.raw.sound_finish_railroad_bell),
                                new SoundOption("referee_whistle_1", R.string.sound_finish_referee_whistle_1, R.raw.sound_finish_referee_whistle_1),
                                new SoundOption("referee_whistle_2", R.string.sound_finish_referee_whistle_2, R.raw.sound_finish_referee_whistle_2),
                                new SoundOption("referee_whistle_3", R.string.sound_finish_referee_whistle_3, R.raw.sound_finish_referee_whistle_3),
                                new SoundOption("school_bell", R.string.sound_finish_school_bell, R.raw.sound_finish_school_bell),
                                new SoundOption("scifi_alarm_1", R.string.sound_finish_scifi_alarm_1, R.raw.sound_finish_scifi_alarm_1),
                                new SoundOption("scifi_alarm_2", R.string.sound_finish_scifi_alarm_2, R.raw.sound_finish_scifi_alarm_2),
                                new SoundOption("tugboat_horn", R.string.sound_finish_tugboat_horn, R.raw.sound_finish_tugboat_horn)
                        }));

        // Tick sounds, defaulting to stopwatch, which is present in the list.
        sOptionsBanks.put(SoundOption.Type.TICK,
                new OptionsBank(
                        "stopwatch",
                        new SoundOption[]{
                                new SoundOption("acoustic_bass", R.string.sound_tick_acoustic_bass, R.raw.sound_tick_acoustic_bass),
                                new SoundOption("alarm_clock", R.string.sound_tick_alarm_clock, R.raw.sound_tick_alarm_clock),
                                new SoundOption("bomb", R.string.sound_tick_bomb, R.raw.sound_tick_bomb),
                                new SoundOption("cartoon_clock", R.string.sound_tick_cartoon_clock, R.raw.sound_tick_cartoon_clock),
                                new SoundOption("household_clock", R.string.sound_tick_household_clock, R.raw.sound_tick_household_clock),
                                new SoundOption("mantle_clock_1", R.string.sound_tick_mantle_clock_1, R.raw.sound_tick_mantle_clock_1),
                                new SoundOption("mantle_clock_2", R.string.sound_tick_mantle_clock_2, R.raw.sound_tick_mantle_clock_2),
                                new SoundOption("mantle_clock_3", R.string.sound_tick_mantle_clock_3, R.raw.sound_tick_mantle_clock_3),
                                new SoundOption("mantle_clock_4", R.string.sound_tick_mantle_clock_4, R.raw.sound_tick_mantle_clock_4),
                                new SoundOption("mantle_clock_5", R.string.sound_tick_mantle_clock_5, R.raw.sound_tick_mantle_clock_5),
                                new SoundOption("old_clock_1", R.string.sound_tick_old_clock_1, R.raw.sound_tick_old_clock_1),
                                new SoundOption("old_clock_2", R.string.sound_tick_old_clock_2, R.raw.sound_tick_old_clock_2),
                                new SoundOption("stopwatch", R.string.sound_tick_stopwatch, R.raw.sound_tick_stopwatch),
                                new SoundOption("wood_blocks", R.string.sound_tick_wood_blocks, R.raw.sound_tick_wood_blocks)
                        }));
    }

    /**
     * Lazily creates the one instance; the Settings it reads and writes come from the Context
     * given on the first call.
     */
    public static SoundOptionsManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SoundOptionsManager(context);
        return sInstance;
    }

    private Settings mSettings;

    /**
     * Settings comes from the same Context and is kept for every later read and write.
     */
    private SoundOptionsManager(Context context) {
        mSettings = Settings.getInstance(context);
    }

    /**
     * Returns the currently selected sound option
     *
     * @param type finish or tick
     * @return selected sound option for the given type (or the default one)
     */
    public SoundOption getSound(SoundOption.Type type) {
        // Every Type constant has a bank from the static block, so optionsBank is not null here
        // for FINISH or TICK.
        OptionsBank optionsBank = sOptionsBanks.get(type);
        // If Settings returns null, the lookup is skipped and the default is returned.
        String selectedId = null;
        switch (type) {
            case FINISH:
                selectedId = mSettings.getSoundFinish();
                break;
            case TICK:
                selectedId = mSettings.getSoundTick();
                break;
        }
        SoundOption sound = null;
        if (selectedId != null)
            sound = optionsBank.getOption(selectedId);
        // Covers both an absent id and an id that is not in the bank; for example, a stored FINISH
        // id of "foo" makes getOption return null, so referee_whistle_1 is returned.
        return sound == null ? optionsBank.getDefaultOption() : sound;
    }

    /**
     * Change the selected value for the given sound type
     *
     * @param type    tick or finish
     * @param soundId A value returned by {@link SoundOption#getId()}
     */
    public void setSound(SoundOption.Type type, String soundId) {
        // Stores the id as given, without checking it against the bank; an unknown id is tolerated
        // because getSound then falls back to the default.
        switch (type) {
            case FINISH:
                mSettings.setSoundFinish(soundId);
                break;
            case TICK:
                mSettings.setSoundTick(soundId);
                break;
        }
    }

    /**
     * Returns all possible options for the given sound type
     */
    public SoundOption[] getSoundOptions(SoundOption.Type type) {
        OptionsBank bank = sOptionsBanks.get(type);
        // Returns the bank's own array rather than a copy, so changes a caller makes to it show up
        // in later calls; a type with no bank yields an empty array.
        return bank == null ? new SoundOption[0] : bank.getOptions();
    }

    /**
     * Holds one type's options both in array order for display and in a map keyed by id for
     * lookup, plus the resolved default option.
     */
    private static class OptionsBank {
        private SoundOption[] mOptions;
        /**
         * If two options share an id, the later one in the array wins here, while the array keeps
         * both.
         */
        private Map<String, SoundOption> mOptionsMap;
        private SoundOption mDefaultOption;

        OptionsBank(String defaultId, SoundOption[] options) {
            mOptionsMap = new HashMap<>();
            mOptions = options;
            for (SoundOption opt : options) {
                mOptionsMap.put(opt.getId(), opt);
            }
            // An unknown defaultId gives null from the map, so the constructor falls back to the
            // first option; the options array must therefore not be empty.
            mDefaultOption = mOptionsMap.get(defaultId);
            if (mDefaultOption == null)
                mDefaultOption = mOptions[0];
        }

        SoundOption[] getOptions() {
            return mOptions;
        }

        /**
         * Returns null for an id that is not in the bank; getSound relies on this to choose the
         * default.
         */
        SoundOption getOption(String id) {
            return mOptionsMap.get(id);
        }

        SoundOption getDefaultOption() {
            return mDefaultOption;
        }
    }
}
