/*
 * Loads share images that are already on the SD card under IMG_SHARE_PATH, off the main thread,
 * with a soft-reference memory cache. A call returns a cached bitmap at once. Otherwise it returns
 * null, decodes the file on a two-thread pool and hands the result to the callback on the main
 * thread. The small variant downsamples toward SMALL_SIZE and the big variant decodes at full
 * size. Both share one cache by caller key, so a key already used for a small image returns that
 * small image.
 */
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
 * 从SD卡（APPSettings.IMG_SHARE_PATH）异步读取已下载的分享图片
 */
public class AsyncBitmapLoadLocale {

	public interface ImageCallBack1 {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/** 列表中小图的最大边长 */
	private static final int SMALL_SIZE = 240;

	private static AsyncBitmapLoadLocale instance;

	/** 内存缓存 */
	public HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private ExecutorService pool = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncBitmapLoadLocale getInstance() {
		if (instance == null) {
			instance = new AsyncBitmapLoadLocale();
		}
		return instance;
	}

	/**
	 * 读取小图（缩小到 SMALL_SIZE 左右）
	 * @param key 内存缓存的 key
	 * @param name IMG_SHARE_PATH 下的文件名
	 * @return 内存中已有的图片，没有时返回null，读完后回调（文件不存在时回调null）
	 */
	public Bitmap loadBitmapFromSdcard(ImageView imageView, String key, String name, ImageCallBack1 callBack) {
		return load(imageView, key, name, SMALL_SIZE, callBack);
	}

	/**
	 * 读取原图
	 */
	public Bitmap loadBigBitmapFromSdcard(ImageView imageView, String key, String name, ImageCallBack1 callBack) {
		return load(imageView, key, name, 0, callBack);
	}

	private Bitmap load(final ImageView imageView, final String key, String name, final int maxSize,
			final ImageCallBack1 callBack) {
		SoftReference<Bitmap> ref = imageCache.get(key);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			return bitmap;
		}
		final String file = APPSettings.IMG_SHARE_PATH + name;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = decode(file, maxSize);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null result, from a missing or undecodable file, is not cached, so the
						// next call tries the file again; the callback still runs, with null.
						if (b != null) {
							imageCache.put(key, new SoftReference<Bitmap>(b));
						}
						callBack.imageLoad(imageView, b);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String file, int maxSize) {
		if (!new File(file).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		int sample = 1;
		if (maxSize > 0) {
			// Doubles the sample while halving again still leaves the long side at least maxSize.
			// For a 1000x800 image and 240: 1000/2=500 and 1000/4=250 pass, 1000/8=125 stops, so
			// the sample is 4 and the image decodes at 250x200. A maxSize of 0 keeps the sample at
			// 1.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSize) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file, opts);
	}
}
