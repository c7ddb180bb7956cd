/*
 * Waiting screen shown after an order is placed. It builds an underscore-joined order string from
 * intent extras and the current user and sends it to the server every five seconds to show a
 * driver count. A rotating image runs three 6-second passes. Its start launches the 31-minute
 * polling timer, and its end launches the minute countdown, which cancels the order when it runs
 * out. The user can also cancel through a confirm dialog. onDestroy stops both timers.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.data.SocketClient;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.utils.DeviceUtil;

public class D25_Activity extends BaseActivity {
	private String socketStr = "";
	private String sex = "";
	private String flag = "";
	private String f_lat, f_lng, f_addr, t_lat, t_lng, t_addr, pool_time,
			order_id, fare;
	/**
	 * 1860000 ms is 31 minutes, ticking every second; with 1855400 ms left, i is 1855, and 1855 %
	 * 5 is 0, so that tick polls the driver count.
	 */
	private CountDownTimer timerTask = new CountDownTimer(1860000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			int i = (int) (millisUntilFinished / 1000);
			if (i % 5 == 0) {
				getDriverNum();
			}
		}

		@Override
		public void onFinish() {
			showMessageByRoundToast("您的订单30分钟内无人抢单,自动取消");
			// Calling timer.onFinish directly sends the cancel request without waiting for the
			// countdown to end, and the screen then closes.
			timerTask.cancel();
			timer.onFinish();
			finish();
		}

	};
	private TextView textView, tv_driver_count;
	private RelativeLayout rl_bg;
	private ImageView iv_bg;
	private TextView tv_loading_state;
	private ImageView iv_loading;
	private Animation anim;
	private Bitmap bitmap;
	private D27_Dialog dialog;
	private SocketClient client;
	/**
	 * Ticks once a minute and shows whole minutes left; for example, 1799000 ms shows "29". The
	 * label stays disabled until the countdown ends.
	 */
	private CountDownTimer timer = new CountDownTimer(1860000, 60000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tv_loading_state.setText((millisUntilFinished / 60000) + "\n分钟");
			tv_loading_state.setEnabled(false);
		}

		@Override
		public void onFinish() {
			tv_loading_state.setEnabled(true);
			// Running out the countdown cancels the order on the server.
			cancelOrder();
			timer.cancel();
		}

	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				// The negative button carries the confirm label and performs the cancellation; the
				// positive button only closes the dialog.
				new AlertDialog.Builder(D25_Activity.this).setMessage("确认取消订单?")
						.setTitle("提示").setCancelable(false)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelOrder();
								timerTask.cancel();
								timer.cancel();
								finish();
								dialog.dismiss();
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d25);
		textView = (TextView) findViewById(R.id.textView);
		tv_driver_count = (TextView) findViewById(R.id.tv_driver_count);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		tv_loading_state = (TextView) findViewById(R.id.tv_loading_state);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		// The loading bitmap is scaled so that each side equals the screen width; a 540-pixel
		// bitmap on a 1080-pixel screen gets a scale of 2.0.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.d25_loading);
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		iv_bg.getLayoutParams().width = DeviceUtil.getScreenWidth(this);
		iv_bg.getLayoutParams().height = DeviceUtil.getScreenWidth(this);
		// 缩放图片
		int width = DeviceUtil.getScreenWidth(this) + 2000;
		// The diagonal of a square of side width; on a 1080-pixel screen, width is 3080 and the
		// result is about 4355.
		iv_loading.getLayoutParams().width = (int) Math.sqrt(width * width
				+ width * width);
		iv_loading.getLayoutParams().height = (int) Math.sqrt(width * width
				+ width * width);
		// Both sides are then fixed at 5000, replacing the diagonal value.
		iv_loading.getLayoutParams().width = 5000;
		iv_loading.getLayoutParams().height = 5000;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, // width
				DeviceUtil.getScreenWidth(this)); // height
		// A top margin equal to the negative screen width shifts the square background up by its
		// full height.
		params.setMargins(0, -DeviceUtil.getScreenWidth(this), 0, 0);
		rl_bg.setLayoutParams(params);
		float scaleWidth = (float) DeviceUtil.getScreenWidth(this) / bmpWidth;
		float scaleHeight = (float) DeviceUtil.getScreenWidth(this) / bmpHeight;
		Log.e("scale", scaleWidth + "," + scaleHeight);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
				bmpHeight, matrix, true);
		iv_bg.setScaleType(ImageView.ScaleType.CENTER);
		iv_bg.setImageBitmap(resizeBitmap);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("等待抢单");
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		tv_right.setText("取消");
		tv_right.setOnClickListener(listener);
		sex = getIntent().getStringExtra("sex");
		flag = getIntent().getStringExtra("flag");
		// Missing coordinate extras default to 0 and become the text "0.0".
		f_lat = new Double(getIntent().getDoubleExtra("f_lat", 0)).toString();
		f_lng = new Double(getIntent().getDoubleExtra("f_lng", 0)).toString();
		f_addr = getIntent().getStringExtra("f_addr");
		t_lat = new Double(getIntent().getDoubleExtra("t_lat", 0)).toString();
		t_lng = new Double(getIntent().getDoubleExtra("t_lng", 0)).toString();
		t_addr = getIntent().getStringExtra("t_addr");
		pool_time = getIntent().getStringExtra("pool_time");
		order_id = getIntent().getStringExtra("order_id");
		fare = getIntent().getStringExtra("fare");
		// Fields are joined with "_" in this fixed order, and getDriverNum sends this string
		// unchanged.
		socketStr = flag + "_" + UserInfoData.getCurrentUser().getUid() + "_"
				+ UserInfoData.getCurrentUser().getUname() + "_"
				+ UserInfoData.getCurrentUser().getSex() + "_" + f_lat + "_"
				+ f_lng + "_" + f_addr + "_" + t_lat + "_" + t_lng + "_"
				+ t_addr + "_" + pool_time + "_" + order_id + "_" + fare;
		new SocketThread();
		LinearInterpolator lir = new LinearInterpolator();
		// Rotates 0 to 359 degrees about the image centre over 6000 ms; a repeat count of 2 gives
		// three passes, or 18 seconds in all.
		anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(6000);
		anim.setStartOffset(0);
		anim.setRepeatCount(2);
		anim.setInterpolator(lir);
		iv_loading.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The polling timer starts with the animation, and the minute countdown starts
				// when it ends, so after that both timers run together.
				timerTask.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				timer.start();
				textView.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
			}
		});
	}

	private void getDriverNum() {
		String p_infos = socketStr;
		Log.e("socketStr", socketStr);
		// Posts the order string and writes the server's reply text into the driver-count label.
		serverDao.getDriverNum(p_infos,
				new RequestCallBack<String>() {
					@Override
					public void start() {

					}

					@Override
					public void finish(NetResponse<String> result) {
						tv_driver_count.setText(result.content);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both timers are cancelled here so their ticks stop polling the server or cancelling the
		// order once the screen is destroyed.
		timerTask.cancel();
		timer.cancel();
		super.onDestroy();
	}

	class SocketThread extends Thread {
		@Override
		public void run() {
			client = new SocketClient("203.0.113.10", 9196);
		}
	}

	private void cancelOrder() {
		// Shows a progress dialog while the cancel request runs; the screen closes only when the
		// response reports success.
		serverDao.doCancelOrder(order_id,
				new RequestCallBack<String>() {
					@Override
					public void start() {
						showDialogByProgressDialog("");
					}

					@Override
					public void finish(NetResponse<String> result) {
						// Any exception while reading the response is swallowed, leaving the
						// screen open.
						try {
							cancelByProgressDialog();
							if (result.netMsg.success) {
								showMessageByRoundToast("订单已取消");
								D25_Activity.this.finish();
							}
						} catch (Exception e) {
						}
					}
				});
	}
}
