/*
 * Feeds a list view with merchants laid out two per row. The row count is half the list size
 * rounded up, and each row is filled with the pair at indices 2p and 2p+1, with null for the right
 * slot on an odd count. The list is set through setMerchantList and read on every call. The
 * Context constructor supplies the inflater and the FinalBitmap handed to each row.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.HistoryItem;
import com.alteto.finance.item.ShopItem;
import com.alteto.finance.po.Merchant;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MerchantAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private List<Merchant> merchantList;
	
	public void setMerchantList(List<Merchant> merchantList) {
		this.merchantList = merchantList;
	}

	/**
	 * Leaves inflater and fb null, so getView needs the Context constructor.
	 */
	public MerchantAdapter() {
		
	}

	public MerchantAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		
		fb = FinalBitmap.create(context);
	}

	// Two merchants per row
	@Override
	public int getCount() {
		// A null list throws here, so setMerchantList must run first.
		return merchantList.size()%2 == 0 ? merchantList.size()/2 : merchantList.size()/2+1;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns only the left merchant of row position.
		return merchantList.get(position*2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopItem view = null;
		
		if (null == convertView || !(convertView instanceof HistoryItem)) {
			view = (ShopItem)inflater.inflate(R.layout.shop_item, null);
		}
		else {
			view = (ShopItem)convertView;
		}
		
		view.initView();
		// For example, with 5 merchants, row 2 needs size >= 6. That fails, so only index 4 is
		// shown and the right slot gets null.
		if (merchantList.size() >= (position+1)*2) {
			view.fillView(merchantList.get(position*2), merchantList.get(position*2+1), fb);
		}
		else {
			view.fillView(merchantList.get(position*2), null, fb);
		}
		
		return view;
	}
	

}
