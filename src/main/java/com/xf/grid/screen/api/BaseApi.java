package com.xf.grid.screen.api;

import com.xf.grid.screen.data.SettingsStore;
import com.xf.grid.screen.net.NetManager;
import com.xf.grid.screen.net.NetTask;
import com.xf.grid.screen.net.http.HttpUtil.HttpMethod;
import com.xf.grid.screen.net.model.request.CommonRequest;
import com.xf.grid.screen.net.route.ApiRouter;

/**
 * Sends a request for an api code: its URL is the server's base URL and the code's path.
 */
abstract class BaseApi {

    /**
     * Fills in the URL and method, then queues the request as a NetTask tagged with the code. The
     * server URL is read on every call, so a changed setting applies to the next request.
     */
    protected static void send(int code, HttpMethod method, CommonRequest request) {
        request.url = SettingsStore.getInstance().getServerUrl() + ApiRouter.getPath(code);
        request.method = method;
        NetTask task = new NetTask();
        task.code = code;
        task.request = request;
        NetManager.getInstance().send(task);
    }
}
