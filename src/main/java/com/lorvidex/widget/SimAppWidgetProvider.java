/*
 * Handles home-screen widget lifecycle events and redraws one widget for a given state. System
 * update requests only start the weather service; deletions drop each widget's stored city through
 * AppWidgetConfigure; onEnabled and onDisabled switch the separate SimBroadcastReceiver component
 * on and off. updateAppWidget builds RemoteViews with a tap target that opens WeatherAct for the
 * city. For each of four actions it then sets the clock images and either the loading/error panel
 * or the forecast panel, reading the forecast and error code that AppWidgetConfigure keeps in
 * static fields.
 */
package com.lorvidex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.dratevex.support.DLog;
import com.lorvidex.R;
import com.lorvidex.WeatherAct;
import com.lorvidex.WeatherManager;
import com.lorvidex.model.ForecastInfo;
import com.lorvidex.support.SimUtil;

public class SimAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "SimAppWidgetProvider" ;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		DLog.sys(TAG, "SimAppWidgetProvider update ACTION_REBOOT");
		// An empty id array starts nothing; otherwise the service is started once for the whole
		// batch, using the boot action, not once per widget.
		if(appWidgetIds.length > 0){
			WeatherManager.startWeatherService(context, BootReceiver.ACTION_REBOOT, null);
	    }
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		DLog.sys(TAG, "onDeleted");
		final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
        	DLog.sys(TAG, "delete widget id "+appWidgetIds[i]);
               AppWidgetConfigure.removeWidgetId(context , appWidgetIds[i]);
        }
	}
	@Override
	public void onEnabled(Context context) {
		DLog.sys(TAG, "onEnabled");
		 // Runs when the first instance is placed; DONT_KILL_APP keeps the app process alive while
		 // the component state changes.
		 PackageManager pm = context.getPackageManager();
		 // Enable our receiver
		 pm.setComponentEnabledSetting(new ComponentName("com.lorvidex", "com.lorvidex.widget.SimBroadcastReceiver"),
		                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		                PackageManager.DONT_KILL_APP);
	}
	@Override
	public void onDisabled(Context context) {
		 // Runs when the last instance is removed and reverses what onEnabled switched on.
		 PackageManager pm = context.getPackageManager();
	        // Disable our receiver
	     pm.setComponentEnabledSetting(new ComponentName("com.lorvidex", "com.lorvidex.widget.SimBroadcastReceiver"),
	                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	                PackageManager.DONT_KILL_APP);
	}

	/**
	 * A null pinyin leaves the widget untouched; otherwise pinyin is both the city shown and the
	 * city_name handed to WeatherAct.
	 */
	static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			String action, String pinyin) {
			if(pinyin!=null){
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.appwidget_provider);
			// Entries 0 to 3 go to the hour_1, hour_2, minute_1 and minute_2 views in every branch
			// below, so the array needs at least four images.
			Bitmap[] bitMaps = SimUtil.DateUtil.getCurDatePic(context, 0);
			// Update the widget RemoteViews with the application data
			Intent pintent = new Intent(context, WeatherAct.class) ;
			pintent.putExtra("city_name", pinyin) ;
			// Extras do not make PendingIntents differ, so the widget id as request code gives each
			// widget its own intent; FLAG_UPDATE_CURRENT keeps its city_name current.
			PendingIntent p_pendingIntent = PendingIntent.getActivity(context, appWidgetId, pintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.LinearLayout05, p_pendingIntent);
			// These actions are com.lorvidex.* literals and do not equal the com.dratevex.action.*
			// constants in BootReceiver.
			if (action.equals("com.lorvidex.action.time_changed")) {
				// Sets only the clock images and the date text; this branch changes no panel
				// visibility.
				views.setImageViewBitmap(R.id.widget_weather_hour_1, bitMaps[0]);
				views.setImageViewBitmap(R.id.widget_weather_hour_2, bitMaps[1]);
				views.setImageViewBitmap(R.id.widget_weather_minute_1,
						bitMaps[2]);
				views.setImageViewBitmap(R.id.widget_weather_minute_2,
						bitMaps[3]);
				views.setTextViewText(R.id.widget_weather_date, SimUtil.DateUtil.parserCurDate(context.getApplicationContext()));
			} else if (action.equals("com.lorvidex.action.pre_update")) {
				// Shows layout01 and hides RelativeLayout02 and LinearLayout03, the reverse of the
				// update branch; no date text is set here.
				views.setViewVisibility(R.id.layout01, View.VISIBLE);
				views.setViewVisibility(R.id.RelativeLayout02, View.GONE);
				views.setViewVisibility(R.id.LinearLayout03, View.GONE);
				views.setImageViewBitmap(R.id.widget_weather_hour_1, bitMaps[0]);
				views.setImageViewBitmap(R.id.widget_weather_hour_2, bitMaps[1]);
				views.setImageViewBitmap(R.id.widget_weather_minute_1,
						bitMaps[2]);
				views.setImageViewBitmap(R.id.widget_weather_minute_2,
						bitMaps[3]);
			}else if (action.equals("com.lorvidex.action.update")) {
		    		// Needs a forecast already stored through AppWidgetConfigure.storeForecastInfo
		    		// in this process, because info is dereferenced for the icon, condition and
		    		// temperature below.
		    		ForecastInfo info = AppWidgetConfigure.loadForecastInfo();
					views.setViewVisibility(R.id.layout01, View.GONE);
					views.setViewVisibility(R.id.RelativeLayout02, View.VISIBLE);
					views.setViewVisibility(R.id.LinearLayout03, View.VISIBLE);
					views.setImageViewBitmap(R.id.widget_weather_hour_1,
							bitMaps[0]);
					views.setImageViewBitmap(R.id.widget_weather_hour_2,
							bitMaps[1]);
					views.setImageViewBitmap(R.id.widget_weather_minute_1,
							bitMaps[2]);
					views.setImageViewBitmap(R.id.widget_weather_minute_2,
							bitMaps[3]);
					// Shows the same pinyin value that the tap intent passes to WeatherAct.
					views.setTextViewText(R.id.widget_weather_city, pinyin);
					views.setTextViewText(R.id.widget_weather_tianqi,WeatherManager.getWeatherStrRes(info.getIcon(),info.getCondition()));
					views.setTextViewText(R.id.widget_weather_temper, SimUtil.Customilize.temperaturConvert(context.getApplicationContext(),info.getTemper()));
					views.setTextViewText(R.id.widget_weather_date, SimUtil.DateUtil.parserCurDate(context.getApplicationContext()));
					views.setImageViewResource(R.id.widget_weather_ig, WeatherManager.getWeatherRes(info.getIcon()));
				} else if (action.equals("com.lorvidex.action.update_fail")) {
					DLog.sys(TAG, ">>>action " + action + " pinyin " +pinyin+" id "+ appWidgetId);
					views.setImageViewBitmap(R.id.widget_weather_hour_1,
							bitMaps[0]);
					views.setImageViewBitmap(R.id.widget_weather_hour_2,
							bitMaps[1]);
					views.setImageViewBitmap(R.id.widget_weather_minute_1,
							bitMaps[2]);
					views.setImageViewBitmap(R.id.widget_weather_minute_2,
							bitMaps[3]);
					DLog.sys(TAG,"error :"+ AppWidgetConfigure.loadErrorCode()) ;
					// The message comes from loadErrorCode, which yields "E001" when no code was
					// stored, and is written into the android.R.id.empty view inside the panel
					// made visible just below.
					views.setTextViewText(android.R.id.empty, SimUtil.ErrorMessage.getMessage(context, AppWidgetConfigure.loadErrorCode()));
					views.setViewVisibility(R.id.layout01, View.VISIBLE);
					views.setViewVisibility(R.id.RelativeLayout02,View.GONE);
					views.setViewVisibility(R.id.LinearLayout03, View.GONE);
				}
				Intent intent = new Intent();
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// Pushes the views for this id only; an action that matches none of the branches
				// still pushes views, with just the tap target set.
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
	}
}
