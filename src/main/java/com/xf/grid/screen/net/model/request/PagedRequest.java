/*
 * Paging query. Page number and size are sent as strings, zero included; deviceId goes only when
 * set, and CommonRequest then adds the timestamp.
 */
package com.xf.grid.screen.net.model.request;

import com.xf.grid.screen.net.model.RequestParam;

import java.util.Set;

public class PagedRequest extends CommonRequest {
	public int pageNum = 0;
	public int pageSize = 0;
	public String deviceId;

	@Override
	public Set<RequestParam> getParams() {
		addParam("pageNum", "" + pageNum);
		addParam("pageSize", "" + pageSize);
		addParam("deviceId", deviceId);
		return super.getParams();
	}
}
