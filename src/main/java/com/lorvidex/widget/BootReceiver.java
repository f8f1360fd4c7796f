/*
 * Restarts the weather service once the device finishes booting: onReceive reacts only to
 * BOOT_COMPLETED and passes that action to WeatherManager.startWeatherService with no extra data.
 */
package com.lorvidex.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratevex.support.DLog;
import com.lorvidex.WeatherManager;

public class BootReceiver extends BroadcastReceiver {
	 public static final String ACTION_REBOOT = "android.intent.action.BOOT_COMPLETED";
	 public static final String ACTION_UPDATE = "com.dratevex.action.update" ;
	 public static final String ACTION_PRE_UPDATE = "com.dratevex.action.pre_update" ;
	 public static final String ACTION_TIME_CHANGED = "com.dratevex.action.time_changed" ;
	 public static final String ACTION_UPDATE_FAIL = "com.dratevex.action.update_fail" ;
	 public static final String ACTION_INIT = "com.dratevex.action.init" ;
	 public static final String TAG = "SimBroadcastReceiver" ;
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 // The other action constants declared above are not matched here, so any other broadcast
		 // reaching this receiver does nothing.
		 if(intent.getAction().equals(ACTION_REBOOT)){
				 DLog.sys(TAG, "BootReceiver startWeatherService");
			 WeatherManager.startWeatherService(context,ACTION_REBOOT, null);
		 }
	   }
	}
