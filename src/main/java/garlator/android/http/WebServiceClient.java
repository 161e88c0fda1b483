package garlator.android.http;

import garlator.android.Base64;
import garlator.android.LogUtils;
import garlator.android.http.fluent.FluentHTTP;
import garlator.android.http.fluent.HttpRequestBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to a web service endpoint.
 *
 * <p>
 * This class wraps an instance of {@link DefaultHttpClient} and provides a simple template-method style
 * interface through {@link #getResponse(String)} and {@link #getJSONResponse(String)}. These can be used
 * to announce a new URL for a request which will be dispatched for the result.
 */
public class WebServiceClient {

	/**
	 * In milliseconds. It is used both for connecting and as the socket read timeout (5000 ms = 5
	 * s).
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
	
	/**
	 * One client serves every request from this instance. Its connection manager is closed only
	 * by shutdown.
	 */
	private DefaultHttpClient httpClient;

	public WebServiceClient() {
		this.httpClient = this.buildHttpClient();
	}
	
	/**
	 * Returns the configured <code>HttpClient</code> for use with this web service client.
	 * @return The <code>HttpClient</code>.
	 */
	protected DefaultHttpClient buildHttpClient () {
		
		// Register HTTP and HTTPS components
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// This method is called from the constructor, so an override runs before subclass field
		// initializers and must not rely on them. These are the ports used when a URL gives none.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = this.buildHttpParams();
		// A thread-safe manager lets the single shared client be used from several threads at
		// once, within the two-connection limit.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		
		return new DefaultHttpClient(cm, params);
		
	}
	
	/**
	 * Returns an <code>HttpParams</code> object which specifies how HTTP connections
	 * managed by this object will be configured.
	 * @return The HttpParams.
	 */
	protected HttpParams buildHttpParams () {
		HttpParams params = new BasicHttpParams();
		
		// This specifies the maximum number of parallel connections this client can create. Those in
		// excess of this number will block until one frees up.
		ConnManagerParams.setMaxTotalConnections(params, 2);
		
		// Requests are sent as HTTP/1.1.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		
		// Specify that sockets will timeout after 5 seconds.
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT); 
		// The socket timeout limits each wait for incoming data, not the total time of the
		// request.
		HttpConnectionParams.setSoTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
		
		return params;
	}
	
	/**
	 * Creates a new {@link HttpRequestBuilder} to perform a <code>GET</code> request.
	 * @param url The target URL.
	 * @return The new request builder.
	 */
	protected HttpRequestBuilder buildGetRequest(String url) {
		// Every builder made here sends through the shared client and its connection limit.
		return FluentHTTP.get(url).use(this.httpClient);
	}
	
	/**
	 * Creates a new {@link HttpRequestBuilder} to perform a <code>GET</code> request with submitted data
	 * corresponding to a <code>Map</code> of key/value pairs.
	 * @param url The target URL.
	 * @param params The data to be sent to the server as key/value pairs.
	 * @return The new request builder.
	 */
	protected HttpRequestBuilder buildGetRequest(String url, Map<String, Object> params) {
		return buildGetRequest(url).data(params);
	}
	
	/**
	 * Creates a new {@link HttpRequestBuilder} to perform a <code>GET</code> request which will authenticate
	 * using HTTP Basic Auth based on the supplied {@link UsernamePasswordCredentials}.
	 * 
	 * @param url The target URL.
	 * @param authCredentials The credentials to submit to the server.
	 * @param params The data to be sent to the server, or <code>null</code>.
	 * @return The new request builder.
	 */
	protected HttpRequestBuilder buildAuthenticatedRequest(String url, UsernamePasswordCredentials authCredentials, Map<String, Object> params) {
		HttpRequestBuilder request = this.buildAuthenticatedRequest(url, authCredentials);
		// With null params, no data is attached, so the URL is sent unchanged.
		if (params != null) request = request.data(params);
		return request;
	}
	
	protected HttpRequestBuilder buildAuthenticatedRequest(String url, UsernamePasswordCredentials authCredentials) {
		// The Basic header is sent on the first request rather than waiting for a challenge from
		// the server.
		return buildGetRequest(url)
			.header("Authorization", "Basic " + this.encode(authCredentials));
	}
	
	protected String encode(UsernamePasswordCredentials authCredentials) {
		String username = authCredentials.getUserName();
		String password = authCredentials.getPassword();
		// For example, "user" and "pass" become "user:pass", which encodes to "dXNlcjpwYXNz". The
		// bytes use the platform default charset.
		return Base64.encodeBytes((username + ':' + password).getBytes());
	}
	
	/**
	 * Perform a <code>GET</code> for the supplied URL and return the result as an
	 * {@link HttpResponse}.
	 * 
	 * @param url The target URL.
	 * @return The {@link HttpResponse}.
	 * @throws IOException If any communication failed with the server.
	 */
	public HttpResponse getResponse(String url) throws IOException {
		return this.getResponse(url, null, null);
	}
	
	/**
	 * Perform a (possibly HTTP Basic Auth) <code>GET</code> for the supplied URL and return the result as an
	 * {@link HttpResponse}.
	 * 
	 * @param url The target URL.
	 * @param authCredentials The credentials to submit to the server.
	 * @param params Specifies data to submit to the server.
	 * @return The {@link HttpResponse}.
	 * @throws IOException If any communication failed with the server.
	 */
	public HttpResponse getResponse(String url, UsernamePasswordCredentials authCredentials, Map<String, Object> params) throws IOException {
		HttpResponse response;
        // Null credentials select a plain GET with no Authorization header.
        if (authCredentials == null) {
        	response = this.buildGetRequest(url, params).getResponse();
        } else {
			response = this.buildAuthenticatedRequest(url, authCredentials, params).getResponse();
        }
		int status = response.getStatusLine().getStatusCode(); 
        // Any status other than 200, including 204 and 3xx, is logged and turned into null.
        // Callers never see the status code. The refused reply's body is consumed first, so its
        // connection goes back to the pool.
        if(status != HttpURLConnection.HTTP_OK) { 
        	String message = "Got unexpected status from web service for request " + url
        		+ "\n\t" + status + " " + response.getStatusLine().getReasonPhrase();
        	LogUtils.logWarning(this, message);
        	EntityUtils.consume(response.getEntity());
        	response = null; 
        }
		return response;
	}
	
	/**
	 * Performs an unauthenticated <code>GET</code> for the specified URL and returns the web server's
	 * response as a <code>String</code>. This method abstracts away housekeeping such as interpreting
	 * the HTTP response code and returning an error if one was returned by the server.
	 * 
	 * @param url The URL.
	 * @return The Web server's response or <code>null</code> if the server returned an error code.
	 * @throws IOException If the request could not be completed.
	 */
	public String getResponseContent(String url) throws IOException{
		return this.getResponseContent(url, null, null);
	}
	
	/**
	 * Performs a (possibly HTTP Basic Auth) <code>GET</code> for the specified URL and returns the web server's
	 * response as an {@link HttpEntity}. This method abstracts away housekeeping such as interpreting
	 * the HTTP response code and returning an error if one was returned by the server.
	 * 
	 * @param url The URL.
	 * @param authCredentials The credentials to submit to the server.
	 * @param params Specifies data to submit to the server.
	 * @return The response entity or <code>null</code> if the server returned an error code or no entity.
	 * @throws IOException If the request could not be completed.
	 */
	public HttpEntity getResponseEntity(String url, UsernamePasswordCredentials authCredentials, Map<String, Object> params) throws IOException{
		HttpResponse response = this.getResponse(url, authCredentials, params);
		HttpEntity entity = null;
		if(response != null) {
			entity = response.getEntity();
			// A 200 with no body also returns null, which looks the same as an error status to the
			// caller.
			if(entity == null) {
		        LogUtils.logWarning(this, "Got null response from web service for request " + url);
			}
		}
		return entity;
	}
	
	/**
	 * Performs a (possibly HTTP Basic Auth) <code>GET</code> for the specified URL and returns the web server's
	 * response as a <code>String</code>. This method abstracts away housekeeping such as interpreting
	 * the HTTP response code and returning an error if one was returned by the server.
	 * 
	 * @param url The URL.
	 * @param authCredentials The credentials to submit to the server.
	 * @param params Specifies data to submit to the server.
	 * @return The Web server's response or <code>null</code> if the server returned an error code.
	 * @throws IOException If the request could not be completed.
	 */
	public String getResponseContent(String url, UsernamePasswordCredentials authCredentials, Map<String, Object> params) throws IOException{
		HttpEntity entity = this.getResponseEntity(url, authCredentials, params);
		// The body is read with the charset from Content-Type. When none is given, EntityUtils
		// falls back to ISO-8859-1.
		return entity == null ? null : EntityUtils.toString(entity);
	}
	
	/**
	 * Performs a <code>GET</code> for the specified URL and returns the web server's
	 * response as a JSONObject. This method abstracts away housekeeping such as interpreting
	 * the HTTP response code and returning an error if one was returned by the server.
	 * 
	 * @param url The URL.
	 * @return The Web server's response or <code>null</code> if the server returned an error code.
	 * @throws IOException If the request could not be completed.
	 * @throws JSONException If the server's response was not valid JSON.
	 */
	public JSONObject getJSONResponse(String url) throws IOException, JSONException {
		return this.getJSONResponse(url, null, null);
	}
	
	/**
	 * Performs an authenticated <code>GET</code> for the specified URL and returns the web server's
	 * response as a JSONObject. This method abstracts away housekeeping such as interpreting
	 * the HTTP response code and returning an error if one was returned by the server.
	 * 
	 * @param url The URL.
	 * @param authCredentials The credentials to submit to the server.
	 * @return The Web server's response or <code>null</code> if the server returned an error code.
	 * @throws IOException If the request could not be completed.
	 * @throws JSONException If the server's response was not valid JSON.
	 */
	public JSONObject getJSONResponse(String url, UsernamePasswordCredentials authCredentials) throws IOException, JSONException {
		return this.getJSONResponse(url, authCredentials, null);
	}
	
	/**
	 * Performs a <code>GET</code> for the specified URL and returns the web server's
	 * response as a JSONObject. This method abstracts away housekeeping such as interpreting
	 * the HTTP response code and returning an error if one was returned by the server.
	 * 
	 * @param url The URL.
	 * @param params Data is to be included in the request.
	 * @return The Web server's response or <code>null</code> if the server returned an error code.
	 * @throws IOException If the request could not be completed.
	 * @throws JSONException If the server's response was not valid JSON.
	 */
	public JSONObject getJSONResponse(String url, Map<String, Object> params) throws IOException, JSONException {
		return this.getJSONResponse(url, null, params);
	}
	
	/**
	 * Performs an authenticated <code>GET</code> for the specified URL and returns the web server's
	 * response as a JSONObject. This method abstracts away housekeeping such as interpreting
	 * the HTTP response code and returning an error if one was returned by the server.
	 * 
	 * @param url The URL.
	 * @param authCredentials The credentials to submit to the server.
	 * @param params Data is to be included in the request.
	 * @return The Web server's response or <code>null</code> if the server returned an error code.
	 * @throws IOException If the request could not be completed.
	 * @throws JSONException If the server's response was not valid JSON.
	 */
	public JSONObject getJSONResponse(String url, UsernamePasswordCredentials authCredentials, Map<String, Object> params) throws IOException, JSONException {
		// A null here covers a non-200 status and a missing entity; each logged its own warning
		// earlier.
		String responseText = this.getResponseContent(url, authCredentials, params);
		JSONObject responseJSON;
		if (responseText == null) {
	        LogUtils.logWarning(this, "Got empty response from web service for request " + url);
	        responseJSON = null;
		} else {
			// The body must be a JSON object. An empty body or a top-level array throws
			// JSONException.
			responseJSON = new JSONObject(responseText);
		}
		return responseJSON;
	}

	/**
	 * Closes all <code>HttpClient</code>s managed by this object and shuts down their underlying
	 * connection managers.
	 */
	public void shutdown() {
		// The client is not rebuilt, so requests made through this instance after shutdown go to a
		// closed connection manager.
		if (this.httpClient != null) httpClient.getConnectionManager().shutdown();
	}
	
}
