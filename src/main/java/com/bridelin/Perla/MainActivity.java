/*
 * Runs the main tabbed screen: five action-bar tabs are kept in step with a ViewPager backed by
 * TabsPagerAdapter. Choosing a tab moves the pager and retitles the custom action bar, and swiping
 * the pager selects the matching tab. onCreate stores the default "urlgenerico" setting,
 * configures the shared ImageLoader once, and, when Play Services are available, either registers
 * with GCM or re-sends the stored id through Registra.reg. The Aggiornamento service runs only
 * while the activity is in the foreground: it is started in onResume and stopped in onPause.
 */
package com.bridelin.Perla;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelin.Perla.adapter.TabsPagerAdapter;
import com.bridelin.Perla.services.Aggiornamento;
import com.bridelin.Perla.web.Registra;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements
		ActionBar.TabListener {
	public final static String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * This is used as the preference key under which getRegistrationId reads the stored version
	 * code, not as a version value.
	 */
	private static final String PROPERTY_APP_VERSION = "1.0";
	/**
	 * This is the request code attached to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private GoogleCloudMessaging gcm = null;
	/**
	 * This is written on the background thread in registerInBackground and read by the re-send
	 * task.
	 */
	private String regid = null;
	private Context context = null;

	private SharedPreferences pref;
	private ViewPager viewPager;
	private TextView tabTitle;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private Intent serviceIntent;
	private int startTab;
	private static final String TAG = "MainActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		serviceIntent = new Intent(getApplicationContext(), Aggiornamento.class);
        // The intent extra "news2" chooses the first tab, for example 2 for NEWS. The default 0 is
        // HOME.
        startTab = getIntent().getIntExtra("news2", 0);
		context = this;
		Log.i("news2",""+ startTab);
		pref = this.getSharedPreferences("mypref", 0);
		// The backend's base address comes from the urlgenerico setting unless one is stored.
		SharedPreferences newsPref = getSharedPreferences("news", 0);
		// The resource value is stored only when the key is missing, so any value already saved is
		// kept. commit writes synchronously.
		if (!newsPref.contains("urlgenerico"))
			newsPref.edit().putString("urlgenerico", getString(R.string.urlgenerico)).commit();
		Log.i("time",""+new GregorianCalendar(Locale.ITALY).getTimeInMillis());

		// ImageLoader is a process-wide singleton, so this configuration is applied only the first
		// time: 5 threads, a weak memory cache, and a disk cache of at most 2000 files or
		// 50*1024*1024 = 52,428,800 bytes, with MD5-hashed file names.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this)
					.threadPoolSize(5).threadPriority(Thread.MAX_PRIORITY)
					.memoryCache(new WeakMemoryCache())
					.discCacheFileCount(2000).discCacheSize(50 * 1024 * 1024)
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
		// When this returns false, all GCM work is skipped but the UI setup below still runs.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			// The id is read from the "news" preferences, where registerInBackground saves it. An
			// empty string means no registration has succeeded yet.
			regid = getSharedPreferences("news", 0).getString("regId", "");
			Log.i("reg", (regid.equals("") ? "" : "<set>") + "---");
			if (regid.equals("")) {
				registerInBackground();
			} else {
				Log.d(TAG, "No valid Google Play Services APK found.");

				// A stored id is sent again through Registra.reg off the main thread on every
				// creation.
				new AsyncTask<Object, Object, Object>() {

					@Override
					protected void onPostExecute(Object result) {

					}

					@Override
					protected Object doInBackground(Object... params) {
						Registra.reg(regid, context);
						return null;
					}

				}.execute(null, null, null);

			}

		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setPageMarginDrawable(R.drawable.divider);

		actionBar = getActionBar();
		actionBar.show();
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setCustomView(R.layout.actionbar_style);

		// Both the home icon and its parent view are hidden.
		View homeIcon = findViewById(android.R.id.home);
		((View) homeIcon.getParent()).setVisibility(View.GONE);
        homeIcon.setVisibility(View.GONE);
		actionBar.setDisplayShowTitleEnabled(false);
		tabTitle = (TextView)findViewById(R.id.tab);
		
		
		// Tabs are added at positions 0 to 4. This order must match the pages of TabsPagerAdapter
		// and the cases in onTabSelected.
		newTab(R.drawable.ic_action_home,"HOME");
		newTab(R.drawable.ic_action_vetrina,"menu");
		newTab(R.drawable.ic_action_news,"news");
		newTab(R.drawable.ic_action_gallery,"gallery");
		newTab(R.drawable.ic_action_contatti,"info");
		

		
		
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
		// This syncs the pager to the tab. onTabSelected syncs the tab to the pager. The loop
		// stops because re-selecting the current page or tab does not fire a new selection.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});
		
		viewPager.setCurrentItem(startTab);
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction transaction) {
		
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction transaction) {
		// Positions outside 0 to 4 leave the title and icon unchanged.
		int pos = tab.getPosition();
		viewPager.setCurrentItem(tab.getPosition());
		switch(pos){
		case 0:
			tabTitle.setText("HOME");
			tab.setIcon(R.drawable.ic_action_home);
			break;
		case 1:
			tabTitle.setText("MENU");
			tab.setIcon(R.drawable.ic_action_vetrina);
			break;
		case 2:
			tabTitle.setText("NEWS");
			tab.setIcon(R.drawable.ic_action_news);
			break;
		case 3:
			tabTitle.setText("GALLERY");
			tab.setIcon(R.drawable.ic_action_gallery);
			break;
		case 4:
			tabTitle.setText("INFO");
			tab.setIcon(R.drawable.ic_action_contatti);
			break;
		
		}
		
		
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction transaction) {
		// The action bar calls this before onTabSelected for the new tab, so the pager ends on the
		// new tab's position.
		viewPager.setCurrentItem(tab.getPosition());
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The result is ignored here. A recoverable error shows a dialog, and an unsupported
		// device finishes the activity.
		checkPlayServices();
		startService(serviceIntent);
    }
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("pausa", "pausa");
		stopService(serviceIntent);
    }

	

	/**
	 * Returns true only on SUCCESS. Otherwise it shows the resolution dialog for a recoverable
	 * error, or finishes the activity, and returns false in both cases.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.d(TAG, "This device is not supported - Google Play Services.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the stored id only if the saved version equals the current versionCode. A missing
	 * version defaults to Integer.MIN_VALUE and so mismatches. For example, saved 3 against
	 * current 4 returns "".
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.d(TAG, "Registration ID not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear registration ID.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.d(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * This uses a private preference file named "MainActivity", which is separate from "news".
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app looks up its own package, so this exception is rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * gcm.register blocks, so registration runs in an AsyncTask. The id is reported through
	 * Registra.reg and only then saved. An IOException is only logged, which leaves "regId" empty
	 * so that the next onCreate tries again.
	 */
	private void registerInBackground() {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {

					// The GCM client is created here when onCreate has not already created it.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					regid = gcm.register(SENDER_ID);
					Registra.reg(regid, context);

					// Save the regid - no need to register again.
					getSharedPreferences("news", 0).edit()
							.putString("regId", regid).commit();
					Log.d(TAG, "########################################");
					Log.d(TAG, "Current Device's Registration ID obtained.");
				} catch (IOException ex) {

					String msg = "Error :" + ex.getMessage();
					Log.d(TAG, msg);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

			}

		}.execute(null, null, null);
	}
	
	/**
	 * Each tab uses the tab_view layout with the given icon and label. It is added after the
	 * existing tabs, with this activity as its listener.
	 */
	private void newTab(int immagine,String testo){
		Tab tab = actionBar.newTab();
		tab.setCustomView(R.layout.tab_view);	
		((ImageView) tab.getCustomView().findViewById(R.id.imm_tab)).setImageResource(immagine);
		((TextView) tab.getCustomView().findViewById(R.id.txt_tab)).setText(testo);
		tab.setTabListener(this);
		actionBar.addTab(tab);
	}

}
