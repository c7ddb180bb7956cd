/*
 * Hosts four tab pages in a ViewPager under a row of four radio buttons, and keeps the pager, the
 * radio group, the button colors and the top bar title in step whichever of them the user moves.
 * Setup runs in onCreate through initView. initView fills the button array, builds the fragment
 * list in initFragment, then wires the group listener, the pager adapter and the page listener.
 * The selected button is drawn red and the rest Black_90. The top bar's right text opens
 * E6_Activity, and the back key needs two presses within 2000 ms to finish, tracked in a static
 * flag that a Timer resets.
 */
package com.torvero.qk_pin.activity.e;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class E_IndexActivity extends BaseActivity {
	/**
	 * Static, so every instance of this screen shares it; it is true between a first back press
	 * and the timer reset, and onDestroy clears it.
	 */
	private static volatile Boolean isExit = false;
	/**
	 * Set by the timer task after it runs. A TimerTask can be scheduled only once, so onKeyDown
	 * schedules a fresh task each time.
	 */
	private static volatile Boolean hasTask = false;
	private RadioButton rb01;// 好友
	private RadioButton rb02;// 推荐
	private RadioButton rb03;// 群组
	private RadioButton rb04;// 分组
	// fragment
	private E1_Fragment e1_Fragment = new E1_Fragment();
	private E2_Fragment e2_Fragment = new E2_Fragment();
	private E3_Fragment e3_Fragment = new E3_Fragment();
	private E4_Fragment e4_Fragment = new E4_Fragment();
	/**
	 * Pager order: index 0 to 3 matches rbs and the radio ids radiobutton_home_0 to
	 * radiobutton_home_3.
	 */
	private List<Fragment> fragments;
	private ViewPager viewPager;
	/**
	 * An index into this array equals the pager position, and every color loop and setTag value
	 * relies on that.
	 */
	private RadioButton[] rbs = null;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e_index);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {

		// tv_title is captured by the listeners below, which rewrite it to the tab's name on each
		// switch.
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		TextView tv_title = (TextView) il_topbar.findViewById(R.id.tv_title);

		tv_title.setText("好友");
		il_topbar.findViewById(R.id.btn_left).setVisibility(View.GONE);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("添加");
		tv_right.setOnClickListener(listener);
		rb01 = (RadioButton) findViewById(R.id.radiobutton_home_0);// 好友
		rb02 = (RadioButton) findViewById(R.id.radiobutton_home_1);// 推荐
		rb03 = (RadioButton) findViewById(R.id.radiobutton_home_2);// 群组
		rb04 = (RadioButton) findViewById(R.id.radiobutton_home_3);// 分组
		rbs = new RadioButton[] { rb01, rb02, rb03, rb04 };
		// fragment
		initFragment();

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_home_top);
		// On each change of checked id it resets all four buttons to Black_90, paints the chosen
		// one red, moves the pager and renames the title. Example: checking radiobutton_home_2
		// shows page 2 with the title 群组. Any other id leaves everything as it was.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radiobutton_home_0) {// 好友
					viewPager.setCurrentItem(0);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[0].setTextColor(getResources().getColor(R.color.red));
					tv_title.setText("好友");
				} else if (checkedId == R.id.radiobutton_home_1) {// 推荐
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[1].setTextColor(getResources().getColor(R.color.red));
					viewPager.setCurrentItem(1);
					tv_title.setText("推荐");
				} else if (checkedId == R.id.radiobutton_home_2) {// 群组
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[2].setTextColor(getResources().getColor(R.color.red));
					viewPager.setCurrentItem(2);
					tv_title.setText("群组");

				} else if (checkedId == R.id.radiobutton_home_3) {// 分组
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[3].setTextColor(getResources().getColor(R.color.red));
					viewPager.setCurrentItem(3);
					tv_title.setText("分组");
				}
			}
		});
		// Assigned after the group listener is attached but before any check call below, so that
		// listener does not meet a null pager here.
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Checking the first button fires the group listener, which sets page 0, the red text and
		// the title.
		rbs[0].setChecked(true);

		// Repaints from the real checked state; after the line above only index 0 ends up red.
		for (int i = 0; i < rbs.length; i++) {
			System.out.println("checked>>>>>>>>" + rbs[i].isChecked());
			if (rbs[i].isChecked()) {
				rbs[i].setTextColor(getResources().getColor(R.color.red));
			} else {
				rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
			}
		}

		// Keeps the tabs in step when the user swipes: the selected position checks the matching
		// button, then recolors and retitles the way the group listener does. The radioGroup.check
		// call re-enters the group listener, which asks the pager for the page it already shows,
		// so the two listeners settle after one round.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int postion) {
				if (postion == 0) {
					rbs[0].setChecked(true);
					radioGroup.check(R.id.radiobutton_home_0);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[0].setTextColor(getResources().getColor(R.color.red));
					tv_title.setText("好友");
				} else if (postion == 1) {// 推荐
					rbs[1].setChecked(true);
					radioGroup.check(R.id.radiobutton_home_1);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[1].setTextColor(getResources().getColor(R.color.red));
					tv_title.setText("推荐");
				} else if (postion == 2) {// 群组
					rbs[2].setChecked(true);
					radioGroup.check(R.id.radiobutton_home_2);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[2].setTextColor(getResources().getColor(R.color.red));
					tv_title.setText("群组");
				} else if (postion == 3) {// 分组
					rbs[3].setChecked(true);
					radioGroup.check(R.id.radiobutton_home_3);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[3].setTextColor(getResources().getColor(R.color.red));
					tv_title.setText("分组");
				}
			}
		});

		// Leaves the first tab selected; it was already checked by the setChecked call above.
		radioGroup.check(R.id.radiobutton_home_0);
	}

	public void initFragment() {
		fragments = new ArrayList<Fragment>();
		fragments.add(e1_Fragment);
		fragments.add(e2_Fragment);
		fragments.add(e3_Fragment);
		fragments.add(e4_Fragment);

		// tab buttons switch the ViewPager page
		for (int i = 0; i < rbs.length; i++) {
			// The tag carries the button's index, which onClick reads back as the pager position.
			rbs[i].setTag(i);
			rbs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the pager and the colors are set here; the title comes from the group
					// and page listeners that this click and page change trigger.
					int position = (Integer) v.getTag();
					viewPager.setCurrentItem(position);// 选择状态
					rbs[position].setChecked(true);
					for (int i = 0; i < rbs.length; i++) {
						rbs[i].setTextColor(getResources().getColor(R.color.Black_90));
					}
					rbs[position].setTextColor(getResources().getColor(R.color.red));
				}
			});
		}
	}

	/**
	 * Serves the prebuilt fragments by position; the count is the list size, four after
	 * initFragment.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * In this screen only tv_right gets this listener and the left button is hidden, so clicks
	 * open E6_Activity; the btn_left case returns RESULT_CANCELED and closes.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_right:
				Intent intent = new Intent(E_IndexActivity.this, E6_Activity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * A first back press sets isExit, shows a toast and schedules a fresh task that clears it
	 * after 2000 ms; a second press while isExit is still true finishes the activity. Example:
	 * presses 1500 ms apart close the screen, while presses 2500 ms apart only show the toast
	 * twice. Other keys do nothing, and every key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				showMessageByRoundToast("再按一次退出程序");
				task = new TimerTask() {
					@Override
					public void run() {
						isExit = false;
						hasTask = true;
					}
				};
				tExit.schedule(task, 2000);
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * One timer for the exit window; onDestroy cancels it, and after that it cannot schedule
	 * again.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tExit.cancel();
		// Reset because the flag is static and would otherwise carry a pending exit into the next
		// instance.
		isExit = false;
	}
}
