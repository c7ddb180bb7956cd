/*
 * After registration, reads the phone's contacts, sends their numbers to the server and splits
 * them into registered users, listed with an add button, and unregistered ones, listed in the
 * footer with an SMS invite. The contacts map is filled first and supplies both the request and
 * the names shown in each row. The registered list is filled from the response and shrinks as each
 * add succeeds. The uid from the intent identifies the new account in both requests.
 */
package com.torvero.qk_pin.activity.a;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Friend;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册后添加通讯录好友：已注册的可关注(用注册得到的uid)，未注册的可发短信邀请。
 * 注册后并未登录，"完成"回到登录页。
 */
public class A12_Activity extends BaseActivity {
	/**
	 * Replaced in onCreate by the "uid" extra; sent with the contact lookup and with every add
	 * request.
	 */
	private String uid = "";
	private TextView tv_regist_num, tv_unregist_num;
	private LinearLayout ll_container;
	private RegistAdapter registAdapter;
	/**
	 * Backs RegistAdapter; filled once from the server response and reduced by each successful
	 * add.
	 */
	private List<Friend> regist_list = new ArrayList<Friend>();
	/** 通讯录：手机号 -> 姓名 */
	private Map<String, String> contacts = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_header);
		uid = getIntent().getStringExtra("uid");

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("添加好友");
		il_topbar.findViewById(R.id.btn_left).setVisibility(View.GONE);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("完成");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到注册前的登录页，清掉其上的注册页面
				startActivity(new Intent(A12_Activity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		});

		tv_regist_num = (TextView) findViewById(R.id.tv_regist_num);
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		View footer = LayoutInflater.from(this).inflate(R.layout.activity_add_friend_footer, null);
		tv_unregist_num = (TextView) footer.findViewById(R.id.tv_unregist_num);
		ll_container = (LinearLayout) footer.findViewById(R.id.ll_container);
		// The footer is not selectable and is added before setAdapter, which older platform
		// versions require.
		lv_list.addFooterView(footer, null, false);
		registAdapter = new RegistAdapter();
		lv_list.setAdapter(registAdapter);

		// Contacts must be read first: loadData sends their numbers and later looks names up in
		// the same map.
		getPhoneContacts();
		loadData();
	}

	/** 读通讯录，号码去掉空格、"+86"和"-" */
	private void getPhoneContacts() {
		// Reads each phone-number row with its contact name; data1 is the number column of phone
		// rows.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "display_name", "data1" }, null, null, null);
		// With no cursor the map stays empty, and the server is asked about an empty number list.
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			String number = cursor.getString(1);
			if (TextUtils.isEmpty(number))
				continue;
			// Normalizes numbers: "+86 123-4567" becomes "+861234567" here and "1234567" after the
			// prefix check.
			number = number.replaceAll(" ", "").replaceAll("-", "");
			if (number.startsWith("+86"))
				number = number.substring(3);
			// A number listed under two contacts keeps its first position in the map but takes the
			// later name.
			contacts.put(number, cursor.getString(0));
		}
		cursor.close();
	}

	private void loadData() {
		// All numbers go as one comma-joined string, e.g. "111,222".
		serverDao.getBookList(uid, TextUtils.join(",", contacts.keySet()), new RequestCallBack<String>() {
			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (!result.netMsg.success) {
					showMessageByRoundToast(result.desc);
					return;
				}
				// Starts from every contact and removes each number the server reports, so what is
				// left is the unregistered set.
				Map<String, String> unregist = new LinkedHashMap<String, String>(contacts);
				// A parse failure ends the loop, and the counts and lists below are still shown
				// with whatever was read so far.
				try {
					JSONArray reg_friends = new JSONObject(result.content).optJSONArray("reg_friends");
					for (int i = 0; reg_friends != null && i < reg_friends.length(); i++) {
						JSONObject obj = reg_friends.optJSONObject(i);
						// Removed before the self check, so the user's own number leaves the
						// unregistered set as well.
						unregist.remove(obj.optString("mbnumber"));
						// 跳过自己的号码
						if (obj.optString("mbnumber").equals(MainApp.getPref("phone", "")))
							continue;
						Friend friend = new Friend();
						friend.setUid(obj.optString("uid"));
						friend.setMbnumber(obj.optString("mbnumber"));
						friend.setUname(obj.optString("uname"));
						friend.setApi_icon(obj.optString("api_icon"));
						friend.setSex(obj.optString("sex"));
						friend.setAge(obj.optString("age"));
						regist_list.add(friend);
					}
				} catch (Exception e) {
				}
				// Also drops the user's own number when the server did not return it as
				// registered.
				unregist.remove(MainApp.getPref("phone", ""));
				tv_regist_num.setText(regist_list.size() + "位通讯录好友已注册");
				registAdapter.notifyDataSetChanged();
				showUnregist(unregist);
			}
		});
	}

	/** 未注册的通讯录好友，每行可发短信邀请 */
	private void showUnregist(Map<String, String> unregist) {
		// Each entry inflates one row into the footer container, showing the name and number with
		// its own invite button.
		tv_unregist_num.setText(unregist.size() + "位通讯录好友还没有注册，邀请他们一起拼车吧");
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final Map.Entry<String, String> e : unregist.entrySet()) {
			// Inflated with the container for layout params but not attached, since addView below
			// attaches it.
			View row = inflater.inflate(R.layout.layout_un_regist, ll_container, false);
			((TextView) row.findViewById(R.id.tv_name)).setText(e.getValue());
			((TextView) row.findViewById(R.id.tv_mobile)).setText(e.getKey());
			row.findViewById(R.id.tv_invite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a messaging app addressed to the number, with the body prefilled and
					// starting with the contact's name.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + e.getKey()));
					intent.putExtra("sms_body", e.getValue() + "，我在用一个拼车交友的应用，上下班能找顺路车，还能认识附近的朋友，快来一起用吧！");
					startActivity(intent);
				}
			});
			ll_container.addView(row);
		}
	}

	/**
	 * Rows for registered contacts; each add button sends a request with this account's uid and
	 * the row's uid.
	 */
	class RegistAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return regist_list.size();
		}

		@Override
		public Object getItem(int position) {
			return regist_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, but their views are looked up and the click listener
			// replaced on every call.
			if (view == null) {
				view = LayoutInflater.from(A12_Activity.this).inflate(R.layout.layout_is_regist, null);
			}
			ImageView iv_header = (ImageView) view.findViewById(R.id.iv_header);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_gender = (TextView) view.findViewById(R.id.tv_gender);
			TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			final Friend friend = regist_list.get(position);
			ImageLoader.getInstance().displayImage(friend.getApi_icon(), iv_header, ImageLoaderConfig.options);
			tv_name.setText(friend.getUname());
			// The gender badge shows the age as its text; sex "2" picks the female background, any
			// other value the male one.
			tv_gender.setText(friend.getAge());
			tv_gender.setBackgroundResource("2".equals(friend.getSex()) ? R.drawable.gender_female : R.drawable.gender_male);
			// 通讯录里的名字
			tv_distance.setText("[" + contacts.get(friend.getMbnumber()) + "]");
			view.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serverDao.addFriend(true, uid, friend.getUid(), new RequestCallBack<String>() {
						@Override
						public void start() {
							showDialogByProgressDialog("");
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelByProgressDialog();
							// Success removes the row and lowers the heading count, e.g. from 5 to
							// 4; failure shows the server's message instead.
							if (result.netMsg.success) {
								regist_list.remove(friend);
								tv_regist_num.setText(regist_list.size() + "位通讯录好友已注册");
								notifyDataSetChanged();
								showMessageByRoundToast("操作成功");
							} else {
								showMessageByRoundToast(result.desc);
							}
						}
					});
				}
			});
			return view;
		}
	}
}
