/*
 * Keeps one lazily opened SQLite database for the app, seeded by copying a prebuilt file from
 * assets, and holds nested table classes whose static methods query it. init must run first, since
 * getDatabase and the asset copy both read the stored Context. getDatabase copies the asset file
 * if the database file is absent, then opens it through the _DB open helper. If that fails, it
 * deletes the file and lets the helper create the WidgetCode table fresh. BaseTable takes its
 * shared db handle once, when the class first loads, so every table class uses the connection open
 * at that moment.
 */
package com.lorvidex.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dratevex.support.DLog;
import com.lorvidex.model.ForecastInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper {
	public final static String TAG = "DBHelper";
	public final static String DB = "weather.db";
	public final static int VERSION = 4;
	/**
	 * Single open helper shared by all callers; created on the first getDatabase call and replaced
	 * after a failed open.
	 */
	private static _DB _db = null;
	/**
	 * Set by init; getDatabase and checkCopyDB both read it.
	 */
	private static Context context = null;

	public static void init(Context context) {
		DBHelper.context = context;
	}

	/**
	 * Synchronized so two threads cannot both see _db as null and build two helpers or copy the
	 * asset twice. Returns null if even the rebuilt database cannot be opened.
	 */
	public synchronized static SQLiteDatabase getDatabase() {
		SQLiteDatabase db = null;
		try {
			if (_db == null) {
				// The copy happens before the helper opens the file, so the helper finds the
				// prebuilt file rather than an empty one.
				checkCopyDB(false);
				_db = new _DB(context);
			}
			db = _db.getWritableDatabase();

		} catch (Exception ex) {
			ex.printStackTrace();
			// Recovery path: the existing file is treated as bad and deleted with up to three
			// attempts. A new helper then builds a fresh database through onCreate, which creates
			// only WidgetCode.
			File file = context.getDatabasePath(DB);
			if (file != null) {
				if (!file.delete()) {
					if (!file.delete())
						file.delete();
				}
			}
			_db = new _DB(context);
			DLog.sys(TAG, "prepare create table widget_code...");
			try {
				db = _db.getWritableDatabase();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		return db;
	}

	/**
	 * With force false, copies only when the database directory had to be created or when the file
	 * is missing or is a directory. Any IO error is printed and swallowed, leaving getDatabase to
	 * open whatever is on disk.
	 */
	private static void checkCopyDB(boolean force) {
		try {
			boolean create = false;
			File dbFile = context.getDatabasePath(DB);
			if (force) {
				create = true;
			} else {
				if (!dbFile.getParentFile().exists()) {
					dbFile.getParentFile().mkdirs();
					create = true;
				} else {
					if (!dbFile.exists() || dbFile.isDirectory())
						create = true;
				}
			}
			if (create) {
				// j counts failed verification opens, so the loop makes at most two copy attempts
				// (j = 0 and j = 1) and exits early on the first good open.
				int j = 0;
				// copy the bundled database; a failed open retries the copy
				while (j <= 1) {
					InputStream is = context.getAssets().open(DB);
					DLog.sys(TAG, "copy " + DB);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(dbFile);
						// Copies in 255-byte chunks; read returns -1 at end of stream, which ends
						// the loop.
						byte[] buffer = new byte[255];
						int count = 0;
						while ((count = is.read(buffer)) > -1) {
							fos.write(buffer, 0, count);
						}
						fos.flush();
					} finally {
						if (fos != null)
							fos.close();
						is.close();
					}
					try {
						// Opening the copy read-write checks that it is a usable SQLite file; on
						// success the check handle is closed and the loop ends.
						SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
						Log.e("tag", "checkDB=" + checkDB);
						if (checkDB != null) {
							checkDB.close();
							break;
						}
						j++;
					} catch (Exception e) {
						e.printStackTrace();
						j++;
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Open helper for weather.db at VERSION. onCreate runs when the file's stored version is 0,
	 * and CREATE TABLE IF NOT EXISTS keeps it from clashing with an existing WidgetCode table.
	 * onUpgrade only logs, so no schema change is applied between versions.
	 */
	private static final class _DB extends SQLiteOpenHelper {
		public _DB(Context context) {
			super(context, DB, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DLog.sys(TAG, "create table " + DB);
			initDB(db);
		}

		private void initDB(SQLiteDatabase db) {
			try {
				// create tables
				db.beginTransaction();
				// Only the WidgetCode table is created here.
				db.execSQL(WidgetCode.SQL_TABLE);
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DLog.sys(TAG, "update database " + oldVersion + " to " + newVersion);
		}
	}

	/**
	 * Base for the table classes. Its static db is fetched when the class initializes, so
	 * DBHelper.init must already have run. The constructor calls the subclass's generateSql.
	 */
	public static abstract class BaseTable implements Serializable {
		public final static String COLUMN_ID = "_id";
		public static SQLiteDatabase db = getDatabase();

		public BaseTable() {
			generateSql();
		}

		public abstract void generateSql();

		/**
		 * Returns true for any non-null cursor whose moveToFirst did not throw, even an empty one;
		 * callers then loop over getCount, which is zero in that case.
		 */
		public static boolean moveFirst(Cursor cursor) {
			if (cursor != null) {
				try {
					cursor.moveToFirst();
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
				return true;
			} else
				return false;
		}

		/**
		 * Null-tolerant close that prints errors instead of throwing, for use in finally blocks.
		 */
		public static void close(Cursor cursor) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static final class WidgetCode extends BaseTable {
		/**
		 * removed is a soft-delete flag set by deleteWidget; uptime takes System.currentTimeMillis
		 * on each store.
		 */
		public final static String SQL_TABLE = "CREATE TABLE IF NOT EXISTS `WidgetCode` (`_id` INTEGER PRIMARY KEY,`pinyin` VARCHAR,`widget_id` INTEGER,`city` VARCHAR,`data` VARCHAR DEFAULT '',`gps` INTEGER DEFAULT 0,`uptime` INTEGER DEFAULT 0, `removed` INTEGER DEFAULT 0 );";
		public final static String TABLE = "WidgetCode";
		public static final String COLUMN_WIDGET_ID = "widget_id";
		public static final String COLUMN_PINYIN = "pinyin";
		public static final String COLUMN_CITY = "city";
		private String pinyin;
		private String city;
		private String data;
		private int gps;
		private int uptime;
		/**
		 * Forecasts parsed from the data JSON by loadWidgets; empty for objects built through the
		 * constructors.
		 */
		public List<ForecastInfo> list = new ArrayList<ForecastInfo>();
		
		/**
		 * Not a table column; it lives only in memory through its getter and setter.
		 */
		private int tempStatus = 0;
		
		public int getTempStatus() {
			return tempStatus;
		}

		public void setTempStatus(int tempStatus) {
			this.tempStatus = tempStatus;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}

		public void setWidget_id(int widget_id) {
			this.widget_id = widget_id;
		}

		public int getGps() {
			return gps;
		}

		public String getData() {
			return data;
		}

		private int widget_id;
		/**
		 * ago is set to an empty string by loadWidgets; _id is the row key that storeCity and
		 * deleteWidget use.
		 */
		public String ago;
		public long _id;

		public WidgetCode(int widget_id, String pinyin) {
			this.widget_id = widget_id;
			this.pinyin = pinyin;
		}

		public WidgetCode(int widget_id, String pinyin, String city) {
			this(widget_id, pinyin);
			this.city = city;
		}

		public int getWidget_id() {
			return widget_id;
		}

		public String getPinyin() {
			return pinyin;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		@Override
		public void generateSql() {
		}

		@Override
		public String toString() {
			return "[widget_id:" + widget_id + ",pinyin:" + pinyin + "]";
		}

		/**
		 * Inserts a row with no forecast data, so data takes its '' default. Returns the new row
		 * id, or -1 from SQLiteDatabase.insert on failure.
		 */
		public static long storeCityPinyin(String cityPinyin, int appWidgetId, String city) {
			ContentValues cvs = new ContentValues();
			cvs.put("pinyin", cityPinyin);
			cvs.put("widget_id", appWidgetId);
			cvs.put("city", city);
			cvs.put("uptime", System.currentTimeMillis());
			return db.insert(TABLE, null, cvs);
		}

		/**
		 * Upsert keyed on _id. If that row exists, only data, gps and uptime are updated, and
		 * pinyin, widget_id and city stay as they are. Otherwise a new row is inserted with an
		 * auto-assigned id, not the given _id.
		 */
		public static void storeCity(String pinyin, int widget_id, String city, String data, int gps, long _id) {

			// count(*) always yields one row, so moveToFirst and getInt(0) read the match count: 0
			// or 1, given the primary key.
			Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE + " where " + COLUMN_ID + "=" + _id, null);
			if (c != null) {
				c.moveToFirst();
				int count = c.getInt(0);
				if (count > 0) {
					// Numbers are bound as strings; the INTEGER affinity of gps and uptime stores
					// them back as integers.
					db.execSQL("update " + TABLE + " set data=?,gps=?,uptime=? where " + COLUMN_ID + "=?", new String[] { data, gps + "", System.currentTimeMillis() + "", _id + "" });
					c.close();
					return;
				}
				c.close();
			}

			ContentValues cvs = new ContentValues();
			cvs.put("pinyin", pinyin);
			cvs.put("widget_id", widget_id);
			cvs.put("city", city);
			cvs.put("data", data);
			cvs.put("gps", gps);
			cvs.put("uptime", System.currentTimeMillis());
			db.insert(TABLE, null, cvs);
		}

		/**
		 * Returns the widget id of the first row whose pinyin matches exactly, or -2 when there is
		 * no match or the query fails. For an empty cursor moveFirst still returns true; reading
		 * the column then throws, and the catch leaves -2.
		 */
		public static int matchWidgetId(String cityPinyin) {
			Cursor c = null;
			int widgetId = -2;
			try {
				c = db.query(TABLE, new String[] { COLUMN_WIDGET_ID }, "pinyin=?", new String[] { cityPinyin }, null, null, null);
				if (moveFirst(c)) {
					widgetId = c.getInt(c.getColumnIndexOrThrow(COLUMN_WIDGET_ID));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close(c);
			}
			return widgetId;
		}

		/**
		 * Reverse lookup: returns the pinyin of the first row with this widget id, or null when
		 * none matches or the query fails, by the same empty-cursor path as matchWidgetId.
		 */
		public static String matchWidgetPinyin(int widgetId) {
			Cursor c = null;
			String pinyin = null;
			try {
				c = db.query(TABLE, new String[] { COLUMN_PINYIN }, "widget_id=?", new String[] { String.valueOf(widgetId) }, null, null, null);
				if (moveFirst(c)) {
					pinyin = c.getString(c.getColumnIndexOrThrow(COLUMN_PINYIN));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				close(c);
			}
			return pinyin;
		}

		/**
		 * is_widget true selects rows with a nonzero widget_id, whatever their removed flag. false
		 * selects rows not soft-deleted, whatever their widget id.
		 */
		public static List<WidgetCode> loadWidgets(boolean is_widget) {
			List<WidgetCode> result = new ArrayList<WidgetCode>();
			Cursor cursor = null;
			try {
				String conditon;
				if (is_widget) {
					conditon = " where widget_id!=0 ";
				} else {
					conditon = " where removed=0 ";
				}
				cursor = db.rawQuery("SELECT * FROM " + TABLE + conditon, null);
				if (BaseTable.moveFirst(cursor)) {
					int k = cursor.getCount();
					for (int i = 0; i < k; i++) {
						cursor.moveToPosition(i);
						WidgetCode code = new WidgetCode(cursor.getInt(cursor.getColumnIndex(WidgetCode.COLUMN_WIDGET_ID)), cursor.getString(cursor.getColumnIndex(WidgetCode.COLUMN_PINYIN)),
								cursor.getString(cursor.getColumnIndex(WidgetCode.COLUMN_CITY)));
						// data holds a JSON array, and each element is turned back into a
						// ForecastInfo through Gson. The empty-string default skips parsing.
						code.data = cursor.getString(cursor.getColumnIndex("data"));
						code.gps = cursor.getInt(cursor.getColumnIndex("gps"));
						code._id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
						code.uptime = cursor.getInt(cursor.getColumnIndex("uptime"));
						code.ago = "";

						if (code.data.length() != 0) {
							Gson gson = new Gson();
							JSONArray ja = new JSONArray(code.data);
							int len = ja.length();
							for (int m = 0; m < len; m++) {
								JSONObject jo = ja.getJSONObject(m);
								ForecastInfo in = gson.fromJson(jo.toString(), ForecastInfo.class);
								code.list.add(in);
							}
						}
						result.add(code);
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				BaseTable.close(cursor);
			}
			return result;
		}

		/**
		 * Hard delete of every row with this widget id, unlike deleteWidget, which only flags one
		 * row by _id.
		 */
		public static void removeWidgetId(int appWidgetId) {
			db.delete(TABLE, COLUMN_WIDGET_ID + "=?", new String[] { String.valueOf(appWidgetId) });
			DLog.sys(TAG, "remove widget id " + appWidgetId);
		}

		/**
		 * Soft delete: with removed=1, loadWidgets(false) no longer returns the row, but
		 * loadWidgets(true) still does if its widget id is nonzero.
		 */
		public static void deleteWidget(int _id) {
			db.execSQL("update " + TABLE + " set removed=1 where " + COLUMN_ID + "=" + _id);

		}
	}

	/**
	 * Row view of the city table, built from its x, y, name and parent columns.
	 */
	public static class City extends BaseTable {
		public final static String TABLE = "city";
		public final static String COLUMN_X = "x";
		public final static String COLUMN_Y = "y";
		public final static String COLUMN_NAME = "name";
		public final static String COLUMN_PARENT = "parent";
		public String x;
		public String y;
		public String name;
		public String parent;
		private String sql = null;

		public City(String x, String y, String name, String parent) {
			this.x = x;
			this.y = y;
			this.name = name;
			this.parent = parent;
		}

		/**
		 * Each value set goes in through insertOrThrow. No transaction wraps the loop, so the
		 * first failing row throws and the earlier rows stay inserted.
		 */
		public void insert(ArrayList<ContentValues> cvs) {
			for (ContentValues cv : cvs)
				db.insertOrThrow(TABLE, null, cv);
		}

		@Override
		public void generateSql() {
			sql = "CREATE TABLE " + TABLE + "(" + BaseTable.COLUMN_ID +

			" INTEGER PRIMARY KEY , " +

			"root VARCHAR(20) , " +

			"parent VARCHAR(20) , " +

			"name VARCHAR(20) , " +

			"pinyin VARCHAR(20) , " +

			"phone_code VARCHAR(10) , " +

					"area_code VARCHAR(10) , " +

					"x VARCHAR(10) , " +

					"y VARCHAR(10) , " +

					"posID VARCHAR(10) , " +

					"url VARCHAR(50) " +

					");";
		}

		public static ArrayList<City> findCityByPinyin(String text) {
			ArrayList<City> result = new ArrayList<City>();
			// Substring match: the text is wrapped in % on both sides, so "bei" matches any pinyin
			// containing "bei". A % or _ inside the text also acts as a wildcard.
			Cursor c = db.rawQuery("select * from " + City.TABLE + " where pinyin like ?", new String[] { "%" + text + "%" });
			if (moveFirst(c)) {
				int s = c.getCount();
				for (int k = 0; k < s; k++) {
					c.moveToPosition(k);
					City city = new City(c.getString(c.getColumnIndexOrThrow(City.COLUMN_X)), c.getString(c.getColumnIndexOrThrow(City.COLUMN_Y)), c.getString(c
							.getColumnIndexOrThrow(City.COLUMN_NAME)), c.getString(c.getColumnIndexOrThrow(City.COLUMN_PARENT)));
					result.add(city);
				}
			}
			close(c);
			return result;
		}

		/**
		 * Exact match on the parent column. String.valueOf turns a null parent into the text
		 * "null", so a null argument matches only rows whose parent is that literal text.
		 */
		public static ArrayList<City> findCityByParent(String parent) {
			ArrayList<City> result = new ArrayList<City>();
			Cursor c = db.query(City.TABLE, new String[] { City.COLUMN_X, City.COLUMN_Y, City.COLUMN_NAME, City.COLUMN_PARENT }, City.COLUMN_PARENT + "=?", new String[] { String.valueOf(parent) }, null, null,
					null);
			if (moveFirst(c)) {
				int s = c.getCount();
				for (int k = 0; k < s; k++) {
					c.moveToPosition(k);
					City city = new City(c.getString(c.getColumnIndexOrThrow(City.COLUMN_X)), c.getString(c.getColumnIndexOrThrow(City.COLUMN_Y)), c.getString(c
							.getColumnIndexOrThrow(City.COLUMN_NAME)), c.getString(c.getColumnIndexOrThrow(City.COLUMN_PARENT)));
					result.add(city);
				}
			}
			close(c);
			return result;
		}
	}

	/**
	 * Reads only the name column of the hotcity table, so x, y and parent stay null in the
	 * results.
	 */
	public static final class HotCity extends City {
		public HotCity(String x, String y, String name, String parent) {
			super(x, y, name, parent);
		}

		public static final String TABLE = "hotcity";

		public static ArrayList<City> loadHotCities() {
			ArrayList<City> result = new ArrayList<City>();
			Cursor c = db.query(HotCity.TABLE, new String[] { COLUMN_NAME }, null, null, null, null, null);
			if (moveFirst(c)) {
				int s = c.getCount();
				for (int k = 0; k < s; k++) {
					c.moveToPosition(k);
					HotCity city = new HotCity(null, null, c.getString(c.getColumnIndexOrThrow(HotCity.COLUMN_NAME)), null);
					result.add(city);
				}
				close(c);
			}
			return result;
		}
	}

	/**
	 * generateSql runs from the BaseTable constructor, so each new ChinaCity reads
	 * china_cities.txt from assets and inserts one row per non-blank line.
	 */
	public static final class ChinaCity extends BaseTable {
		public static final String TABLE = "china_city";
		@Override
		public void generateSql() {
			try {
				System.err.print("====>>>>....>");
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("china_cities.txt"), "UTF-8"));
				String line = null;
				String[] args = null;
				ContentValues cv = null;
				
				while ((line = reader.readLine()) != null) {
					if (line.trim().length()>0) {
						Log.e("====>>>>>", line);
						// Fields are taken as code, city, area, province in that order; for
						// example "a,b,c,d" gives code a, city b, area c and pro d.
						args = line.split(",");
						Log.e("====>>>>>", ""+args.length);
						cv = new ContentValues();
						cv.put("city", args[1]);
						cv.put("pro", args[3]);
						cv.put("area", args[2]);
						cv.put("code", args[0]);
						db.insert(TABLE, null, cv);
					}
				}
				reader.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
