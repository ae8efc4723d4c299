/*
 * Serializable base for models, with a helper that reads a named string from a JSON object through
 * JsonUtils.
 */
package com.xf.grid.screen.net.model;

import com.xf.grid.screen.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseEntity implements Serializable {
	
	public static String getJsonString(JSONObject object, String name) {
		return JsonUtils.getOptStringOrNull(object, name);
	}
}
