/*
 * Screen for writing a comment on the feed item named by the "feed_id" intent extra, then
 * submitting it. Picking an emoji decodes its drawable, scales it to 50×50 and inserts it at the
 * cursor as an ImageSpan laid over the emoji's name. Each scaled bitmap is kept in a list and
 * recycled in onDestroy. A TextWatcher keeps a counter label in step with a 250-character limit.
 * The submit button trims the text, checks it, and sends it through serverDao.doCommentMessage,
 * closing the screen on success.
 */
package com.torvero.qk_pin.activity.m;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.net.NetResponse;
import com.ixnezo.net.RequestCallBack;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.emoji.EmojiView;
import com.torvero.qk_pin.emoji.EmojiViewOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class M3_Activity extends BaseActivity {
	/**
	 * Obtained in initView and fetched again on emoji clicks; onDestroy uses it to hide the
	 * keyboard.
	 */
	private InputMethodManager imm;
	private EditText et_content;
	private ImageView iv_emoji;
	private View bottom_view;
	private EmojiView emoji;
	private TextView tv_count;
	/**
	 * Every scaled emoji bitmap inserted into the text, owned by this activity until onDestroy
	 * recycles them.
	 */
	private List<Bitmap> emojis = new ArrayList<Bitmap>();
	private Handler mHandler = new Handler();

	/**
	 * Passed unchanged to doCommentMessage when posting.
	 */
	private String feed_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m3);
		initView();
	}

	private void initView() {
		// getStringExtra returns null when the extra is absent, replacing the empty default.
		feed_id = getIntent().getStringExtra("feed_id");
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		((TextView) il_topbar.findViewById(R.id.tv_title)).setText("评论");
		il_topbar.findViewById(R.id.btn_left).setOnClickListener(listener);
		TextView tv_right = (TextView) il_topbar.findViewById(R.id.tv_right);
		tv_right.setText("提交");
		tv_right.setOnClickListener(listener);
		bottom_view = findViewById(R.id.il_bottom);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard as the screen opens.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		tv_count = (TextView) findViewById(R.id.tv_count);
		et_content = (EditText) findViewById(R.id.et_input);
		emoji = (EmojiView) findViewById(R.id.emoji);
		iv_emoji = (ImageView) findViewById(R.id.iv_emoji);
		iv_emoji.setOnClickListener(listener);
		et_content.setOnClickListener(listener);
		et_content.addTextChangedListener(mTextWatcher);

		emoji.setOnItemClickListener(new EmojiViewOnItemClickListener() {
			@Override
			public void onItemClick(int itemId, String name, int resId) {
				System.out
						.println(new StringBuilder(String.valueOf(itemId))
								.append("|").append(name).append("|")
								.append(resId).toString());
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.outWidth = 35;
				opt.outHeight = 35;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						resId);
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();
				// 计算缩放率，新尺寸除原始尺寸
				float scaleWidth = ((float) 50 / bmpWidth);
				float scaleHeight = ((float) 50 / bmpHeight);
				// 缩放图片动作
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bmpWidth, bmpHeight, matrix, true);
				// Only the scaled bitmap is kept; the decoded source is recycled straight after
				// scaling.
				emojis.add(resizeBitmap);
				bitmap.recycle();
				ImageSpan imageSpan = new ImageSpan(M3_Activity.this,
						resizeBitmap);
				// The emoji name is the span's underlying text, so getText().toString() in doPost
				// sends names, not images, and each name's length counts toward the 250 limit.
				String text = name;
				SpannableString spannableString = new SpannableString(text);// 创建一个SpannableString对象
				spannableString.setSpan(imageSpan, 0, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan对象替换face
				Editable editable = et_content.getText();
				// Inserts at the selection start; selected text is not replaced.
				editable.insert(et_content.getSelectionStart(),
						spannableString);// 将选择的图片追加到EditText中光标所在位置

			}
		});

	}

	/**
	 * Shared by the back button, submit text, emoji icon and input field, dispatched by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:// 关闭
				finish();
				break;
			case R.id.tv_right:// 回复
				doPost();
				break;
			case R.id.iv_emoji:
				// Each emoji-icon click toggles the keyboard; when the panel is hidden it is shown
				// 200 ms later, and when shown it is hidden at once with the icon switched back.
				imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				if (emoji.getVisibility() == View.GONE) {
					iv_emoji.setImageResource(R.drawable.yst_chat_iv_boardkey);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							emoji.setVisibility(View.VISIBLE);
						}
					}, 200);
				} else {
					iv_emoji.setImageResource(R.drawable.yst_chat_iv_imgbq);
					imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					emoji.setVisibility(View.GONE);
				}
				break;
			// Tapping the input hides the emoji panel and restores the emoji icon.
			case R.id.et_input:
				emoji.setVisibility(View.GONE);
				iv_emoji.setImageResource(R.drawable.yst_chat_iv_imgbq);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 评论
	 */
	private void doPost() {
		// 获取输入的内容
		String content = et_content.getText().toString().trim();
		// Checks run on trimmed text, so whitespace-only input counts as empty and the 250 limit
		// uses the trimmed length.
		if (TextUtils.isEmpty(content)) {
			showMessageByRoundToast("评论不能为空");
			return;
		}
		if (content.length() > 250) {
			showMessageByRoundToast("评论内容不能超过250个字符");
			return;
		}
		// start shows a progress dialog; finish dismisses it, then on success shows result.desc
		// and closes, otherwise shows result.content and stays open.
		serverDao.doCommentMessage(feed_id,
				content,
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
							M3_Activity.this.finish();
						} else {
							showMessageByRoundToast(result.content);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each recycle is wrapped separately so one failing bitmap is logged without skipping the
		// rest.
		for (int i = 0; i < emojis.size(); i++) {
			try {
				Bitmap bitmap = emojis.get(i);
				bitmap.recycle();
			} catch (Exception e) {
				Log.e("emoji recycle", e.toString());
			}
		}
		// Hides the keyboard only while the input method is active.
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(et_content
					.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the bottom bar and emoji panel, then still falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("hide is click");
			bottom_view.setVisibility(View.GONE);
			emoji.setVisibility(View.GONE);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 限制发表至多250个字符
	 **/
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Holds the full text after every change for afterTextChanged to measure.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			/** 得到光标开始和结束位置 */
			editStart = et_content.getSelectionStart();
			editEnd = et_content.getSelectionEnd();
			// Example: 240 characters shows 10 remaining in gray; 260 turns the label red and
			// reports 10 over.
			int count = 250 - temp.length();
			if (temp.length() > 250) {
				tv_count.setTextColor(getResources().getColor(R.color.Red));
				tv_count.setText("您输入了" + temp.length() + "个字符,已超出"
						+ (temp.length() - 250) + "个字!");
			} else {
				tv_count.setTextColor(getResources().getColor(R.color.gray));
				tv_count.setText("还能输入" + count + "个字");
			}
		}
	};
}
