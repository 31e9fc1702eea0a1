/*
 * Three static steps that chain together. WebServicesRequest opens the connection, getAllString
 * drains and closes the stream, and getAll parses the text. Each step reports failure as null
 * instead of throwing, so callers check for null after each stage.
 */
package com.bridelin.Perla.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend access: an HTTP GET's body as a stream, read whole as text or as one JSON object.
 */
public class WebServices {

	/**
	 * Returns the body of a GET on url, or null when the url is malformed, the connection fails
	 * or the answer is not 200 OK.
	 */
	public static InputStream WebServicesRequest(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 yields null, and the connection's stream is never handed
			// out.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the stream whole as UTF-8 text and closes it; null when reading fails.
	 */
	public static String getAllString(InputStream is) {
		// The try-with-resources closes the caller's stream on every path, including when reading
		// fails.
		try (InputStream in = is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			// The bytes are decoded only once the whole body is read. A multi-byte character split
			// across two 4096-byte reads is therefore kept intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Parses the stream as one JSON object; null for a null stream or a body that is no JSON
	 * object.
	 */
	public static JSONObject getAll(InputStream is) {
		if (is == null)
			return null;
		String body = getAllString(is);
		try {
			return body == null ? null : new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
