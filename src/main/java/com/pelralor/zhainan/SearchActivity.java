/*
 * Shows a search box above a list of past search terms, and opens each search in PingDaoActivity
 * as a keyword URL. The history is kept in a private SharedPreferences file: each key is a term
 * and each value is the time it was last searched. onCreate loads that file into datalist, newest
 * first. The button handler and the row-click handler change the preferences and datalist
 * together, so the two stay in step. The adapter draws datalist plus one trailing row that clears
 * the history.
 */
package com.pelralor.zhainan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {
	/**
	 * Name of the preferences file holding the history; every value in it must be a Long, because
	 * the sort casts each value to Long.
	 */
	String SEARCH_OLD = "searchold";
	
	EditText edittext;
	ImageView button;
	ListView listview;
	RelativeLayout relativeLayout;
	SearchAdapter sadapter;
	/**
	 * Each entry is {term String, Long millis}, ordered newest first.
	 */
	List<Object[]> datalist = new ArrayList<Object[]>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		edittext = (EditText) findViewById(R.id.editText1);
		button = (ImageView) findViewById(R.id.button1);
		listview = (ListView) findViewById(R.id.listView1);
		
		datalist.clear();
		SharedPreferences pre = getSharedPreferences(SEARCH_OLD, MODE_PRIVATE);
		Map<String, ?> maps = pre.getAll();
		for(Map.Entry<String, ?> entry : maps.entrySet()){
			datalist.add(new Object[]{entry.getKey(), entry.getValue()});
		}
		// newest search first
		Collections.sort(datalist, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] o1, Object[] o2) {
	            // The arguments are swapped, so the order is descending: with o1 at 100 and o2 at
	            // 200 it returns 1, and o2 comes first. It compares signs rather than casting the
	            // long difference to int.
	            long u1 = (Long)o2[1];
	            long u2 = (Long)o1[1];
	            return u1 - u2 > 0 ? 1 : (u1 - u2 == 0 ? 0 : -1);
			}
		});
		
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = edittext.getText().toString();
				// An empty box does nothing: nothing is saved and no search starts.
				if(!s.equals("")){
					Long l = System.currentTimeMillis();
					SharedPreferences pre = getSharedPreferences(SEARCH_OLD, MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					editor.putLong(s, l);
					// A term searched again leaves its old row, so it shows once, at the top.
					for(int i = datalist.size() - 1; i >= 0; i--){
						if(datalist.get(i)[0].equals(s)) datalist.remove(i);
					}
					// One oldest entry is evicted only when more than 7 remain, so starting at 8
					// gives 7 and then 8 after the insert below; the history stays at 8 or fewer.
					if(datalist.size() > 7){
						Object[] obs = datalist.remove(datalist.size() - 1);
						editor.remove((String)obs[0]);
					}
					// The new key and any evicted key are written in one commit, so the file
					// matches datalist.
					editor.commit();
					datalist.add(0, new Object[]{s, l});
					sadapter.notifyDataSetChanged();
					
					// Encodes the term so it is valid in the query string.
					s = URLEncoder.encode(s);
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this,
							PingDaoActivity.class);
					intent.putExtra("url", "http://www.dyzy.cc/index.asp?keyword="+s);
					startActivity(intent);
				}
			}
		});
		// The button listener above uses sadapter, which is safe only because clicks come after
		// onCreate has set it here.
		sadapter = new SearchAdapter(this);
		listview.setAdapter(sadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the extra last row clears the history
				if(position == datalist.size()){
					SharedPreferences pre = getSharedPreferences(SEARCH_OLD, MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					editor.clear();
					editor.commit();
					
					datalist.clear();
					sadapter.notifyDataSetChanged();
				}else{
					String s = (String) datalist.get(position)[0];
					s = URLEncoder.encode(s);
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this,
							PingDaoActivity.class);
					intent.putExtra("url", "http://www.dyzy.cc/index.asp?keyword="+s);
					startActivity(intent);
				}
			}
		});
		
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		 AdView bannerView = new AdView(this);
		 RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the ad banner to the bottom-left of the layout.
			relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, bannerView.getId());
			relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, bannerView.getId());
			relativeLayout.addView(bannerView, relLayoutParams);
	}
	
	class SearchAdapter extends BaseAdapter {
		Context context;
		public SearchAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// An empty history shows no rows at all, so the clear row is hidden too.
			if (datalist == null || datalist.size() == 0)
				return 0;
			return datalist.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The click handlers read datalist directly, so getItem and getItemId are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private LayoutInflater mInflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.searchline, null);
				textview = (TextView) convertView.findViewById(R.id.textView1);
				// The TextView is stored as the tag so recycled rows skip findViewById.
				convertView.setTag(textview);
			} else {
				textview = (TextView) convertView.getTag();
			}
			
			if(position == datalist.size()){
				// Label for the clear-history row.
				textview.setText("清除历史搜索记录");				
			}else{
				String str = (String) datalist.get(position)[0];
				textview.setText(str);
			}
			return convertView;
		}
	}
}
