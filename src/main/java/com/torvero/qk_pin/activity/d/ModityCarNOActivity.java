/*
 * Edits a licence plate in two parts: a prefix chosen in ModifyCarNO_PopupWindow and a number
 * typed in et_right. The activity's one listener is also passed to the popup, so it handles the
 * popup's cancel and confirm as well as its own views, telling them apart by view id. Confirming
 * the popup writes province plus letter into tv_left, and confirming the screen returns both parts
 * joined under car_no.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class ModityCarNOActivity extends BaseActivity {

	private TextView tv_left;
	private EditText et_right;
	/**
	 * Built once in onCreate and reused each time tv_left is tapped.
	 */
	private ModifyCarNO_PopupWindow mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d11_modify_car_no);
		tv_left = (TextView) findViewById(R.id.tv_left);
		et_right = (EditText) findViewById(R.id.et_right);

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("修改车牌号");
		ImageButton btn_left = (ImageButton) il_topbar.findViewById(R.id.btn_left);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		btn_left.setOnClickListener(listener);
		tv_right.setText("确定");
		tv_right.setOnClickListener(listener);

		// 实例化车牌前缀选择弹出窗体
		mMenu = new ModifyCarNO_PopupWindow(ModityCarNOActivity.this, listener);
		// 监听触摸事件
		ModifyCarNO_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = ModifyCarNO_PopupWindow.mMenuView.findViewById(R.id.pop_layout).getTop();

				int y = (int) event.getY();

				// Only a release whose y lies above the top of pop_layout closes the popup;
				// returning true consumes every touch on the view.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < height) {
						mMenu.dismiss();
					}
				}
				return true;
			}
		});

		tv_left.setOnClickListener(listener);

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				// The check uses the trimmed text, so a number of spaces alone is rejected.
				// The result is prefix plus number: "京A" and "12345" give "京A12345".
				if (et_right.getText().toString().trim().length() == 0) {
					showMessageByRoundToast("请输入车牌号");
					return;
				}
				intent.putExtra("car_no", tv_left.getText().toString().trim() + et_right.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();

				break;

			case R.id.tv_left:
				// The popup is placed at the bottom centre of the window that holds ll_top.
				mMenu.showAtLocation((View) findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				break;

			case R.id.tv_cancel:
				if (mMenu.isShowing()) {
					mMenu.dismiss();
				}
				break;

			case R.id.tv_confirm:

				// Reads the static wheels set when mMenu was built; positions 0 and 0 give "京A".
				tv_left.setText(ModifyCarNO_PopupWindow.arrLeft[ModifyCarNO_PopupWindow.wheelLeft.getCurrentItem()] + ModifyCarNO_PopupWindow.arrRight[ModifyCarNO_PopupWindow.wheelRight.getCurrentItem()]);
				mMenu.dismiss();
				break;

			default:
				break;
			}
		}
	};
}
