/*
 * Inflates a grid and starts a TaskGallery, which fetches gallery.php under the stored base
 * address off the main thread. The grid gets an adapter only once the url list arrives. Each cell
 * loads its image through ImageLoader, with ImageDisplay driving the cell's spinner. The stored
 * joined list and the click position together let GalleryFull show the same image.
 */
package com.bridelin.Perla.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bridelin.Perla.GalleryFull;
import com.bridelin.Perla.ImageDisplay;
import com.bridelin.Perla.R;
import com.bridelin.Perla.web.WebServices;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The gallery tab: a grid of the images from gallery.php. Their urls are stored, space-joined,
 * under "urlsGalleryGrandi" in "mypref", where GalleryFull reads them; a tap opens GalleryFull at
 * that position.
 */
public class GalleryFragment extends Fragment {
	/**
	 * Kept so that onPostExecute can set the adapter on the same view this fragment returned.
	 */
	private GridView grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		grid = (GridView) inflater.inflate(R.layout.grid, container, false);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GalleryFull.class);
				// The grid position is passed as an int. It indexes the space-joined url list
				// stored in mypref.
				intent.putExtra("id", position);
				startActivity(intent);
			}
		});
		// The task receives the application context, which it uses to read and write preferences
		// on the background thread.
		new TaskGallery(getActivity().getApplicationContext()).execute();
		return grid;
	}

	private class TaskGallery extends AsyncTask<Void, Void, String[]> {
		private final Context context;

		TaskGallery(Context context) {
			this.context = context;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// A network failure, a non-200 answer or an unreadable body all end as null. In that
			// case nothing is stored and the grid keeps no adapter.
			InputStream is = WebServices.WebServicesRequest(context.getSharedPreferences("news",
					Context.MODE_PRIVATE).getString("urlgenerico", "") + "gallery.php");
			String body = is == null ? null : WebServices.getAllString(is);
			if (body == null)
				return null;
			try {
				JSONArray ja = new JSONArray(body);
				String[] urls = new String[ja.length()];
				for (int i = 0; i < urls.length; i++)
					urls[i] = ja.getString(i);
				// Committed before the urls are returned, so the list is already saved when the
				// grid can be tapped. An empty array stores an empty string.
				context.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit()
						.putString("urlsGalleryGrandi", TextUtils.join(" ", urls)).commit();
				return urls;
			} catch (JSONException e) {
				// A body that is not a JSON array gives null, and the stored list is left as it
				// was.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] urls) {
			// isAdded skips a fragment that was detached while the request ran, because
			// getActivity would then be null.
			if (urls != null && isAdded())
				grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.image, urls) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// A recycled cell is reused, and only a missing one is inflated.
						if (convertView == null)
							convertView = getActivity().getLayoutInflater().inflate(
									R.layout.image, parent, false);
						ImageView img = (ImageView) convertView.findViewById(R.id.img);
						ProgressBar spinner = (ProgressBar) convertView.findViewById(R.id.spinner);
						// getItem returns the url at this position, so cell n shows the nth url
						// from gallery.php.
						ImageLoader.getInstance().displayImage(getItem(position), img,
								new ImageDisplay(img, spinner));
						return convertView;
					}
				});
		}
	}
}
