/*
 * Shows one shared-ride order, fetched by its id, with its route, time, fare and the other party's
 * name, car and rating, and lets the user act on it according to its status code: cancel it, pay
 * through the Alipay library, or confirm it with a rating. loadData fetches the order, sets state
 * and redraws the title, texts, action button and countdown. The click listener and the payment
 * and server callbacks then read state and move it forward: payment success sets 3 and
 * confirmation sets 4. onResume reloads the order each time the screen returns, after cancelling
 * any running countdown, and onPause and onDestroy stop it.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.lib.alipay.AlipayUtil;
import com.alipay.android.app.lib.alipay.PaySuccessListener;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import org.json.JSONObject;

/**
 * 等待支付页
 */
public class D28_Activity extends BaseActivity {
	/**
	 * Status code copied from the server's order_status by loadData; paySuccess and confirmOrder
	 * change it locally to 3 and 4 without reloading, and the action button's behaviour is chosen
	 * from it.
	 */
	private String state = "";// 0:已取消，1：待抢单，2：待付款，3：待确认，4：已完成，
	/**
	 * JSON of the last loaded order; the chat and phone listeners read it when clicked, not when
	 * set, so they see whatever the latest reload stored.
	 */
	private JSONObject mData = new JSONObject();
	// 倒计时
	private TextView tv_min_1;
	private ImageView iv_header, iv_star1, iv_star2, iv_star3, iv_star4,
			iv_star5, iv_chat, iv_phone;
	/**
	 * Stars in display order, so index i is star i+1; loadData fills the first n and empties the
	 * rest.
	 */
	private ImageView[] iv_stars;
	private TextView tv_title, tv_right, tv_text1, tv_text2, tv_driver_name,
			tv_message, tv_date, tv_money, tv_start, tv_end, tv_times,
			tv_brand;
	private Button btn_confirm;
	private RelativeLayout rl_order_detail, rl_contact;
	private LinearLayout ll_info, ll_bottom;
	/**
	 * Starts as the intent extra and is replaced by the server's order_id after each load; cancel,
	 * confirm, pay and the detail link all use the current value.
	 */
	private String order_id;
	private String money;
	/**
	 * Countdown of the current load, rebuilt on every successful response; it is null until the
	 * first response arrives, hence the null checks in the lifecycle methods.
	 */
	private TimerDownCount timerTask;
	/**
	 * Payment parameters, filled by onAlipay just before each pay call.
	 */
	String subject = "";
	String content = "";
	String price = "";
	String orderId = "";
	/**
	 * Other party's uid from the last load; it stays empty until a load succeeds and is embedded
	 * in the payment description.
	 */
	private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d28);
		tv_min_1 = (TextView) this.findViewById(R.id.tv_min_1);
		ViewGroup il_topbar = (ViewGroup) this.findViewById(R.id.il_topbar);
		tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("等待支付");
		tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		// The back button and the top-right cancel text both go to the shared listener, which
		// dispatches on view id.
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		tv_right.setText("取消");
		tv_right.setOnClickListener(listener);
		// Read here, before loadData runs from onResume, which the platform calls after onCreate.
		order_id = this.getIntent().getStringExtra("order_id");
		initView();
	}

	private void initView() {
		tv_text1 = (TextView) this.findViewById(R.id.tv_text1);
		tv_text2 = (TextView) this.findViewById(R.id.tv_text2);
		ll_info = (LinearLayout) this.findViewById(R.id.ll_info);
		rl_contact = (RelativeLayout) this.findViewById(R.id.rl_contact);
		ll_bottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
		rl_order_detail = (RelativeLayout) this.findViewById(R.id.rl_order_detail);
		btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
		tv_message = (TextView) this.findViewById(R.id.tv_message);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		tv_money = (TextView) this.findViewById(R.id.tv_money);
		tv_end = (TextView) this.findViewById(R.id.tv_end);
		tv_start = (TextView) this.findViewById(R.id.tv_start);
		iv_chat = (ImageView) this.findViewById(R.id.iv_chat);
		iv_phone = (ImageView) this.findViewById(R.id.iv_phone);
		tv_times = (TextView) this.findViewById(R.id.tv_times);
		tv_brand = (TextView) this.findViewById(R.id.tv_brand);
		tv_driver_name = (TextView) this.findViewById(R.id.tv_driver_name);
		iv_header = (ImageView) this.findViewById(R.id.iv_header);
		iv_star1 = (ImageView) this.findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) this.findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) this.findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) this.findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) this.findViewById(R.id.iv_star5);
		iv_stars = new ImageView[] { iv_star1, iv_star2, iv_star3, iv_star4,
				iv_star5 };
		btn_confirm.setOnClickListener(listener);
		rl_order_detail.setOnClickListener(listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops ticking while hidden; onResume reloads and starts a new countdown from the
		// server's fresh remaining time, so two countdowns never update the label together.
		if(timerTask != null){
			timerTask.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timerTask != null){
			timerTask.cancel();
		}
	}

	/**
	 * One handler for back, cancel, the action button and the detail row, chosen by the clicked
	 * view's id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				D28_Activity.this.finish();
				break;
			case R.id.tv_right:
				// The dialog ignores the back key; only the negative button runs cancelOrder, the
				// positive one just closes the dialog.
				new AlertDialog.Builder(D28_Activity.this)
				.setMessage("确认取消订单?")
				.setTitle("提示")
				.setCancelable(false)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelOrder();
						dialog.dismiss();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.btn_confirm:// 马上支付
				// Status 1 does nothing here, 2 starts payment, 3 opens the rating dialog, and 4
				// and 0 fall through empty.
				if (!"1".equals(state)) {
					if ("2".equals(state)) {
						onAlipay();
					} else if ("3".equals(state)) {// 确认订单
						D30_Dialog dialog = new D30_Dialog(D28_Activity.this);
						dialog.setNegativeButton("确认订单",
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The rating is truncated to an int before sending, so 4.5 becomes
								// "4"; confirmOrder reads this field, so it must be set first.
								order_score = (int) dialog.rating_judge.getRating() + "";
								confirmOrder();
								dialog.dismiss();
							}
						});
					} else if ("4".equals(state)) {// 已确认

					} else if ("0".equals(state)) {// 已取消

					}
				}
				break;
			case R.id.rl_order_detail:
				// Opens D15_Activity for the same order; its current id is passed along.
				intent.setClass(D28_Activity.this, D15_Activity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Rating sent by confirmOrder; empty until the rating dialog sets it.
	 */
	private String order_score = "";

	/**
	 * Writes the remaining time into tv_min_1 as HH:MM:SS once a second, using the scratch fields
	 * declared at the end of the class.
	 */
	class TimerDownCount extends CountDownTimer {
		public TimerDownCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			this.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, by integer division: 59999 ms gives 59.
			first = millisUntilFinished / 1000;
			// Under a minute only the seconds vary: 7 shows "00:00:07".
			if (first < SECONDS) {
				tv_min_1.setText("00:00:"
						+ ((first < 10) ? ("0" + first) : first));
			} else if (first < MINUTES) {
				// Under an hour it splits minutes and seconds: 125 gives mtmp 2, twice 5, so
				// "00:02:05"; 120 gives "00:02:00".
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					tv_min_1.setText("00:"
							+ ((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":00");
				} else {
					tv_min_1.setText("00:"
							+ ((mtmp < 10) ? "0" + mtmp : mtmp) + ":"
							+ ((twice < 10) ? ("0" + twice) : twice));
				}
			} else {
				// An hour or more splits off hours first: 3725 gives mtmp 1 and twice 125, then
				// mtmp2 2 and third 5, so "01:02:05"; 3605 takes the under-a-minute remainder path
				// as "01:00:05"; 3600 shows "01:00:00".
				twice = first % MINUTES;
				mtmp = first / MINUTES;
				if (twice == 0) {
					tv_min_1.setText("0" + first / MINUTES + ":00:00");
				} else {
					if (twice < SECONDS) {
						tv_min_1.setText(((mtmp < 10) ? "0" + mtmp : mtmp)
								+ ":00:"
								+ ((twice < 10) ? ("0" + twice) : twice));
					} else {
						third = twice % SECONDS;
						mtmp2 = twice / SECONDS;
						if (third == 0) {
							tv_min_1.setText(((mtmp < 10) ? ("0" + mtmp) : mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2) : mtmp2)
									+ ":00");
						} else {
							tv_min_1.setText(((mtmp < 10) ? ("0" + mtmp) : mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2) : mtmp2)
									+ ":" + ((third < 10) ? ("0" + third) : third));
						}
					}
				}
			}
		}
	}

	private void cancelOrder() {
		// Shows a progress dialog; on success it toasts, closes the screen and stops the
		// countdown, while on failure only the progress dialog is closed and the order stays
		// shown.
		serverDao.doCancelOrder(order_id,new RequestCallBack<String>() {
			@Override
			public void start() {
				D28_Activity.this.showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				D28_Activity.this.cancelByProgressDialog();
				if (result.netMsg.success) {
					D28_Activity.this.showMessageByRoundToast("订单已取消");
					D28_Activity.this.finish();
					timerTask.cancel();
				}
			}
		});
	}

	private void confirmOrder() {
		// Sends the order id with the rating; on success it switches the screen to the confirmed
		// look and disables the button without reloading from the server.
		serverDao.doConfirmOrder(order_id, order_score, new RequestCallBack<String>() {
			@Override
			public void start() {
				D28_Activity.this.showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				D28_Activity.this.cancelByProgressDialog();
				if (result.netMsg.success) {
					D28_Activity.this.showMessageByRoundToast(result.desc);
					state = "4";
					D28_Activity.this.tv_title.setText("订单详情");
					D28_Activity.this.btn_confirm.setText("已确认");
					D28_Activity.this.btn_confirm.setEnabled(false);
					ll_bottom.setVisibility(View.VISIBLE);
					timerTask.cancel();
				}
			}
		});
	}

	/**
	 * Seconds left on the order, from the last response's remain_time; 0 when the key is missing.
	 */
	private int remain_time = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the old data and stops countdowns before reloading; any exception in these steps
		// is swallowed, and loadData is then skipped for this resume.
		try {
			mData = null;
			timer.cancel();
			if (timerTask != null) {
				timerTask.cancel();
			}
			loadData();
		} catch (Exception e){
		}
	}

	/**
	 * Payment callbacks: success moves the screen to status 3 locally, while give-up and error
	 * only show a toast and leave state at 2 so the user can pay again.
	 */
	AlipayUtil alipay = new AlipayUtil(D28_Activity.this,
			new PaySuccessListener() {

				@Override
				public void paySuccess() {

					D28_Activity.this.showMessageByRoundToast("支付成功");
					// The order is paid, so the pay-deadline countdown stops.
					timerTask.cancel();
					state = "3";
					D28_Activity.this.tv_title.setText("等待确认");
					D28_Activity.this.btn_confirm.setText("确认订单");
					D28_Activity.this.btn_confirm.setEnabled(true);
					ll_bottom.setVisibility(View.VISIBLE);
				}

				@Override
				public void payGiveUp() {
					D28_Activity.this.showMessageByRoundToast("放弃支付");
				}

				@Override
				public void payError(Object error) {
					Log.e("error", error.toString());
					D28_Activity.this.showMessageByRoundToast("支付失败");

				}
			});

	/**
	 * Builds the payment: the description joins order id, uid and the current user's name with
	 * underscores, so uid must have been loaded for it to be filled.
	 */
	private void onAlipay() {
		subject = "凹凸拼";
		price = "0.01";
		content = "凹凸拼订单支付_" + order_id + "_" + uid + "_"
				+ UserInfoData.getCurrentUser().getUname();
		orderId = order_id;
		alipay.pay(subject, content, price, orderId);
	}

	private void loadData() {
		// Fetches the order and redraws the whole screen from the response; nothing changes if the
		// request fails.
		serverDao.getDataForWaitPayPage(order_id, new RequestCallBack<String>() {
			@Override
			public void start() {
				D28_Activity.this.showDialogByProgressDialog("");
			}
			@Override
			public void finish(NetResponse<String> result) {
				System.out.println(result);
				D28_Activity.this.cancelByProgressDialog();
				if (result.netMsg.success) {
					try {
						mData = new JSONObject(result.content);
						remain_time = mData.optInt("remain_time");
						state = mData.optString("order_status");
						// Built for every status but started only for 1 and 2; 4 and 0 cancel it,
						// and 3 leaves it unstarted. remain_time 900 gives 900000 ms with one tick
						// per second.
						timerTask = new TimerDownCount(remain_time*1000,1000);
						if ("1".equals(state)) {
							timerTask.start();
							D28_Activity.this.tv_title.setText("等待抢单");
							tv_text1.setText("等待抢单");
							tv_text2.setText("");
							ll_bottom.setVisibility(View.INVISIBLE);
							D28_Activity.this.tv_right.setEnabled(true);
							D28_Activity.this.tv_right.setVisibility(View.VISIBLE);
						} else if ("2".equals(state)) {
							timerTask.start();
							D28_Activity.this.tv_title.setText("等待支付");
							tv_text1.setText("请您在15分钟内完成订单支付，超时订单将自动取消。");
							tv_text2.setText("本款项由平台代收，经您确认后方可转账给车主。");
							D28_Activity.this.btn_confirm.setText("马上支付");
							D28_Activity.this.btn_confirm.setEnabled(true);
							ll_bottom.setVisibility(View.VISIBLE);
							D28_Activity.this.tv_right.setEnabled(true);
							D28_Activity.this.tv_right.setVisibility(View.VISIBLE);
						} else if ("3".equals(state)) {
							D28_Activity.this.tv_title.setText("等待确认");
							tv_text1.setText("订单已支付");
							tv_text2.setText("");
							D28_Activity.this.btn_confirm.setText("确认订单");
							D28_Activity.this.btn_confirm.setEnabled(true);
							ll_bottom.setVisibility(View.VISIBLE);
							D28_Activity.this.tv_right.setEnabled(false);
							D28_Activity.this.tv_right.setVisibility(View.GONE);
						} else if ("4".equals(state)) {// 已完成
							D28_Activity.this.tv_title.setText("订单详情");
							tv_text1.setText("订单已确认");
							tv_text2.setText("订单已确认");
							D28_Activity.this.btn_confirm.setText("已确认");
							D28_Activity.this.btn_confirm.setEnabled(false);
							ll_bottom.setVisibility(View.VISIBLE);
							D28_Activity.this.tv_right.setEnabled(false);
							D28_Activity.this.tv_right.setVisibility(View.GONE);
							timerTask.cancel();
						} else if ("0".equals(state)) {
							D28_Activity.this.tv_title.setText("订单详情");
							tv_text1.setText("订单已取消");
							tv_text2.setText("订单已取消");
							D28_Activity.this.btn_confirm.setText("已取消");
							ll_bottom.setVisibility(View.VISIBLE);
							D28_Activity.this.tv_right.setEnabled(false);
							D28_Activity.this.tv_right.setVisibility(View.GONE);
							timerTask.cancel();
						}
						uid = mData.optString("uid");
						ImageLoader.getInstance().displayImage(
								mData.optString("api_icon"),
								iv_header, ImageLoaderConfig.options);
						// isNull is true both for a missing key and a JSON null, and then the info
						// and contact rows are hidden.
						if (!mData.isNull("uname")) {
							tv_driver_name.setText(mData.optString("uname"));
						} else {
							ll_info.setVisibility(View.GONE);
							rl_contact.setVisibility(View.GONE);
						}
						// optString returns an empty string for a missing key, so this line is
						// built as brand, model and plate in parentheses, e.g. "XY(AB123)".
						if (mData.optString("car_brand_name") != null) {
							tv_brand.setText(mData
									.optString("car_brand_name")
									+ mData.optString("car_model")
									+ "("
									+ mData.optString("car_licence_plates")
									+ ")");
						}
						// The server's id replaces the intent's for later cancel, confirm, pay and
						// detail calls.
						order_id = mData.optString("order_id");
						int stars = 0;
						if (mData.optString("scores") != null
								&& !mData.optString("scores").equals("")) {
							// Scores are truncated and capped at the star count: "3.7" lights 3
							// stars, "7" lights 5.
							stars = Math.min((int) mData.optDouble("scores"), iv_stars.length);
						}
						for (int i = 0; i < stars; i++) {
							iv_stars[i].setImageDrawable(getResources()
									.getDrawable(R.drawable.star_yes));
						}
						// The remaining stars are reset to empty, so a reload with a lower score
						// clears stars lit before.
						if (stars < iv_stars.length) {
							for (int j = stars; j < iv_stars.length; j++) {
								iv_stars[j].setImageDrawable(getResources()
										.getDrawable(R.drawable.star_no));
							}
						}
						if (mData.optString("car_pool_num") != null) {
							tv_times.setText("拼车"
									+ mData.optString("car_pool_num") + "次");
						}
						// Listeners are reassigned on each load and read mData when clicked.
						iv_chat.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// 聊天页
								intent.setClass(D28_Activity.this,
										ChatDtlActivity.class);
								// 用户id
								intent.putExtra("uid", "" + mData.optString("uid"));
								// 用户名
								intent.putExtra("uname",
										mData.optString("uname"));
								// 头像
								intent.putExtra("uimg",
										mData.optString("api_icon"));
								// 聊天页标识
								intent.putExtra("list_type", "1");
								startActivity(intent);
							}
						});

						iv_phone.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Passes the phone number; an empty or missing one is handled by
								// onMobile.
								onMobile(mData.optString("mbnumber"));
							}
						});
						tv_date.setText(mData.optString("pool_time"));
						tv_start.setText(mData.optString("from_addr"));
						tv_end.setText(mData.optString("to_addr"));
						tv_money.setText("￥" + mData.optString("fare"));
						money = mData.optString("fare");
						tv_message.setText(mData.optString("leave"));
					} catch (Exception e) {
						Log.e("error", e.toString());
						D28_Activity.this.showMessageByRoundToast("加载失败");
					}
				}
			}
		});
	}

	/**
	 * An empty number only shows a toast; otherwise the user confirms before an ACTION_CALL intent
	 * dials directly, which Android allows only with the CALL_PHONE permission.
	 */
	public void onMobile(final String mobile) {
		if ("".equals(mobile)) {
			this.showMessageByRoundToast("对方未填写联系电话");
		} else {
			new AlertDialog.Builder(D28_Activity.this)
					.setMessage("确定拨打：" + mobile).setTitle("提示")
					.setCancelable(false)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent Inent = new Intent(
									"android.intent.action.CALL",
									Uri.parse("tel:" + mobile));
							startActivity(Inent);
							dialog.dismiss();
						}
					}).create().show();
		}

	}
	/**
	 * Divisors for onTick: SECONDS is the seconds in a minute, MINUTES the seconds in an hour
	 * (3600).
	 */
	private final int SECONDS = 60;
	private final int MINUTES = 60 * 60;
	private CountDownTimer timer = new CountDownTimer(remain_time*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			first = millisUntilFinished / 1000;
			if (first < SECONDS) {
				tv_min_1.setText("00:00:"
						+ ((first < 10) ? ("0" + first) : first));
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					tv_min_1.setText("00:"
							+ ((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":00");
				} else {
					tv_min_1.setText("00:"
							+ ((mtmp < 10) ? "0" + mtmp : mtmp) + ":"
							+ ((twice < 10) ? ("0" + twice) : twice));
				}
			} else {
				twice = first % MINUTES;
				mtmp = first / MINUTES;
				if (twice == 0) {
					tv_min_1.setText("0" + first / MINUTES + ":00:00");
				} else {
					if (twice < SECONDS) {
						tv_min_1.setText(((mtmp < 10) ? "0" + mtmp : mtmp)
								+ ":00:"
								+ ((twice < 10) ? ("0" + twice) : twice));
					} else {
						third = twice % SECONDS;
						mtmp2 = twice / SECONDS;
						if (third == 0) {
							tv_min_1.setText(((mtmp < 10) ? ("0" + mtmp) : mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2) : mtmp2)
									+ ":00");
						} else {
							tv_min_1.setText(((mtmp < 10) ? ("0" + mtmp) : mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2) : mtmp2)
									+ ":" + ((third < 10) ? ("0" + third) : third));
						}
					}
				}
			}
		}

		@Override
		public void onFinish() {
			timer.cancel();
		}
	};
	/**
	 * Scratch values written on every tick by both countdowns: first is total seconds, twice and
	 * third are remainders, mtmp and mtmp2 the leading hour or minute counts.
	 */
	private long first = 0;
	private long twice = 0, third = 0;
	private long mtmp= 0,mtmp2 = 0;
}
