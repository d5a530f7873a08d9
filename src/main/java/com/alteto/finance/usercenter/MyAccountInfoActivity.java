/*
 * Account screen that shows the bound card holder's details. It links to changing the mobile
 * number, binding a card, and setting, changing or resetting the payment password, and it has a
 * push-notification switch and logout. onResume reads SessionManager each time, so the visible
 * rows follow whether a card is bound and whether a trade password exists. Toggling the switch
 * posts the new flag through PushTask, which stores the flag the server returns in preferences.
 * Logout asks for confirmation, then clears preferences and the session and broadcasts
 * close_activitys and logout.
 */
package com.alteto.finance.usercenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.pay.BindBankActivity;
import com.alteto.finance.session.SessionManager;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.user.AlertMobileActivity;
import com.alteto.finance.user.CheckUserInfoActivity;
import com.alteto.finance.user.InputOldPwdActivity;
import com.alteto.finance.user.SetPasswordActivity;
import com.alteto.finance.util.Constant;
import com.alteto.finance.util.HttpUtil;
import com.alteto.finance.util.PrefUtil;
import com.alteto.finance.util.ToastUtil;
import com.alteto.finance.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class MyAccountInfoActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView name;
    private TextView idCard;
    private TextView mobile;
    private TextView exchange;
    private TextView bank;
    private LinearLayout setPwdLayout;
    private LinearLayout updatePwdLayout;
    private LinearLayout forgetPwdLayout;
    private LinearLayout bindBankLayout;
    private LinearLayout bankInfoLayout;
    private TextView passwordTitle;
    private SwitchButton checkPush;
    /**
     * Obtained once in onCreate and read on every onResume to decide which rows are shown.
     */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account_info);
        name = (TextView) findViewById(R.id.name);
        idCard = (TextView) findViewById(R.id.id_card);
        mobile = (TextView) findViewById(R.id.mobile);
        bank = (TextView) findViewById(R.id.bank);
        session = SessionManager.getInstance(this);

        exchange = (TextView) findViewById(R.id.exchange);
        exchange.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.logout_btn);
        btn.setOnClickListener(this);

        updatePwdLayout = (LinearLayout) findViewById(R.id.alert_pwd_layout);
        updatePwdLayout.setOnClickListener(this);

        forgetPwdLayout = (LinearLayout) findViewById(R.id.forget_pwd_layout);
        forgetPwdLayout.setOnClickListener(this);

        setPwdLayout = (LinearLayout) findViewById(R.id.set_pwd_layout);
        setPwdLayout.setOnClickListener(this);

        passwordTitle = (TextView) findViewById(R.id.password_title);

        ImageView back = (ImageView) findViewById(R.id.back_image);
        back.setOnClickListener(this);

        bankInfoLayout = (LinearLayout) findViewById(R.id.bank_info_layout);
        bindBankLayout = (LinearLayout) findViewById(R.id.bind_bank_layout);

        bindBankLayout.setOnClickListener(this);
        checkPush = (SwitchButton) findViewById(R.id.checkBox_push_flag);
        // The initial state comes from preferences before the listener is attached, so setting it
        // here does not start a PushTask.
        checkPush.setChecked(PrefUtil.getBoolean(this, Constant.PREFS_PUSH_FLAG));
        checkPush.setOnCheckedChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("账户信息");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three layouts. With no card, the password rows and the mobile-change link are hidden and
        // the binding row is shown. With a card and a password, the change and forget rows and the
        // mobile link are shown. With a card but no password, the set row is shown instead of
        // change and forget.
        if (session.isHasCard()) {
            name.setText(session.getBankInfo().getName());
            idCard.setText(session.getBankInfo().getIdCard());
            // Keeps characters 0 to 2 and 7 to 10 and masks the middle, for example 12345678901
            // becomes 123****8901; the number must have at least eleven characters.
            mobile.setText(session.getMobileNo().substring(0, 3) + "****"
                    + session.getMobileNo().substring(7, 11));
            bank.setText(session.getBankInfo().getBankName() + "  "
                    + session.getBankInfo().getBankNo());
            bankInfoLayout.setVisibility(View.VISIBLE);
            bindBankLayout.setVisibility(View.GONE);
            if (session.isHasTradePwd()) {
                updatePwdLayout.setVisibility(View.VISIBLE);
                forgetPwdLayout.setVisibility(View.VISIBLE);
                passwordTitle.setVisibility(View.VISIBLE);
                setPwdLayout.setVisibility(View.GONE);
                exchange.setVisibility(View.VISIBLE);
            } else {
                updatePwdLayout.setVisibility(View.GONE);
                forgetPwdLayout.setVisibility(View.GONE);
                passwordTitle.setVisibility(View.VISIBLE);
                setPwdLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bankInfoLayout.setVisibility(View.GONE);
            bindBankLayout.setVisibility(View.VISIBLE);
            updatePwdLayout.setVisibility(View.GONE);
            forgetPwdLayout.setVisibility(View.GONE);
            passwordTitle.setVisibility(View.GONE);
            setPwdLayout.setVisibility(View.GONE);
            exchange.setVisibility(View.GONE);
        }

        MobclickAgent.onPageStart("账户信息");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange: {
                Intent intent = new Intent(this, AlertMobileActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.back_image:
                finish();
                break;
            case R.id.bind_bank_layout: {
                Intent intent = new Intent(this, BindBankActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.alert_pwd_layout: {
                Intent intent = new Intent(this, InputOldPwdActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.forget_pwd_layout: {
                Intent intent = new Intent(this, CheckUserInfoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.set_pwd_layout: {
                // Because is_cunqian is true, the confirmation screen broadcasts create_order and
                // closes after success instead of opening the success screen; type stays 0, so the
                // set endpoint is used.
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("is_cunqian", true);
                startActivity(intent);
            }
            break;
            case R.id.logout_btn: {
                // Only the positive button acts; the negative button's listener is empty, so it
                // just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您确定退出当前账户吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    /**
                                     * This method will be invoked when a button
                                     * in the dialog is clicked.
                                     *
                                     * @param dialog The dialog that received the click.
                                     * @param whichButton The button that was clicked (e.g.
                                     *               {@link DialogInterface#BUTTON1}) or the position
                                     *               of the item clicked.
                                     */
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                        // Local preferences and the session are cleared first,
                                        // then close_activitys and finally logout with from_info
                                        // set are broadcast.
                                        PrefUtil.clearPreferences(MyAccountInfoActivity.this);
                                        SessionManager.getInstance(
                                                MyAccountInfoActivity.this)
                                                .clearSession();
                                        close();
                                        Intent mIntent = new Intent("logout");
                                        mIntent.putExtra("from_info", true);
                                        sendBroadcast(mIntent);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    /**
                                     * This method will be invoked when a button
                                     * in the dialog is clicked.
                                     *
                                     * @param dialog The dialog that received the click.
                                     * @param which  The button that was clicked (e.g.
                                     *               {@link DialogInterface#BUTTON1}) or the position
                                     *               of the item clicked.
                                     */
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Unlike close() in the confirmation screen, this only broadcasts close_activitys and does not
     * call finish itself.
     */
    public void close() {
        Intent intent = new Intent();
        intent.setAction("close_activitys");
        this.sendBroadcast(intent);
    }

    class PushTask extends MyAsyncTask {
        /**
         * 1 for on and 0 for off, set from onCheckedChanged and sent as the string parameter
         * push_flag.
         */
        int pushFlag = 0;

        public PushTask(Context context, int pushFlag) {
            super(context, false);
            this.pushFlag = pushFlag;
        }

        public PushTask(Context context, boolean showProgress, int pushFlag) {
            super(context, showProgress, false);
            this.pushFlag = pushFlag;
        }

        @Override
        protected String doTask(String... params) {
            return HttpUtil.postSync(
                    "https://api.example/api/v1/users/save_push_flag.json",
                    new Request(mContext, "push_flag", String.valueOf(pushFlag))
                            .getParams());
        }

        @Override
        protected void onBizSuccess(Response resp) {
            // The stored preference follows the flag in the response, not the one requested; any
            // value other than 1 is saved as off.
            int flag = resp.getDataInt("push_flag");
            ToastUtil
                    .show(MyAccountInfoActivity.this,
                            flag == 1 ? "开启接收消息推送" : "关闭接收消息推送");
            PrefUtil.putBoolean(MyAccountInfoActivity.this, Constant.PREFS_PUSH_FLAG,
                    flag == 1);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBox_push_flag:
                // Runs after the switch has already changed state; each toggle sends its own
                // request with true as showProgress.
                PushTask task = new PushTask(this, true, isChecked ? 1 : 0);
                task.execute();
        }
    }
}
