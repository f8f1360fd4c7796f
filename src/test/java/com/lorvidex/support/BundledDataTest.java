/*
 * Checks that the data bundled with the app loads: city, hot-city and China-city rows are read
 * back through DBHelper, and PullHelper fills two maps from the app's resources. One test installs
 * an SQLiteDatabase shadow whose openDatabase always fails. It then clears DBHelper's static _db
 * by reflection so getDatabase must open afresh, and restores the old value afterwards so the
 * other tests keep the shared database.
 */
package com.lorvidex.support;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dratevex.support.PullHelper;
import com.lorvidex.AppHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class BundledDataTest extends AppHost {
	/** A copied database file that will not open, as when it is corrupt or locked. */
	@Implements(SQLiteDatabase.class)
	public static class UnopenableCopy {
		/**
		 * Counts calls to the shadowed openDatabase; it is static and is never reset here.
		 */
		static int opens;

		@Implementation
		protected static SQLiteDatabase openDatabase(String path, SQLiteDatabase.CursorFactory factory, int flags) {
			// The first two calls throw SQLiteException, as a bad file would, and a third fails
			// the test outright, so a copy that is retried without limit shows up as a failure
			// instead of a hang.
			if (++opens > 2) {
				throw new AssertionError("the copy is retried without end");
			}
			throw new SQLiteException("unable to open database file");
		}
	}

	@Test
	@Config(shadows = UnopenableCopy.class)
	public void aCopyThatWillNotOpenIsTriedTwiceAndTheAppGoesOn() throws Exception {
		// _db is static, which is why it is read and written with a null target.
		Field helper = DBHelper.class.getDeclaredField("_db");
		helper.setAccessible(true);
		Object opened = helper.get(null);
		helper.set(null, null); // as at the app's first start
		try {
			SQLiteDatabase db = DBHelper.getDatabase();
			// Exactly two open attempts are expected, and the returned database must still hold
			// city rows even though every open of the copy failed.
			assertEquals(2, UnopenableCopy.opens);
			assertTrue(DatabaseUtils.queryNumEntries(db, DBHelper.City.TABLE) > 0);
		} finally {
			// Restores the database other tests read through DBHelper.
			helper.set(null, opened);
		}
	}

	/**
	 * Keeps result order, so the string comparisons below also check the order the finders return.
	 */
	private static ArrayList<String> names(ArrayList<DBHelper.City> cities) {
		ArrayList<String> names = new ArrayList<String>();
		for (DBHelper.City city : cities) {
			names.add(city.name);
		}
		return names;
	}

	@Test
	public void cityTablesComeFromTheBundledDatabase() {
		assertEquals("[Haidian, Shanghai]", names(DBHelper.City.findCityByPinyin("hai")).toString());
		// The parent city itself comes first and Pudong second, so index 1 is Pudong, whose x is
		// kept as the string "121.54".
		ArrayList<DBHelper.City> pudong = DBHelper.City.findCityByParent("Shanghai");
		assertEquals("[Shanghai, Pudong]", names(pudong).toString());
		assertEquals("121.54", pudong.get(1).x);
		assertEquals("[Beijing, Shanghai, Guangzhou, Shenzhen]", names(DBHelper.HotCity.loadHotCities()).toString());
	}

	private static long chinaCities(String where, String... args) {
		// A null where counts every row of the table.
		return DatabaseUtils.queryNumEntries(DBHelper.BaseTable.db, DBHelper.ChinaCity.TABLE, where, args);
	}

	@Test
	public void chinaCityImportsTheBundledList() {
		// Counts are taken before and after, so rows already in the table do not affect the
		// result.
		long all = chinaCities(null);
		long shenzhen = chinaCities("code=? and city=? and area=? and pro=?", "101280601", "Shenzhen", "Shenzhen", "Guangdong");
		// Constructing a ChinaCity imports the bundled list again: six rows, one of them this
		// Shenzhen row.
		new DBHelper.ChinaCity();
		assertEquals(all + 6, chinaCities(null));
		assertEquals(shenzhen + 1, chinaCities("code=? and city=? and area=? and pro=?", "101280601", "Shenzhen", "Shenzhen", "Guangdong"));
	}

	@Test
	public void pullHelperReadsTheBundledCityCodes() {
		HashMap<String, String> cityCode = new HashMap<String, String>();
		HashMap<String, String> weekMap = new HashMap<String, String>();
		PullHelper.parserCityCode(app, cityCode, weekMap);
		// cityCode is keyed by the lower-case name, and weekMap maps twelve month abbreviations to
		// their numbers, for example "Dec" to "12".
		assertEquals(4, cityCode.size());
		assertEquals("101020100", cityCode.get("shanghai"));
		assertEquals(12, weekMap.size());
		assertEquals("12", weekMap.get("Dec"));
	}
}
