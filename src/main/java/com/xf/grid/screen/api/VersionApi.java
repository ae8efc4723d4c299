/*
 * Asks the server for the newest app version with a GET under api code 10002.
 */
package com.xf.grid.screen.api;

import com.xf.grid.screen.net.http.HttpUtil.HttpMethod;
import com.xf.grid.screen.net.model.request.CommonRequest;

/**
 * Asks for the newest version of the app (10002).
 */
public final class VersionApi extends BaseApi {
    private static final VersionApi instance = new VersionApi();

    public static VersionApi getInstance() {
        return instance;
    }

    private VersionApi() {
    }

    public void requestVersion() {
        // A plain CommonRequest carries no fields of its own; BaseApi fills in the URL and method.
        send(10002, HttpMethod.GET, new CommonRequest());
    }
}
