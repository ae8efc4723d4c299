/*
 * Two callbacks for an asynchronous HTTP request: one delivers the reply text, the other reports
 * that the request was cancelled.
 */
package com.xf.grid.screen.net.http;

public interface HttpCallback {
	public void onResult(String result);

	public void onCancelled();
}
