/*
 * Binds a list of chat message beans to list rows. getView inflates a new row for every call,
 * collects its views into an AdaWrap holder, attaches click and long-click handlers through
 * initEvent, and then fills the row in analyse. analyse puts type 2 messages in the left column
 * and every other type in the right column. It then shows an image, an audio clip, a
 * recommendation card or plain text, based on the message content, together with the send status
 * and progress. Clicks reach the callback, the full-screen image viewer or the audio player, and
 * long clicks open a ChatPop whose delete, send and save actions go to the database, the callback
 * or a file copy. The message list is shared with the caller, and the screen width is cached in a
 * static field.
 */
package com.torvero.ichat.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.api.ProViConst;
import com.torvero.ichat.dao.ChatMsgBean;
import com.torvero.ichat.dao.ChatMsgListDao;
import com.torvero.ichat.dao.ChatUserListDao;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.ui.cs.AudioSoundPlay;
import com.torvero.ichat.ui.cs.ChatPop;
import com.torvero.ichat.ui.cs.TouchToLongClick;
import com.torvero.ichat.ui.libs.image_tools.ActivityImageView;
import com.torvero.ichat.ui.libs.image_tools.ImageData;
import com.torvero.ichat.utils.FileDownloadUtils;
import com.torvero.ichat.utils.FileUtils;
import com.torvero.ichat.utils.ImageDownladUtils;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ResUtils;
import com.torvero.ichat.utils.ScreenUtils;
import com.torvero.ichat.utils.ToastUtils;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.yst.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * mList is the caller's own list object, not a copy, so removals made by deleteInfo are visible to
 * the caller. getCount reads its size again on every call, so rows added by the caller appear
 * after notifyDataSetChanged.
 */
public class ChatAdapter extends BaseAdapter {
	protected Context context;
	protected List<ChatMsgBean> mList;
	LayoutInflater mInflater;

	protected ChatMsgListDao dao_chat;
	private String myImg;

	protected ImageDownladUtils downloader;
	protected String userImg;
	ICallback_chat callback;
	DisplayImageOptions options;
	/**
	 * Static, so one measured width is shared by every adapter instance. It is filled on the first
	 * getScreenWidth call and then kept for the life of the process.
	 */
	static int scrWidth = 0;

	/**
	 * Sets up two image paths. The ImageDownladUtils instance loads message images and card icons
	 * at size 160 with corner radius 10, falling back to the yst_def_img drawable. The ImageLoader
	 * options are used for avatars: they show user_default while loading, for an empty URI and on
	 * failure, cache in memory and on disk, and round corners by 10. The context must be an
	 * Activity, because getScreenWidth and showPop cast it.
	 */
	public ChatAdapter(Context context, List<ChatMsgBean> list, final ICallback_chat callback, String userImg) {
		super();

		this.context = context;
		this.mList = list;
		this.callback = callback;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.downloader = new ImageDownladUtils(context);
		this.downloader.mDefImgId = ResUtils.getDrawableId(context, "yst_def_img");
		this.downloader.setImageSize(160);
		this.downloader.setImageRound(10);
		this.downloader.setImageCircle(false);

		this.dao_chat = new ChatMsgListDao(context);

		this.play = new AudioSoundPlay(context);

		this.userImg = userImg;

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_default)
				.showImageForEmptyUri(R.drawable.user_default).showImageOnFail(R.drawable.user_default)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public ChatMsgBean getItem(int index) {
		return this.mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the row position, so after a delete every later row gets a new id.
		return index;
	}

	ChatUserListDao dao_user;

	/**
	 * Creates the user DAO lazily on the first avatar lookup and reuses that one instance
	 * afterwards.
	 */
	private ChatUserListDao getDaoUser() {
		if (dao_user == null) {
			dao_user = new ChatUserListDao(context);
		}
		return dao_user;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the recycled convertView is ignored, so no state
		// carries over from another message. initView must run before initEvent and analyse,
		// because both read the holder's fields.
		convertView = mInflater.inflate(ResUtils.getLayoutId(context, "yst_activity_chat_item"), null);
		final AdaWrap vAdaWrap = new AdaWrap();

		vAdaWrap.initView(convertView);
		initEvent(vAdaWrap, index);

		analyse(vAdaWrap, index);

		return convertView;
	}

