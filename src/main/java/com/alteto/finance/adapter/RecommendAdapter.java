/*
 * Backs the recommendation history list with one RecommendItem per Recommend. setList only stores
 * the reference, so it must come before the first getCount and be followed by notifyDataSetChanged
 * when the list is replaced. Each row, reused or inflated, is set up and filled by one initView
 * call that takes the record.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.RecommendItem;
import com.alteto.finance.po.Recommend;

import java.util.List;

/**
 * 推荐记录 (RecommendHistoryActivity)
 */
public class RecommendAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<Recommend> list;
	
	public RecommendAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setList(List<Recommend> list) {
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
		RecommendItem view = null;
		// A null convertView fails instanceof and leads to inflation.
		if (convertView instanceof RecommendItem) {
			view = (RecommendItem) convertView;
		}
		else {
			view = (RecommendItem) inflater.inflate(R.layout.recommend_item, parent, false);
		}
		
		view.initView(list.get(position));
		return view;
	}

}
