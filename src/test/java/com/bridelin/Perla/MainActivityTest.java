/*
 * Checks MainActivity's five tabs and their labels. It checks that the title above the pager
 * follows the selected tab in upper case, whether the tab or the pager changes the selection. It
 * also checks that the menu and info pages load their php under the urlgenerico resource. A news2
 * extra picks the starting tab.
 */
package com.bridelin.Perla;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, its tabs and pager, and the menu and info pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsTitleAndStartingTab() throws Exception {
		// No Backend runs here, so only the WebView's requested url is checked, not any content.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = activity.getActionBar();
		String[] labels = { "HOME", "menu", "news", "gallery", "info" };
		assertEquals(labels.length, bar.getTabCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], ((TextView) bar.getTabAt(i).getCustomView()
					.findViewById(R.id.txt_tab)).getText());
		TextView title = (TextView) activity.findViewById(R.id.tab);
		assertEquals("HOME", title.getText());
		String url = activity.getString(R.string.urlgenerico);
		// With HOME shown, the pager has already created its neighbour, page 1, the menu WebView.
		assertEquals(url + "menu.php", shadowOf(Backend.page(activity, WebView.class)).getLastLoadedUrl());
		bar.selectTab(bar.getTabAt(3));
		assertEquals("GALLERY", title.getText());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getCurrentItem());
		// Moving the pager must move the action bar's selected tab too.
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertEquals("MENU", title.getText());
		// With nothing stored beforehand, the activity has saved the resource's base address as
		// urlgenerico.
		assertEquals(url, activity.getSharedPreferences("news", 0).getString("urlgenerico", null));
		bar.selectTab(bar.getTabAt(4));
		assertEquals("INFO", title.getText());
		// Selecting the info tab creates page 4, whose WebView must request info.php.
		assertEquals(url + "info.php", shadowOf(Backend.page(activity, WebView.class)).getLastLoadedUrl());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("news2", 2);
		MainActivity news = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(2, news.getActionBar().getSelectedNavigationIndex());
		assertEquals("NEWS", ((TextView) news.findViewById(R.id.tab)).getText());
	}
}
