/*
 * Builds absolute URLs on a development or production host and runs HTTP GET and POST requests
 * against them, returning the response body as a string. The map-based overloads funnel into
 * call(..., method), which picks get2 or post2. get2 uses OkHttp and puts the parameters in the
 * query string; post2 uses the Apache client and sends them as a URL-encoded form. Both wrap the
 * body and any Cache-Control max-age in an HTTPSiteCreatorResponse. The older call and post paths
 * return the body text directly. On non-200 statuses every path returns a small single-quoted
 * code/message string instead of throwing, and the Apache paths add interceptors that ask for gzip
 * and inflate it on read.
 */
package com.lanbelix.app.lib.util;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Clase utilitaria para realizar llamadas http
 * */
public class HTTPSiteCreatorHelper {
	
	private static String getAbsoluteUrl(String url,String s, String protocol) {
			String aux = "";
			// A resource containing this marker substring goes to the dev host whatever
			// ConfigManager.getDev() returns.
			int pos = s.indexOf("1.0.0.20140918/");					

			if (pos>=0) {

				aux = "dev.portal.example";	

				TBLog.i("com.lanbelix.app.base", "URL: " +protocol + aux  + url +s);

				return protocol + aux  + url +s;

			} else {

				// Otherwise the host follows the global dev flag.
				aux = ConfigManager.getDev() ? "dev.portal.example" :"mobile.portal.example";	

				TBLog.i("com.lanbelix.app.base", "URL: " + protocol + aux + url + s);

				return protocol + aux + url + s;

			}
			
	}

	/************************************************************************************/
	/************************************* GET ******************************************/
	/************************************************************************************/

	public static String call(Context context, String s) throws ClientProtocolException, IOException {

		// Defaults to plain HTTP and to the path prefix of the current environment.
		return call(context, s, "http://",ConfigManager.getDev() ? "/CMSGenerator/app/" : "/sc-app/app/");
	
	}

	public static String call(Context context, String s, String url) throws ClientProtocolException, IOException {

		return call(context, s, "http://", url);
	
	}

	/**
	 * Plain GET through the Apache client with the persistent cookie store. It returns null when
	 * there is no network, the body on 200, or a code/message string for any other status.
	 * IOException is logged and rethrown.
	 */
	public static String call(Context context, String s, String protocol, String url) throws ClientProtocolException, IOException {

		PersistentCookieStore cookies = new PersistentCookieStore(context);

		if (!Utilities.isNetworkAvailable(context))return null;

		/*Solo en dev */
		if (ConfigManager.getDev()) {
			// In dev the production path prefix is swapped for the dev one, so callers can pass
			// the production prefix unconditionally.
			if (url.equals("/sc-app/app/")) {
				url = "/CMSGenerator/app/";
			}
			if (url.equals("/sc-app/app/")) {
				url = "/CMSGenerator/app/";
			}
			if (url.equals("/sc-app/app/")) {
				url = "/CMSGenerator/app/";
			}
		}		
		/*************************************/

		String sUrl	= getAbsoluteUrl(url, s, protocol);
		
		// Appends '?' unless the URL already ends with one; this method appends no parameters
		// afterwards.
		if (!sUrl.endsWith("?")) sUrl += "?";
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ConfigManager.getUserAgent());
		// Cookies come from the app-wide persistent store, so cookies set by earlier responses are
		// sent and new ones are kept.
		httpClient.setCookieStore(cookies);

		StringBuilder builder = new StringBuilder();
		HttpResponse response;
		
		TBLog.i("com.lanbelix.app.base",sUrl);

