/*
 * Wraps one MediaPlayer with a status field so that play acts as a toggle. A playing clip is
 * paused and a paused one is resumed. A stopped or failed player reloads the file and starts from
 * the beginning. Only stop and the completion and error listeners move the status back, which lets
 * the next play reload.
 */
package com.torvero.ichat.ui.cs;

import android.media.MediaPlayer;

import com.torvero.ichat.utils.Lg;

public class MediaPlayerUtils {
	private static final int STATUS_STOP = 0;
	private static final int STATUS_PLAYING = 1;
	private static final int STATUS_ERROR = 2;
	private static final int STATUS_PAUSE = 3;
	private int mStatus = STATUS_STOP;
	private MediaPlayer mPlayer = null;
	public MediaPlayerUtils() {
		mPlayer = new MediaPlayer();
	}
	/**
	 * An exception from setDataSource or prepare leaves the status unchanged and skips setting the
	 * listeners on that call.
	 */
	public void play( String localFile ) throws Exception{
		if( mStatus == STATUS_PLAYING ){
			pause( );
		}else if( mStatus == STATUS_PAUSE ){
			resume( );
		}else{
			Lg.debug("playing..." + localFile);
			// 播放结束或出错后需回到初始状态才能重新设置数据源
			mPlayer.reset();
			mPlayer.setDataSource( localFile );
			mPlayer.prepare();
			mPlayer.start();	
			// Set only once playing has started, so a file that fails to open can be tried again.
			mStatus = STATUS_PLAYING ;
		}
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				Lg.debug("  --play end--" );
				mStatus = STATUS_STOP;
			}});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	        	Lg.debug("_____play error!!!!!" );
	        	mStatus = STATUS_ERROR ;
	            // Returning false lets MediaPlayer go on to call the completion listener, which
	            // then sets the status to stopped.
	            return false;
	        }
	    });
	}
	public boolean isPlaying(){
		return mPlayer.isPlaying();
	}
	public void stop(){
		// Only a playing player is stopped; a paused one keeps STATUS_PAUSE, so the next play
		// resumes it.
		if( mPlayer != null&&mPlayer.isPlaying() ){
			mPlayer.stop();
			Lg.debug("stop.");
			mStatus = STATUS_STOP;
		}
	}
	public void pause( ){
		if( mPlayer != null && mPlayer.isPlaying()  ){
			mPlayer.pause();	
			mStatus = STATUS_PAUSE;
			Lg.debug("pause." );
		}
	}
	public void resume( ){
		if( mPlayer != null ){
			mPlayer.start();
			mStatus = STATUS_PLAYING;
			Lg.debug("resume." );
		}
	}
}
