/*
 * Device registration parameters: the device id, platform, build model, SDK level, release version
 * and an optional crash log, followed by the timestamp from CommonRequest.
 */
package com.xf.grid.screen.net.model.request;

import android.os.Build;

import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.net.model.RequestParam;

import java.util.Set;

public class DeviceRequest extends CommonRequest {
	/**
	 * Build values are read and trimmed once, when the class loads.
	 */
	private static final String model = Build.MODEL.trim();
	private static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK.trim());
	private static final String releaseVersion = Build.VERSION.RELEASE.trim();
	public int platform;
	public String crashLog;

	@Override
	public Set<RequestParam> getParams() {
		// A null deviceId or crashLog is skipped by addParam.
		addParam("uuid", AppState.deviceId);
		addParam("name", "屏幕端");
		addParam("phone", "110");
		// Numbers are wrapped as strings with "" +, so these entries are never null and are always
		// sent.
		addParam("platform", "" + platform);
		addParam("model", model);
		addParam("api", "" + sdkVersion);
		addParam("ver", "" + releaseVersion);
		addParam("crash", crashLog);
		return super.getParams();
	}
}
