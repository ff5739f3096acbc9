/*
 * Lists claimed cards, each row showing its title and a fixed "已领" button. Tapping the button
 * opens a dialog with the title and card number, whose positive action copies the number. Every
 * row is shown as claimed, whatever the card's data.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.SpecilCard;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 已领取的专属卡（历史）列表：点击"已领"显示卡号，可复制
 */
public class GameSpecilCardHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SpecilCard> list;

	public GameSpecilCardHistoryAdapter(Context context, ArrayList<SpecilCard> list) {
		this.context = context;
		this.list = list;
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
			// Inflated with a null parent, so the row root's layout params from XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.game_specil_card_list_item, null);
		}
		TextView cardTitle = (TextView) convertView.findViewById(R.id.card_title);
		TextView cardStatus = (TextView) convertView.findViewById(R.id.card_status);
		final SpecilCard card = list.get(position);
		cardTitle.setText(card.card_title);
		// Background, text and listener are reset on every call because rows are recycled, and the
		// new listener captures this row's card.
		cardStatus.setBackgroundResource(R.drawable.orange_small_button_selector);
		cardStatus.setText("已领");
		cardStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(card.card_title, card.card_num_content);
			}
		});
		return convertView;
	}

	private void showDialog(String content, final String cardNo) {
		// The message joins title and number with a newline; the positive listener copies cardNo
		// through R_CommonUtils.copy, and the other listener is null.
		new AlertCustomDialog(context, content + "\n" + cardNo, context.getString(R.string.ok_btn),
				context.getString(R.string.copy_btn), new AlertCustomDialog.PositiveListener() {
					@Override
					public void onSureClick() {
						R_CommonUtils.copy(cardNo, context);
					}
				}, null).show();
	}
}
