/*
 * Holds one named color theme: an id plus base, accent, light and dark colors as packed ARGB ints.
 * ColorsManager builds these from string-array resources through Color.parseColor, and the fields
 * are never changed after construction.
 */
package com.lantaria.yourturntimer.model.colors;

public class ColorSet {
    private String mId;
    private int mBaseColor;
    private int mAccentColor;
    private int mLightColor;
    private int mDarkColor;

    public ColorSet(String id, int baseColor, int accentColor, int lightColor, int darkColor) {
        mId = id;
        mBaseColor = baseColor;
        mAccentColor = accentColor;
        mLightColor = lightColor;
        mDarkColor = darkColor;
    }

    public String getId() {
        return mId;
    }

    public int getBaseColor() {
        return mBaseColor;
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    public int getLightColor() {
        return mLightColor;
    }

    public int getDarkColor() {
        return mDarkColor;
    }
}
