/*
 * Shows the details of the user's manager. onCreate binds five text views and a back button, then
 * starts a ManagerTask. The task posts the default Request params to MY_MANAGER and, in
 * onBizSuccess, copies five fields of the response data into those views. Tapping the back image
 * finishes the activity.
 */
package com.alteto.finance.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteto.finance.BaseActivity;
import com.alteto.finance.R;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;

public class MyFinanceMgrActivity extends BaseActivity  implements View.OnClickListener {
    private TextView name;
    private TextView type;
    private TextView address;
    private TextView mobile;
    private TextView tel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_finance_mgr);
        name=(TextView)findViewById(R.id.name);
        type=(TextView)findViewById(R.id.type);
        address=(TextView)findViewById(R.id.address);
        mobile=(TextView)findViewById(R.id.mobile);
        tel=(TextView)findViewById(R.id.tel);
        ImageView back = (ImageView) findViewById(R.id.back_image);
        back.setOnClickListener(this);
        // The views are bound above before the task starts, because onBizSuccess writes into them.
        ManagerTask task=new ManagerTask(this, true);
        task.execute();
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_image) {
            finish();
        }

    }

    class ManagerTask extends MyAsyncTask {
        public ManagerTask(Context context) {
            super(context, false);
        }

        public ManagerTask(Context context, boolean loading) {
            super(context, loading, false);
        }

        /**
         * Each view takes the string under one data key: user_name, manager_type, address,
         * mobile_no and phone.
         */
        @Override
        protected void onBizSuccess(Response resp) {
            name.setText(resp.getDataString("user_name"));
            type.setText(resp.getDataString("manager_type"));
            address.setText(resp.getDataString("address"));
            mobile.setText(resp.getDataString("mobile_no"));
            tel.setText(resp.getDataString("phone"));
        }

        @Override
        protected String doTask(String... strings) {
            // The string arguments are ignored. HttpUtil.postSync turns a null client result into
            // "{}", so this always returns a JSON string.
            return HttpUtil.postSync(APIConstant.MY_MANAGER, new Request(mContext).getParams());
        }

    }
}
