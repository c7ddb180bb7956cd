/*
 * Shows a header image, name, car brand plus version, a time and a five-star score for one order,
 * all taken from the launching Intent's string extras, and on a tap of the OK text opens
 * D15_Activity with the same order id. The header image is fetched separately over the network
 * using the "id" extra, while every other field is filled synchronously in onCreate. A missing or
 * empty score is treated as score 0 and status 0, which also puts the R.drawable.v icon beside the
 * name.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

public class D27_Activity extends BaseActivity{
	
	ImageView iv_header;
	TextView tv_brand;
	TextView tv_time;
	TextView tv_driver_name;
	RatingBar rating_judge;

	ImageView iv_star1;
	ImageView iv_star2;
	ImageView iv_star3;
	ImageView iv_star4;
	ImageView iv_star5;
	/**
	 * The five star images in display order, so index i is star i+1; setRatingBar assumes there
	 * are exactly five.
	 */
	ImageView[] iv_stars;

	LinearLayout buttonLayout;
	
	private String time;
	private String name;
	private String order_id;
	private String car_brand;
	private String car_version;
	private String score;
	private String status;
	private String uid;
	private String header;
	private Drawable drawable;
	private TextView tv_ok;
	Context context;
	AlertDialog ad;
	Window window;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d27_alert_dialog);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		iv_header = (ImageView) findViewById(R.id.iv_header);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);
		rating_judge = (RatingBar) findViewById(R.id.rating_judge);

		iv_star1 = (ImageView) findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_star5);
		iv_stars = new ImageView[] { iv_star1, iv_star2, iv_star3, iv_star4,
				iv_star5 };
		
		// Each value is read as a string extra; a missing extra leaves its field null.
		time = getIntent().getStringExtra("time");
		name = getIntent().getStringExtra("name");
		order_id = getIntent().getStringExtra("order_id");
		car_brand = getIntent().getStringExtra("car_brand");
		car_version = getIntent().getStringExtra("car_version");
		score = getIntent().getStringExtra("score");
		status = getIntent().getStringExtra("status");
		uid = getIntent().getStringExtra("id");
		
		// Starts the asynchronous header request first; the remaining fields are filled without
		// waiting for it.
		getHeader();
		setTime(time);
		// Forcing status to 0 here also makes the block below show the icon beside the name, and
		// score 0 leaves all five stars empty.
		if("".equals(score) || score==null){
			status="0";
			score="0";
		}
		setRatingBar(Integer.parseInt(score));
		setName(name);
		setBrand(car_brand + car_version);
		// Status "1" clears any icon beside the name; any other value, including null, puts
		// R.drawable.v to the right of the name with bounds set to its minimum size, because
		// setCompoundDrawables draws nothing that has no bounds.
		if ("1".equals(status)) {
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			}
			tv_driver_name.setCompoundDrawables(null, null, null, null);
		} else {
			drawable = getResources().getDrawable(R.drawable.v);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv_driver_name.setCompoundDrawables(null, null, drawable, null);
		}
		 
		// Passes the order id on to D15_Activity and finishes this screen, so going back does not
		// return here.
		tv_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(D27_Activity.this,D15_Activity.class);
					intent.putExtra("order_id", order_id);
				startActivity(intent);
				D27_Activity.this.finish();
			}
		});
	}
	
	/**
	 * Requests the user info for uid and shows the progress dialog while the request runs; the
	 * dialog is cancelled on any result, and only a successful reply loads getApi_icon() into
	 * iv_header.
	 */
	private void getHeader() {
		serverDao.getUserHeader(uid, new RequestCallBack<UserInfo>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<UserInfo> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					ImageLoader.getInstance().displayImage(
							result.content.getApi_icon(), iv_header,
							ImageLoaderConfig.options);
				}
			}
		});
	}

	/**
	 * Treats the text as a count of seconds: 45 gives "45秒", while 125 gives 125/60=2 and
	 * 125%60=5, shown as "2分5秒". Null or non-numeric text is swallowed by the catch and leaves
	 * tv_time unchanged.
	 */
	public void setTime(String time) {
		try{
			int s=Integer.parseInt(time);
			if(s<60){
				tv_time.setText(time + "秒");
			}
			else if(s>=60){
				tv_time.setText(s / 60 + "分" + s % 60 + "秒");
			}
		}catch(Exception e){}
		
	}

	public void setHeader(String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, iv_header,
				ImageLoaderConfig.options);
	}

	public void setName(String name) {
		tv_driver_name.setText(name);
	}

	public void setBrand(String brand) {
		tv_brand.setText(brand);
	}
	/**
	 * The first stars images get star_yes and the rest get star_no, e.g. 3 fills indexes 0 to 2
	 * and empties 3 and 4, and 5 skips the second loop entirely.
	 */
	public void setRatingBar(int stars) {
		for (int i = 0; i < stars; i++) {
			iv_stars[i].setImageDrawable(getResources().getDrawable(
					R.drawable.star_yes));
		}
		if (stars < iv_stars.length) {
			for (int i = stars; i < iv_stars.length; i++) {
				iv_stars[i].setImageDrawable(getResources().getDrawable(
						R.drawable.star_no));
			}
		}
	}

	/**
	 * Looks tv_ok up again and replaces both its text and the click listener that onCreate set.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText(text);
		tv_ok.setOnClickListener(listener);
	}
	public void dismiss() {
		ad.dismiss();
	}
}
