/*
 * Lists special cards, each with a title and a claim button whose look and enabled state come from
 * isDelCard, all_fetch_flag and tempMark. Tapping the button sends a NetworkAsyncTask request
 * carrying the card's id. On success the card's all_fetch_flag is cleared and the list is redrawn,
 * so the button then shows as claimed and disabled. On an exception the result's statusDesc
 * appears in a toast. A helper dialog shows a message with a card number and can copy that number.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.SpecilCard;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetMessageStatus;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class GameSpecilCardAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SpecilCard> list;

	public GameSpecilCardAdapter(Context context,ArrayList<SpecilCard> list) {
		this.context=context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.game_specil_card_list_item, null);
		}
		TextView cardTitle=(TextView)convertView.findViewById(R.id.card_title);
		TextView spacCard=(TextView)convertView.findViewById(R.id.card_status);
		cardTitle.setText(list.get(position).card_title);
		// The click listener reads the row index from this tag, so the request targets the row
		// this view currently displays.
		spacCard.setTag(position);
		spacCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getACard((Integer) v.getTag());
			}
		});
		// A deleted card takes priority over the other flags: its button is grey and disabled.
		if(list.get(position).isDelCard){
			spacCard.setBackgroundResource(R.drawable.common_gray_btn_nor);
			spacCard.setText("结束");
			spacCard.setEnabled(false);
		}else{
             if(list.get(position).all_fetch_flag){//数量还够
            	 // tempMark gives a one-time claimed look. It is cleared here, so the next redraw
            	 // of this row shows the normal claim button again.
            	 if(list.get(position).tempMark){
            	    spacCard.setBackgroundResource(R.drawable.orange_small_button_selector);
            	    spacCard.setText("已领");
            	    list.get(position).tempMark=false;
            	 }else{
            		 spacCard.setBackgroundResource(R.drawable.red_small_button_selector);
             	    spacCard.setText("领取");
             	    spacCard.setEnabled(true);
            	 }
             }else{
        	    // A false all_fetch_flag means the card has been claimed, and this is the state a
        	    // successful getACard request produces.
        	    spacCard.setBackgroundResource(R.drawable.orange_small_button_selector);
        	    spacCard.setText("已领");
        	    spacCard.setEnabled(false);
             }
		}

		return convertView;
	}
	public void setSpacCard(){
		
		
	}
	private void getACard(final int position){
		API_GetMessageStatus getCard =new API_GetMessageStatus();
		getCard.id=list.get(position).id;
		NetworkAsyncTask mNetworkAsyncTask=new NetworkAsyncTask(context, 127, getCard, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onResult(Object result) {
				// Clearing the flag and calling notifyDataSetChanged makes getView redraw this row
				// as claimed and disabled.
				list.get(position).all_fetch_flag = false;
				notifyDataSetChanged();
			}
			
			@Override
			public void onException(API_Result result) {
				// On an error only a toast appears, and the row's flags are unchanged, so the
				// button can still be tapped.
				Toast.makeText(context, result.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, context.getString(R.string.loading_doing), true);
		mNetworkAsyncTask.execute();
	}

	/**
	 * The dialog text is the content followed by a line break and the card number. The positive
	 * listener copies cardNo through R_CommonUtils.copy, and the negative listener does nothing.
	 */
	private void showDialog(String content, final String cardNo) {
		AlertCustomDialog mAlertCustomDialog = new AlertCustomDialog(context,
				content + "\n" + cardNo, context.getString(R.string.ok_btn),
				context.getString(R.string.copy_btn), new AlertCustomDialog.PositiveListener() {
			@Override
					public void onSureClick() {
				R_CommonUtils.copy(cardNo, context);
			}
				}, new AlertCustomDialog.NegativeListener() {
			@Override
					public void onCancleClick() {
			}
				});
		mAlertCustomDialog.show();
			}
}
