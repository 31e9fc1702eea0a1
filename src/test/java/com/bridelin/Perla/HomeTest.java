/*
 * Robolectric tests of the home page against the stub Backend. home() waits for the content, then
 * checks the logo, subtitle, description and a three-image gallery from the stub data. The tests
 * cover opening a scheda and its link, showing the stored home page offline, and raising
 * aggiornaHome after a failed or incomplete answer so that the next start fetches again.
 */
package com.bridelin.Perla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page and the scheda detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * contenuto becoming visible marks the home data as loaded. The stub's values are asserted
	 * only after that. The activity is returned for further checks.
	 */
	private MainActivity home() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View contenuto = activity.findViewById(R.id.contenuto);
		Backend.await(() -> contenuto.getVisibility() == View.VISIBLE);
		assertEquals("Perla", ((TextView) activity.findViewById(R.id.logo)).getText().toString());
		assertEquals("Ristorante e pizzeria",
				((TextView) activity.findViewById(R.id.sottotitolo)).getText().toString());
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.descrizione)).getLastLoadData()
				.data.contains("Benvenuti"));
		assertEquals(3, ((Gallery) activity.findViewById(R.id.gallery)).getAdapter().getCount());
		return activity;
	}

	@Test
	public void homePageOpensScheda() throws Exception {
		try (Backend backend = Backend.forApp(app)) {
			MainActivity activity = home();
			// The stub data has two schede. The first is drawn white with black text, the second
			// with the grigiotab colour.
			GridView schede = (GridView) activity.findViewById(R.id.schede);
			assertEquals(2, schede.getAdapter().getCount());
			Button bianco = (Button) schede.getAdapter().getView(0, null, schede);
			Button grigio = (Button) schede.getAdapter().getView(1, null, schede);
			assertEquals("Chi siamo", bianco.getText().toString());
			assertEquals(Color.WHITE, ((ColorDrawable) bianco.getBackground()).getColor());
			assertEquals(Color.BLACK, bianco.getCurrentTextColor());
			assertEquals(app.getColor(R.color.grigiotab),
					((ColorDrawable) grigio.getBackground()).getColor());

			// The click starts SchedaId with the scheda's id as a String extra.
			bianco.performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals("1", intent.getStringExtra("id"));
			SchedaId scheda = Robolectric.buildActivity(SchedaId.class, intent).setup().get();
			Backend.await(() -> scheda.findViewById(R.id.cont).getVisibility() == View.VISIBLE);
			assertEquals("Chi siamo", ((TextView) scheda.findViewById(R.id.categoria)).getText().toString());
			assertEquals("La nostra storia.",
					((TextView) scheda.findViewById(R.id.contenuto)).getText().toString().trim());
			// This scheda has no image or video attachment, so both stay hidden. Its text is
			// cached under scheda1 in mypref.
			assertEquals(View.GONE, scheda.findViewById(R.id.allegatoImg).getVisibility());
			assertEquals(View.GONE, scheda.findViewById(R.id.allegatoVideo).getVisibility());
			assertTrue(app.getSharedPreferences("mypref", 0).getString("scheda1", "").contains("storia"));
			// The link attachment opens Web on info.php under the backend's address.
			scheda.findViewById(R.id.allegatoLink).performClick();
			Intent web = shadowOf(scheda).getNextStartedActivity();
			assertEquals(Web.class.getName(), web.getComponent().getClassName());
			assertEquals(backend.url + "info.php", web.getStringExtra("url"));
		}
	}

	@Test
	public void offlineShowsStoredPage() throws Exception {
		try (Backend backend = Backend.forApp(app)) {
			// The first run is online and stores the home page. The backend is closed right after
			// it.
			home();
		}
		// With no active network, Utilities.networkStatus reports false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Even with an update requested, the offline start must show the stored page with the same
		// values.
		app.getSharedPreferences("mypref", 0).edit().putBoolean("aggiornaHome", true).commit();
		home();
	}

	@Test
	public void failedFetchAsksAgain() throws Exception {
		// The base points away from any started Backend, so the home request is expected to fail.
		app.getSharedPreferences("news", 0).edit().putString("urlgenerico", "http://localhost:9/").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A failed fetch must raise aggiornaHome so that home is tried again, keep the content
		// hidden and leave waitHome false.
		Backend.await(() -> app.getSharedPreferences("mypref", 0).getBoolean("aggiornaHome", false));
		assertEquals(View.GONE, activity.findViewById(R.id.contenuto).getVisibility());
		assertFalse(app.getSharedPreferences("mypref", 0).getBoolean("waitHome", false));
	}

	@Test
	public void brokenAnswersAreFetchedAgain() throws Exception {
		try (Backend backend = Backend.forApp(app)) {
			// Renaming the Sottotitolo key and dropping the empty VideoAllegato field makes both
			// the home answer and the scheda answer incomplete.
			String data = Files.readString(backend.data);
			Files.writeString(backend.data, data.replace("\"Sottotitolo\"", "\"Sottotitol\"")
					.replace("\"info.php\", \"VideoAllegato\": \"\",", "\"info.php\","));
			Robolectric.buildActivity(MainActivity.class).setup();
			// The incomplete home answer also raises aggiornaHome.
			Backend.await(() -> app.getSharedPreferences("mypref", 0).getBoolean("aggiornaHome", false));
			Intent intent = new Intent(app, SchedaId.class).putExtra("id", "1");
			SchedaId broken = Robolectric.buildActivity(SchedaId.class, intent).setup().get();
			TextView titolo = (TextView) broken.findViewById(R.id.categoria);
			// The title still shows, but cont stays hidden because a field is missing.
			Backend.await(() -> titolo.getText().length() > 0);
			assertEquals(View.GONE, broken.findViewById(R.id.cont).getVisibility());

			// After the data is restored and home loads again, the same scheda intent opens fully.
			Files.writeString(backend.data, data);
			home();
			SchedaId scheda = Robolectric.buildActivity(SchedaId.class, intent).setup().get();
			Backend.await(() -> scheda.findViewById(R.id.cont).getVisibility() == View.VISIBLE);
		}
	}
}
