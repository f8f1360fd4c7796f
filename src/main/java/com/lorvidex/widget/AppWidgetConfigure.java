/*
 * Lets the user pick a city for a home-screen weather widget, either from the device's last known
 * location or from a search query, then stores that city and broadcasts the result. onCreate reads
 * the widget id from the launching intent and lists two rows: the stored position label and a
 * search entry. Either path sets the shared field q and posts message 3 to the handler, which
 * shows the progress dialog and starts a WeatherThread. The thread resolves q through
 * WeatherService and answers with message 2 (candidate cities), 1 (an error text) or 0 (done). The
 * static info and error_code fields are read back by SimAppWidgetProvider when it redraws a
 * widget.
 */
package com.lorvidex.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevex.support.DLog;
import com.lorvidex.BaseListActivity;
import com.lorvidex.R;
import com.lorvidex.model.ForecastInfo;
import com.lorvidex.service.WeatherService;
import com.lorvidex.support.DBHelper;
import com.lorvidex.support.SimUtil;
import com.google.ads.AdView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppWidgetConfigure extends BaseListActivity {
	public static final String TAG = "AppWidgetConfigure" ;
	/**
	 * Forecast shared process-wide through storeForecastInfo and loadForecastInfo; it stays null
	 * until something stores it.
	 */
	private static ForecastInfo info = null ;
	/**
	 * Last stored error code; loadErrorCode returns "E001" while this is null.
	 */
	private static String error_code = null ;
	private AdView adView;
	private TextView emptyView;
	private String field;	
	private String parent;
	private String str;
	private EditText vFindKey;
	private ImageButton vBtnClear;
	private TextView vHotTitle;
	private GridView vFindCityGrid;
	private TextView hotView;
	private ArrayList<DBHelper.City> list ;
	/**
	 * Keeps INVALID_APPWIDGET_ID when the activity is started without the widget id extra, and
	 * WeatherThread then takes the action_mgr branch instead of updating a widget.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private boolean isParent = true;
	private int type = 1;
	public static final String ACTION_CONFIGURE = "com.dratevex.action.configure" ;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle extras = getIntent().getExtras();
        
        DLog.test("onCreate weather "+TAG);
        // A widget host passes EXTRA_APPWIDGET_ID in the extras; without that key the invalid
        // default is kept.
        if (extras != null) {
        	mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // DEFAULT_KEYS_SEARCH_LOCAL makes typed keys start a local search, and onSearchRequested
        // opens the search box at once; a submitted query is handled when it reaches onNewIntent.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        onSearchRequested();
        setContentView(R.layout.act_find_city2);
        super.requestTitle(getString(R.string.weather_search));
		
        getApplicationContext();
		// Created here because the handler calls pd.show and pd.dismiss for every message it
		// receives.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading_weather));
		// Row 0 shows the label saved under "value" in the shared preferences, or the
		// auto-position string if none is saved; row 1 opens search. onListItemClick depends on
		// this order.
		String[] items = {getApplicationContext().getSharedPreferences("com.lorvidex", Context.MODE_PRIVATE).getString("value", getString(R.string.auto_position)), getString(R.string.weather_search)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,android.R.id.text1, items);
		getListView().setAdapter(adapter);
		DLog.test(getListView().isFocusable()+","+getListView().isFocusableInTouchMode());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DLog.test("keydown ");
		// Returning false leaves the menu key unconsumed; every other key gets the base class
		// handling.
		if(KeyEvent.KEYCODE_MENU == keyCode){
			return false ;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Each new lookup starts with dismissCity false, so the thread takes the city name from
		// the service result instead of from selectedCity.
		this.dismissCity = false;
		// Row 0 clears q, which tells WeatherThread to resolve the current location itself.
		if (position == 0) {
			q = null;
			handler.sendEmptyMessage(3);
		} else {
			onSearchRequested();
		}
	}

	boolean flag = false;

	private void handleSearchQuery(Intent queryIntent) {
		final String queryAction = queryIntent.getAction();
		// Only ACTION_SEARCH intents carry a query; any other action is ignored.
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			onSearch(queryIntent);
		}
	}
	public void click(View v){
		// Runs the same steps as message 3 but keeps the current q and dismissCity.
		pd.show();
		new WeatherThread().start();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		DLog.test("onNewIntent weather "+TAG);
		handleSearchQuery(intent);
	}

	/**
	 * Shared with WeatherThread: null means use the current location; otherwise it holds the typed
	 * search term or, after a dialog choice, element 1 of the chosen map entry.
	 */
	String q;
	/**
	 * Created on the UI thread, so WeatherThread posts here instead of touching views. Message 3
	 * starts a lookup, 2 shows the city dialog, 1 shows msg.obj as a toast, and any other value
	 * only dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==3){
				pd.show();
				new WeatherThread().start();
			}else if(msg.what==2){
				pd.dismiss();
				showSelectCityDialog((HashMap<String, String[]>)msg.obj);
			}else{
				if(msg.what==1){
					pd.dismiss();
					Toast.makeText(AppWidgetConfigure.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}else{
					pd.dismiss();
				}
			}
			}
	};
	
	ProgressDialog pd;
	private void onSearch(Intent intent) {
		String queryString = intent.getStringExtra(SearchManager.QUERY);
		// Null or blank queries do nothing; "  oslo " is trimmed to "oslo" before the lookup.
		if (queryString != null && queryString.trim().length() != 0) {

			// Without a network the thread is never started and the R.string.E001 text is shown.
			if (SimUtil.isNetworkAvailable(this)) {
				q = queryString.trim();
				handler.sendEmptyMessage(3);
			} else {
				Toast.makeText(this, R.string.E001, Toast.LENGTH_LONG).show();
			}
		}
	}


	private String selectedCity ;
	public void showSelectCityDialog(HashMap<String,String[]> cityMap){
		// Dialog labels are the map keys in iteration order, so the clicked index maps back to its
		// key; each value holds the display city at index 0 and the query for the second lookup at
		// index 1.
		Set<String> keys = cityMap.keySet() ;
		final String[] array = keys.toArray(new String[keys.size()]) ;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,android.R.id.text1, array) ;
		new AlertDialog.Builder(this).
		setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss() ;
				String key = array[whichButton] ;
				String[] result = cityMap.get(key) ;
				selectedCity = result[0] ;
				// With dismissCity true, WeatherThread keeps selectedCity as the widget's city and
				// q as its pinyin.
				dismissCity = true ;
				q = result[1] ;
   			 	handler.sendEmptyMessage(3);
			}
		}).setTitle("select city").create().show();

	}
	public static void storeForecastInfo(ForecastInfo _info){
		info = _info ;
	}
	public static ForecastInfo loadForecastInfo(){
		return info ;
	}

	
	public static void removeWidgetId(Context context,int widgetId){
		DBHelper.WidgetCode.removeWidgetId(widgetId);
	}
	public static List<DBHelper.WidgetCode> loadWidgets(Context context){
		return DBHelper.WidgetCode.loadWidgets(true) ;
	}
	
	public static String getDefaultCityPinyin(Context context){
		SharedPreferences sp = context.getSharedPreferences("com.lorvidex", Context.MODE_PRIVATE);
		String pinyin = sp.getString("com.lorvidex.widget_default_city", "shanghai") ;
		return pinyin ;
	}
	public static long storeCityPinyin(Context context,String pinyin ,int appWidgetId,String city){
		return DBHelper.WidgetCode.storeCityPinyin(pinyin, appWidgetId, city);
	}
	public static void storeErrorCode(String _error_code){
		error_code = _error_code ;
	}
	public static String loadErrorCode(){
		// Never returns null: "E001" is the fallback until storeErrorCode is called.
		return error_code != null ? error_code : "E001" ;
	}
	
	/**
	 * Background lookup. The service returns a HashMap for ambiguous matches, an error code such
	 * as "E002", or any other String for the resolved city name.
	 */
	public class WeatherThread extends Thread{
		@Override
		public void run() {
			 // Created up front but only sent on success, with an action that depends on whether a
			 // widget id was given.
			 Intent intent = new Intent() ;
			 // Location path: the address line found for the last known fix becomes the query; if
			 // none is found, the auto_failed string is posted as message 1 and the thread stops.
			 if(q==null){
				Location mCurrentLocation = null ;
				q = getAddress(getApplicationContext(),mCurrentLocation);
				if(q==null){
					int id = getResources().getIdentifier("auto_failed", "string", "com.lorvidex");
					handler.sendMessage(handler.obtainMessage(1,getResources().getString(id)));
					return ;
				}
			}
			// City and pinyin both start as the raw query and are replaced once the service
			// answers.
			DBHelper.WidgetCode widgetCode = new DBHelper.WidgetCode(0,q,q);
			Object _code = WeatherService.getForcaseInfo(widgetCode.getPinyin(),widgetCode.list, dismissCity, SimUtil.Customilize.getHl(getApplicationContext()),false);
			// Several matches: the map goes to the dialog as message 2, and the user's pick starts
			// a second lookup.
			if(_code instanceof HashMap){
				handler.sendMessage(handler.obtainMessage(2,(HashMap<String,String[]>)_code));
			}else{
				String code = (String)_code ;
				// Message 0 dismisses the progress dialog before either outcome below, so both the
				// finish and the error toast run after it is gone.
				handler.sendEmptyMessage(0) ;
				// Strings made of "E" followed by digits are error codes; anything else is the
				// resolved city name.
				if(!code.matches("E\\d+")){
					if(!dismissCity){
						// First-pass lookup: the returned name becomes the city and the static
						// WeatherService.tmp_woeid, read right after the call, becomes the pinyin.
						widgetCode.setCity(code) ;
						widgetCode.setPinyin(WeatherService.tmp_woeid) ; 
						selectedCity = code ;
	  				}else{
	  					widgetCode.setCity(selectedCity) ;
						widgetCode.setPinyin(q) ; 
	  				}
					
					// Widget case: store the city under this id, broadcast
					// com.lorvidex.action.update with the WidgetCode, and return RESULT_OK
					// carrying the same id, as the widget host requires for a configure activity.
					if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						// Configure the database
						widgetCode.setWidget_id(mAppWidgetId);
						AppWidgetManager.getInstance(AppWidgetConfigure.this);
		           		intent.setAction("com.lorvidex.action.update");
						DBHelper.WidgetCode.storeCity(widgetCode.getPinyin(), widgetCode.getWidget_id() , widgetCode.getCity(), new Gson().toJson(widgetCode.list),0,-1L);
		           		
		           		intent.putExtra("error_code", "") ;
		           		intent.putExtra("widget_code", widgetCode);
		           		intent.putExtra("city", code);
		           		DLog.sys(TAG,"send intent " + intent );
                        AppWidgetConfigure.this.sendBroadcast(intent);
						
						// Make sure we pass back the original appWidgetId
						Intent resultValue = new Intent();
						resultValue.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								mAppWidgetId);
						setResult(RESULT_OK, resultValue);
						finish();
					}else{
						// No widget id: the city is stored under id 0 and the extra named
						// error_code carries the resolved city name in the action_mgr broadcast.
						intent.putExtra("error_code", code);
						intent.putExtra("widget_code", widgetCode);
		           		intent.setAction("com.lorvidex.action.action_mgr") ;
						DBHelper.WidgetCode.storeCity(widgetCode.getPinyin(), 0, widgetCode.getCity(), new Gson().toJson(widgetCode.list),0,-1L);
						
						AppWidgetConfigure.this.sendBroadcast(intent);
						DLog.sys(TAG, "send intent "+intent);
						finish();
					}
				}else{
					// 错误处理！
					int id = getResources().getIdentifier(code, "string", "com.lorvidex");
					handler.sendMessage(handler.obtainMessage(1,getResources().getString(id)));
				}
			}
		}
		
	}

	boolean dismissCity = false;
	public String getAddressClient(Location loc){
		String latCity = null ;
		Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		try {
			List<Address> addresses = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
	        if (addresses != null && addresses.size() > 0) {
	           Address address = addresses.get(0);
	           latCity = String.format(
	               "%s, %s, %s",
	               address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
	               address.getLocality(), address.getCountryName());
	        }
	    } 
	    catch (IOException e) {
	        Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
	        e.printStackTrace();
	    } 
	    catch (Exception e){
	    	e.printStackTrace();
	    }
		return latCity ;
	}
	/**
	 * Returns one address line for the given location, or for a cached fix when location is null,
	 * and null when no fix or no geocoder result is found; Geocoder blocks, which is why
	 * WeatherThread calls this off the UI thread.
	 */
	public String getAddress(Context ctx,Location location) {
		
			if(location==null){
				// Only cached last-known fixes are read, never a fresh one: first the best enabled
				// provider for fine accuracy and low power, then GPS, then network, each tried
				// only while location is still null.
				LocationManager locationManager =  (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);  
				Criteria criteria = new Criteria();    
				criteria.setAccuracy(Criteria.ACCURACY_FINE);    
				criteria.setAltitudeRequired(false);    
				criteria.setBearingRequired(false);    
				criteria.setCostAllowed(true);    
				criteria.setPowerRequirement(Criteria.POWER_LOW);    
				String provider = locationManager.getBestProvider(criteria, true);
				DLog.d("getBestProvider provider="+provider);
				// 获取Location    
				location = provider != null ? locationManager.getLastKnownLocation(provider) : null; 
				if(location==null&&locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
					// 从gps获取首次定位    
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					DLog.d("GPS_PROVIDER location="+location);
				}
				
				provider = LocationManager.NETWORK_PROVIDER;
				DLog.d("getProvider provider=NETWORK_PROVIDER");
				
				if(location==null&&locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					// 从NETWORK_PROVIDER获取首次定位    
					location = locationManager.getLastKnownLocation(provider); 
					DLog.d("NETWORK_PROVIDER location="+location);
				}
			}
			if(location==null){
				DLog.d(TAG,"any position failed") ;
				return null ;
			}

			DLog.sys(TAG, "getAddress location is "+location.getLatitude()+","+location.getLongitude()) ;
		    Geocoder geocoder = new Geocoder(ctx);
		    String strAddress = null ;
		    List<Address> places = null;
		    // Up to five geocoder calls, stopping at the first non-empty list; exceptions are
		    // swallowed, so a failed call just uses up one try. Two empty replies and a hit on the
		    // third make three calls.
		    int i = 5 ;
		    while(i-->0&& (places==null||places.size()==0)){
			    try {
			        places = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
			    } catch (Exception e) {
					e.printStackTrace();
			    }
			    DLog.d("places="+places);
		    }
		    if(places!=null&&places.size()>0){
			    strAddress = places.get(0).getAddressLine(places.get(0).getMaxAddressLineIndex() > 0 ? 1 : 0);
		    }
		    DLog.sys("getAddress result places="+strAddress);
		    return strAddress ;
	}
    public void onConnected(Bundle arg0) {
        // onConnected and onDisconnected only set flag and log.
        flag = true;
        Log.d(TAG,"onConnected");
    }

	 
    public void onDisconnected() {
        flag = false;
        Log.d(TAG,"onDisconnected");
    }
	
	
	@Override
	public void createActionView() {
	    super.createActionView(null,null,true);
	}
	
}
