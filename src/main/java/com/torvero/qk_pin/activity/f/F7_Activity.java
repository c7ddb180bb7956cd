/*
 * Shows the About screen with its title, a back button that closes it, and the app version read
 * through DeviceUtil.getMPackageInfo.
 */
package com.torvero.qk_pin.activity.f;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.utils.DeviceUtil;

/**
 * 关于：应用图标、名称和当前版本
 */
public class F7_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f7);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("关于");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		PackageInfo info = DeviceUtil.getMPackageInfo(this);
		// When no package info comes back, the version text keeps what the layout gives it;
		// otherwise it reads "版本 ", then versionName, then versionCode in brackets.
		if (info != null) {
			((TextView) findViewById(R.id.tv_version_code)).setText("版本 " + info.versionName + " (" + info.versionCode + ")");
		}
	}
}
