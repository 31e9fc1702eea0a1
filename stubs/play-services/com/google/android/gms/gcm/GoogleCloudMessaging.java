/*
 * Stand-in for Google Cloud Messaging, which no registry here serves and which needs the device's
 * Play services: register gives a registration id made anew for the sender and the app.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("INVALID_SENDER");
		// The id is built locally from a random UUID each call, unlike GCM, which gets it from
		// Google's servers.
		return String.join(",", senderIds) + ":" + context.getPackageName() + ":"
				+ UUID.randomUUID();
	}
}
