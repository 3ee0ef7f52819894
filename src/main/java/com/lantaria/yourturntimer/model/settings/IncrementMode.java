/*
 * Lists the increment modes, each with a fixed integer code that Settings stores in preferences.
 */
package com.lantaria.yourturntimer.model.settings;

public enum IncrementMode {
    BOUNDED(0),
    UNBOUNDED(1),
    BRONSTEIN_DELAY(2),
    DISABLED(3);

    private int mCode;
    public int getCode() { return mCode; }
    /**
     * An unknown code, e.g. 7, resolves to defaultMode (BOUNDED) instead of throwing.
     */
    public static IncrementMode forCode(int code) {
        for(IncrementMode mode : values()) {
            if(mode.getCode()==code)
                return mode;
        }
        return defaultMode;
    }
    public static IncrementMode defaultMode = BOUNDED;

    IncrementMode(int code) { mCode = code; }
}
