/*
 * Binds one TradeRecord to a list row in two steps. initView looks up the row's child views by id
 * and keeps them in fields; fillView copies the record's text into them and switches which of the
 * marker views and refund-date views are visible. initView must run first, and only once the
 * layout is inflated into this view, or fillView dereferences null fields.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.TradeRecord;
import com.alteto.finance.util.LogUtil;

@SuppressLint("NewApi")
public class RecordItem extends LinearLayout {
	
	private TextView name;
	
	private TextView status;
	
	private TextView tradeDate;
	
	private TextView amount;
	
	private TextView dueDate;
	
	private TextView refundDate;
	
	private ImageView tqImage;
	
	private TextView tqDes;
	
	private TextView refundDateTitle;

	public RecordItem(Context context) {
		super(context);
	}

	
	
	public RecordItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public RecordItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RecordItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView(){
		name = (TextView)findViewById(R.id.name);
		status = (TextView)findViewById(R.id.status);
		tradeDate = (TextView)findViewById(R.id.trade_date);
		amount = (TextView)findViewById(R.id.amount);
		dueDate = (TextView)findViewById(R.id.due_date);
		refundDate = (TextView)findViewById(R.id.refund_date);
		tqImage = (ImageView)findViewById(R.id.tq_image);
		tqDes = (TextView)findViewById(R.id.tq_des);
		refundDateTitle = (TextView)findViewById(R.id.refund_date_title);
	}
	
	
	public void fillView(TradeRecord record){
		LogUtil.i("flag " + record.getFlag());
		name.setText(record.getName());
		status.setText(record.getStatusText());
		tradeDate.setText(record.getTradeDate());
		amount.setText(record.getAmount());
		dueDate.setText(record.getDueDate());
		refundDate.setText(record.getRefundDate());
		// Flag 1 shows the marker image and its description and hides the refund date and its
		// title; any other value does the reverse. The refund date text is set above in both
		// cases, even when it is then hidden.
		if(record.getFlag() == 1){
			tqImage.setVisibility(View.VISIBLE);
			tqDes.setVisibility(View.VISIBLE);
			refundDate.setVisibility(View.GONE);
			refundDateTitle.setVisibility(View.GONE);
		}else{
			// INVISIBLE rather than GONE keeps the image's space, so the row's layout does not
			// shift between flagged and unflagged records; the description is GONE and takes no
			// space.
			tqImage.setVisibility(View.INVISIBLE);
			tqDes.setVisibility(View.GONE);
			refundDate.setVisibility(View.VISIBLE);
			refundDateTitle.setVisibility(View.VISIBLE);
		}
	}
	
}
