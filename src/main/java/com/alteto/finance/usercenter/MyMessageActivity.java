/*
 * Message center with two tabs, trade and system, shown through one ListView and one
 * MessageAdapter whose list is swapped on each tab change. onCreate wires the views and starts a
 * MessageTask, which fetches MESSAGE_LIST and sorts each message into the trade or system list. It
 * also counts the unread messages in each list for two badges. Tapping an unread message starts a
 * ReadMessageTask that posts its id to MESSAGE_READ, then clears its flag in the list of the tab
 * it came from and recounts that tab's badge.
 */
package com.alteto.finance.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.adapter.MessageAdapter;
import com.alteto.finance.po.Message;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private RadioGroup rgroup;
	private ListView msgList;
	private TextView noMessage;
	private MessageAdapter adapter;
	private TextView tradeCount;
	private TextView systemCount;
	private List<Message> tradeMessageList;
	private List<Message> systemMessageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		msgList = (ListView) findViewById(R.id.message_list);
		msgList.setOnItemClickListener(this);
		tradeMessageList = new ArrayList<Message>();
		systemMessageList = new ArrayList<Message>();
		adapter = new MessageAdapter(this);
		// The adapter starts on the trade list, and both lists stay empty until MessageTask
		// returns.
		adapter.setMsgList(tradeMessageList);
		msgList.setAdapter(adapter);
		rgroup = (RadioGroup) findViewById(R.id.radiogroup_message);
		rgroup.setOnCheckedChangeListener(this);
		noMessage = (TextView) findViewById(R.id.no_message);
		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
		tradeCount = (TextView) findViewById(R.id.trade_message_count);
		systemCount = (TextView) findViewById(R.id.sys_message_count);
		MessageTask task = new MessageTask(this, true);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart("消息中心");
		MobclickAgent.onResume(this);
	}

	/**
	 * The page name passed to onPageEnd matches the one onResume passes to onPageStart, so the two
	 * calls pair up.
	 */
	public void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd("消息中心");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked id is read from the group, not taken from checkedId, so MessageTask can call
		// this with any id just to refresh the current tab. When the tab's list is empty, the
		// ListView is hidden and noMessage is shown, and the adapter keeps its previous list.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.rb_trade_message:
			if (tradeMessageList.size() > 0) {
				adapter.setMsgList(tradeMessageList);
				adapter.notifyDataSetChanged();
				msgList.setVisibility(View.VISIBLE);
				noMessage.setVisibility(View.GONE);
			} else {
				msgList.setVisibility(View.GONE);
				noMessage.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rb_system_message:
			if (systemMessageList.size() > 0) {
				adapter.setMsgList(systemMessageList);
				adapter.notifyDataSetChanged();
				msgList.setVisibility(View.VISIBLE);
				noMessage.setVisibility(View.GONE);
			} else {
				msgList.setVisibility(View.GONE);
				noMessage.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the list of the checked tab, the one the adapter shows. Only a flag of
		// exactly 1 sends a request. The position travels as a string because execute takes String
		// varargs.
		ReadMessageTask task = new ReadMessageTask(this);
		if (rgroup.getCheckedRadioButtonId() == R.id.rb_trade_message) {
			if (tradeMessageList.get(position).getUnreade() == 1) {
				task.execute(tradeMessageList.get(position).getMessageId(), position
						+ "");
			}
		} else {
			if (systemMessageList.get(position).getUnreade() == 1) {
				task.execute(systemMessageList.get(position).getMessageId(), position
						+ "");
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_image) {
			finish();
		}

	}

	class MessageTask extends MyAsyncTask {

		public MessageTask(Context context) {
			super(context, false);
		}

		public MessageTask(Context context, boolean loading) {
			super(context, loading, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			LogUtil.i("data : " + resp.getJson().toString());
			int tCount = 0;
			int sCount = 0;
			// Any type other than "bulletin", a missing type included, goes to trade. For example,
			// types trade, bulletin and null with unread flags 1, 1 and 0 give a trade list of 2
			// with tCount 1, and a system list of 1 with sCount 1.
			JSONArray messageArray = resp.getDataJSONArray("messages");
			for (int i = 0; i < messageArray.size(); i++) {
				JSONObject messageJson = messageArray.getJSONObject(i);
				Message message = new Message();
				message.setMessageTitle(messageJson.getString("title"));
				message.setSendTime(messageJson.getString("date"));
				message.setMessageId(messageJson.getString("id"));
				message.setMessageContent(messageJson.getString("content"));
				// getIntValue yields 0 when unread is absent, so such a message counts as read.
				message.setUnreade(messageJson.getIntValue("unread"));
				String type = messageJson.getString("type");
				if (!"bulletin".equals(type)) {
					tradeMessageList.add(message);
					if (message.getUnreade() == 1) {
						tCount++;
					}
				} else {
					systemMessageList.add(message);
					if (message.getUnreade() == 1) {
						sCount++;
					}
				}
			}
			// Shows the newly filled list of the checked tab, or the empty notice.
			onCheckedChanged(rgroup, rgroup.getCheckedRadioButtonId());
			// At zero a badge is set INVISIBLE rather than GONE, so it keeps its space in the
			// layout.
			if (tCount > 0) {
				tradeCount.setVisibility(View.VISIBLE);
				tradeCount.setText(tCount + "");
			} else {
				tradeCount.setVisibility(View.INVISIBLE);
			}
			if (sCount > 0) {
				systemCount.setVisibility(View.VISIBLE);
				systemCount.setText(sCount + "");
			} else {
				systemCount.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		protected String doTask(String... strings) {
			return HttpUtil.postSync(APIConstant.MESSAGE_LIST, new Request(
					mContext).getParams());
		}

	}

	class ReadMessageTask extends MyAsyncTask {

		/**
		 * Set in doTask from the second argument and read later in onBizSuccess.
		 */
		private int position;

		// The tab of the tapped message: the user may switch tabs before the reply.
		private int tab = rgroup.getCheckedRadioButtonId();

		public ReadMessageTask(Context context) {
			super(context, false);
		}

		public ReadMessageTask(Context context, boolean loading) {
			super(context, loading, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// The size check skips the flag update if the list no longer reaches position. The
			// badge is recounted over the whole list instead of being decremented. For example,
			// with 3 unread messages, one tap leaves a count of 2.
			if (tab == R.id.rb_trade_message) {
				if (position < tradeMessageList.size()) {
					tradeMessageList.get(position).setUnreade(0);
					adapter.notifyDataSetChanged();
				}
				int tCount = 0;
				for (int i = 0; i < tradeMessageList.size(); i++) {
					if (tradeMessageList.get(i).getUnreade() == 1) {
						tCount++;
					}
				}
				if (tCount > 0) {
					tradeCount.setVisibility(View.VISIBLE);
					tradeCount.setText(tCount + "");
				} else {
					tradeCount.setVisibility(View.INVISIBLE);
				}
			} else {
				if (position < systemMessageList.size()) {
					systemMessageList.get(position).setUnreade(0);
					adapter.notifyDataSetChanged();
				}
				int sCount = 0;
				for (int i = 0; i < systemMessageList.size(); i++) {
					if (systemMessageList.get(i).getUnreade() == 1) {
						sCount++;
					}
				}
				if (sCount > 0) {
					systemCount.setVisibility(View.VISIBLE);
					systemCount.setText(sCount + "");
				} else {
					systemCount.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		protected String doTask(String... strings) {
			// strings[0] is the message id and strings[1] its position. The id is wrapped in
			// brackets so that ids is a one-element list: id 42 is sent as "[42]".
			this.position = Integer.parseInt(strings[1]);
			return HttpUtil.postSync(APIConstant.MESSAGE_READ, new Request(
					mContext, "ids", "[" + strings[0] + "]").getParams());
		}

	}

}
