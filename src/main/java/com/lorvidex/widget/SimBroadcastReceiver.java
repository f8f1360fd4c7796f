/*
 * Turns weather-update replies and system broadcasts into widget redraws or weather-service
 * starts. An update broadcast carries a serialized widget code plus either an error code or a
 * forecast list, which is stored through AppWidgetConfigure before that widget is redrawn. Boot
 * and date changes restart the weather service, time or timezone changes redraw every stored
 * widget, and a pre-update redraws the widget matched to a city.
 */
package com.lorvidex.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dratevex.support.DLog;
import com.lorvidex.WeatherManager;
import com.lorvidex.model.ForecastInfo;
import com.lorvidex.support.DBHelper;

import java.util.List;

public class SimBroadcastReceiver extends BroadcastReceiver{
	final public static String TAG = "SimBroadcastReceiver";

	public static final 	String ACTION_UPDATE_FAIL = "com.lorvidex.action.update_fail";
	
	public static final String ACTION_REBOOT = "android.intent.action.BOOT_COMPLETED";
	public static final 	String ACTION_UPDATE= "com.lorvidex.action.update";
	public static final 	String ACTION_TIME_CHANGED= "com.lorvidex.action.time_changed";
	public static final 	String ACTION_PRE_UPDATE= "com.lorvidex.action.pre_update";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DLog.e(TAG, "intent=" + intent);
		String action = intent.getAction();
		// Broadcasts without an action give nothing to dispatch on, so they are dropped.
		if (action == null) {
			return;
		}
		if (action.equals(ACTION_UPDATE)) {
			String error_code = intent.getStringExtra("error_code");
			Object widgetExtra = intent.getSerializableExtra("widget_code");
			// The instanceof test also fails on null, so a missing or wrongly typed extra ends
			// handling before the cast.
			if (!(widgetExtra instanceof DBHelper.WidgetCode)) {
				DLog.e(TAG, "no widget_code in " + intent);
				return;
			}
			DBHelper.WidgetCode wCode = (DBHelper.WidgetCode) widgetExtra;

			// A blank or whitespace-only error code counts as no error and takes the success
			// branch.
			if (error_code!=null && error_code.trim().length()!=0) {
				AppWidgetConfigure.storeErrorCode(error_code);
				
				if(wCode.getTempStatus() != 1)//widgets in temp status need no update on error
					updateWidget(context, ACTION_UPDATE_FAIL, wCode.getWidget_id(), wCode.getCity());
				else 
					DLog.d("tempStatus==1,no need update caused by error.");
			}else{
				DLog.sys(TAG,"receive response message "+wCode.toString());
				// Only the first forecast is stored; an empty or null list leaves the widget
				// untouched.
				if (wCode.list == null || wCode.list.isEmpty()) {
					DLog.e(TAG, "no forecast in " + intent);
					return;
				}
				ForecastInfo info = wCode.list.get(0);
				AppWidgetConfigure.storeForecastInfo(info);
				
				updateWidget(context,ACTION_UPDATE,wCode.getWidget_id(),wCode.getCity());
			}
		}else if(action.equals(ACTION_PRE_UPDATE)){
			Bundle bundle = intent.getExtras();
			// The city comes from the "pinyin" extra, and without it nothing is redrawn.
			String city = bundle != null ? bundle.getString("pinyin") : null;
			if (city != null) {
				updateWidget(context, ACTION_PRE_UPDATE, matchWidgetId(city), city);
			}
		}else if (action.equals(ACTION_REBOOT)) {
			DLog.sys(TAG, "ACTION_REBOOT startWeatherService");
			WeatherManager.startWeatherService(context,ACTION_REBOOT,null);
		} else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {
			DLog.sys(TAG, action +" "+intent);
			// Passing -1 makes updateWidget redraw every stored widget.
			updateWidget(context,ACTION_TIME_CHANGED,-1,null);
		} else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
			DLog.sys("WeatherService", action+" "+intent);
			// Date changes reuse the boot action to restart the weather service.
			WeatherManager.startWeatherService(context,ACTION_REBOOT,null);
		}
	}

	/**
	 * Updates the given widget, or every stored widget when widgetId is -1.
	 * @param context
	 * @param action
	 * @param widgetId widget id, or -1 for all widgets
	 * @param city
	 */
	public static void updateWidget(Context context,String action,int widgetId,String city){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The value -1 selects all widgets stored by AppWidgetConfigure rather than one id.
		if (widgetId == -1) {
			List<DBHelper.WidgetCode> codeList = AppWidgetConfigure.loadWidgets(context);
			int size = codeList.size();
			// With no stored widgets the service has nothing to feed, so it is stopped.
			if (size == 0) {
				DLog.sys(TAG, "N="+size+",stop weather service ");
				WeatherManager.stopWeatherService(context);
			}else{
				for (int i = 0; i < size; i++) {
					// Each widget is redrawn inside its own try, so one failure does not skip the
					// rest.
					try {
						DBHelper.WidgetCode code = codeList.get(i);
						int widget_id = code.getWidget_id();
						SimAppWidgetProvider.updateAppWidget(context, appWidgetManager, widget_id, action, code.getCity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			SimAppWidgetProvider.updateAppWidget(context, appWidgetManager, widgetId, action, city);
		}
	}
	
	/**
	 * Finds the widget that shows the given city.
	 * @param city 
	 * @return the matching widget id
	 */
	private int matchWidgetId(String city){
		return DBHelper.WidgetCode.matchWidgetId(city);
	}
	
}
