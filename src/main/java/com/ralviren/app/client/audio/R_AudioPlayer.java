/*
 * Plays one chat voice file at a time through one shared MediaPlayer. While it plays, the tapped
 * voice icon shows an animated drawable, and on stop it goes back to its still frame. Each
 * playFile first releases the previous player, so starting a new clip cuts off the old one. The
 * static isPlaying and path let list code tell which message is sounding. The speaker setting
 * chosen through setOpenSpeaker picks the audio stream for players created after it.
 */
package com.ralviren.app.client.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.widget.ImageView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;

import java.io.IOException;

/**
 * 播放聊天语音，播放时语音图标显示动画
 */
public class R_AudioPlayer {

	public interface OnFinishCallback {
		public void onPlayFinish();
	}

	/** 是否正在播放 */
	public static boolean isPlaying = false;

	/** 正在（或最后）播放的文件 */
	public static String path = "";

	private static R_AudioPlayer instance;

	private MediaPlayer player;

	/** true:扬声器 false:听筒 */
	private boolean openSpeaker = true;

	public static synchronized R_AudioPlayer getInstance() {
		if (instance == null) {
			instance = new R_AudioPlayer();
		}
		return instance;
	}

	/**
	 * 扬声器/听筒切换
	 */
	public void setOpenSpeaker(boolean on) {
		openSpeaker = on;
		// Speakerphone routing changes at once, but a player that is already running keeps the
		// stream type it was created with; the setting only shapes the next playFile.
		AudioManager audioManager = (AudioManager) UPL_Application.context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(on);
	}

	/**
	 * 播放
	 * @param file 语音文件
	 * @param view 语音图标（可为null）
	 * @param callback 播放完毕的回调
	 * @param isComMsg 是否为收到的消息（决定图标样式）
	 */
	public void playFile(String file, ImageView view, final OnFinishCallback callback, boolean isComMsg)
			throws IOException {
		release();
		path = file;
		player = new MediaPlayer();
		// Speaker mode uses the music stream and earpiece mode uses the voice-call stream.
		player.setAudioStreamType(openSpeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		player.setDataSource(file);
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				callback.onPlayFinish();
			}
		});
		// prepare is synchronous; if it throws, isPlaying and the icon are left unchanged and the
		// IOException reaches the caller.
		player.prepare();
		player.start();
		isPlaying = true;

		if (view != null) {
			view.setImageDrawable(null);
			// The background resource must be an animation-list drawable, because the next line
			// casts it to AnimationDrawable to start it.
			view.setBackgroundResource(isComMsg ? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
			((AnimationDrawable) view.getBackground()).start();
		}
	}

	/**
	 * 停止播放，语音图标恢复
	 */
	public void stopPlay(ImageView view, boolean isComMsg) {
		release();
		isPlaying = false;
		if (view != null) {
			view.setBackgroundDrawable(null);
			view.setImageResource(isComMsg ? R.drawable.chatfrom_voice_anim_01 : R.drawable.chatto_voice_anim_01);
		}
	}

	/**
	 * 停止播放并释放（离开聊天页面时）
	 */
	public void stopPlayAndRelease() {
		release();
		isPlaying = false;
	}

	/**
	 * Releasing and then nulling makes repeated calls harmless, so playFile, stopPlay and the
	 * completion listener can all share this method.
	 */
	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
