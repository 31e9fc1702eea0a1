/*
 * Brings up the stub Backend on the port taken from the urlgenerico string, then builds
 * MainActivity through Robolectric's full create, start and resume lifecycle. It waits for the
 * content view to show and prints the text that the title, tabs, logo, subtitle, description,
 * gallery and card grid hold. The try block ties the backend's lifetime to the whole run, so every
 * read happens while it is still serving.
 */
package com.bridelin.Perla;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the stub backend where the app's urlgenerico setting points, launches
 * MainActivity under Robolectric and prints what the screen shows once the home page is there.
 * mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (Backend backend = new Backend(URI.create(app.getString(R.string.urlgenerico)).getPort())) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			View contenuto = main.findViewById(R.id.contenuto);
			// Nothing below is read until contenuto turns visible, which this run takes as the
			// sign that the home data has been applied.
			Backend.await(() -> contenuto.getVisibility() == View.VISIBLE);
			ActionBar bar = main.getActionBar();
			System.out.println("title: " + ((TextView) main.findViewById(R.id.tab)).getText());
			// Each tab's label sits in txt_tab inside its custom view, not in the tab's own text.
			for (int i = 0; i < bar.getTabCount(); i++)
				System.out.println("tab " + i + ": " + ((TextView) bar.getTabAt(i).getCustomView()
						.findViewById(R.id.txt_tab)).getText());
			System.out.println("logo: " + ((TextView) main.findViewById(R.id.logo)).getText());
			System.out.println("subtitle: " + ((TextView) main.findViewById(R.id.sottotitolo)).getText());
			// Robolectric's WebView renders nothing, so the shadow's last loadData call supplies
			// the HTML, and Html.fromHtml strips it to plain text.
			System.out.println("description: " + Html.fromHtml(shadowOf(
					(WebView) main.findViewById(R.id.descrizione)).getLastLoadData().data).toString().trim());
			System.out.println("photos: " + ((Gallery) main.findViewById(R.id.gallery)).getCount());
			GridView schede = (GridView) main.findViewById(R.id.schede);
			// The adapter is asked directly, with no view to reuse, so each button is built fresh
			// instead of being read from laid-out grid children.
			for (int i = 0; i < schede.getCount(); i++)
				System.out.println("scheda button: "
						+ ((Button) schede.getAdapter().getView(i, null, schede)).getText());
		}
	}
}