	/**
	 * Fills one row from the bean at index, in this order: audio length, date header, send status,
	 * progress, then the content column. Each column first hides all of its media views, and the
	 * branch for the content type then shows only the views it needs.
	 */
	private void analyse(final AdaWrap vAdaWrap, final int index) {
		ChatMsgBean info = getItem(index);// 获取当前列的bean

		String sendUser = info.sendUser;
		String recUser = info.recUser;
		String message = info.message;
		int type = info.type;
		String modifyDate = info.modifyDate;

		String soundStr = info.soundTime + "''";
		int vSoundTime = info.soundTime;
		int imgSoundType = info.imgSoundType;
		int diffTime = info.diffTime;
		int sumTime = info.sumTime;

		int isDoing = info.isDoing;
		int sendOK = info.sendOK;
		int percent = info.doPercent;
		int hasRead = info.hasRead;

		// A zero length on an audio message is read from the message text. For example, "3.7" is
		// truncated to 3, while a value that cannot be parsed becomes 1. A null, empty or "0"
		// value leaves 0. The result is written back into the bean, so later binds of the same row
		// skip the parse.
		if (vSoundTime == 0 && isAudioFile(info.message)) {
			String aTime = IChatProtol.getAudioTimes(info.message);
			if (aTime != null && aTime.length() > 0 && !"0".equals(aTime)) {
				try {
					float f = Float.valueOf(aTime);
					info.soundTime = (int) f;
				} catch (Exception e) {
					info.soundTime = 1;
				}
			}
			soundStr = info.soundTime + "''";
			vSoundTime = info.soundTime;
		}

		// The date header is hidden when the gap to the previous message is under 60, except on
		// the first row, which always shows it. For example, diffTime 30 hides it at index 5 but
		// still shows it at index 0.
		if (diffTime < 60 && index != 0) {
			vAdaWrap.yst_txt_date.setVisibility(View.GONE);
		} else {
			vAdaWrap.yst_txt_date.setText(ChatAdapterUtil.getDateFormat(modifyDate));
			vAdaWrap.yst_txt_date.setVisibility(View.VISIBLE);
		}

		// When sendOK is 1, the error icon is hidden and the status reads "送达" ("delivered").
		// Otherwise the error icon shows and the status reads "失败" ("failed"). In both cases the
		// status text is blank while the message is still in progress.
		if (sendOK == 1) {
			vAdaWrap.yst_iv_img_error.setVisibility(View.GONE);

			if (isDoing == 1) {
				vAdaWrap.txt_status.setText("");
			} else {
				vAdaWrap.txt_status.setText("送达");
			}
		} else {
			vAdaWrap.yst_iv_img_error.setVisibility(View.VISIBLE);
			vAdaWrap.txt_status.setVisibility(View.VISIBLE);

			if (isDoing == 1) {
				vAdaWrap.txt_status.setText("");
			} else {
				vAdaWrap.txt_status.setText("失败");
			}
		}

		// A read count above zero replaces the status text with "已读" ("read"), but only for
		// messages that were sent, and whatever the value of isDoing.
		if (hasRead > 0 && sendOK == 1) {
			vAdaWrap.txt_status.setText("已读");
		}

		// The spinner shows for any message in progress. The percent label appears only once
		// percent is above 0, so 0 shows the spinner alone.
		if (isDoing == 1) {
			vAdaWrap.yst_progress.setVisibility(View.VISIBLE);

			if (percent > 0) {
				vAdaWrap.txt_progress.setVisibility(View.VISIBLE);
				vAdaWrap.txt_progress.setText(percent + "%");
			} else {
				vAdaWrap.txt_progress.setVisibility(View.GONE);
			}
		} else {
			vAdaWrap.yst_progress.setVisibility(View.GONE);
			vAdaWrap.txt_progress.setVisibility(View.GONE);
		}

		// Type 2 fills the left column and hides the right one. The media views are reset to GONE
		// here before the content branch chooses what to show.
		if (type == 2) {// 左边
			vAdaWrap.yst_layout_left.setVisibility(View.VISIBLE);
			vAdaWrap.yst_contain_left.setVisibility(View.VISIBLE);

			vAdaWrap.yst_layout_right.setVisibility(View.GONE);

			vAdaWrap.yst_iv_img_left.setVisibility(View.GONE);
			vAdaWrap.yst_video_contain_left.setVisibility(View.GONE);
			vAdaWrap.yst_video_thum_play_left.setVisibility(View.GONE);

			vAdaWrap.yst_iv_aud_left.setVisibility(View.GONE);
			vAdaWrap.yst_iv_aud_len_left.setVisibility(View.GONE);

			vAdaWrap.yst_video_play_left.setVisibility(View.GONE);

			vAdaWrap.txt_aud_time_left.setVisibility(View.GONE);

			// 图片，语音、视频、发送人、发送内容
			if (isImgFile(info.message)) {
				// 图片
				vAdaWrap.yst_contain_left.setVisibility(View.GONE);

				vAdaWrap.yst_iv_img_left.setVisibility(View.VISIBLE);
				vAdaWrap.yst_video_contain_left.setVisibility(View.VISIBLE);
				vAdaWrap.yst_video_thum_play_left.setVisibility(View.GONE);

				String imgUrl = getImgFile(info.message);

				double rate = getImageRate_WH(imgUrl);

				// The width is a quarter of the screen, computed in integer math, and the height
				// is that width divided by the width-to-height ratio. For example, on a 1080 px
				// screen the width is 270, and a 400x200 image (rate 2.0) gives a height of 135. A
				// file that is not cached yet gives rate 1, which makes a 270x270 box.
				vAdaWrap.yst_iv_img_left.getLayoutParams().width = getScreenWidth() * 1 / 4;
				vAdaWrap.yst_iv_img_left.getLayoutParams().height = (int) (getScreenWidth() * 1 / 4 / rate);

				downloader.loadAndShowImage(imgUrl, vAdaWrap.yst_iv_img_left);

				doAnalyseImg(true, vAdaWrap, info, index, imgUrl);
				vAdaWrap.yst_txt_left.setText("");
			} else if (isAudioFile(info.message)) {
				// 语音
				vAdaWrap.yst_iv_aud_left.setVisibility(View.VISIBLE);
				vAdaWrap.txt_aud_time_left.setVisibility(View.VISIBLE);
				vAdaWrap.yst_iv_aud_len_left.setVisibility(View.VISIBLE);

				ChatAdapterUtil.analyseBg_left(context, vAdaWrap, vSoundTime);

				// Starts fetching the audio file while the row is bound, with no callback, so it
				// is usually local before a tap plays it.
				ChatAdapterUtil.downFile(context, getAudioFile(info.message), null);

				doAnalyseAudio(true, vAdaWrap, info, index, getAudioFile(info.message));
			} else {
				// 发送内容，
				String[] m = info.message.split("\\|");
				System.out.println("infomessage=====" + info.message);
				// getChatFormat returns the text before the first "|". The prefixes "user",
				// "group" and "activity" select a recommendation card, where field 1 of the split
				// is the icon URL and field 2 is the display name, as in "group|icon.png|Name". If
				// a message has fewer fields, the try block stops at the missing index, so the
				// icon may be set while the name is not.
				String txt = getChatFormat(info.message);
				if ("user".equals(txt)) {
					vAdaWrap.yst_contain_left.setVisibility(View.GONE);
					vAdaWrap.yst_iv_img_left.setVisibility(View.GONE);
					vAdaWrap.yst_video_contain_left.setVisibility(View.GONE);
					vAdaWrap.yst_video_thum_play_left.setVisibility(View.GONE);
					vAdaWrap.yst_other_left.setVisibility(View.VISIBLE);
					vAdaWrap.tv_type_left.setText("推荐好友");
					try {
						downloader.loadAndShowImage(m[1], vAdaWrap.iv_icon_left);
						doAnalyseImg(true, vAdaWrap, info, index, m[1]);
						vAdaWrap.tv_name_left.setText(m[2]);
					} catch (Exception e) {

					}
				} else if ("group".equals(txt)) {
					vAdaWrap.yst_contain_left.setVisibility(View.GONE);
					vAdaWrap.yst_iv_img_left.setVisibility(View.GONE);
					vAdaWrap.yst_video_contain_left.setVisibility(View.GONE);
					vAdaWrap.yst_video_thum_play_left.setVisibility(View.GONE);
					vAdaWrap.yst_other_left.setVisibility(View.VISIBLE);
					vAdaWrap.tv_type_left.setText("推荐群组");
					try {
						downloader.loadAndShowImage(m[1], vAdaWrap.iv_icon_left);
						doAnalyseImg(true, vAdaWrap, info, index, m[1]);
						vAdaWrap.tv_name_left.setText(m[2]);
					} catch (Exception e) {

					}
				} else if ("activity".equals(txt)) {
					vAdaWrap.yst_contain_left.setVisibility(View.GONE);
					vAdaWrap.yst_iv_img_left.setVisibility(View.GONE);
					vAdaWrap.yst_video_contain_left.setVisibility(View.GONE);
					vAdaWrap.yst_video_thum_play_left.setVisibility(View.GONE);
					vAdaWrap.yst_other_left.setVisibility(View.VISIBLE);
					vAdaWrap.tv_type_left.setText("推荐活动");
					try {
						downloader.loadAndShowImage(m[1], vAdaWrap.iv_icon_left);
						doAnalyseImg(true, vAdaWrap, info, index, m[1]);
						vAdaWrap.tv_name_left.setText(m[2]);
					} catch (Exception e) {

					}
				} else {
					// Plain text gets the left bubble background. txt is the whole message when it
					// contains no "|".
					vAdaWrap.yst_contain_left.setBackgroundResource(ResUtils.getDrawableId(context,
							"yst_chat_iv_chat_left9"));
					vAdaWrap.yst_txt_left.setText(txt);

					doAnalyseText(true, vAdaWrap, info, index, txt);
				}
			}
			// The sender's avatar comes from the user table first and falls back to the
			// group-member image. An empty result still goes to ImageLoader, which then shows
			// user_default because of the options.
			if (!TextUtils.isEmpty(getDaoUser().getUserImg(sendUser))) {
				ImageLoader.getInstance().displayImage(getDaoUser().getUserImg(sendUser), vAdaWrap.yst_img_left,
						options);
			} else {
				ImageLoader.getInstance().displayImage(getDaoUser().getGroupUserImg(sendUser), vAdaWrap.yst_img_left,
						options);
			}
			vAdaWrap.yst_name_left.setText(info.sendUserName);
		} else { // 右边
			// Every type other than 2 uses the right column and is reset the same way as the left
			// column. This reset also hides the send-failed label.
			vAdaWrap.yst_layout_right.setVisibility(View.VISIBLE);
			vAdaWrap.yst_contain_right.setVisibility(View.VISIBLE);

			vAdaWrap.yst_layout_left.setVisibility(View.GONE);

			vAdaWrap.yst_iv_img_right.setVisibility(View.GONE);
			vAdaWrap.yst_video_contain_right.setVisibility(View.GONE);
			vAdaWrap.yst_video_thum_play_right.setVisibility(View.GONE);

			vAdaWrap.yst_iv_aud_right.setVisibility(View.GONE);
			vAdaWrap.yst_video_play_right.setVisibility(View.GONE);
			vAdaWrap.yst_iv_aud_len_right.setVisibility(View.GONE);

			vAdaWrap.txt_send_failed.setVisibility(View.GONE);
			vAdaWrap.txt_aud_time_right.setVisibility(View.GONE);

			// 图片，语音、视频、发送人、发送内容
			if (isImgFile(info.message)) {
				// 图片
				vAdaWrap.yst_contain_right.setVisibility(View.GONE);

				vAdaWrap.yst_iv_img_right.setVisibility(View.VISIBLE);
				vAdaWrap.yst_video_contain_right.setVisibility(View.VISIBLE);

				String imgUrl = getImgFile(info.message);

				double rate = getImageRate_WH(imgUrl);

				vAdaWrap.yst_iv_img_right.getLayoutParams().width = getScreenWidth() * 1 / 4;
				vAdaWrap.yst_iv_img_right.getLayoutParams().height = (int) (getScreenWidth() * 1 / 4 / rate);

				downloader.loadAndShowImage(imgUrl, vAdaWrap.yst_iv_img_right);

				doAnalyseImg(false, vAdaWrap, info, index, imgUrl);

				vAdaWrap.yst_txt_right.setText("");

				// Outgoing rows always show the local user's own avatar from getMyImg, not the
				// sender's image from the DAO.
				ImageLoader.getInstance().displayImage(getMyImg(), vAdaWrap.yst_img_right, options);
			} else if (isAudioFile(info.message)) {
				// 语音
				vAdaWrap.yst_iv_aud_right.setVisibility(View.VISIBLE);
				vAdaWrap.yst_iv_aud_len_right.setVisibility(View.VISIBLE);
				vAdaWrap.txt_aud_time_right.setVisibility(View.VISIBLE);

				ChatAdapterUtil.analyseBg_right(context, vAdaWrap, vSoundTime);

				ChatAdapterUtil.downFile(context, getAudioFile(info.message), null);

				doAnalyseAudio(false, vAdaWrap, info, index, getAudioFile(info.message));

				ImageLoader.getInstance().displayImage(getMyImg(), vAdaWrap.yst_img_right, options);
			} else {
				// 发送内容，
				String[] m = info.message.split("\\|");
				String txt = getChatFormat(info.message);

				if ("user".equals(txt)) {
					// Outgoing cards hide the whole right row layout and show the yst_other_right
					// block instead, so their avatar goes into yst_img_right1 rather than
					// yst_img_right.
					ImageLoader.getInstance().displayImage(getMyImg(), vAdaWrap.yst_img_right1, options);
					vAdaWrap.yst_layout_right.setVisibility(View.GONE);
					vAdaWrap.yst_contain_right.setVisibility(View.GONE);
					vAdaWrap.yst_iv_img_right.setVisibility(View.GONE);
					vAdaWrap.yst_video_contain_right.setVisibility(View.GONE);
					vAdaWrap.yst_video_thum_play_right.setVisibility(View.GONE);
					vAdaWrap.yst_other_right.setVisibility(View.VISIBLE);
					vAdaWrap.tv_type_right.setText("推荐好友");
					try {
						downloader.loadAndShowImage(m[1], vAdaWrap.iv_icon_right);
						doAnalyseImg(false, vAdaWrap, info, index, m[1]);
						vAdaWrap.tv_name_right.setText(m[2]);
					} catch (Exception e) {

					}
				} else if ("group".equals(txt)) {
					ImageLoader.getInstance().displayImage(getMyImg(), vAdaWrap.yst_img_right1, options);
					vAdaWrap.yst_layout_right.setVisibility(View.GONE);
					vAdaWrap.yst_contain_right.setVisibility(View.GONE);
					vAdaWrap.yst_iv_img_right.setVisibility(View.GONE);
					vAdaWrap.yst_video_contain_right.setVisibility(View.GONE);
					vAdaWrap.yst_video_thum_play_right.setVisibility(View.GONE);
					vAdaWrap.yst_other_right.setVisibility(View.VISIBLE);
					vAdaWrap.tv_type_right.setText("推荐群组");
					try {
						downloader.loadAndShowImage(m[1], vAdaWrap.iv_icon_right);
						doAnalyseImg(false, vAdaWrap, info, index, m[1]);
						vAdaWrap.tv_name_right.setText(m[2]);
					} catch (Exception e) {

					}
				} else if ("activity".equals(txt)) {
					ImageLoader.getInstance().displayImage(getMyImg(), vAdaWrap.yst_img_right1, options);
					vAdaWrap.yst_layout_right.setVisibility(View.GONE);
					vAdaWrap.yst_contain_right.setVisibility(View.GONE);
					vAdaWrap.yst_iv_img_right.setVisibility(View.GONE);
					vAdaWrap.yst_video_contain_right.setVisibility(View.GONE);
					vAdaWrap.yst_video_thum_play_right.setVisibility(View.GONE);
					vAdaWrap.yst_other_right.setVisibility(View.VISIBLE);
					vAdaWrap.tv_type_right.setText("推荐活动");
					try {
						downloader.loadAndShowImage(m[1], vAdaWrap.iv_icon_right);
						doAnalyseImg(false, vAdaWrap, info, index, m[1]);
						vAdaWrap.tv_name_right.setText(m[2]);
					} catch (Exception e) {

					}
				} else {
					vAdaWrap.yst_contain_right.setBackgroundResource(ResUtils.getDrawableId(context,
							"yst_chat_iv_chat_right9"));
					vAdaWrap.yst_txt_right.setText(txt);
					doAnalyseText(false, vAdaWrap, info, index, txt);
					ImageLoader.getInstance().displayImage(getMyImg(), vAdaWrap.yst_img_right, options);
				}
			}
		}
	}

