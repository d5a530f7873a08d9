/*
 * Produces one MyShopOrderItem per ShopOrder. The orders list must be set before the ListView
 * queries the adapter, and any change needs notifyDataSetChanged from the caller. The row receives
 * its data with setOrder first and only then runs initView.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.MyShopOrderItem;
import com.alteto.finance.po.ShopOrder;

import java.util.List;

/**
 * 我的商家订单 (MyShopOrdersActivity)
 */
public class MyShopOrderAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<ShopOrder> orders;
	
	public MyShopOrderAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setOrders(List<ShopOrder> orders) {
		this.orders = orders;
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
		MyShopOrderItem view = null;
		if (convertView instanceof MyShopOrderItem) {
			view = (MyShopOrderItem) convertView;
		}
		else {
			view = (MyShopOrderItem) inflater.inflate(R.layout.my_shop_order_item, parent, false);
		}
		
		// Keep this order: the row is given its order before initView is called.
		view.setOrder(orders.get(position));
		view.initView();
		return view;
	}

}
