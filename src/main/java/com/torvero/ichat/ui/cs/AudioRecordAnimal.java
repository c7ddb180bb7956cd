/*
 * Drives a hold-to-talk recording screen around one button. Pressing the button starts recording
 * through the IAudioRecord, slides in the overlay, and starts two worker threads: one cycles the
 * level image and one counts seconds into playTimes. Moving the finger only changes the overlay
 * text. Lifting the finger hides the overlay, waits 900 ms, and then sends or discards depending
 * on that text, while a cancel event always discards. The shared flag mPlaying tells the workers
 * when to stop, and setAudioRecord must be called before the first press.
 */
package com.torvero.ichat.ui.cs;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ResUtils;
import com.torvero.ichat.utils.audio.IAudioRecord;

import java.io.File;

/**
 * 设置背景颜色，不设置布局从外部可以自已修改 <br>
 * 需要一个布局: { View : yst_chat_container_audio } { TextView : txt_audio } { ImageView : iv_audio_block }
 * { TextView : btn_audio_center }
 * 
 */
public class AudioRecordAnimal {
	Activity context;
	/**
	 * getY is relative to the button's top, so negative values mean the finger is above it; e.g.
	 * getY()=-60 is below -50 and selects the cancel state.
	 */
	protected static final float CONST_BOTTOM_DIFF = -50;

	View yst_chat_container_audio;
	ImageView iv_audio_block;
	TextView txt_audio;
	TextView btn_audio_center;
	IAudioRecord mAudioRecord;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; both worker loops run only while it
	 * is true.
	 */
	boolean mPlaying;
	public interface AudioAnimalCallback {
		public void onSucess();

		public void onFailed();
	}

