/*
 * Feedback form: the commit button starts FeedbackTask, which posts the text box's content with an
 * empty contact field. On success it shows a thank-you toast and clears the box, and the back
 * image finishes the activity.
 */
package com.alteto.finance.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		content = (EditText) findViewById(R.id.content);

		Button btn = (Button) findViewById(R.id.commit_btn);
		btn.setOnClickListener(this);

		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("意见反馈");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;

		case R.id.commit_btn:
			// A new task is created per press, with true passed as showProgress.
			FeedbackTask task = new FeedbackTask(this, true);
			task.execute();
			break;

		default:
			break;
		}
	}

	class FeedbackTask extends MyAsyncTask {

		public FeedbackTask(Context context) {
			super(context, false);
		}

		public FeedbackTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			ToastUtil.show(FeedbackActivity.this, "谢谢您的宝贵意见");
			// The box is cleared only after business success, so after a failed send the text
			// stays for another try.
			content.setText("");
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			// The content is read when doTask runs, not when the button was pressed; contact is
			// always sent as an empty string.
			pa.put("content", content.getText().toString());
			pa.put("contact", "");

			return HttpUtil.postSync("https://api.example/api/v1/settings/feedback.json",
					new Request(mContext, pa).getParams());
		}

	}

}
