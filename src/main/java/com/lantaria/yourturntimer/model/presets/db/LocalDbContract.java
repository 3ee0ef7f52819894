package com.lantaria.yourturntimer.model.presets.db;

import android.provider.BaseColumns;

public class LocalDbContract {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private LocalDbContract() {}

    /**
     * Column names for the presets table. _ID comes from BaseColumns and serves as the integer
     * primary key.
     */
    public abstract class Presets implements BaseColumns {
        static final String TABLE_NAME = "timers_presets";
        static final String _NAME = "name";
        static final String _DESCRIPTION = "description";
        static final String _CONFIG = "config";
        static final String _DATE = "date";
    }
}