	/**
	 * Hook run after a text bubble is filled. It does nothing here, and subclasses can override it
	 * to add per-message behaviour.
	 */
	protected void doAnalyseText(boolean isLeft, AdaWrap vAdaWrap, ChatMsgBean info, int index, String message) {
		// 文本信息处理
	}

	/**
	 * Hook run after an audio row is set up, with the audio file path taken from the message.
	 */
	protected void doAnalyseAudio(boolean isLeft, AdaWrap vAdaWrap, ChatMsgBean info, int index, String audioFile) {
		// 音频信息处理
	}

	/**
	 * Hook run for image rows and also for card icons, where imgFile is the card's icon URL rather
	 * than a message image.
	 */
	protected void doAnalyseImg(boolean isLeft, AdaWrap vAdaWrap, ChatMsgBean info, int index, String imgFile) {
		// 图片信息处理
	}

	/**
	 * Passes straight through to the downloader so its cached bitmaps can be released, for example
	 * when the screen closes.
	 */
	public void freeeBmp() {
		this.downloader.freeBmp();
	}

	/**
	 * Returns the avatar passed to the constructor for every message, ignoring info.
	 */
	protected String getSendUserImg(ChatMsgBean info) {
		return this.userImg;
	}

	protected boolean isImgFile(String message) {
		return IChatProtol.isImgFile(message);
	}

