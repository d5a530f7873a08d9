/*
 * Lists the games the current user has joined. onCreate binds an empty list to ActionAdapter and
 * starts ActionTask once. Its doTask posts the standard Request parameters to the my-games
 * endpoint. Its onBizSuccess appends one Action for each element of the "games" array to that same
 * list, or, when the array is missing or empty, swaps the list for a no-history message. Tapping a
 * row opens ActionActivity on that game's show_url.
 */
package com.alteto.finance.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.adapter.ActionAdapter;
import com.alteto.finance.po.Action;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyActionActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
    private ListView actionListView;

    private ActionAdapter adapter;

    /**
     * The adapter holds this same list instance, so adding to it and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<Action> actionList;
    
    private TextView noAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_action);
        
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        
        noAction = (TextView) findViewById(R.id.no_action_history);
        
        actionList = new ArrayList<Action>();

        actionListView = (ListView) findViewById(R.id.action_list);
        actionListView.setOnItemClickListener(this);
        
        adapter = new ActionAdapter(this);
        adapter.setListAction(actionList);
        actionListView.setAdapter(adapter);
        
        // Runs only from onCreate, so the list is fetched once per activity instance, not each
        // time the screen resumes.
        ActionTask task = new ActionTask(MyActionActivity.this, true);
		task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我参与的活动");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我参与的活动");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ActionActivity.class);
        // Setting show_url makes ActionActivity load this URL instead of building one from
        // target_url.
        intent.putExtra("show_url", actionList.get(position).getShowUrl());
        startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
        	this.finish();
        }
	}
	
    class ActionTask extends MyAsyncTask {

		public ActionTask(Context context) {
			super(context, false);
		}
		
		public ActionTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			JSONArray data = resp.getDataJSONArray("games");
			// A null or empty array hides the list and shows the no-history text instead.
			if (data != null && data.size() > 0) {
				actionListView.setVisibility(View.VISIBLE);
				noAction.setVisibility(View.GONE);
				for (int i = 0; i < data.size(); i ++) {
			    	Action action = new Action();
			    	JSONObject json = data.getJSONObject(i);
			    	action.setToken(json.getString("token"));
			    	// The server's "owner" field is stored as the action's mobile.
			    	action.setMobile(json.getString("owner"));
			    	action.setJoinTime(json.getString("join_at"));
			    	action.setStatus(json.getString("state_text"));
			    	action.setAmount(json.getString("amount"));
			    	action.setShowUrl(json.getString("show_url"));
			    	actionList.add(action);
			    }
			    // Notified once after the loop, so the list redraws a single time for the whole
			    // batch.
			    adapter.notifyDataSetChanged();
			} else {
				actionListView.setVisibility(View.GONE);
				noAction.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doTask(String... params) {
			// Called off the UI thread; the blocking post returns the raw response string to
			// MyAsyncTask.
			return HttpUtil.postSync("https://finance.app.example/api/v1/users/my_games.json",
					new Request(mContext).getParams());
		}
    }
}
