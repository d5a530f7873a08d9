/*
 * Builds one row per ShopOrder and picks the layout by order type. Orders whose type is "present"
 * get a present_item row, and all others get a shop_order_item row. Each row receives its order
 * through setOrder before initView runs, so initView always works on the order for that position.
 * setOrders must be called before counts are asked for.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.HistoryItem;
import com.alteto.finance.item.PresentItem;
import com.alteto.finance.item.ShopOrderItem;
import com.alteto.finance.po.ShopOrder;

import java.util.List;

/**
 * 商家订单历史记录 Adapter
 */
public class ShopOrderRecordAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<ShopOrder> orders;

	public void setOrders(List<ShopOrder> orders) {
		this.orders = orders;
	}
	
	/**
	 * Leaves inflater null, so getView needs the Context constructor.
	 */
	public ShopOrderRecordAdapter(){
		
	}
	
	public ShopOrderRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = null;
		
		// equals is called on the literal, so an order with a null type falls through to the shop
		// order row.
		if("present".equals(orders.get(position).getType())){
			if ((null == convertView) || !(convertView instanceof HistoryItem)) {
				view = (PresentItem) inflater.inflate(R.layout.present_item, null);
			}
			else {
				view = (PresentItem) convertView;
			}
			((PresentItem) view).setOrder(orders.get(position));
			((PresentItem) view).initView();
		}else{
		
			if ((null == convertView) || !(convertView instanceof HistoryItem)) {
				view = (ShopOrderItem) inflater.inflate(R.layout.shop_order_item, null);
			}
			else {
				view = (ShopOrderItem) convertView;
			}
	
			((ShopOrderItem) view).setOrder(orders.get(position));
			((ShopOrderItem) view).initView();
		}
		return view;
	}

}