	protected boolean isAudioFile(String message) {
		return IChatProtol.isAudioFile(message);
	}

	protected String getImgFile(String message) {
		return IChatProtol.getImgFile(message);
	}

	protected String getAudioFile(String message) {
		return IChatProtol.getAudioFile(message);
	}

	/**
	 * When there is no "|", indexOf returns -1 and substring throws. The catch block then returns
	 * the whole message. For example, "hello" returns "hello" and "user|a|b" returns "user".
	 */
	protected String getChatFormat(String message) {
		Log.e("chatbase", message);
		String s = message;
		try {
			s = message.substring(0, message.indexOf("|"));
		} catch (Exception e) {
			s = message;
		}

		return s;
	}

	/**
	 * Read from preferences under "my_head_img" once. Because the default is "", the value is
	 * never null after the first read, so later preference changes are not seen by this adapter.
	 */
	private String getMyImg() {
		if (myImg == null) {
			myImg = XmlUtils.getFromXml(context, "my_head_img", "");
		}
		return myImg;
	}

	/**
	 * Returns width divided by height for the cached copy of an image, found by its short name
	 * under the project path. Only the bounds are decoded, so no pixels are loaded. A missing file
	 * returns 1. For example, 640x480 gives 1.333.
	 */
	private double getImageRate_WH(String fileName) {
		double ret = 1f;
		String localFile = ChatConst.getProjectPath(context) + File.separator + FileUtils.getShortName(fileName);
		File file = new File(localFile);

		if (!file.exists()) {
			return ret;
		} else {
			int width_tmp = 1, height_tmp = 1;
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(file);
				try {
					BitmapFactory.decodeStream(in, null, o);
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				width_tmp = o.outWidth;
				height_tmp = o.outHeight;

				ret = 1f * width_tmp / height_tmp;
			} catch (FileNotFoundException e) {
			}
			return ret;
		}
	}

