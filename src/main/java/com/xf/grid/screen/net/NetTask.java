package com.xf.grid.screen.net;

import com.xf.grid.screen.net.model.request.CommonRequest;
import com.xf.grid.screen.net.model.response.ApiResponse;
import com.xf.grid.screen.net.http.HttpUtil.HttpResult;

/**
 * Carries one request through the sender thread; code picks the parser from ApiRouter, and
 * response and result are filled on that thread before dispatch.
 */
public final class NetTask {
    public CommonRequest request;
    public int code;
    public ApiResponse result;
    public HttpResult response;
}
