/*
 * Changes the password. modifyPwd checks the three fields locally, then sends them with
 * serverDao.modifyPwd. On success the screen closes; otherwise the server's desc is shown. The
 * back button and the confirm button share one listener that dispatches by view id.
 */
package com.torvero.qk_pin.activity.f;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 修改密码: old, new and repeated password. The server checks the old one and its message is
 * shown when it is wrong.
 */
public class F6_Activity extends BaseActivity {
	private EditText et_old;
	private EditText et_new;
	private EditText et_renew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f6);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("修改密码");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		il_topbar.findViewById(R.id.tv_right).setVisibility(View.GONE);
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
		et_renew = (EditText) findViewById(R.id.et_renew);
		findViewById(R.id.btn_confirm).setOnClickListener(listener);
	}

	private void modifyPwd() {
		// All three fields are trimmed, so leading or trailing spaces are neither compared nor
		// sent.
		String oldpass = et_old.getText().toString().trim();
		String password = et_new.getText().toString().trim();
		String password2 = et_renew.getText().toString().trim();
		// The checks run in this order, and the first one that fails shows its toast and stops
		// before any request.
		if (TextUtils.isEmpty(oldpass)) {
			showMessageByRoundToast("请输入原密码");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showMessageByRoundToast("新密码不能为空");
			return;
		}
		// A filled new password with an empty repeat fails here, as a mismatch.
		if (!password.equals(password2)) {
			showMessageByRoundToast("两次密码不一致,请检查您的输入");
			return;
		}
		serverDao.modifyPwd(oldpass, password, password2, new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					showMessageByRoundToast("修改成功");
					// Qualified because inside the callback the bare name finish resolves to the
					// callback's own finish(NetResponse), which needs an argument.
					F6_Activity.this.finish();
				} else {
					showMessageByRoundToast(result.desc);
				}
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_confirm:
				modifyPwd();
				break;
			}
		}
	};
}
