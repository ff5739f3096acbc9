/*
 * Loads remote images and avatars through three levels: a soft-reference memory cache keyed by
 * file path, the cached file on the SD card, and an HTTP download on a three-thread pool that
 * saves the bytes back to that same path. A call returns whatever it finds at once; a downloaded
 * result arrives later through the callback on the main thread. With refresh set, an avatar found
 * on disk is returned and still downloaded again, so the callback replaces it with the current
 * one. AsyncBitmapLoaderShare reuses load, passing its own cache map.
 */
package com.ralviren.app.client.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.utils.ImageUtil;
import com.ralviren.app.client.utils.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片/头像异步加载：内存缓存 → SD卡缓存 → 网络下载（下载后存SD卡）
 */
public class AsyncBitmapLoader {

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	private static AsyncBitmapLoader instance;

	/** 内存缓存，key 为缓存文件路径 */
	public HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncBitmapLoader getInstance() {
		if (instance == null) {
			instance = new AsyncBitmapLoader();
		}
		return instance;
	}

	/**
	 * 加载图片（缓存于 APPSettings.IMG_PATH）
	 * @return 已缓存的图片，没有时返回null，下载完成后回调
	 */
	public Bitmap loadBitmap(ImageView imageView, String url, String name, ImageCallBack callBack) {
		return load(imageView, url, APPSettings.IMG_PATH + name, false, imageCache, callBack);
	}

	/**
	 * 加载头像（缓存于 APPSettings.HEAD_PATH）：返回SD卡上的旧头像，同时从网络更新一次
	 */
	public Bitmap loadHeader(ImageView imageView, String url, String name, ImageCallBack callBack) {
		return load(imageView, url, APPSettings.HEAD_PATH + name, true, imageCache, callBack);
	}

	/**
	 * 加载头像（缓存于 APPSettings.HEAD_PATH）：有缓存就用缓存，没有才下载
	 */
	public Bitmap loadCacheHeader(ImageView imageView, String url, String name, ImageCallBack callBack) {
		return load(imageView, url, APPSettings.HEAD_PATH + name, false, imageCache, callBack);
	}

	/**
	 * 读取本地图片（列表中显示，放入内存缓存）
	 */
	public Bitmap loadLocalImg(String path) {
		SoftReference<Bitmap> ref = imageCache.get(path);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				imageCache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * 读取本地图片：缩到 480x800 以内，再压缩到100K以内
	 */
	public Bitmap getBitmapLessThan100K(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int be = 1;
		// Picks an integer divisor from the long side, for landscape images wider than 480 or
		// portrait ones taller than 800. A 1920x1080 photo gives 1920/480=4. A 1080x1920 photo
		// gives 1920/800=2 and decodes at 540x960.
		if (opts.outWidth > opts.outHeight && opts.outWidth > 480) {
			be = opts.outWidth / 480;
		} else if (opts.outWidth <= opts.outHeight && opts.outHeight > 800) {
			be = opts.outHeight / 800;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap == null ? null : ImageUtil.compImg(bitmap);
	}

	/** 内存缓存 → SD卡文件 → 网络下载（AsyncBitmapLoaderShare 也用它，带自己的内存缓存） */
	Bitmap load(final ImageView imageView, final String url, final String file, boolean refresh,
			final HashMap<String, SoftReference<Bitmap>> imageCache, final ImageCallBack callBack) {
		SoftReference<Bitmap> ref = imageCache.get(file);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			return bitmap;
		}
		if (new File(file).exists()) {
			bitmap = BitmapFactory.decodeFile(file);
		}
		// A file that exists but fails to decode counts as missing, so the code goes on to
		// download it.
		if (bitmap != null) {
			imageCache.put(file, new SoftReference<Bitmap>(bitmap));
			if (!refresh) {
				return bitmap;
			}
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = download(url, file);
				// After a failed download the callback is never called, and whatever was returned
				// earlier stays as it is.
				if (b == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Puts the fresh download in place of any older cached bitmap for the same
						// path, so later calls get the updated image.
						imageCache.put(file, new SoftReference<Bitmap>(b));
						callBack.imageLoad(imageView, b);
					}
				});
			}
		});
		return bitmap;
	}

	/**
	 * 下载图片并保存到 file
	 * @return 图片，失败时返回null
	 */
	static Bitmap download(String url, String file) {
		byte[] data = NetUtil.httpGet(url);
		if (data == null) {
			return null;
		}
		// Decoding before writing keeps data that is not an image off the disk. A failed write is
		// only logged, and the decoded bitmap is still returned.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;
		}
		File f = new File(file);
		// Creates any missing cache folders. The file gets the raw downloaded bytes as they are,
		// not a re-encoded copy.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
