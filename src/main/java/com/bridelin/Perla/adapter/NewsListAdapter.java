/*
 * Feeds a news list: each ItemVetrina in the given list becomes a row showing its title, HTML
 * description, a remote preview image and a marker for special items. Tapping a row adds the
 * item's id to the "letti" string set in the "news" preferences and opens NewsId with the row's
 * title and the item's id. Images go through the shared ImageLoader via display(), whose listener
 * swaps a progress bar and the image view while loading. Positions double as item ids, and every
 * row uses the same view type.
 */
package com.bridelin.Perla.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridelin.Perla.ItemVetrina;
import com.bridelin.Perla.NewsId;
import com.bridelin.Perla.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NewsListAdapter implements ListAdapter {
	
	private ArrayList<ItemVetrina> itemVetrinas;
	private Context context;
	private SharedPreferences preferencesNews;
	
	public NewsListAdapter(Context context,ArrayList<ItemVetrina> itemVetrinas) {
		this.context = context;
		this.itemVetrinas = itemVetrinas;
		// Opened once here; the click handlers of every row read and write the "letti" set through
		// this field.
		this.preferencesNews=this.context.getSharedPreferences("news", Context.MODE_PRIVATE);
	}
	@Override
	public int getCount() {
		return itemVetrinas.size();
	}
	@Override
	public Object getItem(int i) {
		return itemVetrinas.get(i);
	}
	@Override
	public long getItemId(int i) {
		// The position is the id, which is why hasStableIds reports false.
		return i;
	}
	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		
		final  ItemVetrina itemVetrina = (ItemVetrina) getItem(i);
		
		// A recycled row is reused as given, so everything below, including the click listener, is
		// set again on each call. The row may have shown another item, and the listener has to
		// capture the current itemVetrina.
		if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_vetrina, null);
        }

        // mark the news as read and open its detail page when the row is clicked
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                Intent intent = new Intent(v.getContext(), NewsId.class);
                Set<String> letti=new HashSet<String>();
                // The stored set, or the empty default when "letti" is absent, is copied before the
                // id is added, so the preferences see a changed set and write it. Adding an id
                // already in the set leaves it unchanged.
                letti=new HashSet<String>(preferencesNews.getStringSet("letti", letti));
                letti.add(itemVetrina.getId());
                preferencesNews
                .edit()
                .putStringSet("letti", letti).commit();
                Log.i("letti",letti.toString());
                v.setBackgroundResource(R.drawable.shape2);
                // The title is read back from the row's TextView, which getView filled from
                // getTitolo().
                CharSequence title = ((TextView) v.findViewById(R.id.title))
                        .getText();
               
                intent.putExtra("titolo", title);
                intent.putExtra("id", itemVetrina.getId());
                
                Log.i("newsid", itemVetrina.getTitolo());
                v.getContext().startActivity(intent);
            }
        });
        view.setBackgroundResource(R.drawable.shape2);
     // set title to the row
        ((TextView) view.findViewById(R.id.title)).setText(itemVetrina
                .getTitolo());

        // set descritpion to the row
        ((TextView) view.findViewById(R.id.description)).setText(Html
                .fromHtml(itemVetrina.getDescr()));

        // load the preview image
        ImageView imageView = (ImageView) view.findViewById(R.id.immagine_vetrina);
        ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.bar);
        display(imageView, itemVetrina.getUrl(),progressBar);
        // Both branches are needed because a recycled row may still carry VISIBLE from a special
        // item. Only the exact string "1" counts as special.
        if(itemVetrina.getSpeciale().equals("1")){
        	view.findViewById(R.id.speciale).setVisibility(View.VISIBLE);
        }
        else{
        	view.findViewById(R.id.speciale).setVisibility(View.GONE); 
        }
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType always returns 0, and the list rejects counts below 1
		return Math.max(1, itemVetrinas.size());
	}
   
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public boolean isEnabled(int i) {
		return true;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {}
	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}
	@Override
	public int getItemViewType(int i) {
		return 0;
	}
	
	/**
	 * The options reset the view before loading, scale to fit the view exactly, decode as RGB_565,
	 * cache on disc and in memory, and fade in over 0 ms. The listener shows the spinner and hides
	 * the image while loading. On success it swaps them back; on failure it only hides the
	 * spinner, so the image view stays GONE.
	 */
	public void display(final ImageView img,String url, final ProgressBar spinner){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	    .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
	    .cacheOnDisc(true).cacheInMemory(true).displayer(new FadeInBitmapDisplayer(0))
	    .build();
		ImageLoader.getInstance().displayImage(url, img,defaultOptions,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
		         spinner.setVisibility(View.VISIBLE);
		         img.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{ spinner.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			spinner.setVisibility(View.GONE);
	        img.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		   
	}
}
