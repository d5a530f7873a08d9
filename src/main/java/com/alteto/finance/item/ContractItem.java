/*
 * Row view showing one contract title. fillView finds the title TextView each time it is called,
 * so it can be used without any prior init call.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Contract;

@SuppressLint("NewApi")
public class ContractItem extends LinearLayout {

	private TextView title;

	public ContractItem(Context context) {
		super(context);
	}

	public ContractItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContractItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContractItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Expects a child with id contract_title already inflated into this layout. The title string
	 * is shown as given.
	 */
	public void fillView(Contract contract) {
		title = (TextView) findViewById(R.id.contract_title);
		title.setText(contract.getTitle());
	}
}
