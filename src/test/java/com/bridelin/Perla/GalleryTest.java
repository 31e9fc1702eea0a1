/*
 * Opens MainActivity on tab 3 through the news2 extra and waits for the gallery grid to get its
 * three urls. It checks the space-joined list stored for GalleryFull. It then taps the second cell
 * and follows the started intent into GalleryFull at that position.
 */
package com.bridelin.Perla;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery tab and the full screen gallery it opens. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gridOpensFullScreenAtPhoto() throws Exception {
		try (Backend backend = Backend.forApp(app)) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class,
					new Intent(app, MainActivity.class).putExtra("news2", 3)).setup().get();
			GridView grid = Backend.page(main, GridView.class);
			Backend.await(() -> grid.getAdapter() != null);
			assertEquals(3, grid.getAdapter().getCount());
			String images = backend.url + "images/gallery";
			assertEquals(images + "1.png " + images + "2.png " + images + "3.png",
					app.getSharedPreferences("mypref", 0).getString("urlsGalleryGrandi", ""));
			// getView builds a cell outside the grid. The wait covers ImageLoader finishing and
			// ImageDisplay hiding the spinner.
			View cell = grid.getAdapter().getView(1, null, grid);
			Backend.await(() -> cell.findViewById(R.id.spinner).getVisibility() == View.GONE
					&& ((ImageView) cell.findViewById(R.id.img)).getDrawable() != null);

			// Position 1 becomes the id extra, so the full-screen pager must open on item 1.
			grid.performItemClick(cell, 1, 1);
			Intent intent = shadowOf(main).getNextStartedActivity();
			GalleryFull full = Robolectric.buildActivity(GalleryFull.class, intent).setup().get();
			ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
			assertEquals(3, pager.getAdapter().getCount());
			assertEquals(1, pager.getCurrentItem());
			pager.setCurrentItem(2);
			// On the last of three pages, the pager holds two pages, the current one and its left
			// neighbour. Both must have finished loading.
			Backend.await(() -> {
				for (int i = 0; i < pager.getChildCount(); i++)
					if (pager.getChildAt(i).findViewById(R.id.spinner).getVisibility() != View.GONE)
						return false;
				return pager.getChildCount() == 2;
			});
		}
	}
}
