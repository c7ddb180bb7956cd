/*
 * Plays a chat voice message and animates its bubble icon while it plays. play works as a toggle:
 * a call while anything is playing only stops it, and otherwise it starts MediaPlayerDownload on
 * the audio file taken from the message text. It then runs the left-side frame animation for type
 * 2 messages and the right-side one for the rest. A worker thread waits up to soundTime seconds
 * and then, on the Handler's thread, stops playback and puts back the static icon. mPlayId numbers
 * each playback, so a timer from an earlier one cannot stop a newer one.
 */
package com.torvero.ichat.ui.cs;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.torvero.ichat.dao.ChatMsgBean;
import com.torvero.ichat.msg_rec_send.IChatProtol;
import com.torvero.ichat.ui.adapter.ChatAdapter;
import com.torvero.ichat.utils.Lg;
import com.torvero.ichat.utils.ResUtils;

/**
 * 语音播放</br>
 * <pre>
 * ```
 * {@link AudioSoundPlay} audio = new AudioSoundPlay(this);
 * audio.play(msgBean, adaWrap);
 * ```
 * </pre>
 *
 */
public class AudioSoundPlay {
	Context context;
	AnimationDrawable frameAnimation;
	MediaPlayerDownload mPlay;
	ChatAdapter.AdaWrap adaWrap;
	volatile boolean mPlaying = false;
	volatile int mPlayId;

	public AudioSoundPlay(Context context) {
		this.context = context;
	}

	public void play(ChatMsgBean info, ChatAdapter.AdaWrap vAdaWrap) {
		this.adaWrap = vAdaWrap;
		// Any call while playing only stops, even for a different message; a further call is
		// needed to start it.
		if (mPlaying) {
			stop();
		} else {
			mPlaying = true;
			doPlay(info);
		}
	}

	private void stop() {
		mPlaying = false;
		if (frameAnimation != null && frameAnimation.isRunning()) {
			frameAnimation.stop();
		}
		if (mPlay != null) {
			mPlay.stop();
		}
	}

	private void doPlay(final ChatMsgBean info) {
		// The new number makes the timer of any earlier playback see a mismatch and stop early.
		mPlayId++;
		mPlay = new MediaPlayerDownload(context);
		mPlay.play(IChatProtol.getAudioFile(info.message));
		if (info.type == 2) {
			play_left(info);
		} else {
			play_right(info);
		}
	}

	private void play_left(final ChatMsgBean info) {
		final ImageView v_audio = adaWrap.yst_iv_aud_left;
		v_audio.setImageDrawable(null);
		v_audio.setBackgroundResource(ResUtils.getAnimId(context, "yst_chat_audio_left_xml"));
		frameAnimation = (AnimationDrawable) v_audio.getBackground();
		frameAnimation.start();
		setAnimaPlayCircle(v_audio, frameAnimation, info.soundTime, info.type);
	}

	private void play_right(final ChatMsgBean info) {
		final ImageView v_audio = adaWrap.yst_iv_aud_right;
		v_audio.setImageDrawable(null);
		v_audio.setBackgroundResource(ResUtils.getAnimId(context, "yst_chat_audio_right_xml"));
		frameAnimation = (AnimationDrawable) v_audio.getBackground();
		frameAnimation.start();
		setAnimaPlayCircle(v_audio, frameAnimation, info.soundTime, info.type);
	}

	private void setAnimaPlayCircle(final ImageView v_audio, final AnimationDrawable frameAnimation, final int times, final int type) {
		// The playback number is captured so the timer can tell whether it still belongs to the
		// current playback.
		final int playId = mPlayId;
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only the current playback is stopped, so a late timer from an earlier one does
				// not end a newer clip.
				if(mPlaying && playId == mPlayId)
					stop();
				// A stale timer leaves the icon alone when that view is showing the newer
				// playback's animation; otherwise the icon is reset.
				if (playId != mPlayId && v_audio.getBackground() == AudioSoundPlay.this.frameAnimation)
					return;
				if (type == 2) {
					v_audio.setBackgroundResource(ResUtils.getDrawableId(context, "yst_chat_audio_left_3"));
				} else {
					v_audio.setBackgroundResource(ResUtils.getDrawableId(context, "yst_chat_audio_right_3"));
				}
			}

		};

		new Thread() {
			@Override
			public void run() {
				try {
					// 播放时长结束或被停止后复位图标
					for (int i = 0; i < times && mPlaying && playId == mPlayId; i++) {
						Thread.sleep(1000);
					}
					handler.sendMessage(handler.obtainMessage(0, null));

				} catch (Exception e) {
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			}
		}.start();
	}
}
