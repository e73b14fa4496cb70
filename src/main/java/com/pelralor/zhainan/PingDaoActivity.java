/*
 * Lists rows scraped page by page from the web page named by the "url" extra, and opens
 * XiangxiActivity with a row's link when the row is tapped. MyAsyncTask fetches page number page
 * with Jsoup on a worker thread and turns each table row into a Movie. On the UI thread it then
 * appends them to movies, the same list MovieAdapter displays. The first finished load hides the
 * spinner, creates the adapter and adds an ad view, while later loads only notify the adapter.
 * While havenext holds, the list ends with a footer row, and tapping it starts the next load
 * unless one is already running.
 */
package com.pelralor.zhainan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.pelralor.zhainan.model.Movie;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PingDaoActivity extends Activity 
{
	List<Movie> movies = new ArrayList<Movie>();
	ListView listView;
	MovieAdapter adapter;
	/**
	 * Set from the Intent in onCreate; doInBackground appends "&page=" and the page number to it.
	 */
	static String htmlurl;
	RelativeLayout relativeLayout;
	/**
	 * Number of the next page to fetch; it starts at 1 and rises only after a successful parse.
	 */
	int page=1;
	MyAsyncTask mytask;
	LinearLayout ll;
	/**
	 * While true, the adapter adds a load-more footer row; it turns false once a fetched page is
	 * marked as the last one.
	 */
	boolean havenext=true;
	Animation ani1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mulu);
		htmlurl=getIntent().getStringExtra("url");
		listView= (ListView)findViewById(R.id.listView1);
		relativeLayout= (RelativeLayout)findViewById(R.id.relativeLayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position movies.size() exists only while havenext is true, and it is the footer
				// row.
				if(position==movies.size()){
					// Taps during a running load are ignored so the same page is not fetched
					// twice.
					if(!istaskrun()){
						TextView textview= (TextView)arg1.findViewById(R.id.textView4);
						textview.setText("正在加载...");
					    mytask = new MyAsyncTask();
					    mytask.execute(0);
					}
				}else{
					Movie movie =movies.get(position);
					Intent intent = new Intent();
					intent.setClass(PingDaoActivity.this, XiangxiActivity.class);
					intent.putExtra("url", movie.getUrl());
					PingDaoActivity.this.startActivity(intent);
				}
			}
		});
		ll= (LinearLayout)findViewById(R.id.LinearLayout02);
		ImageView iv=(ImageView)findViewById(R.id.loading_img);
		ani1=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.proess);
		iv.startAnimation(ani1);
	    // First load; later loads are started from the footer row.
	    mytask = new MyAsyncTask();
	    mytask.execute(0);
	}
	
	public boolean istaskrun(){
		// A task that has finished or been cancelled counts as not running, so a new one may
		// start.
		return mytask !=null && mytask.getStatus()==MyAsyncTask.Status.RUNNING&&!mytask.isCancelled();
	}
	
    @Override
    protected void onDestroy() {
        if(mytask!=null){
        	// cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
        	// so no rows are added after destruction.
        	mytask.cancel(true);
        }
    	super.onDestroy();
    }
	
	class MyAsyncTask extends AsyncTask<Integer, Integer, String>{
		// Filled on the worker thread and handed to the adapter's list and footer on the UI thread.
		List<Movie> loaded = new ArrayList<Movie>();
		boolean lastpage;
        @Override    
        protected void onPostExecute(String result) {
        	// Appends to the list the adapter already holds, so notifying the adapter is enough to
        	// show the new rows.
        	movies.addAll(loaded);
        	if(lastpage) havenext=false;
        	// A null adapter marks the first finished load: the spinner stops, the list gets its
        	// adapter, and an ad view is pinned to the bottom-left of the layout.
        	if(adapter==null){
        		ani1.cancel();
        		ll.setVisibility(View.INVISIBLE);
        		adapter=new MovieAdapter(PingDaoActivity.this);
			    adapter.setData(movies);
			    listView.setAdapter(adapter);
			    AdView  adView = new AdView(PingDaoActivity.this);
				RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, adView.getId());
				relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, adView.getId());
				relativeLayout.addView(adView, relLayoutParams);
            }else{
                adapter.notifyDataSetChanged();
            }    
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Stays null until a parse succeeds, and that is what ends the retry loop.
			Document doc = null;
			// Up to three attempts. An IOException leaves doc null, so the next pass retries;
			// after a success the next pass breaks. If all three fail, loaded stays empty and page
			// is unchanged.
			for(int k = 0; k < 3; k++){
	            if ( doc == null ) {
	              try {
	            	// Example: with a URL ending in ClassID=2 and page 3, this fetches
	            	// "...ClassID=2&page=3", with a 6000 ms timeout.
	            	doc = Jsoup.parse(new URL(htmlurl+"&page="+page), 6000);
	            	// Every tr inside any table on the page becomes one Movie.
	            	Elements trs= doc.select("table").select("tr");
	            	for(int i=0;i<trs.size();i++){
	            		Movie movie =new Movie();
	            		Elements tds = trs.get(i).select("td");
	            		// Cells are read by position: 0 name, 1 type, 2 area, 4 update date. A row
	            		// with fewer cells leaves the missing fields null; cells after the fifth are skipped.
	            		String[] temps=new String[5];
	            		for(int j=0;j<tds.size()&&j<temps.length;j++){
	            			if(j==0){
	            				// The first cell's first link gives the absolute detail URL that a
	            				// tap on the row opens; a cell without a link gives an empty one.
	            				movie.setUrl(tds.get(j).select("a[href]").attr("abs:href"));
	            			}
	            			String text =tds.get(j).text();
	            			temps[j]=text;
	            		}
	            		movie.setName(temps[0]);
	            		movie.setType(temps[1]);
	            		movie.setArea(temps[2]);
	            		movie.setUpdateDate(temps[4]);
	                    loaded.add(movie);		
	            	}
	            	// An element of class nullity whose text is the next-page label marks this
	            	// page as the last one.
	            	Elements els = doc.getElementsByClass("nullity");
	            	for (Element el : els) {
	            		if(el.text().equals("下一页")){
	            			lastpage=true;
	            		}
	            	}
	            	// Advanced only after a successful parse, so a failed load fetches the same
	            	// page again next time.
	            	page++;
	              } catch (IOException e) {
	                e.printStackTrace();
	              }
	            } else {
	              break;
	            }
	          }
			// onPostExecute ignores this value.
			return "0";
		}

    }
	
    class MovieAdapter extends BaseAdapter
    {
        private List<Movie> movies;
        Context context;
        private LayoutInflater mInflater;
        
        public  List<Movie> getMovie(){
        	return this.movies;
        }

        public void setData(List<Movie> movies)
        {
            this.movies = movies;
        }

        public MovieAdapter(Context context)
        {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            // Example: 20 movies with more pages give 21 rows, the last one being the footer; once
            // no pages remain there are 20.
            return this.movies == null ? 0 : havenext ? movies.size()+1:movies.size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            LineHolder movieHolder = null;
            if (convertView == null) {
                movieHolder = new LineHolder();
                convertView = mInflater.inflate(R.layout.movieline, null);
                movieHolder.name = (TextView) convertView.findViewById(R.id.textView1);
                movieHolder.type = (TextView) convertView.findViewById(R.id.textView2);
                movieHolder.area = (TextView) convertView.findViewById(R.id.textView3);
                movieHolder.more = (TextView) convertView.findViewById(R.id.textView4);
                convertView.setTag(movieHolder);
            } else {
                movieHolder = (LineHolder) convertView.getTag();
            }
            // The footer row shows only the load-more text; the activity's click handler
            // recognises the same position.
            if(movies.size()==position){
            	movieHolder.name.setText("");
            	movieHolder.type.setText("");
            	movieHolder.area.setText("");
            	movieHolder.more.setText("点击加载更多");
            	movieHolder.more.setVisibility(TextView.VISIBLE);
            }else{
	            Movie movie = movies.get(position);
	            movieHolder.name.setText(movie.getName());
	            movieHolder.type.setText(movie.getType());
	            movieHolder.area.setText(movie.getArea());
	            // Hidden in normal rows because a recycled view may have been a footer.
	            movieHolder.more.setVisibility(TextView.INVISIBLE);
            }

            return convertView;
        }
    }

    class LineHolder
    {
        public TextView name;
        public TextView type;
        public TextView area;
        public TextView more;
    }
}
