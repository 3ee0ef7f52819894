/*
 * Turns timer events into short SoundPool sounds, gated by the global sound switch and a
 * per-category setting. The start and stop clicks are loaded once. The finish and tick sounds come
 * from SoundOptionsManager and are reloaded only when their resource changes, which is checked at
 * construction and on every settings change through the listener. Ticking is a single looping
 * stream whose id is kept so its rate can be changed or the loop stopped. destroy unregisters the
 * listener and releases the pool.
 */
package com.lantaria.yourturntimer.controller.sound.soundpool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.controller.sound.SoundManager;
import com.lantaria.yourturntimer.model.settings.Settings;
import com.lantaria.yourturntimer.model.settings.SoundSetting;
import com.lantaria.yourturntimer.model.sounds.SoundOption;
import com.lantaria.yourturntimer.model.sounds.SoundOptionsManager;

public class SoundManagerPoolImpl implements SoundManager {

    private static class Sounds {
        private int finish;
        private int start;
        private int stop;
        private int tick;

        /**
         * A value of -1 means nothing is loaded yet, so the first loadChangingSounds call always
         * sees a difference and loads both sounds.
         */
        private int finishRes = -1;
        private int tickRes = -1;

        /**
         * These are the left and right volumes passed to SoundPool.play, on a 0 to 1 scale. The
         * start and stop clicks play at one fifth of full volume.
         */
        static class VOLUME {
            private static final float TIME_UP = 1f;
            private static final float START = .2f;
            private static final float STOP = .2f;
            private static final float TICKING = 1f;
        }
    }

    private static final int MAX_STREAMS = 5;

    private Sounds mSounds = new Sounds();
    private Context mContext;
    private SoundOptionsManager mSoundOptionsManager;
    private SoundPool mSoundPool;
    private Settings mSettings;

    /**
     * Stops a running tick loop when ticking is no longer allowed, because setTicking returns
     * early in that case and could not stop it. It then reloads the finish or tick sample if the
     * chosen option changed.
     */
    private Settings.Listener mSettingsListener = new Settings.Listener() {
        @Override
        public void onChanged() {
            if (!canPlay(SoundSetting.TICKING) && mTickingStream != null) {
                mSoundPool.stop(mTickingStream);
                mTickingStream = null;
            }

            loadChangingSounds();
        }
    };

    /**
     * Holds the stream id of the looping tick, or null when none is playing. The null check in
     * setTicking is what prevents a second loop from starting.
     */
    private Integer mTickingStream = null;
    private float mTickingRate = 0f;

    public SoundManagerPoolImpl(Context context) {
        mContext = context.getApplicationContext();
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSettings = Settings.getInstance(context);
        mSoundOptionsManager = SoundOptionsManager.getInstance(context);

        loadSounds();
        mSettings.addListener(mSettingsListener);
    }

    private void loadSounds() {
        mSounds.start = mSoundPool.load(mContext, R.raw.sound_click_start, 0);
        mSounds.stop = mSoundPool.load(mContext, R.raw.sound_click_stop, 0);

        loadChangingSounds();
    }

    /**
     * Compares the selected resource with the one already loaded, and only on a change unloads the
     * old sample and loads the new one. This keeps each sample id paired with its finishRes or
     * tickRes.
     */
    private void loadChangingSounds() {
        int finishRes = mSoundOptionsManager.getSound(SoundOption.Type.FINISH).getSoundRes();
        if (mSounds.finishRes != finishRes) {
            mSoundPool.unload(mSounds.finish);
            mSounds.finishRes = finishRes;
            mSounds.finish = mSoundPool.load(mContext, finishRes, 0);
        }

        int tickRes = mSoundOptionsManager.getSound(SoundOption.Type.TICK).getSoundRes();
        if (mSounds.tickRes != tickRes) {
            mSoundPool.unload(mSounds.tick);
            mSounds.tickRes = tickRes;
            mSounds.tick = mSoundPool.load(mContext, tickRes, 0);
        }
    }

    private boolean canPlay() {
        return mSettings.isSoundEnabled();
    }

    private boolean canPlay(SoundSetting setting) {
        return canPlay() && mSettings.isSoundSettingEnabled(setting);
    }

    @Override
    public void destroy() {
        mSettings.removeListener(mSettingsListener);
        mSoundPool.release();
    }

    @Override
    public void onTimesUp() {
        if (!canPlay(SoundSetting.FINISH)) {
            return;
        }
        mSoundPool.play(mSounds.finish, Sounds.VOLUME.TIME_UP, Sounds.VOLUME.TIME_UP, 0, 0, 1f);
    }

    @Override
    public void onTimerPlay() {
        if (!canPlay(SoundSetting.CONTROLS)) {
            return;
        }
        mSoundPool.play(mSounds.start, Sounds.VOLUME.START, Sounds.VOLUME.START, 0, 0, 1f);
    }

    @Override
    public void onTimerSwitched() {
        onTimerPlay();
    }

    @Override
    public void onTimerStop() {
        if (!canPlay(SoundSetting.CONTROLS)) {
            return;
        }
        mSoundPool.play(mSounds.stop, Sounds.VOLUME.STOP, Sounds.VOLUME.STOP, 0, 0, 1f);
    }

    @Override
    public void setTicking(boolean ticking, float rate) {
        if (!canPlay(SoundSetting.TICKING)) {
            return;
        }

        if (ticking) {
            if (mTickingStream == null) {
                // Priority 1 and loop -1 make the stream repeat until it is stopped; rate is
                // passed through as the playback speed, with 1f meaning normal speed.
                mTickingStream = mSoundPool.play(mSounds.tick, Sounds.VOLUME.TICKING, Sounds.VOLUME.TICKING, 1, -1, rate);
            } else if (mTickingRate != rate){
                mSoundPool.setRate(mTickingStream, rate);
            }
            mTickingRate = rate;
        } else if (mTickingStream != null) {
            mSoundPool.stop(mTickingStream);
            mTickingStream = null;
        }
    }
}
