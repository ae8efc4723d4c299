/*
 * Maps each timer id to a name and an interval in milliseconds, in a fixed table built once when
 * the class loads.
 */
package com.xf.grid.screen.data;

import android.util.SparseArray;

/**
 * The timers that TimerThread runs: each id's interval in ms and its name.
 */
public final class TimerTable {

    /**
     * An id not in the table makes get return null, so the field access throws
     * NullPointerException.
     */
    public static int getInterval(int id) {
        return timers.get(id).interval;
    }

    public static String getName(int id) {
        return timers.get(id).name;
    }

    private static final class Timer {
        final String name;
        final int interval;

        Timer(String name, int interval) {
            this.name = name;
            this.interval = interval;
        }
    }

    /**
     * Filled by an instance initializer of an anonymous subclass, so all entries exist before any
     * lookup.
     */
    private static final SparseArray<Timer> timers = new SparseArray<Timer>() {
        {
            // For example, 10 * 1000 gives 10000 ms, or ten seconds.
            put(20001, new Timer("registration poll", 10 * 1000));
            put(20002, new Timer("version check", 60 * 1000));
            put(20005, new Timer("next picture", 10 * 1000));
            put(20006, new Timer("gallery refresh", 60 * 1000));
            put(20007, new Timer("location report", 60 * 1000));
            put(20008, new Timer("no-network fallback", 30 * 1000));
            put(20009, new Timer("red packet move", 3 * 1000));
        }
    };
}
