/*
 * Collects a payment account, account name and amount, checks that each is non-empty after
 * trimming, and sends them to serverDao.doCash. The checks run in field order, and only the first
 * empty field's toast shows.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class D18_Activity extends BaseActivity{
	private EditText et_alipay , et_name,et_count;
	private Button btn_confirm;
	private int balance = 0, cash = 0;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_confirm:
				doCash();
				break;
			default:
				break;
			}
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d18);
		
		et_alipay = (EditText) findViewById(R.id.et_alipay);
		et_name = (EditText) findViewById(R.id.et_name);
		et_count = (EditText) findViewById(R.id.et_count);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(listener);
		 ViewGroup il_topbar = (ViewGroup)findViewById(R.id.il_topbar);
		    ((TextView)il_topbar.findViewById(R.id.tv_title)).setText("提现");
		    il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		    ((TextView)il_topbar.findViewById(R.id.tv_right)).setVisibility(View.GONE);
	}
	private void doCash() {
	    // Trimming means input made only of spaces counts as empty in the checks below.
	    String account = et_alipay.getText().toString().trim();
        String account_name = et_name.getText().toString().trim();
        String cash_count = et_count.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            showMessageByRoundToast("请输入支付宝账户");
        }else if(TextUtils.isEmpty(account_name)){
            showMessageByRoundToast("请输入支付宝用户名");
        }else if(TextUtils.isEmpty(cash_count)){
            showMessageByRoundToast("请输入提现金额");
        }else{
            // The amount is passed as typed text; nothing here checks that it is a number.
            serverDao.doCash(account, account_name, cash_count, new RequestCallBack<String>() {
                
                @Override
                public void start() {
                    showDialogByProgressDialog("");
                }
                
                @Override
                public void finish(NetResponse<String> result) {
                    cancelByProgressDialog();
                    if(result.netMsg.success){
                        // The server's own message is shown on success. On failure only the dialog
                        // closes, and the screen stays open with its input.
                        showMessageByRoundToast(result.desc);
                    }
                }
            });
        }
    }
}
