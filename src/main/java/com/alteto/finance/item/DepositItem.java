/*
 * LinearLayout subclass that adds no behaviour. Its four constructors only forward context,
 * attributes and style values to the matching LinearLayout constructors, so it can be named in
 * layouts or built in code.
 */
package com.alteto.finance.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DepositItem extends LinearLayout {

	public DepositItem(Context context) {
		super(context);
	}

	public DepositItem(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public DepositItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DepositItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

}
