/*
 * Keeps one lazily created, process-wide SendQueueThread and passes tasks to it. start creates the
 * sender on first use and then starts it, and stop closes it.
 */
package com.xf.grid.screen.net;

import com.xf.grid.screen.util.NetworkUtils;

public final class NetManager {
    private static final Object LOCK = new Object();
    private static NetManager instance;

    private SendQueueThread sender;

    public static NetManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }

        return instance;
    }

    private NetManager() {

    }

    public void start() {
        if (sender == null) {
            sender = new SendQueueThread();
        }

        sender.start();
    }

    public void stop() {
        if (sender != null) {
            sender.stop();
        }
    }

    public void send(NetTask item) {
        if (sender != null) {
            // Tasks are dropped silently before start or while NetworkUtils reports no connection,
            // and the enqueue result is discarded.
            if (NetworkUtils.isNetworkConnected()) {
                sender.enqueue(item);
            }
        }
    }
}
