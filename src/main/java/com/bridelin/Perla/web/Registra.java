/*
 * Builds registra.php's query from the URL-encoded id and reads the answer to the end, ignoring
 * its content. A failed request passes silently.
 */
package com.bridelin.Perla.web;

import android.content.Context;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Hands a push registration id to the backend.
 */
public class Registra {

	/**
	 * Sends regId to registra.php under the base address "urlgenerico" of the "news"
	 * preferences. Runs the request on the calling thread.
	 */
	public static void reg(String regId, Context context) {
		try {
			String url = context.getSharedPreferences("news", Context.MODE_PRIVATE)
					.getString("urlgenerico", "")
					+ "registra.php?regId=" + URLEncoder.encode(regId, "UTF-8");
			InputStream is = WebServices.WebServicesRequest(url);
			// Reading the body to the end also closes the stream.
			if (is != null)
				WebServices.getAllString(is);
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
