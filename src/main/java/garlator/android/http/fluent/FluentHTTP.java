package garlator.android.http.fluent;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A class which makes for simple construction of <code>HttpRequest</code> objects for common operations using
 * a fluent interface.
 * 
 */
public abstract class FluentHTTP {

    /**
     * Creates a builder for a POST request to a particular URL.
     * 
     * @param url
     *            The URL to request.
     * @return The constructed request builder.
     */
    public static HttpRequestBuilder post(String url) {
        // Each call returns a new builder, so builders are never shared between requests.
        return new HttpPostRequestBuilder(url);
    }

    /**
     * Creates a builder for a GET request to a particular URL.
     * 
     * @param url
     *            The URL to request.
     * @return The constructed request builder.
     */
    public static HttpRequestBuilder get(String url) {
        return new HttpGetRequestBuilder(url);
    }

    /**
     * A null response throws NullPointerException. A missing entity or any conversion failure
     * returns null, so null does not tell "no body" apart from "unreadable body". The encoding
     * applies only when the entity declares no charset.
     */
    public static String asString(HttpResponse response, String encoding) {
        if (null == response) {
            throw new NullPointerException();
        }

        String content = null;
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            try {
                content = EntityUtils.toString(entity, encoding);
            } catch (Exception e) {
                // A failed conversion yields null.
            }
        }

        return content;
    }

}
