/*
 * Binds a list of Circle beans to list rows, showing each circle's name and an icon picked by its
 * cate_id. Categories "1" and "3" get fixed drawables. Category "2" shows the default game icon
 * and, when cover_large is non-empty, asks the shared AsyncBitmapLoader for the cover, keyed by
 * "C" plus circle_id. Rows are recycled through a ViewHolder kept as the row's tag, and the image
 * view's own tag holds the row position so a late async result paints only the row it was
 * requested for.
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
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class FriendInCircleAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<Circle> list;
	/**
	 * Shared loader instance taken once in the constructor; every row's cover request goes through
	 * it.
	 */
	private AsyncBitmapLoader asyncBitmapLoader;
	
	public FriendInCircleAdapter(Context context, ArrayList<Circle> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder keeps the three looked-up views, so findViewById runs only when a row is
		// first inflated.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.private_circle_item_layout, null);
			holder.headLayout = (RelativeLayout) convertView
					.findViewById(R.id.private_circle_item_image_layout);
			holder.circleImage = (ImageView) convertView
					.findViewById(R.id.private_circle_item_header);
			holder.circleCateName = (TextView) convertView
					.findViewById(R.id.private_circle_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position tag is what the callback checks: if a load starts for row 3 and the view is
		// then recycled for row 10, the tag reads 10, the test 10 == 3 fails and the stale bitmap
		// is dropped.
		holder.circleImage.setTag(new Integer(position));
		if (list.get(position).cate_id.equals("1")) {
			holder.circleImage.setImageResource(R.drawable.commune_icon);

		} else if (list.get(position).cate_id.equals("2")) {
			//先置空
			holder.circleImage.setImageBitmap(null);
			//加载缺省图片
			holder.circleImage.setImageResource(R.drawable.game_icon);
			if (!R_CommonUtils.isEmpty(list.get(position).cover_large)) {
				// A non-null, unrecycled return is shown at once; otherwise the game icon stays
				// until the callback delivers the bitmap.
				Bitmap loadBitmap = asyncBitmapLoader.loadBitmap(holder.circleImage,list.get(position).cover_large,
						"C"+ list.get(position).circle_id,
						new AsyncBitmapLoader.ImageCallBack() {

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap imageDrawable) {
								// Position is final so the anonymous callback can capture it for
								// this comparison.
								if(((Integer)imageView.getTag()).intValue() ==position){
									imageView.setImageBitmap(imageDrawable);
								}
							}
						});
				if (loadBitmap == null || loadBitmap.isRecycled()) {
					//再次置空
					holder.circleImage.setImageBitmap(null);
					//加载创建游戏默认的圈子头像
					holder.circleImage.setImageResource(R.drawable.game_icon);
				} else {
					holder.circleImage.setImageBitmap(loadBitmap);
				}
			}else{
				//再次置空
				holder.circleImage.setImageBitmap(null);
				//加载创建游戏默认的圈子头像
				holder.circleImage.setImageResource(R.drawable.game_icon);
			}

		} else if (list.get(position).cate_id.equals("3")) {
			holder.circleImage.setImageResource(R.drawable.interest_icon);
		}
		
		holder.circleCateName.setText(list.get(position).circle_name);
		
		return convertView;
	}
	
	/**
	 * Fields are filled once per inflated row and reused on every later bind of that row.
	 */
	public class ViewHolder {
		RelativeLayout headLayout;
		TextView circleCateName;
		ImageView circleImage;
	}

}
