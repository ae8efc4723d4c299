/*
 * HandlerThread that runs numbered timers on its own looper. When a timer fires, it sends an empty
 * message to the caller's Handler, with what set to the timer id. Interval and description come
 * from TimerTable by id. start must be called before any schedule call, because the looper handler
 * is created there. The map of entries is guarded by this object's lock, and one-shot entries
 * remove themselves after firing.
 */
package com.xf.grid.screen.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.xf.grid.screen.data.TimerTable;
import com.xf.grid.screen.log.Logger;

public class TimerThread extends HandlerThread {

    private Handler timerHandler;
    private SparseArray<TimerEntry> timers = new SparseArray<TimerEntry>();

    public TimerThread(String name, int priority) {
        super(name, priority);
    }

    public void scheduleOnce(int timerId, Handler handler) {
        scheduleTimer(timerId, false, handler);
    }

    public void scheduleRepeating(int timerId, Handler handler) {
        scheduleTimer(timerId, true, handler);
    }

    public synchronized void scheduleTimer(int timerId, boolean repeat, Handler handler) {
        TimerEntry entry = timers.get(timerId);
        if (entry != null) {
            Logger.error("Duplicated timer:", entry);
        } else {
            entry = new TimerEntry();
            entry.id = timerId;
            entry.interval = TimerTable.getInterval(timerId);
            entry.desc = TimerTable.getName(timerId);
            entry.target = handler;
            entry.repeat = repeat;
            entry.active = true;
            timers.put(timerId, entry);
            timerHandler.postDelayed(entry, entry.interval);
        }
    }

    public synchronized void cancelTimer(int timerId) {
        TimerEntry entry = timers.get(timerId);
        if (entry != null) {
            entry.active = false;
            timerHandler.removeCallbacks(entry);

        }
        // Unknown ids are harmless: the lookup yields null and remove does nothing.
        timers.remove(timerId);
    }

    @Override
    public synchronized void start() {
        super.start();
        timerHandler = new Handler(getLooper());
    }

    @Override
    public boolean quit() {
        for (int i = 0; i < timers.size(); i++) {
            TimerEntry entry = timers.valueAt(i);
            // Entries stay in the map; clearing active makes any run that was already dequeued do
            // nothing.
            entry.active = false;
            timerHandler.removeCallbacks(entry);
        }
        return super.quit();
    }

    private final class TimerEntry implements Runnable {

        public int id;
        public int interval;
        public boolean active;
        public boolean repeat;
        public String desc;
        public Handler target;

        public TimerEntry() {

        }

        @Override
        public void run() {
            // Cancelled entries are skipped here too, which covers a run taken off the queue
            // before removeCallbacks.
            if (active) {
                Logger.info(this);
                try {
                    // A failure in the target is caught and logged, so a repeating timer still
                    // reposts.
                    target.sendEmptyMessage(id);
                } catch (Throwable e) {
                    Logger.error("Send timer message failed!", e);
                }
                if (repeat) {
                    timerHandler.postDelayed(this, interval);
                } else {
                    synchronized (TimerThread.this) {
                        timers.remove(id);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return Logger.format("id:",id, "interval:", interval, "repeat:", repeat, "desc:", desc);
        }

    }

}
