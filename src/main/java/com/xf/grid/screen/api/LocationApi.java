/*
 * Sends the device's GPS position and address to the server as a form POST under api code 10001,
 * tagged with the device id.
 */
package com.xf.grid.screen.api;

import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.net.http.HttpUtil.HttpMethod;
import com.xf.grid.screen.net.model.request.LocationRequest;

/**
 * Reports the screen's location (10001).
 */
public final class LocationApi extends BaseApi {
    /**
     * The single shared instance; the private constructor keeps any other from being made.
     */
    private static final LocationApi instance = new LocationApi();

    public static LocationApi getInstance() {
        return instance;
    }

    private LocationApi() {
    }

    public void reportGps(double longitude, double latitude, String address) {
        LocationRequest request = new LocationRequest();
        request.longitude = longitude;
        request.latitude = latitude;
        request.address = address;
        // Read from AppState when the report is built, not when the instance is created.
        request.deviceId = AppState.deviceId;
        send(10001, HttpMethod.POST_LIST, request);
    }
}
