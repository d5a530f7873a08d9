/*
 * RelativeLayout row showing a shop order's name and time. setOrder stores the order, and initView
 * then finds both TextViews and fills them at once.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.ShopOrder;

@SuppressLint("NewApi")
public class PresentItem extends RelativeLayout {

	private TextView shopName;
	private TextView orderTime;

	private ShopOrder order;

	/**
	 * Call before initView. The text is only written inside initView, so a later setOrder leaves
	 * the old values on screen.
	 */
	public void setOrder(ShopOrder order) {
		this.order = order;
	}

	public PresentItem(Context context) {
		super(context);
	}

	public PresentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PresentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PresentItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		shopName = (TextView) findViewById(R.id.shop_name);
		orderTime = (TextView) findViewById(R.id.order_time);

		fillView();
	}

	/**
	 * Reads only the shop name and order time from the order; its other fields are not shown here.
	 */
	private void fillView() {
		shopName.setText(order.getShopName());
		orderTime.setText(order.getOrderTime());
	}

}
