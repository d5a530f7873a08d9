/*
 * Row view showing one city name. fillView looks up the name TextView on every call instead of
 * caching it, so no separate init step is needed.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.City;

@SuppressLint("NewApi")
public class CityItem extends LinearLayout {

	private TextView cityName;

	public CityItem(Context context) {
		super(context);
	}

	public CityItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CityItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CityItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The view must already hold a child with id city_name when this runs, since the lookup result
	 * is used without a check.
	 */
	public void fillView(City city) {
		cityName = (TextView) findViewById(R.id.city_name);
		cityName.setText(city.getCityName());
	}
}
