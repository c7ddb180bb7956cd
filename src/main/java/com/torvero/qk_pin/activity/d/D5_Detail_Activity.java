/*
 * Shows one activity's details. onCreate reads the activity id and the caller's position from the
 * intent, then one request fills every field from the first element of the response's data array
 * and from the sponsor object. The sponsor's uid, saved from that response, lets a tap on the
 * organiser name open that user's profile; until it arrives the tap does nothing.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.entity.Act;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import org.json.JSONObject;

/**
 * 活动详情：封面、名称、类型、时间、地点、距离、费用、人数和发起人。extras a_id、lat、lng同D5_Activity。
 */
public class D5_Detail_Activity extends BaseActivity {
	private String a_id, lat, lng;
	/**
	 * Empty until the response names a sponsor; the organiser click checks it before opening a
	 * profile.
	 */
	private String sponsor_id = "";
	private ImageView iv_icon;
	private TextView tv_act_name, tv_tag, tv_time, tv_place, tv_distance, tv_car_cost, tv_act_cost, tv_join_count, tv_organisers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d5_detail);
		a_id = getIntent().getStringExtra("a_id");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("活动介绍");
		// The back button and the organiser name share one listener that dispatches on view id.
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_act_name = (TextView) findViewById(R.id.tv_act_name);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_car_cost = (TextView) findViewById(R.id.tv_car_cost);
		tv_act_cost = (TextView) findViewById(R.id.tv_act_cost);
		tv_join_count = (TextView) findViewById(R.id.tv_join_count);
		tv_organisers = (TextView) findViewById(R.id.tv_organisers);
		tv_organisers.setOnClickListener(listener);
		loadData();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_organisers:
				if (!TextUtils.isEmpty(sponsor_id)) {
					Intent intent = new Intent(D5_Detail_Activity.this, B5_Activity.class);
					intent.putExtra("fid", sponsor_id);
					startActivity(intent);
				}
				break;
			}
		}
	};

	private void loadData() {
		// lat and lng are passed on as received and are null when the caller sent none.
		serverDao.getActDetail(a_id, lat, lng, new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> r) {
				cancelByProgressDialog();
				// On failure the server's message is shown and every field keeps its layout
				// default.
				if (!r.netMsg.success) {
					showMessageByRoundToast(r.desc);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(r.content);
					// Only the first element of data is used; a missing array or element throws
					// and ends in the no-data toast.
					Act act = new Gson().fromJson(jsonObject.optJSONArray("data").optJSONObject(0).toString(), Act.class);
					ImageLoader.getInstance().displayImage(act.getA_cover(), iv_icon, ImageLoaderConfig.normal);
					tv_act_name.setText(act.getA_title());
					tv_tag.setText(act.getA_type_name());
					tv_time.setText(act.getA_starttime() + "~" + act.getA_endtime());
					tv_place.setText(act.getA_addr());
					if (!TextUtils.isEmpty(act.getDistance())) {
						// Distance is in meters: 850 shows "850.0m" and 2500 shows "2.5km".
						double d = Double.parseDouble(act.getDistance());
						tv_distance.setText(d < 1000 ? d + "m" : d / 1000 + "km");
					}
					tv_car_cost.setText(fee(act.getA_carfee()));
					tv_act_cost.setText(fee(act.getA_fee()));
					tv_join_count.setText(act.getUser_num() + "人参加," + act.getCarowner_num() + "位车主");
					// The sponsor is optional; without it the organiser text keeps its default and
					// taps are ignored.
					JSONObject sponsor = jsonObject.optJSONObject("sponsor");
					if (sponsor != null) {
						sponsor_id = sponsor.optString("uid");
						tv_organisers.setText(sponsor.optString("uname"));
					}
				} catch (Exception e) {
					// A failure after some fields were set leaves those fields filled.
					showMessageByRoundToast("暂无数据");
				}
			}
		});
	}

	/** 费用"0"或空为商家赞助，否则按人计，如"30"显示"30元/人" */
	private String fee(String f) {
		return TextUtils.isEmpty(f) || "0".equals(f) ? "商家赞助" : f + "元/人";
	}
}
