package com.xf.grid.screen.net.model.response;

import com.xf.grid.screen.log.Logger;

import org.json.JSONObject;

/**
 * Reads the version code, version name and download link from the envelope parsed by ApiResponse.
 * Both exits return null, because contentObject is non-null only for status 100, and that path
 * returns null after the log line. Callers read the fields instead.
 */
public class VersionResponse extends ApiResponse {
	public int versionCode;
	public String versionName;
	public String downloadUrl;
	public boolean forceUpdate;

	@Override
	public Object parseResponse(Object response) {
		try {
			JSONObject contentObject = (JSONObject) super.parseResponse(response);
			if (status != 100) {
				return contentObject;
			}
			versionCode = contentObject.optInt("versionCode");
			versionName = contentObject.optString("versionName");
			downloadUrl = contentObject.optString("downloadUrl");
		} catch (Throwable e) {
			Logger.error(e);
		}
		Logger.info("err: " + status + " msg: " + message + " versionCode: " + versionCode
				+ " versionName:" + versionName + " downloadUrl: " + downloadUrl);
		return null;
	}
}
