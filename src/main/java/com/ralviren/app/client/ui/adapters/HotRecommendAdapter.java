/*
 * Binds recommendation entries (ChatMsgEntity) to rows of a hot-recommend list, each showing a
 * type icon and name, time, target name, rules and content. The recommend_type field picks the row
 * form: "1" shows a member count and hides the target avatar, "0" shows the target user's avatar
 * and hides the count. Avatars load through the shared AsyncBitmapLoader, with a default icon
 * chosen by sex as fallback. The list can be swapped with setData, after which the caller must
 * refresh the view.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 
 * 推荐适配器
 * 
 * 
 */
public class HotRecommendAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChatMsgEntity> list;
	private AsyncBitmapLoader asyncBitmapLoader;

	public HotRecommendAdapter(Context context, ArrayList<ChatMsgEntity> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	/**
	 * Replaces the backing list without notifying observers, so callers call notifyDataSetChanged
	 * afterwards for the list to redraw.
	 */
	public void setData(ArrayList<ChatMsgEntity> list)
	{
		this.list=list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hot_recommend_item, null);
		}
		ImageView recTypeIcon = (ImageView) convertView
				.findViewById(R.id.msg_type_icon);
		ImageView recObjHeader = (ImageView) convertView
				.findViewById(R.id.target_icon);
		TextView recTypeName = (TextView) convertView
				.findViewById(R.id.msg_type_name);
		TextView recTime = (TextView) convertView.findViewById(R.id.msg_time);
		TextView recTargetName = (TextView) convertView
				.findViewById(R.id.target_name);
		TextView recTargetMumberCount = (TextView) convertView
				.findViewById(R.id.target_mumber_count);
		TextView recRlues = (TextView) convertView
				.findViewById(R.id.recommend_rules);
		TextView recContent = (TextView) convertView
				.findViewById(R.id.msg_content);
		ChatMsgEntity entity = list.get(position);
		// Only "1" and "0" are handled; any other recommend_type leaves the icon and visibilities
		// as the recycled row last had them.
		if (entity.recommend_type.equals("1")) {
			recObjHeader.setVisibility(View.GONE);
			recTargetMumberCount.setVisibility(View.VISIBLE);
			recTypeIcon.setImageResource(R.drawable.shareinterest);
		} else if (entity.recommend_type.equals("0")) {
			recTypeIcon.setImageResource(R.drawable.people_icon);
			recObjHeader.setVisibility(View.VISIBLE);
			recTargetMumberCount.setVisibility(View.GONE);
			// An avatar URL is needed to try loading; without one the default icon by sex is used
			// directly.
			if (!R_CommonUtils.isEmpty(entity.recommend_obj_header)) {
				// Keyed by "U" plus the recommended user's uid; a bitmap returned at once is
				// shown, otherwise the sex-based default is set until the callback replaces it.
				Bitmap bitmap = asyncBitmapLoader.loadHeader(recObjHeader, entity.recommend_obj_header,
						"U" + entity.recommend_uid,
						new AsyncBitmapLoader.ImageCallBack() {

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap imageDrawable) {
								imageView.setImageBitmap(imageDrawable);
							}
						});
				if (bitmap != null && !bitmap.isRecycled()) {
					recObjHeader.setImageBitmap(bitmap);
				} else {
					// Sex "1" selects the man icon; any other value, including an empty string,
					// selects the woman icon.
					if (entity.recommend_user_sex.equals("1")) {
						recObjHeader
								.setImageResource(R.drawable.default_man_icon);
					} else {
						recObjHeader
								.setImageResource(R.drawable.default_woman_icon);
					}
				}
			} else {
				if (entity.recommend_user_sex.equals("1")) {
					recObjHeader.setImageResource(R.drawable.default_man_icon);
				} else {
					recObjHeader
							.setImageResource(R.drawable.default_woman_icon);
				}
			}
		}
		recTypeName.setText(entity.recommend_type_name);
		recTime.setText(entity.recommend_time);
		recTargetName.setText(entity.recommend_obj_name);
		// The count text is filled on every row but is visible only on type "1" rows; the
		// people_num string is formatted with the member count.
		recTargetMumberCount.setText(R_CommonUtils.getString(context,
				R.string.people_num, entity.recommend_obj_mumbers));
		recRlues.setText(entity.recommend_rules);
		recContent.setText(entity.recommend_content);
		return convertView;
	}
}
