/*
 * Bitmap helpers. One re-encodes a bitmap as JPEG at falling quality until it fits; the other
 * writes a bitmap as a full-quality JPEG into the share image folder.
 */
package com.ralviren.app.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralviren.app.client.settings.APPSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 质量压缩：JPEG 逐步降低质量，直到不大于100K
	 */
	public static Bitmap compImg(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size is checked in whole kilobytes, so up to 100K plus 1023 bytes passes. Quality steps
		// 100, 90 and on down, and stops at 10 even if the data is still larger.
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * 保存图片到分享图片缓存目录（APPSettings.IMG_SHARE_PATH + name）
	 */
	public static void savePic2SDCard(Bitmap bitmap, String name) {
		File dir = new File(APPSettings.IMG_SHARE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// Write failures are only printed, so the caller gets no sign that the file is
			// missing.
			e.printStackTrace();
		}
	}
}
