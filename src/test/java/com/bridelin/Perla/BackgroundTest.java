/*
 * Robolectric tests against a stub Backend. One checks that every MainActivity start sends the
 * stored push registration id to registra.php. The other checks that Aggiornamento raises
 * aggiornaHome only when the home answer changes, and that MainActivity then shows the new data.
 */
package com.bridelin.Perla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.bridelin.Perla.services.Aggiornamento;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push registration and the update service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartRegistersAndLaterStartsSendItAgain() throws Exception {
		try (Backend backend = Backend.forApp(app)) {
			Robolectric.buildActivity(MainActivity.class).setup();
			SharedPreferences news = app.getSharedPreferences("news", 0);
			// Registration runs in the background, so the test waits until regId appears in the
			// news preferences.
			Backend.await(() -> !news.getString("regId", "").isEmpty());
			String regId = news.getString("regId", "");
			assertTrue(regId.contains(app.getPackageName()));
			assertEquals(List.of(regId), backend.registrations());

			// A second start reuses the stored id and registers it again, giving two identical
			// entries.
			Robolectric.buildActivity(MainActivity.class).setup();
			Backend.await(() -> backend.registrations().size() == 2);
			assertEquals(List.of(regId, regId), backend.registrations());
			assertEquals(regId, news.getString("regId", ""));
		}
	}

	@Test
	public void changedHomeIsFetchedAgain() throws Exception {
		try (Backend backend = Backend.forApp(app)) {
			SharedPreferences pref = app.getSharedPreferences("mypref", 0);
			// With no ultimaHome stored yet, the first check counts as a change.
			pref.edit().putBoolean("aggiornaHome", false).commit();
			check();
			assertTrue(pref.getBoolean("aggiornaHome", false));

			pref.edit().putBoolean("aggiornaHome", false).commit();
			// Same data gives the same answer, so the flag stays false.
			check();
			assertFalse(pref.getBoolean("aggiornaHome", false));

			// Renaming Perla changes the home body, so the next check sees a difference.
			Files.writeString(backend.data, Files.readString(backend.data).replace("\"Perla\"", "\"Perla Nuova\""));
			check();
			assertTrue(pref.getBoolean("aggiornaHome", false));
			// With the flag raised, the new activity fetches home again and its logo shows the new
			// name.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TextView logo = (TextView) main.findViewById(R.id.logo);
			Backend.await(() -> logo.getText().toString().equals("Perla Nuova"));
		}
	}

	/** Runs the service once, until it stops itself. */
	private void check() throws InterruptedException {
		// Flags 0 and start id 1; the service later passes that id to stopSelf.
		ServiceController<Aggiornamento> service = Robolectric.buildService(Aggiornamento.class).create().startCommand(0, 1);
		// The service works on its own thread, and the wait ends when it calls stopSelf.
		Backend.await(() -> shadowOf(service.get()).isStoppedBySelf());
	}
}
