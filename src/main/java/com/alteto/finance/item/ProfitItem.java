package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Profit;
import com.alteto.finance.util.LogUtil;

@SuppressLint("NewApi")
public class ProfitItem extends LinearLayout{

	private TextView date;
	
	private TextView leftBg;
	
	private ProgressBar progresss;
	
	private ImageView tqImage;
	
	public ProfitItem(Context context) {
		super(context);
	}

	
	
	public ProfitItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfitItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ProfitItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	
	/**
	 * Looks up children by id, so call only after the layout is inflated into this view. max is
	 * the bar's upper bound and type picks the colour scheme.
	 */
	public void initView(Profit profit, int max, int type){
		date = (TextView)findViewById(R.id.date);
		date.setText(profit.getDate() + "  " + profit.getAmount());
		
		leftBg = (TextView)findViewById(R.id.left_bg);
		progresss = (ProgressBar)findViewById(R.id.progress);
		
		LogUtil.i("amount " + (int)Float.parseFloat(profit.getAmount()) + " max " + max);
		// max is set before progress so the new value is clamped against this bar's own upper
		// bound.
		progresss.setMax(max);
		// The amount is parsed as a float and cut toward zero, so "12.9" gives 12. Text that is
		// not a number throws NumberFormatException.
		progresss.setProgress((int)Float.parseFloat(profit.getAmount()));
		tqImage = (ImageView)findViewById(R.id.tq_image);
		if(profit.getFlag() == 1){
			tqImage.setVisibility(View.VISIBLE);
		}else{
			tqImage.setVisibility(View.GONE);
		}
		// Type 0 (the accumulated list) gets this style; the expected list gets the light one.
		if (type == 0) {
			leftBg.setBackgroundResource(R.color.tab_nor);
			progresss.setProgressDrawable(getResources().getDrawable(R.drawable.progress_d_h));
		} else {
			leftBg.setBackgroundResource(R.color.year_rate_color);
			progresss.setProgressDrawable(getResources().getDrawable(R.drawable.progress_d_light));
		}
	}
	
	
}
