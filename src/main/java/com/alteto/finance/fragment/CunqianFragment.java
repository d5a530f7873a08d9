/*
 * Drives the deposit screen: it fetches a product, checks an entered amount, estimates earnings
 * against a bank rate, and opens the payment screen once an order is created. onResume starts
 * HomeTask, whose result sets the amount limits, rates and banner pages and, for a logged-in user,
 * chains MyBonusTask, which in turn chains CreateOrderTask when an order broadcast has set
 * isFirst. Edits to the amount field rerun the profit and bonus calculations, which read the
 * shared product field and the bonus list held by SessionManager. Two timers post to handlers
 * created with the fragment: a self-reposting runnable that shows a random broadcast line every 5
 * s, and a background thread that advances the banner every 4 s until onDestroy clears rootView.
 */
package com.alteto.finance.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alteto.finance.R;
import com.alteto.finance.action.ActionActivity;
import com.alteto.finance.adapter.ViewPagerAdapter;
import com.alteto.finance.arclayout.ArcLayout;
import com.alteto.finance.discount.MerchantListActivity;
import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.pay.PayInfoActivity;
import com.alteto.finance.po.WblcSetting;
import com.alteto.finance.product.ProductInfoActivity;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.RegisterActivity;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.AnimatorUtils;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.LogUtil;
import com.alteto.finance.util.TeslaUtil;
import com.alteto.finance.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * The view fields are looked up in onActivityCreated and then written from task callbacks and the
 * text watcher, so code that touches them assumes onActivityCreated has already run.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class CunqianFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    
    private TextView rate;
    private TextView extraRate;
    private TextView broadcastText;
    private TextView month;
    private TextView financeProfit;
    private TextView bankProfit;
    // Product from the latest home response; it stays null until HomeTask succeeds, and
    // resetProfit does nothing while it is null.
    private JSONObject product;
    private EditText money;
    private TextView bonusMoney;
    private TextView bonusTitle;
    private TextView profitDes;
    private TextView add;
    private TextView extraPer;
    
    ArcLayout mArcLayout;
    ImageView mFab;
    View mMenuLayout;

    Toast mToast = null;
    // Amount limits used by the deposit button checks; they stay at 1 until HomeTask copies the
    // min, step, max and default amounts from the product.
    private float minValue = 1;
    private float stepValue = 1;
    private float maxValue = 1;
    private int defaultValue = 1;
    
    // Set by the create_order broadcast; the next MyBonusTask result consumes it to place the
    // order without a button press, and the same value is passed as that bonus request's progress
    // flag.
    private boolean isFirst = false;
    
    // Single shared fragment returned by newInstance; because the object is reused, rootView and
    // the fields filled by tasks persist across attachments.
    private static CunqianFragment instance;
    // Broadcast lines gathered by BroadcastTask; handler picks one of them at random on each tick.
    private List<String> broadcasts;
    private FinalBitmap fb;
    private ViewPager vp;
    // One indicator per banner page; the disabled dot marks the page at currentIndex.
    private ImageView[] dots;
    private int currentIndex;
    // Banner page views handed to vpAdapter; HomeTask clears and refills this list and then
    // notifies the adapter.
    private List<View> views;
    private ViewPagerAdapter vpAdapter;
    
    // Number of the first available bonus when the entered amount matches a rule, otherwise null;
    // it is passed to PayInfoActivity with the order.
    private String bonusId;
    
    private PopupWindow sharePopupWindow;
    
    // Volatile so that the banner thread's loop sees onDestroy setting it to null and stops.
    private volatile View rootView;
    
    // Returns the cached instance, creating it on the first call.
    public static CunqianFragment newInstance(Context context) {
        if (instance == null) {
            instance = new CunqianFragment();
        }
        return instance;
    }
    
    // Reposts itself 5000 ms ahead before signalling handler, so each run schedules the next, and
    // the cycle continues until onDestroy removes the callback.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 5000);
            handler.sendEmptyMessage(0);
        }
    };
    
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Math.random() is in [0, 1), so with 3 lines the index is 0 to 2; with an empty list
            // it is 0, the check below fails and the text is left unchanged.
            int index = (int) (Math.random()*broadcasts.size());
            if (index < broadcasts.size()) {
                broadcastText.setText(broadcasts.get(index));
            }
        };
    };
    
    // The broadcast request starts once per fragment object here rather than once per view, and
    // its results go into the list created just before it.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcasts = new ArrayList<String>();
        BroadcastTask broadcastTask = new BroadcastTask(getActivity());
        broadcastTask.execute();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new share popup is built on every view creation, even when the cached rootView is
        // reused below.
        View sharePopView = inflater.inflate(R.layout.share_pop_view, null);
        ImageView closeImage = (ImageView) sharePopView.findViewById(R.id.close_share_pop);
        closeImage.setOnClickListener(this);
        
        sharePopupWindow = new PopupWindow(sharePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A view can have only one parent, so a cached rootView still attached to its previous
        // container is detached before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Only this branch starts the banner thread and the broadcast cycle, so they start
            // once per inflated view and not on each reuse.
            rootView = inflater.inflate(R.layout.cunqian_fragment, null);
            
            // Turns the banner while this view is the fragment's: onDestroy lets it go.
            final View root = rootView;
            new Thread(new Runnable() {        
                @Override
                public void run() {
                    // The loop exits within one 4000 ms sleep after rootView changes; the second
                    // check after the sleep keeps a last tick from firing for a discarded view.
                    while (root == rootView) {
                        SystemClock.sleep(4000);
                        if (root == rootView)
                            bannerHandler.sendEmptyMessage(0);
                    }
                }
            }).start();
            
            // Called directly, so the first broadcast message is sent at once and the 5000 ms
            // reposting begins; at that moment the list may still be empty.
            runnable.run();
        }
        registerBoradcastReceiver();
        return rootView;
    }
    
    // Listens on the host activity for the create_order action; onDestroy unregisters the receiver
    // from the activity.
    public void registerBoradcastReceiver(){
        // 注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("create_order");
        getActivity().registerReceiver(orderBroadcastReceiver, myIntentFilter);
    }
    
    // Views are found through the activity, not through rootView, so these lookups depend on the
    // fragment's view already being in the activity's hierarchy; the listeners set here route
    // clicks to onClick.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Button btn = (Button) getActivity().findViewById(R.id.cunqian_btn);
        btn.setOnClickListener(this);    
        rate = (TextView) getActivity().findViewById(R.id.rate);
        extraRate = (TextView) getActivity().findViewById(R.id.extra_rate);
        month = (TextView) getActivity().findViewById(R.id.month);
        
        financeProfit = (TextView) getActivity().findViewById(R.id.profit_finance);
        bankProfit = (TextView) getActivity().findViewById(R.id.profit_bank);
        money = (EditText) getActivity().findViewById(R.id.input_money);
        // Every edit reruns resetProfit and fillBonus through textWatcher.
        money.addTextChangedListener(textWatcher);
        
        mFab = (ImageView) getActivity().findViewById(R.id.fab);
        mMenuLayout = getActivity().findViewById(R.id.menu_layout);
        mMenuLayout.setOnClickListener(this);
        mArcLayout = (ArcLayout) getActivity().findViewById(R.id.arc_layout);        
        // Each arc item uses this fragment as its listener; items that are Buttons end up in
        // pickAmount through onClick's last branch.
        int size = mArcLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            mArcLayout.getChildAt(i).setOnClickListener(this);
        }
        
        broadcastText = (TextView) getActivity().findViewById(R.id.broadcast);
        
        profitDes = (TextView) getActivity().findViewById(R.id.finance_profit_des);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.product_info_layout);
        layout.setOnClickListener(this);
        
        mFab.setOnClickListener(this);
        
        bonusMoney = (TextView) getActivity().findViewById(R.id.bonus_money);
        bonusTitle = (TextView) getActivity().findViewById(R.id.bonus_title);
        // Bonus views start hidden; fillBonus shows them only when a rule gives a nonzero amount.
        bonusMoney.setVisibility(View.INVISIBLE);
        bonusTitle.setVisibility(View.INVISIBLE);
        
        add = (TextView) getActivity().findViewById(R.id.add);
        extraPer = (TextView) getActivity().findViewById(R.id.extra_per);
        
        // The adapter is given this list, which HomeTask clears and refills before calling
        // notifyDataSetChanged.
        views = new ArrayList<View>();
        fb = FinalBitmap.create(getActivity());
	    vp = (ViewPager) getActivity().findViewById(R.id.viewpager);
	    vpAdapter = new ViewPagerAdapter(views);
	    vp.setAdapter(vpAdapter);
	    vp.setOnPageChangeListener(this);
	    
    }
    
    // Rebuilds the indicator row with one 24 x 24 px dot per page, each after the first offset 8
    // px to the left margin, and resets currentIndex to 0 with the first dot disabled to mark it.
    private void initDots(int size) {
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.ll);

		dots = new ImageView[size];
		ll.removeAllViews();
		// 循环取得小点图片
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(getActivity());
            dot.setPadding(6, 6, 6, 6);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(24, 24);
            if (i != 0) {
            	lp.setMargins(8, 0, 0, 0);
            }
            dot.setLayoutParams(lp);
            ll.addView(dot); 
            dot.setTag(i);
            dot.setEnabled(true);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            
            dot.setImageResource(R.drawable.s_dot);
      
            dots[i] = dot;
		}
		
		//设置当前点的位置
		currentIndex = 0;
		// Guards the zero-page case, where there is no first dot to mark.
		if (dots.length > 0) {
			dots[currentIndex].setEnabled(false);
		}
	}

	//当前点的位置
	private void setCurDot(int positon) {
		// Moves the marker by swapping the enabled flags of the old and new dot; positions outside
		// 0..views.size()-1 or equal to currentIndex are ignored, so with 3 pages a call with 3
		// does nothing.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}
		
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		
		currentIndex = positon;
		
	 }
    
    // Each return to the screen drops the stored bonus list, the chosen bonus and its text, then
    // refetches the product, so limits, rates and bonus come back from the server.
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("存钱"); // 统计页面
        MobclickAgent.onResume(getActivity());
        
        SessionManager session = SessionManager.getInstance(getActivity());
        session.setBonus(null);
        bonusId = null;
        bonusMoney.setText("");
        HomeTask task = new HomeTask(getActivity(), true);
        task.execute();
    }
    
    // Closes an open arc menu so it is not left showing when the screen returns.
    @Override
    public void onPause() {
        super.onPause();
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
        }
        MobclickAgent.onPageEnd("存钱"); // 统计页面
        MobclickAgent.onPause(getActivity());
    }
    
    // Dispatches by view id; any Button not matched above, such as an arc menu item, falls through
    // to the final instanceof check.
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            onFabClick(v);
        } else if (v.getId() == R.id.cunqian_btn) {
            // 存钱
            SessionManager session =SessionManager.getInstance(getActivity());
            // Checks run in order: login, bound card, trade password, then the amount; the first
            // missing step opens its setup screen with a boolean extra.
            if (session.loggedin()) {
                if (session.isHasCard()) {
                    if (session.isHasTradePwd()) {
                        if (money.getText().toString().trim().length() == 0) {
                            ToastUtil.show(getActivity(), "购买金额不能为空");
                        } else {
                            // Unparsable text yields 0 from getInputMoney and fails the minimum
                            // check whenever the minimum is above 0. With min 100, step 100 and
                            // max 50000: 150 fails the step test since 150 % 100 = 50, 60000 fails
                            // the maximum, and 5000 starts CreateOrderTask.
                            float moneyValue = getInputMoney();
                            if (moneyValue < minValue) {
                                ToastUtil.show(getActivity(), "起购金额必须大于或等于"+minValue);
                            } else if (moneyValue%stepValue != 0) {
                                ToastUtil.show(getActivity(), "购买金额必须是"+stepValue+"的整数倍");
                            } else if (moneyValue > maxValue) {
                            	ToastUtil.show(getActivity(), "购买金额最大值为"+maxValue);
                            } else {
                                CreateOrderTask task = new CreateOrderTask(getActivity(), true);
                                task.execute();
                            }
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                        intent.putExtra("is_cunqian", true);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), BindBankActivity.class);
                    intent.putExtra(BindBankActivity.CUNQIAN_FLAG, true);
                    getActivity().startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("is_cunqian", true);
                getActivity().startActivity(intent);
            }
        }else if(v.getId()==R.id.close_share_pop){           
            sharePopupWindow.dismiss();
        } else if (v.getId() == R.id.menu_layout) {
            hideMenu();
        } else if (v.getId() == R.id.product_info_layout) {
            Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
            intent.putExtra("show_produce_info", true);
            getActivity().startActivity(intent);
        } else if (v instanceof Button) {
            pickAmount((Button) v);
        }
    }
    
    
    // Shows the share popup pinned to the bottom centre of root_layout, then sets focus, outside
    // touch and the animation style; update applies those settings to the window already showing.
    public void showSharePop(){
    	RelativeLayout rootView = (RelativeLayout) getActivity().findViewById(R.id.root_layout);
        sharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);     
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setOutsideTouchable(true);
        //动画效果
        sharePopupWindow.setAnimationStyle(R.style.popupAnimation);
        sharePopupWindow.update();
    }
  
    private void pickAmount(Button btn) {
        if (mToast != null) {
            mToast.cancel();
        }
        
        // Setting the text fires textWatcher, which already recomputes profit and bonus; the
        // cursor is then moved to the end of the text.
        money.setText(btn.getText());
        money.setSelection(money.getText().length());
        resetProfit();
        hideMenu();
    }
    
    // Estimates earnings from the current input and product; empty input shows 0 for both figures.
    private void resetProfit() {
        if ("".equals(money.getText().toString().trim())) {
            financeProfit.setText("0");
            bankProfit.setText("0");
        } else {
            if (product != null) {
                float rateValue = product.getFloatValue(Request.fKey("rate"));
                float extraRateValue = product.getFloatValue(Request.fKey("extra_rate"));
                
                float moneyValue = getInputMoney();
                
                int daysValue = product.getIntValue(Request.fKey("days"));
                float totalDays = product.getFloatValue(Request.fKey("ydays"));
                //金融产品收益
                float financeProfitValue = (rateValue+extraRateValue) * moneyValue * (daysValue/totalDays);
                financeProfit.setText(TeslaUtil.formatAmt(financeProfitValue));
                //银行收益
                float bankRate = product.getFloatValue(Request.fKey("bank_rate"));
                float bankProfitValue = moneyValue * bankRate * (daysValue/totalDays);
                bankProfit.setText(TeslaUtil.formatAmt(bankProfitValue));
            }
        }
    }
    
    // Shows the bonus for the entered amount when both the session's bonus list and the configured
    // rules are non-empty; with empty input the current bonus display is left as it is.
    private void fillBonus() {
        if (money.getText().toString().trim().length() != 0) {
            float moneyValue = getInputMoney();
            
            SessionManager session = SessionManager.getInstance(getActivity());
            JSONArray arr = session.getBonus();
            
            WblcSetting setting = new WblcSetting(getActivity());
            JSONArray rules = setting.getBonusRuleArray(); 
            
            // No bonuses or no rules hides both views but leaves bonusId as it was.
            if (arr == null || rules == null || arr.size() <= 0 || rules.size() <= 0) {
                bonusTitle.setVisibility(View.INVISIBLE);
                bonusMoney.setVisibility(View.INVISIBLE);
                return;
            } 
                
            bonusMoney.setText("");
            float amt = 0f;
            if (arr.size() > 0) {
                // Rules are half-open ranges [min, max), and when several match, the last one
                // wins: rules 1000 to 5000 paying 10 and 5000 to 20000 paying 30 give 30 for 5000
                // and 10 for 4999.
                for (int i = 0; i < rules.size(); i++) {
                    JSONObject obj = rules.getJSONObject(i);
                    float min = obj.getFloatValue("min");
                    float max = obj.getFloatValue("max");
                    if (moneyValue >= min && moneyValue < max) {
                        amt = obj.getFloatValue("amt");
                    }
                }
                if (amt != 0) {
                    // Only the first bonus in the session list is chosen; amt + "" writes the
                    // float form, such as 30.0, and this text is what CreateOrderTask passes on.
                    bonusId = arr.getJSONObject(0).getString("bonus_no");
                    bonusMoney.setText(amt+"");
                    bonusTitle.setVisibility(View.VISIBLE);
                    bonusMoney.setVisibility(View.VISIBLE);
                } else {
                    bonusId = null;
                    bonusTitle.setVisibility(View.INVISIBLE);
                    bonusMoney.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // Parses the field as a float; empty or malformed text is logged and returns 0, which HomeTask
    // treats as a missing amount and replaces with the default.
    private float getInputMoney() {
        float moneyValue = 0;
        try {
            moneyValue = Float.parseFloat(money.getText().toString());
        } catch (Exception e) {
            LogUtil.w("getInputMoney 取值错误", e);
        }
        return moneyValue;
    }
    
    // Toggles the arc menu from its current visibility and flips the fab's selected state.
    private void onFabClick(View v) {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            showMenu();
        }
        v.setSelected(!v.isSelected());
    }
    
    // Makes the menu layout visible first, then flies every item out from the fab together over
    // 400 ms with an overshoot curve, and swaps the fab icon.
    @SuppressLint("NewApi")
    private void showMenu() {
        mMenuLayout.setVisibility(View.VISIBLE);
        List<Animator> animList = new ArrayList<Animator>();
        int len = mArcLayout.getChildCount();
        for (int i = 0; i < len; i++) {
            animList.add(createShowItemAnimator(mArcLayout.getChildAt(i)));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.start();

        mFab.setImageResource(R.drawable.menu_close);
    }

    // Collapses the items into the fab with an anticipate curve; the layout turns invisible only
    // when the whole set ends, so the items stay on screen while they move.
    @SuppressLint("NewApi")
    private void hideMenu() {
        List<Animator> animList = new ArrayList<Animator>();
        for (int i = mArcLayout.getChildCount() - 1; i >= 0; i--) {
            animList.add(createHideItemAnimator(mArcLayout.getChildAt(i)));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new AnticipateInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mMenuLayout.setVisibility(View.INVISIBLE);
            }
        });
        animSet.start();
        
        mFab.setImageResource(R.drawable.add);
    }

    @SuppressLint("NewApi")
    private Animator createShowItemAnimator(View item) {
        // Offset from the item's position to the fab's; with its translation set to this offset
        // the item is drawn over the fab.
        float dx = mFab.getX() - item.getX();
        float dy = mFab.getY() - item.getY();
        LogUtil.i("dx : " + dx + " dy : " + dy);

        // The item is placed onto the fab and unrotated right away, then spins 720 degrees while
        // its translation returns to zero.
        item.setRotation(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item, AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.translationX(dx, 0f), AnimatorUtils.translationY(dy, 0f));

        return anim;
    }

    @SuppressLint("NewApi")
    private Animator createHideItemAnimator(final View item) {
        float dx = mFab.getX() - item.getX();
        float dy = mFab.getY() - item.getY();
        LogUtil.i("dx : " + dx + " dy : " + dy);
        // The reverse path: the item spins from 720 back to 0 degrees while moving from its place
        // onto the fab.
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item, AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(0f, dx), AnimatorUtils.translationY(0f, dy));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the move ends, the translation is reset to x 0 and y 30 px, leaving each
                // hidden item just below its resting spot rather than on the fab.
                item.setTranslationX(0f);
                item.setTranslationY(30f);
            }
        });
        return anim;
    }
    
    // Only the create_order action matters: it sets isFirst, which the next bonus result turns
    // into an automatic order.
    private BroadcastReceiver orderBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(action);
            if ("create_order".equals(action)) {
                isFirst = true;
            }
            
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) { }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { }

    // Keeps the dot row in step with swipes and with the timed banner advance.
    @Override
    public void onPageSelected(int arg0) {
        setCurDot(arg0); 
    }
    
    // Runs on each edit, including the setText calls in pickAmount and HomeTask, so the profit and
    // bonus views follow every change.
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetProfit();
            fillBonus();
        }

        @Override
        public void afterTextChanged(Editable s) { }
        
    };
    
    // Fetches the broadcast lines; the one-argument constructor passes false as the flag and the
    // two-argument form passes its own.
    class BroadcastTask extends MyAsyncTask {
        public BroadcastTask(Context context) {
            super(context, false);
        }

        public BroadcastTask(Context context, boolean showProgress) {
            super(context, showProgress , false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // Lines are appended to the existing list in response order.
            JSONArray arr = resp.getDataJSONArray("broadcasts");
            for (int i = 0; i < arr.size(); i++) {
                broadcasts.add(arr.getString(i));
            }
        }

        @Override
        protected String doTask(String... params) {
            return HttpUtil.postSync(APIConstant.BROADCAST, new Request(mContext).getParams());
        }
    }
    
    // Loads the product for this screen; its success handler applies the limits, rates, default
    // amount, profits and banner pages, then chains MyBonusTask.
    class HomeTask extends MyAsyncTask {
        public HomeTask(Context context) {
            super(context, false);
        }

        public HomeTask(Context context, boolean showProgress) {
            super(context, showProgress , false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            product = resp.getDataJsonObject("product");
            
            // These limits replace the initial values of 1 and drive onClick's checks.
            minValue = product.getFloatValue(Request.fKey("min_amount"));
            stepValue = product.getFloatValue(Request.fKey("step_amount"));
            maxValue = product.getFloatValue(Request.fKey("max_amount"));
            
            defaultValue = product.getInteger(Request.fKey("default_amount"));
            
            float rateValue = product.getFloatValue(Request.fKey("rate"));
            // Rates arrive as fractions and are shown as percentages in Java float formatting, so
            // 0.05 shows as 5.0.
            rate.setText(100*rateValue+"");
            float extraRateValue = product.getFloatValue(Request.fKey("extra_rate"));
            extraRate.setText(100*extraRateValue+"");
            
            // A zero extra rate hides its value together with the add and extra_per views.
            if (extraRateValue == 0) {
                extraRate.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                extraPer.setVisibility(View.GONE);
            } else {
                extraRate.setVisibility(View.VISIBLE);
                add.setVisibility(View.VISIBLE);
                extraPer.setVisibility(View.VISIBLE);
            }
            
            int daysValue = product.getIntValue(Request.fKey("days"));
            month.setText(product.getString(Request.fKey("term_name")));
            
            float moneyValue = getInputMoney();
            // An empty, malformed or zero amount is replaced by the default; the setText fires
            // textWatcher, and the value is parsed again for the profit figures below.
            if (moneyValue == 0) {
                money.setText(defaultValue+"");
                moneyValue = getInputMoney();
            }
            money.setSelection(money.getText().length());
            float totalDays = product.getFloatValue(Request.fKey("ydays"));
            //金融产品收益
            float financeProfitValue = (rateValue+extraRateValue) * moneyValue * (daysValue/totalDays);
            financeProfit.setText(TeslaUtil.formatAmt(financeProfitValue));
            //银行收益
            float bankRate = product.getFloatValue(Request.fKey("bank_rate"));
            float bankProfitValue = moneyValue * bankRate * (daysValue/totalDays);
            bankProfit.setText(TeslaUtil.formatAmt(bankProfitValue));
            
            profitDes.setText("预计"+product.getString(Request.fKey("term_name"))+"可赚");
            
            // The banner is rebuilt from the activity entries in WblcSetting: each gets an image
            // loaded by FinalBitmap and, if its target_url is non-empty, a click opening
            // ActionActivity with that url; otherwise an entry named wbh opens
            // MerchantListActivity, and the rest get no click.
            views.clear();
            LinearLayout.LayoutParams mParams  = new LinearLayout.LayoutParams(
                   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
    		
            WblcSetting setting = new WblcSetting(mContext);
            JSONArray array = setting.getActivityArray();
            for (int i = 0; i < array.size(); i++) {
            	ImageView iv = new ImageView(getActivity()); 
	        	iv.setLayoutParams(mParams); 
	        	fb.display(iv, array.getJSONObject(i).getString("image_url"));
	    		final String targetUrl = array.getJSONObject(i).getString("target_url");
	        	if(targetUrl!=null && !targetUrl.equals("")){
	        		iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ActionActivity.class);
							intent.putExtra("target_url", targetUrl);
				            getActivity().startActivity(intent);
						}
					});
	        	}else if("wbh".equals(array.getJSONObject(i).getString("name"))){
	        		iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent  intent = new Intent(getActivity(),MerchantListActivity.class);
							getActivity().startActivity(intent);
						}
					});
	        	}
	        	
	        	views.add(iv);
            }
            
            // The adapter is notified and the dots rebuilt with the same count, so setCurDot's
            // range check on views matches the dot array.
            vpAdapter.notifyDataSetChanged();
            
            initDots(array.size());
            
            
            // Bonuses are fetched only for a logged-in user, so when nobody is logged in isFirst
            // stays set until a later logged-in refresh.
            if (SessionManager.getInstance(getActivity()).loggedin()) {
                MyBonusTask task = new MyBonusTask(getActivity(), isFirst);
                task.execute();
            }
        }

        @Override
        protected String doTask(String... params) {
            // 首页 定期产品接口
            return HttpUtil.postSync(APIConstant.HOME, new Request(mContext).getParams());
        }
    }
    
    // Loads the user's available bonuses, stores them in SessionManager for fillBonus, and
    // refreshes the profit and bonus views.
    class MyBonusTask extends MyAsyncTask {

        public MyBonusTask(Context context) {
            super(context, false);
        }

        public MyBonusTask(Context context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            JSONArray arr = resp.getDataJSONArray("bonus");
            SessionManager.getInstance(getActivity()).setBonus(arr);
            resetProfit();
            fillBonus();
            
            // The flag is cleared before the order starts, so a later bonus refresh does not
            // create a second order from the same broadcast.
            if (isFirst) {
                isFirst = false;
                CreateOrderTask task = new CreateOrderTask(getActivity(), true);
                task.execute();
            }
        }

        @Override
        protected String doTask(String... params) {
            Map<String, String> parmMap = new HashMap<String, String>();
            parmMap.put("bonus_type", "dkhb");
            parmMap.put("avl", "1");
            return HttpUtil.postSync(APIConstant.MY_BOUNS, new Request(mContext, parmMap).getParams());
        }
    }
    
    // Creates an order for the current product and the typed amount, then hands the result to
    // PayInfoActivity.
    class CreateOrderTask extends MyAsyncTask {

        public CreateOrderTask(Context context) {
            super(context, false);
        }

        public CreateOrderTask(Context context, boolean showProgress) {
            super(context, showProgress, false);
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // The payment screen gets the returned trans_no with the amount text, product fields,
            // and the bonus text and id; after fillBonus finds no matching rule these are an empty
            // string and null.
            PayInfoActivity.startActivity(getActivity(), resp.getDataString("trans_no"), 
                    money.getText().toString(), product.getString(Request.fKey("rate")), 
                    product.getString(Request.fKey("extra_rate")), product.getString(Request.fKey("days")), 
                    product.getString(Request.fKey("product_no")), 
                    bonusMoney.getText().toString().trim(), bonusId);
        }

        @Override
        protected String doTask(String... params) {
            // The request carries the product number and the raw amount text as typed.
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("product_no", product.getString(Request.fKey("product_no")));
            paramMap.put("amount", money.getText().toString());
            return HttpUtil.postSync(APIConstant.ORDER_CREATE, new Request(mContext, paramMap).getParams());
        }
    }
    
    // Handles the banner thread's ticks on this handler's thread and advances one page with
    // wrap-around: with 3 pages, page 2 goes to 0; with no pages nothing happens.
    private Handler bannerHandler = new Handler() {
    	 
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (views != null && views.size() > 0) {
                vp.setCurrentItem((vp.getCurrentItem()+1)%views.size());
            }
       }
    };

    @Override
    public void onDestroy() {
        // The receiver is unregistered from the host activity, the same one it was registered on.
        getActivity().unregisterReceiver(orderBroadcastReceiver);
        // The view, its banner loop and the broadcast loop go with the fragment; a new view is
        // built for the next activity or tab that shows it.
        handler.removeCallbacks(runnable);
        rootView = null;
        super.onDestroy();
    }
}
