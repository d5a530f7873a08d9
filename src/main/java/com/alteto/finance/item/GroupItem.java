/*
 * Header row for a group of bonuses. initView caches the child views and registers this as the use
 * button's click listener, and fillView draws a Record for the given expanded state and usable
 * count. A tap on the button is forwarded to the BonusCallback set through setCallback.
 * setCallback must be called before the button can be tapped, since onClick calls the callback
 * without a null check.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Record;

@SuppressLint("NewApi")
public class GroupItem extends LinearLayout implements View.OnClickListener {

	private TextView groupTitle;
	private TextView bonusCount;
	private TextView groupDes;
	private ImageView arrowImage;
	private Button useBtn;

	private BonusCallback callback;

	public void setCallback(BonusCallback callback) {
		this.callback = callback;
	}

	public GroupItem(Context context) {
		super(context);
	}

	public GroupItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GroupItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		groupTitle = (TextView) findViewById(R.id.group_title);
		bonusCount = (TextView) findViewById(R.id.bonus_count);
		groupDes = (TextView) findViewById(R.id.group_des);
		arrowImage = (ImageView) findViewById(R.id.arrow);
		useBtn = (Button) findViewById(R.id.use_btn);
		useBtn.setOnClickListener(this);
	}

	public void fillView(Record record, boolean isExpanded, int count) {
		groupTitle.setText(record.getGroupName());

		bonusCount.setText(record.getBonusCount());
		groupDes.setText(record.getGroupDes());

		if (isExpanded) {
			arrowImage.setImageResource(R.drawable.up);
		} else {
			arrowImage.setImageResource(R.drawable.down);
		}

		// When the record shows a use button, the description is made INVISIBLE rather than GONE,
		// so it keeps its space. The button is enabled with the btn background only when count is
		// above 0: a count of 2 enables it, while 0 or a negative count greys it out with
		// btn_light and disables it.
		if (record.isShowUseBtn()) {
			useBtn.setVisibility(View.VISIBLE);
			groupDes.setVisibility(View.INVISIBLE);
			if (count > 0) {
				useBtn.setBackgroundResource(R.drawable.btn);
				useBtn.setEnabled(true);
			} else {
				useBtn.setBackgroundResource(R.drawable.btn_light);
				useBtn.setEnabled(false);
			}
		} else {
			useBtn.setVisibility(View.GONE);
			groupDes.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.use_btn) {
			callback.useBonus();
		}
	}

	public interface BonusCallback {
		public void useBonus();
	}
}