		try {

			HttpGet httpGet = new HttpGet(sUrl);
			ConfigManager.getUserAgent();
			httpGet.setHeader("User-Agent", ConfigManager.getUserAgent());
			
			// The interceptors must be registered before execute, so the request asks for gzip and
			// the response entity is replaced by an inflating one before it is read.
			httpClient.addRequestInterceptor(HTTPSiteCreatorHelper.GetRequestInterceptor());
			httpClient.addResponseInterceptor(HTTPSiteCreatorHelper.GetResponseInterceptor());

			response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();

			int statusCode = statusLine.getStatusCode();
			TBLog.d("com.lanbelix.app.base","RESPONSE CODE: " + statusCode);

			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();

				// readLine drops line terminators, so a multi-line body comes back as one
				// concatenated line, decoded with the platform default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));

				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				// Non-200 statuses are reported in-band, e.g. 404 gives { 'code':'404',
				// 'message':'Not Found' }, using single quotes rather than strict JSON.
				builder.append("{ 'code':'"+statusCode+"', 'message':'"+statusLine.getReasonPhrase()+"' }");
			}
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
			throw e;
		} finally {
			// Shutting down the connection manager closes the connection, so the body must be
			// fully read inside the try before this runs.
			httpClient.getConnectionManager().shutdown();
		}
		
		return builder.toString();
	}
	
	/*************************************** GET2 *****************************************/
	
	public static class HTTPSiteCreatorResponse {
		/**
		 * Response body, or the in-band status, redirect or error string.
		 */
		public String result;
		/**
		 * Seconds parsed from Cache-Control max-age on a 200 response; stays 0 when the header is
		 * absent or cannot be parsed.
		 */
		public int maxAge;
	}
	
	/**
	 * Same as the map-based call, but over HTTPS with the production path prefix, which get2
	 * rewrites in dev mode.
	 */
	public static String getHttps(Context context, String s,HashMap<String, String> params) throws ClientProtocolException, IOException {
	    return call(context, s,params,"https://", "/sc-app/app/");
	}

	public static String call(Context context, String s,HashMap<String, String> params) throws ClientProtocolException, IOException {
		
		return call(context, s,params, "http://", "/sc-app/app/");
	
	}
	
	public static String call(Context context, String s,HashMap<String, String> params, String u) throws ClientProtocolException, IOException {
		
		return call(context, s,params, "http://", u);
	}
	// -----------------------------------------------------------------------------------
	
	
	
	public static HttpClient createHttpClient()
    {
    	
    	// Builds a pooled client with HTTP/1.1, an ISO-8859-1 default content charset and Expect:
    	// 100-continue. It registers plain and TLS schemes on ports 80 and 443 behind a
    	// thread-safe connection manager, so one client can be shared across threads.
    	HttpParams params = new BasicHttpParams();
    	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    	HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
    	HttpProtocolParams.setUseExpectContinue(params, true);
    	SchemeRegistry schReg = new SchemeRegistry();
    	schReg.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
    	schReg.register(new Scheme("https",SSLSocketFactory.getSocketFactory(),443));
    	ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,schReg);
    	return new DefaultHttpClient(conMgr,params);

	}
	
	/**
	 * A fresh OkHttp client per request, with library defaults for timeouts and redirects.
	 */
	private static OkHttpClient newHttpClient() {
		return new OkHttpClient();
	}
	
	/**
	 * Apache client with a 10 s connect timeout and a 30 s read timeout, used by the POST paths.
	 */
	private static DefaultHttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		return httpClient;
	}

	public static String call(Context context, String url, HashMap<String, String> params, String option, String path) throws ClientProtocolException, IOException {
        return call(context, url, params, option, path, "get");
	}
	
	/**
	 * Dispatches on the method string: exactly "post" selects post2, and anything else, including
	 * "POST", selects get2. A null result, which the helpers return when there is no network,
	 * becomes an empty string.
	 */
	public static String call(Context context, String url, HashMap<String, String> params, String option, String path, String method) throws ClientProtocolException, IOException {

        HTTPSiteCreatorResponse o = method.equals("post") ? post2(context, url, params, option, path) : get2(context, url, params, option, path);

        return o != null ? o.result : "";
	}

	/**
	 * GET via OkHttp with the parameters encoded into the query string. It returns null without
	 * network; otherwise result holds the body, a redirect or error marker, or a network_exception
	 * marker when an IOException occurs.
	 */
	public static HTTPSiteCreatorResponse get2(Context context, String url,HashMap<String, String> params, String option, String path) throws ClientProtocolException, IOException {

		String redirectLocation = "";

		HTTPSiteCreatorResponse result = new HTTPSiteCreatorResponse();

		StringBuilder builder = new StringBuilder();

		/*Solo en dev */
		if (ConfigManager.getDev()) {
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
		}
		/*************************************/

		@SuppressWarnings("unused")
		PersistentCookieStore cookies = new PersistentCookieStore(context);

		// Callers get null here rather than the marker built on the line below; call(..., method)
		// turns that null into an empty string.
		if (!Utilities.isNetworkAvailable(context)) {

            result.result = builder.append("{ 'code':'network_exception' }").toString();
            return null;
        }

		// When path has no value, url is used as given, so a complete URL can be passed directly.
		if (Utilities.hasValue(path)) {

			url = getAbsoluteUrl(path, url, option);
		}

		// Guarantees a '?' so the parameter loop below can choose between '?' and '&' by looking
		// at the end of the string.
		if (url.indexOf("?")==-1)	 {

			url += "?";
		}
		
		OkHttpClient okClient = newHttpClient();
		Response response = null;

		TBLog.i("com.lanbelix.app.base", url);

		try {

			if (params != null) {

				List<String> list = new LinkedList<String>();

				TBLog.i("com.lanbelix.app.base", "----------- PARAMS -----------");

				Iterator<String> it = params.keySet().iterator();

				while (it.hasNext()) {
					String key = it.next();

					// Only the first parameter follows the bare '?'. For example, "list?" with
					// {q:"a b", n:"2"} becomes "list?q=a+b&n=2", or the reverse order, since
					// HashMap order is unspecified. Values are UTF-8 URL-encoded; keys are not.
					if (url.endsWith("?")) {
						url += key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
					} else {
						url += "&"+key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
					}

					TBLog.i("com.lanbelix.app.base", key+"="+params.get(key));
				}

				TBLog.i("com.lanbelix.app.base", "----------- PARAMS -----------");
			}

			// Drops the '?' again when nothing followed it, e.g. "list?" with no parameters
			// becomes "list".
			if (url.endsWith("?")) {
				url = url.substring(0, url.length() -1);	
			}

			//create request
			Request request = null;

			// Set the name of the application executing the requests
			if (Utilities.hasValue("")) {
				// The Date header carries epoch milliseconds as plain digits, not an HTTP date.
				request = new Request.Builder()
				.url(url)
				.addHeader("User-Agent", ConfigManager.getUserAgent())
				.addHeader("Date", String.valueOf(System.currentTimeMillis()))
				.addHeader("X_MSISDN", "")
				.build();
			} else {
				request = new Request.Builder()
				.url(url)
				.addHeader("User-Agent", ConfigManager.getUserAgent())
				.addHeader("Date", String.valueOf(System.currentTimeMillis()))
				.build();
			}

			//getting response from the server via synchronous method
			Call call =	okClient.newCall(request);

			// Synchronous execute blocks the calling thread.
			response = call.execute();

			int resp_code = response.code();

			TBLog.d("com.lanbelix.app.base","RESPONSE CODE: " + resp_code);

			if (resp_code == 200) {

				InputStream content = response.body().byteStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(content));

				String line;
				while ((line = reader.readLine()) != null) {

					builder.append(line);
				}

				// max-age is read only on 200 responses.
				String cacheControl = response.header("Cache-Control");

				//Max age
				if (cacheControl != null && Utilities.hasValue(cacheControl)) {

					// Cache-Control: max-age=604800, private

					int maxAgePos = cacheControl.indexOf("max-age=");

					if (maxAgePos>=0) {

						// Skips the 8 characters of "max-age=". For example, "max-age=604800,
						// private" leaves "604800, private", which is cut at the comma to "604800"
						// and parsed to 604800.
						String max_age = cacheControl.substring(maxAgePos + 8);

						int commaPos = max_age.indexOf(",");
						if (commaPos >= 0) {
							max_age = max_age.substring(0, commaPos);
						}

						try {
							// A malformed value is ignored and maxAge stays 0.
							result.maxAge = Integer.parseInt(max_age.trim(), 10);
						} catch (Exception ex) {}
					}

				}

			} else if (resp_code == 307 || resp_code == 300 || resp_code == 301 || resp_code == 302 || resp_code == 303) {

				// Among the listed 3xx codes the last Location header wins; other 3xx codes fall
				// through to the generic code/message string.
				List<String> locationHeaders = response.headers("Location");

				if (locationHeaders != null && locationHeaders.size()!=0) {
					redirectLocation = locationHeaders.get(locationHeaders.size() - 1); 
				} else {
					redirectLocation = "";
				}

				// Redirects are reported, not followed, as { 'code':'redirect', 'url':'...' }, or
				// as an invalid-url error when no Location was present.
				if (Utilities.hasValue(redirectLocation)) {
					builder.append("{ 'code':'redirect', 'url':'"+redirectLocation+"' }");
				} else {
					builder.append("{ 'code':'error', 'message':'invalid url' }");
				}

			} else {
				builder.append("{ 'code':'"+resp_code+"', 'message':'"+response.message()+"' }");
			}

			result.result = builder.toString();

		} catch (IOException e) {

			TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
            // IOExceptions are not rethrown; the marker is appended after whatever body was read
            // so far.
            result.result = builder.append("{ 'code':'network_exception' }").toString();
        } finally {
			// Closing the body releases the OkHttp connection; this also runs after an exception
			// once a response exists.
			if (response != null) response.body().close();
		}

		return result;
	}

	/**
	 * POST counterpart of get2 using the Apache client with cookies, redirects disabled and
	 * form-encoded parameters. Its results and markers use the same format as get2.
	 */
	public static HTTPSiteCreatorResponse post2(Context context, String url,HashMap<String, String> params, String option, String path) throws ClientProtocolException, IOException {

		String redirectLocation = "";

		HTTPSiteCreatorResponse result = new HTTPSiteCreatorResponse();

		StringBuilder builder = new StringBuilder();

		/*Solo en dev */
		if (ConfigManager.getDev()) {
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
		}
		/*************************************/

		PersistentCookieStore cookies = new PersistentCookieStore(context);

		// Returns null without network, like get2.
		if (!Utilities.isNetworkAvailable(context)) {

            result.result = builder.append("{ 'code':'network_exception' }").toString();
            return null;
        }

		if (Utilities.hasValue(path)) {

			url = getAbsoluteUrl(path, url, option);
		}
		
		DefaultHttpClient httpClient = getHttpClient();
		httpClient.setCookieStore(cookies);
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ConfigManager.getUserAgent());
		
		// With automatic redirects off, 3xx responses reach the Location handling below instead of
		// being followed.
		HttpClientParams.setRedirecting(httpClient.getParams(), false); 

		TBLog.i("com.lanbelix.app.base", url);
		
		try {

			HttpPost httpPost = new HttpPost(url);
			
			// Set the name of the application executing the requests
			httpPost.setHeader("User-Agent", ConfigManager.getUserAgent());

			if (Utilities.hasValue("")) {
				httpPost.setHeader("X_MSISDN", "");	
			}

			httpPost.setHeader("Date", String.valueOf(System.currentTimeMillis()));
			
			if (params != null) {

				List<NameValuePair> list = new ArrayList<NameValuePair>(params.size());

				TBLog.i("com.lanbelix.app.base", "----------- PARAMS -----------");

				Iterator<String> it = params.keySet().iterator();

				while (it.hasNext()) {
					String key = it.next();
					// Values are added raw; UrlEncodedFormEntity encodes them, using ISO-8859-1 by
					// default.
					list.add(new BasicNameValuePair(key, params.get(key)));

					TBLog.i("com.lanbelix.app.base", key+"="+params.get(key));
				}

				TBLog.i("com.lanbelix.app.base", "----------- PARAMS -----------");

				httpPost.setEntity(new UrlEncodedFormEntity(list));	
			}
			
			httpClient.addRequestInterceptor(HTTPSiteCreatorHelper.GetRequestInterceptor());
			httpClient.addResponseInterceptor(HTTPSiteCreatorHelper.GetResponseInterceptor());

			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();

			int resp_code = statusLine.getStatusCode();

			TBLog.d("com.lanbelix.app.base","RESPONSE CODE: " + resp_code);

			if (resp_code == 200) {
				HttpEntity entity = response.getEntity();

				InputStream content = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(content));

				String line;
				while ((line = reader.readLine()) != null) {

					builder.append(line);
				}

				// Same max-age extraction as get2, using the first Cache-Control header.
				Header cacheControl_h = response.getFirstHeader("Cache-Control");

				//Max age
				if (cacheControl_h != null) {

					String cacheControl = cacheControl_h.getValue();

					if (Utilities.hasValue(cacheControl)) {

						// Cache-Control: max-age=604800, private

						int maxAgePos = cacheControl.indexOf("max-age=");

						if (maxAgePos>=0) {

							String max_age = cacheControl.substring(maxAgePos + 8);

							int commaPos = max_age.indexOf(",");
							if (commaPos >= 0) {
								max_age = max_age.substring(0, commaPos);
							}

							try {
								result.maxAge = Integer.parseInt(max_age.trim(), 10);
							} catch (Exception ex) {}
						}

					}

				}

			} else if (resp_code == 307 || resp_code == 300 || resp_code == 301 || resp_code == 302 || resp_code == 303) {

				// The last Location header wins, as in get2.
				Header[] locationHeaders = response.getHeaders("Location");

				if (locationHeaders != null && locationHeaders.length!=0) {
					redirectLocation = locationHeaders[locationHeaders.length - 1].getValue(); 
				} else {
					redirectLocation = "";
				}

				if (Utilities.hasValue(redirectLocation)) {
					builder.append("{ 'code':'redirect', 'url':'"+redirectLocation+"' }");
				} else {
					builder.append("{ 'code':'error', 'message':'invalid url' }");
				}

			} else {
				builder.append("{ 'code':'"+resp_code+"', 'message':'"+statusLine.getReasonPhrase()+"' }");
			}

			result.result = builder.toString();

		} catch (IOException e) {

			TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
            // Errors become the network_exception marker instead of propagating.
            result.result = builder.append("{ 'code':'network_exception' }").toString();
		} finally {
			// Releases this call's connections after the body has been read.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}
	
	// -----------------------------------------------------------------------------------
	
	public static String post(Context context, String url,HashMap<String, String> params, String option, String path) throws ClientProtocolException, IOException {

		// Older POST path that returns null without network, the raw body on 200, or the
		// code/message string otherwise, and rethrows IOException. Unlike post2 it sets no cookie
		// store.
		if (!Utilities.isNetworkAvailable(context)) return null;
		
		/** Solo en dev **/
		if (ConfigManager.getDev()) {
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
			if (path.equals("/sc-app/app/")) {
				path = "/CMSGenerator/app/";
			}
		}		
		/*************************************/

		DefaultHttpClient httpClient = getHttpClient();
		
		// Unlike get2 and post2, the path is always prepended, so a complete URL cannot be passed
		// with an empty path.
		url = getAbsoluteUrl(path, url, option);

		HttpPost httpPost = new HttpPost(url);
		StringBuilder builder = new StringBuilder();
		
		TBLog.i("com.lanbelix.app.base", url);
		
		// With redirects disabled, a 3xx comes back as its code and reason phrase.
		HttpClientParams.setRedirecting(httpClient.getParams(), false); 
		
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, ConfigManager.getUserAgent());
		// Set the name of the application executing the requests
		httpPost.setHeader("User-Agent", ConfigManager.getUserAgent());
				
		if (Utilities.hasValue("")) {
			httpPost.setHeader("X_MSISDN", "");	
		}
		
		httpPost.setHeader("Date", String.valueOf(System.currentTimeMillis()));

		try {
			
			if (params != null) {
				
				List<NameValuePair> list = new ArrayList<NameValuePair>(params.size());

				TBLog.i("com.lanbelix.app.base", "----------- PARAMS -----------");
				
				Iterator<String> it = params.keySet().iterator();

				while (it.hasNext()) {
					String key = it.next();
					list.add(new BasicNameValuePair(key, params.get(key)));

					TBLog.i("com.lanbelix.app.base", key+"="+params.get(key));
				}

				TBLog.i("com.lanbelix.app.base", "----------- PARAMS -----------");
				
				httpPost.setEntity(new UrlEncodedFormEntity(list));	
			}
			
			httpClient.addRequestInterceptor(HTTPSiteCreatorHelper.GetRequestInterceptor());
			httpClient.addResponseInterceptor(HTTPSiteCreatorHelper.GetResponseInterceptor());
			
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();

			int statusCode = statusLine.getStatusCode();
			TBLog.d("com.lanbelix.app.base","RESPONSE CODE: " + statusCode);

			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(content));

				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				builder.append("{ 'code':'"+statusCode+"', 'message':'"+statusLine.getReasonPhrase()+"' }");
			}
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
			throw e;
		}

		return builder.toString();
	}

	/************************************************************************************/
	/*********************************** EXTRAS *****************************************/
	/************************************************************************************/

	protected static HttpRequestInterceptor GetRequestInterceptor() 
	{
		// Adds the gzip and locale headers only when the request lacks them, so headers set
		// explicitly by callers take precedence.
		return new HttpRequestInterceptor() {

			@Override
			public void process(HttpRequest req, HttpContext context) {

				if (!req.containsHeader("Accept-Encoding")) {

					req.addHeader("Accept-Encoding", "gzip");
				}
				
				if (!req.containsHeader("Accept-Language")) {

					// Builds e.g. "es-mx" from language "es" and country "MX"; an empty country
					// yields "es-".
					req.addHeader("Accept-Language", Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry().toLowerCase());

				}
				
			}

		};
	}

	protected static HttpResponseInterceptor GetResponseInterceptor() 
	{

		// Wraps the entity in InflatingEntity when any Content-Encoding element is gzip, so
		// readers of getContent() get decompressed bytes; other encodings pass through untouched.
		return new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse resp, HttpContext context) {

				HttpEntity entity = resp.getEntity();

				Header ceheader = entity != null ? entity.getContentEncoding() : null;

				if (ceheader != null) {
					HeaderElement[] ceelements = ceheader.getElements();

					for (HeaderElement element : ceelements) {

						if (element.getName().equalsIgnoreCase("gzip")) {

							// Returns after the first gzip element so the entity is wrapped only
							// once.
							resp.setEntity(new InflatingEntity(resp.getEntity()));

							return;
						}
					}

				}

			}
		};

	}
	
	// Para descomprimir gzip 
	private static class InflatingEntity extends HttpEntityWrapper 
	{
		public InflatingEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {

			// Each getContent call opens a new GZIP stream over the wrapped content.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// -1 signals an unknown length, since the inflated size differs from the compressed
			// Content-Length.
			return -1;
		}
	}

}
