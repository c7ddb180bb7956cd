package com.torvero.qk_pin.activity.m;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;

/**
 * 时尚: hosts the nearby, friends' and commented message feeds as three tabs over a ViewPager.
 * Index i in rbs is page i and fragment i.
 */
public class M1_Activity extends BaseActivity {
	private Fragment[] fragments = { new NearMessageFragment(), new FriendMessageFragment(), new CommentMessageFragment() };
	private RadioButton[] rbs;
	private RadioGroup radioGroup;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m1_index);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("时尚");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		il_topbar.findViewById(R.id.tv_right).setVisibility(View.GONE);
		rbs = new RadioButton[] { (RadioButton) findViewById(R.id.radiobutton_home_0),
				(RadioButton) findViewById(R.id.radiobutton_home_1), (RadioButton) findViewById(R.id.radiobutton_home_2) };
		// viewPager is assigned before any tab is checked, since the check listener moves it.
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_home_top);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < rbs.length; i++) {
					if (rbs[i].getId() == checkedId)
						select(i);
				}
			}
		});
		// Swiping checks the matching tab; its listener then asks for the page already shown,
		// which ViewPager ignores, so the two listeners don't loop.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				rbs[position].setChecked(true);
			}
		});
		radioGroup.check(R.id.radiobutton_home_0);
	}

	/** Shows page i with its tab red and the others Black_90. */
	private void select(int index) {
		viewPager.setCurrentItem(index);
		for (int i = 0; i < rbs.length; i++) {
			rbs[i].setTextColor(getResources().getColor(i == index ? R.color.red : R.color.Black_90));
		}
	}
}
