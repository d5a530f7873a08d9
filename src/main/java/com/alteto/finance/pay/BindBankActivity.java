/*
 * Collects a user's name, ID number, bank card, bank, branch city, card-linked phone and SMS code,
 * checks them on the device, and posts them to bind the card. On start it loads the bank list into
 * a bottom popup, and picking a row sets bankCode; the city comes back from CityListActivity
 * through onActivityResult. Requesting a code starts a one-second countdown on the button and
 * sends the SMS request. The OK button runs every check in order and only then starts
 * BindBankTask, whose success stores masked card details in preferences and the session before
 * opening SetPasswordActivity.
 */
package com.alteto.finance.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.adapter.BankAdapter;
import com.alteto.finance.po.Bank;
import com.alteto.finance.po.BankInfo;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.EncryptUtil;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.IDCardUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.PrefUtil;
import com.alteto.finance.util.StringUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定银行卡
 *
 */
@SuppressLint("NewApi")
public class BindBankActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra key read in onCreate and passed on unchanged to SetPasswordActivity after a
	 * successful bind.
	 */
	public static final String CUNQIAN_FLAG = "is_cunqian";

	private EditText name;// 姓名

	private EditText idCard;// 身份证号码
	private EditText bankNo;// 银行卡号

	private TextView cityName;// 开户行所在城市
	private EditText bankMobile;// 银行预留手机号
	private EditText checkCode;// 验证码

	private TextView bankName;// 开户行名称
	/**
	 * Empty until a row in the bank popup is chosen; onClick treats an empty value as no bank
	 * selected.
	 */
	private String bankCode;// 银行代码
	/**
	 * Starts with a preset value in onCreate, so a city is sent even if the user never opens the
	 * city list; replaced by the id returned from CityListActivity.
	 */
	private String cityId;// 城市Id
	private Button getVerificationCodeBtn;// 获取验证码

	private PopupWindow bankPopupWindow;
	private ListView bankListView;

	private BankAdapter adapter;
	/**
	 * Filled in place by BankListTask and read by position in onItemClick; this same list object
	 * is the one handed to the adapter in onCreate.
	 */
	private List<Bank> bankList = new ArrayList<Bank>();

	private boolean isCunqian;

	/**
	 * 倒计时 按钮显示
	 */
	Timer timer = null;
	/**
	 * Seconds left in the SMS countdown; set from Constant.COUNT_DOWN on each code request and
	 * decremented only inside the UI-thread part of the timer tick.
	 */
	private int recLen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_bank);
		cityId = "3680";
		bankCode = "";
		isCunqian = getIntent().getBooleanExtra(CUNQIAN_FLAG, false);
		name = (EditText) findViewById(R.id.name);
		name.addTextChangedListener(new CustomTextWatcher(name));
		idCard = (EditText) findViewById(R.id.id_card_no);
		idCard.addTextChangedListener(new CustomTextWatcher(idCard));
		bankNo = (EditText) findViewById(R.id.bank_no);
		bankNo.addTextChangedListener(new CustomTextWatcher(bankNo));
		cityName = (TextView) findViewById(R.id.bank_city);
		LinearLayout cityLayout = (LinearLayout) findViewById(R.id.city_layout);
		cityLayout.setOnClickListener(this);
		bankMobile = (EditText) findViewById(R.id.bank_mobile);
		bankMobile.addTextChangedListener(new CustomTextWatcher(bankMobile));
		checkCode = (EditText) findViewById(R.id.check_code);
		checkCode.addTextChangedListener(new CustomTextWatcher(checkCode));
		Button btn = (Button) findViewById(R.id.ok_btn);
		btn.setOnClickListener(this);
		getVerificationCodeBtn = (Button) findViewById(R.id.check_code_btn);
		getVerificationCodeBtn.setOnClickListener(this);

		LinearLayout bankLayout = (LinearLayout) findViewById(R.id.bank_layout);
		bankLayout.setOnClickListener(this);

		bankName = (TextView) findViewById(R.id.bank_name);
		bankName.setOnClickListener(this);

		ImageView back = (ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);

		// The popup view is inflated once here and the same popup is reused each time the bank row
		// is tapped.
		View popView = LayoutInflater.from(this).inflate(R.layout.bank_pop_view, null);

		bankPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		adapter = new BankAdapter(this);
		adapter.setBankList(bankList);
		bankListView = (ListView) popView.findViewById(R.id.bank_list);
		bankListView.setOnItemClickListener(this);
		bankListView.setAdapter(adapter);

		// Fetches the banks as soon as the screen opens, so the popup has rows by the time it is
		// tapped.
		BankListTask task = new BankListTask(this);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟页面分析
		MobclickAgent.onPageStart("绑定银行卡");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟页面分析
		MobclickAgent.onPageEnd("绑定银行卡");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no further ticks post button updates to a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and the first failure shows its own toast and stops, so only
		// a form passing all of them reaches BindBankTask.
		if (v.getId() == R.id.ok_btn) {
			if (name.getText().toString().isEmpty()) {
				ToastUtil.show(this, R.string.name_is_blank);
			} else if (idCard.getText().toString().isEmpty()) {
				ToastUtil.show(this, R.string.id_card_is_blank);
			} else if (!"".equals(IDCardUtil.IDCardValidate(idCard.getText().toString().trim()))) {
				ToastUtil.show(this, "身份证号码不合法");
			} else if (bankNo.getText().toString().isEmpty()) {
				ToastUtil.show(this, R.string.bank_no_is_blank);
			} else {
				// luhmCheck answers with a string: "true" when the card number passes, otherwise a
				// message that is shown to the user as is.
				String result = StringUtil.luhmCheck(bankNo.getText().toString());
				if (!Boolean.parseBoolean(result)) {
					ToastUtil.show(this, result);
				} else if ("".equals(bankCode)) {
					ToastUtil.show(this, "开户行不能为空");
				} else if (bankMobile.getText().toString().isEmpty()) {
					ToastUtil.show(this, R.string.bank_mobile_is_blank);
				} else if (!StringUtil.isMobile(bankMobile.getText().toString().trim())) {
					ToastUtil.show(this, "手机号码不合法");
				} else if (checkCode.getText().toString().isEmpty()) {
					ToastUtil.show(this, R.string.check_code_is_blank);
				} else if (checkCode.getText().toString().trim().length() != 6) {
					ToastUtil.show(this, "验证码不合法");
				} else {
					// This can fail only if CityListActivity returned no city_id extra, since
					// cityId starts with a preset value.
					if (cityId == null || cityId.isEmpty()) {
						ToastUtil.show(this, "请选择开户行所在城市");
					} else {
						BindBankTask task = new BindBankTask(this, true);
						task.execute();
					}
				}
			}
		} else if (v.getId() == R.id.check_code_btn) {
			if (bankMobile.getText().toString().trim().isEmpty()) {
				ToastUtil.show(this, "手机号码不能为空");
			} else if (!StringUtil.isMobile(bankMobile.getText().toString().trim())) {
				ToastUtil.show(this, "手机号码不合法");
			} else {
				// Resetting the counter and cancelling any running timer before scheduling a new
				// one keeps two timers from decrementing recLen at once.
				recLen = Constant.COUNT_DOWN;
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// The first tick comes one second after the click and then every second; with a
				// COUNT_DOWN of 60 the button reads 59 seconds, counts down to 0, and the tick
				// after that (recLen -1) cancels the timer and re-enables the button.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Timer ticks run on a background thread, so the counter and button
						// changes are posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recLen = recLen - 1;
								if (recLen < 0) {
									timer.cancel();
									getVerificationCodeBtn.setEnabled(true);
									getVerificationCodeBtn.setText("获取验证码");
									getVerificationCodeBtn.setBackgroundResource(R.drawable.btn);
								} else {
									getVerificationCodeBtn.setEnabled(false);
									getVerificationCodeBtn.setText(recLen + "秒后重新获取");
									getVerificationCodeBtn.setBackgroundResource(R.drawable.btn_light);
								}
							}
						});
					}
				}, 1000, 1000);
				// The SMS request goes out alongside the countdown; CaptchaTask reads the phone
				// number when it runs.
				CaptchaTask task = new CaptchaTask(this, true);
				task.execute();
			}
		} else if (v.getId() == R.id.bank_layout || v.getId() == R.id.bank_name) {
			showBankListPop();
		} else if (v.getId() == R.id.back_image) {
			finish();
		} else if (v.getId() == R.id.city_layout || v.getId() == R.id.bank_city) {
			Intent intent = new Intent(this, CityListActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes the city; leaving the city list with back keeps the previous name
		// and id.
		switch (resultCode) {
		case RESULT_OK:
			cityName.setText(data.getStringExtra("city_name"));
			cityId = data.getStringExtra("city_id");
			LogUtil.i(cityId);
			break;
		default:
			break;
		}
	}

	public void showBankListPop() {
		LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
		// Focusable, outside-touchable and a background drawable together let a touch outside the
		// popup close it.
		bankPopupWindow.setFocusable(true);
		bankPopupWindow.setOutsideTouchable(true);
		bankPopupWindow.setBackgroundDrawable(new PaintDrawable());
		// Anchored to the root view at the bottom centre, spanning the full width set when the
		// popup was built.
		bankPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		bankPopupWindow.update();
		bankPopupWindow.isShowing();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open bank popup and only finishes the screen when none is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bankPopupWindow.isShowing()) {
				bankPopupWindow.dismiss();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes bankList, the list the adapter draws, so the chosen row's name and code
		// line up.
		bankName.setText(bankList.get(position).getName());
		bankCode = bankList.get(position).getCode();
		bankPopupWindow.dismiss();
	}

	class BankListTask extends MyAsyncTask {

		public BankListTask(Context context) {
			super(context, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			JSONArray banks = resp.getDataJSONArray("banks");
			// Clearing first means a repeated load replaces the entries instead of duplicating
			// them.
			bankList.clear();
			for (int i = 0; i < banks.size(); i++) {
				JSONObject object = banks.getJSONObject(i);
				Bank bank = new Bank(object.getString("code"), object.getString("name"), object.getString("logo"));
				bankList.add(bank);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected String doTask(String... params) {
			return HttpUtil.postSync("https://app.example/api/v1/settings/fu_banks.json", new Request(mContext).getParams());
		}
	}

	class CaptchaTask extends MyAsyncTask {

		public CaptchaTask(Context context) {
			super(context, false);
		}

		public CaptchaTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			// Moves the cursor into the code field so the user can type the SMS code straight
			// away.
			checkCode.requestFocus();
			ToastUtil.show(BindBankActivity.this, R.string.send_sms_success);
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			// The phone number is sent as typed, untrimmed, together with the bindCard sms_type.
			pa.put("mobile_no", bankMobile.getText().toString());
			pa.put("sms_type", "bindCard");
			return HttpUtil.postSync("https://app.example/api/v1/captchas/send.json", new Request(mContext, pa).getParams());
		}
	}

	class BindBankTask extends MyAsyncTask {

		public BindBankTask(Context context) {
			super(context, false);
		}

		public BindBankTask(Context context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onBizSuccess(Response resp) {
			LogUtil.i(resp.getJson().toString());
			// The real name is stored unmasked, while the ID, card and phone numbers are masked
			// below before being kept.
			PrefUtil.putString(BindBankActivity.this, Constant.PREFS_CERT_NAME, name.getText().toString());
			PrefUtil.putBoolean(BindBankActivity.this, Constant.PREFS_HAS_CARD, true);

			SessionManager session = SessionManager.getInstance(BindBankActivity.this);
			BankInfo bankInfo = new BankInfo();
			bankInfo.setName(name.getText().toString());
			String cardNoStr = idCard.getText().toString();
			// Keeps the first six and last four characters, so 123456789012345678 becomes
			// 123456******5678; text shorter than ten characters would make substring throw.
			cardNoStr = cardNoStr.substring(0, 6) + "******" + cardNoStr.substring(cardNoStr.length() - 4);
			bankInfo.setIdCard(cardNoStr);
			String bankNoStr = bankNo.getText().toString().trim();
			bankNoStr = bankNoStr.substring(0, 6) + "******" + bankNoStr.substring(bankNoStr.length() - 4);
			bankInfo.setBankNo(bankNoStr);
			String mobileStr = bankMobile.getText().toString();
			// Keeps three leading and four trailing digits, so 12345678901 becomes 123****8901.
			mobileStr = mobileStr.substring(0, 3) + "****" + mobileStr.substring(mobileStr.length() - 4);
			bankInfo.setBankMobile(mobileStr);
			// The bank name comes from the server reply, not from the row picked in the popup.
			bankInfo.setBankName(resp.getDataString("bank_name"));
			PrefUtil.putString(BindBankActivity.this, Constant.PREFS_CERT_ID_NO, cardNoStr);
			PrefUtil.putString(BindBankActivity.this, Constant.PREFS_BANK_NO, bankNoStr);
			PrefUtil.putString(BindBankActivity.this, Constant.PREFS_BANK_MOBILE, mobileStr);
			PrefUtil.putString(BindBankActivity.this, Constant.PREFS_BANK_NAME, bankInfo.getBankName());
			session.setBankInfo(bankInfo);
			session.setHasCard(true);
			// Moves on to password setup with CUNQIAN_FLAG forwarded; finish is not called, so
			// this screen stays on the back stack.
			Intent intent = new Intent(BindBankActivity.this, SetPasswordActivity.class);
			intent.putExtra(CUNQIAN_FLAG, isCunqian);
			startActivity(intent);
		}

		@Override
		protected String doTask(String... params) {
			Map<String, String> pa = new HashMap<String, String>();
			pa.put("cert_name", name.getText().toString());
			// Only the ID and card numbers are URL-encoded; the other fields go as typed.
			pa.put("cert_no", EncryptUtil.toURLEncoded(idCard.getText().toString()));
			pa.put("card_no", EncryptUtil.toURLEncoded(bankNo.getText().toString()));
			pa.put("mobile_no", bankMobile.getText().toString());
			pa.put("captcha", checkCode.getText().toString());
			pa.put("city_code", cityId);
			pa.put("bank_code", bankCode);
			Request req = new Request(mContext, pa);
			return HttpUtil.postSync("https://app.example/api/v1/users/bind_card.json", req.getParams());
		}
	}

	/**
	 * Attached to each input field in onCreate; all three callbacks are empty, so typing triggers
	 * no extra behaviour.
	 */
	public class CustomTextWatcher implements TextWatcher {
		private EditText mEditText;

		public CustomTextWatcher() {
		}

		public CustomTextWatcher(EditText e) {
			mEditText = e;
		}

		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
}
