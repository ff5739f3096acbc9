/*
 * Feeds an expandable list whose group titles come from groupArray and whose children are the
 * Circle lists in childArray at the same index. Groups at positions 2 and 3 get one extra trailing
 * child when they hold any circles. getChild returns null for that slot, and getChildView turns
 * the null into a "查看全部" row. A tap on that row posts a message to the handler, while a tap on a
 * circle row calls back into the context, which must be a TabCircle.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.ui.activities.TabCircle;

import java.util.ArrayList;

/**
 * 圈子频道的分组列表：好友圈、公会圈、学科圈、兴趣圈。
 * 学科圈、兴趣圈下列出用户的圈子，点击进入该圈子；末尾一项"查看全部"通过 handler 通知 TabCircle 打开全部列表
 */
public class TabCircleAdapter extends BaseExpandableListAdapter {

	/** 学科圈、兴趣圈在分组中的位置（与 TabCircle 中 groupArray 的顺序一致） */
	private static final int GROUP_GAME = 2;
	private static final int GROUP_INTEREST = 3;

	private Context context;
	private ArrayList<String> groupArray;
	private ArrayList<ArrayList<Circle>> childArray;
	private Handler handler;

	public TabCircleAdapter(Context context, ArrayList<String> groupArray, ArrayList<ArrayList<Circle>> childArray,
			Handler handler) {
		this.context = context;
		this.groupArray = groupArray;
		this.childArray = childArray;
		this.handler = handler;
	}

	/** 该分组是否在圈子后面加一项"查看全部" */
	private boolean hasShowAll(int groupPosition) {
		// An empty game or interest group gets no extra row, so it shows no children at all.
		return (groupPosition == GROUP_GAME || groupPosition == GROUP_INTEREST)
				&& childArray.get(groupPosition).size() > 0;
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: an interest group with 3 circles reports 4 children, the last being the extra
		// row.
		return childArray.get(groupPosition).size() + (hasShowAll(groupPosition) ? 1 : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<Circle> circles = childArray.get(groupPosition);
		// Positions past the real circles map to null, which getChildView reads as the extra row.
		return childPosition < circles.size() ? circles.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(groupArray.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		// Listeners are set again on every bind because the row may be recycled from another group
		// or position, and a stale listener would open the wrong circle.
		final Circle circle = (Circle) getChild(groupPosition, childPosition);
		if (circle == null) {
			name.setText("查看全部");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position 2 asks for all game circles; the only other group with this row is
					// 3, which asks for all interest circles.
					handler.sendEmptyMessage(groupPosition == GROUP_GAME ? TabCircle.SHOW_ALL_GAME_CIRCLES
							: TabCircle.SHOW_ALL_INTERST_CIRCLES);
				}
			});
		} else {
			name.setText(circle.circle_name);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Circle rows in groups 0 and 1 get a listener that does nothing.
					if (groupPosition == GROUP_GAME) {
						((TabCircle) context).startGameCircle(circle);
					} else if (groupPosition == GROUP_INTEREST) {
						((TabCircle) context).startInterestCircleDetail(circle);
					}
				}
			});
		}
		return convertView;
	}
}
