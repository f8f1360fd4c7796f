package com.lorvidex.model;

import java.io.Serializable;

/**
 * One day's weather. In a city's list, entry 0 is today's conditions and entries 1 to 3 the next
 * days. Gson fills it from the weather server's reply and from WidgetCode's data column.
 */
public class ForecastInfo implements Serializable {
	private String day_of_week;
	private String temper;
	private String low;
	private String high;
	private String condition;
	/** Names the condition's drawable and string: c_<code>, or c_3200 when the code is unknown. */
	private String icon;
	private String pub;
	private String humidity;
	private String visibility;
	private String wind_speed;

	public String getDay_of_week() {
		return day_of_week;
	}

	public String getTemper() {
		return temper;
	}

	public String getLow() {
		return low;
	}

	public String getHigh() {
		return high;
	}

	public String getCondition() {
		return condition;
	}

	public String getIcon() {
		return icon;
	}

	public String getPub() {
		return pub;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getVisibility() {
		return visibility;
	}

	public String getWind_speed() {
		return wind_speed;
	}
}
