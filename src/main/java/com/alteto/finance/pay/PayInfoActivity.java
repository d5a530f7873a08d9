/*
 * Shows an order's term, rate, amount and bonus deduction before payment and collects the trade
 * password. The term, rate and amount come from intent extras; the bonus list comes from the
 * session. Six dot images follow the password's length. The pay button requires a non-empty
 * password and an accepted agreement, then CreateOrderTask posts the order number, the chosen
 * bonus number and the URL-encoded password. On success it hands the returned pay_url and
 * post_data to PayActivity and finishes; on error it clears the password. Back posts an abort for
 * the order and finishes whatever the reply. The bonusNo and bonusAmt fields carry the bonus
 * choice from onCreate and onItemClick into the payment request.
 */
package com.alteto.finance.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.adapter.BonusAdapter;
import com.alteto.finance.po.BonusRecord;
import com.alteto.finance.product.ProductInfoActivity;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.CheckUserInfoActivity;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.EncryptUtil;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView days,rate,extraRate,add,extraPer,amount,payAmount,dikouAmout;
	private ArrayList<ImageView> imageList=new ArrayList<ImageView>();
	private EditText password;
	private ListView bonusListView;
	private BonusAdapter adapter;
	private List<BonusRecord> bonusList;
	private LinearLayout dikouLayout,commitLayout;
	private ImageButton agreementBtn;
	private boolean agreementChecked;
	/**
	 * bonusAmt is replaced by "0" in onCreate when the intent gives none, so later parsing never
	 * sees null or an empty string.
	 */
	private String transNo,bonusAmt="0",bonusNo;
	private float txAmt;
	public static final String TRANS_NO="transNo";
	public static final String AMOUNT="amount";
	public static final String RATE="rate";
	public static final String EXTRARATE="extraRate";
	public static final String DAYS="days";
	public static final String PRODUCT="productNo";
	public static final String BONUS="bonus";
	public static final String BONUS_NO="bonus_no";
	
	/**
	 * Every value travels as a String. onCreate parses amount, rate and extraRate with
	 * Float.parseFloat, so these must be numeric strings; bonusMoney may be null or empty.
	 */
	public static void startActivity(Context context,String transNo,String amount,
			String rate,String extraRate,String days,String productNo,String bonusMoney,String bonusId){
		Intent intent=new Intent(context,PayInfoActivity.class);
		intent.putExtra(TRANS_NO,transNo);
		intent.putExtra(AMOUNT,amount);
		intent.putExtra(RATE,rate);
		intent.putExtra(EXTRARATE,extraRate);
		intent.putExtra(DAYS,days);
		intent.putExtra(PRODUCT,productNo);
		intent.putExtra(BONUS,bonusMoney);
		intent.putExtra(BONUS_NO,bonusId);
		context.startActivity(intent);
	}
	private TextWatcher textWatcher=new TextWatcher(){
		public void beforeTextChanged(CharSequence s,int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		// Counts the characters in the field and shows that many of the six dots. For example,
		// three characters show dots 0 to 2 and hide 3 to 5, and more than six leaves all six
		// shown.
		public void afterTextChanged(Editable s) {
			int count=password.getText().toString().length();
			for(int i=0;i<6;i++){
				if(i<count){
					imageList.get(i).setVisibility(View.VISIBLE);
				}else{
					imageList.get(i).setVisibility(View.INVISIBLE);
				}
			}
			
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_info);

		days=(TextView) findViewById(R.id.days);
		rate=(TextView) findViewById(R.id.rate);
		extraRate=(TextView) findViewById(R.id.extra_rate);
		this.add=(TextView) findViewById(R.id.add);
		extraPer=(TextView) findViewById(R.id.extra_per);
		amount=(TextView) findViewById(R.id.amount);
		payAmount=(TextView) findViewById(R.id.pay_amount);
		this.dikouAmout=(TextView) findViewById(R.id.dikou_amount);
		dikouAmout.setText(TeslaUtil.formatAmt(0.0));
		
		this.agreementChecked=true;
		agreementBtn=(ImageButton) findViewById(R.id.agreement_image);
		agreementBtn.setOnClickListener(this);
		
		Intent intent=getIntent();
		
		days.setText(intent.getStringExtra(DAYS));
		// Rates arrive as fractions and are shown as percentages; for example, "0.5" displays as
		// 50.0.
		rate.setText(Float.parseFloat(intent.getStringExtra(RATE))*100+"");
		extraRate.setText(Float.parseFloat(intent.getStringExtra(EXTRARATE))*100+"");
		// A zero extra rate hides the "+", the extra rate and its percent sign together.
		if(Float.parseFloat(intent.getStringExtra(EXTRARATE))==0){
			add.setVisibility(View.GONE);
			extraPer.setVisibility(View.GONE);
			extraRate.setVisibility(View.GONE);
		}else{
			add.setVisibility(View.VISIBLE);
			extraPer.setVisibility(View.VISIBLE);
			extraRate.setVisibility(View.VISIBLE);
		}
		bonusAmt=intent.getStringExtra(BONUS);
		txAmt=Float.parseFloat(intent.getStringExtra(AMOUNT));
		amount.setText(TeslaUtil.formatAmt(txAmt));

		
		
		if(bonusAmt!=null && !bonusAmt.equals("")){
			// With amount "1000" and bonus "20", the pay amount is formatted from 980 and the
			// deduction from -20. The minus sign is added to the string before parsing.
			payAmount.setText(TeslaUtil.formatAmt(txAmt-Float.parseFloat(bonusAmt)));
			dikouAmout.setText(TeslaUtil.formatAmt(Float.parseFloat("-"+bonusAmt)));
		}else{
			bonusAmt="0";
			payAmount.setText(TeslaUtil.formatAmt(txAmt));
		}
		transNo=intent.getStringExtra(TRANS_NO);
		intent.getStringExtra(PRODUCT);
		bonusNo=intent.getStringExtra(BONUS_NO);
		
		
		
		ImageView image1=(ImageView) findViewById(R.id.password_image_1);
		imageList.add(image1);
		ImageView image2=(ImageView) findViewById(R.id.password_image_2);
		imageList.add(image2);
		ImageView image3=(ImageView) findViewById(R.id.password_image_3);
		imageList.add(image3);
		ImageView image4=(ImageView) findViewById(R.id.password_image_4);
		imageList.add(image4);
		ImageView image5=(ImageView) findViewById(R.id.password_image_5);
		imageList.add(image5);
		ImageView image6=(ImageView) findViewById(R.id.password_image_6);
		imageList.add(image6);
		password=(EditText) findViewById(R.id.input_password);
		password.addTextChangedListener(textWatcher);
		
		ImageView back=(ImageView) findViewById(R.id.back_image);
		back.setOnClickListener(this);
		TextView textView=(TextView) findViewById(R.id.agreement);
		textView.setOnClickListener(this);
		Button btn=(Button) findViewById(R.id.pay_btn);
		btn.setOnClickListener(this);
		TextView forgetPwd=(TextView) findViewById(R.id.forget_password);
		forgetPwd.setOnClickListener(this);
		bonusList=new ArrayList<BonusRecord>();
		bonusListView=(ListView) findViewById(R.id.bonus_list);
		bonusListView.setOnItemClickListener(this);
		adapter=new BonusAdapter(this);
		adapter.setList(bonusList);
		bonusListView.setAdapter(adapter);
		dikouLayout=(LinearLayout) findViewById(R.id.dikou_layout);
		dikouLayout.setOnClickListener(this);
		commitLayout=(LinearLayout) findViewById(R.id.commit_layout);

		// Only the first record is marked checked, so the list opens with that entry preselected.
		// With no bonuses, the whole deduction row is hidden.
		JSONArray bonusArray=SessionManager.getInstance(this).getBonus();
		if(bonusArray!=null && bonusArray.size()!=0){
			dikouLayout.setVisibility(View.VISIBLE);
			for(int i=0;i<bonusArray.size();i++){
				BonusRecord record=new BonusRecord();
				JSONObject jo=bonusArray.getJSONObject(i);
				record.setBonusNo(jo.getString("bonus_no"));
				record.setAmount(TeslaUtil.formatInt(jo.getFloat("amt")));
				record.setMin(TeslaUtil.formatInt(jo.getFloat("min"))+"元");
				record.setMax(TeslaUtil.formatInt(jo.getFloat("max"))+"元");
				record.setDate("有效期："+jo.getString("expire_date"));
				if(i==0){
					record.setChecked(true);
				}
				bonusList.add(record);
			}
		}else{
			dikouLayout.setVisibility(View.GONE);
		}
	}
	
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("支付信息"); // 统计页面
        MobclickAgent.onResume(this);          // 统计时长
        // Clears any typed password whenever the screen returns, for example after the
        // forgot-password screen. The dots are hidden to match.
        password.setText("");
		
		for(int i=0;i<6;i++){
			imageList.get(i).setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付信息"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.pay_btn){
			// A password of only spaces counts as empty because of trim(). The password sent later
			// is the untrimmed text.
			if(this.password.getText().toString().trim().length()==0){
				ToastUtil.show(this,"支付密码不能为空");
			}else{
				if(!this.agreementChecked){
					ToastUtil.show(this,"必须同意相关协议");
				}else{
					CreateOrderTask task=new CreateOrderTask(this,true);
					task.execute();
				}
			}
			
		}
		else if(v.getId()==R.id.back_image){
			// The screen closes only after the abort request replies, whether that reply is
			// success or error.
			new AbortTrxTask(this).execute();
			
		}else if(v.getId()==R.id.forget_password){
			Intent intent = new Intent(this,CheckUserInfoActivity.class);
			this.startActivity(intent);
		}else if(v.getId()==R.id.dikou_layout){
			// The bonus list and the commit area take turns on screen: showing one hides the
			// other.
			if(bonusListView.getVisibility()==View.VISIBLE){
				bonusListView.setVisibility(View.GONE);
				commitLayout.setVisibility(View.VISIBLE);
			}else{
				bonusListView.setVisibility(View.VISIBLE);
				commitLayout.setVisibility(View.GONE);
			}
		}else if(v.getId()==R.id.agreement){
			Intent intent=new Intent(this,ProductInfoActivity.class);
			intent.putExtra("show_produce_info", false);
			this.startActivity(intent);
		}else if(v.getId()==R.id.agreement_image){
			// Starts out accepted (true). The image shows the state the flag is about to take, and
			// the flag flips after it.
			if(this.agreementChecked){
				agreementBtn.setImageResource(R.drawable.right8);
			}else
				agreementBtn.setImageResource(R.drawable.right3);
			
			this.agreementChecked=!this.agreementChecked;
		}
		
	}
	
	class AbortTrxTask extends MyAsyncTask{

		public AbortTrxTask(Context p_context) {
			super(p_context,false,true);
		}
		/**
		 * Both outcomes finish the screen, so a failed abort still returns the user to the
		 * previous screen.
		 */
		protected void onBizSuccess(Response resp) {
			PayInfoActivity.this.finish();
		}

		@Override
		protected void onBizError(Response resp) {
			PayInfoActivity.this.finish();
		}
		
		protected String doTask(String... params){
			return HttpUtil.postSync(APIConstant.ORDER_ABORT,
					new Request(mContext,"trans_no",transNo).getParams());
		}
	}
	
	class CreateOrderTask extends MyAsyncTask{

		public CreateOrderTask(Context p_context) {
			// Uses the two-argument MyAsyncTask constructor, unlike the other constructor, which
			// passes showLoading and false.
			super(p_context,false);
		}
		public CreateOrderTask(Context p_context,boolean showLoading) {
			super(p_context,showLoading,false);
		}
		/**
		 * pay_url and post_data from the reply become PayActivity's page URL and request body, and
		 * transNo lets it extend the same order.
		 */
		protected void onBizSuccess(Response resp) {
			Intent intent=new Intent(PayInfoActivity.this,PayActivity.class);
			intent.putExtra(PayActivity.PAY_URL,resp.getDataString("pay_url"));
			intent.putExtra(PayActivity.POST_DATA, resp.getDataString("post_data"));
			intent.putExtra(PayActivity.TRANS_NO, transNo);
			startActivity(intent);
			finish();
		}

		protected void onBizError(Response resp) {
			clearPassword();
		}
		
		protected String doTask(String... params){
			Map<String,String> map=new HashMap<String, String>();
			map.put("trans_no", transNo);
			// A null or empty bonusNo is sent as an empty bonus_no, meaning no bonus is applied.
			if(bonusNo==null || bonusNo.equals(""))
				map.put("bonus_no", "");
			else
				map.put("bonus_no", bonusNo);
			map.put("trade_pwd", EncryptUtil.toURLEncoded(password.getText().toString()));
			return HttpUtil.postSync(APIConstant.ORDER_PAY,
					new Request(mContext,map).getParams());
		}
	}
	/**
	 * Resets the same state as onResume: an empty field and all six dots hidden.
	 */
	private void clearPassword(){
		password.setText("");
		for(int i=0;i<6;i++){
			imageList.get(i).setVisibility(View.INVISIBLE);
		}
		
	}
	@Override
	/**
	 * 首先循环判断点击的项目是否已经选了，如果已经选了，就设为false，如果没选，就设为true。其余的都设为false。
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the tapped row can end up checked; every other row is cleared. When a row is
		// selected, the deduction is computed from bonusAmt, the amount from the intent, and
		// bonusNo comes from the tapped record. When the selected row is tapped again, the
		// deduction shows -0.00 and the pay amount copies the amount text.
		for(int i=0;i<bonusList.size();i++){
			if(i==position){
				if(bonusList.get(i).isChecked()){
					bonusList.get(i).setChecked(false);
					this.bonusNo="";
					dikouAmout.setText("-0.00");
					payAmount.setText(amount.getText());
				}else{
					bonusList.get(i).setChecked(true);
					this.bonusNo=bonusList.get(i).getBonusNo();
					dikouAmout.setText(TeslaUtil.formatAmt(Float.parseFloat("-"+bonusAmt)));
					payAmount.setText(TeslaUtil.formatAmt(txAmt-Float.parseFloat(bonusAmt)));
				}
			}else{
				bonusList.get(i).setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
		// Each tap also collapses the list and shows the commit area again.
		commitLayout.setVisibility(View.VISIBLE);
		bonusListView.setVisibility(View.GONE);
	}
}
