/*
 * Loads share and chat images saved under IMG_SHARE_PATH by handing the work to
 * AsyncBitmapLoader.load. Downloads run on that loader's thread pool, but the memory cache is this
 * class's own map. Each public method fixes the refresh flag: loadBitmap downloads only when
 * nothing is cached, while loadHeader returns a stored copy and still downloads once more.
 */
package com.ralviren.app.client.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralviren.app.client.settings.APPSettings;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 分享（及聊天）图片异步加载：内存缓存 → APPSettings.IMG_SHARE_PATH → 网络下载
 */
public class AsyncBitmapLoaderShare {

	public interface ImageCallBackShare {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	private static AsyncBitmapLoaderShare instance;

	/** 内存缓存，key 为缓存文件路径 */
	public HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public static synchronized AsyncBitmapLoaderShare getInstance() {
		if (instance == null) {
			instance = new AsyncBitmapLoaderShare();
		}
		return instance;
	}

	/**
	 * 加载分享图片：有缓存就用缓存，没有才下载
	 * @return 已缓存的图片，没有时返回null，下载完成后回调
	 */
	public Bitmap loadBitmap(ImageView imageView, String url, String name, ImageCallBackShare callBack) {
		return load(imageView, url, name, false, callBack);
	}

	/**
	 * 加载头像：返回SD卡上的旧头像，同时从网络更新一次
	 */
	public Bitmap loadHeader(ImageView imageView, String url, String name, ImageCallBackShare callBack) {
		return load(imageView, url, name, true, callBack);
	}

	private Bitmap load(ImageView imageView, String url, String name, boolean refresh, final ImageCallBackShare callBack) {
		// The wrapper only adapts the callback type. It runs on the main thread, and only after a
		// successful download.
		return AsyncBitmapLoader.getInstance().load(imageView, url, APPSettings.IMG_SHARE_PATH + name, refresh, imageCache,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						callBack.imageLoad(imageView, bitmap);
					}
				});
	}
}
