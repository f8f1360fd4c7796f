/*
 * Shows the saved widget entries from DBHelper.WidgetCode in a grid and lets the user add or
 * delete them. The list field feeds the adapter. initData reloads it from the database, and each
 * reload is followed by adapter.notify, which sets the mode and the pos count of extra cells and
 * then refreshes the grid. Normal mode (type 0) adds one trailing plus cell that opens
 * AppWidgetConfigure. Edit mode (type 1) drops that cell and shows a delete icon on each entry.
 * Long press, the edit action, the back key, the context menu, an activity result and an app
 * broadcast switch between these modes.
 */
package com.lorvidex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidex.model.ForecastInfo;
import com.lorvidex.support.DBHelper;
import com.lorvidex.widget.AppWidgetConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理项目activity
 */
@SuppressLint("NewApi")
public class MgrAct extends BaseActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	
	String TAG="MgrAct";
	GridView gv;
	FetchListAdapter adapter;
	/**
	 * 广播
	 */
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On this action the list is reloaded and the grid goes back to normal mode, so any
			// open edit mode is left.
			if (intent.getAction().equals("com.lorvidex.action.action_mgr")) {
				initData();
				adapter.notify(0);
			}
		};
	};
	
	/**
	 * Replaced, not refilled, by initData, so the adapter must read this field each time rather
	 * than keep its own reference.
	 */
	List<DBHelper.WidgetCode> list=new ArrayList<DBHelper.WidgetCode>();
	/**
	 * Number of extra cells after the entries: 1 for the plus cell in normal mode, 0 in edit mode.
	 * With 3 entries getCount gives 4 or 3.
	 */
	int pos=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestFlag("mgr");
		setContentView(R.layout.mgr_city);
		initData();
		
		gv= (GridView) findViewById(R.id.mgr_grid);
		adapter=new FetchListAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemLongClickListener(this);
		gv.setOnItemClickListener(this);
		registerForContextMenu(gv);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvidex.action.action_mgr");
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(br, filter);
	}
	
	/**
	 * 重写其返回键逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, back only leaves edit mode; otherwise it falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && adapter.type == 1) {
			adapter.notify(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setBarBg("title_bg_color");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	};
	
	/**
	 * 获取数据  
	 */
	public void initData() {
		// Clearing and notifying first makes the grid show an empty list before the new list
		// object is loaded. The adapter is still null when onCreate calls this, hence the check.
		// Callers then call adapter.notify to draw the new data.
		list.clear();
		if(adapter!=null)adapter.notifyDataSetChanged();
		list=DBHelper.WidgetCode.loadWidgets(false);//获取数据库所有实体  list保存adapter数据源
	}
	public void click(View v) {
	}

	/**
	 * title头处的编辑按钮(编辑模式)
	 */
	public void clickEdit() {
		// With no entries there is nothing to edit, so the toggle does nothing.
		if (list.isEmpty())
			return;

		if (adapter.type == 0)
			adapter.notify(1);
		else if (adapter.type == 1)
			adapter.notify(0);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only entry cells start edit mode; a long press on the plus cell is ignored.
		if (position < list.size()) // 长按项目进入编辑模式
			adapter.notify(1);
		return false;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		adapter.notify(0);
		super.onContextMenuClosed(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			// The target view's tag holds the entry's _id as a String, set in getView. Delete is
			// only offered for entry cells, so the tag is present here.
			AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			DBHelper.WidgetCode.deleteWidget(Integer.parseInt((String)aInfo.targetView.getTag()));
			initData();
			adapter.notify(1);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info.position < list.size()) {
			menu.add(0, 0, 0, "Delete");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the result code is, since the configure screen may have added an entry.
		initData();
		adapter.notify(0);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.findViewById(R.id.ivCityGridBg).requestFocus();
		// Only reachable in normal mode, where the cell at index list.size() is the plus cell.
		// With 3 entries that is position 3. The intent carries the same action string the
		// receiver listens for.
		if(position==list.size()){ //最后一个按钮 跳到添加城市页面
			Intent intent2 = new Intent(this,AppWidgetConfigure.class);
			intent2.setAction("com.lorvidex.action.action_mgr");
			startActivityForResult(intent2, 0);
		}
	}
	
	/**
	 * gridView适配器
	 */
	class FetchListAdapter extends BaseAdapter {
		/**
		 * Current mode, 0 normal or 1 edit, read by getView to decide whether delete icons show.
		 */
		int type=0;
		@Override
		public int getCount() {
			return list.size()+pos;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 通知adapter刷新数据
		 * @param type 模式 0表示 正常  1表示编辑模式
		 */
		public void notify(int type) {
			// Any value other than 0 or 1 is stored but leaves pos unchanged and does not refresh
			// the grid.
			this.type = type;
			if(type==1){
				pos=0;
				notifyDataSetChanged();
			}
			if(type==0){
				pos=1;
				notifyDataSetChanged();
			}
		}
		
		/**
		 * 以list数据进行填充
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call, so no visibility or tag from an earlier
			// cell carries over.
			View gridView=LayoutInflater.from(MgrAct.this).inflate(R.layout.city_manager_item_view,null);
			ImageView ivDeleteView=(ImageView) gridView.findViewById(R.id.ivDeleteView); //删除按钮
			ImageView ivPlus=(ImageView) gridView.findViewById(R.id.ivPlus);   //  加号按钮
			ImageView ivWeatherImg=(ImageView) gridView.findViewById(R.id.ivWeatherImg);//天气图片
			TextView tvCityName=(TextView) gridView.findViewById(R.id.tvCityName); //城市名
			TextView tvDescribe=(TextView) gridView.findViewById(R.id.tvDescribe);//天气文字描述
			TextView tvSyncTime=(TextView) gridView.findViewById(R.id.tvSyncTime);//刷新时间
			TextView tvTemperature=(TextView) gridView.findViewById(R.id.tvTemperature);//温度
			ProgressBar pbUpdateItem=(ProgressBar) gridView.findViewById(R.id.pbUpdateItem);//滚圈
				if(position<list.size()){
					DBHelper.WidgetCode wc=list.get(position);    //根据 position获取实体
					List<ForecastInfo> infos=wc.list;
					// An entry with no forecast yet shows the spinner and "Sync..." instead of
					// weather data.
					if(infos.isEmpty()){
						pbUpdateItem.setVisibility(View.VISIBLE);
						tvDescribe.setText("Sync...");
						
					}else{ //实体要不是空
						pbUpdateItem.setVisibility(View.INVISIBLE);
						// Only the first forecast in the entry's list is shown.
						ForecastInfo info=infos.get(0);   //取第一个天气信息
						tvTemperature.setText(info.getTemper());
						tvDescribe.setText(WeatherManager.getWeatherStrRes(info.getIcon(),info.getCondition()));
						tvSyncTime.setText(wc.ago);
						ivWeatherImg.setVisibility(View.VISIBLE);
						tvCityName.setVisibility(View.VISIBLE);
						tvDescribe.setVisibility(View.VISIBLE);
						tvSyncTime.setVisibility(View.VISIBLE);
						tvTemperature.setVisibility(View.VISIBLE);
						ivWeatherImg.setImageResource(WeatherManager.getWeatherRes(info.getIcon()));
					}
					tvCityName.setText(wc.getCity());
					tvCityName.setVisibility(View.VISIBLE);
					ivPlus.setVisibility(View.INVISIBLE);
					if(type==1){ //编辑模式
						ivDeleteView.setVisibility(View.VISIBLE);
						// The id is kept as a String tag so the click handler can parse it back
						// for deleteWidget.
						ivDeleteView.setTag(wc._id+"");
						ivDeleteView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String id=(String) v.getTag();
								DBHelper.WidgetCode.deleteWidget(Integer.parseInt(id));
								initData();
								// After a delete the grid stays in edit mode, so further entries
								// can be removed.
								adapter.notify(1);
							}
						});
					}else{
						ivDeleteView.setVisibility(View.INVISIBLE);
					}
					gridView.setTag(wc._id+"");
				}else{
					// The cell past the last entry is the plus cell: only the plus icon stays
					// visible.
					ivPlus.setVisibility(View.VISIBLE);
					ivWeatherImg.setVisibility(View.INVISIBLE);
					tvCityName.setVisibility(View.INVISIBLE);
					tvDescribe.setVisibility(View.INVISIBLE);
					tvCityName.setVisibility(View.INVISIBLE);
					tvSyncTime.setVisibility(View.INVISIBLE);
					tvTemperature.setVisibility(View.INVISIBLE);
					ivDeleteView.setVisibility(View.INVISIBLE);
				}
				gridView.requestFocus();
				return gridView;
		}
	}
 
	/**
	 * 顶部导航栏 添加按钮
	 */
	@Override
	public void createActionView() {
		// The three arrays are paired by index: drawable, title and tag for the edit button and
		// the add button.
		int [] drawables=new int[]{R.drawable.content_edit,R.drawable.add_to_queue};
		String[] titles=new String[]{getString(R.string.weather_edit),getString(R.string.weather_mgr)};
		String [] tags=new String[]{"edit","queue"};
		createActionView(drawables, titles, tags, true);
	}
}
