/*
 * Builds and shows an AlertDialog whose window uses the same d27_alert_dialog layout as
 * D27_Activity, then lets the caller fill it through setters for time, header image, name, brand
 * and star score. The dialog is already visible when the constructor returns, so each setter
 * updates it in place. The OK text gets a listener only through setNegativeButton, and dismiss
 * closes the dialog.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

public class D27_Dialog {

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
	ImageView[] iv_stars;

	LinearLayout buttonLayout;
	
	
	Context context;
	AlertDialog ad;
	Window window;
	
	public D27_Dialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// show() comes before setContentView because an AlertDialog installs its own content the
		// first time it is shown, which would replace a layout set earlier; the views below are
		// then looked up in this window.
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.d27_alert_dialog);

		iv_header = (ImageView) window.findViewById(R.id.iv_header);
		tv_brand = (TextView) window.findViewById(R.id.tv_brand);
		tv_time = (TextView) window.findViewById(R.id.tv_time);
		tv_driver_name = (TextView) window.findViewById(R.id.tv_driver_name);
		rating_judge = (RatingBar) window.findViewById(R.id.rating_judge);

		iv_star1 = (ImageView) window.findViewById(R.id.iv_star1);
		iv_star2 = (ImageView) window.findViewById(R.id.iv_star2);
		iv_star3 = (ImageView) window.findViewById(R.id.iv_star3);
		iv_star4 = (ImageView) window.findViewById(R.id.iv_star4);
		iv_star5 = (ImageView) window.findViewById(R.id.iv_star5);
		iv_stars = new ImageView[] { iv_star1, iv_star2, iv_star3, iv_star4,iv_star5 };
							 
	}

	/**
	 * Unlike D27_Activity.setTime, the text is shown exactly as given, with no seconds formatting.
	 */
	public void setTime(String time) {
		tv_time.setText(time);
	}

	public void setHeader(String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, iv_header,ImageLoaderConfig.options);
	}

	public void setName(String name) {
		tv_driver_name.setText(name);
	}

	public void setBrand(String brand) {
		tv_brand.setText(brand);
	}

	/**
	 * Uses the same star logic as D27_Activity: the first stars images get star_yes and the rest
	 * star_no, e.g. 2 gives two filled and three empty. Drawables come from the context passed to
	 * the constructor.
	 */
	public void setRatingBar(int stars) {
		for (int i = 0; i < stars; i++) {
			iv_stars[i].setImageDrawable(context.getResources().getDrawable(R.drawable.star_yes));
		}
		if (stars < iv_stars.length) {
			for (int i = stars; i < iv_stars.length; i++) {
				iv_stars[i].setImageDrawable(context.getResources().getDrawable(R.drawable.star_no));
			}
		}
	}

	
	/**
	 * The listener is attached to a view inside the custom layout, so a tap does not close the
	 * dialog by itself; a caller that wants it closed calls dismiss() from the listener.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		tv_ok.setText(text);
		tv_ok.setOnClickListener(listener);
	}
	
	public void dismiss() {
		ad.dismiss();
	}
	
}
