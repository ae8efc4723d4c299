/*
 * Posts a free-text message to the server as a form POST under api code 10003.
 */
package com.xf.grid.screen.api;

import com.xf.grid.screen.net.http.HttpUtil.HttpMethod;
import com.xf.grid.screen.net.model.request.DeviceRequest;

/**
 * Reports a status message or a crash log of the device (10003).
 */
public final class ReportApi extends BaseApi {
    private static final ReportApi instance = new ReportApi();

    public static ReportApi getInstance() {
        return instance;
    }

    private ReportApi() {
    }

    public void postMessage(String text) {
        DeviceRequest request = new DeviceRequest();
        // Status messages and crash logs travel in this same crashLog field.
        request.crashLog = text;
        send(10003, HttpMethod.POST_LIST, request);
    }
}
