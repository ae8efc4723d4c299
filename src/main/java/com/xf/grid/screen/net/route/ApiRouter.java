package com.xf.grid.screen.net.route;

import android.util.SparseArray;

import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.model.BaseRequest;
import com.xf.grid.screen.net.model.response.ApiResponse;
import com.xf.grid.screen.net.model.response.ListResponse;
import com.xf.grid.screen.net.model.response.VersionResponse;

/**
 * Maps integer API codes to relative paths and to reply classes. createResponse builds a new
 * instance of the class registered for a code through its public no-argument constructor. Both
 * tables are filled by static initializers, which run when the class loads, before either method
 * can be called.
 */
public class ApiRouter {

	public static String getPath(int apiCode) {
		// Returns null for a code that has no registered path.
		return paths.get(apiCode);
	}

	public static BaseRequest createResponse(int apiCode) {
		BaseRequest response = null;
		try {
			// Codes without a registered type yield a null response; construction failures are
			// logged and also yield null.
			Class<?> type = responseTypes.get(apiCode);
			if (type != null) {
				response = (BaseRequest) type.getConstructor().newInstance();
			}
		} catch (Throwable e) {
			Logger.error(e.getMessage());
		}
		return response;
	}

	private static final SparseArray<String> paths = new SparseArray<String>() {
		{
			put(10000, "api/public/screen/gallery");
			put(10001, "api/public/gps");
			put(10002, "api/public/version/2");
			put(10003, "api/public/device");
		}
	};

	/**
	 * Keys must match those in paths.
	 */
	private static final SparseArray<Class<?>> responseTypes = new SparseArray<Class<?>>() {
		{
			put(10000, ListResponse.class);
			// Codes 10001 and 10003 both use the plain envelope parser, which keeps only status,
			// message and the data object.
			put(10001, ApiResponse.class);
			put(10002, VersionResponse.class);
			put(10003, ApiResponse.class);
		}
	};
}
