/*
 * Fills the two caller-supplied maps from the bundled city_code.xml asset in one pull-parser pass:
 * each city element maps its first attribute to its text in cityCode, and each month element does
 * the same in weekMap.
 */
package com.dratevex.support;

import android.content.Context;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullHelper {
	public static final String TAG = "PullHelper";

	public static void parserCityCode(Context context,
			HashMap<String, String> cityCode, HashMap<String, String> weekMap) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(context.getAssets().open("city_code.xml"), "UTF-8");

			int eventType = xpp.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String nodeName = xpp.getName();
					if (nodeName.equals("city")) {
						// nextText consumes the text and leaves the parser on the matching end
						// tag, so next() below moves past it; a repeated attribute value
						// overwrites the earlier entry.
						cityCode.put(xpp.getAttributeValue(0), xpp.nextText());
					}
					if (nodeName.equals("month")) {
						weekMap.put(xpp.getAttributeValue(0), xpp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
	
					break;
				default:
	
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// A parse error stops the loop, and entries already put stay in the maps.
			e.printStackTrace();
		}
		DLog.sys(TAG, "cityCode:"+cityCode);
	}
}
