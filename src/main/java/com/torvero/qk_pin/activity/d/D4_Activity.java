/*
 * Filter screen offering a time choice and a type choice, returning them as strings to the
 * activity that started it. Four time buttons map to "", "1", "2" and "3". Six type buttons map to
 * their index in rbs, with index 0 returned as "". Incoming extras choose the buttons first
 * checked. The confirm text sends the pair back with RESULT_OK and also stores it through
 * MainApp.savePref; the back button finishes with no result.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

public class D4_Activity extends BaseActivity {
	private RadioButton rb_time_1, rb_time_2, rb_time_3, rb_time_4, rb_all, rb_play, rb_tour, rb_pe, rb_trip,
			rb_other;
	/**
	 * The array order sets each type code: rb_all 0, rb_tour 1, rb_pe 2, rb_trip 3, rb_play 4,
	 * rb_other 5, so reordering it changes the codes sent back.
	 */
	private RadioButton[] rbs = null;
	private String a_time = "";
	private String a_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d4);

		initView();
	}

	private void initView() {
		a_time = getIntent().getStringExtra("a_time");
		a_type = getIntent().getStringExtra("a_type");
		Log.e("devlog", "====================>>>" + a_time + ",>>>>" + a_type);
		rb_time_1 = (RadioButton) findViewById(R.id.rb_time_1);
		rb_time_2 = (RadioButton) findViewById(R.id.rb_time_2);
		rb_time_3 = (RadioButton) findViewById(R.id.rb_time_3);
		rb_time_4 = (RadioButton) findViewById(R.id.rb_time_4);
		rb_all = (RadioButton) findViewById(R.id.rb_all);
		rb_tour = (RadioButton) findViewById(R.id.rb_tour);
		rb_pe = (RadioButton) findViewById(R.id.rb_pe);
		rb_trip = (RadioButton) findViewById(R.id.rb_trip);
		rb_play = (RadioButton) findViewById(R.id.rb_play);
		rb_other = (RadioButton) findViewById(R.id.rb_other);
		rbs = new RadioButton[] { rb_all, rb_tour, rb_pe, rb_trip, rb_play, rb_other };
		// "2", for example, checks rb_time_3; null, empty or any unlisted value checks rb_time_1.
		if (a_time != null && !"".equals(a_time)) {
			if (a_time.equals("1")) {
				rb_time_2.setChecked(true);
			} else if (a_time.equals("2")) {
				rb_time_3.setChecked(true);
			} else if (a_time.equals("3")) {
				rb_time_4.setChecked(true);
			} else {
				rb_time_1.setChecked(true);
			}
		} else {
			rb_time_1.setChecked(true);
		}
		if (a_type != null && !"".equals(a_type)) {
			// The value is used directly as an index into rbs, so it must be 0 to 5; "3", for
			// example, checks rb_trip.
			int type = Integer.parseInt(a_type);
			for (int i = 0; i < rbs.length; i++) {
				rbs[i].setChecked(false);
			}
			rbs[type].setChecked(true);
		} else {
			for (int i = 0; i < rbs.length; i++) {
				rbs[i].setChecked(false);
			}
			// No type given is treated as "0", meaning rb_all.
			a_type = "0";
			rb_all.setChecked(true);

		}
		// The type buttons get click listeners that set check state and text colour for the whole
		// set by hand.
		for (int i = 0; i < rbs.length; i++) {
			final int position = i;
			rbs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// If the clicked button is checked after the click, it turns white and every
					// other type button is unchecked and black. Otherwise it is unchecked and
					// black, and every other one is checked and white.
					for (int j = 0; j < rbs.length; j++) {
						if (rbs[position].isChecked()) {
							if (position == j) {
								rbs[j].setChecked(true);
								rbs[j].setTextColor(getResources().getColor(R.color.white));
								rbs[position].setTextColor(getResources().getColor(R.color.white));
							} else {
								rbs[j].setChecked(false);
								rbs[j].setTextColor(getResources().getColor(R.color.Black));
								rbs[position].setTextColor(getResources().getColor(R.color.white));
							}
						} else {
							if (position == j) {
								rbs[j].setChecked(false);
								rbs[j].setTextColor(getResources().getColor(R.color.Black));
								rbs[position].setTextColor(getResources().getColor(R.color.white));
							} else {
								rbs[j].setChecked(true);
								rbs[j].setTextColor(getResources().getColor(R.color.white));
								rbs[position].setTextColor(getResources().getColor(R.color.Black));
							}

						}
					}
				}
			});

		}

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("筛选");
		ImageButton btn_left = (ImageButton) il_topbar.findViewById(R.id.btn_left);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("确定");
		btn_left.setOnClickListener(listener);
		tv_right.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				// If no time button is checked, a_time keeps the value it had on entry.
				if (rb_time_1.isChecked()) {
					a_time = "";
				} else if (rb_time_2.isChecked()) {
					a_time = "1";
				} else if (rb_time_3.isChecked()) {
					a_time = "2";
				} else if (rb_time_4.isChecked()) {
					a_time = "3";
				}
				// When more than one type button is checked, the highest index wins; when none is,
				// a_type keeps its earlier value.
				for (int i = 0; i < rbs.length; i++) {
					if (rbs[i].isChecked()) {
						a_type = i+"";
					}
				}
				// "All" goes back as "", which initView and D3 treat as the default.
				if(a_type.equals("0")){
					a_type="";
				}
				// The intent only carries result data; D3_Index_Activity reads it in
				// onActivityResult rather than being launched by it.
				Intent intent = new Intent(D4_Activity.this, D3_Index_Activity.class);
				intent.putExtra("a_time", a_time);
				intent.putExtra("a_type", a_type);
				Log.e("d4", a_time + ">>>>" + a_type);
				MainApp.savePref("a_time", a_time);
				MainApp.savePref("a_type", a_type);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
}
