/*
 * A lazily created singleton that loads every color theme from resources at construction and
 * serves lookups by id or by list position. The top-level array lists string-array resources, and
 * each becomes a ColorSet when it has exactly five entries: an id, then four color strings. A
 * separate array supplies the default set. Settings is consulted on every id lookup, so turning
 * colors off makes getColorSet return null.
 */
package com.lantaria.yourturntimer.model.colors;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.lantaria.yourturntimer.R;
import com.lantaria.yourturntimer.model.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorsManager {
    private static ColorsManager sInstance;

    private static final int COLOR_SETS_RES = R.array.color_sets;
    private static final int DEF_COLOR_SET_RES = R.array.orange;

    private Map<String, ColorSet> mColorSets = new HashMap<>();
    private List<ColorSet> mColorSetList = new ArrayList<>();
    private ColorSet mDefaultSet;

    private Settings mSettings;

    /**
     * The first call builds the instance from the application context; later calls return that
     * same instance whatever context they pass.
     */
    public static ColorsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ColorsManager(context.getApplicationContext());
        }

        return sInstance;
    }

    private ColorsManager(Context context) {
        mSettings = Settings.getInstance(context);

        constructColorSets(context);
    }

    /**
     * Returns null when colors are disabled. A null or unknown id falls back to the default set.
     */
    public ColorSet getColorSet(String id) {
        if (!mSettings.isColorsEnabled()) return null;
        if (id == null) return getDefaultColorSet();

        ColorSet result = mColorSets.get(id);

        return result != null
                ? result
                : getDefaultColorSet();
    }

    public ColorSet getDefaultColorSet() {
        return mDefaultSet;
    }

    /**
     * Wraps pos around the list size, so pos 7 with 5 sets gives index 2. When no sets were
     * loaded, the default set's id is returned.
     */
    public String getColorSetIdForPos(int pos) {
        if (mColorSetList.isEmpty()) return mDefaultSet.getId();
        pos = pos % mColorSetList.size();
        return mColorSetList.get(pos).getId();
    }

    /**
     * Returns the internal list itself, so a change made by the caller also changes later position
     * lookups.
     */
    public List<ColorSet> getColorSets() {
        return mColorSetList;
    }

    private void constructColorSets(Context context) {
        Resources res = context.getResources();
        TypedArray data = res.obtainTypedArray(COLOR_SETS_RES);
        try {
            String[] items;
            ColorSet colorSet;
            int resId;
            for (int i=0; i<data.length(); i++) {
                // Entries that are not resource references read as 0 and are skipped; arrays
                // without exactly five items are dropped by parseColorSet.
                resId = data.getResourceId(i, 0);
                if (resId != 0) {
                    items = res.getStringArray(resId);
                    colorSet = parseColorSet(items);
                    if (colorSet != null) {
                        mColorSets.put(colorSet.getId(), colorSet);
                        mColorSetList.add(colorSet);
                    }
                }
            }
        } finally {
            // The TypedArray must be recycled after use, and finally does this even if
            // Color.parseColor throws on a malformed color string.
            data.recycle();
        }

        mDefaultSet = parseColorSet(res.getStringArray(DEF_COLOR_SET_RES));
    }

    private ColorSet parseColorSet(String[] items) {
        ColorSet result = null;
        if (items.length == 5) {
            result = new ColorSet(items[0], toColor(items[1]), toColor(items[2]), toColor(items[3]), toColor(items[4]));
        }

        return result;
    }

    private int toColor(String str) {
        return Color.parseColor(str);
    }
}
