/*
 * Row view for one bonus record. initView caches the amount, date and two description TextViews,
 * and fillView, which needs initView to have run first, copies the record's amount, date, min and
 * max strings into them.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.BonusRecord;

@SuppressLint("NewApi")
public class BonusItem extends LinearLayout {

	private TextView amount;
	private TextView dateLine;
	private TextView minDes;
	private TextView maxDes;

	public BonusItem(Context context) {
		super(context);
	}

	public BonusItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BonusItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BonusItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		amount = (TextView) findViewById(R.id.red_amount);
		dateLine = (TextView) findViewById(R.id.dateline);
		minDes = (TextView) findViewById(R.id.min_des);
		maxDes = (TextView) findViewById(R.id.max_des);
	}

	/**
	 * Getters on BonusRecord are passed straight to setText with no formatting, so any display
	 * format comes from the record.
	 */
	public void fillView(BonusRecord record) {
		amount.setText(record.getAmount());
		dateLine.setText(record.getDate());
		minDes.setText(record.getMin());
		maxDes.setText(record.getMax());
	}
}
