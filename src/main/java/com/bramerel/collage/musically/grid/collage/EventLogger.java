package com.bramerel.collage.musically.grid.collage;

import android.util.Log;

/**
 * Records app events in the Android log.
 */
public class EventLogger {

    public static void log(String event) {
        Log.i("EventLogger", event);
    }
}
