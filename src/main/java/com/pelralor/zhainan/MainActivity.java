/*
 * Shows the home screen: a list of five channel rows, a five-page image banner with a title and
 * dot indicator, and five bottom buttons. Rows, bottom buttons and banner taps each open
 * PingDaoActivity with a listing URL in the "url" extra, and the top button opens SearchActivity.
 * Rows come from getMuluList through MuLuAdapter, and banner pages are ImageViews decoded from
 * assets in onCreate and served by MyAdapter. While the activity is started, a scheduled task
 * advances currentItem on a background thread and posts message 11 to mHandler, which moves the
 * pager on the UI thread. onPageSelected then brings the title, the dots and currentItem into line
 * with the shown page.
 */
package com.pelralor.zhainan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralor.zhainan.model.Mulu;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {
    private ListView listView;
    private ViewPager viewPager;
    private ImageButton set_ImageButton;
    private LinearLayout bottom1, bottom2, bottom3, bottom4, bottom5;
    private TextView title;
    private MyAdapter madapter;
    private String[] imagePaths;
    private String[] titles;
    private ArrayList<ImageView> images;
    private ArrayList<View> dots;
    /**
     * Written by ViewpagerTask on the scheduler thread and by onPageSelected on the UI thread; the
     * modulo in ViewpagerTask keeps it between 0 and imagePaths.length - 1.
     */
    private volatile int currentItem = 0;
    /**
     * Created in each onStart and shut down in each onStop, so the banner advances by itself only
     * between those calls.
     */
    private ScheduledExecutorService scheduledExecutorService;


    private List<Mulu> mulus = null;

    /**
     * Built during activity construction on the UI thread, so handleMessage runs there and may
     * touch the pager; 11 is the only message it acts on, and ViewpagerTask sends it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    viewPager.setCurrentItem(currentItem);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        set_ImageButton = (ImageButton) findViewById(R.id.title_set_bn);
        set_ImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SearchActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        listView = (ListView) this.findViewById(R.id.listView1);
        MuLuAdapter adapter = new MuLuAdapter(this);
        // The click handler indexes this same list by row position, so its order must match the
        // adapter's rows.
        mulus = getMuluList();
        adapter.setData(mulus);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	// The fifth row shows a notice toast and does not open its listing.
            	if(position==4){
            		Toast.makeText(MainActivity.this, "本功能下一个版本开放", Toast.LENGTH_SHORT).show();
            	}else{
	                Mulu mulu = mulus.get(position);
	                Intent intent = new Intent();
	                intent.setClass(MainActivity.this, PingDaoActivity.class);
	                // PingDaoActivity appends "&page=N" to this value, so the URL must already
	                // carry a query string.
	                intent.putExtra("url", mulu.getHtmlurl());
	                MainActivity.this.startActivity(intent);
            	}
            }
        });

        // These asset paths, the titles below and the five dots must stay the same length and
        // order: page i uses imagePaths[i], titles[i] and dots.get(i).
        imagePaths = new String[] {
            "img/top1.jpg",
            "img/top2.png",
            "img/top3.jpg",
            "img/top4.jpg",
            "img/top5.jpg"
        };
        titles = new String[] {
            "惊天魔盗团",
            "行尸走肉",
            "雷神2",
            "狄仁杰之神都龙王",
            "进击的巨人"
        };

        images = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < imagePaths.length; i++) {
            imageView = new ImageView(getApplicationContext());
            // If an asset cannot be opened the page still exists with an empty ImageView, so page
            // count stays equal to imagePaths.length.
            try {
            	InputStream in=getAssets().open(imagePaths[i]);
            	Bitmap bit=BitmapFactory.decodeStream(in);
            	in.close();
                imageView.setImageBitmap(bit);
            } catch (IOException e) {
                e.printStackTrace();
            }
            images.add(imageView);
            // The listener keeps the raw title; it is encoded only when the image is tapped.
            imageView.setOnClickListener(new TopclickListener(titles[i]));
        }

        // Dot i belongs to page i; onPageSelected indexes this list by page position.
        dots = new ArrayList<View>();
        dots.add(findViewById(R.id.dot_0));
        dots.add(findViewById(R.id.dot_1));
        dots.add(findViewById(R.id.dot_2));
        dots.add(findViewById(R.id.dot_3));
        dots.add(findViewById(R.id.dot_4));

        title = (TextView) findViewById(R.id.title);
        // The pager does not report a selection for the first page it shows, so the title for page
        // 0 is set here.
        title.setText(titles[0]);

        viewPager = (ViewPager) findViewById(R.id.vp);
        madapter = new MyAdapter();
        viewPager.setAdapter(madapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Dot currently highlighted; it starts at 0 to match the page shown first.
            int oldPosition = 0;
            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 2 to page 3 shows titles[3], highlights dot 3 and
                // resets dot 2. currentItem becomes 3, so the next automatic step goes to page 4.
                title.setText(titles[position]);
                dots.get(position).setBackgroundResource(R.drawable.home_img_ratio_selected);
                dots.get(oldPosition).setBackgroundResource(R.drawable.home_img_ratio);
                oldPosition = position;
                currentItem = position;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        bottom1 = (LinearLayout) findViewById(R.id.bottom1);
        bottom2 = (LinearLayout) findViewById(R.id.bottom2);
        bottom3 = (LinearLayout) findViewById(R.id.bottom3);
        bottom4 = (LinearLayout) findViewById(R.id.bottom4);
        bottom5 = (LinearLayout) findViewById(R.id.bottom5);
        // One listener serves all five buttons and tells them apart by view id.
        MyclickListener myclick = new MyclickListener();
        bottom1.setOnClickListener(myclick);
        bottom2.setOnClickListener(myclick);
        bottom3.setOnClickListener(myclick);
        bottom4.setOnClickListener(myclick);
        bottom5.setOnClickListener(myclick);
    }

    /**
     * Row order here is the on-screen order; the click handler intercepts the entry at index 4.
     */
    private List<Mulu> getMuluList() {
        List<Mulu> list = new ArrayList<Mulu>();
        Mulu mulu1 = new Mulu("电影频道", "看欧美大片，何必去电影院", R.drawable.img1,"http://www.dyzy.cc/index.asp?ClassID=1");
        Mulu mulu2 = new Mulu("剧场频道", "好剧一集一集播不停", R.drawable.img2,"http://www.dyzy.cc/index.asp?ClassID=2");
        Mulu mulu3 = new Mulu("动漫频道", "火影，巨人，冷笑话  - -", R.drawable.img3,"http://www.dyzy.cc/index.asp?ClassID=3");
        Mulu mulu4 = new Mulu("娱乐频道", "没事来笑一个吧", R.drawable.img4,"http://www.dyzy.cc/index.asp?ClassID=4");
        Mulu mulu5 = new Mulu("美女写真", "各种精彩你懂的", R.drawable.img5,"http://www.dyzy.cc/index.asp?ClassID=1");
        list.add(mulu1);
        list.add(mulu2);
        list.add(mulu3);
        list.add(mulu4);
        list.add(mulu5);
        return list;
    }

    class MuLuAdapter extends BaseAdapter
    {
        private List<Mulu> mulus;

        Context context;

        private LayoutInflater mInflater;

        public void setData(List<Mulu> mulus)
        {
            this.mulus = mulus;
        }

        public MuLuAdapter(Context context)
        {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            // Reports zero rows until setData has been called.
            return this.mulus == null ? 0 : this.mulus.size();
        }


        /**
         * Unused by this screen: getView and the click handler read rows straight from the list by
         * position.
         */
        public Object getItem(int position)
        {
            return null;
        }


        public long getItemId(int position)
        {
            return 0;
        }


        /**
         * Inflates a row only when there is no view to recycle. A recycled row brings back its
         * LineHolder from the tag, which avoids repeated findViewById calls.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LineHolder muluHolder = null;
            if (convertView == null) {
                muluHolder = new LineHolder();
                convertView = mInflater.inflate(R.layout.lanmuitem, null);
                muluHolder.name = (TextView) convertView
                        .findViewById(R.id.textview1);
                muluHolder.image = (ImageView) convertView.findViewById(R.id.home_img_looks);
                muluHolder.jieshao = (TextView) convertView.findViewById(R.id.textview2);
                convertView.setTag(muluHolder);
            } else {
                muluHolder = (LineHolder) convertView.getTag();
            }

            Mulu mulu = mulus.get(position);
            muluHolder.name.setText(mulu.getName());
            muluHolder.jieshao.setText(mulu.getJieshao());
            // Mulu carries a drawable resource id, which is applied as the row image's background.
            muluHolder.image.setBackgroundResource(mulu.getImage());
            return convertView;
        }
    }

    /**
     * Holds one row's child views; it is stored as that row view's tag.
     */
    class LineHolder
    {
        public TextView name;
        public TextView jieshao;
        public ImageView image;
    }

    /**
     * Each page is one of the prebuilt ImageViews, and instantiateItem returns that view as the
     * page key, so isViewFromObject only has to compare identity.
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Only detaches the view from the pager; the ImageView stays in images and is added
            // again when its position comes back.
            view.removeView(images.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(images.get(position));
            return images.get(position);
        }
    }

    class TopclickListener implements View.OnClickListener{
        private String s;
		public TopclickListener(String s) {
			super();
			this.s = s;
		}
		@Override
		public void onClick(View v) {
			// Percent-encodes the title so that non-ASCII text fits into the keyword query
			// parameter.
			String keyword=URLEncoder.encode(s);
	    	Intent intent = new Intent();
	        intent.setClass(MainActivity.this, PingDaoActivity.class);
	        intent.putExtra("url", "http://www.dyzy.cc/index.asp?keyword="+keyword);
	        MainActivity.this.startActivity(intent);

		}
    }

    class MyclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each bottom button maps to a fixed category id in the listing URL; a view with any
			// other id does nothing.
			if(v.getId()==R.id.bottom1){
		        Intent intent = new Intent();
		        intent.setClass(MainActivity.this, PingDaoActivity.class);
		        intent.putExtra("url", "http://www.dyzy.cc/index.asp?ClassID=10");
		        MainActivity.this.startActivity(intent);
			}
	    	else if(v.getId()==R.id.bottom2){
	    		 Intent intent = new Intent();
			        intent.setClass(MainActivity.this, PingDaoActivity.class);
			        intent.putExtra("url", "http://www.dyzy.cc/index.asp?ClassID=9");
			        MainActivity.this.startActivity(intent);
			}
	    	else if(v.getId()==R.id.bottom3){
	    		 Intent intent = new Intent();
			        intent.setClass(MainActivity.this, PingDaoActivity.class);
			        intent.putExtra("url", "http://www.dyzy.cc/index.asp?ClassID=8");
			        MainActivity.this.startActivity(intent);
			}
	    	else if(v.getId()==R.id.bottom4){
	    		 Intent intent = new Intent();
			        intent.setClass(MainActivity.this, PingDaoActivity.class);
			        intent.putExtra("url", "http://www.dyzy.cc/index.asp?ClassID=11");
			        MainActivity.this.startActivity(intent);
			}
	    	else if(v.getId()==R.id.bottom5){
	    		 Intent intent = new Intent();
			        intent.setClass(MainActivity.this, PingDaoActivity.class);
			        intent.putExtra("url", "http://www.dyzy.cc/index.asp?ClassID=7");
			        MainActivity.this.startActivity(intent);
			}		
		}
    	
    }
    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes the activity, and the key event still goes on to the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onDestroy(){
        finish();
        super.onDestroy();
    }

    /**
     * Runs on the scheduler's worker thread, so it only changes the index and leaves the pager
     * call to mHandler.
     */
    class ViewpagerTask implements Runnable {
        @Override
        public void run() {
            // Wraps around: from page 4 it goes to (4 + 1) % 5 = 0.
            currentItem = (currentItem + 1) % imagePaths.length;
            mHandler.sendEmptyMessage(11);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes after 6 seconds, then one every 5 seconds, until onStop shuts
        // the executor down.
        scheduledExecutorService.scheduleAtFixedRate(new ViewpagerTask(), 6, 5, TimeUnit.SECONDS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A shut-down executor cannot be reused, which is why onStart builds a new one each time.
        scheduledExecutorService.shutdown();
    }
}
