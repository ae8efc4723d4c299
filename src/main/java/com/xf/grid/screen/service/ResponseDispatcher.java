/*
 * Turns a finished NetTask into a Message for MessageRouter. The request, response and status go
 * into an Intent carried as msg.obj, and what is set to the task code. A few codes get extra
 * handling first, such as passing the screen list to ScreenListApi or flagging a forced update.
 */
package com.xf.grid.screen.service;

import android.content.Intent;
import android.os.Message;

import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.NetTask;
import com.xf.grid.screen.api.ScreenListApi;
import com.xf.grid.screen.data.SettingsStore;
import com.xf.grid.screen.net.model.request.CommonRequest;
import com.xf.grid.screen.net.model.response.ApiResponse;
import com.xf.grid.screen.net.model.response.ListResponse;
import com.xf.grid.screen.net.model.response.VersionResponse;
import com.xf.grid.screen.util.AppUtils;

public class ResponseDispatcher {

    private static final SettingsStore appConfig = SettingsStore.getInstance();
    private static final ScreenListApi screenListApi = ScreenListApi.getInstance();

    public void handleResponse(NetTask netTask) {
        Intent intent = new Intent();
        int taskCode = netTask.code;
        ApiResponse rsp = netTask.result;
        CommonRequest req = netTask.request;
        int errId = rsp.status;
        Logger.info("Msg id: " + taskCode + " result: " + errId);
        intent.putExtra("req", req);
        intent.putExtra("rsp", rsp);
        intent.putExtra("errId", errId);
        switch (taskCode) {
            case 10000: {
                // The cast runs for any status, but the list is handed on only when the status is
                // 100.
                ListResponse response = (ListResponse) rsp;
                if (errId == 100) {
                    screenListApi.onResponse(response);
                }
                Logger.info("Rx \u5c4f\u5e55\u5728\u64ad\u56fe\u7247\u5217\u8868");
                break;
            }
            case 10001:
                Logger.info("Rx \u4e0a\u62a5\u5c4f\u5e55\u4f4d\u7f6e\u4fe1\u606f");
                break;
            case 10002: {
                if (errId == 100) {
                    VersionResponse response = (VersionResponse) rsp;
                    // A server build newer than the installed one forces an update: server 12
                    // against installed 11 gives true, 11 against 11 gives false.
                    response.forceUpdate = response.versionCode > AppUtils.getVersionCode();
                }
                Logger.info("Rx \u83b7\u53d6\u6700\u65b0\u7248\u672c\u4fe1\u606f");
                break;
            }
        }
        sendMessage(intent, taskCode, 0, 0);
    }

    private static void sendMessage(Intent intent, int cmdId, int arg1, int arg2) {
        // Codes of zero or less are not dispatched; every positive code reaches the top router
        // handler, including codes the switch does not list.
        if (cmdId > 0) {
            Message message = Message.obtain();
            message.obj = intent;
            message.what = cmdId;
            message.arg1 = arg1;
            message.arg2 = arg2;
            MessageRouter.getInstance().dispatch(message);
        }
    }

}
