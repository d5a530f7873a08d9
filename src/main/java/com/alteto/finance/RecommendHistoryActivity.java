/*
 * Lists the user's referral records. onCreate binds the adapter to an initially empty list and
 * starts RecommentTask, which posts to the RECOMMEND endpoint and on success appends one Recommend
 * per entry of the recommends array, then refreshes the adapter. A null or empty array hides the
 * list and shows the no-history text instead. A click on the back image, the only view given this
 * listener, finishes the activity.
 */
package com.alteto.finance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.adapter.RecommendAdapter;
import com.alteto.finance.po.Recommend;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecommendHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView recommendListView;
	private RecommendAdapter adapter;
	private List<Recommend> recommendList;
	private  TextView noHistory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_history);

		recommendListView = (ListView) findViewById(R.id.recommend_list);
		adapter = new RecommendAdapter(this);
		recommendList = new ArrayList<Recommend>();
		// The task later appends to this same list and only calls notifyDataSetChanged, without
		// setting a new list.
		adapter.setList(recommendList);
		recommendListView.setAdapter(adapter);
		
		noHistory = (TextView) findViewById(R.id.no_history);
		
		RecommentTask recommentTask = new RecommentTask(this,true);
		recommentTask.execute();

		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的推荐记录");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的推荐记录");
		MobclickAgent.onPause(this);
	}

	class RecommentTask extends MyAsyncTask {
		public RecommentTask(Context ctx) {
			super(ctx, false);
		}

		public RecommentTask(Context ctx, boolean showProgress) {
			super(ctx, showProgress, false);
		}

		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync(APIConstant.RECOMMEND, new Request(
					mContext).getParams());
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// Reads the recommends array from the response data; null is handled by the check
			// below.
			JSONArray data = resp.getDataJSONArray("recommends");
			
			if (null != data && data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					Recommend recommend = new Recommend();
					JSONObject json = data.getJSONObject(i);
					// The name field is stored through setMobile.
					recommend.setMobile(json.getString("name"));
					recommend.setDate(json.getString("date"));
					recommend.setAmount(json.getString("amount"));
					recommendList.add(recommend);
				}
				adapter.notifyDataSetChanged();
				recommendListView.setVisibility(View.VISIBLE);
				noHistory.setVisibility(View.GONE);
			}else {
				// Covers both a missing and an empty array, so the screen never shows a blank
				// list.
				recommendListView.setVisibility(View.GONE);
				noHistory.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so any click closes the screen.
		finish();
	}
}
