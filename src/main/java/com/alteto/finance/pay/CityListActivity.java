/*
 * Shows a searchable list of cities loaded from the server and returns the tapped one to the
 * caller. CityTask adds every city to both allCity and searchCity. The adapter draws searchCity,
 * the text watcher rebuilds it from allCity on each change, and onItemClick reads from it by
 * position. The chosen city's name and id go back under city_name and city_id with RESULT_OK.
 */
package com.alteto.finance.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.adapter.CityAdapter;
import com.alteto.finance.po.City;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private CityAdapter adapter;

	/**
	 * Full set loaded from the server; used as the source for each search and never drawn
	 * directly.
	 */
	private List<City> allCity;
	/**
	 * Visible subset handed to the adapter; rebuilt in place so the adapter keeps drawing the same
	 * list object.
	 */
	private List<City> searchCity;
	
	private ListView cityList;
	
	private EditText search;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchCity.clear();
			for (City city : allCity) {
				// A city matches if its name contains the typed text or its py value starts with
				// the lower-cased text, so typing BJ matches a py beginning with bj; empty text
				// matches every city, which restores the full list.
				if (city.getCityName().contains(s) || city.getPy().startsWith(s.toString().toLowerCase())) {
					searchCity.add(city);
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		allCity = new ArrayList<City>();
		searchCity = new ArrayList<City>();
		search = (EditText) findViewById(R.id.search_edit);
		search.addTextChangedListener(textWatcher);
		cityList = (ListView) findViewById(R.id.city_list);
		cityList.setOnItemClickListener(this);
		adapter = new CityAdapter(this);
		adapter.setCitys(searchCity);
		cityList.setAdapter(adapter);
		CityTask task = new CityTask(this, true);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟页面分析
		MobclickAgent.onPageStart("城市");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟页面分析
		MobclickAgent.onPageEnd("城市");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position refers to the filtered list, so the result is the city shown in that row, not
		// the one at that index in allCity.
		intent.putExtra("city_name", searchCity.get(position).getCityName());
		intent.putExtra("city_id", searchCity.get(position).getCityId());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		}
	}

	class CityTask extends MyAsyncTask {

		public CityTask(Context context) {
			super(context, false);
		}

		public CityTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			JSONArray cityArray = resp.getDataJSONArray("cities");
			// Each city goes into both lists, so the full list is shown before any search text is
			// entered.
			for (int i = 0; i < cityArray.size(); i++) {
				JSONObject cityJson = cityArray.getJSONObject(i);
				City city = new City();
				city.setCityId(cityJson.getString("code"));
				city.setCityName(cityJson.getString("name"));
				city.setPy(cityJson.getString("py"));
				allCity.add(city);
				searchCity.add(city);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync("https://app.example/api/v1/settings/fu_cities.json", new Request(mContext).getParams());
		}
	}
}
