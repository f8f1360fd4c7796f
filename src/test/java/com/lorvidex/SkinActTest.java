/*
 * Checks the skins: the list's previews and names, the switch to a chosen skin, and that the
 * choice still holds when the application is created again. It also covers finding views and skin
 * colours by name on two activities, and the fallback to the app's own resources when the chosen
 * skin package is gone. Each skin's resources share a prefix, such as skin_1_, while the default
 * skin has none.
 */
package com.lorvidex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SkinActTest extends AppHost {
	/**
	 * Gives the resource id that an ImageView's drawable, or any other view's background, was
	 * created from.
	 */
	private static int drawableOf(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void skinsShowTheirPreviewsAndApplyAtOnceAndAfterARestart() throws Exception {
		SkinAct act = Robolectric.buildActivity(SkinAct.class).setup().get();
		ListView list = act.getListView();
		// The rows appear asynchronously, so the test keeps running the main looper until all
		// three are there.
		waitFor(() -> list.getChildCount() == 3);
		// The default skin's preview has no prefix, and skin n's preview is skin_n_skin_small.
		int[] previews = { R.drawable.skin_small, R.drawable.skin_1_skin_small, R.drawable.skin_2_skin_small };
		String[] names = { "Blue (default)", "Yellow", "Green" };
		for (int i = 0; i < 3; i++) {
			assertEquals(previews[i], drawableOf(list.getChildAt(i).findViewById(R.id.skin_small)));
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.skin_title_desc)).getText().toString());
		}
		list.getChildAt(1).findViewById(R.id.skin_share).performClick();
		// Choosing row 1 recolours the title bar at once, with no restart.
		assertEquals(R.drawable.skin_1_title_bg_color, drawableOf(act.findViewById(R.id.translate_title)));

		// The prefix is cleared and onCreate runs again, so the skin_1_ read back must come from
		// the stored choice.
		ApplicationEx.prefix = "";
		app.onCreate();
		assertEquals("skin_1_", ApplicationEx.prefix);
		WeatherActTest.saveCity("2151849");
		WeatherAct weather = Robolectric.buildActivity(WeatherAct.class, new Intent(app, WeatherAct.class)).setup().get();
		assertEquals(R.drawable.skin_1_bg_na, drawableOf(weather.findViewById(R.id.content_bg)));
		assertEquals(R.drawable.skin_1_title_bg_color, drawableOf(weather.findViewById(R.id.translate_title)));
		// Each city page is tagged with its city name.
		TextView temper = (TextView) weather.findViewById(R.id.viewpagerLayout).findViewWithTag("Shanghai").findViewById(R.id.main_temper);
		assertEquals(app.getResources().getColor(R.color.skin_1_condition_color), temper.getCurrentTextColor());
	}

	/**
	 * A skin colour is expected both as the text colour and as a plain ColorDrawable background.
	 */
	private static void assertSkinColour(int colour, TextView v) {
		assertEquals(colour, v.getCurrentTextColor());
		assertEquals(colour, ((ColorDrawable) v.getBackground()).getColor());
	}

	@Test
	public void skinColoursAndViewsAreFoundByName() throws Exception {
		((ApplicationEx) app).sendChanged(true, "com.dratevex.inner_skin_1", -1);
		// The call above selected inner skin 1, so names resolve to skin_1_ colours.
		int colour = app.getResources().getColor(R.color.skin_1_condition_color);
		SkinAct list = Robolectric.buildActivity(SkinAct.class).setup().get();
		// Looks the view up by its id name; it must be the same instance that findViewById gives.
		TextView title = (TextView) list.findViewByName("title_desc", false);
		assertSame(list.findViewById(R.id.title_desc), title);
		// The colour is given by name without a prefix; the skin's prefix is expected to be
		// applied to it.
		list.setColorID(R.id.title_desc, "condition_color");
		list.setBgColorID(R.id.title_desc, "condition_color");
		assertSkinColour(colour, title);
		list.setBgColor(title, "forcast_color");
		assertEquals(app.getResources().getColor(R.color.skin_1_forcast_color), ((ColorDrawable) title.getBackground()).getColor());

		// The same lookups are repeated on MgrAct, so both screens must resolve names the same
		// way.
		MgrAct screen = Robolectric.buildActivity(MgrAct.class).setup().get();
		title = (TextView) screen.findViewByName("title_desc", false);
		assertSame(screen.findViewById(R.id.title_desc), title);
		screen.setColorID(R.id.title_desc, "condition_color");
		screen.setBgColorID(R.id.title_desc, "condition_color");
		assertSkinColour(colour, title);
		screen.setBgColor(title, "forcast_color");
		assertEquals(app.getResources().getColor(R.color.skin_1_forcast_color), ((ColorDrawable) title.getBackground()).getColor());
	}

	@Test
	public void aSkinThatIsNoLongerInstalledFallsBackToTheAppsOwn() throws Exception {
		((ApplicationEx) app).sendChanged(true, "com.dratevex.apk_gone", -1);
		// The selected package is not installed, so the page must use the unprefixed bg_na and
		// condition_color.
		WeatherActTest.saveCity("2151849");
		WeatherAct weather = Robolectric.buildActivity(WeatherAct.class, new Intent(app, WeatherAct.class)).setup().get();
		assertEquals(R.drawable.bg_na, drawableOf(weather.findViewById(R.id.content_bg)));
		TextView temper = (TextView) weather.findViewById(R.id.viewpagerLayout).findViewWithTag("Shanghai").findViewById(R.id.main_temper);
		assertEquals(app.getResources().getColor(R.color.condition_color), temper.getCurrentTextColor());
	}
}
