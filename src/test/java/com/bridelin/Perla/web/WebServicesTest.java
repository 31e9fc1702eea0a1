/*
 * Checks that WebServices answers null when a request fails and when a body is not a JSON object,
 * and reads Logo from a good home response.
 */
package com.bridelin.Perla.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridelin.Perla.Backend;

import java.net.ServerSocket;

import org.junit.Test;

/** The answers the pages rely on: null for a failed request and for a body that is no object. */
public class WebServicesTest {

	@Test
	public void failedRequestsAndOtherBodiesGiveNull() throws Exception {
		int port;
		// Binding port 0 and closing it at once leaves a port that was free a moment ago, so the
		// first request finds nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertNull(WebServices.WebServicesRequest("http://localhost:" + port + "/homeAndroid.php"));
		assertNull(WebServices.WebServicesRequest("homeAndroid.php"));
		assertNull(WebServices.getAll(null));
		try (Backend backend = new Backend(port)) {
			assertNull(WebServices.WebServicesRequest(backend.url + "news.php?id=99"));
			// news.php answers with a body that getAll cannot read as an object, so the result is
			// null.
			assertNull(WebServices.getAll(WebServices.WebServicesRequest(backend.url + "news.php")));
			assertEquals("Perla", WebServices.getAll(
					WebServices.WebServicesRequest(backend.url + "homeAndroid.php")).getString("Logo"));
		}
	}
}
