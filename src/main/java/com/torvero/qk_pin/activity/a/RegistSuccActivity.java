/*
 * Shown after registration; it displays the avatar whose URL is stored under the
 * "user_login_user_img" preference and passes the incoming "uid" extra on to A12_Activity. The top
 * bar's back button and "下一步" text are hidden. Both tv_add and btn_once open A12_Activity with the
 * same uid. tv_add also finishes this screen, while btn_once leaves it on the back stack.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

/**
 * 注册成功，显示头像
 * 
 */
public class RegistSuccActivity extends BaseActivity {
	private String uid = "";
	private ImageView iv_header;
	private TextView tv_add;
	private Button btn_once;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist_succ);

		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_add = (TextView) findViewById(R.id.tv_add);
		btn_once = (Button) findViewById(R.id.btn_once);

		// Null when the starting intent carries no "uid" extra; it is forwarded unchanged either
		// way.
		uid = getIntent().getStringExtra("uid");

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.datum_title));
		// The back button is hidden, so the user cannot return to the registration form from here
		// through the top bar.
		il_topbar.findViewById(R.id.btn_left).setVisibility(View.GONE);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("下一步");
		tv_right.setVisibility(View.GONE);
		tv_add.setOnClickListener(listener);
		btn_once.setOnClickListener(listener);

		// Loads the avatar URL from preferences, using an empty default when none is stored, with
		// the shared display options.
		ImageLoader.getInstance().displayImage(
				MainApp.getPref("user_login_user_img", ""),
				iv_header,ImageLoaderConfig.options);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:
				Intent intent1 = new Intent(RegistSuccActivity.this,
						SupplyActivity.class);
				startActivity(intent1);
				break;
			// Finishes after starting A12_Activity, so pressing back there skips this screen.
			case R.id.tv_add: {
				Intent intent = new Intent(RegistSuccActivity.this,
						A12_Activity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
				finish();
				break;
			}
			// Unlike tv_add, this does not finish, so pressing back returns here.
			case R.id.btn_once: {
				Intent intent = new Intent(RegistSuccActivity.this,
						A12_Activity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
				break;
			}
			}
		}
	};

}
