/*
 * Maps each BonusRecord to a CheckBonusItem row. The list must be given by setList before display,
 * as getCount reads its size, and replacing it needs a separate notifyDataSetChanged. getItem
 * returns the record object itself, so a caller that changes its checked flag changes what this
 * adapter draws next.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.CheckBonusItem;
import com.alteto.finance.po.BonusRecord;

import java.util.List;

/**
 * 可选红包列表 (PayInfoActivity). The checked state lives in each BonusRecord.
 */
public class BonusAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<BonusRecord> list;
	
	public BonusAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setList(List<BonusRecord> list) {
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
		CheckBonusItem view = null;
		if (convertView instanceof CheckBonusItem) {
			view = (CheckBonusItem) convertView;
		}
		else {
			view = (CheckBonusItem) inflater.inflate(R.layout.check_bonus_item, parent, false);
		}
		
		// initView comes before fillView on every call, whether the row is reused or new.
		view.initView();
		view.fillView(list.get(position));
		return view;
	}

}
