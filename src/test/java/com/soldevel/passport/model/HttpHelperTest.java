/*
 * Runs a throwaway HTTP server on loopback before each test and checks HttpHelper's get, post and
 * getWithString against it. The handler picks its reply from the request path: /missing answers
 * 404, /noise puts a byte-order mark and text ahead of a JSON object, /array answers a JSON array,
 * /echo embeds the request body, and any other path answers {"ret":0}. Each request body is stored
 * in m_lastBody, which the post test reads once the call has returned.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	private HttpServer m_server;
	private String m_base;
	/**
	 * Written by the handler on the server's thread and read by the tests only after their request
	 * has completed.
	 */
	private String m_lastBody = "";

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; the port actually bound is read back into
		// m_base after start().
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", exchange -> {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = exchange.getRequestBody();
			byte[] buf = new byte[1024];
			// Drains the whole request body in 1 KB chunks until read reports end of stream.
			for (int n; (n = is.read(buf)) > 0; ) in.write(buf, 0, n);
			m_lastBody = in.toString("UTF-8");
			String path = exchange.getRequestURI().getPath();
			int status = path.equals("/missing") ? 404 : 200;
			// Bodies sent to /echo must hold no quote or backslash, because they are placed inside
			// the JSON string as they are.
			String body = path.equals("/noise") ? "\ufeffjunk{\"ret\":0,\"msg\":\"ok\"}"
					: path.equals("/array") ? "[1,2]"
					: path.equals("/echo") ? "{\"ret\":0,\"body\":\"" + m_lastBody + "\"}"
					: "{\"ret\":0}";
			byte[] out = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		m_server.start();
		m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		m_server.stop(0);
	}

	@Test
	public void getParsesAfterLeadingBytesAndReportsFailuresAsRetOne() throws Exception {
		JSONObject ok = HttpHelper.get(m_base + "/noise");
		assertEquals(0, ok.getInt("ret"));
		assertEquals("ok", ok.getString("msg"));

		JSONObject missing = HttpHelper.get(m_base + "/missing");
		assertEquals(1, missing.getInt("ret"));
		assertEquals("@string/ERROR_NETWORD_FAILED", missing.getString("msg"));

		assertEquals(1, HttpHelper.get(m_base + "/array").getInt("ret"));
	}

	@Test
	public void postSendsTheFormBody() throws Exception {
		JSONObject json = HttpHelper.post(m_base + "/echo", "a=1&b=two");
		assertEquals(0, json.getInt("ret"));
		assertEquals("a=1&b=two", m_lastBody);
		// the body goes out in the UTF-8 its header names
		HttpHelper.post(m_base + "/echo", "nick=玩家");
		assertEquals("nick=玩家", m_lastBody);
		// /missing answers 404, so post reports the failure as ret 1, the same way get does.
		assertEquals(1, HttpHelper.post(m_base + "/missing", "x=1").getInt("ret"));
	}

	@Test
	public void getWithStringReturnsTheRawBody() {
		assertEquals("[1,2]", HttpHelper.getWithString(m_base + "/array"));
	}
}
