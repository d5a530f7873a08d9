/*
 * Renders Message objects as MessageItem rows, inflating a row only when the recycled view is not
 * already a MessageItem. setMsgList must be called before the list is shown, since getCount reads
 * its size. After each swap the caller has to call notifyDataSetChanged, because the setter does
 * not. Positions serve as item ids.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.MessageItem;
import com.alteto.finance.po.Message;

import java.util.List;

/**
 * 消息列表 (MyMessageActivity). The list is swapped per tab with setMsgList.
 */
public class MessageAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<Message> msgList;
	
	public MessageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setMsgList(List<Message> msgList) {
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageItem view = null;
		if (convertView instanceof MessageItem) {
			view = (MessageItem) convertView;
		}
		else {
			view = (MessageItem) inflater.inflate(R.layout.message_item, parent, false);
		}
		
		// initView runs before fillView, so a reused row is set up again before it takes new data.
		view.initView();
		view.fillView(msgList.get(position));
		return view;
	}

}
