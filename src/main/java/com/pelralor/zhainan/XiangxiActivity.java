/*
 * Shows the details of one movie, whose page address comes in the "url" intent extra. onCreate
 * builds two tabs, hides the content and spins a loading image, then starts XXAsyncTask. The task
 * scrapes the page with Jsoup and downloads the poster on a worker thread; onPostExecute hides the
 * loader and fills the views, the link list and an ad view. Tapping a link starts an external
 * player by intent when its package is installed, and otherwise opens dialog 1. The movie and
 * bitmap fields are written by the worker, then read on the UI thread and released in onDestroy.
 */
package com.pelralor.zhainan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.pelralor.zhainan.model.Movie;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XiangxiActivity extends TabActivity {
	TabHost tabHost;
	RelativeLayout relativeLayout1;
	RelativeLayout relative1;
	private ImageView image;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private TextView textview6;
	private ListView listview;
	/**
	 * Written in doInBackground and read only after it returns, in onPostExecute and the click
	 * listener; AsyncTask orders these across the two threads.
	 */
	Bitmap bitmap;
	Movie movie;
	Animation ani1;
	LinearLayout ll;
	XXAsyncTask mytask;
	LinearLayout zzview; 
	LinearLayout ccview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_xiangxi);
		findView();
		ll=(LinearLayout)findViewById(R.id.LinearLayout02);
		ImageView iv=(ImageView)this.findViewById(R.id.loading_img);
		ani1 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.proess);
		iv.startAnimation(ani1);
		
		// Started after findView so every view onPostExecute touches already exists; the reference
		// is kept so onDestroy can cancel it.
		mytask = new XXAsyncTask();
		mytask.execute(0);
		
	}

	private void findView(){
		zzview = new LinearLayout(this);
		ccview = new LinearLayout(this);
		tabHost  = this.getTabHost(); 
		// Inflating into the tab content view first makes R.id.tabinfo1 and R.id.tabinfo2 exist,
		// which the later setContent calls look up by id.
		LayoutInflater.from(this).inflate(R.layout.xxinfo, tabHost.getTabContentView(), true);
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(150,44);
		ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(150,44);
		zzview.setLayoutParams(lp1);
		ccview.setLayoutParams(lp2);
		// Used only as the parent when inflating the indicators with attachToRoot false, so their
		// layout params resolve without adding them to it.
		RelativeLayout tw=(RelativeLayout)((LinearLayout)tabHost.getChildAt(0)).getChildAt(0);
		LinearLayout tabIndicator1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tabtop, tw, false);
		TextView tabTextView11 = (TextView) tabIndicator1.findViewById(R.id.play_text);
		tabTextView11.setText("剧情介绍");
		LinearLayout tabIndicator2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tabtop, tw, false);
		TextView tabTextView12 = (TextView) tabIndicator2.findViewById(R.id.play_text);
		tabTextView12.setText("分级列表");
		// "tab2" is added first, so it is tab index 0 and the one shown when the screen opens.
		tabHost.addTab(tabHost.newTabSpec("tab2") 
                .setIndicator(tabIndicator2)
                .setContent(R.id.tabinfo2)); 
		tabHost.addTab(tabHost.newTabSpec("tab1") 
                .setIndicator(tabIndicator1)
                .setContent(R.id.tabinfo1)); 
		relativeLayout1=(RelativeLayout)findViewById(R.id.relativeLayout1);
		relative1=(RelativeLayout)findViewById(R.id.relative1);
		image = (ImageView) findViewById(R.id.imageView1);
		textview1 = (TextView) findViewById(R.id.textView1);
		textview2 = (TextView) findViewById(R.id.textView2);
		textview3 = (TextView) findViewById(R.id.textView3);
		textview4 = (TextView) findViewById(R.id.textView4);
		textview6 = (TextView) findViewById(R.id.textView6);
		listview =(ListView) findViewById(R.id.listView1);
		// Both stay hidden until onPostExecute has data to show.
		relativeLayout1.setVisibility(View.INVISIBLE);
		tabHost.setVisibility(View.INVISIBLE);
	}

	/**
	 * Tries up to three times, but only a failed fetch triggers a retry; a missing element or
	 * short paragraph list ends the loop with what was read so far.
	 */
	public Movie getMovie(String url){
		Movie movie = new Movie();
		Document doc = null;
		for (int i = 0; i < 3 && doc == null; i++) {
			try {
				// Each attempt waits at most 6000 ms; "abs:src" gives the image address resolved
				// against the page URL.
				doc = Jsoup.parse(new URL(url), 6000);
				String s = doc.select("div.moviePic").first()
						.select("img").first().attr("abs:src");
				movie.setUrl(s);
				Elements eles =doc.select("div.movieDetail").first().select("p");
				List<String> tmplist=new ArrayList<String>();
				// Paragraph texts are kept in page order, which the fixed indices below rely on.
				for(Element el:eles)  tmplist.add(el.text());
				// Fixed indices into the detail paragraphs; fewer than nine paragraphs throws
				// IndexOutOfBoundsException, caught below.
				movie.setName(tmplist.get(0));
				movie.setType(tmplist.get(1));
				movie.setArea(tmplist.get(2));
				movie.setPlayer(tmplist.get(5));
				movie.setReleaseDate(tmplist.get(7));
				movie.setUpdateDate(tmplist.get(8));
				List<String> qvodurls=new ArrayList<String>();
				// Looks at every anchor on the page and keeps its visible text, not its href;
				// duplicates are kept in page order.
				for(Element el:doc.select("a")){
				if(el.text().startsWith("qvod://"))
					{qvodurls.add(el.text());}
				}
				movie.setQvod(qvodurls);
				// Fields are set one after another, so a failure partway leaves the earlier ones
				// filled and the later ones null.
				movie.setInfo(doc.select("div.movieContent").first().text());

			} catch (Exception e) {
				e.printStackTrace();
				}
		}
		return movie;
	}

	/**
	 * Returns null on any failure, including a null or malformed url, and when the stream cannot
	 * be decoded as an image.
	 */
	public static Bitmap getHttpBitmap(String url){
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL myFileURL = new URL(url);
			conn = (HttpURLConnection) myFileURL.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) { }
			if (conn != null) conn.disconnect();
		}
		return bitmap;
	}
	/**
	 * Returns false for a null or empty name; GET_UNINSTALLED_PACKAGES also lets packages still
	 * known with their data kept count as present.
	 */
	boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 builds a dialog; any other id gets null.
		switch (id) { 
		case 1: 
			return new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("亲，您还没有安装快播，不能快乐的播放，快去下载一个吧！")
			.setPositiveButton("下载",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Hands the address to whatever app handles ACTION_VIEW for it.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri
									.parse("http://m.apk.hiapk.com/#search:%E5%BF%AB%E6%92%AD/detail:1854761"));
							XiangxiActivity.this.startActivity(i);
						}
					})

					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								// Left empty; pressing the button still dismisses the dialog.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create(); 	 

		}
		return null;

	}
	

	
	 /**
	  * The Integer argument and the "0" result are never read; results travel through the outer
	  * movie and bitmap fields.
	  */
	 class XXAsyncTask extends AsyncTask<Integer, Integer, String> { 
	        public XXAsyncTask(){  	  

	        }	
	        @Override
	        protected String doInBackground(Integer... params) {  
	        	// A missing extra gives a null url, which getMovie's catch turns into an empty
	        	// Movie.
	        	String url=XiangxiActivity.this.getIntent().getStringExtra("url");	    							
				movie = getMovie(url);
				// When the page did not load, the image address is null and the bitmap ends up
				// null, which leaves the ImageView empty.
				bitmap = getHttpBitmap(movie.getUrl());	
	 			return "0";
	        }  
	        @Override
	        protected void onPostExecute(String result){	 
	        	ani1.cancel();
	 			ll.setVisibility(View.INVISIBLE);	
	 			relativeLayout1.setVisibility(View.VISIBLE);   
	 			tabHost.setVisibility(View.VISIBLE);
	 			image.setImageBitmap(bitmap);
				// Drops the first five characters of the name; a shorter name throws
				// StringIndexOutOfBoundsException. A page that did not load has no name.
				if (movie.getName() != null)
					textview1.setText(movie.getName().substring(5));
				// Measured after the substring, so for example a 20-character title is drawn at
				// size 16.
				if (textview1.getText().length()>18){				
					textview1.setTextSize(16);
				}
				textview2.setText(movie.getArea());
				textview3.setText(movie.getPlayer());
				textview4.setText(movie.getReleaseDate());
				QvodAdapter qa = new QvodAdapter(XiangxiActivity.this);
				// A null link list is allowed: the adapter then reports zero rows.
				qa.setQvod(movie.getQvod());
				listview.setAdapter(qa);
				textview6.setText(movie.getInfo());
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Checked on every tap, so a player installed after the screen opened is
						// found.
						if (checkApkExist(XiangxiActivity.this,
								"com.qvod.player") == true) {
							Intent playIntent = new Intent(
									"QvodPlayer.VIDEO_PLAY_ACTION");
							// The tapped row position indexes the same list given to the adapter,
							// so the row and the played address match.
							String url = movie.getQvod().get(arg2);
							playIntent.setDataAndType(Uri.parse(url),
									"video/*");
							playIntent.putExtra("play_position", 0);
							XiangxiActivity.this
									.startActivity(playIntent);
						} else {
							XiangxiActivity.this.showDialog(1);
						}
					}
				});
				// Created once per run of onPostExecute and pinned to the bottom left of
				// relative1.
				AdView adView = new AdView(XiangxiActivity.this);
				RelativeLayout.LayoutParams relLayoutParams = 
						new RelativeLayout.LayoutParams(
						            RelativeLayout.LayoutParams.FILL_PARENT,
						            RelativeLayout.LayoutParams.WRAP_CONTENT);
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, adView.getId());
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, adView.getId());
				relative1.addView(adView,relLayoutParams);
	        }  
	        @Override
	        protected void onProgressUpdate(Integer... values) {  
	        }  
	    
		 }
	 
		/**
		 * Rows reuse recycled views; the tag holds the row's TextView so findViewById runs only
		 * when a row is first inflated.
		 */
		class QvodAdapter extends BaseAdapter {
			private List<String> urls;
			Context context;
			private LayoutInflater mInflater;
			public void setQvod(List<String> urls){
				this.urls = urls;
			}
			public QvodAdapter(Context context) {
				this.context = context;
				mInflater = LayoutInflater.from(context);
			}
			@Override
			public int getCount() {
				return urls == null ? 0 : urls.size();
			}

			@Override
			public Object getItem(int arg0) {
				// getItem and getItemId carry no data; the click listener reads the list by
				// position instead.
				return null;
			}
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textview;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.urlitem, null);
					textview = (TextView) convertView.findViewById(R.id.play_text);
					convertView.setTag(textview);
				} else {
					textview = (TextView) convertView.getTag();
				}
				String str =urls.get(position);
				str=str.substring(0,str.length()-1);
				str=str.substring(str.lastIndexOf("|")+1);				
				textview.setText(str);
				return convertView;
			}

		}
		@Override 
		protected void onDestroy() { 
			// Recycling frees the pixel memory, so the bitmap must not be drawn again;
			// cancel(true) also stops onPostExecute from running after the activity is gone.
			if(bitmap!=null)
				bitmap.recycle();
			if(mytask!=null)
		    mytask.cancel(true);
		    super.onDestroy(); 
		} 
				
	 
}
