/*
 * Binds Circle entries to rows of the friend-circle item layout, putting the circle name in the
 * row's name field and hiding its signature line. Each row's cover image comes from the shared
 * AsyncBitmapLoader under a key of "C" plus circle_id, distinct from the "U"-prefixed keys used
 * for user avatars.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.net.AsyncBitmapLoader;

import java.util.ArrayList;

/**
 * 
 * 圈子适配器复用联系人
 * 
 * 
 */
public class InterestCircleItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Circle> mCircles;
	private AsyncBitmapLoader asyncBitmapLoader;

	public InterestCircleItemAdapter(Context context, ArrayList<Circle> circles) {
		this.context = context;
		this.mCircles = circles;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mCircles.size();
	}

	@Override
	public Object getItem(int position) {
		return mCircles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friendcircle_item_layout, null);
		}
		RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.friendcircle_item_adapter_layout);
		ImageView circleImage = (ImageView) convertView
				.findViewById(R.id.friendcircle_item_header);
		TextView userName = (TextView) convertView
				.findViewById(R.id.friendcircle_item_name_text);
		TextView signText = (TextView) convertView
				.findViewById(R.id.friendcircle_item_signnature_text);
		// Hidden on every bind, because this list reuses the friend row layout but shows only the
		// name.
		signText.setVisibility(View.GONE);
		// Loads cover_large into circleImage; a bitmap returned at once is shown below, and one
		// that arrives later is set by the callback on the given ImageView.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(circleImage, mCircles.get(position).cover_large,
				"C" + mCircles.get(position).circle_id, new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						imageView.setImageBitmap(imageDrawable);
					}
				});
		// Recycled bitmaps are skipped because drawing one throws; the view then keeps whatever
		// image it already held.
		if (bitmap != null && !bitmap.isRecycled()) {
			circleImage.setImageBitmap(bitmap);
		}
		userName.setText(mCircles.get(position).circle_name);
		return convertView;
	}
}
