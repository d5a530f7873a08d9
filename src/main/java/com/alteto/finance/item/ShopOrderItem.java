/*
 * Shows one ShopOrder's discount, total, shop name and order time in a list row. setOrder must be
 * called before initView, because initView looks up the four text views and immediately fills them
 * from the stored order. With no order set, fillView throws a NullPointerException.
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
public class ShopOrderItem extends LinearLayout {

	private TextView discountAmount;

	private TextView totalAmount;

	private TextView shopName;

	private TextView orderTime;

	private ShopOrder order;

	public void setOrder(ShopOrder order) {
		this.order = order;
	}

	public ShopOrderItem(Context context) {
		super(context);
	}

	public ShopOrderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopOrderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ShopOrderItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
	 * Private and reached only through initView, so the views are always looked up before it reads
	 * them; values are shown as given, with no formatting.
	 */
	private void fillView() {
		discountAmount.setText(order.getDiscountAmount());
		totalAmount.setText(order.getTotalAmount());
		shopName.setText(order.getShopName());
		orderTime.setText(order.getOrderTime());
	}

}
