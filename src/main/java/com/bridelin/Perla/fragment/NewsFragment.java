/*
 * Inflates a list and runs TaskNews. On a background thread, TaskNews reads news.php under the
 * stored base address and turns each JSON object into an ItemVetrina. Back on the main thread, it
 * hands the rows to NewsListAdapter. Any failure leaves the list empty, with no adapter.
 */
package com.bridelin.Perla.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridelin.Perla.ItemVetrina;
import com.bridelin.Perla.adapter.NewsListAdapter;
import com.bridelin.Perla.R;
import com.bridelin.Perla.web.WebServices;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news tab: the list from news.php, one NewsListAdapter row per news.
 */
public class NewsFragment extends Fragment {
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		list = (ListView) inflater.inflate(R.layout.list, container, false);
		new TaskNews(getActivity().getApplicationContext()).execute();
		return list;
	}

	private class TaskNews extends AsyncTask<Void, Void, ArrayList<ItemVetrina>> {
		private final Context context;

		TaskNews(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<ItemVetrina> doInBackground(Void... params) {
			// A connection failure or a non-200 answer gives a null stream. An unreadable body
			// gives a null string. Both end as null here.
			InputStream is = WebServices.WebServicesRequest(context.getSharedPreferences("news",
					Context.MODE_PRIVATE).getString("urlgenerico", "") + "news.php");
			String body = is == null ? null : WebServices.getAllString(is);
			if (body == null)
				return null;
			try {
				JSONArray ja = new JSONArray(body);
				ArrayList<ItemVetrina> items = new ArrayList<ItemVetrina>();
				// Every object needs Id, Titolo, Descrizione, Immagine and Speciale. A single
				// missing key throws JSONException and drops the whole list. Immagine becomes the
				// item's url.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					items.add(new ItemVetrina(jo.getString("Id"), jo.getString("Titolo"),
							jo.getString("Descrizione"), jo.getString("Immagine"),
							jo.getString("Speciale")));
				}
				return items;
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ItemVetrina> items) {
			// Null from any failure leaves the list without an adapter. isAdded skips a fragment
			// no longer attached, whose getActivity would be null.
			if (items != null && isAdded())
				list.setAdapter(new NewsListAdapter(getActivity(), items));
		}
	}
}
