/*
 * Holds the target url, the HTTP method, a progress listener and three flags for one request;
 * getParams appends a millisecond timestamp to the subclass params.
 */
package com.xf.grid.screen.net.model.request;

import com.xf.grid.screen.callback.ProgressListener;
import com.xf.grid.screen.net.http.HttpUtil;
import com.xf.grid.screen.net.model.BaseRequest;
import com.xf.grid.screen.net.model.RequestParam;

import java.util.Set;

public class CommonRequest extends BaseRequest {

	public boolean keepAlive = true;
	public boolean secure = true;
	public boolean debug = false;

	public String url;
	public HttpUtil.HttpMethod method;
	public ProgressListener progressListener;

	@Override
	public Set<RequestParam> getParams() {
		// Each call adds one more timestamp entry, and since RequestParam compares by identity,
		// entries from earlier calls stay in the set.
		addParam("timestamp", System.currentTimeMillis());
		return params;
	}
}
