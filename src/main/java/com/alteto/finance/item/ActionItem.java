/*
 * Row view that shows one Action record in four text fields. initView looks up the child TextViews
 * once and must run before fillView, which copies the record's mobile, status, join time and
 * amount into them. The four-argument constructor passes both style values straight to
 * LinearLayout.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Action;

@SuppressLint("NewApi")
public class ActionItem extends LinearLayout {

	private TextView mobile;
	private TextView status;
	private TextView joinTime;
	private TextView amount;

	public ActionItem(Context context) {
		super(context);
	}

	public ActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ActionItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		mobile = (TextView) findViewById(R.id.mobile);
		status = (TextView) findViewById(R.id.status);
		joinTime = (TextView) findViewById(R.id.join_time);
		amount = (TextView) findViewById(R.id.amount);
	}

	/**
	 * Every field is replaced on each call, so a recycled row shows only the latest Action.
	 */
	public void fillView(Action action) {
		mobile.setText(action.getMobile());
		status.setText(action.getStatus());
		joinTime.setText(action.getJoinTime());
		amount.setText(action.getAmount());
	}
}
