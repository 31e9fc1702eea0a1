/*
 * Each start runs one request for homeAndroid.php on a new thread. It compares the body with the
 * copy stored as ultimaHome in mypref.
 */
package com.bridelin.Perla.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.bridelin.Perla.web.WebServices;

import java.io.InputStream;

/**
 * Checks in the background whether the backend's home page changed since the last check. When it
 * did, "aggiornaHome" is set so that the next home page fetches it again. The service then stops.
 */
public class Aggiornamento extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String base = getSharedPreferences("news", Context.MODE_PRIVATE)
						.getString("urlgenerico", "");
				InputStream is = WebServices.WebServicesRequest(base + "homeAndroid.php");
				String home = is == null ? null : WebServices.getAllString(is);
				SharedPreferences pref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// A failed request changes nothing. Only a body that differs from the stored one
				// replaces ultimaHome and raises the flag. This code never clears the flag.
				if (home != null && !home.equals(pref.getString("ultimaHome", ""))) {
					pref.edit().putString("ultimaHome", home).putBoolean("aggiornaHome", true)
							.commit();
				}
				// Stops with this start's own id, so a later start still running keeps the service
				// alive.
				stopSelf(startId);
			}
		}).start();
		// The service is not restarted if its process is killed before it stops.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
