package com.lorvidex.support;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvidex.R;

public class EslUtil {
	/**
	 * Puts the ad banner (layout include_ads: an AdView in adLayout) at the bottom of the screen,
	 * over the content.
	 */
	public static void inflate(Activity activity) {
		activity.addContentView(activity.getLayoutInflater().inflate(R.layout.include_ads, null),
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}
}
