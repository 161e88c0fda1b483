/*
 * Collects a request's URL, form data, headers, customizers and client through chained calls, and
 * sends nothing until getResponse. Subclasses turn url and data into a concrete request in
 * createRequest. getResponse then adds the headers in the order given, runs the customizers in
 * order, and executes the request with the chosen client. The builder keeps its state, so each
 * further getResponse call sends another request with the same settings.
 */
package garlator.android.http.fluent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * The common part of the fluent request builders made by {@link FluentHTTP}: the URL, the data
 * pairs, the headers and the client that sends the request. Each setter returns this builder.
 */
public abstract class HttpRequestBuilder {

	protected String url;

	/**
	 * Null until the first data call, so subclasses can tell "no data given" from "empty data".
	 */
	protected List<NameValuePair> data;

	/**
	 * The charset used to encode the data of a POST form.
	 */
	protected String charset = "UTF-8";

	/**
	 * Kept in the order added; a name added twice sends both headers, because addHeader does not
	 * replace an existing one.
	 */
	private List<Header> headers = new ArrayList<Header>();

	private List<RequestCustomizer> customizers = new ArrayList<RequestCustomizer>();

	/**
	 * Without a client set by use(), getResponse sends through a new DefaultHttpClient.
	 */
	private HttpClient client;

	protected HttpRequestBuilder(String url) {
		this.url = url;
	}

	/**
	 * Builds the request for this builder's URL and data. Headers are added by getResponse.
	 */
	protected abstract HttpUriRequest createRequest() throws IOException;

	/**
	 * Only a builder whose request carries a body accepts an entity.
	 */
	public HttpRequestBuilder entity(HttpEntity anEntity) {
		// Builders whose requests carry a body override this; the base throws, so other builders
		// reject an entity as soon as it is given.
		throw new UnsupportedOperationException("This request cannot carry an entity.");
	}

	public HttpRequestBuilder data(String name, String value) {
		this.ensureData().add(new BasicNameValuePair(name, value));
		return this;
	}

	/**
	 * An empty array still creates the data list, so the request counts as having data.
	 */
	public HttpRequestBuilder data(NameValuePair... theData) {
		this.ensureData().addAll(Arrays.asList(theData));
		return this;
	}

	/**
	 * Adds each entry as a pair of the key's and the value's toString. A null map adds nothing,
	 * and a null value is sent as an empty string.
	 */
	public HttpRequestBuilder data(Map<?, ?> theData) {
		if (theData != null) {
			List<NameValuePair> pairs = this.ensureData();
			for (Map.Entry<?, ?> entry : theData.entrySet()) {
				Object value = entry.getValue();
				// A null key throws NullPointerException at toString.
				pairs.add(new BasicNameValuePair(entry.getKey().toString(), value == null ? "" : value.toString()));
			}
		}
		return this;
	}

	public HttpRequestBuilder header(String name, String value) {
		this.headers.add(new BasicHeader(name, value));
		return this;
	}

	/**
	 * The customizer changes the request after its headers are set and before it is executed.
	 */
	public HttpRequestBuilder customizer(RequestCustomizer aCustomizer) {
		this.customizers.add(aCustomizer);
		return this;
	}

	public HttpRequestBuilder use(HttpClient aClient) {
		this.client = aClient;
		return this;
	}

	/**
	 * Builds the request, adds the headers, applies the customizers and executes it. The caller
	 * reads (or discards) the response's entity, which frees the connection.
	 */
	public HttpResponse getResponse() throws IOException {
		HttpUriRequest request = this.createRequest();
		for (Header aHeader : this.headers) {
			request.addHeader(aHeader);
		}
		for (RequestCustomizer aCustomizer : this.customizers) {
			aCustomizer.customize(request);
		}
		// Each call without use() creates a new DefaultHttpClient with its own connection manager;
		// use() lets callers share one client across requests.
		HttpClient theClient = (this.client != null) ? this.client : new DefaultHttpClient();
		return theClient.execute(request);
	}

	private List<NameValuePair> ensureData() {
		if (this.data == null) {
			this.data = new ArrayList<NameValuePair>();
		}
		return this.data;
	}

}
