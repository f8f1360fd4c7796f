package com.lorvidex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvidex.service.WeatherService;
import com.lorvidex.support.DBHelper;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;

/**
 * The app in its host: a fresh ApplicationEx per test, the weather server stand-in behind the
 * server setting, and no stored city (DBHelper's handle outlives each test's Application).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	static HttpServer server;
	protected Application app;

	@Before
	public void startHost() throws Exception {
		if (server == null) {
			server = WeatherServer.start("stubs/server/weather-data.txt", 0);
		}
		app = RuntimeEnvironment.getApplication();
		pointServerAt(server.getAddress().getPort());
		DBHelper.BaseTable.db.delete(DBHelper.WidgetCode.TABLE, null, null);
	}

	protected void pointServerAt(int port) {
		app.getSharedPreferences("com.lorvidex", Context.MODE_PRIVATE).edit()
				.putString(WeatherService.PREF_SERVER, "http://localhost:" + port).commit();
	}

	/** Runs the main looper until the condition holds, as the app's threads post to it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the next service start that the app asked for, as the system would. */
	protected WeatherService runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(WeatherService.class, intent).create().startCommand(0, 1).get();
	}

	/** The broadcasts the app sent so far with this action. */
	protected long broadcasts(String action) {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}
}
