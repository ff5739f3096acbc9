/*
 * Shows a list of circles in a selection dialog and marks the one whose id matches the selection
 * saved through DataUtil under the "selectcircle" group. The gameOrFav mode picks which keys are
 * used: game-circle keys for 2, favourite-circle keys for 3. Tapping a row's icon saves that
 * circle's id and name under the same keys, then sends a broadcast carrying the id, the name and
 * the mode. Each row's icon background depends on whether the row is selected and whether its id
 * is "all". A cover image is loaded through the shared AsyncBitmapLoader.
 */
package com.ralviren.app.client.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.DataUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GameFavSelectDialogAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Circle> list;
	/**
	 * Id of the selected circle, read again on every getView call so the mark follows the most
	 * recently saved choice.
	 */
	private String circleId;
	/**
	 * Mode value: 2 uses the game-circle preference keys and 3 uses the favourite-circle keys. It
	 * is also sent in the click broadcast as isGameOrFav.
	 */
	private int gameOrFav;
	private AsyncBitmapLoader asyncBitmapLoader;

	public GameFavSelectDialogAdapter(Context context,
			ArrayList<Circle> list,int isgameOrFav) {
		this.context = context;
		this.list = list;
		this.gameOrFav=isgameOrFav;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.game_circle_dialog_item, null);
		}
		// Reading the saved id for each row means a newly saved selection appears on the next
		// redraw without the adapter holding any other state.
		switch(gameOrFav) {
		case 2:
			circleId=DataUtil.getStringXmlData(context, "selectcircle",
					"gamecircleid");
			DataUtil.getStringXmlData(context, "selectcircle",
					"gamecircleName");
			break;
		case 3:
			circleId=DataUtil.getStringXmlData(context, "selectcircle",
					"favcircleid");
			DataUtil.getStringXmlData(context, "selectcircle",
					"favcircleName");
			break;
		}
		ImageView circleIcon = (ImageView) convertView.findViewById(R.id.game_circle_icon);
		ImageView circleIcon1 = (ImageView) convertView.findViewById(R.id.game_circle_icon1);
		TextView circleName = (TextView) convertView.findViewById(R.id.game_circle_name);
		circleName.setText(list.get(position).circle_name);
		// A selected row shows the second icon view and a highlighted background. The "all" entry
		// has its own selected and unselected drawables.
		if (circleId.equals(list.get(position).circle_id)) {
			circleIcon1.setVisibility(View.VISIBLE);
			if(list.get(position).circle_id.equals("all")){
				circleIcon.setBackgroundResource(R.drawable.game_icon_all_selected);

			}
			else {
				circleIcon.setBackgroundResource(R.drawable.game_fav_circle_bg);
			}
		} else {
			circleIcon1.setVisibility(View.GONE);
			if(list.get(position).circle_id.equals("all")){
				circleIcon.setBackgroundResource(R.drawable.game_icon_all);

			}
			else {
				circleIcon.setBackgroundResource(R.drawable.game_icon_normal);
			}
		}
		// Only covers longer than 36 characters are downloaded; other rows keep just the
		// background drawable. The cache name is "gameC" plus the circle id, so id 12 gives
		// "gameC12".
		if(list.get(position).cover_small.length()>36)
		downLoadCircleImg(circleIcon, list.get(position).cover_small, "gameC"+list.get(position).circle_id);
		// A new listener is set on every getView call, so a recycled view always acts on the row
		// it currently shows.
		circleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (gameOrFav) {
				case 2:
					DataUtil.saveStringToXml(context, "selectcircle",
							"gamecircleid", list.get(position).circle_id);
					DataUtil.saveStringToXml(context, "selectcircle",
							"gamecircleName", list.get(position).circle_name);
					break;
				case 3:
					DataUtil.saveStringToXml(context, "selectcircle",
							"favcircleid", list.get(position).circle_id);
					DataUtil.saveStringToXml(context, "selectcircle",
							"favcircleName", list.get(position).circle_name);
					break;

				default:
					break;
				}

				// The broadcast is sent after the values are saved, so a receiver that reads the
				// stored keys sees the new choice. The intent also carries the id, name and mode
				// directly.
				Intent intent1 = new Intent();
				intent1.setAction("com.hyhd.game.circle.share.fresh");
				intent1.putExtra("circle_id", list.get(position).circle_id);
				intent1.putExtra("circle_name", list.get(position).circle_name);
				intent1.putExtra("isGameOrFav", gameOrFav);
				context.sendBroadcast(intent1);
			}
		});
		return convertView;
	}
	/**
	 * If loadBitmap returns a bitmap right away and it is not recycled, it is shown at once. The
	 * callback puts any image it later delivers on the view it is given.
	 */
	private void downLoadCircleImg(ImageView mHead,String avatar_big ,String fileName){
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(mHead, avatar_big, fileName,new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				 imageView.setImageBitmap(imageDrawable);
			}
		});
		if (bitmap != null && !bitmap.isRecycled()) {
			mHead.setImageBitmap(bitmap);
		}
	}
}
