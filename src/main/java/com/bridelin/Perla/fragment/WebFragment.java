/*
 * Builds one WebView per page name stored in the fragment's arguments. It loads that name appended
 * to the base address urlgenerico from the news preferences.
 */
package com.bridelin.Perla.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridelin.Perla.R;

/**
 * Shows one of the backend's pages (menu.php, info.php) in a WebView.
 */
public class WebFragment extends Fragment {

	public static WebFragment newInstance(String pagina) {
		WebFragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("pagina", pagina);
		// The name travels in the arguments rather than in a field, because arguments survive the
		// system recreating the fragment.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView web = (WebView) inflater.inflate(R.layout.web, container, false);
		web.setWebViewClient(new WebViewClient());
		// With no urlgenerico stored, the bare page name is loaded.
		web.loadUrl(getActivity().getSharedPreferences("news", Context.MODE_PRIVATE)
				.getString("urlgenerico", "") + getArguments().getString("pagina"));
		return web;
	}
}
