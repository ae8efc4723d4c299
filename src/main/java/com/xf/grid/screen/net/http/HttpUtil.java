/*
 * Blocking HTTP helpers built on Apache HttpClient. request picks a builder by HttpMethod. Each
 * builder turns the RequestParam sets into a query string, a form body, a JSON body or a multipart
 * body. Every builder ends in execute, which sends the request on a new client and fills an
 * HttpResult with status code and body. Errors while sending or reading are logged rather than
 * thrown. The caller then gets the default result, statusCode -1 with an empty body, so it must
 * check the status code instead of catching exceptions.
 */
package com.xf.grid.screen.net.http;

import android.net.Uri;

import com.xf.grid.screen.callback.ProgressListener;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.model.RequestParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public abstract class HttpUtil {
	
	/**
	 * Selects the body encoding as well as the verb: LIST means URL-encoded form fields, JSON a
	 * JSON object built from the params, and MULTI_PART string and file parts.
	 */
	public enum HttpMethod {
		GET, POST_LIST, POST_JSON, POST_MULTI_PART, PUT_JSON, PUT_LIST, DELETE
	}

	/**
	 * The defaults, -1 and an empty body, remain when no response arrived or the request could not
	 * be built.
	 */
	public static final class HttpResult {
		public int statusCode = -1;
		public String body = "";
	}
	
	/**
	 * fileParams and listener are used only by POST_MULTI_PART; the other methods ignore them.
	 * Every argument is logged at info level, param values included.
	 */
	public static HttpResult request(HttpMethod method, String url, Set<RequestParam> params,
			Set<RequestParam> fileParams, ProgressListener listener) {
		Logger.info("Type: " + method);
		Logger.info("Url: " + url);
		Logger.info("Params: " + params);
		Logger.info("File params: " + fileParams);

		HttpResult httpResult = null;
		// Each enum constant has a case, so httpResult stays null only in the default branch.
		switch (method) {
		case GET:
			httpResult = doGet(url, params);
			break;
		case POST_LIST:
			httpResult = doPostForm(url, params);
			break;
		case POST_JSON:
			httpResult = doPostJson(url, params);
			break;
		case POST_MULTI_PART:
			httpResult = doPostMultipart(url, params, fileParams, listener);
			break;
		case PUT_JSON:
			httpResult = doPutJson(url, params);
			break;
		case PUT_LIST:
			httpResult = doPutForm(url, params);
			break;
		case DELETE:
			httpResult = doDelete(url, params);
			break;
		default:
			Logger.error("Invalid request type:" + method);
			break;
		}

		return httpResult;
	}

	/**
	 * HTTP GET.
	 */
	public static HttpResult doGet(String url, Set<RequestParam> params) {
		// first tracks whether the next pair needs a leading &, so a url that already has a query
		// gets & before every pair. Example: base x?k=1 with a=1 gives x?k=1&a=1, while base x
		// with no params gives x? with nothing after it.
		boolean first = true;
		String realUrl = "?";
		if (url.contains("?")) {
			realUrl = "";
			first = false;
		}
		if (params != null) {
			for (RequestParam param : params) {
				String seperator = first ? "" : "&";
				// Names and values are URL-encoded; for example, a=1 and b="x y" give
				// url?a=1&b=x%20y, in set order.
				realUrl += seperator + Uri.encode(param.name) + "=" + Uri.encode(String.valueOf(param.value));
				first = false;
			}
		}
		return executeGet(url + realUrl);
	}

	/**
	 * HTTP GET.
	 */
	public static HttpResult executeGet(String realUrl) {
		Logger.info("Final get url: " + realUrl);

		// Default client parameters with these settings go with the request itself.
		HttpParams params = new DefaultHttpClient().getParams();
		// The connect timeout is 15000 ms, the read timeout 20000 ms, and redirects are not
		// followed, so a 3xx reply comes back as it is. Of the request types here, only GET
		// carries these settings.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpClientParams.setRedirecting(params, false);

		HttpGet httpRequest = new HttpGet(realUrl);
		httpRequest.setParams(params);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		return execute(httpRequest);
	}

	/**
	 * HTTP POST JSON.
	 */
	public static HttpResult doPostJson(String url, Set<RequestParam> params) {
		HttpResult httpResult = new HttpResult();
		// Only spaces are escaped in the url. A null params set throws inside the try, so the
		// default result with status -1 comes back.
		url = url.replaceAll(" ", "%20");
		JSONObject jsonObj = new JSONObject();

		try {
			for (RequestParam param : params) {
				// Values go in as Java objects, so numbers stay JSON numbers; a repeated name
				// keeps the last value met in set order.
				jsonObj.put(param.name, param.value);
			}
			String jsonBody = jsonObj.toString();
			httpResult = executeJsonPost(url, jsonBody);
		} catch (Exception e) {
			Logger.error(e);
		}

		return httpResult;
	}

	/**
	 * HTTP POST JSON.
	 */
	public static HttpResult executeJsonPost(String url, String jsonBody) {
		// No timeout or redirect settings are attached here, so the client's defaults apply.
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json");

		StringEntity entity = new StringEntity(jsonBody, "UTF-8");
		entity.setContentType("application/json");
		httpPost.setEntity(entity);

		return execute(httpPost);
	}

	/**
	 * HTTP POST with list form.
	 */
	public static HttpResult doPostForm(String url, Set<RequestParam> params) {
		HttpResult httpResult = new HttpResult();
		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpRequest.setHeader("Charset", "UTF-8");
			// A null set sends the POST with no body; a param with a null value throws on
			// toString, and the default result is returned.
			if (params != null) {
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				for (RequestParam param : params) {
					values.add(new BasicNameValuePair(param.name, param.value.toString()));
				}
				httpRequest.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
			}
			httpResult = execute(httpRequest);
		} catch (Exception e) {
			Logger.error(e);
		}

		return httpResult;
	}

	private static HttpResult doPostMultipart(String url, Set<RequestParam> params,
			Set<RequestParam> fileParams, ProgressListener listener) {
		HttpPost httpRequest = new HttpPost(url);
		// No Content-Type header is set here, so the one the multipart entity supplies, with its
		// boundary, is sent.
		httpRequest.setHeader("enctype", "multipart/form-data");
		httpRequest.setHeader("Charset", "UTF-8");

		ProgressMultipartEntity entity = new ProgressMultipartEntity(listener);
		
		if (params != null) {
			for (RequestParam param : params) {
				// Values become text through + "", so a null value is sent as the text null.
				StringBody body = new StringBody(param.value + "",
						ContentType.APPLICATION_FORM_URLENCODED);
				entity.addPart(param.name, body);
			}
		}
		if (fileParams != null) {
			for (RequestParam param : fileParams) {
				// A file param's value must be a String path; any other type fails the cast before
				// anything is sent.
				FileBody fBody = new FileBody(new File((String) param.value));
				entity.addPart(param.name, fBody);
			}
		}
		
		if(listener != null) {
			// The total length is reported before sending, so the byte counts that
			// ProgressMultipartEntity reports during the upload can be measured against it.
			listener.onStart(entity.getContentLength());
		}
		
		httpRequest.setEntity(entity);
		return execute(httpRequest);
	}

	/**
	 * HTTP PUT.
	 */
	public static HttpResult doPutJson(String url, Set<RequestParam> params) {
		// PUT counterpart of doPostJson, with the same space escaping and the same result for a
		// null set.
		HttpResult httpResult = new HttpResult();
		url = url.replaceAll(" ", "%20");
		JSONObject jsonObj = new JSONObject();

		try {
			for (RequestParam param : params) {
				jsonObj.put(param.name, param.value);
			}
			String jsonBody = jsonObj.toString();
			httpResult = executeJsonPut(url, jsonBody);
		} catch (Exception e) {
			Logger.error(e);
		}

		return httpResult;
	}

	/**
	 * HTTP PUT JSON.
	 */
	public static HttpResult executeJsonPut(String url, String jsonBody) {
		// The whole JSON body is logged at info level.
		Logger.info("json param: " + jsonBody);
		HttpPut httpPut = new HttpPut(url);
		httpPut.setHeader("Content-Type", "application/json");

		StringEntity entity = new StringEntity(jsonBody, "UTF-8");// to avoid messy code.
		entity.setContentType("application/json");
		httpPut.setEntity(entity);

		return execute(httpPut);
	}

	/**
	 * PUT counterpart of doPostForm, with the same headers, null-set and null-value rules.
	 */
	public static HttpResult doPutForm(String url, Set<RequestParam> params) {
		HttpResult httpResult = new HttpResult();
		try {
			HttpPut httpRequest = new HttpPut(url);
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpRequest.setHeader("Charset", "UTF-8");
			if (params != null) {
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				for (RequestParam param : params) {
					values.add(new BasicNameValuePair(param.name, param.value.toString()));
				}
				httpRequest.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
			}
			httpResult = execute(httpRequest);
		} catch (Exception e) {
			Logger.error(e);
		}

		return httpResult;
	}

	/**
	 * HTTP DELETE
	 */
	public static HttpResult doDelete(String url, Set<RequestParam> params) {
		boolean first = true;
		String realUrl = "?";
		if (url.contains("?")) {
			realUrl = "";
			first = false;
		}
		if (params != null) {
			for (RequestParam param : params) {
				String seperator = first ? "" : "&";
				realUrl += seperator + Uri.encode(param.name) + "=" + Uri.encode(String.valueOf(param.value));
				first = false;
			}
		}

		// Builds the query the same way as doGet, encoded.
		realUrl = url + realUrl;
		Logger.info("Final delete url: " + realUrl);
		// Unlike executeGet, no timeout or redirect settings are attached.
		HttpDelete httpDelete = new HttpDelete(realUrl);
		httpDelete.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpDelete.setHeader("Charset", "UTF-8");

		return execute(httpDelete);
	}

	/**
	 * Send HTTP request and get response.
	 */
	private static HttpResult execute(final HttpRequestBase httpRequest) {
		HttpResult httpResult = new HttpResult();
		// A new default client each time, shut down once the reply is read; only settings that
		// the request carries apply.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// Any status, including 4xx and 5xx, is recorded and its body read; only an exception
			// leaves the -1 default.
			HttpResponse response = client.execute(httpRequest);
			if (response != null) {
				httpResult.statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					if (instream != null) {
						httpResult.body = readStream(instream);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			// Runs after the body has been copied into a String, and also when execute threw, so
			// the client's connections are released on both paths.
			client.getConnectionManager().shutdown();
		}

		return httpResult;
	}

	/**
	 * Joins lines with no separators and decodes bytes with the platform default charset. On an
	 * IOException partway through, the text read so far is returned; the stream is closed in every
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
}
