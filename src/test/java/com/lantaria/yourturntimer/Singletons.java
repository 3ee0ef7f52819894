/*
 * Sets each listed static field to null by reflection, so that whatever next reads those fields no
 * longer sees an object made for an earlier test. Each entry pairs a class with the exact name of
 * its static field.
 */
package com.lantaria.yourturntimer;

import com.lantaria.yourturntimer.model.colors.ColorsManager;
import com.lantaria.yourturntimer.model.meta.MetaStorage;
import com.lantaria.yourturntimer.model.presets.TimersPresetManager;
import com.lantaria.yourturntimer.model.presets.db.LocalDbHelper;
import com.lantaria.yourturntimer.model.rush.RushTimeManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.sounds.SoundOptionsManager;
import com.lantaria.yourturntimer.model.timermanager.TimerManagerImpl;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application, but the app's singletons are static: tests call
 * reset() first so that no singleton keeps an earlier test's context, preferences or database.
 */
public final class Singletons {

    private Singletons() {}

    public static void reset() {
        // The field names are plain strings, so a renamed field fails only at run time, with a
        // NoSuchFieldException from getDeclaredField.
        try {
            clear(Settings.class, "sSettings");
            clear(ColorsManager.class, "sInstance");
            clear(MetaStorage.class, "sInstance");
            clear(RushTimeManager.class, "sInstance");
            clear(SoundOptionsManager.class, "sInstance");
            clear(TimersPresetManager.class, "sInstance");
            clear(LocalDbHelper.class, "sInstance");
            clear(TimerManagerImpl.class, "sInstance");
        } catch (ReflectiveOperationException e) {
            // Wrapping the checked exception in an AssertionError fails the calling test at once,
            // and callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> cls, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on cls itself; setAccessible lets a private
        // field be written, and the null receiver in set targets the static field.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
