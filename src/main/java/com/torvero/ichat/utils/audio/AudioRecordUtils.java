/*
 * Records microphone audio as AMR-NB into the file given to setAudiFile, which must be called
 * before beginRecord and onSend. beginRecord prepares and starts the recorder on a new thread and
 * posts the outcome to a Handler, which calls onStart, or shows a toast and calls onFailed.
 * stopRecord stops and releases the recorder, and onSend rejects files below a size limit before
 * passing the path to the callback.
 */
package com.torvero.ichat.utils.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.torvero.ichat.utils.Lg;

import java.io.File;

public class AudioRecordUtils implements IAudioRecord{
	/**
	 * Static, so starting and stopping are serialized across every instance, not only this one.
	 */
	public final static Object lock1=new Object();
	
	File mf_FileName;
	String mFileName;
	Context context;
	MediaRecorder mRecorder=null;
	
	public AudioRecordUtils(Activity con,AudioCallback call) {
		context=con;
		mAudioCallback=call;
	}
	
	@Override
	public void setAudiFile(File f) {

		mf_FileName=f;
		mFileName=f.getAbsolutePath();
	}
	
	@Override
	public void beginRecord() {
		debug("录制声音...");
		startAudio();
	}

	@Override
	public void stopRecord() {
		// Even if stop throws, the catch still releases and clears the recorder.
		synchronized(lock1){
		if(mRecorder!=null){
			try {
				mRecorder.stop();
				mRecorder.release();
				mRecorder=null;
				debug("停止录音!");
			} catch (Exception e) {
				Lg.error(e);
				mRecorder.release();
				mRecorder=null;
			}
		}
		}
	}

	@Override
	public void onSend(int playCnt) {
		debug("  send message:" + mFileName);

		// 如果大小小于1.1KB就不发送
		long size = mf_FileName.length();
		debug("  size=" + size);
		// The limit is 1126.4 bytes, so a 1126-byte file is rejected with onFailed and a 1127-byte
		// file goes to onSucess.
		double minSize=2.2*512;
		if (size < minSize) {
			debug("file is too small, size<"+minSize);
			mf_FileName.deleteOnExit();
			if(mAudioCallback!=null){
				mAudioCallback.onFailed();
			}
		} else {
			// The message id is the current time in milliseconds, the second argument is null, and
			// the length passed on is playCnt minus one.
			mAudioCallback.onSucess("" + System.currentTimeMillis(), null,
					mFileName, playCnt - 1);
		}

	}
	
	AudioCallback mAudioCallback;
	public interface AudioCallback{
		void onStart();
		void onSucess(String msgId,String voicejid,String findName,int lenth);
		void onFailed();
	}
	
	public void playVibrator() {
		playVibrator(200);
		
	}
	
	public void playVibrator(int minsec) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
		vib.vibrate(minsec);   
	}

	private void startAudio() {
		 // Created on the calling thread, so beginRecord needs a thread with a Looper; the
		 // callbacks and the toast then run there rather than on the worker thread.
		 Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==0){
            		if(mAudioCallback!=null){
            			mAudioCallback.onStart();
            		}
                }else{
                	showMsg("录音失败,请重新打开程序!");
            		if(mAudioCallback!=null){
            			mAudioCallback.onFailed();
            		}
                }
            }
        };
		new Thread(){
			public void run(){
				synchronized(lock1){
				try {
					if(mRecorder==null){
						synchronized(lock1){
							if(mRecorder==null){
								newMediaRec();
							}
						}
					}
					mRecorder.setOutputFile(mf_FileName.getAbsolutePath());
					mRecorder.prepare();
					mRecorder.start();

					handler.sendMessage(handler.obtainMessage(0, null));
				} catch (Exception e) {
					// On failure the recorder is released and dropped, so the next attempt
					// builds a fresh one.
					if(mRecorder!=null){
						mRecorder.release();
					}
					mRecorder=null;
					Lg.error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
				}
			}
		}.start();
	}
	protected void newMediaRec() {
		mRecorder=new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}

	protected void showMsg(String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}

	protected void debug(String string) {
		Lg.debug(string);
	}

	protected void error(Exception ex){
		Lg.error(ex);
	}
}
