package com.lorvidex.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvidex.R;
import com.lorvidex.WeatherManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SimUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static class Customilize {
		/**
		 * The language of the app's locale, sent with each weather request.
		 */
		public static String getHl(Context context) {
			return context.getResources().getConfiguration().locale.getLanguage();
		}

		/**
		 * The widget's temperature text; the server gives degrees Celsius.
		 */
		public static String temperaturConvert(Context context, String temper) {
			return temper + "°";
		}
	}

	public static class DateUtil {
		/**
		 * The clock's four digits, hours then minutes, from the drawables nb_0..nb_9, for the time
		 * offsetMinutes from now.
		 */
		public static Bitmap[] getCurDatePic(Context context, int offsetMinutes) {
			Calendar now = Calendar.getInstance();
			now.add(Calendar.MINUTE, offsetMinutes);
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int[] digits = { hour / 10, hour % 10, minute / 10, minute % 10 };
			Bitmap[] pics = new Bitmap[digits.length];
			for (int i = 0; i < digits.length; i++) {
				int res = context.getResources().getIdentifier("nb_" + digits[i], "drawable", "com.lorvidex");
				pics[i] = BitmapFactory.decodeResource(context.getResources(), res);
			}
			return pics;
		}

		/**
		 * Today's date in the pattern of R.string.date.
		 */
		public static String parserCurDate(Context context) {
			return new SimpleDateFormat(context.getString(R.string.date)).format(new Date());
		}
	}

	public static class ErrorMessage {
		/**
		 * The text of an error code E001..E004.
		 */
		public static String getMessage(Context context, String code) {
			return WeatherManager.getWeatherStrRes(code, code);
		}
	}
}
