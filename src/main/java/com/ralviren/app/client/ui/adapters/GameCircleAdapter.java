/*
 * Binds Circle beans to rows of a game circle list, grouped under a header letter, with the member
 * count and a selection marker per row. Each row compares its headerChar only with the row just
 * before it, so grouping works only when circles sharing a headerChar sit next to each other in
 * the list. Views are looked up on every call rather than cached in a holder.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;

import java.util.ArrayList;

public class GameCircleAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<Circle> list;
	
	public GameCircleAdapter(Context context, ArrayList<Circle> list) {
		this.context = context;
		this.list = list;
	}
	
	// 设置动态数组的个数
	@Override
	public int getCount() {
		return list.size();
	}
	// 返回某一个位置的数据项
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	// 返回某一个数据项的id
	@Override
	public long getItemId(int position) {
		return position;
	}
	// 显示每一个Item项

	/**
	 * 
	 * <p>Description: 获取位置索引view</p>
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled row is rebound below with every view's
		// state reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.game_list_item, null);
		}
		
		RelativeLayout mLayout = (RelativeLayout)convertView.findViewById(R.id.header_char_layout);
		ImageView select = (ImageView)convertView.findViewById(R.id.selector);
		
		
		TextView header = (TextView)convertView.findViewById(R.id.header_char);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		
		
		//将游戏圈子首字母相同的圈子都设置到一起，显示区别于其他圈子分组，其中header.setVisibility的作用是 防止listView重复利用
		if(position!=0&&list.get(position).headerChar.equals(list.get(position-1).headerChar)){
			header.setVisibility(View.GONE);
			mLayout.setVisibility(View.GONE);
			
	     }else{
	    	header.setVisibility(View.VISIBLE);
	    	mLayout.setVisibility(View.VISIBLE);
				header.setText(list.get(position).headerChar);

	     }
		
		
		// Produces text such as "Name(12人)", with user_num printed as is.
		name.setText(list.get(position).circle_name
				+"("+list.get(position).user_num+"人"+")");
        
		if (list.get(position).isSelect) {
			select.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout stays the
			// same whether or not it is selected.
			select.setVisibility(View.INVISIBLE);
		}
		
		
		
		return convertView;
	}

	
}
