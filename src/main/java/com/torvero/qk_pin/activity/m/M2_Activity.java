/*
 * Shows one message in detail: the poster's avatar, time, name, text, distance and photos sit as a
 * list header above the comments, with a compose bar and emoji panel below. On create it reads
 * feed_id, uid and distance from the launching intent. It then runs loadData, which parses the
 * detail into mData and attach_list, rebuilds the header through bindData and only then calls
 * getComments, which installs a new adapter. Posting a comment, pull-to-refresh and the refresh
 * after a successful comment all rerun that same chain. One shared click listener serves the top
 * bar, the compose buttons and the buttons of both popup menus.
 */
package com.torvero.qk_pin.activity.m;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B7_Report_PopupWindow;
import com.torvero.qk_pin.constants.UICommon;
import com.torvero.qk_pin.data.UserInfoData;
import com.torvero.qk_pin.emoji.EmojiView;
import com.torvero.qk_pin.emoji.EmojiViewOnItemClickListener;
import com.torvero.qk_pin.entity.Attach;
import com.torvero.qk_pin.entity.Comment;
import com.torvero.qk_pin.entity.MessageDetail;
import com.torvero.qk_pin.utils.CalculateTime;
import com.torvero.qk_pin.utils.ImageLoaderConfig;
import com.torvero.qk_pin.utils.UmengShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class M2_Activity extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView lv_container;
	private CommentAdapter mCommAdapter;
	/**
	 * Holds each scaled emoji bitmap inserted into the input box; an entry is added per emoji
	 * picked and nothing in this class removes one.
	 */
	private List<Bitmap> emojis = new ArrayList<Bitmap>();
	private SwipeRefreshLayout myRefreshListView;
	private int page = 1;
	private Handler handler = new Handler();
	private String feed_id = "";
	private String uid = "";
	/**
	 * Attachments of the loaded message; loadData replaces it with a new list on each successful
	 * parse, and the share action uses the first entry's URL as its image.
	 */
	private List<Attach> attach_list = new ArrayList<Attach>();
	/**
	 * Comments under the header; getComments swaps in the server's list wholesale and
	 * pull-to-refresh resets it to an empty list.
	 */
	private List<Comment> comment_list = new ArrayList<Comment>();
	private boolean hasMore;
	private boolean loadMore;

	private B7_Report_PopupWindow b7_Report_PopupWindow;
	private M2_PopupWindow m2_PopupWindow;
	
	/**
	 * Filled field by field by loadData from the feeddata object and read by bindData.
	 */
	private MessageDetail mData = new MessageDetail();
	/**
	 * Report category sent by doReport; the four report buttons set it to "1" to "4" just before
	 * calling it.
	 */
	private String cid = "";
	/**
	 * Raw distance text from the intent; bindData parses it as an integer and shows it in km above
	 * 1000, otherwise in m.
	 */
	private String distance = "";
	// 表情,留言,发送
	private LinearLayout ll_emoji;
	private EmojiView emoji;
	private ImageView yst_btn_imgbq;
	private Button yst_btn_send;
	private EditText yst_ed_msg;
	private RelativeLayout yst_layout_send;
	private View header;
	private LinearLayout ll_item;
	private LinearLayout ll_img_item;
	private ImageView iv_header;
	private TextView tv_time;
	private TextView tv_name;
	private TextView tv_gender;
	private TextView tv_feel;
	private TextView tv_distance;
	private TextView tv_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m2);
		// Keeps the keyboard hidden on open and resizes the layout when it appears, so the compose
		// bar stays visible above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// The uid extra must be present, since initView calls equals on it a few lines below to
		// choose the menu label.
		distance = getIntent().getStringExtra("distance");
		feed_id = getIntent().getStringExtra("feed_id");
		uid = getIntent().getStringExtra("uid");
		lv_container = (ListView) findViewById(R.id.lv_container);
		myRefreshListView = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_bright);
		myRefreshListView.setOnRefreshListener(onRefresh);
		lv_container.setOnScrollListener(this);
		b7_Report_PopupWindow = new B7_Report_PopupWindow(this, listener);
		// M2_PopupWindow assigns its static buttons in its constructor, so it must be built before
		// the labels below are set on them.
		m2_PopupWindow = new M2_PopupWindow(this, listener);
		M2_PopupWindow.btn_top.setText("分享");
		Log.e("delete", uid + "========" + UserInfoData.getCurrentUser().getUid());
		// The owner sees a delete entry and anyone else a report entry; the current uid gets an
		// empty string appended so both sides compare as strings.
		if (uid.equals(UserInfoData.getCurrentUser().getUid() + "")) {
			M2_PopupWindow.btn_bottom.setText("删除");
		} else {
			M2_PopupWindow.btn_bottom.setText("举报");
		}
		// A tap released above the top of pop_layout, in the dimmed area, dismisses the report
		// menu; returning true consumes every touch on that view.
		B7_Report_PopupWindow.mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {

				int height = B7_Report_PopupWindow.mMenuView.findViewById(
						R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						b7_Report_PopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		yst_layout_send = (RelativeLayout) findViewById(R.id.yst_layout_send);
		yst_btn_imgbq = (ImageView) findViewById(R.id.yst_btn_imgbq);
		yst_btn_send = (Button) findViewById(R.id.yst_btn_send);
		yst_ed_msg = (EditText) findViewById(R.id.yst_ed_msg);
		emoji = (EmojiView) findViewById(R.id.emoji);
		ll_emoji = (LinearLayout) findViewById(R.id.ll_emoji);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("留言详情");
		ImageView iv_right = (ImageView) il_topbar.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.b5_more_btn);
		iv_right.setOnClickListener(listener);
		yst_btn_imgbq.setOnClickListener(listener);
		yst_btn_send.setOnClickListener(listener);
		// The header is added before any adapter exists; loadData then fills it when the request
		// returns.
		initHeader();
		loadData();

		emoji.setOnItemClickListener(new EmojiViewOnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(int itemId, String emojiText, int resId) {
				System.out.println(itemId + "|" + emojiText + "|" + resId);

				// 缩放图片
				// 图片大小
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.outWidth = 35;
				opt.outHeight = 35;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						resId);
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();
				Matrix matrix = new Matrix();
				// Scales any source drawable to 50 by 50 pixels; for a 100 by 80 image the factors
				// are 0.5 and 0.625.
				float scaleWidth = ((float) 50) / bmpWidth;
				float scaleHeight = ((float) 50) / bmpHeight;
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bmpWidth, bmpHeight, matrix, true);
				// The scaled copy is kept and drawn by the ImageSpan, so only the decoded source
				// bitmap is recycled.
				emojis.add(resizeBitmap);
				bitmap.recycle();
				ImageSpan imageSpan = new ImageSpan(M2_Activity.this,
						resizeBitmap);
				String text = emojiText;
				// The span covers the whole emoji text, so the box shows the image while getText
				// still returns the text code that doComment sends.
				SpannableString spannableString = new SpannableString(text);
				spannableString.setSpan(imageSpan, 0, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 将选择的图片追加到EditText中光标所在位置
				Editable editable = yst_ed_msg.getText();
				int start = yst_ed_msg.getSelectionStart();
				editable.insert(start, spannableString);
			}
		});
	}

	/**
	 * Inflates a new header from the list-item layout, caches its child views in the fields and
	 * adds it to the list, hiding the comment count. Calling it again replaces every cached
	 * reference, which bindData relies on.
	 */
	private void initHeader() {
		header = LayoutInflater.from(this)
				.inflate(R.layout.layout_m1_item, null);
		ll_item = (LinearLayout) header.findViewById(R.id.ll_item);
		ll_img_item = (LinearLayout) header.findViewById(R.id.ll_img_item);
		iv_header = (ImageView) header.findViewById(R.id.iv_header);
		tv_time = (TextView) header.findViewById(R.id.tv_time);
		tv_name = (TextView) header.findViewById(R.id.tv_name);
		tv_gender = (TextView) header.findViewById(R.id.tv_gender);
		tv_feel = (TextView) header.findViewById(R.id.tv_feel);
		tv_distance = (TextView) header.findViewById(R.id.tv_distance);
		tv_comment = (TextView) header.findViewById(R.id.tv_comment);
		tv_comment.setVisibility(View.GONE);
		lv_container.addHeaderView(header);
	}

	/**
	 * Rebuilds the header rather than updating it: the old one is removed, initHeader adds a new
	 * one, and its views are filled from mData and attach_list. Any exception, such as a distance
	 * that is not a number, is swallowed and leaves the header partly filled.
	 */
	private void bindData() {
		try {
			ll_img_item.removeAllViews();
			lv_container.removeHeaderView(header);
			initHeader();
			UICommon.setPhotoItemContainer(LayoutInflater.from(this),
					attach_list, ll_img_item, "", null);
			ImageLoader.getInstance().displayImage(mData.getAvatar_small(),
					iv_header, ImageLoaderConfig.normal);
			// Three zeros are appended before formatting, scaling the value by 1000, so
			// "1400000000" is passed as "1400000000000".
			tv_time.setText(CalculateTime.getStandardDate(mData
					.getPublish_time() + "000"));
			tv_name.setText(mData.getUname());
			tv_feel.setText(mData.getContent());
			// Uses integer division: "2500" shows as 2km, while "1000" is not above 1000 and shows
			// as 1000m.
			if (!"".equals(distance) && distance != null) {
				if (Integer.parseInt(distance) > 1000) {
					tv_distance.setText(Integer.parseInt(distance) / 1000 + "km");
				} else {
					tv_distance.setText(Integer.parseInt(distance) + "m");
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Requests comments for feed_id at pageIndex; only a successful response with content replaces
	 * the list, otherwise the previous rows stay on screen.
	 */
	private void getComments() {
		serverDao.getComments(feed_id, pageIndex, new RequestCallBack<List<Comment>>() {

					@Override
					public void start() {
					}

					@Override
					public void finish(NetResponse<List<Comment>> result) {
						if (result.netMsg.success && result.content != null) {
							comment_list = result.content;
							// A new adapter is set on every response, so the list shows exactly
							// the latest result instead of appending to it.
							mCommAdapter = new CommentAdapter(comment_list);
							lv_container.setAdapter(mCommAdapter);
							mCommAdapter.notifyDataSetChanged();
						}
					}

				});
	}

	/**
	 * Page number sent with the comments request; pull-to-refresh resets it to 1.
	 */
	private int pageIndex = 1;

	/**
	 * Sends the trimmed input as a comment, and blank input only shows a toast. On success the
	 * whole detail and comment list reload and the box is cleared; on failure the response content
	 * is shown as the message.
	 */
	private void doComment() {
		String content = yst_ed_msg.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showMessageByRoundToast("评论不能为空");
		} else {
			serverDao.doCommentMessage(feed_id, content,
					new RequestCallBack<String>() {

						@Override
						public void start() {
							showDialogByProgressDialog("");

						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelByProgressDialog();
							if (result.netMsg.success) {
								showMessageByRoundToast(result.desc);
								loadData();
								yst_ed_msg.setText("");
							} else {
								showMessageByRoundToast(result.content);
							}
						}
					});

		}
	}

	/**
	 * Reports this message by feed_id and uid with the category in cid, which the caller must set
	 * first; the toast text is fixed for success and for failure.
	 */
	private void doReport() {
		serverDao.doReportMessage(feed_id, uid, cid,
				new RequestCallBack<String>() {

					@Override
					public void start() {
						showDialogByProgressDialog("正在举报");
					}

					@Override
					public void finish(NetResponse<String> result) {
						cancelByProgressDialog();
						if (result.netMsg.success) {
							showMessageByRoundToast("举报成功");
						} else {
							showMessageByRoundToast("操作失败");
						}
					}
				});
	}

	/**
	 * On success returns RESULT_OK to the launching screen and closes; on failure the progress
	 * dialog closes and the screen stays with no message.
	 */
	private void delete() {
		serverDao.doDelMessage(feed_id, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("正在删除...");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				if (result.netMsg.success) {
					showMessageByRoundToast("删除成功");
					Intent intent = new Intent();
					M2_Activity.this.setResult(RESULT_OK, intent);
					M2_Activity.this.finish();
				}
			}
		});
	}

	/**
	 * Fetches the message detail, stops the refresh spinner, parses feeddata, then calls bindData
	 * and getComments in that order. A parse exception is swallowed, so neither of those runs, and
	 * an unsuccessful response only shows a not-found toast.
	 */
	private void loadData() {
		serverDao.getMessageDetail(feed_id, new RequestCallBack<String>() {

			@Override
			public void start() {
				showDialogByProgressDialog("");
			}

			@Override
			public void finish(NetResponse<String> result) {
				cancelByProgressDialog();
				myRefreshListView.setRefreshing(false);
				if (result.netMsg.success) {
					try {
						JSONObject obj = new JSONObject(result.content);
						JSONObject feeddata = obj.optJSONObject("feeddata");
						mData.setFeed_id(feeddata.optString("feed_id"));
						mData.setUid(feeddata.optString("uid"));
						mData.setContent(feeddata.optString("content"));
						mData.setComment_count(feeddata
								.optString("comment_count"));
						mData.setAvatar_small(feeddata
								.optString("avatar_small"));
						mData.setDistance(feeddata.optString("distance"));
						mData.setPublish_time(feeddata
								.optString("publish_time"));
						mData.setUname(feeddata.optString("uname"));
						// A new list on every load, so attachments from an earlier load never
						// carry over.
						attach_list = new ArrayList<Attach>();
						if (feeddata.has("attach_list")) {
							// attach_list may arrive as an empty string instead of an array; that
							// case and a missing key both leave mData with an empty list.
							if (!feeddata.opt("attach_list").equals("")) {
								JSONArray attachs = feeddata
										.optJSONArray("attach_list");
								for (int i = 0; i < attachs.length(); i++) {
									JSONObject attach_obj = attachs
											.optJSONObject(i);
									Attach attach = new Attach();
									attach.setAttatch_id(attach_obj
											.optString("attach_id"));
									attach.setAttach_name(attach_obj
											.optString("attach_name"));
									attach.setAattach_url(attach_obj
											.optString("attach_url"));
									attach.setAttach_width(attach_obj
											.optInt("attach_width"));
									attach.setAttach_height(attach_obj
											.optInt("attach_height"));
									attach.setAttach_small(attach_obj
											.optString("attach_small"));
									attach.setAttach_middle(attach_obj
											.optString("attach_middle"));
									attach_list.add(attach);
								}
								mData.setAttach_list(attach_list);
							} else {
								mData.setAttach_list(new ArrayList<Attach>());
							}
						} else {
							mData.setAttach_list(new ArrayList<Attach>());
						}
						System.out.println(11111);
						bindData();
						getComments();
					} catch (Exception e) {

					}
				} else {
					showMessageByRoundToast("该留言不存在");
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 新获取数据
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		// Restarts comments at page 1 and reloads the detail, which in turn requests the comments
		// again.
		public void onRefresh() {
			comment_list = new ArrayList<Comment>();
			pageIndex = 1;
			loadData();
		}
	};


	/**
	 * Handles clicks for every button on this screen and in both popups, dispatched by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Closes whichever menu is currently showing.
			case R.id.btn_dismiss:
				if (m2_PopupWindow.isShowing()) {
					m2_PopupWindow.dismiss();
				}
				if (b7_Report_PopupWindow.isShowing()) {
					b7_Report_PopupWindow.dismiss();
				}
				break;
			case R.id.iv_right:
				m2_PopupWindow.showAtLocation((View) findViewById(R.id.rl_top),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_left:
				M2_Activity.this.finish();
				break;
			// Toggles between emoji panel and keyboard: opening the panel hides the keyboard and
			// shows a keyboard icon, closing it shows the keyboard for the input box again.
			case R.id.yst_btn_imgbq:
				imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (emoji.getVisibility() == View.GONE) {
					yst_btn_imgbq
							.setImageResource(R.drawable.yst_chat_iv_boardkey);
					ll_emoji.setVisibility(View.VISIBLE);
					emoji.setVisibility(View.VISIBLE);
					imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				} else {
					yst_btn_imgbq
							.setImageResource(R.drawable.yst_chat_iv_imgbq);
					ll_emoji.setVisibility(View.GONE);
					emoji.setVisibility(View.GONE);
					imm = (InputMethodManager) yst_ed_msg
							.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(yst_ed_msg, 0);
				}
				break;
			case R.id.yst_btn_send:
				doComment();
				break;
			//骚扰
			case R.id.btn_harass:
				// Each report button sets its category before doReport reads cid, then closes the
				// report menu.
				cid = "1";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			//色情
			case R.id.btn_sexy:
				cid = "2";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			//广告
			case R.id.btn_ad:
				cid = "3";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			//政治
			case R.id.btn_polity:
				cid = "4";
				doReport();
				b7_Report_PopupWindow.dismiss();
				break;
			case R.id.btn_top:
				m2_PopupWindow.dismiss();
				// Shares a fixed text with the first attachment's URL as image, or null without
				// attachments; feed_id must parse as an int here.
				UmengShareUtil.share(M2_Activity.this, "刚刚发现一个不错的app,快来下载试试吧！",
						attach_list.isEmpty() ? null : attach_list.get(0).getAattach_url(), Integer.parseInt(feed_id),v);
				break;
			case R.id.btn_bottom:
				m2_PopupWindow.dismiss();
				// The same ownership check as in initView decides between deleting and opening the
				// report menu.
				if (uid.equals(UserInfoData.getCurrentUser().getUid() + "")) {
					delete();
				} else {
					b7_Report_PopupWindow.showAtLocation(
							(View) findViewById(R.id.rl_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Adapts a comment list to rows showing avatar, name, time and text; it keeps the list it was
	 * given and is replaced, not updated, when new comments arrive.
	 */
	class CommentAdapter extends BaseAdapter {

		private List<Comment> comments;
		private LayoutInflater inflater;

		public CommentAdapter(List<Comment> comment) {
			this.comments = comment;
			inflater = LayoutInflater.from(M2_Activity.this);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as is, but their child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_m2_item, null);
			}
			Comment comment = comments.get(position);
			TextView tv_comment_name = (TextView) convertView
					.findViewById(R.id.tv_comment_name);
			TextView tv_comment_time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			TextView tv_comment_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			ImageView iv_header = (ImageView) convertView
					.findViewById(R.id.iv_header);

			ImageLoader.getInstance().displayImage(comment.getAvatar_small(),
					iv_header, ImageLoaderConfig.normal);
			tv_comment_content.setText(comment.getContent());
			tv_comment_name.setText(comment.getUname());
			// As in the header, the time value gets three zeros appended before formatting.
			tv_comment_time.setText(CalculateTime.getStandardDate(comment
					.getCtime() + "000"));
			return convertView;
		}
	}

	/**
	 * Fetched again each time the emoji button is pressed.
	 */
	private InputMethodManager imm;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
