/*
 * Shows one news item whose key arrives in the "id" extra. onCreate looks for its JSON text in the
 * "mypref" preferences under "news"+id. When it is absent, TaskNews downloads it off the main
 * thread, stores it under that key and passes it to popola on the UI thread. popola fills the
 * title, HTML body and picture, and wires the attachment and share rows. Tapping the picture opens
 * NewsPhoto with request code 2, and onActivityResult takes the id sent back and repopulates from
 * the same cache; a failed parse removes the cache entry so the next open fetches again.
 */
package com.bridelin.Perla;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelin.Perla.web.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsId extends Activity {

	private ProgressBar spinner;
	private ImageLoader imageLoader;
	private ActionBar actionBar;
	private TextView tabTitle;
	private SharedPreferences sharedPreferences;
	private TextView titolo, contenuto;
	/**
	 * id is both the cache key suffix and the query parameter of the download; onActivityResult
	 * can replace it after NewsPhoto returns.
	 */
	private String id,tipo;
	private ImageView imageView;
	/**
	 * The three attachment rows stay visible only when their JSON field is non-empty; cont is made
	 * visible as the last step of a popola that parsed every key.
	 */
	private LinearLayout link,img,video,cont,mail,sms;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vetrina_id);
		tipo=getIntent().getStringExtra("tipo");
		imageView = (ImageView)findViewById(R.id.imm);

		titolo = (TextView)findViewById(R.id.categoria);
		contenuto = (TextView)findViewById(R.id.contenuto);

		spinner = (ProgressBar)findViewById(R.id.spinner);
		
		link = (LinearLayout)findViewById(R.id.allegatoLink);
		img = (LinearLayout)findViewById(R.id.allegatoImg);
		video = (LinearLayout)findViewById(R.id.allegatoVideo);
		mail= (LinearLayout)findViewById(R.id.cond_mail);
		
		sms= (LinearLayout)findViewById(R.id.cond_sms);

		cont = (LinearLayout)findViewById(R.id.cont);


		imageLoader = ImageLoader.getInstance();

		id = getIntent().getStringExtra("id");
		actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// The home icon view is hidden and the title turned off, so the action bar shows the
		// custom layout set below.
		View view = findViewById(android.R.id.home);
		view.setVisibility(View.GONE);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setCustomView(R.layout.actionbar_style);


		tabTitle = (TextView)findViewById(R.id.tab);
		sharedPreferences=getSharedPreferences("mypref",0);
		// An empty string doubles as "not cached", so an entry stored as empty text is downloaded
		// again.
		String item=sharedPreferences.getString("news"+id, "");

		// use the cached news if present, otherwise download it
		if(item.equals(""))
			new TaskNews().execute();
		else popola(item);


	}

	/**
	 * Keys are read in the order immagine, Titolo, Contenuto, LinkAllegato, VideoAllegato,
	 * ImmagineAllegato. The first missing one throws JSONException, leaving the views set before
	 * it filled and cont not made visible here.
	 */
	private void popola(String elemento){
		try {
			Log.i("vetrina","http://news.example/json/news.php?id="+id);
			// jo is final so the click listeners below can read it when tapped, long after popola
			// has returned.
			final JSONObject jo = new JSONObject(elemento);
			display(imageView, (String)jo.get("immagine"),null);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(v.getContext(),NewsPhoto.class);
					try {
						// NewsPhoto gets the picture URL and the current id; it returns the id
						// under "MESSAGE", which onActivityResult reads.
						i.putExtra("url", (String)jo.get("immagine"));
						i.putExtra("id", id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivityForResult(i, 2);
				}
			});

			titolo.setText((String)jo.get("Titolo"));
			contenuto.setText(Html.fromHtml((String)jo.get("Contenuto")));
			// On the cache path the spinner was never shown, so this only changes anything after
			// TaskNews ran.
			spinner.setVisibility(View.GONE);
			// For each attachment an empty string hides the row; any other value makes a tap open
			// it in the Web activity via goToUrl, rereading the URL from jo at click time.
			if(jo.getString("LinkAllegato").equals(""))
				link.setVisibility(View.GONE);
			else
				link.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							goToUrl(jo.getString("LinkAllegato"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			if(jo.getString("VideoAllegato").equals(""))
				video.setVisibility(View.GONE);
			else
				video.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							goToUrl(jo.getString("VideoAllegato"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			if(jo.getString("ImmagineAllegato").equals(""))
				img.setVisibility(View.GONE);
			else
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							goToUrl(jo.getString("ImmagineAllegato"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			mail.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					// ACTION_SENDTO with a bare "mailto:" matches only email apps. Subject and
					// body use the title and content as displayed at click time; for example,
					// title "Saldi" with "logo" preference "X" gives the subject "SALDI-X".
					Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

					shareIntent.putExtra(Intent.EXTRA_SUBJECT, titolo.getText().toString().toUpperCase()+"-"+sharedPreferences.getString("logo", ""));
					shareIntent.putExtra(Intent.EXTRA_TEXT, "Ciao! \nQuesto è interessante per te!  \n\n"+titolo.getText().toString().toUpperCase()+"\n"+contenuto.getText().toString()+"\n\n\n\nScarica l'app per maggiori informazioni:\nApp Store:"+sharedPreferences.getString("appstore","")+"\nPlay Store :"+sharedPreferences.getString("playstore","")); 

					try {
						startActivity(Intent.createChooser(shareIntent, "Send mail..."));

						Log.i("Finished sending email...", "");
					} catch (ActivityNotFoundException ex) {
						// Thrown when no activity handles the chooser intent; a short toast
						// reports it instead of the activity failing.
						Toast.makeText(NewsId.this, 
								"There is no email client installed.",Toast.LENGTH_SHORT).show();
					}
				}
			});
			sms.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					  Intent it = new Intent(Intent.ACTION_SEND);
					    // The title is cut to at most 100 characters: a 130-character title keeps
					    // its first 100, a 40-character one is kept whole. Only the "playstore"
					    // preference is appended.
					    it.putExtra(Intent.EXTRA_TEXT, "News!\n"+titolo.getText().toString().toUpperCase().substring(0, Math.min(titolo.getText().toString().length(), 100)) +"\nNew App:"+sharedPreferences.getString("playstore", "")); 
					    it.setType("text/plain");
					    startActivity(Intent.createChooser(it, "Share with"));
				}
			});
			cont.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
			// Removing the unparsable entry makes the next onCreate see "" and download afresh.
			sharedPreferences.edit().remove("news"+id).commit();
		}
	}
	
	/**
	 * Opens the in-app Web activity with the URL in the "url" extra, started from the application
	 * context.
	 */
	private void goToUrl (String url) {
		Intent intent = new Intent(getApplicationContext(),Web.class);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	public void display(ImageView img,String url, ProgressBar spinner){



		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and IN_SAMPLE_POWER_OF_2
		// decodes at 1/2, 1/4 and so on of full size. Images are kept in memory and on disk, and
		// the fade lasts zero milliseconds.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.displayer(new FadeInBitmapDisplayer(0))
		.build();


		// All listener callbacks are empty, so load success or failure changes nothing else on
		// screen.
		imageLoader.displayImage(url, img, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}
	/**
	 * elemento is written on the worker thread and read in onPostExecute; AsyncTask runs
	 * onPreExecute and onPostExecute on the UI thread, so only those touch views.
	 */
	public class TaskNews extends AsyncTask<Void, Void, Void> {

		String elemento;
		JSONObject jo;
		@Override
		protected void onPreExecute() {		
			spinner.setVisibility(View.VISIBLE);

		}
		protected Void doInBackground(Void... params) {
			
			
			// The base URL lives in a separate "news" preferences file under "urlgenerico"; with
			// id "7" the request is that base followed by "news.php?id=7".
			String url=getSharedPreferences("news", 0).getString("urlgenerico", "")+"news.php?id="+id;
	
			
			InputStream is= WebServices.WebServicesRequest(url);
			// A null stream leaves elemento null, so onPostExecute skips caching and popola and
			// the spinner shown in onPreExecute stays visible.
			if(is!=null){

				elemento=WebServices.getAllString(is);
			}

			return null;
		}
		protected void onPostExecute(Void a) {
			if(elemento!=null){
				// The text is cached before parsing. popola drops it again when it can't be shown,
				// so the next open downloads it anew. commit() writes synchronously.
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("news"+id, elemento);
				editor.commit();
				popola(elemento);
			}

		}

	}
	/**
	 * Request code 2 (NewsPhoto) replaces id with the returned "MESSAGE" extra and repopulates
	 * from the "news"+id entry. An absent entry yields "", which fails JSON parsing and is only
	 * logged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			// data is null when NewsPhoto ends without setResult, for example via the back key;
			// then nothing is repopulated.
			if(data!=null){
				id=data.getStringExtra("MESSAGE");
				String item=sharedPreferences.getString("news"+id, "");
				popola(item);
				
			}
		}
	}
}
