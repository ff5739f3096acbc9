package com.ralviren.app.client.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralviren.app.client.settings.APPSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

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

	private Bitmap load(final ImageView imageView, final String url, String name, boolean refresh,
			final ImageCallBackShare callBack) {
		final String file = APPSettings.IMG_SHARE_PATH + name;
		SoftReference<Bitmap> ref = imageCache.get(file);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			return bitmap;
		}
		if (new File(file).exists()) {
			bitmap = BitmapFactory.decodeFile(file);
		}
		if (bitmap != null) {
			imageCache.put(file, new SoftReference<Bitmap>(bitmap));
			if (!refresh) {
				return bitmap;
			}
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = AsyncBitmapLoader.download(url, file);
				if (b == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(file, new SoftReference<Bitmap>(b));
						callBack.imageLoad(imageView, b);
					}
				});
			}
		});
		return bitmap;
	}
}
