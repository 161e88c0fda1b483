package garlator.android.http.fluent;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * An interface you can implement and supply to a {@link garlator.android.http.fluent.HttpRequestBuilder} to
 * perform arbitrary customizations to the request before it is fired.
 * 
 */
public interface RequestCustomizer {

    /**
     * Changes the given request in place. The void return means it cannot substitute a different
     * request.
     */
    void customize (HttpUriRequest request);

}
