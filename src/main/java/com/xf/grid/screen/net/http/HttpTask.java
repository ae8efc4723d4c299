/*
 * Runs one HTTP request on an AsyncTask background thread and hands the reply text to an
 * HttpCallback on the main thread. The first execute argument is the URL. The task sends a GET, or
 * a form POST when it was built with a parameter list, and repeats the attempt until a body is
 * read or three attempts are used up. The callback fires at most once: onResult after completion,
 * or onCancelled when the task was cancelled. It is cleared after either call.
 */
package com.xf.grid.screen.net.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = HttpTask.class.getSimpleName();

	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Attempts made so far by this task; request stops once this reaches 3.
	 */
	private int retryCount;
	/**
	 * Set only by the constructor that takes params; otherwise every attempt is a GET.
	 */
	private boolean usePost;
	private HttpCallback callback;
	private ArrayList<NameValuePair> params;

	@Override
	protected String doInBackground(String... params) {
		// Only params[0], the URL, is used; extra arguments are ignored.
		return request(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	public HttpTask(Context context) {
		this.context = context;
	}

	public HttpTask(Context context, HttpCallback callback) {
		this(context);
		this.callback = callback;
	}

	/** A POST of the given form parameters; a null list sends no body. */
	public HttpTask(Context context, HttpCallback callback, ArrayList<NameValuePair> params) {
		this(context, callback);
		this.usePost = true;
		this.params = params;
	}

	protected String request(String... params) {
		String responseText = null;
		// The loop ends on the first non-null body, so an empty reply body ends it too. For
		// example, two attempts that throw and a third that reads text make three passes and
		// return that text.
		while (responseText == null && retryCount < 3) {
			// Checked before each attempt, so a cancel stops further retries.
			if (isCancelled()) {
				return null;
			}
			try {
				HttpResponse response = sendRequest(params[0]);
				// Any HTTP status with a readable body ends the loop; a reply that arrives after
				// cancel is dropped.
				if (response != null && !isCancelled()) {
					response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						if (instream != null) {
							responseText = readStream(instream);
						}
					}
				}
			} catch (Throwable e) {
				// Any failure, including a timeout, is printed, and the next attempt follows.
				e.printStackTrace();
			}
			retryCount++;
		}
		// Null when all three attempts threw or gave no body.
		return responseText;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute once cancel was requested, so the callback
		// learns of the cancel here.
		super.onCancelled();
		if (this.callback != null) {
			this.callback.onCancelled();
			this.callback = null;
		}
	}

	protected void deliverResult(String result) {
		super.onPostExecute(result);
		// A null result from failed attempts is still passed on to onResult.
		if (callback != null && !isCancelled()) {
			callback.onResult(result);
			callback = null;
		}
	}

	private HttpResponse sendRequest(String url) throws IOException {
		HttpResponse response = null;
		if (usePost) {
			response = doPost(url, params);
		} else {
			response = doGet(url);
		}

		return response;
	}

	/**
	 * Joins lines with no separators, so a body a\nb becomes ab; the stream is closed in every
	 * case.
	 */
	private static String readStream(InputStream instream) {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
		try {
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	private static HttpResponse doPost(String url, ArrayList<NameValuePair> postParams)
			throws IOException {
		boolean isSend = postParams != null;
		// Only spaces are escaped; for example, a b becomes a%20b.
		url = url.replaceAll(" ", "%20");
		HttpClient httpclient = new DefaultHttpClient();
		// Set timeout.
		HttpParams params = httpclient.getParams();
		// 15000 ms to connect, 20000 ms per read, and redirects not followed; doGet uses the same
		// settings.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpClientParams.setRedirecting(params, false);

		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpRequest.setHeader("Charset", "UTF-8");

		if (isSend) {
			httpRequest.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		}
		return httpclient.execute(httpRequest);
	}

	private static HttpResponse doGet(String url) throws IOException {
		url = url.replaceAll(" ", "%20");
		HttpClient httpclient = new DefaultHttpClient();
		// Set timeout.
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpClientParams.setRedirecting(params, false);

		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpRequest.setHeader("Charset", "UTF-8");

		return httpclient.execute(httpRequest);
	}
}
