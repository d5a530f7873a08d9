/*
 * Row view for one deposit history entry. initView caches nine child views, underlines the
 * contract text and listens for taps on it, and fillView stores the History and shows its fields.
 * A tap on the contract text sends the stored entry's transaction number to the ContractCallback.
 * initView must run before fillView, and both fillView and setCallback must have run before the
 * contract text is tapped.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.History;

@SuppressLint("NewApi")
public class HistoryItem extends LinearLayout implements
		android.view.View.OnClickListener {

	private TextView name;
	private TextView amount;
	private TextView profit;
	private TextView tradeDate;
	private TextView dueDate;
	private TextView refundDate;
	private TextView contract;
	private TextView state;
	private ImageView tqImage;

	/**
	 * Entry last passed to fillView. onClick reads its transaction number, so a recycled row
	 * reports the entry it currently shows.
	 */
	private History history;

	private ContractCallback callback;

	public void setCallback(ContractCallback callback) {
		this.callback = callback;
	}

	public HistoryItem(Context context) {
		super(context);
	}

	public HistoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HistoryItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		name = (TextView) findViewById(R.id.name);
		amount = (TextView) findViewById(R.id.amount);
		profit = (TextView) findViewById(R.id.profit);
		tradeDate = (TextView) findViewById(R.id.trade_date);
		dueDate = (TextView) findViewById(R.id.due_date);
		refundDate = (TextView) findViewById(R.id.refund_date);
		contract = (TextView) findViewById(R.id.contract);
		// ORs the underline bit into the existing paint flags, so any flags already set stay on.
		contract.getPaint().setFlags(contract.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		contract.setOnClickListener(this);
		tqImage = (ImageView) findViewById(R.id.tq_image);
		state = (TextView) findViewById(R.id.state);
	}

	public void fillView(History history) {
		this.history = history;
		name.setText(history.getName());
		amount.setText(history.getAmount());
		profit.setText(history.getProfit());
		tradeDate.setText(history.getTradeDate());
		dueDate.setText(history.getDueDate());
		refundDate.setText(history.getRefundDate());
		// Flag 1 shows the tq image and hides the contract link, and any other value, such as 0,
		// does the reverse. INVISIBLE keeps both views' space, so the row layout does not shift.
		if (history.getFlag() == 1) {
			tqImage.setVisibility(View.VISIBLE);
			contract.setVisibility(View.INVISIBLE);
		} else {
			tqImage.setVisibility(View.INVISIBLE);
			contract.setVisibility(View.VISIBLE);
		}

		state.setText(history.getState());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contract) {
			callback.showContractInfo(history.getTransNo());
		}
	}

	public interface ContractCallback {
		public void showContractInfo(String transNo);
	}
}
