/*
 * Runs one background worker that takes queued NetTask items one at a time, performs the HTTP
 * call, parses the body and passes the task to a ResponseDispatcher. Any thread can enqueue, and
 * the worker drains the queue every 50 ms. Both sides share the closed flag: start clears it, and
 * stop sets it so the worker exits and enqueue refuses new tasks.
 */
package com.xf.grid.screen.net;

import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.http.HttpUtil;
import com.xf.grid.screen.net.model.request.CommonRequest;
import com.xf.grid.screen.net.model.response.ApiResponse;
import com.xf.grid.screen.net.route.ApiRouter;
import com.xf.grid.screen.service.ResponseDispatcher;
import com.xf.grid.screen.util.LogTagUtils;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SendQueueThread implements Runnable {
    private static final String TAG = LogTagUtils.getLogTag(SendQueueThread.class);

    /**
     * Starts true, so enqueue returns -101 until start is called.
     */
    private AtomicBoolean closed = new AtomicBoolean(true);
    private ResponseDispatcher dispatcher = new ResponseDispatcher();
    private Queue<NetTask> sendQueue = new LinkedBlockingQueue<>();

    public void start() {
        // The flag is cleared before the thread starts, so run does not see closed and exit at
        // once.
        closed.set(false);
        new Thread(this, TAG).start();
    }

    public void stop() {
        closed.set(true);
    }

    @Override
    public void run() {
        // Drains the queue every 50 ms until stopped
        while (!closed.get()) {
            try {
                Thread.sleep(50);

                // Checking closed here lets stop take effect between tasks, not only once the
                // queue is empty.
                while (!sendQueue.isEmpty() && !closed.get()) {
                    NetTask item = pollNext();
                    if (item == null) {
                        return;
                    }

                    CommonRequest request = item.request;

                    item.response = HttpUtil.request(request.method, request.url, request.getParams(),
                            request.getFileParams(), request.progressListener);

                    Logger.info("status:", item.response.statusCode,
                            "response:", item.response.body);

                    try {
                        // item.code selects the parser. An unrouted code leaves item.result null,
                        // but the task is still dispatched with its raw response.
                        ApiResponse result = (ApiResponse) ApiRouter.createResponse(item.code);
                        if (result != null) {
                            item.result = result;

                            result.parseResponse(item.response.body);
                        }
                    } catch (Throwable ex) {
                        Logger.error(ex);
                    }

                    dispatcher.handleResponse(item);
                }
            } catch (Throwable ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * With two tasks already waiting, a new task returns 3.
     */
    public int enqueue(NetTask task) {
        if (task == null) {
            return -100;
        } else if (closed.get()) {
            Logger.error("addSendQueue net closed!");
            return -101;
        } else {
            sendQueue.offer(task);

            return sendQueue.size();
        }
    }

    private NetTask pollNext() {
        return sendQueue.size() > 0 ? sendQueue.poll() : null;
    }
}
