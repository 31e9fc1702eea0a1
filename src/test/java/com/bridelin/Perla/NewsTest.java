/*
 * Robolectric tests of the news path against a fresh stub Backend per test. They cover the list
 * rows and the read marks saved on a tap, and the NewsId detail with attachment links opened in
 * Web and mail and SMS share intents. They also cover NewsPhoto zoom and pan through
 * TouchImageView, and a broken news answer being fetched again. The helpers open MainActivity on
 * the news tab and build each next activity from the intent the previous one started.
 */
package com.bridelin.Perla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** The news list, a news with its attachments in Web, and its photo. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		// Each test gets its own server and data copy, so edits made by brokenNewsIsFetchedAgain
		// do not reach the others.
		backend = Backend.forApp(app);
	}

	@After
	public void stop() {
		backend.close();
	}

	/** Opens the news tab and waits for its list. */
	private ListView newsList() throws Exception {
		// news2 set to 2 starts on the news tab, so its ListView is created and found by page.
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("news2", 2)).setup().get();
		ListView list = Backend.page(main, ListView.class);
		Backend.await(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps the news list's first row. */
	private NewsId openFirstNews() throws Exception {
		ListView list = newsList();
		// Row 0 is the speciale news with id 7, the one the detail tests open.
		list.getAdapter().getView(0, null, list).performClick();
		return Robolectric.buildActivity(NewsId.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void listShowsNewsAndOpensOne() throws Exception {
		ListView list = newsList();
		assertEquals(2, list.getAdapter().getCount());
		View speciale = list.getAdapter().getView(0, null, list);
		View normale = list.getAdapter().getView(1, null, list);
		assertEquals("Menu di Natale", ((TextView) speciale.findViewById(R.id.title)).getText().toString());
		assertEquals("Prenota il cenone.",
				((TextView) speciale.findViewById(R.id.description)).getText().toString().trim());
		// Only the speciale row shows the marker view.
		assertEquals(View.VISIBLE, speciale.findViewById(R.id.speciale).getVisibility());
		assertEquals(View.GONE, normale.findViewById(R.id.speciale).getVisibility());
		// The row's image has loaded once its progress bar is gone and the image is visible.
		Backend.await(() -> speciale.findViewById(R.id.bar).getVisibility() == View.GONE
				&& speciale.findViewById(R.id.immagine_vetrina).getVisibility() == View.VISIBLE);

		// The first click's intent is discarded. Only its read mark matters, and it is checked
		// below together with the second.
		speciale.performClick();
		shadowOf(main).getNextStartedActivity();
		normale.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsId.class.getName(), intent.getComponent().getClassName());
		assertEquals("8", intent.getStringExtra("id"));
		// Both tapped ids end up in the letti string set. The preferences file on disk holds both
		// as string entries.
		assertTrue(app.getSharedPreferences("news", 0).getStringSet("letti", null).contains("8"));
		String stored = Files.readString(new File(app.getDataDir(), "shared_prefs/news.xml").toPath());
		assertTrue(stored.contains("<string>7</string>") && stored.contains("<string>8</string>"));
	}

	@Test
	public void newsShowsContentAndAttachments() throws Exception {
		NewsId news = openFirstNews();
		Backend.await(() -> news.findViewById(R.id.cont).getVisibility() == View.VISIBLE);
		assertEquals("Menu di Natale", ((TextView) news.findViewById(R.id.categoria)).getText().toString());
		assertTrue(app.getSharedPreferences("mypref", 0).getString("news7", "").contains("Cenone"));
		// Each row pairs an attachment view's id, written as text, with the path its Web intent
		// must load under the backend address.
		String[][] rows = { { "" + R.id.allegatoLink, "menu.php" },
				{ "" + R.id.allegatoVideo, "images/foto2.png" }, { "" + R.id.allegatoImg, "images/news1.png" } };
		for (String[] row : rows) {
			news.findViewById(Integer.parseInt(row[0])).performClick();
			Intent intent = shadowOf(news).getNextStartedActivity();
			assertEquals(backend.url + row[1], intent.getStringExtra("url"));
			Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
			assertEquals(backend.url + row[1],
					shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		}

		news.findViewById(R.id.cond_mail).performClick();
		// The share goes through a chooser, so the real mail intent is the chooser's EXTRA_INTENT.
		Intent mail = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("MENU DI NATALE-"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Cenone della vigilia"));
		news.findViewById(R.id.cond_sms).performClick();
		Intent sms = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The SMS text starts with a fixed header followed by the upper-case title.
		assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).startsWith("News!\nMENU DI NATALE\n"));
	}

	@Test
	public void photoZoomsAndHandsBackId() throws Exception {
		NewsId news = openFirstNews();
		Backend.await(() -> news.findViewById(R.id.cont).getVisibility() == View.VISIBLE);
		news.findViewById(R.id.imm).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(news).getNextStartedActivityForResult();
		assertEquals(backend.url + "images/news1.png", opened.intent.getStringExtra("url"));
		NewsPhoto photo = Robolectric.buildActivity(NewsPhoto.class, opened.intent).setup().get();
		TouchImageView img = (TouchImageView) photo.findViewById(R.id.img);
		Backend.await(() -> photo.findViewById(R.id.spinner).getVisibility() == View.GONE);
		assertNotNull(img.getDrawable());

		// A two-finger pinch. The pointers start at 100,100 and 200,200 and spread by 5 px per
		// move for ten moves, ending at 50,50 and 250,250, which roughly doubles their distance.
		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index bits mark pointer 1 as the one going down.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
		for (int i = 1; i <= 10; i++)
			touch(img, MotionEvent.ACTION_MOVE, 100 - 5 * i, 100 - 5 * i, 200 + 5 * i, 200 + 5 * i);
		// Lifting pointer 1 leaves pointer 0, whose position 50,50 becomes TouchImageView's last
		// point.
		touch(img, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 250, 250);
		float[] zoomed = new float[9];
		img.getImageMatrix().getValues(zoomed);
		// The span roughly doubled, but the detector may not count every move, so the test only
		// requires more than 1.5.
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.5f);
		// One finger moves from 50,50 to 80,90. Because zoom is above 1 and no pinch is in
		// progress, the image pans by 30 and 40.
		touch(img, MotionEvent.ACTION_MOVE, 80, 90);
		float[] panned = new float[9];
		img.getImageMatrix().getValues(panned);
		assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01f);
		assertEquals(zoomed[Matrix.MTRANS_Y] + 40, panned[Matrix.MTRANS_Y], 0.01f);

		// The home button finishes NewsPhoto with result code 2, which is then handed back to
		// NewsId.
		photo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(photo.isFinishing());
		assertEquals(2, shadowOf(photo).getResultCode());
		shadowOf(news).receiveResult(opened.intent, shadowOf(photo).getResultCode(),
				shadowOf(photo).getResultIntent());
		news.findViewById(R.id.imm).performClick();
		// After the result, the next photo request carries the news id 7.
		assertEquals("7", shadowOf(news).getNextStartedActivityForResult().intent.getStringExtra("id"));
	}

	@Test
	public void brokenNewsIsFetchedAgain() throws Exception {
		String data = Files.readString(backend.data);
		// Renaming Contenuto makes the first news answer incomplete.
		Files.writeString(backend.data, data.replace("\"Contenuto\": \"<p>Cenone", "\"Contenut\": \"<p>Cenone"));
		NewsId broken = openFirstNews();
		TextView titolo = (TextView) broken.findViewById(R.id.categoria);
		Backend.await(() -> titolo.getText().length() > 0);
		// The title is shown, but cont stays hidden because the content field is missing.
		assertEquals(View.GONE, broken.findViewById(R.id.cont).getVisibility());

		Files.writeString(backend.data, data);
		// Once the data is restored, reopening with the same intent must fetch the news again and
		// show it.
		NewsId news = Robolectric.buildActivity(NewsId.class, broken.getIntent()).setup().get();
		Backend.await(() -> news.findViewById(R.id.cont).getVisibility() == View.VISIBLE);
	}

	/**
	 * Static, so event times keep growing by 20 ms across all tests of this class.
	 */
	private static long time = 0;

	/** Sends a touch event with one or two pointers, x and y for each. */
	private static void touch(View view, int action, float... xy) {
		// xy holds one x,y pair per pointer, and pointer ids are assigned 0, 1 in order.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 20;
		// The event goes straight to onTouchEvent, skipping dispatch. It uses down time 0, x and y
		// precision 1, and 0 for every other field.
		view.onTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
