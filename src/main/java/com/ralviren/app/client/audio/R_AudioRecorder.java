/*
 * Records chat voice into an AMR-NB file with one shared MediaRecorder. startRecord always stops
 * any recording already running before it begins a new one, and stopRecord finishes and frees the
 * recorder.
 */
package com.ralviren.app.client.audio;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录制聊天语音（AMR-NB）
 */
public class R_AudioRecorder {

	private static R_AudioRecorder instance;

	private MediaRecorder recorder;

	public static synchronized R_AudioRecorder getInstance() {
		if (instance == null) {
			instance = new R_AudioRecorder();
		}
		return instance;
	}

	/**
	 * 开始录音
	 * @param file 保存的文件
	 * @param audioSource 音源（MediaRecorder.AudioSource）
	 * @param bitRate 编码比特率
	 */
	public void startRecord(String file, int audioSource, int bitRate) throws IOException {
		stopRecord();
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source first, then output format, then encoder, bitrate
		// and file, then prepare before start.
		recorder.setAudioSource(audioSource);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioEncodingBitRate(bitRate);
		recorder.setOutputFile(file);
		recorder.prepare();
		recorder.start();
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		// stop throws when nothing was captured; catching it lets the release below still run, so
		// the recorder is freed either way.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}
}
