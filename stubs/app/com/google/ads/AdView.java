/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: an empty view that shows
 * no ads, so that the layout include_ads inflates.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
