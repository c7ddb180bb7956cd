/*
 * Collects a car's brand and model, plate number, color and passenger count, then submits them
 * through serverDao.saveCarInfo. Brand, plate and count come back from other screens through
 * onActivityResult, keyed by the REQUEST_ codes. Color comes from a bottom popup: its item clicks
 * track the picked index in SelectColorPopupWindow's static clickPosition and keep the name in
 * color. After a successful save, the screen returns the brand text and plate number to its caller
 * after a half-second delay.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.a.A14_Activity;
import com.torvero.qk_pin.entity.CarColor;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class: D11_Activity 车辆信息设置
 * 
 */
public class D11_Activity extends BaseActivity {
	private LinearLayout ll_car_brand;
	private LinearLayout ll_car_no;
	private LinearLayout ll_car_color;
	private LinearLayout ll_car_num;
	private TextView tv_car_brand;
	private TextView tv_car_no;
	private TextView tv_car_color;
	private TextView tv_car_num;
	/**
	 * List order matters: each item's index equals its first constructor argument, and the popup's
	 * item click uses that index as the position to look up.
	 */
	private List<CarColor> colors = new ArrayList<CarColor>();
	private SelectColorPopupWindow menu;
	private static final int REQUEST_CAR_BRAND=101;
	private static final int REQUEST_CAR_NUM=102;
	private static final int REQUEST_CAR_COLOR=103;
	private static final int REQUEST_CAR_COUNT=104;
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				doPost();
				break;
			case R.id.ll_car_brand :
				//选择车辆品牌
				intent.setClass(D11_Activity.this, A14_Activity.class);
				startActivityForResult(intent, REQUEST_CAR_BRAND);
				break;
			case R.id.ll_car_no :
				//填写车牌号
				intent.setClass(D11_Activity.this, ModityCarNOActivity.class);
				startActivityForResult(intent, REQUEST_CAR_NUM);
				break;
			case R.id.ll_car_color:
				//选择颜色
				menu.showAtLocation((View) D11_Activity.this.findViewById(R.id.ll_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.ll_car_num:
				intent.setClass(D11_Activity.this, ModifyPassengerCountActivity.class);
				startActivityForResult(intent, REQUEST_CAR_COUNT);
				break;
			//颜色确定与取消
			case R.id.tv_cancel:
				if (menu.isShowing()) {
					menu.dismiss();
				}
				break;
			case R.id.tv_confirm:
				// Confirm shows whatever color holds, which is "" if the last item click
				// deselected the choice.
				tv_car_color.setText(color);
				menu.dismiss();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Filled from the brand picker's result: car_brand_id and version_id are sent on save, and
	 * car_name and version_name make up the displayed brand text.
	 */
	private String car_brand_id;
	private String car_name;
	private String version_id;
	private String version_name;
	private String icon;
	private Handler mHandler=new Handler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d11);
		initView();
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("车辆信息");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("提交");
		tv_right.setOnClickListener(listener);
	}
	private void initView(){
		ll_car_brand=(LinearLayout)findViewById(R.id.ll_car_brand);
		ll_car_no=(LinearLayout)findViewById(R.id.ll_car_no);
		ll_car_color=(LinearLayout)findViewById(R.id.ll_car_color);
		ll_car_num=(LinearLayout)findViewById(R.id.ll_car_num);
		tv_car_brand=(TextView)findViewById(R.id.tv_car_brand);
		tv_car_no=(TextView)findViewById(R.id.tv_car_no);
		tv_car_color=(TextView)findViewById(R.id.tv_car_color);
		tv_car_num=(TextView)findViewById(R.id.tv_car_num);
		//颜色选取
		colors.add(new CarColor(0,getResources().getDrawable(R.drawable.d11_point_black),"黑色"));
		colors.add(new CarColor(1,getResources().getDrawable(R.drawable.d11_point_gray),"银色"));
		colors.add(new CarColor(2,getResources().getDrawable(R.drawable.d11_point_blue),"蓝色"));
		colors.add(new CarColor(3,getResources().getDrawable(R.drawable.d11_point_yellow),"黄色"));
		colors.add(new CarColor(4,getResources().getDrawable(R.drawable.d11_point_red),"红色"));
		colors.add(new CarColor(5,getResources().getDrawable(R.drawable.d11_point_other),"其他"));
		menu=new SelectColorPopupWindow(D11_Activity.this, colors, listener, itemClick);
		menu=new SelectColorPopupWindow(D11_Activity.this, colors, listener, itemClick);
		// A touch released above the top of pop_layout closes the popup; returning false lets the
		// touch go on to other handlers.
		SelectColorPopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = SelectColorPopupWindow.mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: if pop_layout starts 900 px down, lifting at y=400 closes the
					// popup, while lifting at y=1000 leaves it open.
					if (y < height) {
						menu.dismiss();
					}
				}
				return false;
			}
		});
		ll_car_color.setOnClickListener(listener);
		ll_car_no.setOnClickListener(listener);
		ll_car_brand.setOnClickListener(listener);
		ll_car_num.setOnClickListener(listener);
	}
	/**
	 * Name of the chosen color; "" means no choice, which doPost rejects.
	 */
	private String color="";
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("this is clicked====" + position + ">>>>"
					+ SelectColorPopupWindow.clickPosition);
			ImageView img = (ImageView) parent.findViewById(R.id.iv_choice);
			img.setVisibility(View.VISIBLE);
			// Tapping a new item selects it and stores its name, and tapping the selected item
			// again resets clickPosition to -1 and clears color. For example, taps on 2 then 2
			// leave color empty, while taps on 2 then 4 leave "红色".
			if (position != SelectColorPopupWindow.clickPosition) {
				SelectColorPopupWindow.clickPosition = position;
				color=colors.get(position).getName();		
			} else {
				SelectColorPopupWindow.clickPosition = -1;
				color="";
			}
			SelectColorPopupWindow.adapter.notifyDataSetChanged();
		}
	};
	private void doPost() {
		// Checks follow the form order and stop at the first gap with a toast: brand, then plate,
		// then color, then passenger count.
		if(TextUtils.isEmpty(car_brand_id)){
			showMessageByRoundToast("请选择车品牌型号");
			return;
		}else if(TextUtils.isEmpty(tv_car_no.getText().toString().trim())){
			showMessageByRoundToast("请填写车牌号");
			return;
		}else if(TextUtils.isEmpty(color)){
			showMessageByRoundToast("请设置车辆颜色");
			return;
		}else if(TextUtils.isEmpty(tv_car_num.getText().toString().trim())){
			showMessageByRoundToast("请设置载客量");
			return;
		}
		// Plate and passenger count are sent as the trimmed text shown on screen, and color as the
		// name chosen in the popup.
		serverDao.saveCarInfo(car_brand_id, version_id, tv_car_no.getText().toString().trim(),
				tv_car_num.getText().toString().trim(), color, new RequestCallBack<String>(){

					@Override
					public void start() {
						showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelByProgressDialog();
						// On failure only the progress dialog is closed, and the screen stays open
						// so the user can submit again.
						if (result.netMsg.success) {
							showMessageByRoundToast(result.desc);
							// The result carries the displayed brand text and the plate number,
							// not the ids sent to the server.
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Intent intent=new Intent();
									intent.putExtra("car_brand",tv_car_brand.getText().toString().trim());
									intent.putExtra("car_no",tv_car_no.getText().toString().trim());
									setResult(RESULT_OK, intent);
									D11_Activity.this.finish();
								}
							}, 500);
						}

					}});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled returns leave earlier choices untouched; REQUEST_CAR_COLOR has no case because
		// color is chosen in the popup, not in another screen.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAR_BRAND:
				//车辆品牌
				if (data!=null) {
					car_brand_id = data.getStringExtra("car_brand_id");
					car_name=data.getStringExtra("car_name");
					version_id=data.getStringExtra("car_version_id");
					version_name=data.getStringExtra("version_name");
					icon=data.getStringExtra("icon");
					// Brand and version names are joined directly, for example "A" and "B" give
					// "AB".
					tv_car_brand.setText(car_name+version_name);
				}
				break;
			case REQUEST_CAR_NUM:
				//车牌号
				if (data!=null) {
					tv_car_no.setText(data.getStringExtra("car_no"));
				}
				break;
			case REQUEST_CAR_COUNT:
				//载客量
				if (data!=null) {
					tv_car_num.setText(data.getStringExtra("car_count"));
				}
				break;
			}
		}
	}
}
