/*
 * Maps a pager position to a newly built fragment: own fragments at 0, 2 and 3, and WebFragment
 * pages for 1 and 4.
 */
package com.bridelin.Perla.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bridelin.Perla.fragment.AziendaFragment;
import com.bridelin.Perla.fragment.GalleryFragment;
import com.bridelin.Perla.fragment.NewsFragment;
import com.bridelin.Perla.fragment.WebFragment;

/**
 * The main pager's pages, in the order of MainActivity's tabs: HOME, menu, news, gallery, info.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new AziendaFragment();
		case 1:
			return WebFragment.newInstance("menu.php");
		case 2:
			return new NewsFragment();
		case 3:
			return new GalleryFragment();
		// With a count of 5, the only index that reaches this branch is 4, which gets the info
		// page.
		default:
			return WebFragment.newInstance("info.php");
		}
	}

	@Override
	public int getCount() {
		// Must match the number of cases above and the number of tabs that MainActivity shows.
		return 5;
	}
}
