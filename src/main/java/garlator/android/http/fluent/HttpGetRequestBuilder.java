package garlator.android.http.fluent;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class HttpGetRequestBuilder extends HttpRequestBuilder {

	protected HttpGetRequestBuilder(String url) {
		super(url);
	}

	@Override
	protected HttpUriRequest createRequest() {
		String fullURL = this.url;
		
		// Add the parameter list to the request if any exist.
		if ((this.data != null) && (!this.data.isEmpty())) {
			StringBuilder buffer = new StringBuilder(this.url);
			buffer.append('?');
			Iterator<NameValuePair> iterator = this.data.iterator();
			while (iterator.hasNext()) {
				NameValuePair aParam = iterator.next();
				String paramName = URLEncoder.encode(aParam.getName());
				String paramValue = URLEncoder.encode(aParam.getValue());
				buffer.append(paramName).append('=').append(paramValue);
				// The separator is added only when another pair follows, so the query never ends
				// with '&'.
				if (iterator.hasNext()) buffer.append('&');
			}
			fullURL = buffer.toString();
		}
		
        return new HttpGet(fullURL);
	}

}
