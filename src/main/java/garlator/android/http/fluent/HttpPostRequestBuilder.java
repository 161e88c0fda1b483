/*
 * Builds a POST request whose body is either a caller-supplied entity or form-encoded data, never
 * both. The entity and data overrides enforce this in either order by throwing
 * IllegalStateException. createRequest turns any data into a UrlEncodedFormEntity using the
 * builder's charset; otherwise it attaches the custom entity, which may be null, giving a POST
 * with no body.
 */
package garlator.android.http.fluent;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

class HttpPostRequestBuilder extends HttpRequestBuilder {
    
    protected HttpEntity entity;
    
    protected HttpPostRequestBuilder(String url) {
        super(url);
    }
    
    @Override
    public HttpRequestBuilder entity (HttpEntity anEntity) {
        if (this.data != null) throw new IllegalStateException("You cannot specify the entity after setting POST data.");
        this.entity = anEntity;
        return this;
    }

    @Override
    public HttpRequestBuilder data(String name, String value) {
        this.ensureNoEntity();
        return super.data(name, value);
    }

    @Override
    public HttpRequestBuilder data(NameValuePair... theData) {
        this.ensureNoEntity();
        return super.data(theData);
    }
    
    @Override
    public HttpRequestBuilder data(Map<?, ?> theData) {
    	this.ensureNoEntity();
    	return super.data(theData);
    }

    @Override
    protected HttpUriRequest createRequest() throws IOException {
        HttpPost theRequest = new HttpPost(this.url);
        if (this.data != null) {
            // The form entity is stored in the entity field, so once createRequest has run, any
            // further data call on this builder fails the ensureNoEntity check.
            entity = new UrlEncodedFormEntity(this.data, this.charset);
        }
        theRequest.setEntity(entity);
        
        return theRequest;
    }
    
    private void ensureNoEntity () {
        if (this.entity != null) throw new IllegalStateException("You cannot set the data after specifying a custom entity.");
    }

}
