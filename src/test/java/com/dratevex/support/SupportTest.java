/*
 * Drives the support helpers against a real local HTTP server and Robolectric's external storage,
 * checking results through the server's echo: RequestHelper's GET, POST and download calls,
 * doPost2's callbacks, and FileUtil's text and download round trips. All tests share one server
 * that is started once, so a context that one test adds stays for the rest.
 */
package com.dratevex.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	static HttpServer server;
	static String url;

	/** A local server: /echo answers with the method, query and body it got; /gone is a 404. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url is built from the port it actually chose.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The reply is "<method> <raw query> <body>" joined by spaces, so a request with no
			// query shows the word null, as in "POST null {"a":1}".
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		// A length of -1 sends the 404 with no body at all.
		server.createContext("/gone", exchange -> exchange.sendResponseHeaders(404, -1));
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static Bundle params(String key, String value) {
		Bundle params = new Bundle();
		params.putString(key, value);
		return params;
	}

	@Test
	public void requestHelperTalksToAServer() {
		assertEquals("POST null {\"a\":1}", RequestHelper.getResult(url + "/echo", "{\"a\":1}"));
		// The expected query shows that doGet form-encodes the parameters into the URL, with the
		// space turned into '+'.
		assertEquals("GET city=Xi+an ", RequestHelper.doGet(url + "/echo", params("city", "Xi an")));
		assertEquals("POST null city=Xi+an", RequestHelper.doPost(url + "/echo", params("city", "Xi an")));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		assertTrue(RequestHelper.getFileFromServer(url + "/echo", params("f", "1"), file));
		assertEquals("GET f=1 ", file.toString());
		// A null parameter value is expected to go out as an empty value, "f=".
		assertTrue(RequestHelper.getFileFromServer(url + "/echo", params("f", null), file = new ByteArrayOutputStream()));
		assertEquals("GET f= ", file.toString());
		// On a 404, doGet is expected to give null while doPost gives an empty string.
		assertNull(RequestHelper.doGet(url + "/gone", null));
		assertEquals("", RequestHelper.doPost(url + "/gone", null));
		// Nothing listens on port 1, so the connection fails: getResult gives null and
		// getFileFromServer gives false.
		assertNull(RequestHelper.getResult("http://localhost:1/", "x"));
		assertFalse(RequestHelper.getFileFromServer("http://localhost:1/", null, file));
	}

	@Test
	public void doPost2ReportsSuccessOrError() {
		final List<String> calls = new ArrayList<String>();
		RequestHelper.Callback cb = new RequestHelper.Callback() {
			@Override
			public void success(JSONObject json) {
				calls.add("success " + json.optString("ok"));
			}

			@Override
			public void error(String msg, String code) {
				calls.add(code + " " + msg);
			}
		};
		server.createContext("/json", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The reply depends only on whether the posted body contains "fail", which gives one
			// success reply and one error reply.
			byte[] reply = (body.contains("fail") ? "{\"error_code\":\"E9\",\"error_msg\":\"refused\"}" : "{\"ok\":\"yes\"}").getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			// Closing the exchange also closes its streams, which ends the reply here because
			// there is no try-with-resources.
			exchange.close();
		});
		RequestHelper.doPost2(url + "/json", params("q", "go"), cb);
		RequestHelper.doPost2(url + "/json", params("q", "fail"), cb);
		// The echo reply "POST null " is not JSON, so this call is expected to report
		// json_parse_error as both the code and the message.
		RequestHelper.doPost2(url + "/echo", null, cb);
		RequestHelper.doPost2("http://localhost:1/", null, cb);
		// The list is checked right after the calls, so each callback must already have run, and
		// in call order.
		assertEquals("[success yes, E9 refused, json_parse_error json_parse_error, no_connect_null no_connect_null]", calls.toString());
	}

	@Test
	public void fileUtilWritesAndReadsText() throws Exception {
		// The test expects writeFile to succeed even under the notes subfolder.
		File file = new File(Environment.getExternalStorageDirectory(), "notes/a.txt");
		assertTrue(FileUtil.writeFile("first\nsecond", file.getPath(), "UTF-8"));
		// The text is expected back with its line break dropped: "first\nsecond" reads as
		// "firstsecond".
		assertEquals("firstsecond", FileUtil.readFile(file.getPath(), "UTF-8"));
		assertNull(FileUtil.readFile(file.getPath() + ".missing", "UTF-8"));
		// The target is the folder itself, so the write is expected to fail.
		assertFalse(FileUtil.writeFile("third", file.getParent(), "UTF-8"));
	}

	@Test
	public void fileUtilDownloadsWithProgress() throws Exception {
		final List<Object> progress = new ArrayList<Object>();
		// Messages go to the main looper, so they pile up until the idle call runs them.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(msg.obj);
			}
		};
		// The download needs mounted storage; with the storage removed, it returns null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = FileUtil.getFileFromServer(url + "/echo?n=1", "downloads/echo.txt", handler);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GET n=1 ", FileUtil.readFile(file.getPath(), "UTF-8"));
		assertEquals("100%", progress.get(progress.size() - 1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(FileUtil.getFileFromServer(url + "/echo", "downloads/other.txt", handler));
	}
}
