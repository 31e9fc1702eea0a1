/*
 * Shows one entry whose key arrives in the "id" extra, following the same flow as NewsId with its
 * own keys. JSON text is cached in "mypref" under "scheda"+id, fetched by TaskVetrina from the
 * base URL plus "schede.php?id=" when missing, and rendered by popola into title, HTML body,
 * picture, attachment rows and share buttons. A parse failure removes the cache entry. No click
 * handler is set on the picture and no activity result is handled, so id keeps its value for the
 * activity's life.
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

public class SchedaId extends Activity {

	private TextView titolo,contenuto,tabTitle;
	private String tipo,id;
	private ImageView imageView;
	private LinearLayout link,img,video,cont,mail,sms;
	private ProgressBar spinner;
	private ImageLoader imageLoader;
	private SharedPreferences sharedPreferences;
    private ActionBar actionBar;
	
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
		// Concatenating with "" logs "null" rather than throwing when the extra is missing.
		Log.i("vetrinaid", id+"");
		
		
		
		actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		findViewById(android.R.id.home);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

	     actionBar.setCustomView(R.layout.actionbar_style);
		tabTitle = (TextView)findViewById(R.id.tab);
		sharedPreferences=getSharedPreferences("mypref",0);
		// An empty cached string counts as missing, so it triggers a download.
		String item=sharedPreferences.getString("scheda"+id, "");
		Log.i("vetrina",item);
		// use the cached entry if present, otherwise download it
		if(item.equals(""))
			new TaskVetrina().execute();
		else popola(item);

	}

	private void goToUrl (String url) {
		Intent intent = new Intent(getApplicationContext(),Web.class);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	public void display(ImageView img,String url, ProgressBar spinner){



		final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.displayer(new FadeInBitmapDisplayer(0))
		.build();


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
	private void popola(String item){
		// The spinner is hidden before parsing, so it is already gone even when the JSON proves
		// invalid.
		if(spinner.getVisibility()==View.VISIBLE)spinner.setVisibility(View.GONE);
		try {
		final JSONObject jo = new JSONObject(item);
		// Reading LinkAllegato first means a missing attachment key aborts popola before anything
		// is shown, and the entry is dropped.
		Log.i("prova",jo.getString("LinkAllegato").equals("")+" +");

		// Remaining keys are read in the order immagine, Titolo, Contenuto, VideoAllegato,
		// ImmagineAllegato; a missing later key leaves the earlier fields filled and cont not made
		// visible.
		display(imageView, (String)jo.get("immagine"),null);

		titolo.setText((String)jo.get("Titolo"));
		contenuto.setText(Html.fromHtml((String)jo.get("Contenuto")));
		// An empty value hides the attachment row; otherwise a tap opens the URL, reread from jo,
		// in the Web activity through goToUrl.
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
				Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

				// The subject is the upper-cased displayed title, "-", and the "logo" preference;
				// the body also appends the "appstore" and "playstore" preferences.
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, titolo.getText().toString().toUpperCase()+"-"+sharedPreferences.getString("logo", ""));
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Ciao! \nQuesto è interessante per te!  \n\n"+titolo.getText().toString().toUpperCase()+"\n"+contenuto.getText().toString()+"\n\n\n\nScarica l'app per maggiori informazioni:\nApp Store:"+sharedPreferences.getString("appstore","")+"\nPlay Store :"+sharedPreferences.getString("playstore","")); 

				try {
					startActivity(Intent.createChooser(shareIntent, "Send mail..."));

					Log.i("Finished sending email...", "");
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(SchedaId.this, 
							"There is no email client installed.",Toast.LENGTH_SHORT).show();
				}
			}
		});
		sms.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				  Intent it = new Intent(Intent.ACTION_SEND);
				    // Math.min caps the title at 100 characters: 130 characters keep the first
				    // 100, 40 are kept whole.
				    it.putExtra(Intent.EXTRA_TEXT, "News!\n"+titolo.getText().toString().toUpperCase().substring(0, Math.min(titolo.getText().toString().length(), 100)) +"\nNew App:"+sharedPreferences.getString("playstore", "")); 
				    it.setType("text/plain");
				    startActivity(Intent.createChooser(it, "Share with"));
			}
		});
		cont.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
			// Dropping the entry makes the next onCreate download it again.
			sharedPreferences.edit().remove("scheda"+id).commit();
		}
	}

	/**
	 * The spinner is shown on the UI thread, the download runs in doInBackground, and caching plus
	 * popola happen in onPostExecute only when text arrived.
	 */
	public class TaskVetrina extends AsyncTask<Void, Void, Void> {

		String elemento;
		JSONObject jo;
		@Override
		protected void onPreExecute() {		
			spinner.setVisibility(View.VISIBLE);

		}
		protected Void doInBackground(Void... params) {
			// The base URL comes from "urlgenerico" in the "news" preferences; id "12" gives that
			// base followed by "schede.php?id=12".
			String url=getSharedPreferences("news", 0).getString("urlgenerico", "")+"schede.php?id="+id;
			

			InputStream is= WebServices.WebServicesRequest(url);
			// On a null stream elemento stays null, so onPostExecute does nothing and the spinner
			// stays visible.
			if(is!=null){

				elemento=WebServices.getAllString(is);
			}

			return null;
		}
		protected void onPostExecute(Void a) {
			if(elemento!=null){
				// The text is stored before parsing. popola drops it again when it can't be shown,
				// so the next open downloads it anew.
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("scheda"+id, elemento);
				editor.commit();
				popola(elemento);
			}

		}

	}
}
