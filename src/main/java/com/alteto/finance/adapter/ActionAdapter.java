/*
 * Feeds a ListView one ActionItem row per Action. setListAction only stores the reference and does
 * not notify, so the caller must call notifyDataSetChanged after a swap. The list must be set
 * before the adapter is attached, since getCount calls size on it. Item ids are simply positions.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.ActionItem;
import com.alteto.finance.po.Action;

import java.util.List;

/**
 * 一行一个活动记录 (MyActionActivity)
 */
public class ActionAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<Action> actionList;
	
	public ActionAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setListAction(List<Action> actionList) {
		this.actionList = actionList;
	}

	@Override
	public int getCount() {
		return actionList.size();
	}

	@Override
	public Object getItem(int position) {
		return actionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionItem view = null;
		// A null convertView also fails instanceof, so the first rows are always inflated;
		// initView then fillView runs on every row.
		if (convertView instanceof ActionItem) {
			view = (ActionItem) convertView;
		}
		else {
			view = (ActionItem) inflater.inflate(R.layout.action_item, parent, false);
		}
		
		view.initView();
		view.fillView(actionList.get(position));
		return view;
	}

}
