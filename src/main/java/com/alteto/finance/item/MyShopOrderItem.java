/*
 * Row view for one shop order. The caller sets the order with setOrder, then calls initView, which
 * finds the four TextViews and immediately fills them from that order.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.ShopOrder;

@SuppressLint("NewApi")
public class MyShopOrderItem extends LinearLayout {

	private TextView discountAmount;
	private TextView totalAmount;
	private TextView shopName;
	private TextView orderTime;

	private ShopOrder order;

	/**
	 * Must be called before initView, since initView reads this order right away through fillView.
	 * Calling it later does not refresh the text.
	 */
	public void setOrder(ShopOrder order) {
		this.order = order;
	}

	public MyShopOrderItem(Context context) {
		super(context);
	}

	public MyShopOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyShopOrderItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyShopOrderItem(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		discountAmount = (TextView) findViewById(R.id.discount_amount);
		totalAmount = (TextView) findViewById(R.id.total_amount);
		shopName = (TextView) findViewById(R.id.shop_name);
		orderTime = (TextView) findViewById(R.id.order_time);

		fillView();
	}

	/**
	 * Shows the order's discount amount, total, shop name and time exactly as the order returns
	 * them.
	 */
	private void fillView() {
		discountAmount.setText(order.getDiscountAmount());
		totalAmount.setText(order.getTotalAmount());
		shopName.setText(order.getShopName());
		orderTime.setText(order.getOrderTime());
	}
}
