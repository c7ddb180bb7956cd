package com.torvero.qk_pin.activity.f;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.view.SlideSwitch;

/**
 * 消息和电话: the new-message reminder switch. It starts from the "msg_remind" pref that F1
 * saves from the user's info ("0" off, anything else on, the server's default).
 */
public class F4_Activity extends BaseActivity {
	private SlideSwitch sb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f4);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("消息和电话");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		il_topbar.findViewById(R.id.tv_right).setVisibility(View.GONE);
		sb = (SlideSwitch) findViewById(R.id.toggle_receive);
		sb.setStatus(!"0".equals(MainApp.getPref("msg_remind", "")));
		sb.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
				setRemind(status == 1 ? "1" : "0");
			}
		});
	}

	/**
	 * Sends "1" or "0". On success the value is kept in the pref and on the current user; on
	 * failure the switch goes back and the server's message is shown.
	 */
	private void setRemind(final String isRemind) {
		serverDao.setMsgRemind(isRemind, new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					MainApp.savePref("msg_remind", isRemind);
					UserInfoData.getCurrentUser().setMsg_remind(isRemind);
					showMessageByRoundToast("设置成功");
				} else {
					sb.setStatus(!"1".equals(isRemind));
					showMessageByRoundToast(result.desc);
				}
			}
		});
	}
}
