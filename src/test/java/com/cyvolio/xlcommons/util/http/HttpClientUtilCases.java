/*
 * Shared JUnit tests for HTTP client helpers. Each subclass maps four abstract calls onto its own
 * client, and every test sends requests to a JDK HttpServer on 127.0.0.1. The server handler
 * records the latest request's method, URI, lowercased headers and UTF-8 body in fields. It
 * answers with the status and bytes held in status and answer, which a test may change before
 * calling. Assertions then compare the returned value with the recorded request.
 */
package com.cyvolio.xlcommons.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 两个HttpClientUtil共用的用例, 对本机127.0.0.1上的HttpServer发请求
 */
public abstract class HttpClientUtilCases {

	private HttpServer server;
	private String base;
	/**
	 * These are the response status and body the handler sends. JUnit makes a new instance for
	 * each test, so every test starts again with 200 and "ok".
	 */
	private int status = 200;
	private byte[] answer = "ok".getBytes();
	/**
	 * The handler overwrites these on every request, so assertions only see the most recent call.
	 */
	private String method, uri, body;
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	protected abstract String doPost(String url, Map<String, String> postParams, Map<String, String> headerParams,
			Map<String, String> requestHeaderParams) throws Exception;

	protected abstract String doGet(String url, Map<String, Object> getParams, Map<String, String> headerParams)
			throws Exception;

	protected abstract String doPostXML(String url, String postData, Map<String, String> headerParams) throws Exception;

	protected abstract byte[] doPostWithByteResp(String url, Map<String, String> postParams,
			Map<String, String> headerParams, Map<String, String> requestHeaderParams) throws Exception;

	@Before
	public void startServer() throws Exception {
		// Port 0 binds a free port, and base is then built from the bound address once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			uri = exchange.getRequestURI().toString();
			headers.clear();
			for (String name : exchange.getRequestHeaders().keySet()) {
				// Names are lowercased and only the first value of each header is kept, so tests
				// can look up "x-req" however the client spelled it.
				headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
			}
			body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			// A length of 0 would make HttpServer use chunked encoding, so an empty answer is sent
			// as -1, which means no body at all.
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> map(String key, String value) {
		return Collections.singletonMap(key, value);
	}

	@Test
	public void postsFormWithRequestAndDefaultHeaders() throws Exception {
		assertEquals("ok", doPost(base + "/form", map("name", "a b"), map("X-Default", "d"), map("X-Req", "r")));
		assertEquals("POST", method);
		// The space in "a b" arrives form-encoded as "+".
		assertEquals("name=a+b", body);
		assertEquals("d", headers.get("x-default"));
		assertEquals("r", headers.get("x-req"));
	}

	@Test
	public void getsWithTrimmedQueryAndUtf8Answer() throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("a", 1);
		params.put("b", "two");
		params.put("blank", "");
		params.put("nul", null);
		answer = "h\u00e9".getBytes("UTF-8");
		assertEquals("h\u00e9", doGet(base + "/q", params, map("X-Default", "d")));
		assertEquals("GET", method);
		// The empty and null parameters are left out of the query, and the Integer 1 appears in
		// its string form.
		assertEquals("/q?a=1&b=two", uri);
		assertEquals("d", headers.get("x-default"));
		doGet(base + "/q?fixed=1", params, null);
		// When the URL already has a query, the parameters are appended after it with "&".
		assertEquals("/q?fixed=1&a=1&b=two", uri);
		assertEquals("h\u00e9", doGet(base + "/q", null, null));
		assertEquals("GET", method);
	}

	@Test
	public void postsXmlBodyInUtf8() throws Exception {
		assertEquals("ok", doPostXML(base + "/xml", "<a>\u00e9</a>", map("X-Default", "d")));
		assertEquals("<a>\u00e9</a>", body);
		assertEquals("d", headers.get("x-default"));
		// A null XML body still sends a POST, which the server receives as an empty body.
		doPostXML(base + "/xml", null, null);
		assertEquals("POST", method);
		assertEquals("", body);
	}

	@Test
	public void postsFormAndReturnsBytes() throws Exception {
		answer = new byte[] { 0, 1, (byte) 0xff };
		assertArrayEquals(answer, doPostWithByteResp(base + "/bin", map("k", "v"), null, map("X-Req", "r")));
		assertEquals("k=v", body);
		assertEquals("r", headers.get("x-req"));
	}

	/**
	 * The tests compare exact exception messages, so both failures must come back with this
	 * wording.
	 */
	@Test
	public void failsOnNon200AndOnEmptyBody() throws Exception {
		status = 500;
		try {
			doPost(base + "/form", null, null, null);
			fail();
		} catch (Exception e) {
			assertEquals("executeMethod fail...httpStatus:500", e.getMessage());
		}
		status = 200;
		answer = new byte[0];
		try {
			doGet(base + "/q", null, null);
			fail();
		} catch (Exception e) {
			assertEquals("responseBody is empty!", e.getMessage());
		}
	}
}
