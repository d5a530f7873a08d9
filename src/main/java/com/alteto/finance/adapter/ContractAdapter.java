/*
 * Supplies ContractItem rows for a list of Contract objects, each row filled only by fillView. The
 * list must be set through setList before the adapter is queried, since getCount calls size on it.
 * setList does not notify, so a change shows only after notifyDataSetChanged.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.ContractItem;
import com.alteto.finance.po.Contract;

import java.util.List;

/**
 * 合同列表 (ContractActivity)
 */
public class ContractAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<Contract> list;
	
	public ContractAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setList(List<Contract> list) {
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
		ContractItem view = null;
		if (convertView instanceof ContractItem) {
			view = (ContractItem) convertView;
		}
		else {
			// attachToRoot is false because the ListView adds the row itself; the parent only
			// supplies layout params.
			view = (ContractItem) inflater.inflate(R.layout.contract_item, parent, false);
		}
		
		view.fillView(list.get(position));
		return view;
	}

}
