/*
 * Location report. The coordinates are boxed as Doubles and are never null, so they are always
 * sent, even at 0.0; address and deviceId go only when non-null.
 */
package com.xf.grid.screen.net.model.request;

import com.xf.grid.screen.net.model.RequestParam;

import java.util.Set;

public class LocationRequest extends CommonRequest {
	public double longitude = 0d;
	public double latitude = 0d;
	public String address;
	public String deviceId;
	
	@Override
	public Set<RequestParam> getParams() {
		addParam("longitude", longitude);
		addParam("latitude", latitude);
		addParam("deviceId", deviceId);
		addParam("addr", address);
		return super.getParams();
	}
}
