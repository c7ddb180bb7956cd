/*
 * Shows the detail page of one activity named by the "a_id" intent extra. loadData sends a_id, lat
 * and lng to serverDao, and its callback fills header views that initHeader created. It then
 * replaces mData with the parsed participant list and installs a new ActorAdapter on the
 * pull-to-refresh staggered grid. One shared click listener serves the header, the bottom bar, the
 * top bar and the share dialog's entries, so every click is routed by view id. Each participant
 * cell offers a pick-up or ride request depending on the viewer's identity and the participant's
 * identity, and sends it through requestPick or takeMe.
 */
package com.torvero.qk_pin.activity.d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.origamilabs.library.views.StaggeredGridView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.FriendListActivity;
import com.torvero.qk_pin.activity.GroupListActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.ShareDialog;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.entity.Act;
import com.torvero.qk_pin.entity.Actor;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.view.MyPullToRefreshStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * loadData runs from initView and again from every onResume, so on first launch the detail is
 * requested twice.
 */
public class D5_Activity extends BaseActivity {
	private String lat = "";
	private String lng = "";
	private int page = 1;
	/**
	 * Created while the activity is built, so the posted load-more runnable runs on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	private boolean hasMore;
	private boolean loadMore;
	/**
	 * Request code for the join screen; any other code with RESULT_OK is treated as a share login
	 * result.
	 */
	public static final int REQUEST_JOIN = 1001;
	private View header;
	private Act act = new Act();
	/**
	 * Filled from the response's sponsor.uid and passed on as "fid" when the organiser row is
	 * tapped.
	 */
	private String sponsor_id = "";
	private RelativeLayout rl_my_car;
	private String a_id;
	private List<Actor> mData = new ArrayList<Actor>();
	private ActorAdapter mAdapter;
	private ImageView iv_icon;
	private TextView tv_act_name;
	private TextView tv_time;
	private TextView tv_place;
	private TextView tv_car_cost;
	private TextView tv_act_cost;
	private TextView tv_is_free;
	private TextView tv_act_time;
	private TextView tv_join_count;
	private TextView textView;
	private StaggeredGridView staggeredGridView;
	private MyPullToRefreshStaggeredGridView lv_container;
	private RelativeLayout rl_bottom;
	private TextView tv_organisers;
	private ShareDialog shareDialog;
	private int driver_count = 0;
	/**
	 * The viewer's role as text, for example 2 becomes "2". It stays "" until a response says the
	 * viewer has joined, and then it selects the cell layouts in ActorAdapter.
	 */
	private String identity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d5);
		initView();
	}

	/**
	 * lat and lng come straight from the intent, so they are null when the caller left those
	 * extras out. They are forwarded unchanged to the server and to the detail screen.
	 */
	private void initView() {
		a_id = getIntent().getStringExtra("a_id");

		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");

		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("活动详情");
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("分享");
		tv_right.setOnClickListener(listener);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_bottom.setOnClickListener(listener);
		lv_container = (MyPullToRefreshStaggeredGridView) findViewById(R.id.lv_container);
		staggeredGridView = lv_container.getRefreshableView();
		ViewGroup footer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.include_loading_footer, null);

		staggeredGridView.setFooterView(footer);

		lv_container.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.pull_list_refreshing));
		lv_container.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_list_pull));
		lv_container.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pull_list_release));

		lv_container.getRefreshableView().setFooterView(footer);
		// BOTH lets the user pull from either end, and both directions reach the same onRefresh,
		// which reloads the whole detail.
		lv_container.setMode(PullToRefreshBase.Mode.BOTH);
		lv_container.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				page = 1;
				loadMore = false;
				loadData();
			}
		});
		// A request is posted 200 ms later only when hasMore is true; otherwise the call just sets
		// loadMore.
		lv_container.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {

			@Override
			public void onLoadmore() {
				loadMore = true;
				if (hasMore) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadData();
						}
					}, 200);
				}
			}
		});
		loadData();
		// The response callback writes into the header views made here, so these views must exist
		// before the first response is handled.
		initHeader();
	}
	
	private void initHeader() {
		// Reuses the activity list item layout as the grid header and makes its car row, organiser
		// row and count text visible.
		header = LayoutInflater.from(this).inflate(R.layout.layout_d3_item, null);
		iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
		tv_act_name = (TextView) header.findViewById(R.id.tv_act_name);
		tv_time = (TextView) header.findViewById(R.id.tv_time);
		tv_place = (TextView) header.findViewById(R.id.tv_place);
		tv_car_cost = (TextView) header.findViewById(R.id.tv_car_cost);
		tv_act_cost = (TextView) header.findViewById(R.id.tv_act_cost);
		tv_is_free = (TextView) header.findViewById(R.id.tv_is_free);
		tv_act_time = (TextView) header.findViewById(R.id.tv_act_time);
		tv_join_count = (TextView) header.findViewById(R.id.tv_join_count);
		rl_my_car = (RelativeLayout) header.findViewById(R.id.rl_my_car);
		rl_my_car.setVisibility(View.VISIBLE);

		LinearLayout ll_item_layout = (LinearLayout) header.findViewById(R.id.ll_item_layout);
		RelativeLayout rl_layout = (RelativeLayout) header.findViewById(R.id.rl_layout);
		textView = (TextView) header.findViewById(R.id.textView);
		tv_organisers = (TextView) header.findViewById(R.id.tv_organisers);
		rl_layout.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		staggeredGridView.setHeaderView(header);
		ll_item_layout.setOnClickListener(listener);
		rl_my_car.setOnClickListener(listener);
		rl_layout.setOnClickListener(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. A successful join result needs no work here,
		// since onResume reloads the page after the join screen closes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_JOIN:

					break;
				default:
					// Hands the result to the social SDK's sign-on handler for this code, if one
					// exists, so a share that needed a platform login can finish.
					UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
					if (ssoHandler != null) {
						ssoHandler.authorizeCallBack(requestCode, resultCode, data);
					}
					break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// loadData replaces mData with a newly parsed list, so clearing here affects only the
		// adapter still holding the old list, which is told of the change.
		mData.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	}

	private void loadData() {
		// The progress dialog opens in start and closes in finish, whatever the outcome.
		serverDao.getActDetail(a_id, lat, lng, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> r) {
				cancelByProgressDialog();
				// Stops the pull indicator before the success check, so it also stops when the
				// request fails.
				lv_container.onRefreshComplete();
				if (r.netMsg.success) {
					if (r.content != null) {
						Log.e("actDetail", r.content);
						try {
							JSONObject jsonObject = new JSONObject(r.content);
							// When is_join is 0 the join bar is shown and identity keeps its
							// previous value. Otherwise the bar is hidden and identity is taken
							// from the response.
							if (jsonObject.optInt("is_join") == 0) {
								rl_bottom.setVisibility(View.VISIBLE);
							} else {
								rl_bottom.setVisibility(View.GONE);
								identity = jsonObject.optInt("identity") + "";
							}
							// Only the first element of "data" is used as the activity shown.
							JSONArray jsonArray = jsonObject.optJSONArray("data");
							List<Act> list = new Gson().fromJson(jsonArray.toString(),
									new TypeToken<List<Act>>() {
									}.getType());
							act = list.get(0);
							ImageLoader.getInstance().displayImage(act.getA_cover(), iv_icon, ImageLoaderConfig.normal);
							tv_act_name.setText(act.getA_title());
							tv_time.setText(act.getA_starttime() + "~" + act.getA_endtime());
							// Compares the first two characters of the start time with three fixed
							// day labels. On a match, that text becomes the badge; otherwise the
							// badge is hidden.
							String timeStr = act.getA_starttime().substring(0, 2);
							if ("今天".equals(timeStr) || "明天".equals(timeStr) || "周末".equals(timeStr)) {
								tv_act_time.setText(timeStr);
							} else {
								tv_act_time.setVisibility(View.GONE);
							}
							tv_place.setText(act.getA_addr());
							// A fee of "0" or a missing fee both show the sponsored label.
							// "0".equals(null) is false, so the null check still applies. Only the
							// activity fee also shows the free marker.
							if ("0".equals(act.getA_carfee()) || act.getA_carfee() == null) {
								tv_car_cost.setText("商家赞助");
							} else {
								tv_car_cost.setText(act.getA_carfee() + "元/人");
							}
							if ("0".equals(act.getA_fee()) || act.getA_fee() == null) {
								tv_act_cost.setText("商家赞助");
								tv_is_free.setVisibility(View.VISIBLE);
							} else {
								tv_act_cost.setText(act.getA_fee() + "元/人");
							}
							tv_join_count.setText(act.getUser_num() + "人参加," + act.getCarowner_num() + "位车主");
							// The organiser name is shown only when it is neither empty nor the
							// literal text "null"; otherwise the label keeps its current text.
							sponsor_id = jsonObject.optJSONObject("sponsor").optString("uid");
							if (!TextUtils.isEmpty(jsonObject.optJSONObject("sponsor").optString("uname"))
									&& !jsonObject.optJSONObject("sponsor").optString("uname").equals(null)
									&& !jsonObject.optJSONObject("sponsor").optString("uname").equals("null")) {
								tv_organisers.setText(jsonObject.optJSONObject("sponsor").optString("uname"));
							}
							// opt returns JSONObject.NULL for a JSON null, and
							// JSONObject.NULL.equals(null) is true, so a null actor_list gives an
							// empty list.
							if (jsonObject.opt("actor_list").equals(null)) {
								mData = new ArrayList<Actor>();
							} else {
								mData = new Gson().fromJson(jsonObject.optJSONArray("actor_list").toString(),
										new TypeToken<List<Actor>>() {
										}.getType());
								// Adds one for each participant whose identity is "2". The field
								// is not reset before this loop.
								for (int i = 0; i < mData.size(); i++) {
									if (mData.get(i).getIdentity().equals("2")) {
										driver_count += 1;
									}
								}

							}
							// The new adapter holds the same list object as mData, so the clear in
							// onResume also empties this adapter's data.
							mAdapter = new ActorAdapter(mData);
							textView.setText(act.getUser_num() + "人参加," + act.getCarowner_num() + "位车主");
							lv_container.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
					} else {
						showMessageByRoundToast("暂无数据");
					}

				}

			};
		});
	}

	/**
	 * Covers views on this screen and the share dialog's entries, which receive this same listener
	 * in the tv_right case.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.rl_layout:
					intent.setClass(D5_Activity.this, B5_Activity.class);
					intent.putExtra("fid", sponsor_id);
					startActivity(intent);
					break;
				case R.id.rl_bottom:
					intent.setClass(D5_Activity.this, D6_Join_Activity.class);
					intent.putExtra("a_id", a_id);
					intent.putExtra("identity", identity);
					startActivityForResult(intent, REQUEST_JOIN);
					break;
				case R.id.btn_left:
					finish();
					break;
				case R.id.tv_right:
					// Builds a fresh dialog around the activity title and wires all six share
					// entries back to this listener. The ll_* cases below dismiss it, so it must
					// exist before they run.
					shareDialog = new ShareDialog(D5_Activity.this, "我在凹凸拼上发现一个不错的活动\"" + act.getA_title() + "\"" + ",快来看看吧~");
					shareDialog.wxShare(listener);
					shareDialog.circleShare(listener);
					shareDialog.qzoneClick(listener);
					shareDialog.sinaClick(listener);
					shareDialog.personClick(listener);
					shareDialog.groupClick(listener);
					break;
				// The four platform cases post through mController with mShareListener and then
				// close the dialog.
				case R.id.ll_wx:
					mController.postShare(D5_Activity.this, SHARE_MEDIA.WEIXIN, mShareListener);
					shareDialog.dismiss();
					break;
				case R.id.ll_circle:
					mController.postShare(D5_Activity.this, SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
					shareDialog.dismiss();
					break;
				case R.id.ll_qzone:
					mController.postShare(D5_Activity.this, SHARE_MEDIA.QZONE, mShareListener);
					shareDialog.dismiss();
					break;
				case R.id.ll_sina:
					mController.postShare(D5_Activity.this, SHARE_MEDIA.SINA, mShareListener);
					shareDialog.dismiss();
					break;
				case R.id.ll_person:
					// Sharing to a friend or a group passes cover, id, title and the type
					// "activity" to the chosen list screen.
					intent.setClass(D5_Activity.this, FriendListActivity.class);
					intent.putExtra("content", act.getA_cover());
					intent.putExtra("id", act.getA_id());
					intent.putExtra("name", act.getA_title());
					intent.putExtra("type", "activity");
					startActivity(intent);
					shareDialog.dismiss();
					break;
				case R.id.ll_group:
					intent.setClass(D5_Activity.this, GroupListActivity.class);
					intent.putExtra("content", act.getA_cover());
					intent.putExtra("id", act.getA_id());
					intent.putExtra("name", act.getA_title());
					intent.putExtra("type", "activity");
					startActivity(intent);
					shareDialog.dismiss();
					break;
				case R.id.rl_my_car:
					intent.setClass(D5_Activity.this, D6_MyCar_Activity.class);
					intent.putExtra("identity", identity);
					intent.putExtra("a_id", a_id);
					startActivity(intent);
					break;
				case R.id.ll_item_layout:
					intent.setClass(D5_Activity.this, D5_Detail_Activity.class);
					intent.putExtra("a_id", a_id);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Status 200 counts as success; any other code is shown to the user. onStart does nothing.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			if (stCode == 200) {
				showMessageByRoundToast("分享成功");
			} else {
				showMessageByRoundToast("分享失败 : error code : " + stCode);
			}
		}
	};

	/**
	 * Participant cells for the grid; it holds its own reference to the list it was built with.
	 */
	class ActorAdapter extends BaseAdapter {

		private List<Actor> mData;
		private LayoutInflater inflater;

		public ActorAdapter(List<Actor> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(D5_Activity.this);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView when one is given but looks up its child views again on each
			// call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_d5_item, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			TextView tv_join_words = (TextView) convertView.findViewById(R.id.tv_join_words);
			final TextView tv_identity = (TextView) convertView.findViewById(R.id.tv_identity);
			final ImageView iv_brand_logo = (ImageView) convertView.findViewById(R.id.iv_brand_logo);
			TextView tv_is_driver = (TextView) convertView.findViewById(R.id.tv_is_driver);
			LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			// Final so that the row and button listeners below open or act on this cell's
			// participant.
			final Actor actor = mData.get(position);
			ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(D5_Activity.this, B5_Activity.class);
					intent.putExtra("fid", actor.getUid());
					startActivity(intent);
				}
			});
			ImageLoader.getInstance().displayImage(actor.getApi_icon(), iv_header, ImageLoaderConfig.options);
			tv_name.setText(actor.getUname());
			try {
				// The distance is in metres. For example, "800" shows "800.0m" and "1500" becomes
				// 1.5 and shows "1.5km". Empty text leaves the label unchanged, and a parse error
				// is caught.
				if (actor.getDistance().length() > 0) {
					double d = Double.parseDouble(actor.getDistance());
					if (d < 1000) {
						tv_distance.setText(String.valueOf(d) + "m");
					} else {
						d = d / 1000;
						tv_distance.setText(String.valueOf(d) + "km");
					}
				}
			} catch (Exception e) {
			}
			tv_join_words.setText(actor.getJoinwords());
			ImageLoader.getInstance().displayImage(actor.getBrand_logo(), iv_brand_logo, ImageLoaderConfig.normal);
			// Driver viewer, passenger cell: a pick-up button, grey and disabled once the
			// passenger's status is "1". The driver marker and brand logo are hidden.
			if ("2".equals(identity) && "1".equals(actor.getIdentity())) {
				tv_identity.setBackgroundResource(R.drawable.d5_passender);
				tv_identity.setVisibility(View.VISIBLE);
				if ("1".equals(actor.getStatus())) {
					tv_identity.setBackgroundResource(R.drawable.d5_driver_gray);
					tv_identity.setEnabled(false);
					tv_identity.setText("已被捡");
				} else {
					tv_identity.setEnabled(true);
					tv_identity.setText("求捡");
				}
				tv_is_driver.setVisibility(View.INVISIBLE);
				iv_brand_logo.setVisibility(View.INVISIBLE);
			} else if ("2".equals(identity) && "2".equals(actor.getIdentity())) {
				tv_identity.setBackgroundResource(R.drawable.d5_passender);
				tv_identity.setText("求捡");
				tv_identity.setVisibility(View.INVISIBLE);
				tv_is_driver.setVisibility(View.VISIBLE);
				iv_brand_logo.setVisibility(View.VISIBLE);
			} else if ("1".equals(identity) && "1".equals(actor.getIdentity())) {
				tv_identity.setBackgroundResource(R.drawable.d5_passender);
				tv_identity.setText("求捡");
				tv_identity.setVisibility(View.INVISIBLE);
				tv_is_driver.setVisibility(View.INVISIBLE);
				iv_brand_logo.setVisibility(View.VISIBLE);
			} else if ("1".equals(identity) && "2".equals(actor.getIdentity())) {
				tv_identity.setBackgroundResource(R.drawable.d5_driver);
				tv_identity.setVisibility(View.VISIBLE);
				if ("1".equals(actor.getIs_full())) {
					tv_identity.setBackgroundResource(R.drawable.d5_driver_gray);
					tv_identity.setEnabled(false);
				} else {
					tv_identity.setEnabled(true);
				}
				tv_identity.setText("载我");
				tv_is_driver.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(actor.getBrand_logo(), iv_brand_logo, ImageLoaderConfig.normal);
			} else {
				tv_identity.setBackgroundResource(R.drawable.d5_driver_gray);
				tv_identity.setEnabled(false);
				tv_identity.setText("求捡");
				tv_is_driver.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(actor.getBrand_logo(), iv_brand_logo, ImageLoaderConfig.normal);
			}
			// The call depends only on the participant's identity. A button disabled above does
			// not deliver clicks.
			tv_identity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// identity "2" is a driver, "1" a passenger
					if ("2".equals(actor.getIdentity())) {
						takeMe(actor.getUid());
					} else if ("1".equals(actor.getIdentity())) {
						requestPick(actor.getUid());
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Sends a pick-up request for this activity. On success the server's desc is shown; a failure
	 * shows nothing, and the list is not reloaded.
	 */
	private void requestPick(String passender_id) {
		serverDao.doRequestPick(a_id, passender_id, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> r) {
				cancelByProgressDialog();
				if (r.netMsg.success) {
					showMessageByRoundToast(r.desc);
				}

			}
		});
	}

	/**
	 * Same flow as requestPick, but asks the given driver for a ride in this activity.
	 */
	private void takeMe(String driver_id) {
		serverDao.doTakeMe(a_id, driver_id, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> r) {
				cancelByProgressDialog();
				if (r.netMsg.success) {
					showMessageByRoundToast(r.desc);
				}

			}
		});
	}

}