	/** 按住录音，松开发送或取消. */
	View.OnTouchListener touchLisntener = new View.OnTouchListener() {

		// Returning true consumes ACTION_DOWN, so the button keeps receiving the MOVE, UP and
		// CANCEL events of the same gesture.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRec();
				// Must be true before playTimes starts, because its counting loop checks the flag
				// immediately and would exit at once otherwise.
				mPlaying=true;
				setStatusTxt(1);
				playAudioAnimal(); // 音频条循环变化1,2,3,4,5
				playTimes();
				break;
			case MotionEvent.ACTION_UP: // 松开手指，发送或取消发送语音
				mPlaying=false;
				// 隐藏语音层
				setStatusTxt(0);
				// setStatusTxt(0) leaves txt_audio untouched, so the text set by the last MOVE
				// survives here and still decides send or cancel inside stopRec.
				stopRec(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				mPlaying=false;
				setStatusTxt(0);
				// A cancelled gesture always discards the recording, whatever the finger position
				// was.
				stopAndReturn(false);
				break;

			case MotionEvent.ACTION_MOVE:

				// 如果手指向上滑动超过50则取消发送
				if (event.getY() < CONST_BOTTOM_DIFF) {
					// MOVE never stops anything; it only swaps texts, and the final decision is
					// read back from txt_audio on release.
					setStatusTxt(2);// 松开手指，取消发送
				} else {
					setStatusTxt(1);// 正在说话
				}

				break;
			}
			return true;
		}
	};

	public int getId(String id) {
		return ResUtils.getId(context, id);
	}

	private View findViewById(int id) {
		return context.findViewById(id);
	}

	public AudioRecordAnimal(Activity context) {
		super();
		this.context = context;
		initView();
	}

	public void setAudioRecord(IAudioRecord audioRec) {
		mAudioRecord = audioRec;
	}

	// UI
	private void initView() {
		// Views are looked up by name in the activity's current content, so the activity's layout
		// must already be set; otherwise findViewById returns null and the next line fails.
		yst_chat_container_audio = findViewById(getId("yst_chat_container_audio"));
		iv_audio_block = (ImageView) findViewById(getId("iv_audio_block"));
		txt_audio = (TextView) findViewById(getId("txt_audio"));
		btn_audio_center = (TextView) findViewById(getId("btn_audio_center"));

		yst_chat_container_audio.setVisibility(View.GONE); // 初始隐藏语音层
		setStatusTxt(0);
		btn_audio_center.setOnTouchListener(touchLisntener);

	}

	/**
	 * 设置状态
	 * 
	 * @param index
	 */
	public void setStatusTxt(int index) {

		mShowAction.setDuration(700);
		mHiddenAction.setDuration(700);

		// 0 = idle with the overlay hidden, 1 = recording, 2 = release will cancel; any other
		// value changes nothing.
		if (index == 0) {
			// The visibility check makes the slide animation run only on a real change, not on
			// every MOVE event that repeats the same state.
			if (yst_chat_container_audio.getVisibility() == View.VISIBLE) {
				yst_chat_container_audio.startAnimation(mHiddenAction);
				yst_chat_container_audio.setVisibility(View.GONE);
			}
			iv_audio_block.setBackgroundResource(getDrawable("yst_chat_iv_audio_1"));
			btn_audio_center.setText("按住   说话");
		} else if (index == 1) {
			if (yst_chat_container_audio.getVisibility() == View.GONE) {
				yst_chat_container_audio.startAnimation(mShowAction);
				yst_chat_container_audio.setVisibility(View.VISIBLE);
			}
			iv_audio_block.setVisibility(View.VISIBLE);
			txt_audio.setBackgroundDrawable(null);
			txt_audio.setText("手指上滑，取消发送");
			btn_audio_center.setText("松开  结束");

		} else if (index == 2) {
			if (yst_chat_container_audio.getVisibility() == View.GONE) {
				yst_chat_container_audio.startAnimation(mShowAction);
				yst_chat_container_audio.setVisibility(View.VISIBLE);
			}
			iv_audio_block.setVisibility(View.GONE);
			txt_audio.setBackgroundResource(ResUtils.getColorId(context, "yst_Maroon"));// 设置褐红色背景
			// stopRec compares txt_audio against this exact string, so editing it here without
			// editing it there turns every cancel into a send.
			txt_audio.setText("松开手指，取消发送");
			btn_audio_center.setText("松开手指，取消发送");
		}

	}

	private int getDrawable(String string) {
		return ResUtils.getDrawableId(context, string);
	}

	/**
	 * Without setAudioRecord the press is only logged: the overlay and timers still run, but
	 * nothing records.
	 */
	protected void startRec() {
		if (mAudioRecord != null) {
			mAudioRecord.setAudiFile(getAudioFile());
			mAudioRecord.beginRecord();
		} else {
			Lg.error("mAudioRecord is null");
		}

	}

	/** 获取新的语音文件名 */

	private File getAudioFile() {
		// The name is the current time in milliseconds plus ".amr", placed under the project path
		// in a ".files" folder; the folder is not created here.
		String mImageName = System.currentTimeMillis() + ".amr";
		File fileDirec = null;
		String appPath = ChatConst.getProjectPath(context) + File.separator + ".files" + File.separator;
		String mImageFileName = (appPath + mImageName);
		debug("  mImageFileName=" + mImageFileName);
		fileDirec = new File(appPath, mImageName);
		return fileDirec;
	}

	private void stopRec(MotionEvent event) {
		// The Handler is built on the touch (UI) thread, so handleMessage reads txt_audio and
		// stops the recorder there after the worker's 900 ms sleep.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (txt_audio.getText().toString().equals("松开手指，取消发送")) {
					// 取消语音发送
					stopAndReturn(false);
				} else {
					// 发送语音消息
					stopAndReturn(true);
				}
			}

		};

		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(900);
				} catch (Exception e) {
				}
				handler.sendMessage(handler.obtainMessage(0, null));
			}

		}.start();

	}

	protected void stopAndReturn(boolean audioOK) {
		context.overridePendingTransition(ResUtils.getAnimId(context, "yst_audio_in"), ResUtils.getAnimId(context, "yst_audio_out"));
		if (mAudioRecord != null) {
			// The recorder is always stopped; only the send branch passes playTimes, the seconds
			// counted so far, to onSend.
			mAudioRecord.stopRecord();
			if (audioOK) {
				// 发送录音
				mAudioRecord.onSend(playTimes);
			} else {
				debug("取消发送.");
			}
		}

	}

	private int playNum = 0;

	public void playAudioAnimal() {
		final Handler handler_ani = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// playNum advances every 200 ms, so the frames go 1,2,3,4,5 and repeat once a
				// second; e.g. playNum 5 gives 0 and image 5, and playNum 6 gives image 1.
				int num = playNum % 5;

				if (num == 1) {
					iv_audio_block.setBackgroundResource(getDrawable("yst_chat_iv_audio_1")); // 设置成这个红条
				} else if (num == 2) {
					iv_audio_block.setBackgroundResource(getDrawable("yst_chat_iv_audio_2"));
				} else if (num == 3) {
					iv_audio_block.setBackgroundResource(getDrawable("yst_chat_iv_audio_3"));
				} else if (num == 4) {
					iv_audio_block.setBackgroundResource(getDrawable("yst_chat_iv_audio_4"));
				} else if (num == 0) {
					iv_audio_block.setBackgroundResource(getDrawable("yst_chat_iv_audio_5"));
				} else {
					// 异常时设置为第一个
					iv_audio_block.setBackgroundResource(getDrawable("yst_chat_iv_audio_1"));
				}

			}
		};

		new Thread() {

			@Override
			public void run() {
				try {
					// The level animation starts 800 ms after the press, so image 1 set by
					// setStatusTxt shows first.
					Thread.sleep(800);
				} catch (InterruptedException e1) {
				}// 延迟后再开始循环
				playNum = 0; // 因为是多线程，所以要设置个变量初始化
				while (mPlaying) {
					playNum += 1;
					handler_ani.sendMessage(handler_ani.obtainMessage(0, playNum + ""));
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			}

		}.start();

	}
	
	/**
	 * Seconds held, written by the counting thread and read by stopAndReturn when the recording is
	 * sent.
	 */
	private int playTimes = 0;
	/**
	 * Generation number: each press increments it, so a counter thread left over from an earlier
	 * press sees gen != playGen and stops instead of writing playTimes too.
	 */
	private volatile int playGen = 0;
	final static int MAX_MINUTE=50;
	public void playTimes() {
		final int gen = ++playGen;

		new Thread() {

			@Override
			public void run() {
				playTimes = 0; // 因为是多线程，所以要设置个变量初始化
				// The first increment comes before any sleep; e.g. holding for 3.5 s gives 1 at 0
				// s and then 2, 3 and 4 at 1, 2 and 3 s. The 4 s check sees mPlaying false, so 4
				// is sent. The count stops at 50.
				while (playTimes<MAX_MINUTE&&mPlaying&&gen==playGen) {
					playTimes += 1;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}

		}.start();

	}
	/**
	 * Slides the overlay up from one own height below into place; mHiddenAction is the reverse,
	 * from place down one height.
	 */
	TranslateAnimation mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

	TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
			0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}
}