	/**
	 * A single player shared by all rows. doClick hands it the bean and holder of the tapped row.
	 */
	AudioSoundPlay play;

	// 事件处理
	private void initEvent(final AdaWrap vAdaWrap, final int index) {
		// Gives twelve row views a plain click listener that routes to doClick. The same bean and
		// index are captured, so a tap always refers to the message bound at inflate time.
		// TouchToLongClick then registers long presses on the holder and sends them to doLongClick
		// or doClick.
		ChatMsgBean info = getItem(index);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_layout_left, info, index);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_layout_right, info, index);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_other_left, info, index);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_other_right, info, index);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_img_left, info, index);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_img_right, info, index);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_contain_left, info, index);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_contain_right, info, index);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_iv_img_left, info, index);
		setOnClickEvent(vAdaWrap, vAdaWrap.yst_iv_img_right, info, index);

		setOnClickEvent(vAdaWrap, vAdaWrap.yst_iv_img_error, info, index);
		setOnClickEvent(vAdaWrap, vAdaWrap.txt_status, info, index);

		TouchToLongClick tou = new TouchToLongClick(context, new TouchToLongClick.ITouchCallback() {
			@Override
			public void onLongClickEvent(AdaWrap vAdaWrap, View view, ChatMsgBean info, int index) {
				doLongClick(vAdaWrap, view, info, index); // 长按...
			}

			@Override
			public void onClickEvent(AdaWrap vAdaWrap, View view, ChatMsgBean info, int index) {
				doClick(vAdaWrap, view, info, index); // 短点击...
			}
		});
		tou.setLongClickEvent(vAdaWrap, info, index);
	}

	private void setOnClickEvent(final AdaWrap vAdaWrap, View view, final ChatMsgBean info, final int index) {
		// Setting clickable lets image views and layouts, which are not clickable by default,
		// receive taps.
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClick(vAdaWrap, v, info, index);
			}
		});
	}

	/**
	 * Status and error taps go to the callback first. Taps on the row layouts are ignored. Any
	 * other tapped view is handled by the message content, not by the view, so tapping the avatar
	 * of an image message also opens the viewer. Taps on text messages do nothing.
	 */
	protected void doClick(AdaWrap vAdaWrap, View v, ChatMsgBean info, int index) {
		Lg.debug("  click:" + v.getId());

		if (v.getId() == getId("txt_status") || v.getId() == getId("yst_iv_img_error")) {
			// 发送错误
			callback.exec(vAdaWrap, v, info, index);
		} else if (v.getId() == getId("yst_layout_left") || v.getId() == getId("yst_layout_right")) {
			// clicks on the row layout itself are ignored
		} else if (isImgFile(info.message)) {
			showBigImg(info.message);
		} else if (isAudioFile(info.message)) {
			play.play(info, vAdaWrap);
		}
	}

	/**
	 * Left-column views open the popup with way 0, and right-column views, including the card
	 * block, open it with way 1. The popup is anchored on the image view of that side. Any other
	 * view falls through to the right anchor with way 0.
	 */
	protected void doLongClick(AdaWrap vAdaWrap, View v, ChatMsgBean info, int index) {
		Lg.debug("  doLongClick:" + v.getId());
		if (v.getId() == getId("yst_layout_left") || v.getId() == getId("yst_contain_left")
				|| v.getId() == getId("yst_img_left") || v.getId() == getId("yst_iv_img_left")) {
			Lg.debug("left pop");
			showPop(vAdaWrap, vAdaWrap.yst_iv_img_left, info, index, 0);
		} else if (v.getId() == getId("yst_layout_right") || v.getId() == getId("yst_contain_right")
				|| v.getId() == getId("yst_img_right") || v.getId() == getId("yst_iv_img_right")
				|| v.getId() == getId("yst_other_right")) {
			Lg.debug("right pop");
			showPop(vAdaWrap, vAdaWrap.yst_iv_img_right, info, index, 1);
		} else {
			Lg.debug("right pop");
			showPop(vAdaWrap, vAdaWrap.yst_iv_img_right, info, index, 0);
		}
	}

	/**
	 * The context is cast to Activity for the popup. Delete goes through confirmDelete, and send
	 * goes to the callback when one is set. Save copies the image or audio file and shows "保存失败"
	 * ("save failed") on an exception. Save does nothing for text messages.
	 */
	protected void showPop(final AdaWrap vAdaWrap, View view, final ChatMsgBean info, final int index, int way) {
		ChatPop.showPopView((Activity) context, view, info, way, new ChatPop.IChatCallbackPop() {

			@Override
			public void onDelete(View v) {
				confirmDelete(info);
			}

			@Override
			public void onSend(View v) {
				if (callback != null) {
					callback.exec(vAdaWrap, v, info, index);
				}
			}

			@Override
			public void onSave(View v) {
				if (isImgFile(info.message)) {
					String url = getImgFile(info.message);
					try {
						saveImg(url);
					} catch (Exception e) {
						Lg.error(e);
						ToastUtils.show(context, "保存失败");
					}
				} else if (isAudioFile(info.message)) {
					String url = getAudioFile(info.message);
					try {
						saveImg(url);
					} catch (Exception e) {
						Lg.error(e);
						ToastUtils.show(context, "保存失败");
					}
				}
			}
		});
	}

	/**
	 * Deletes right away. A subclass can override this to ask for confirmation before calling
	 * deleteInfo.
	 */
	protected void confirmDelete(ChatMsgBean info) {
		deleteInfo(info);
	}

	/**
	 * Removes the row from the database by msgId, then removes the bean from the shared list by
	 * equals, then redraws. Quotes are doubled, so an id a'b becomes the literal 'a''b'.
	 */
	protected void deleteInfo(ChatMsgBean info) {
		// escape quotes so the id cannot break out of the SQL literal
		dao_chat.deleteSqlWhere("msgId='" + String.valueOf(info.msgId).replace("'", "''") + "'");
		mList.remove(info);

		notifyDataSetChanged();
	}

	/**
	 * Used for both image and audio files. A file already cached locally is copied at once.
	 * Otherwise a "正在下载中..." ("downloading...") toast is shown and downLoadFile fetches the file
	 * and copies it when the download completes.
	 */
	protected void saveImg(String url) throws Exception {
		String localFile = FileUtils.getLocalFileName(context, url);

		File file = new File(localFile);

		if (file.exists()) {
			saveToLocal(file);
		} else {
			ToastUtils.show(context, "正在下载中...");
			downLoadFile(url);
		}
	}

	/**
	 * Copies the file into the image root under the same short name, then shows the target folder
	 * in a toast.
	 */
	private void saveToLocal(File file) throws Exception {
		String path = ProViConst.getImgRoot(context);
		String shortName = FileUtils.getShortName(file.getAbsolutePath());
		File toFile = new File(path, shortName);

		FileUtils.copyFile(file.getAbsolutePath(), toFile.getAbsolutePath());

		ToastUtils.show(context, "已保存到:" + path);
	}

	/**
	 * Opens the full-screen viewer over every image in the conversation rather than only the
	 * tapped one. The ImageData is passed as a serializable extra named "ImageData".
	 */
	protected void showBigImg(String message) {
		String imgFile = getImgFile(message);

		ImageData imageData = new ImageData();
		addAllImg(imageData, imgFile);

		Intent intent = new Intent(context, ActivityImageView.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ImageData", imageData);
		intent.putExtras(bundle);
		context.startActivity(intent); // 查看大图...

	}

	/**
	 * Adds the images in list order and counts only image messages when setting the start index.
	 * For example, with a list of [text, image A, audio, image B], tapping B gives index 1. If the
	 * same URL appears twice, the later position wins.
	 */
	private void addAllImg(ImageData imageData, String curImg) {
		int index = 0;

		for (ChatMsgBean info : mList) {
			if (isImgFile(info.message)) {
				String imgFile = getImgFile(info.message);
				imageData.add(getLocalImageFile(imgFile), imgFile);

				if (curImg.equals(imgFile)) {
					imageData.setIndex(index);
				}
				index++;
			}
		}
	}

	/**
	 * Maps a remote image name to the local cache path through its short name.
	 */
	protected String getLocalImageFile(String imgFile) {
		return FileUtils.getLocalFileName(context, FileUtils.getShortName(imgFile));
	}

	/**
	 * The Handler is created with no Looper argument, so it binds to the calling thread. Callers
	 * must therefore be on a thread with a Looper, such as the UI thread that the popup runs on.
	 * The worker thread runs the blocking download and posts what 0 on success, which copies the
	 * file, or what 1 on failure, which shows a toast. Progress and connecting events are ignored.
	 */
	protected void downLoadFile(final String urlFile) {
		final String saveToFile = FileUtils.getLocalFileName(context, urlFile);

		if (new File(saveToFile).exists()) {
			try {
				saveToLocal(new File(saveToFile));
			} catch (Exception e) {
				Lg.error(e);
			}
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message.what == 0) {
						try {
							saveToLocal(new File(saveToFile));
						} catch (Exception e) {
							Lg.error(e);
						}
					} else if (message.what == 1) {
						ToastUtils.show(context, "下载失败!");
					}
				}
			};

			final Thread t = new Thread() {
				public void run() {
					try {
						FileDownloadUtils.doDownlad_noThread(urlFile, saveToFile,
								new FileDownloadUtils.ICallbackDownload() {

									@Override
									public void sucess(String msg) {
										handler.sendMessage(handler.obtainMessage(0, msg));
									}

									@Override
									public void failed_noFindFile(String msg) {
										Lg.error(msg);

										handler.sendMessage(handler.obtainMessage(1, msg));
									}

									@Override
									public void failed(String msg) {
										Lg.error(msg);
										handler.sendMessage(handler.obtainMessage(1, msg));
									}

									@Override
									public void dowloading(String msg, int step) {

									}

									@Override
									public void connecting(String msg) {

									}
								});
					} catch (Exception e) {
						// An exception thrown by the download call itself is only logged, so no
						// toast is shown in that case.
						Lg.error(e);
					}
				}
			};

			t.start();
		}
	}

	/**
	 * Receives status and error taps and the popup's send action, along with the row holder, the
	 * tapped view, the bean and the position.
	 */
	public interface ICallback_chat {
		public void exec(AdaWrap vAdaWrap, View v, ChatMsgBean info, int index);
	}

	/**
	 * Looks up view ids by resource name at runtime instead of through R.id constants. A name that
	 * does not exist returns whatever ResUtils gives for a missing id.
	 */
	public int getId(String id) {
		return ResUtils.getId(context, id);
	}

	/**
	 * Measures once through the static cache. The context must be an Activity for this cast.
	 */
	public int getScreenWidth() {
		if (scrWidth == 0) {
			scrWidth = ScreenUtils.getInstance((Activity) context).getWidth();
		}
		return scrWidth;
	}

	/**
	 * A non-static inner class, so initView can call the adapter's getId. One holder is made per
	 * inflated row and is captured by that row's listeners.
	 */
	public class AdaWrap {
		public TextView yst_txt_date;

		public TextView txt_send_failed;

		// left
		public View yst_layout_left;
		public View yst_contain_left; // 整圆圈图片

		public ImageView yst_img_left;
		public TextView yst_name_left;

		public ImageView yst_iv_img_left;
		public View yst_video_contain_left; // 视频容器
		public View yst_video_thum_play_left; // 视频缩略图与播放按钮

		public ImageView yst_iv_aud_left; // 语音按钮
		public ImageView yst_video_play_left;
		public View yst_iv_aud_len_left; // 语音长度容器
		public TextView yst_txt_left; // 文字

		public TextView txt_aud_time_left; // 语音时长

		public LinearLayout yst_other_left;
		public TextView tv_type_left;
		public TextView tv_name_left;
		public ImageView iv_icon_left;

		// right
		public View yst_layout_right;
		public View yst_contain_right;// 整圆圈图片

		public ImageView yst_img_right;
		/**
		 * The avatar used only by outgoing recommendation cards, which hide the normal right
		 * layout.
		 */
		public ImageView yst_img_right1;
		public ImageView yst_iv_img_right;
		public View yst_video_contain_right; // 视频容器
		public View yst_video_thum_play_right; // 视频缩略图与播放按钮

		public ImageView yst_iv_aud_right; // 语音按钮

		public ImageView yst_video_play_right;
		public View yst_iv_aud_len_right; // 语音长度容器
		public TextView yst_txt_right; // 文字

		public TextView txt_aud_time_right; // 语音长度

		public LinearLayout yst_other_right;
		public TextView tv_type_right;
		public TextView tv_name_right;
		public ImageView iv_icon_right;

		public ProgressBar yst_progress;
		public TextView txt_progress;
		public TextView txt_status;

		public ImageView yst_iv_img_error;

		/**
		 * Looks up every view by name in the row just inflated. It must finish before the adapter
		 * touches any field, because all the fields start as null.
		 */
		public void initView(View convertView) {
			yst_txt_date = (TextView) convertView.findViewById(getId("yst_txt_date"));

			txt_send_failed = (TextView) convertView.findViewById(getId("txt_send_failed"));

			// 左
			yst_layout_left = convertView.findViewById(getId("yst_layout_left"));
			yst_contain_left = convertView.findViewById(getId("yst_contain_left"));

			yst_img_left = (ImageView) convertView.findViewById(getId("yst_img_left"));
			yst_name_left = (TextView) convertView.findViewById(getId("yst_name_left"));

			yst_iv_img_left = (ImageView) convertView.findViewById(getId("yst_iv_img_left"));
			yst_video_contain_left = convertView.findViewById(getId("yst_video_contain_left")); // 视频容器
			yst_video_thum_play_left = convertView.findViewById(getId("yst_video_thum_play_left")); // 视频缩略图与播放按钮

			yst_iv_aud_left = (ImageView) convertView.findViewById(getId("yst_iv_aud_left")); // 语音按钮
			yst_video_play_left = (ImageView) convertView.findViewById(getId("yst_video_play_left")); // 视频播放按钮
			yst_iv_aud_len_left = convertView.findViewById(getId("yst_iv_aud_len_left")); // 语音长度容器
			yst_txt_left = (TextView) convertView.findViewById(getId("yst_txt_left")); // 文字

			txt_aud_time_left = (TextView) convertView.findViewById(getId("txt_aud_time_left")); // 语音时长

			yst_other_left = (LinearLayout) convertView.findViewById(getId("yst_other_left")); // 左（图片、类型、名称）
			tv_type_left = (TextView) convertView.findViewById(getId("tv_type_left"));
			iv_icon_left = (ImageView) convertView.findViewById(getId("iv_icon_left"));
			tv_name_left = (TextView) convertView.findViewById(getId("tv_name_left"));
			// 左-end

			// 右
			yst_layout_right = convertView.findViewById(getId("yst_layout_right"));
			yst_contain_right = convertView.findViewById(getId("yst_contain_right"));

			yst_img_right = (ImageView) convertView.findViewById(getId("yst_img_right"));
			yst_img_right1 = (ImageView) convertView.findViewById(getId("yst_img_right1"));
			yst_iv_img_right = (ImageView) convertView.findViewById(getId("yst_iv_img_right"));
			yst_video_contain_right = convertView.findViewById(getId("yst_video_contain_right")); // 视频容器
			yst_video_thum_play_right = convertView.findViewById(getId("yst_video_thum_play_right")); // 视频缩略图与播放按钮

			yst_iv_aud_right = (ImageView) convertView.findViewById(getId("yst_iv_aud_right")); // 语音按钮
			yst_video_play_right = (ImageView) convertView.findViewById(getId("yst_video_play_right")); // 视频播放按钮
			yst_iv_aud_len_right = convertView.findViewById(getId("yst_iv_aud_len_right")); // 语音长度容器
			yst_txt_right = (TextView) convertView.findViewById(getId("yst_txt_right")); // 文字

			txt_aud_time_right = (TextView) convertView.findViewById(getId("txt_aud_time_right")); // 语音时长

			yst_other_right = (LinearLayout) convertView.findViewById(getId("yst_other_right")); // 右（图片、类型、名称）
			tv_type_right = (TextView) convertView.findViewById(getId("tv_type_right"));
			iv_icon_right = (ImageView) convertView.findViewById(getId("iv_icon_right"));
			tv_name_right = (TextView) convertView.findViewById(getId("tv_name_right"));
			// 右-end

			yst_iv_img_error = (ImageView) convertView.findViewById(getId("yst_iv_img_error"));

			yst_progress = (ProgressBar) convertView.findViewById(getId("yst_progress"));
			txt_progress = (TextView) convertView.findViewById(getId("txt_progress"));

			txt_status = (TextView) convertView.findViewById(getId("txt_status"));
		}

	}
}
