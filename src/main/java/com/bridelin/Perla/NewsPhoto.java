/*
 * Full-screen viewer for the picture URL passed in the "url" extra, drawn in a TouchImageView with
 * a spinner while it loads. The "id" extra is held only to be handed back. Selecting the home item
 * finishes the activity with result code 2 and the id under "MESSAGE", which NewsId reads in
 * onActivityResult to repopulate from its cache.
 */
package com.bridelin.Perla;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class NewsPhoto extends Activity{
	private ImageLoader imageLoader;
	private ActionBar actionBar;
	/**
	 * Not used for loading; kept only for the result intent built in onOptionsItemSelected.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.full);
		String url=getIntent().getStringExtra("url");
		id=getIntent().getStringExtra("id");
		actionBar= getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		View view =  findViewById(android.R.id.home);
		view.setVisibility(View.GONE);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setCustomView(R.layout.actionbar_style);
		((TextView)findViewById(R.id.tab)).setText("Shop");
		((TextView)findViewById(R.id.tab)).setTextColor(Color.parseColor("#ffffff"));
		TouchImageView img=(TouchImageView)findViewById(R.id.img);
		ProgressBar spinner = (ProgressBar)findViewById(R.id.spinner);
		imageLoader=ImageLoader.getInstance();
		display( img,  url,  spinner);
	}
	/**
	 * IN_SAMPLE_INT allows any integer sample size, not only powers of two, so the decoded bitmap
	 * can come closer to the view size; the other options match NewsId.display.
	 */
	public void display(TouchImageView img,String url, final ProgressBar spinner){

		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.displayer(new FadeInBitmapDisplayer(0))
		.build();


		imageLoader.displayImage(url, img, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The spinner is hidden when loading completes or fails; after a cancel it stays
				// visible.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item also reaches the return of true, so the selection counts as handled with
		// no action.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent();
			intent.putExtra("MESSAGE",id);
			// NewsId acts on request code 2 with a non-null intent and reads the id from
			// "MESSAGE", so both the extra key and the id value must stay in step with it.
			setResult(2,intent);
			finish();
			break;

		default:
			break;  
		}
		return true;
	}

}
