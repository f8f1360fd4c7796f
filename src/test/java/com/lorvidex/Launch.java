/*
 * Finds the launcher's activity through the package manager, so the run follows the manifest
 * rather than a fixed class. Then it builds that activity through its whole lifecycle, prints the
 * visible texts of its views, and draws the decor view into a bitmap. Native graphics mode makes
 * that drawing produce real pixels.
 */
package com.lorvidex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, as a phone's launcher does it (not one of the suite's tests):
 * mvn test -Dtest=Launch prints the texts on the screen and writes target/launch.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHost {
	@Test
	public void start() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the launcher intent's component and must name an Activity
		// subclass.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		View screen = Robolectric.buildActivity(main, launcher).setup().get().getWindow().getDecorView();
		printTexts(screen);
		// The decor view has its size once setup has finished layout, so the bitmap matches the
		// screen.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/launch.png");
	}

	private static void printTexts(View view) {
		// Only shown TextViews that hold text are printed, so hidden or empty labels add no lines.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		// The loop runs zero times for a view that is not a ViewGroup. Otherwise it visits each
		// child depth-first after its parent.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
