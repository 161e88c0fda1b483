/*
 * A CredentialsProvider that keeps one Credentials object and returns it for every scope. The
 * scope argument is ignored by both setCredentials and getCredentials, so a set replaces the
 * credentials for all scopes, and clear makes later lookups return null.
 */
package garlator.android.http;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;

/**
 * Provides an implementation of CredentialsProvider which associates a single username and password with
 * any authentication scope.
 *
 */
public class SingleUserCredentialsProvider implements CredentialsProvider {
	
	private Credentials credentials;
	
	public SingleUserCredentialsProvider(String username, String password) {
		this(new UsernamePasswordCredentials(username, password));
	}
	
	public SingleUserCredentialsProvider(Credentials credentials) {
		// Passing a null scope is harmless here, because setCredentials never reads it.
		this.setCredentials(null, credentials);
	}

	@Override
	public void setCredentials(AuthScope authscope, Credentials credentials) {
		this.credentials = credentials;
	}

	@Override
	public Credentials getCredentials(AuthScope authscope) {
		return credentials;
	}

	@Override
	public void clear() {
		credentials = null;
	}

}
