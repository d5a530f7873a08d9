/*
 * Selectable version of the bonus row, with the same four text fields as BonusItem plus a check
 * image. All five views are found once in initView, which must run before fillView. fillView
 * writes the record's strings and picks the check drawable from the record's checked state.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.BonusRecord;

@SuppressLint("NewApi")
public class CheckBonusItem extends LinearLayout {

	private TextView amount;
	private TextView dateLine;
	private TextView minDes;
	private TextView maxDes;
	private ImageView checkImage;

	public CheckBonusItem(Context context) {
		super(context);
	}

	public CheckBonusItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBonusItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBonusItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		amount = (TextView) findViewById(R.id.red_amount);
		dateLine = (TextView) findViewById(R.id.dateline);
		minDes = (TextView) findViewById(R.id.min_des);
		maxDes = (TextView) findViewById(R.id.max_des);
		checkImage = (ImageView) findViewById(R.id.check_bonus);
	}

	public void fillView(BonusRecord record) {
		amount.setText(record.getAmount());
		dateLine.setText(record.getDate());
		minDes.setText(record.getMin());
		maxDes.setText(record.getMax());
		// The image is set on both branches, so a recycled row never keeps the previous record's
		// check state: checked uses right1 and unchecked uses right2.
		if (record.isChecked()) {
			checkImage.setImageResource(R.drawable.right1);
		} else {
			checkImage.setImageResource(R.drawable.right2);
		}
	}
}
