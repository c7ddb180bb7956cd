/*
 * Wraps an AlertDialog whose window shows the activity_d30 layout for rating a driver, with a
 * header image, brand, time, driver name, a RatingBar and one confirm button. The constructor
 * shows the dialog at once, so callers configure it through the setters after construction and
 * close it with dismiss.
 */
package com.torvero.qk_pin.activity.d;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvero.qk_pin.activity.R;

public class D30_Dialog {
	Context context;
	AlertDialog ad;
	Window window;
	ImageView iv_header;
	TextView tv_brand,tv_time,tv_driver_name;
	RatingBar rating_judge;
	LinearLayout buttonLayout;
	

	public D30_Dialog(Context context) {
		super();
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// show() has to come before the window's content is replaced; AlertDialog installs its own
		// content when it is shown, which would otherwise overwrite the custom layout.
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.activity_d30);
		iv_header = (ImageView) window.findViewById(R.id.iv_header);
		tv_brand = (TextView) window.findViewById(R.id.tv_brand);
		tv_time = (TextView) window.findViewById(R.id.tv_time);
		tv_driver_name = (TextView) window.findViewById(R.id.tv_driver_name);
		rating_judge = (RatingBar) window.findViewById(R.id.rating_judge);
	}
	
	/**
	 * Changes how many stars the bar displays, not the rating the user has selected.
	 */
	public void setRatingBar(int count){
		rating_judge.setNumStars(count);
	}
	
	/**
	 * Returns the number of stars the bar shows, which is the value last given to setRatingBar or
	 * the layout default.
	 */
	public int  getRatingBar(){
		return rating_judge.getNumStars();
	}
	
	/**
	 * The button looked up is btn_confirm; the caller's text and listener replace whatever the
	 * layout set, and the listener does not dismiss the dialog by itself.
	 */
	public void setNegativeButton(String text,View.OnClickListener listener){
		Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
		btn_confirm.setText(text);
		btn_confirm.setOnClickListener(listener);
	}
	
	public void dismiss(){
		ad.dismiss();
	}

}
