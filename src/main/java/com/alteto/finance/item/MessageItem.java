/*
 * Row view for one message. initView caches the title, time and content TextViews, and fillView,
 * which needs initView first, shows the message and colours all three fields by its unread value,
 * logging that value each time.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Message;
import com.alteto.finance.util.LogUtil;

@SuppressLint("NewApi")
public class MessageItem extends LinearLayout {

	private TextView messageTitle;
	private TextView sendTime;
	private TextView messageContent;

	public MessageItem(Context context) {
		super(context);
	}

	public MessageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MessageItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView() {
		messageTitle = (TextView) findViewById(R.id.message_title);
		sendTime = (TextView) findViewById(R.id.message_time);
		messageContent = (TextView) findViewById(R.id.message_content);
	}

	public void fillView(Message message) {
		messageTitle.setText(message.getMessageTitle());
		sendTime.setText(message.getSendTime());
		messageContent.setText(message.getMessageContent());
		LogUtil.i("unread " + message.getUnreade());
		// An unread value of 0 gives all three texts the year_rate_color colour, and every other
		// value, including negatives, gives tab_sel. Both branches set every field, so a recycled
		// row never keeps the previous message's colours.
		if (message.getUnreade() == 0) {
			messageTitle.setTextColor(this.getResources().getColor(R.color.year_rate_color));
			sendTime.setTextColor(this.getResources().getColor(R.color.year_rate_color));
			messageContent.setTextColor(this.getResources().getColor(R.color.year_rate_color));
		} else {
			messageTitle.setTextColor(this.getResources().getColor(R.color.tab_sel));
			sendTime.setTextColor(this.getResources().getColor(R.color.tab_sel));
			messageContent.setTextColor(this.getResources().getColor(R.color.tab_sel));
		}
	}
}
