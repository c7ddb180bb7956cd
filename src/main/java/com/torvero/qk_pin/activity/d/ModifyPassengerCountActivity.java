/*
 * Screen that edits a passenger capacity. The top bar's confirm text returns the trimmed input
 * under the extra car_count with RESULT_OK, and the back button closes without setting a result.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class ModifyPassengerCountActivity extends BaseActivity {

	private EditText et_count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d11_modify_passenger_count);
		et_count = (EditText) findViewById(R.id.et_count);
		
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("修改载客量");
		ImageButton btn_left = (ImageButton) il_topbar.findViewById(R.id.btn_left);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		btn_left.setOnClickListener(listener);
		tv_right.setText("确定");
		tv_right.setOnClickListener(listener);
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;

			case R.id.tv_right: {
				// Only the extra reaches the caller's onActivityResult; setResult does not start
				// D11_Activity. The value is sent as text and may be empty.
				Intent intent = new Intent(ModifyPassengerCountActivity.this, D11_Activity.class);
				intent.putExtra("car_count", et_count.getText().toString().trim());
				setResult(RESULT_OK, intent);
				ModifyPassengerCountActivity.this.finish();
				
				break;
			}
			
			default:
				break;
			}
		}
	};
}
