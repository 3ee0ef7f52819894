/*
 * Carries a timer edit, positions, name, time, colour set id, increment and running flag, between
 * screens through a Bundle. putParams writes each field under its key, storing positions as a
 * delimited string, and parseParams reads them back. A parsed result is null only when the bundle
 * or its positions string is missing; other absent keys take Bundle defaults.
 */
package com.lantaria.yourturntimer.controller.screens.editor.timer;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TimerEditParams {
    private static final String EXTRA_POSITIONS = "positions";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_COLORSET = "colorSet";
    private static final String EXTRA_INCREMENT = "increment";
    private static final String EXTRA_FOR_RUNNING = "forRunning";
    private static final String POSITIONS_DELIMITER = "-";

    public String name;
    public long time;
    public String colorSetId;
    public long increment;
    public List<Integer> positions;
    public boolean isForRunning;

    public TimerEditParams(List<Integer> positions, String name, long time, String colorSetId, long increment, boolean isForRunning) {
        this.name = name;
        this.time = time;
        this.colorSetId = colorSetId;
        this.increment = increment;
        this.positions = positions;
        this.isForRunning = isForRunning;
    }

    public static TimerEditParams parseParams(Bundle bundle) {
        if (bundle == null) return null;

        // A missing positions entry rejects the whole bundle; an empty string still parses to an
        // empty list.
        List<Integer> positions = parsePositions(bundle.getString(EXTRA_POSITIONS));
        if (positions == null) return null;

        // Absent numeric keys read as 0 and the flag as false, so a partial bundle still yields
        // params.
        return new TimerEditParams(positions,
                bundle.getString(EXTRA_NAME),
                bundle.getLong(EXTRA_TIME),
                bundle.getString(EXTRA_COLORSET),
                bundle.getLong(EXTRA_INCREMENT),
                bundle.getBoolean(EXTRA_FOR_RUNNING));
    }

    static void putParams(Bundle extras, TimerEditParams params) {
        extras.putString(EXTRA_NAME, params.name);
        extras.putLong(EXTRA_TIME, params.time);
        extras.putString(EXTRA_COLORSET, params.colorSetId);
        extras.putLong(EXTRA_INCREMENT, params.increment);
        extras.putString(EXTRA_POSITIONS, positionsToString(params.positions));
        extras.putBoolean(EXTRA_FOR_RUNNING, params.isForRunning);
    }

    /**
     * Splits on the delimiter and keeps each part that parses as an int. "0-3-" gives [0, 3]
     * because split drops the trailing empty part, and "" gives an empty list because its single
     * empty part fails to parse.
     */
    private static List<Integer> parsePositions(String str) {
        if (str == null) return null;

        String[] numberStrings = str.split(POSITIONS_DELIMITER);

        List<Integer> res = new ArrayList<>();

        for (String numberString : numberStrings) {
            try {
                res.add(Integer.parseInt(numberString));
            } catch (Exception e) {
                // Entries that are not numbers are skipped.
            }
        }

        return res;
    }

    /**
     * Writes each position followed by the delimiter, so [0, 3] becomes "0-3-"; a null or empty
     * list gives "".
     */
    private static String positionsToString(List<Integer> positions) {
        StringBuilder builder = new StringBuilder();
        if (positions != null) {
            for (Integer position : positions) {
                builder.append(position.intValue()).append(POSITIONS_DELIMITER);
            }
        }

        return builder.toString();
    }
}
