/*
 * Gives one CityItem row per City, filled by fillView alone with no initView step. setCitys stores
 * the reference without notifying, so the caller triggers the redraw. It must also be set before
 * the ListView first asks getCount. Item ids are positions, so they change if the list is
 * reordered.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.CityItem;
import com.alteto.finance.po.City;

import java.util.List;

/**
 * 城市列表 (CityListActivity)
 */
public class CityAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<City> citys;
	
	public CityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setCitys(List<City> citys) {
		this.citys = citys;
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityItem view = null;
		// A null or foreign convertView fails this check, and a new row is inflated.
		if (convertView instanceof CityItem) {
			view = (CityItem) convertView;
		}
		else {
			view = (CityItem) inflater.inflate(R.layout.city_item, parent, false);
		}
		
		view.fillView(citys.get(position));
		return view;
	}

}
