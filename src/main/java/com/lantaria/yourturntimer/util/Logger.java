/*
 * Writes Android debug log messages tagged with the caller object's runtime simple class name.
 */
package com.lantaria.yourturntimer.util;

import android.util.Log;

public class Logger {
    public static void d(Object who, String what) {
        Log.d(who.getClass().getSimpleName(), what);
    }
}
