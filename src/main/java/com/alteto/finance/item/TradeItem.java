/*
 * Shows one Trade as five text fields in a list row. initView looks up the child views by id once
 * the layout is inflated into this view, and fillView copies the trade's values into them, so
 * initView must run first.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Trade;

@SuppressLint("NewApi")
public class TradeItem extends LinearLayout{

	private TextView type;
	
	private TextView amount;
	
	private TextView category;
	
	private TextView time;
	
	private TextView status;
	
	public TradeItem(Context context) {
		super(context);
	}

	
	
	public TradeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TradeItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	
	public void initView(){
		type = (TextView)findViewById(R.id.type);
		amount = (TextView)findViewById(R.id.amount);
		// The category field is bound to the view with id term, so that view shows the trade's
		// category.
		category = (TextView)findViewById(R.id.term);
		time = (TextView)findViewById(R.id.time);
		status = (TextView)findViewById(R.id.status);
	}
	
	/**
	 * Each value is shown as given; the status view takes getState. Calling this again overwrites
	 * the previous trade's text.
	 */
	public void fillView(Trade trade){
		type.setText(trade.getType());
		amount.setText(trade.getAmount());
		category.setText(trade.getCategory());
		time.setText(trade.getTime());
		status.setText(trade.getState());
	}
	
	
}
