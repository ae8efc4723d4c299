package com.xf.grid.screen.net;

import com.xf.grid.screen.net.model.BaseRequest;
import com.xf.grid.screen.net.api.model.response.BaseResponse;
import com.xf.grid.screen.net.http.HttpUtil.HttpResult;

/**
 * Carries one request through the sender thread; code picks the parser from ResponseRegistry, and
 * response and result are filled on that thread before dispatch.
 */
public final class NetTask {
    public BaseRequest request;
    public int code;
    public BaseResponse result;
    public HttpResult response;
}
