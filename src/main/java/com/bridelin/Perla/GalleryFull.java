/*
 * Shows a full-screen, swipeable gallery of large images. Their URLs come from the
 * "urlsGalleryGrandi" entry in the "mypref" preferences, stored as a space-separated string, and
 * the gallery opens at the index given by the intent extra "id". The inner adapter inflates one
 * page per URL and passes that page's TouchImageView and spinner to display. display starts an
 * asynchronous load through the shared ImageLoader and shows or hides the spinner from the
 * listener callbacks. imageLoader is assigned only in the adapter's constructor, so display works
 * only after an adapter has been created, as onCreate does.
 */
package com.bridelin.Perla;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class GalleryFull extends Activity {
	private Activity activity;
	private Context context;
	private ImageLoader	imageLoader;
	private String[] urlGrandi;
	private ActionBar actionBar;
	private ViewPager viewPager;
	private SharedPreferences pref;
	private Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_full);
		
		// The default 0 opens the first image. ViewPager clamps an out-of-range index to the last
		// page.
		int image = getIntent().getIntExtra("id", 0);
		context = this;
		activity = this;
		
		actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		View homeIcon = findViewById(android.R.id.home);
        homeIcon.setVisibility(View.GONE);
        actionBar.setDisplayShowTitleEnabled(false);
 		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setCustomView(R.layout.actionbar_style);
		((TextView) findViewById(R.id.tab)).setText("Gallery");
		((TextView) findViewById(R.id.tab)).setTextColor(Color.parseColor("#ffffff"));
		
		// Mode 0 is Context.MODE_PRIVATE.
		pref = this.getSharedPreferences("mypref", 0);
		String s = pref.getString("urlsGalleryGrandi", "");
		// Splitting on single spaces turns "a b" into two URLs. An empty preference still yields
		// one empty string, so the pager then shows one page with an empty URL.
		urlGrandi = s.split(" ");
		
		display = getWindowManager().getDefaultDisplay();

		viewPager = (ViewPager) findViewById(R.id.pager);

		viewPager.setAdapter(new FullScreenImageAdapter(this));
		viewPager.setCurrentItem(image);
	}
	
	public class FullScreenImageAdapter extends PagerAdapter {
		
		private Context mContext;
		int mGalleryItemBackground;
		private DisplayImageOptions defaultOptions;
		public FullScreenImageAdapter(Context context) {
			mContext = context;
            // The TypedArray must be recycled once index 0 has been read, so that it returns to
            // the framework's pool.
            TypedArray attr = mContext.obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();
            // This sets the activity-level field that display uses.
            imageLoader = ImageLoader.getInstance();
            defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}
		
		@Override
		public int getCount() {
			return urlGrandi.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated with attachToRoot false and then added explicitly, because a
			// PagerAdapter must add its own page to the container.
			final View viewLayout = getLayoutInflater().inflate(
					R.layout.full, container, false);

			final ProgressBar spinner = (ProgressBar) viewLayout.findViewById(R.id.spinner);
			TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.img);
			// The position indexes urlGrandi directly. getCount returns urlGrandi.length, so it
			// stays in range.
			display(imgDisplay, urlGrandi[position], spinner);
			
			container.addView(viewLayout);

			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((RelativeLayout) object);
		}

	}
	
	/**
	 * Builds its own options on every call: memory and disk caching, RGB_565 at 2 bytes per pixel
	 * (a 1000x1000 image takes 2,000,000 bytes instead of 4,000,000), and a 0 ms fade, so the
	 * image appears at once.
	 */
	public void display(TouchImageView img, String url, final ProgressBar spinner){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
		.cacheInMemory(true).displayer(new FadeInBitmapDisplayer(0)).build();

		imageLoader.displayImage(url, img, defaultOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The spinner is hidden again once loading completes or fails.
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

			// A cancelled load leaves the spinner in whatever state it was in.
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				

			}
		});
	
	}

}
