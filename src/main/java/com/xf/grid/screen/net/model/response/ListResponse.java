package com.xf.grid.screen.net.model.response;

import com.xf.grid.screen.data.PictureItem;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.util.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a status-100 reply whose data is a JSON array into PictureItems, each indexed by its array
 * position. It always returns null, so callers read items, status and message from the object
 * itself.
 */
public class ListResponse extends ApiResponse {
	public List<PictureItem> items = new ArrayList<>();

	@Override
	public Object parseResponse(Object response) {
		try {
			JSONObject httpResult = new JSONObject((String) response);
			status = httpResult.optInt("status");
			message = httpResult.optString("msg");
			if (status == 100) {
				// getJSONArray throws when data is missing or is not an array; the exception is
				// logged, and items keeps what was added so far.
				JSONArray jsonArray = httpResult.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					PictureItem item = new PictureItem();
					item.parseJson(jsonArray.get(i));
					item.index = i;
					// items is never cleared, so a second parse appends to the first.
					items.add(item);
				}
			}
		} catch (JSONException e) {
			Logger.error(ExceptionUtils.getStackTraceString(e));
		}

		return null;
	}
}
