/*
 * Parses the common reply envelope, a JSON text with status, msg and data fields. status and
 * message are stored on the object. Only for status 100 is the data value returned, as a
 * JSONObject; any parse error is logged and gives null.
 */
package com.xf.grid.screen.net.model.response;

import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.model.BaseRequest;
import com.xf.grid.screen.util.ExceptionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse extends BaseRequest {
	public int status = 10;
	public String message = "";

	@Override
	public Object parseResponse(Object response) {
		return parseData(response);
	}

	protected Object parseData(Object response) {
		JSONObject contentObject = null;
		try {
			JSONObject httpResult = new JSONObject(((String) response));
			// optInt gives 0 when status is missing, so the default of 10 is replaced whenever the
			// text parses.
			status = httpResult.optInt("status");
			message = httpResult.optString("msg");
			if (status == 100) {
				Object res = httpResult.get("data");
				if (res instanceof JSONObject) {
					contentObject = (JSONObject) res;
				} else {
					// Data that is not an object, such as an array, string or number, gets a fresh
					// empty object. For example, {"status":100,"data":[1,2]} returns
					// {"list":[1,2]}.
					contentObject = new JSONObject();
				}
				// An array payload is wrapped under "list".
				if (res instanceof JSONArray) {
					contentObject.putOpt("list", res);
				}
			}
		} catch (Throwable e) {
			Logger.error(ExceptionUtils.getStackTraceString(e) + "raw: " + response);
		}
		return contentObject;
	}
}
