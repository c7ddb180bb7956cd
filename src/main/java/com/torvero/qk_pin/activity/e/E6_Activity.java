/*
 * Searches users by a typed key and lists them. doSearch runs from the top-right text or the
 * keyboard's search key. It reads the trimmed key and the saved location, then calls
 * serverDao.doSearchUser, whose callback refills list and notifies mAdapter. UserAdapter draws
 * each row from list, and a row click reads the same list at the clicked position, so rows and
 * click positions line up.
 */
package com.torvero.qk_pin.activity.e;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友: searches users by nickname, id or phone near the stored location; a row opens
 * B5_Activity with its "fid".
 */
public class E6_Activity extends BaseActivity {
	private EditText et_search;
	private ListView lv_container;
	/**
	 * Filled only by the search callback and read by UserAdapter and the row click; the object
	 * stays the same and is emptied and refilled in place.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	private UserAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_e6);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("添加好友");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("搜索");
		tv_right.setOnClickListener(listener);
		et_search = (EditText) findViewById(R.id.et_search);
		// The keyboard's search key does the same as tv_right.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					return true;
				}
				return false;
			}
		});
		lv_container = (ListView) findViewById(R.id.lv_container);
		mAdapter = new UserAdapter();
		lv_container.setAdapter(mAdapter);
		lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(E6_Activity.this, B5_Activity.class);
				// Row positions index list directly because the adapter adds no header rows; the
				// uid becomes a String by appending it to an empty string.
				intent.putExtra("fid", list.get(position).getUid() + "");
				startActivity(intent);
			}
		});
	}

	private void doSearch() {
		// Trimmed first, so a key of only spaces counts as empty and sends no request.
		String key = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			showMessageByRoundToast("请输入昵称、ID或手机号");
			return;
		}
		// LOCATION holds "lat,lng"; without it both are sent empty and distances stay blank.
		String lat = "", lng = "";
		// The empty default makes a missing pref take the same path as an empty one, so nothing is
		// split.
		String location = MainApp.getPref("LOCATION", "");
		if (!location.equals("")) {
			lat = location.split(",")[0];
			lng = location.split(",")[1];
		}
		serverDao.doSearchUser(key, lat, lng, new RequestCallBack<List<UserInfo>>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<List<UserInfo>> result) {
				cancelByProgressDialog();
				// Cleared before the success check, so a failed search also removes the previous
				// results instead of leaving them on screen.
				list.clear();
				if (result.netMsg.success) {
					if (result.content != null)
						list.addAll(result.content);
					// The no-match toast comes only on a successful search; on failure the
					// server's desc is shown instead.
					if (list.isEmpty())
						showMessageByRoundToast("没有找到相关用户");
				} else {
					showMessageByRoundToast(result.desc);
				}
				// Notified in both branches so the rows always match the cleared or refilled list.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * One listener serves the back button and the search text, told apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_right:
				doSearch();
				break;
			}
		}
	};

	/**
	 * Rows in the nearby-list layout: avatar, name, gender and age, rank, badge, intro, distance,
	 * last active time, job and car icons.
	 */
	class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, so every field below is set again on each call;
			// otherwise a reused row would keep the previous user's text, images or badge.
			if (convertView == null) {
				convertView = LayoutInflater.from(E6_Activity.this).inflate(R.layout.layout_b1_item, null);
			}
			UserInfo user = list.get(position);
			// The avatar loads with ImageLoaderConfig.options, while the job and car icons load
			// with ImageLoaderConfig.normal.
			ImageLoader.getInstance().displayImage(user.getApi_icon(), (ImageView) convertView.findViewById(R.id.iv_header), ImageLoaderConfig.options);
			ImageLoader.getInstance().displayImage(user.getIndustry_icon(), (ImageView) convertView.findViewById(R.id.iv_position), ImageLoaderConfig.normal);
			ImageLoader.getInstance().displayImage(user.getBrand_logo(), (ImageView) convertView.findViewById(R.id.iv_brand_logo), ImageLoaderConfig.normal);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUname());
			((TextView) convertView.findViewById(R.id.tv_text)).setText(user.getIntro());
			((TextView) convertView.findViewById(R.id.tv_level)).setText(user.getRank());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(user.getCtime());
			// "2" is female; any other value shows the male badge, as the nearby list does.
			TextView tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
			tv_gender.setBackgroundResource("2".equals(user.getSex()) ? R.drawable.gender_female : R.drawable.gender_male);
			tv_gender.setText(user.getAge());
			// The badge shows for is_authentic "2", in its VIP form when is_vip is "1".
			TextView tv_v = (TextView) convertView.findViewById(R.id.tv_v);
			tv_v.setVisibility("2".equals(user.getIs_authentic()) ? View.VISIBLE : View.GONE);
			// The background is chosen even while the badge is hidden, so it is already right if a
			// reused row later shows a verified user.
			tv_v.setBackgroundResource("1".equals(user.getIs_vip()) ? R.drawable.v_vip : R.drawable.v);
			// Distance is in metres: 850 shows "850m", 1500 shows "1.5km".
			String distance = "";
			// Without a distance the text is set to empty, which also clears a value left in a
			// reused row.
			if (!TextUtils.isEmpty(user.getDistance())) {
				double d = Double.parseDouble(user.getDistance());
				// Under 1000 the value is truncated, so 999.6 shows "999m"; otherwise it is
				// rounded to one decimal: 1234 / 100 = 12.34, which rounds to 12, and 12 / 10.0
				// gives "1.2km".
				distance = d < 1000 ? (int) d + "m" : Math.round(d / 100) / 10.0 + "km";
			}
			((TextView) convertView.findViewById(R.id.tv_distance)).setText(distance);
			return convertView;
		}
	}
}
