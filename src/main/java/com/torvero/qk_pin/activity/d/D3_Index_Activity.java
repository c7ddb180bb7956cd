/*
 * Shows three D3_Fragment pages in a ViewPager kept in step with a row of three radio buttons, and
 * opens D4_Activity as a filter screen. The filter pair a_time/a_type comes from the launching
 * intent. It is copied into each new fragment's arguments and into the intent for D4. When D4
 * returns RESULT_OK, the new pair is written to the "filter" preferences and to MainApp.savePref,
 * then a "com.D3.filter" broadcast is sent. getItem runs only when the pager builds a page, so
 * pages already built keep their first arguments; new values are published only through the stores
 * and the broadcast.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

@SuppressWarnings("deprecation")
public class D3_Index_Activity extends BaseActivity {
	private RadioButton rb01;
	private RadioButton rb02;
	private RadioButton rb03;
	/**
	 * Static, so other classes can reach the current top-bar right text view; onDestroy clears it.
	 */
	public static TextView tv_right;
	private RadioGroup radioGroup;
	private RadioButton[] rbs = null;
	SharedPreferences spf;
	private ViewPager viewPager;
	/**
	 * Both filter fields are replaced in initView by the intent extras, which are null when the
	 * caller sent none.
	 */
	private String a_time="";
	private String a_type="";
	/**
	 * Request code that onActivityResult matches to recognise a reply from D4_Activity.
	 */
	private final static int REQUEST_FILTER=100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d3);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still belongs to this instance, so a newer instance's view
		// is not wiped and the destroyed activity is not kept reachable.
		if (tv_right != null && tv_right.getContext() == this) {
			tv_right = null;
		}
		super.onDestroy();
	}

	private void initView() {
		a_time=getIntent().getStringExtra("a_time");
		a_type=getIntent().getStringExtra("a_type");
		
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);
		tv_title.setText("活动拼");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("筛选");
		tv_right.setOnClickListener(listener);

		rb01 = (RadioButton) findViewById(R.id.radiobutton_home_0);
		rb02 = (RadioButton) findViewById(R.id.radiobutton_home_1);
		rb03 = (RadioButton) findViewById(R.id.radiobutton_home_2);

		rbs = new RadioButton[] { rb01, rb02, rb03 };
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_home_top);
		// This listener is attached before viewPager is assigned below; the first button check
		// comes after that assignment, and no check may be moved above it.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				// Each branch paints all three buttons Black_90, then the chosen one red, and
				// moves the pager. The pager's page listener checks the same button back;
				// RadioGroup ignores a check of the already checked id, so the two listeners do
				// not loop.
				if (id == R.id.radiobutton_home_0) {
					viewPager.setCurrentItem(0);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[0].setTextColor(getResources().getColor(R.color.red));

				} else if (id == R.id.radiobutton_home_1) {
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[1].setTextColor(getResources().getColor(R.color.red));
					viewPager.setCurrentItem(1);
				} else if (id == R.id.radiobutton_home_2) {
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[2].setTextColor(getResources().getColor(R.color.red));
					viewPager.setCurrentItem(2);
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		// Page 0 is shown and its button is checked, which fires the group listener now that
		// viewPager is set.
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		rbs[0].setChecked(true);
		for (int i = 0; i < rbs.length; i++) {
			if (rbs[i].isChecked()) {
				rbs[i].setTextColor(getResources().getColor(R.color.red));
			} else {
				rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
			}
		}
		// Keeps the buttons in step when the user swipes instead of tapping.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {

				// Swipe to page 1, for example: rb02 is checked and turns red, rb01 and rb03 go
				// Black_90.
				if (index == 0) {
					rbs[0].setChecked(true);

					radioGroup.check(R.id.radiobutton_home_0);

					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[0].setTextColor(getResources().getColor(R.color.red));
				} else if (index == 1) {
					rbs[1].setChecked(true);
					radioGroup.check(R.id.radiobutton_home_1);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[1].setTextColor(getResources().getColor(R.color.red));

				} else if (index == 2) {
					rbs[2].setChecked(true);
					radioGroup.check(R.id.radiobutton_home_2);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[2].setTextColor(getResources().getColor(R.color.red));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		radioGroup.check(R.id.radiobutton_home_0);

	}

	/**
	 * Fixed three-page adapter; a page's position becomes the fragment's "type" argument.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page 2, for example, gets type 2 plus whatever a_time/a_type hold when the pager
			// builds it.
			D3_Fragment fg = new D3_Fragment();
			Bundle bundle=new Bundle();
			bundle.putInt("type", position);
			bundle.putString("a_time", a_time);
			bundle.putString("a_type", a_type);
			fg.setArguments(bundle);
			return fg;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * Shared by the back button, which closes the screen, and the right text, which opens the
	 * filter screen with the current values.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				intent.setClass(D3_Index_Activity.this, D4_Activity.class);
				intent.putExtra("a_time", a_time);
				intent.putExtra("a_type", a_type);
				startActivityForResult(intent, REQUEST_FILTER);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of D4 leaves the filter unchanged; D4 always
		// attaches a data intent when it sets that code.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case  REQUEST_FILTER:
				a_time=data.getStringExtra("a_time");
				a_type=data.getStringExtra("a_type");
				Log.e("D3 index", a_time+">>>>"+a_type);
				// commit writes synchronously, so the values are already stored when the broadcast
				// below is sent.
				spf=getSharedPreferences("filter", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=spf.edit();
				editor.putString("a_time", a_time);
				editor.putString("a_type", a_type);
				MainApp.savePref("a_time", a_time);
				MainApp.savePref("a_type", a_type);
				editor.commit();
				Intent intent=new Intent("com.D3.filter");
				sendBroadcast(intent);
				
				break;

			default:
				break;
			}
		}
	}
}
