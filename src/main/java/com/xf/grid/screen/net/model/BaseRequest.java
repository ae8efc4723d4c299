package com.xf.grid.screen.net.model;

import com.xf.grid.screen.data.SettingsStore;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseRequest extends BaseEntity implements Serializable {
	protected static final SettingsStore settings = SettingsStore.getInstance();

	protected Set<RequestParam> params;
	protected Set<RequestParam> fileParams;

	public Set<RequestParam> getParams() {
		return params;
	}

	public Set<RequestParam> getFileParams() {
		return fileParams;
	}

	// To parse the response from server.
	// This default implementation is suitable for any concrete request
	// class which doesn't expect a response or the subclass would
	// re-implement this implementation.
	public Object parseResponse(Object response) {
		return null;
	}

	/**
	 * Null values are dropped, and the set is created lazily, so getParams can return null when
	 * nothing was added.
	 */
	protected void addParam(String name, Object value) {
		if (value == null) {
			return;
		}
		if (params == null) {
			params = new HashSet<RequestParam>();
		}
		// RequestParam does not override equals, so adding the same name twice keeps both entries.
		params.add(new RequestParam(name, value));
	}
}
