/*
 * Android Handler base that unpacks a request result carried as an Intent in Message.obj into
 * protected fields for subclasses: the error id, the CommonRequest, the ApiResponse and the Intent
 * itself. Subclasses presumably read these after calling super.handleMessage.
 */
package com.xf.grid.screen.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.model.request.CommonRequest;
import com.xf.grid.screen.net.model.response.ApiResponse;

/**
 * 统一处理请求结果
 */

public class ResponseHandler extends Handler {

    protected int retryCount;
    protected CommonRequest request;
    protected ApiResponse response;
    protected Intent intent;
    protected int errorId;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message resets all fields first, so nothing from an earlier message leaks; errorId
        // defaults to 10.
        retryCount = 0;
        request = null;
        response = null;
        intent = null;
        errorId = 10;
        // Only an Intent payload fills the fields; a missing "errId" extra keeps 10, and missing
        // "req" or "rsp" extras leave null.
        if (msg.obj instanceof Intent) {
            intent = (Intent) msg.obj;
            errorId = intent.getIntExtra("errId", 10);
            request = (CommonRequest) intent.getSerializableExtra("req");
            response = (ApiResponse) intent.getSerializableExtra("rsp");
            Logger.info("errId: " + errorId + " mReq: " + request + " mRsp: " + response);
        }
    }
}
