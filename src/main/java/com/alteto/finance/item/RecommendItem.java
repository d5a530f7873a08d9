/*
 * A list row that shows one Recommend as three text fields: mobile, amount and date. initView
 * looks up the children by id, so the row's layout must already be inflated into this view. Each
 * call looks the children up again and overwrites their text.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Recommend;

@SuppressLint("NewApi")
public class RecommendItem extends LinearLayout{

	private TextView mobile;
	
	private TextView amount;
	
	private TextView date;
	
	public RecommendItem(Context context) {
		super(context);
	}

	
	
	public RecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RecommendItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	
	/**
	 * Values are shown as given, with no formatting; the date goes into the view with id
	 * recommend_time.
	 */
	public void initView(Recommend recommend){
		mobile = (TextView)findViewById(R.id.mobile);
		amount = (TextView)findViewById(R.id.amount);
		date = (TextView)findViewById(R.id.recommend_time);
		
		mobile.setText(recommend.getMobile());
		amount.setText(recommend.getAmount());
		date.setText(recommend.getDate());
	}
	
}
