/*
 * Contract for recording a voice file, stopping, and passing it on.
 */
package com.torvero.ichat.utils.audio;

import java.io.File;

public interface IAudioRecord {
	public void setAudiFile(File f);
	public void beginRecord();		//开始录制
	public void stopRecord();	//停止录制
	public void onSend( int playCnt);	//发送录制的文件
}
