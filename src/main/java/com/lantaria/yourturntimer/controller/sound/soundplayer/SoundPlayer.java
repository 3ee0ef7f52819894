/*
 * Plays one raw sound resource at a time through a MediaPlayer created for each call, and
 * remembers which resource is current so callers can skip a new sound or stop the current one.
 * Every play releases the previous player first. When a non-looping sound completes, it releases
 * itself. destroy simply stops.
 */
package com.lantaria.yourturntimer.controller.sound.soundplayer;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    private MediaPlayer mMediaPlayer;
    private Integer mCurrentSound = null;
    private Context mContext;

    public SoundPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void destroy() {
        stop();
    }

    /**
     * While a sound is active and stopPrev is false, the call is ignored; otherwise the old player
     * is released before a new one is created. If create returns null, nothing plays and
     * mCurrentSound stays null.
     */
    public void play(int resId, boolean stopPrev, boolean loop) {
        if (mCurrentSound != null && !stopPrev) {
            return;
        }

        stop();
        mMediaPlayer = MediaPlayer.create(mContext, resId);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(loop);
            mCurrentSound = resId;
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        }
    }

    public void play(int resId) {
        play(resId, true, false);
    }

    /**
     * Acts only when resId is the current sound, so stopping a sound that has already been
     * replaced leaves the newer one playing.
     */
    public void stop(int resId) {
        if (mCurrentSound != null && mCurrentSound.intValue() == resId) {
            stop();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mCurrentSound = null;
    }

}
