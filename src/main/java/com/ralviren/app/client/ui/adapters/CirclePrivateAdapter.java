/*
 * Lists circles with a toggle button that shows whether each one is public or private, and turns
 * taps on that button into messages for the caller's handler, which decides what the change does.
 * The list is read by reference and is never modified here.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class CirclePrivateAdapter extends BaseAdapter{
	
	private ArrayList<Circle> mCircles;
	private Context context;
	private Handler handler;
	
	public CirclePrivateAdapter(Context context,ArrayList<Circle> mCircles,Handler handler){
		this.context = context;
		this.mCircles = mCircles;
		this.handler = handler;
	}
	
	public int getCount() {
		return mCircles.size();
	}

	public Object getItem(int position) {
		return mCircles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.settings_circles_expandable_item_layout, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.settings_circles_expandable_item_name);
		final Button select = (Button) convertView.findViewById(R.id.settings_circles_expandable_item_selected);
		
		// Type "1" shows the public label with the off switch, and type "2" shows the private
		// label with the on switch.
		if("1".equals(mCircles.get(position).type)){
			select.setText(R.string.public_tip);
			select.setBackgroundResource(R.drawable.switch_off);
		}else if("2".equals(mCircles.get(position).type)){
			select.setText(R.string.private_tip);
			select.setBackgroundResource(R.drawable.switch_on);
		}
		
		String name = mCircles.get(position).circle_name;
		title.setText(name);
		
		// The listener is set on every call so that a recycled button reports the position it now
		// shows.
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 1;
				message.arg1 = position;
				
				// arg2 asks for the opposite type: the public label sends 2, the private label
				// sends 1, and any other text leaves arg2 at 0, while arg1 carries the row
				// position.
				if(select.getText().toString().equals(R_CommonUtils.getString(context, R.string.public_tip))){
					message.arg2 = 2;
				}else if(select.getText().toString().equals(R_CommonUtils.getString(context, R.string.private_tip))){
					message.arg2 = 1;
				}
				handler.sendMessage(message);
			}
		});
		
		return convertView;
	}
}
