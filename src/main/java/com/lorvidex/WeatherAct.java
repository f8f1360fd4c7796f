/*
 * Shows one swipeable weather page per saved widget entry. Entries are loaded from
 * DBHelper.WidgetCode.loadWidgets in onResume, and a dot indicator and the title follow the
 * selected page. Each page view is inflated, tagged with its city name and filled by viewIndex,
 * and MyPagerAdapter serves these views from mListViews. currentIndex, codes and city are shared
 * state: onPageSelected, onNewIntent and a launching city_name extra move the selection, while
 * refresh and getShare act on the entry at currentIndex. A refresh starts WeatherService with the
 * action the registered receiver listens for, and the receiver then redraws the matching page or
 * shows an error toast.
 */
package com.lorvidex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevex.lib.DotLinearLayout;
import com.dratevex.support.DLog;
import com.lorvidex.model.ForecastInfo;
import com.lorvidex.service.WeatherService;
import com.lorvidex.support.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherAct extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = "WeatherAct";

	private LinearLayout infoLayout;// 主布局

	ViewPager myViewPager; // 定义ViewPager对象　
	MyPagerAdapter myAdapter;// 定义适配器

	/**
	 * Kept in the same order as codes, so a pager position is also an index into codes.
	 */
	ArrayList<View> mListViews; // 每个城市一页的View列表
	/**
	 * Position of the shown page; it indexes both mListViews and codes, and onResume resets it to
	 * 0 when it falls outside codes.
	 */
	int currentIndex = 0;

	public void bindView(LinearLayout ll, View view, ForecastInfo info) {
	}

	/**
	 * Shown by refresh and dismissed by the broadcast receiver when WeatherService answers.
	 */
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestFlag("weather");
		setContentView(R.layout.main);

		infoLayout = (LinearLayout) this.findViewById(R.id.main_info);
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		myViewPager.setOnPageChangeListener(this);
		mListViews = new ArrayList<View>();
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading_weather));

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvidex.action.action_mgr1");
		// Registered here and unregistered in onDestroy, so replies are received for the whole
		// life of the activity, including while paused.
		registerReceiver(br, filter);

		// City to show first; onResume selects the page whose entry has this city.
		city = getIntent().getStringExtra("city_name");
		DLog.sys(TAG, "get intent city=" + city);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Entries are reloaded and every page is rebuilt on each resume, so changes made in other
		// screens appear on return.
		codes = DBHelper.WidgetCode.loadWidgets(false);

		mListViews.clear();
		DLog.test("onResume codes size="+codes.size());

		
		
		int index =0;
		// Clamps a stale index from an earlier load; for example, 3 after the list shrank to 2
		// entries becomes 0.
		if( currentIndex <0 || currentIndex>=codes.size())
			currentIndex=0;
		for (DBHelper.WidgetCode code : codes) {
			// When several entries share the city, the last one wins, because the loop keeps
			// overwriting currentIndex.
			if(city!=null && city.equals(code.getCity())){
				currentIndex = index;
			}
			
			View view = LayoutInflater.from(this).inflate(
					R.layout.main_group_item, null);
			List<ForecastInfo> infos = code.list;
			
			// The city tag lets the broadcast receiver find this page again with findViewWithTag.
			view.setTag(code.getCity());
			viewIndex(infos, view, code.getCity());
			mListViews.add(view);
			index++;
		}
		
		
		// A new adapter is set so the pager picks up the rebuilt view list.
		myAdapter = new MyPagerAdapter();
		myViewPager.setAdapter(myAdapter);// 绑定适配器
		if (!mListViews.isEmpty()) {
			myViewPager.setCurrentItem(currentIndex);
		} else {
			// With no entries, the title is only the app name followed by a space.
			setCity("");
		}
		((DotLinearLayout) findViewById(R.id.dot_img)).setDotNum(codes.size(),
				currentIndex);

		// The first page's title is set here; pages reached by paging get their title in
		// onPageSelected.
		if (!codes.isEmpty()&&currentIndex==0) {
			setCity(codes.get(0).getCity());
		}
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
	
		setContentBg("bg_na");

	}

	@SuppressLint("NewApi")
	public void setCity(String city) {
		// Stored so that getShare can append the city to the shared text.
		this.city = city;
		requestTitle(getString(R.string.app_name) + " " + city);

	}

	List<DBHelper.WidgetCode> codes;

	@Override
	public void createActionView() {
		// The four arrays are parallel: entry i of drawables, titles and tags describes the same
		// action button.
		int[] drawables = { R.drawable.title_city, R.drawable.title_update,
				R.drawable.skin_cloud, R.drawable.ic_title_share_default };
		String[] titles = { getString(R.string.weather_mgr),
				getString(R.string.weather_refresh),
				getString(R.string.weather_skin),
				getString(R.string.weather_share) };
		String[] tags = { "mgr", "refresh", "skin", "share" };
		createActionView(drawables, titles, tags, false);

	}

	/**
	 * Builds share text from the entry at currentIndex. Forecast 0 comes first, with its current
	 * temperature and update time, then a separator and forecast 2 with low/high. Forecast 1 is
	 * skipped and the loop stops after 2. The city and today's date close the text, even when
	 * codes is empty.
	 */
	public String getShare() {
		String ret = "";
		if (codes != null && !codes.isEmpty()) {
			int m = 0;
			DBHelper.WidgetCode code = codes.get(currentIndex);
			for (ForecastInfo info : code.list) {
				if (m == 0) {
					ret += String
							.format(getString(R.string.format_weather),
									WeatherManager.getWeatherStrRes(info
											.getDay_of_week().trim(), "null"),
									info.getTemper(),
									WeatherManager.getWeatherStrRes(
											info.getIcon(),
											info.getCondition()))
							+ "\n("
							+ getString(R.string.weather_refresh)
							+ ":"
							+ info.getPub() + ")";
				} else if (m == 2) {
					ret += "\n -----------------";
					ret += "\n"
							+ String.format(
									getString(R.string.format_weather),
									WeatherManager.getWeatherStrRes(info
											.getDay_of_week().trim(), "null"),
									info.getLow() + "/" + info.getHigh(),
									WeatherManager.getWeatherStrRes(
											info.getIcon(),
											info.getCondition()));

					break;
				}
				m++;
			}
		}
		ret += "\n" + city + "\n -"
				+ new SimpleDateFormat("MM/d,E").format(new Date());
		return ret;
	}

	/**
	 * Handles WeatherService replies: widget_code carries the refreshed entry, and error_code
	 * decides between redrawing and a toast.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.lorvidex.action.action_mgr1")) {
				DLog.e("onReceive ACTION_MGR");
				pd.dismiss();

				DBHelper.WidgetCode code = (DBHelper.WidgetCode) intent
						.getSerializableExtra("widget_code");
				String errorCode = intent.getStringExtra("error_code");
				DLog.e("currentIndex=" + currentIndex + ",weather code="
						+ errorCode);

				// A code starting with E is the name of a string resource holding the message. Any
				// other code counts as success, and the page tagged with the entry's city is
				// redrawn with the new forecasts.
				if (!errorCode.startsWith("E")) {
					viewIndex(
							code.list,
							myViewPager.findViewWithTag(code.getCity()),
							code.getCity());
				} else {
					int res = context.getResources().getIdentifier(errorCode,
							"string", "com.lorvidex");
					Toast.makeText(context, context.getString(res),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	/**
	 * Fills one page. The first forecast drives the large current panel, and entries 1 to 3 fill
	 * the three small panels main_0 to main_2. An empty list hides the main_info block instead.
	 */
	public void viewIndex(List<ForecastInfo> infos, View view, String city) {
		if (infos.isEmpty()) {
			view.findViewById(R.id.main_info).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.main_info).setVisibility(View.VISIBLE);
			// Entry 0 holds current conditions. Its temperature falls back to getHigh when
			// getTemper is null. The date field ends up showing today's date, because a later
			// setText overwrites the day of week.
			ForecastInfo info = infos.get(0);
			setColor((TextView) view.findViewById(R.id.main_temper),
					"condition_color");
			setColor((TextView) view.findViewById(R.id.main_date),
					"condition_color");
			setColor((TextView) view.findViewById(R.id.main_condition),
					"condition_color");
			setColor((TextView) view.findViewById(R.id.main_date),
					"condition_color");
			setSrc((ImageView) view.findViewById(R.id.main_temper_img),
					info.getIcon());

			setColor((TextView) view.findViewById(R.id.main_hum),
					"condition_color");
			setColor((TextView) view.findViewById(R.id.main_vis),
					"condition_color");
			setColor((TextView) view.findViewById(R.id.main_speed),
					"condition_color");

			((TextView) view.findViewById(R.id.main_temper)).setText(info
					.getTemper() != null ? info.getTemper() : info.getHigh());

			((TextView) view.findViewById(R.id.main_date)).setText(info
					.getDay_of_week());
			((TextView) view.findViewById(R.id.main_condition))
					.setText(WeatherManager.getWeatherStrRes(info.getIcon(),
							info.getCondition()));

			((TextView) view.findViewById(R.id.main_date))
					.setText(new SimpleDateFormat("MM/d,E").format(new Date()));
			((TextView) view.findViewById(R.id.main_pub)).setText(info.getPub());
			((TextView) view.findViewById(R.id.main_area)).setText(city);
			((TextView) view.findViewById(R.id.main_hum)).setText(String
					.format(getString(R.string.x_hum), info.getHumidity()));
			((TextView) view.findViewById(R.id.main_vis)).setText(String
					.format(getString(R.string.x_vis), info.getVisibility()));
			((TextView) view.findViewById(R.id.main_speed)).setText(String
					.format(getString(R.string.x_speed), info.getWind_speed()));

			// Panel ids are looked up by name: m=1 reads entry 1 into main_0, and m=3 reads entry
			// 3 into main_2.
			for (int m = 1; m <= 3; m++) {
				ForecastInfo inf = infos.get(m);
				int id = getResources().getIdentifier("main_" + (m - 1), "id",
						"com.lorvidex");
				View t = view.findViewById(id);

				setColor((TextView) t.findViewById(R.id.main_week),
						"forcast_color");
				setColor((TextView) t.findViewById(R.id.main_lowhigh),
						"forcast_color");
				setColor((TextView) t.findViewById(R.id.main_wind),
						"forcast_color");
				setSrc((ImageView) t.findViewById(R.id.main_img), inf.getIcon());

				((TextView) t.findViewById(R.id.main_week))
						.setText(WeatherManager.getWeatherStrRes(inf
								.getDay_of_week().trim(), "null"));
				((TextView) t.findViewById(R.id.main_lowhigh))
						.setText(inf.getLow() + "/" + inf.getHigh());
				((TextView) t.findViewById(R.id.main_wind))
						.setText(WeatherManager.getWeatherStrRes(
								inf.getIcon(), inf.getCondition()));

			}
		}
	}

	/**
	 * Asks WeatherService to update the entry at currentIndex, and only when that index lies
	 * inside codes. The dialog shown here is closed by the receiver once the service broadcasts
	 * the same action back.
	 */
	public void refresh() {
		if (codes.size() > currentIndex) {
			pd.show();
			DBHelper.WidgetCode wc = codes.get(currentIndex);
			if (wc != null) {
				wc.setTempStatus(1);
				Intent intent = new Intent(this, WeatherService.class);
				intent.putExtra("widget_code", wc);
				intent.setAction("com.lorvidex.action.action_mgr1");
				startService(intent);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Moves to the page for the named city without rebuilding the pages.
		String cityName = intent.getStringExtra("city_name");
		DLog.sys(TAG, "new intent city=" + cityName);
		if (cityName != null) {
			// Loads entries when onResume has not filled codes yet.
			if (codes == null || codes.isEmpty())
				codes = DBHelper.WidgetCode.loadWidgets(false);
			int index = 0;
			for (DBHelper.WidgetCode code : codes) {
				if (code.getCity().equals(cityName))
					break;
				// If no entry matches, index ends equal to codes.size().
				index++;
			}
			if (!codes.isEmpty()) {
				myViewPager.setCurrentItem(index);
				((DotLinearLayout) findViewById(R.id.dot_img)).setDotNum(
						codes.size(), index);

			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps currentIndex, the dot indicator and the title in step with the page the user lands
		// on.
		currentIndex = arg0;
		((DotLinearLayout) findViewById(R.id.dot_img)).setDotNum(codes.size(),
				currentIndex);
		setCity(codes.get(arg0).getCity());

	}

	/**
	 * Serves the prebuilt views in mListViews. instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();// 返回数量
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// A failure while removing a page is printed and ignored, so paging continues.
			try {
				((ViewPager) container).removeView(mListViews.get(position));// 删除页卡
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getItemPosition(Object object) { // 返回POSITION_NONE使页卡在数据变化时重建
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; pages are rebuilt in onResume instead.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * City shown in the title; set from the launching intent and then by setCity.
	 */
	String city;
}
