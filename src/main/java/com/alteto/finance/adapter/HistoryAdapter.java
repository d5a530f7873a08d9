/*
 * Turns each History into a HistoryItem row and wires every row to the one ContractCallback the
 * adapter holds. Both setters only store references and neither notifies the ListView. The history
 * list must be non-null before getCount runs. getView runs initView, then setCallback, then
 * fillView, so a recycled row gets the current callback before its data.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.HistoryItem;
import com.alteto.finance.po.History;

import java.util.List;

/**
 * 持有记录 (HistoryActivity). Every row gets the callback, which HistoryItem uses without a null check,
 * so set it before the list is shown.
 */
public class HistoryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private HistoryItem.ContractCallback callback;
	
	private List<History> historyList;
	
	public HistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setCallback(HistoryItem.ContractCallback callback) {
		this.callback = callback;
	}
	
	public void setHistoryList(List<History> historyList) {
		this.historyList = historyList;
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryItem view = null;
		if (convertView instanceof HistoryItem) {
			view = (HistoryItem) convertView;
		}
		else {
			view = (HistoryItem) inflater.inflate(R.layout.history_item, parent, false);
		}
		
		view.initView();
		// Setting the callback on every getView, not only when a row is inflated, points reused
		// rows at whatever callback was set last.
		view.setCallback(callback);
		view.fillView(historyList.get(position));
		return view;
	}

}
