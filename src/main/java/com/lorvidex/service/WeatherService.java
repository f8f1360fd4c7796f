package com.lorvidex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.dratevex.support.RequestHelper;
import com.google.gson.Gson;
import com.lorvidex.WeatherManager;
import com.lorvidex.model.ForecastInfo;
import com.lorvidex.support.DBHelper;
import com.lorvidex.support.SimUtil;
import com.lorvidex.widget.SimBroadcastReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the weather of the stored cities from the weather server, off the main thread, and
 * redraws the widgets' clock each minute while it runs.
 */
public class WeatherService extends Service {
	public static final String ACTION_MGR1 = "com.lorvidex.action.action_mgr1";
	/** The preference in "com.lorvidex" that holds the weather server's address. */
	public static final String PREF_SERVER = "weather_server";
	/** The id of the place that the last successful getForcaseInfo resolved. */
	public static String tmp_woeid;

	private final BroadcastReceiver minuteTick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SimBroadcastReceiver.updateWidget(context, SimBroadcastReceiver.ACTION_TIME_CHANGED, -1, null);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(minuteTick, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(minuteTick);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				String action = intent.getAction();
				if (ACTION_MGR1.equals(action)) {
					DBHelper.WidgetCode code = (DBHelper.WidgetCode) intent.getSerializableExtra("widget_code");
					String error = refresh(code);
					send(ACTION_MGR1, code, error);
					updateWidget(code, error);
				} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
					for (DBHelper.WidgetCode code : DBHelper.WidgetCode.loadWidgets(false)) {
						if (code.getWidget_id() != 0) {
							sendBroadcast(new Intent(SimBroadcastReceiver.ACTION_PRE_UPDATE).putExtra("pinyin", code.getPinyin()));
						}
						updateWidget(code, refresh(code));
					}
				}
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * Fetches the city's weather by its stored place id and stores it. Returns "" or the error
	 * code.
	 */
	private String refresh(DBHelper.WidgetCode code) {
		List<ForecastInfo> list = new ArrayList<ForecastInfo>();
		String result = (String) getForcaseInfo(code.getPinyin(), list, true, SimUtil.Customilize.getHl(this), true);
		if (list.isEmpty()) {
			return result;
		}
		code.list = list;
		DBHelper.WidgetCode.storeCity(code.getPinyin(), code.getWidget_id(), code.getCity(), new Gson().toJson(list), code.getGps(), code._id);
		return "";
	}

	/**
	 * Tells the city's widget, when it has one, how its refresh went.
	 */
	private void updateWidget(DBHelper.WidgetCode code, String error) {
		if (code.getWidget_id() != 0) {
			send(SimBroadcastReceiver.ACTION_UPDATE, code, error);
		}
	}

	private void send(String action, DBHelper.WidgetCode code, String error) {
		sendBroadcast(new Intent(action).putExtra("widget_code", code).putExtra("error_code", error));
	}

	/**
	 * Looks the query up on the weather server: a place name, an address line, or a place id
	 * (byId, or digits only). Fills list with today's conditions and the next three days, sets
	 * tmp_woeid and returns the city's name. With several places of that name and dismissCity
	 * false, it returns a map from labels to {city name, place id} instead. On an error it
	 * returns the code: E001 no connection, E002 no such place, E003 an unreadable reply, E004 no
	 * weather for the place.
	 */
	public static Object getForcaseInfo(String query, List<ForecastInfo> list, boolean dismissCity, String hl, boolean byId) {
		try {
			String woeid = query;
			if (!byId && !query.matches("\\d+")) {
				JSONArray places = new JSONArray(request("search", "q", query, hl));
				if (places.length() == 0) {
					return "E002";
				}
				if (places.length() > 1 && !dismissCity) {
					HashMap<String, String[]> cities = new HashMap<String, String[]>();
					for (int i = 0; i < places.length(); i++) {
						JSONObject place = places.getJSONObject(i);
						cities.put(place.getString("name") + ", " + place.getString("region"),
								new String[] { place.getString("name"), place.getString("id") });
					}
					return cities;
				}
				woeid = places.getJSONObject(0).getString("id");
			}
			JSONObject weather = new JSONObject(request("weather", "id", woeid, hl));
			if (weather.has("error")) {
				return "E004";
			}
			JSONArray days = weather.getJSONArray("days");
			Gson gson = new Gson();
			for (int i = 0; i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				int code = day.optInt("code", 3200);
				day.put("icon", "c_" + (code >= 0 && code <= 47 ? code : 3200));
				list.add(gson.fromJson(day.toString(), ForecastInfo.class));
			}
			tmp_woeid = woeid;
			return weather.getString("name");
		} catch (JSONException e) {
			list.clear();
			return "E003";
		} catch (IOException e) {
			return "E001";
		}
	}

	/**
	 * A GET of the server's path, at the address that the setting PREF_SERVER holds.
	 */
	private static String request(String path, String key, String value, String hl) throws IOException {
		Bundle params = new Bundle();
		params.putString(key, value);
		params.putString("hl", hl);
		String server = WeatherManager.ctx.getSharedPreferences("com.lorvidex", Context.MODE_PRIVATE)
				.getString(PREF_SERVER, "http://localhost:8080");
		String reply = RequestHelper.doGet(server + "/" + path, params);
		if (reply == null) {
			throw new IOException("no reply from " + server);
		}
		return reply;
	}
}
