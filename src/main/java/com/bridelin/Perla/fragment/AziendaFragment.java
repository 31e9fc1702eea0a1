/*
 * Shows the company home page: a logo, title, subtitle, HTML description, a width-scaled photo
 * gallery and a two-column grid of buttons that open SchedaId. onCreateView either starts
 * TaskHome, or it calls popola() straight away to build the views from values already stored.
 * TaskHome downloads the home JSON, stores its fields in the "mypref" preferences and then calls
 * popola(). Two flags order this. aggiornaHome (default true) asks for a download; it is cleared
 * before the download starts and set back on failure. waitHome is cleared when a download begins
 * and set by popola(), so it marks a stored page. The inner adapters read the fragment's url and
 * schedeArray fields.
 */
package com.bridelin.Perla.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridelin.Perla.ItemButton;
import com.bridelin.Perla.R;
import com.bridelin.Perla.SchedaId;
import com.bridelin.Perla.Utilities;
import com.bridelin.Perla.web.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AziendaFragment extends Fragment {
	private LinearLayout contenuto;
	private WebView descrizione;
	private TextView sottotitolo;
	private TextView logo;
	private ImageLoader imageLoader;
	private DisplayImageOptions defaultOptions;
	private Gallery gallery;
	private ImageView logoImg;
	private ProgressBar progressBar;
	private String[] url;
	private GridView schede;
	private boolean aggiornaHome;
	private SharedPreferences pref;
	private View rootView;
	private String schedeString;
	private ArrayList<ItemButton> schedeArray;
	private Activity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_azienda_fragment,
				container, false);

		activity=getActivity();
		logoImg = (ImageView) rootView.findViewById(R.id.logoImg);
		descrizione = (WebView) rootView.findViewById(R.id.descrizione);
		sottotitolo = (TextView) rootView.findViewById(R.id.sottotitolo);
		logo = (TextView) rootView.findViewById(R.id.logo);
		contenuto = (LinearLayout) rootView.findViewById(R.id.contenuto);
		schede = (GridView) rootView.findViewById(R.id.schede);

		progressBar = (ProgressBar) rootView.findViewById(R.id.spinner);

		imageLoader = ImageLoader.getInstance();

		pref = getActivity().getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(0)).build();

		// Photo URLs are stored as one space-separated string. An empty value splits to a single
		// empty entry, so the gallery then has one item.
		url = pref.getString("homeUrls", "").split(" ");
		Log.i("url", url.length + " " + pref.getString("homeUrls", ""));

		aggiornaHome = pref.getBoolean("aggiornaHome", true);
		// A refresh runs only when one is asked for and the network is up. aggiornaHome is cleared
		// before the task starts, so a second creation during the download does not start another.
		// Otherwise the stored page is shown only if an earlier popola() set waitHome.
		if (aggiornaHome
				&& Utilities.networkStatus(activity)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("aggiornaHome", false);
			editor.apply();
			new TaskHome().execute();
		} else if (pref.getBoolean("waitHome", false)) {
			popola();

		}

		return rootView;
	}

	/**
	 * The spinner is hidden once the load completes or fails.
	 */
	public void display(final ImageView img, String url,
			final ProgressBar spinner) {
		// Uses the fragment's shared options. Unlike the list adapter's version, it never changes
		// the image view's visibility.
		imageLoader.displayImage(url, img, defaultOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * Every field is read from preferences rather than from the task, so the views come out the
	 * same after a download or from the stored values.
	 */
	private void popola() {
		imageLoader
				.displayImage(pref.getString("logoImg", ""), logoImg,
						defaultOptions);
		descrizione.loadData(pref.getString("contenuto", ""), "text/html",
				"utf-8");
		logo.setText(pref.getString("logo", ""));
		sottotitolo.setText(pref.getString("sottotitolo", ""));
		url = pref.getString("homeUrls", "").split(" ");
		// Each entry of the "schede" JSON array needs Titolo, Colore and Id. A JSONException stops
		// parsing, but the entries added before it are kept and the grid still gets its adapter.
		if (!pref.getString("schede", "").equals("")) {
			schedeArray = new ArrayList<ItemButton>();
			JSONObject schedaJson;
			try {
				JSONArray ja = new JSONArray(pref.getString("schede", ""));
				int length = ja.length();
				Log.i("Schede length", length + "");
				if (length > 0) {

					for (int i = 0; i < length; i++) {

						schedaJson = ja.getJSONObject(i);
						schedeArray.add(new ItemButton(schedaJson
								.getString("Titolo"), schedaJson.getString("Colore"), schedaJson.getString("Id")));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			schede.setAdapter(new SchedeAdapter());
			// The grid is sized to hold all of its rows at two buttons per row.
			setGridViewHeightBasedOnChildren(schede, 2);

		}
		gallery = (Gallery) rootView.findViewById(R.id.gallery);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The gallery height keeps a 640:396 ratio to the screen width; for example, a width of
		// 1080 gives 1080*396/640 = 668 after integer division.
		gallery.setLayoutParams(new LinearLayout.LayoutParams(width, width*396/640));
		gallery.setAdapter(new ImageAdapter(getActivity()));
		contenuto.setVisibility(View.VISIBLE);
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
		// waitHome set to true marks that a page was built, so later creations without a refresh
		// can call popola() from the stored values.
		if(!pref.getBoolean("waitHome", false)){
			pref.edit().putBoolean("waitHome", true).commit();
		}
	}

	/**
	 * One gallery page per entry of url, each loaded through display() with its own spinner.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;
			TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return url.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.image, parent, false);

				ImageView image = (ImageView) convertView.findViewById(R.id.img);
				final ProgressBar spinner = (ProgressBar) convertView
						.findViewById(R.id.spinner);
				// Images are requested only when a new page view is inflated; a passed-in
				// convertView is returned without loading.
				if (url.length >= 1) {
					Log.i("url", url[position]);
					display(image, url[position], spinner);
				}
			}
			return convertView;
		}
	}

	/**
	 * One button per ItemButton in schedeArray. The colour "bianco" gives a white button with
	 * black text; any other value gives a grigiotab button with white text.
	 */
	public class SchedeAdapter extends BaseAdapter {

		public SchedeAdapter() {
			imageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {

			return schedeArray.size();
		}

		@Override
		public Object getItem(int position) {

			return schedeArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup vg) {
			Button button;
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.button, vg, false);
			}
			// The root of the button layout is used directly as the Button.
			button = (Button) v;
				button.setText(schedeArray.get(position).getTitolo());
				Log.i("scheda" + position, schedeArray.get(position).toString());
				if (schedeArray.get(position).getColore().equals("bianco")){
					button.setBackgroundResource(R.color.bianco);
					button.setTextColor(getResources().getColor(R.color.nero));
				}
				else{
					button.setBackgroundResource(R.color.grigiotab);
					button.setTextColor(getResources().getColor(R.color.bianco));
				}
				// The listener is set on each bind, so a reused button opens the id for its
				// current position.
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {
						Intent intent = new Intent(clicked.getContext(),
								SchedaId.class);
						intent.putExtra("id", schedeArray.get(position).getId());
						startActivity(intent);
					}
				});
			return button;
		}
	}

	/**
	 * Measures item 0 with an unspecified size and takes its height as the row height, so the
	 * adapter needs at least one item. With no more items than columns, the height is one row.
	 * Otherwise rows = (items - 1) / columns + 1; for example, 5 items in 2 columns give 3 rows.
	 */
	public void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
		BaseAdapter listAdapter = (BaseAdapter) gridView.getAdapter();
		if (listAdapter != null) {
			int items = listAdapter.getCount();
			int rows = 0;

			View listItem = listAdapter.getView(0, null, gridView);
			listItem.measure(0, 0);
			int totalHeight = listItem.getMeasuredHeight();

			float x = 1;

			if (items > columns) {
				// This is integer division before the float assignment, so (5 - 1) / 2 gives 2
				// and (4 - 1) / 2 gives 1.
				x = (items - 1) / columns;
				rows = (int) (x + 1);
				totalHeight *= rows;
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			gridView.setLayoutParams(params);

		}
	}

	public class TaskHome extends AsyncTask<Void, Void, Void> {

		InputStream is;

		JSONObject jo2;

		JSONObject jo;

		/**
		 * Clearing waitHome first means no stored page counts as ready until a later popola() sets
		 * it again.
		 */
		@Override
		protected void onPreExecute() {
			pref.edit().putBoolean("waitHome", false).commit();
		}

		/**
		 * Runs off the main thread. The base URL comes from "urlgenerico" in the "news"
		 * preferences, with homeAndroid.php appended. A null jo is handled in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			is = WebServices.WebServicesRequest(activity.getSharedPreferences("news",
					Context.MODE_PRIVATE).getString("urlgenerico", "")
					+ "homeAndroid.php");
			if (is != null)
				Log.i("home", is.toString());
			jo = WebServices.getAll(is);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread: it stores the page fields and the photos, then builds the
			// views with popola().
			String foto = "";
			SharedPreferences.Editor editor = pref.edit();
			if (jo != null) {
				try {
					editor.putString("sottotitolo", jo.getString("Sottotitolo"));
					editor.putString("logoImg", jo.getString("LogoImg"));
					editor.putString("logo", jo.getString("Logo"));
					editor.putString("contenuto", jo.getString("Contenuto"));
					JSONArray ja = jo.getJSONArray("Foto");
					int length = ja.length();
					if (length > 0) {
						foto = ja.getString(0);
						Log.i("fotoHOME" + 0, ja.getString(0));
						// Joins the non-empty photo URLs with single spaces. For example, ["",
						// "a", "", "b"] takes "a" at index 1, skips index 2 and ends as "a b".
						for (int i = 1; i < length; i++) {
							if (!foto.equals("")) {
								if (!ja.getString(i).equals("")) {
									foto = foto + " " + ja.getString(i);
									Log.i("fotoHOME" + i, ja.getString(i));
								}
							} else {
								Log.i("fotoHOME" + i, ja.getString(i));
								foto = ja.getString(i);
							}
						}

					}
					editor.putString("homeUrls", foto);
					// A missing key anywhere above throws before commit. None of the values are
					// then saved, and aggiornaHome is set back to true so the next creation retries.
					if (!jo.getJSONArray("Schede").toString(0)
							.equals(""))
						editor.putString("schede", jo.getJSONArray("Schede").toString(0).replace("\n", ""));
					editor.commit();
					Log.i("log", pref.getString("schede", "") + "prova");
					popola();

				} catch (JSONException e) {
					e.printStackTrace();
					pref.edit().putBoolean("aggiornaHome", true).commit();
				}

			} else {
				// With no response, a refresh is requested again on the next creation.
				pref.edit().putBoolean("aggiornaHome", true).commit();
			}

		}

	}

}
