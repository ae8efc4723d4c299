/*
 * Requests the first page of up to 100 pictures for a device under api code 10000, and keeps the
 * list from the reply handed to onResponse.
 */
package com.xf.grid.screen.api;

import com.xf.grid.screen.data.PictureItem;
import com.xf.grid.screen.net.http.HttpUtil.HttpMethod;
import com.xf.grid.screen.net.model.request.PagedRequest;
import com.xf.grid.screen.net.model.response.ListResponse;

import java.util.List;

/**
 * Fetches the gallery of a device (10000) and keeps the pictures of the last successful reply.
 */
public final class ScreenListApi extends BaseApi {
    private static final ScreenListApi instance = new ScreenListApi();

    /**
     * Null until onResponse first runs; each reply replaces the whole list.
     */
    private List<PictureItem> items;

    public static ScreenListApi getInstance() {
        return instance;
    }

    private ScreenListApi() {
    }

    public void fetch(String deviceId) {
        PagedRequest request = new PagedRequest();
        request.deviceId = deviceId;
        // Only page 1 is asked for, so a gallery larger than pageSize arrives cut at 100.
        request.pageNum = 1;
        request.pageSize = 100;
        send(10000, HttpMethod.GET, request);
    }

    public void onResponse(ListResponse response) {
        // Assigned by reference, with no copy of the reply's list.
        items = response.items;
    }

    public List<PictureItem> getItems() {
        return items;
    }
}
