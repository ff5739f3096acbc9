/*
 * Full-screen viewer for a chat image; the caller sets the static path before starting it. An
 * existing local file is decoded at once through AsyncBitmapLoader. Any other value is taken as a
 * server file id, fetched through AsyncBitmapLoaderShare and cached under that same name. Tapping
 * the image closes the screen.
 */
package com.ralviren.app.client.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.net.UrlPool;

import java.io.File;

/**
 * 查看聊天图片：path为本地图片文件，或(公会公告)服务器图片的fid
 */
public class ImageShow extends ZDMBaseActivity implements View.OnClickListener {
	public static String path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		ImageView imageView = (ImageView) findViewById(R.id.image_show_view);
		imageView.setOnClickListener(this);
		if (new File(path).exists()) {
			imageView.setImageBitmap(AsyncBitmapLoader.getInstance().loadLocalImg(path));
		} else {
			String urlString = UrlPool.BASE_URL + "&method=uploader.getImage&fid=" + path + "&authCode=" + UserCache.USER_DATA.authCode;
			Bitmap bitmap = AsyncBitmapLoaderShare.getInstance().loadBitmap(imageView, urlString, path, new AsyncBitmapLoaderShare.ImageCallBackShare() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					if (imageDrawable != null && !imageDrawable.isRecycled()) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			});
			// A cached copy shows at once; otherwise the view stays empty until the callback above
			// delivers the downloaded bitmap.
			if (bitmap != null && !bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
