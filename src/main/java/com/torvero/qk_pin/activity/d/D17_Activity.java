/*
 * Shows the account summary from serverDao.getUserAccount and decides whether withdrawing is
 * allowed. The confirm button opens D18_Activity only while cash_times is 0, and loadData sets
 * that field from today_cash_times. Until the response arrives, cash_times is still 0, so the
 * button already opens D18_Activity.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import org.json.JSONObject;

/**
 * 我的账户
 */
public class D17_Activity extends BaseActivity {
	private Button btn_confirm;
	private TextView tv_cash,tv_balance,tv_will,tv_income;
	/**
	 * How many withdrawals the server reports for today; any nonzero value blocks the button.
	 */
	private int cash_times = 0;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_confirm:
			    if(cash_times == 0){
			        intent.setClass(D17_Activity.this, D18_Activity.class);
			        startActivity(intent);
			    }else{
			        showMessageByRoundToast("每天仅能提现一次哦");
			    }
				break;
			default:
				break;
			}
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d17);
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_will = (TextView) findViewById(R.id.tv_will);
		tv_income = (TextView) findViewById(R.id.tv_income);
		ViewGroup il_topbar = (ViewGroup)findViewById(R.id.il_topbar);
	    ((TextView)il_topbar.findViewById(R.id.tv_title)).setText("我的账户");
	    il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
	    ((TextView)il_topbar.findViewById(R.id.tv_right)).setVisibility(View.GONE);
		btn_confirm.setOnClickListener(listener);
		// loadData runs only from onCreate, so coming back from D18_Activity does not update the
		// figures or cash_times.
		loadData();
	}
	private void loadData() {
	    serverDao.getUserAccount(new RequestCallBack<String>() {
            
            @Override
            public void start() {
                showDialogByProgressDialog("");
            }
            
            @Override
            public void finish(NetResponse<String> result) {
                cancelByProgressDialog();
                // A failed request shows nothing except closing the dialog, so the views keep
                // their layout text.
                if(result.netMsg.success){
                    try {
                        Log.e("account", result.content);
                        JSONObject data = new JSONObject(result.content);
                        // optInt returns 0 for a missing or non-numeric key, so absent fields show
                        // as 0 and not as errors.
                        tv_balance.setText(data.optInt("account_sum")+"");
                        tv_will.setText("即将到账"+data.optInt("transfer_num_soon"));
                        tv_cash.setText(data.optString("cash_num"));
                        // Income is balance plus cash_num, both read as ints: 120 and 30 give 150.
                        int total = data.optInt("account_sum") +  data.optInt("cash_num");
                        tv_income.setText(total+"");
                        cash_times = data.optInt("today_cash_times");
                    } catch (Exception e) {}
                }
            }
        });
	}
}
