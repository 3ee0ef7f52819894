/*
 * Holds one saved timer setup with no setters: a row id, a name and description, the serialized
 * timer configuration string and a timestamp in milliseconds. An id of -1 is used before the
 * database assigns one.
 */
package com.lantaria.yourturntimer.model.presets;

public class TimersPreset {
    private long mId;
    private String mName;
    private String mDescription;
    private String mConfig;
    private long mDate;

    public TimersPreset(long id, String name, String description, String config, long date) {
        mId = id;
        mName = name;
        mDescription = description;
        mConfig = config;
        mDate = date;
    }

    public long getId() { return mId; }
    public String getName() { return mName; }
    public String getDescription() { return mDescription; }
    public String getConfig() { return mConfig; }
    public long getDate() {
        return mDate;
    }
}
