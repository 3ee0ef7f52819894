/*
 * Value object that pairs a string id with a display-name resource and a playable sound resource.
 */
package com.lantaria.yourturntimer.model.sounds;

public class SoundOption {

    /**
     * Selects which of the two sound banks an option belongs to.
     */
    public enum Type {FINISH, TICK}

    private String id;
    private int nameRes;
    private int soundRes;

    public SoundOption(String id, int nameRes, int soundRes) {
        this.id = id;
        this.nameRes = nameRes;
        this.soundRes = soundRes;
    }

    public String getId() {
        return id;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getSoundRes() {
        return soundRes;
    }
}
