/*
 * Supplies one ProfitItem row per Profit in the list and passes every row the same max and type
 * values. setList must be called before the adapter is used. setMax and setType only reach rows
 * drawn after they change.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.ProfitItem;
import com.alteto.finance.po.Profit;
import com.alteto.finance.util.LogUtil;

import java.util.List;

public class ProfitAdapter extends BaseAdapter {
	
	private int max;
	private int type;
	
	public void setType(int type) {
		this.type = type;
	}

	private List<Profit> list;
	
	private LayoutInflater inflater;
	
	public ProfitAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setList(List<Profit> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfitItem view = null;
		if (convertView == null) {
			view = (ProfitItem)inflater.inflate(R.layout.profit_item, null);
		}
		else {
			// Recycled views are cast straight to ProfitItem, so this list must hold only
			// profit_item rows.
			view = (ProfitItem)convertView;
		}
		
		LogUtil.i("max " + max);
		// The row is reinitialized on every call, so a recycled view shows the current item with
		// the current max and type.
		view.initView(list.get(position), max, type);
		return view;
	}

}
