/*
 * Checks the HTTP client library against a JDK HttpServer on a free loopback port. /account
 * accepts only one Basic credential and echoes the query string. /echo answers with the method,
 * two headers and the request body. One test drives WebServiceClient through AccountClient,
 * including refused credentials and connection reuse; the other builds a form POST with FluentHTTP
 * and reads the echo back.
 */
package garlator.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import garlator.android.http.fluent.FluentHTTP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

	/** The README's example: a client of an account service with Basic authentication. */
	static class AccountClient extends WebServiceClient {
		private final String baseUrl;

		AccountClient(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		JSONObject account(String user, String password) throws IOException, JSONException {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fields", "name");
			// The params travel as the query string, which the server echoes back as fields=name.
			return getJSONResponse(baseUrl + "/account", new UsernamePasswordCredentials(user, password), params);
		}
	}

	private HttpServer server;
	private String baseUrl;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back after start into baseUrl.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// "ann:secret" in Basic form; anything else is refused.
		server.createContext("/account", exchange -> {
			boolean allowed = "Basic YW5uOnNlY3JldA==".equals(exchange.getRequestHeaders().getFirst("Authorization"));
			// A refusal is a 401 with an empty body, which reply sends with no body at all.
			reply(exchange, allowed ? 200 : 401,
					allowed ? "{\"name\":\"Ann\",\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}" : "");
		});
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The fields are joined with single spaces, so a missing header shows as null in the
			// echo.
			reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Client")
					+ " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
		});
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getSendsBasicAuthenticationAndDataAndRefusedCredentialsGiveNullAndFreeTheirConnection() throws Exception {
		AccountClient client = new AccountClient(baseUrl);
		try {
			JSONObject account = client.account("ann", "secret");
			assertEquals("Ann", account.getString("name"));
			assertEquals("fields=name", account.getString("query"));

			// A 401 gives null instead of an exception; two refusals in a row would hold every
			// connection if neither were given back.
			assertNull(client.account("ann", "wrong"));
			assertNull(client.account("ann", "wrong"));
			// the pool holds two connections: the refused replies gave theirs back
			assertEquals("Ann", client.account("ann", "secret").getString("name"));
		} finally {
			client.shutdown();
		}
	}

	@Test
	public void fluentPostSendsFormDataAndHeadersAndAppliesTheCustomizerLast() throws Exception {
		HttpResponse response = FluentHTTP.post(baseUrl + "/echo")
				.data("name", "Ann Lee")
				.data("city", "Zürich")
				.header("X-Client", "library-test")
				.customizer(request -> request.setHeader("X-Client", request.getFirstHeader("X-Client").getValue() + "/customized"))
				.use(new DefaultHttpClient())
				.getResponse();

		assertEquals(200, response.getStatusLine().getStatusCode());
		// Form encoding writes a space as + and ü as its UTF-8 bytes C3 BC, percent-encoded.
		assertEquals("POST library-test/customized application/x-www-form-urlencoded; charset=UTF-8 name=Ann+Lee&city=Z%C3%BCrich",
				FluentHTTP.asString(response, "UTF-8"));
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// For the JDK server a length of -1 means no body, while 0 would mean a chunked one, so
		// empty bodies map to -1.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		// Closing the body stream ends the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
