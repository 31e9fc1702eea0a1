/*
 * Keeps a spinner and an image view in step with one image load. The spinner is shown when loading
 * starts and hidden on completion or failure, and a GONE image is revealed on completion.
 * Cancellation changes nothing.
 */
package com.bridelin.Perla;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ImageDisplay implements ImageLoadingListener {
	private ProgressBar spinner;
	private ImageView img;
	
	public ImageDisplay (ImageView img, ProgressBar spinner){
		this.img = img;
		this.spinner = spinner;
		
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
		

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if(spinner.getVisibility() == ProgressBar.VISIBLE)spinner.setVisibility(ProgressBar.GONE);
		// Only a GONE image is made visible. An INVISIBLE one stays hidden.
		if(img.getVisibility() == ImageView.GONE)img.setVisibility(ImageView.VISIBLE);

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if(spinner.getVisibility() == ProgressBar.VISIBLE)spinner.setVisibility(ProgressBar.GONE);

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if(spinner.getVisibility() == ProgressBar.GONE)spinner.setVisibility(ProgressBar.VISIBLE);

	}

	

}
