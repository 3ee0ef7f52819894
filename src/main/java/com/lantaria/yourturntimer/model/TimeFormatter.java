/*
 * Converts millisecond durations into clock-style text, and converts between milliseconds and
 * hour, minute and second parts. format reuses one static StringBuilder, which it clears at the
 * start of each call.
 */
package com.lantaria.yourturntimer.model;

public class TimeFormatter {

    private static final String STR_COLON = ":";
    private static final String STR_ZERO = "0";
    private static final String STR_EMPTY = "";
    private static final String STR_DOT = ".";
    private static final String STR_MINUS = "-";

    private static StringBuilder sb = new StringBuilder();
    public static String format(long ms, boolean showTenth) {
        boolean minus = ms < 0;
        if (minus) {
            ms = -ms;
        }

        long s = ms / 1000;
        long m = s / 60;

        long h = m / 60;
        m = m - (h * 60);
        s = s - (h * 60 * 60) - (m * 60);

        // Gives the tenths of a second left after whole seconds. For 65432 ms: s=65 and m=1, then
        // s=5, and t=654−600−50=4.
        long t = ms / 100 - (h * 60 * 60 * 10) - (m * 60 * 10) - (s * 10);

        sb.setLength(0);
        if (minus) {
            sb.append(STR_MINUS);
        }
        // The layout depends on magnitude. Under a minute it is "0:SS", plus ".T" when showTenth
        // is set (5300 ms gives "0:05.3"). Under an hour it is "M:SS" with no tenths. Otherwise it
        // is "H:MM:SS". Negative input gets a leading minus.
        if (h == 0) {
            if (m == 0) {
                sb.append(STR_ZERO)
                        .append(STR_COLON);
                if (s < 10) sb.append(STR_ZERO);
                sb.append(s);

                if (showTenth) {
                    sb.append(STR_DOT)
                            .append(t);
                }
            } else {
                sb.append(m)
                        .append(STR_COLON);
                if (s < 10) sb.append(STR_ZERO);
                sb.append(s);
            }
        } else {
            sb.append(h)
                    .append(STR_COLON);
            if (m < 10) sb.append(STR_ZERO);
            sb.append(m)
                    .append(STR_COLON);
            if (s < 10) sb.append(STR_ZERO);
            sb.append(s);
        }

        return sb.toString();
    }

    public static String format(long ms) {
        return format(ms, true);
    }

    /**
     * Uses the same split as format but without sign handling; for example, 3725000 ms gives {1,
     * 2, 5}.
     */
    public static long[] getTimeValues(long ms) {
        long s = ms / 1000;
        long m = s / 60;

        long h = m / 60;
        m = m - (h * 60);
        s = s - (h * 60 * 60) - (m * 60);

        return new long[] {h, m, s};
    }

    /**
     * Reverses getTimeValues for whole seconds: (5 + 60*(1*60 + 2)) * 1000 = 3725000.
     */
    public static long getTimeMilliSec(long h, long m, long s) {
        return (s + 60 * (h * 60 + m)) * 1000;
    }
}
