/*
 * Shows a group's profile screen and decides which actions the current viewer gets. Each onResume
 * clears the group, the member list and the avatar row, then calls loadData. loadData fetches the
 * group detail through ServerDao and fills the views. It also sets member_rank, is_audit,
 * master_id and the group fields, which the click listener later passes to other screens. On
 * success it merges a VIP tag and possibly this group's id into a "tags" set kept in
 * SharedPreferences and registers that set with JPush. A RESULT_OK from the settings screen closes
 * this screen with RESULT_OK.
 */
package com.torvero.qk_pin.activity.g;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixnezo.dao.ServerDao;
import com.ixnezo.dao.ServerDaoImpl;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.FriendListActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.entity.UserInfo;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class G5_Activity extends BaseActivity {
	private ViewGroup il_topbar;
	private ImageView iv_icon;
	private LinearLayout ll_invite;
	private TextView tv_invite;
	private TextView tv_apply;
	private TextView tv_send;
	private TextView tv_name;
	private TextView tv_num;
	private TextView tv_distance;
	private TextView tv_text;
	private LinearLayout ll_user_img_container;
	private ImageView iv_master_img;
	private TextView tv_master;
	private TextView tv_create;
	private TextView tv_intro;
	private LinearLayout ll_setting, ll_master;
	private TextView tv_right;
	private TextView tv_group_no;
	private RelativeLayout rl_people;
	private HorizontalScrollView scrollView;
	private View view;

	private String group_id = "";
	public static final int REQUEST_SETTING = 1001;
	private ServerDao serverDao;
	/**
	 * Set from the response: 0 when the key is missing, otherwise its value. Ranks 1 and 2 get the
	 * edit button; rank 3 loses the edit and apply buttons.
	 */
	private int member_rank = 0;
	/**
	 * Read from the response. When member_rank is absent it decides whether the send button shows,
	 * and it is forwarded as a string to the edit screen.
	 */
	private int is_audit = 0;
	private String master_id = "";
	private List<UserInfo> group_users = new ArrayList<UserInfo>();
	private String is_remind = "";
	/**
	 * Replaced on every onResume, so its getters reflect only the most recent successful response.
	 */
	private Group group = new Group();
	private SharedPreferences spf;
	private String tag = "";
	/**
	 * Replaced in each load by a copy of the stored set, then passed to JPush and possibly written
	 * back.
	 */
	private Set<String> tags = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g5);
		initView();
	}

	private void initView() {
		// Opens the same preferences file that loadData reads and writes the tag set in.
		spf = getSharedPreferences("tags", Context.MODE_PRIVATE);
		tv_group_no = (TextView) findViewById(R.id.tv_group_no);
		view = findViewById(R.id.view);
		ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_text = (TextView) findViewById(R.id.tv_text);
		ll_user_img_container = (LinearLayout) findViewById(R.id.ll_user_img_container);
		tv_invite = (TextView) findViewById(R.id.tv_invite);
		iv_master_img = (ImageView) findViewById(R.id.iv_master_img);
		tv_master = (TextView) findViewById(R.id.tv_master);
		tv_create = (TextView) findViewById(R.id.tv_create);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		tv_send = (TextView) findViewById(R.id.tv_send);
		rl_people = (RelativeLayout) findViewById(R.id.rl_people);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		ll_master = (LinearLayout) findViewById(R.id.ll_master);
		// Selectable text lets the user highlight the number; a tap also copies it through the
		// listener.
		tv_group_no.setTextIsSelectable(true);

		serverDao = new ServerDaoImpl(this);
		// getStringExtra returns null if the caller did not put "group_id".
		group_id = getIntent().getStringExtra("group_id");
		il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("群组资料");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		// tv_right gets its click listener only in loadData, and only for ranks 1 and 2.
		tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);

		tv_apply.setOnClickListener(listener);
		ll_user_img_container.setOnClickListener(listener);
		rl_people.setOnClickListener(listener);
		ll_setting.setOnClickListener(listener);
		ll_master.setOnClickListener(listener);
		tv_group_no.setOnClickListener(listener);
		tv_send.setOnClickListener(listener);
		tv_invite.setOnClickListener(listener);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings screen's OK result closes this screen, and it passes RESULT_OK on to
		// this screen's own caller.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SETTING) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.tv_group_no:
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(tv_group_no.getText().toString().trim()); // 简单的文本复制
				showMessageByRoundToast("群号已复制到剪切板");
				break;
			case R.id.tv_send:
				intent.setClass(G5_Activity.this, ChatDtlActivity.class);
				// The chat screen receives the group id as "uid", together with the group name and
				// logo, which are filled only after a load.
				intent.putExtra("uid", "" + group_id + "");
				intent.putExtra("uname", group.getGroup_name());
				intent.putExtra("uimg", group.getGroup_logo());
				intent.putExtra("list_type", "2"); // 聊天
				startActivity(intent);
				break;
			case R.id.rl_people:
				intent.setClass(G5_Activity.this, G9_Activity.class);
				intent.putExtra("group_id", group_id);
				// The member list receives the viewer's rank; the avatar row below opens the same
				// screen.
				intent.putExtra("member_rank", member_rank);
				startActivity(intent);
				break;
			case R.id.ll_master:
				intent.setClass(G5_Activity.this, B5_Activity.class);
				intent.putExtra("fid", master_id);
				startActivity(intent);
				break;
			case R.id.ll_setting:
				intent.setClass(G5_Activity.this, G8_Activity.class);
				intent.putExtra("group_id", group_id);
				intent.putExtra("member_rank", member_rank);
				// Started for a result so that onActivityResult can close this screen when
				// settings return RESULT_OK.
				startActivityForResult(intent, REQUEST_SETTING);
				break;
			case R.id.tv_apply:
				intent.setClass(G5_Activity.this, G6_Activity.class);
				intent.putExtra("group_id", group_id);
				startActivity(intent);
				break;
			case R.id.tv_invite:
				intent.setClass(G5_Activity.this, FriendListActivity.class);
				intent.putExtra("content", group.getGroup_logo());
				intent.putExtra("id", group.getGroup_id());
				intent.putExtra("name", group.getGroup_name());
				intent.putExtra("type", "group");
				startActivity(intent);
				break;
			case R.id.ll_user_img_container:
			case R.id.scrollView:
				intent.setClass(G5_Activity.this, G9_Activity.class);
				intent.putExtra("group_id", group_id);
				intent.putExtra("member_rank", member_rank);
				startActivity(intent);
				break;
			case R.id.tv_right:
				intent.setClass(G5_Activity.this, GroupEdit_Activity.class);
				intent.putExtra("group_id", group.getGroup_id());
				intent.putExtra("group_name", group.getGroup_name());
				intent.putExtra("group_logo", group.getGroup_logo());
				intent.putExtra("group_info", tv_intro.getText().toString().trim()); // 简介
				// is_audit is sent as a string, e.g. 1 becomes "1".
				intent.putExtra("is_audit", "" + is_audit);
				intent.putExtra("a_view_type", group.getA_view_type());
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	private void loadData() {
		// The progress dialog opens in start and closes in finish, before the success check, so it
		// closes on failure too.
		serverDao.getGroupDetail(group_id, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					// All action controls are re-enabled here because a previous failed load
					// disables them.
					tv_apply.setEnabled(true);
					ll_user_img_container.setEnabled(true);
					rl_people.setEnabled(true);
					ll_setting.setEnabled(true);
					ll_master.setEnabled(true);
					tv_group_no.setEnabled(true);
					tv_send.setEnabled(true);
					tv_invite.setEnabled(true);
					tv_right.setEnabled(true);
					if (result.content != null) {
						try {
							JSONObject obj = new JSONObject(result.content);
							group.setIs_remind(obj.optString("is_remind"));
							tv_name.setText(obj.optString("group_name"));
							tv_group_no.setText(obj.optString("group_num"));
							group.setGroup_name(obj.optString("group_name"));
							group.setGroup_logo(obj.optString("group_logo"));
							group.setGroup_id(obj.optString("group_id"));
							group.setA_view_type(obj.optString("a_view_type"));
							
							// Copied because the set returned by getStringSet must not be modified
							// in place.
							tags = new HashSet<String>(spf.getStringSet("tags", new HashSet<String>()));
							//贵宾的额外标签
							
							if(UserInfoData.getCurrentUser().getIs_vip().equals("1")){
								tags.add("0000");
							}else{
								tags.remove("0000");
							}
							
							is_remind = group.getIs_remind();
							Log.e("isremind", "is_remind:" + is_remind);
							// Stores the is_remind value of the group most recently loaded,
							// overwriting the value from any earlier group.
							MainApp.savePref("group_is_remind", is_remind);
							// The stored set is written back only in this branch. So the VIP tag
							// change and this group's id reach the preferences only when is_remind
							// is "1"; otherwise the group id is neither added nor removed.
							if (!TextUtils.isEmpty(is_remind)
									&& "1".equals(is_remind)) {
								tags.add(group_id);
								spf = getSharedPreferences("tags", Context.MODE_PRIVATE);
								// The commit is posted to the main-thread handler and runs after
								// this callback returns. It reads the tags field at that time.
								mHandler.post(new Runnable(){
									@Override
									public void run() {
										SharedPreferences.Editor editor = spf.edit();
										editor.putStringSet("tags", tags);
										editor.commit();
									}
									
								});
							}
							// Sends the whole merged set to JPush for this device. The callback
							// only logs the result code, alias and tags.
							JPushInterface.setTags(G5_Activity.this, tags, new TagAliasCallback() {
								
								@Override
								public void gotResult(int arg0, String arg1, Set<String> arg2) {
									Log.e("setTags", arg0+","+arg1+","+arg2);
								}
							});

							ImageLoader.getInstance().displayImage(
									obj.optString("group_logo"), iv_icon,
									ImageLoaderConfig.options);
							is_audit = obj.optInt("is_audit");
							// With no member_rank key the viewer loses the settings and invite
							// rows, and rank becomes 0. The send button and divider are hidden
							// when is_audit is 1 and shown when it is 0.
							if (!obj.has("member_rank")) {
								ll_setting.setVisibility(View.GONE);
								ll_invite.setVisibility(View.GONE);
								if (is_audit == 1) {
									tv_send.setVisibility(View.GONE);
									view.setVisibility(View.GONE);
								} else if (is_audit == 0) {
									tv_send.setVisibility(View.VISIBLE);
									view.setVisibility(View.VISIBLE);
								}
								member_rank = 0;
							} else {
								member_rank = obj.optInt("member_rank");
							}

							// Example: rank 0 hides the invite row; rank 3 hides edit, apply and
							// the divider; any other rank shows edit and hides apply and the
							// divider.
							if (member_rank == 0) {

								ll_invite.setVisibility(View.GONE);
							} else if (member_rank == 3) {
								tv_right.setVisibility(View.GONE);
								tv_apply.setVisibility(View.GONE);
								view.setVisibility(View.GONE);
							} else {
								tv_right.setVisibility(View.VISIBLE);
								view.setVisibility(View.GONE);
								tv_apply.setVisibility(View.GONE);
							}

							// This check runs after the one above and has the last word on
							// tv_right. Only ranks 1 and 2 keep it, now labelled for editing and
							// wired to the listener; rank 0 or 3 hides it.
							if (member_rank == 1 || member_rank == 2) {
								tv_right.setVisibility(View.VISIBLE);
								tv_right.setText("编辑");
								tv_right.setOnClickListener(listener);
							} else {
								tv_right.setVisibility(View.GONE);
							}
							tv_create.setText(obj.optString("creat_time"));
							tv_intro.setText(obj.optString("group_intro"));

							tv_num.setText(obj.optString("users_num") + "人");

							// The first entry of "grpmaster" supplies the master's name, id and
							// avatar; master_id is what the master row opens.
							JSONObject obj_master = obj.optJSONArray(
									"grpmaster").optJSONObject(0);
							tv_master.setText(obj_master.optString("uname"));
							master_id = obj_master.optString("uid");
							ImageLoader.getInstance().displayImage(
									obj_master.optString("api_icon"),
									iv_master_img,
									ImageLoaderConfig.normal);

							JSONArray array = obj.optJSONArray("members");
							group_users.clear();
							ll_user_img_container.removeAllViews();
							// Integer.parseInt throws on a non-numeric uid. The exception is
							// caught by the surrounding catch, which stops building the list after
							// the container was already cleared.
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.optJSONObject(i);
								UserInfo user = new UserInfo();
								user.setUid(Integer.parseInt(o
										.optString("uid")));
								user.setUname(o.optString("uname"));
								user.setApi_icon(o.optString("api_icon"));
								user.setSex(o.optString("sex"));
								user.setIdentity(o.optString("identity"));

								group_users.add(user);
							}
							for (int i = 0; i < group_users.size(); i++) {
								// Each avatar is 65 by 65 with a 10 right margin; LayoutParams
								// take these as pixels.
								createDiggUserImg(group_users.get(i), 65, 10);
							}

						} catch (Exception e) {

						}
					}
				} else {
					// On failure every action control is disabled, so taps cannot open screens
					// with an unloaded group.
					tv_apply.setEnabled(false);
					ll_user_img_container.setEnabled(false);
					rl_people.setEnabled(false);
					ll_setting.setEnabled(false);
					ll_master.setEnabled(false);
					tv_group_no.setEnabled(false);
					tv_send.setEnabled(false);
					tv_invite.setEnabled(false);
					tv_right.setEnabled(false);
				}

			}
		});
	}

	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * main looper.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onResume() {
		super.onResume();
		// Reset before reloading so that returning from edit, settings or the member list shows
		// fresh data, not a doubled avatar row.
		group = new Group();
		group_users.clear();
		ll_user_img_container.removeAllViews();
		loadData();

	}

	/**
	 * Adds one avatar to the horizontal row. The inflated layout's root must be an ImageView for
	 * the cast to succeed; the image loads only when the icon URL is non-empty.
	 */
	private void createDiggUserImg(UserInfo item, int user_img_wh,
			int digg_user_img_padding) {
		ImageView iv_group_user_img = (ImageView) this.getLayoutInflater()
				.inflate(R.layout.cell_round_img, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				user_img_wh, user_img_wh);
		params.rightMargin = digg_user_img_padding;

		if (!TextUtils.isEmpty(item.getApi_icon())) {
			ImageLoader.getInstance().displayImage(item.getApi_icon(),
					iv_group_user_img, ImageLoaderConfig.normal);
		}

		ll_user_img_container.addView(iv_group_user_img, params);
	}
}
