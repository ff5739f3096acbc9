/*
 * Binds a two-level list of circle groups and their child circles to an expandable list, and turns
 * taps on each row's selector into a multi-choice selection. The selection is kept in two places:
 * the isSelect and isShareToCirSelect flags on the beans passed in, and the static lists on
 * PubSelectCirclesActivity that collect the chosen ids and names. Group 0 acts as a select-all
 * entry. When the list of partly chosen group names reaches one less than the group count, the
 * name lists shrink to group 0's name alone. Any later tap first expands them back into the
 * explicit per-group set and then applies the tap. Each click handler ends with
 * notifyDataSetChanged, so the rows are rebound from the updated flags.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.CircleSelector;
import com.ralviren.app.client.ui.activities.PubSelectCirclesActivity;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class PubSelectCircleAdapter extends BaseExpandableListAdapter{
	/**
	 * groupArray and childArray are parallel: childArray.get(i) holds the children of
	 * groupArray.get(i), so both must keep the same length and order, because every lookup indexes
	 * both with the same group position.
	 */
	private ArrayList<CircleSelector> groupArray;
	private ArrayList<ArrayList<Circle>> childArray;
	private Context context;
	
	/**
	 * Overwritten each time a row is bound, so each holds the icon of the row bound most recently;
	 * the click handlers never read these fields.
	 */
	private ImageView groupiconSelector;
	private ImageView childIconSelector;
	ImageView iconArrow;
	
	/**
	 * Stores the caller's list objects themselves, so flag changes made here are seen by the
	 * caller, and the caller's changes show after notifyDataSetChanged.
	 */
	public PubSelectCircleAdapter(Context context, ArrayList<CircleSelector> groupArray, ArrayList<ArrayList<Circle>> childArray) {
		this.context = context;
		this.groupArray = groupArray;
		this.childArray = childArray;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException for positions outside the lists.
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the position, which is why hasStableIds returns false.
		return childPosition;
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled row; a recycled row keeps its old icon and
			// listener until they are reset below.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_circle_group_child_item, null);
		}
		childIconSelector = (ImageView)convertView.findViewById(R.id.id_share_selector);
		RelativeLayout relImage = (RelativeLayout)convertView.findViewById(R.id.rel_img);
		
		// A child shows as checked if its whole group is selected or if it is selected on its own;
		// for example, once a group's isSelect is set, each of its children shows checked whatever
		// its own flag is.
		if (groupArray.get(groupPosition).isSelect){
			childIconSelector.setBackgroundResource(R.drawable.select);
		}else if(childArray.get(groupPosition).get(childPosition).isShareToCirSelect){
			childIconSelector.setBackgroundResource(R.drawable.select);
		}else{
			childIconSelector.setBackgroundResource(R.drawable.select_normal);
		}
		// The listener captures this bind's positions and replaces any listener left on the
		// recycled row by an earlier bind.
		relImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If select-all is on, the handler first rebuilds the explicit selection it stands
				// for: id "1", COMMUNE_CIRCLE_ID when a "公会圈" group exists, every child id, and
				// every group name. The "学科圈" and "兴趣圈" children are also flagged and listed, so
				// the toggle below removes just the tapped child.
				if (groupArray.get(0).isSelect){
					PubSelectCirclesActivity.selectNameArray2.clear();
					PubSelectCirclesActivity.selectNameArray.clear();
					PubSelectCirclesActivity.selectIdArray.clear();
					PubSelectCirclesActivity.selectGameNameArray.clear();
					PubSelectCirclesActivity.selectFavNameArray.clear();
					PubSelectCirclesActivity.selectIdArray.add("1");
					for (int i=0; i < groupArray.size(); i++){
						// Groups are matched by exact string equality, so these literals must
						// equal the circle_name values the groups carry.
						if (groupArray.get(i).circle_name.equals("公会圈")){
							PubSelectCirclesActivity.selectIdArray.add(PubSelectCirclesActivity.COMMUNE_CIRCLE_ID);
						}
						if (groupArray.get(i).circle_name.equals("学科圈")){
							for (int j=0; j < childArray.get(i).size(); j++){
								childArray.get(i).get(j).isShareToCirSelect = true;
								PubSelectCirclesActivity.selectGameNameArray.add(childArray.get(i).get(j).circle_name);
							}
						}
						if (groupArray.get(i).circle_name.equals("兴趣圈")){
							for (int j=0; j < childArray.get(i).size(); j++){
								childArray.get(i).get(j).isShareToCirSelect = true;
								PubSelectCirclesActivity.selectFavNameArray.add(childArray.get(i).get(j).circle_name);
							}
						}
						for (int j=0; j < childArray.get(i).size(); j++){
							PubSelectCirclesActivity.selectIdArray.add(childArray.get(i).get(j).circle_id);
						}
						PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(i).circle_name);
						PubSelectCirclesActivity.selectNameArray.add(groupArray.get(i).circle_name);
					}
					// The loop also added group 0's own name; these lines take it back out, so the
					// name lists hold only the other groups.
					PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(0).circle_name);
					PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(0).circle_name);
				}
				// Select-all is cleared whatever the tap does; it is set again below only if the
				// tap completes the selection.
				groupArray.get(0).isSelect = false;
				
				/** 学科圈 子 item 的处理 **/
				if(groupArray.get(groupPosition).circle_name.equals("学科圈")){
					// Deselecting a child means its group is no longer whole, so the group leaves
					// selectNameArray. It leaves selectNameArray2 only once no "学科圈" child name is
					// left in selectGameNameArray.
					if (childArray.get(groupPosition).get(childPosition).isShareToCirSelect){
						groupArray.get(groupPosition).isSelect = false;
						childArray.get(groupPosition).get(childPosition).isShareToCirSelect = false;
						PubSelectCirclesActivity.selectGameNameArray.remove(childArray.get(groupPosition).get(childPosition).circle_name);
						PubSelectCirclesActivity.selectIdArray.remove(childArray.get(groupPosition).get(childPosition).circle_id);
						PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(groupPosition).circle_name);
						if (PubSelectCirclesActivity.selectGameNameArray.size() < 1 ){
							PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(groupPosition).circle_name);
						}
					}else{
						// Selecting a child marks its group as partly chosen. Once
						// selectGameNameArray holds as many names as the group has children, the
						// group counts as whole; with three children, the third selected child
						// makes both sizes 3.
						childArray.get(groupPosition).get(childPosition).isShareToCirSelect = true;
						PubSelectCirclesActivity.selectGameNameArray.add(childArray.get(groupPosition).get(childPosition).circle_name);
						PubSelectCirclesActivity.selectIdArray.add(childArray.get(groupPosition).get(childPosition).circle_id);
						if (!PubSelectCirclesActivity.selectNameArray2.contains(groupArray.get(groupPosition).circle_name)){
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(groupPosition).circle_name);
						}
						if (childArray.get(groupPosition).size() == PubSelectCirclesActivity.selectGameNameArray.size()){
							groupArray.get(groupPosition).isSelect = true;
							if (!PubSelectCirclesActivity.selectNameArray.contains(groupArray.get(groupPosition).circle_name)){
								PubSelectCirclesActivity.selectNameArray.add(groupArray.get(groupPosition).circle_name);
							}
							
							// When the partly chosen list covers every group but group 0 (four
							// names with five groups), the selection collapses into select-all:
							// group 0 is flagged and both name lists hold only its name, while the
							// gathered ids stay as they are.
							if (PubSelectCirclesActivity.selectNameArray2.size() == (groupArray.size() -1)){
								groupArray.get(0).isSelect = true;
								PubSelectCirclesActivity.selectNameArray2.clear();
								PubSelectCirclesActivity.selectNameArray.clear();
								PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(0).circle_name);
								PubSelectCirclesActivity.selectNameArray.add(groupArray.get(0).circle_name);
							}
						}
					}
				}
				
				/** 兴趣圈 子 item 的处理 **/
				if (groupArray.get(groupPosition).circle_name.equals("兴趣圈")){
					// Same toggle as the "学科圈" branch, with the child names tracked in
					// selectFavNameArray instead.
					if (childArray.get(groupPosition).get(childPosition).isShareToCirSelect){
						groupArray.get(groupPosition).isSelect = false;
						childArray.get(groupPosition).get(childPosition).isShareToCirSelect = false;
						PubSelectCirclesActivity.selectFavNameArray.remove(childArray.get(groupPosition).get(childPosition).circle_name);
						PubSelectCirclesActivity.selectIdArray.remove(childArray.get(groupPosition).get(childPosition).circle_id);
						PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(groupPosition).circle_name);
						if (PubSelectCirclesActivity.selectFavNameArray.size() < 1){
							PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(groupPosition).circle_name);
						}
					}else{
						childArray.get(groupPosition).get(childPosition).isShareToCirSelect = true;
						PubSelectCirclesActivity.selectFavNameArray.add(childArray.get(groupPosition).get(childPosition).circle_name);
						PubSelectCirclesActivity.selectIdArray.add(childArray.get(groupPosition).get(childPosition).circle_id);
						if (!PubSelectCirclesActivity.selectNameArray2.contains(groupArray.get(groupPosition).circle_name)){
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(groupPosition).circle_name);
						}
						if (childArray.get(groupPosition).size() == PubSelectCirclesActivity.selectFavNameArray.size()){
							groupArray.get(groupPosition).isSelect = true;
							if (!PubSelectCirclesActivity.selectNameArray.contains(groupArray.get(groupPosition).circle_name)){
								PubSelectCirclesActivity.selectNameArray.add(groupArray.get(groupPosition).circle_name);
							}
							
							if (PubSelectCirclesActivity.selectNameArray2.size() == (groupArray.size() -1)){
								groupArray.get(0).isSelect = true;
								PubSelectCirclesActivity.selectNameArray2.clear();
								PubSelectCirclesActivity.selectNameArray.clear();
								PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(0).circle_name);
								PubSelectCirclesActivity.selectNameArray.add(groupArray.get(0).circle_name);
							}
						}
					}
				}
				// Rebinds all rows so the icons follow the changed flags, including the other
				// children of the same group and the select-all row.
				notifyDataSetChanged();
			}
		});
		TextView name  = (TextView)convertView.findViewById(R.id.name);
		// The label is the circle name, with user_num appended in brackets when
		// R_CommonUtils.isEmpty reports it non-empty: name "A" with num "12" gives "A(12)".
		String num = childArray.get(groupPosition).get(childPosition).user_num;
		if (R_CommonUtils.isEmpty(num)){
			name.setText(childArray.get(groupPosition).get(childPosition).circle_name);
		}else{
			name.setText(childArray.get(groupPosition).get(childPosition).circle_name + "(" + num + ")");
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_circle_group_item, null);
		}
		groupiconSelector = (ImageView)convertView.findViewById(R.id.id_share_selector);
		RelativeLayout relImage = (RelativeLayout)convertView.findViewById(R.id.rel_img);
		// Unlike a child row, the group icon depends only on the group's own flag.
		if(groupArray.get(groupPosition).isSelect){
			groupiconSelector.setBackgroundResource(R.drawable.select);
		}else {
			groupiconSelector.setBackgroundResource(R.drawable.select_normal);
		}
		
		// The arrow's visibility and image are set near the end of this method, after the
		// listener.
		iconArrow = (ImageView)convertView.findViewById(R.id.id_share_arrow);
		relImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping any group other than select-all while select-all is on first expands
				// select-all into the explicit ids and names, as the child handler does, but sets
				// no flags here. The tapped group's own isSelect then decides the toggle below.
				if (groupPosition!=0) {
					if (groupArray.get(0).isSelect){
						groupArray.get(0).isSelect = false;
						PubSelectCirclesActivity.selectNameArray2.clear();
						PubSelectCirclesActivity.selectNameArray.clear();
						PubSelectCirclesActivity.selectIdArray.clear();
						PubSelectCirclesActivity.selectGameNameArray.clear();
						PubSelectCirclesActivity.selectFavNameArray.clear();
						PubSelectCirclesActivity.selectIdArray.add("1");
						for (int i=0; i < groupArray.size(); i++){
							if (groupArray.get(i).circle_name.equals("公会圈")){
								PubSelectCirclesActivity.selectIdArray.add(PubSelectCirclesActivity.COMMUNE_CIRCLE_ID);
							}
							for (int j=0; j < childArray.get(i).size(); j++){
								PubSelectCirclesActivity.selectIdArray.add(childArray.get(i).get(j).circle_id);
								if (groupArray.get(i).circle_name.equals("学科圈")){
									PubSelectCirclesActivity.selectGameNameArray.add(childArray.get(i).get(j).circle_name);
								}
								if (groupArray.get(i).circle_name.equals("兴趣圈")){
									PubSelectCirclesActivity.selectFavNameArray.add(childArray.get(i).get(j).circle_name);
								}
							}
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(i).circle_name);
							PubSelectCirclesActivity.selectNameArray.add(groupArray.get(i).circle_name);
						}
						PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(0).circle_name);
						PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(0).circle_name);
					}
				}
				// Tapping select-all while it is on clears every flag and every list. Otherwise
				// every group and child is flagged, all ids are gathered, and the name lists hold
				// only group 0's name. selectGameNameArray and selectFavNameArray are not filled
				// in that case; they are filled when select-all is later expanded.
				if (groupPosition == 0) {
					if (groupArray.get(groupPosition).isSelect){	
						for (int i=0; i<groupArray.size(); i++){
							groupArray.get(i).isSelect = false;
							for (int j=0; j < childArray.get(i).size(); j++){
								childArray.get(i).get(j).isShareToCirSelect = false;
							}
						}
						PubSelectCirclesActivity.selectNameArray2.clear();
						PubSelectCirclesActivity.selectNameArray.clear();
						PubSelectCirclesActivity.selectIdArray.clear();
						PubSelectCirclesActivity.selectGameNameArray.clear();
						PubSelectCirclesActivity.selectFavNameArray.clear();
					}else{
						PubSelectCirclesActivity.selectIdArray.add("1");
						for (int i=0; i< groupArray.size(); i++){
							groupArray.get(i).isSelect = true;
							if (groupArray.get(i).circle_name.equals("公会圈")){
								PubSelectCirclesActivity.selectIdArray.add(PubSelectCirclesActivity.COMMUNE_CIRCLE_ID);
							}
							for (int j=0; j < childArray.get(i).size(); j++){
								childArray.get(i).get(j).isShareToCirSelect = true;
								PubSelectCirclesActivity.selectIdArray.add(childArray.get(i).get(j).circle_id);
							}
						}
						PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(0).circle_name);
						PubSelectCirclesActivity.selectNameArray.add(groupArray.get(0).circle_name);
					}
				}
				
				/** 第二组（id 为 "1"）的处理 **/
				if (groupPosition == 1){
					// Group 1 stands for id "1": toggling it only adds or removes that id and the
					// group's name, without touching child flags.
					if (groupArray.get(groupPosition).isSelect){
						groupArray.get(groupPosition).isSelect = false;
						PubSelectCirclesActivity.selectIdArray.remove("1");
						PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(groupPosition).circle_name);
						
					}else{
						groupArray.get(groupPosition).isSelect = true;
						PubSelectCirclesActivity.selectIdArray.add("1");
						PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectNameArray.add(groupArray.get(groupPosition).circle_name);
						
						// Reaching one less than the group count collapses the selection into
						// select-all, as in the child handler.
						if (PubSelectCirclesActivity.selectNameArray2.size() == (groupArray.size() -1)){
							groupArray.get(0).isSelect = true;
							PubSelectCirclesActivity.selectNameArray2.clear();
							PubSelectCirclesActivity.selectNameArray.clear();
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(0).circle_name);
							PubSelectCirclesActivity.selectNameArray.add(groupArray.get(0).circle_name);
						}
					}
				}
				
				/** 公会圈 的处理 **/
				if (groupArray.get(groupPosition).circle_name.equals("公会圈")){
					// The "公会圈" group toggles the single COMMUNE_CIRCLE_ID and its name; it can
					// complete select-all the same way.
					if (groupArray.get(groupPosition).isSelect){
						groupArray.get(groupPosition).isSelect = false;
						PubSelectCirclesActivity.selectIdArray.remove(PubSelectCirclesActivity.COMMUNE_CIRCLE_ID);
						PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(groupPosition).circle_name);
					}else {
						groupArray.get(groupPosition).isSelect = true;
						PubSelectCirclesActivity.selectIdArray.add(PubSelectCirclesActivity.COMMUNE_CIRCLE_ID);
						PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectNameArray.add(groupArray.get(groupPosition).circle_name);
						
						if (PubSelectCirclesActivity.selectNameArray2.size() == (groupArray.size() -1)){
							groupArray.get(0).isSelect = true;
							PubSelectCirclesActivity.selectNameArray2.clear();
							PubSelectCirclesActivity.selectNameArray.clear();
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(0).circle_name);
							PubSelectCirclesActivity.selectNameArray.add(groupArray.get(0).circle_name);
						}
					}
				}
				/** 学科圈 的处理 **/
				if (groupArray.get(groupPosition).circle_name.equals("学科圈")){
					// Whole-group toggle for "学科圈": deselecting clears every child flag, removes
					// each child id and empties selectGameNameArray. Selecting flags and adds
					// every child. The contains checks keep the group name from being listed twice
					// when some children were already chosen.
					if (groupArray.get(groupPosition).isSelect){
						groupArray.get(groupPosition).isSelect = false;
						for (int i=0; i < childArray.get(groupPosition).size(); i++){
							childArray.get(groupPosition).get(i).isShareToCirSelect = false;
							PubSelectCirclesActivity.selectIdArray.remove(childArray.get(groupPosition).get(i).circle_id);
						}
						PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectGameNameArray.clear();
					}else {
						groupArray.get(groupPosition).isSelect = true;
						for (int i=0; i < childArray.get(groupPosition).size(); i++){
							childArray.get(groupPosition).get(i).isShareToCirSelect = true;
							PubSelectCirclesActivity.selectIdArray.add(childArray.get(groupPosition).get(i).circle_id);
							PubSelectCirclesActivity.selectGameNameArray.add(childArray.get(groupPosition).get(i).circle_name);
						}
						if (!PubSelectCirclesActivity.selectNameArray2.contains(groupArray.get(groupPosition).circle_name)){
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(groupPosition).circle_name);
						}
						if (!PubSelectCirclesActivity.selectNameArray.contains(groupArray.get(groupPosition).circle_name)){
							PubSelectCirclesActivity.selectNameArray.add(groupArray.get(groupPosition).circle_name);
						}
						
						if (PubSelectCirclesActivity.selectNameArray2.size() == (groupArray.size() -1)){
							groupArray.get(0).isSelect = true;
							PubSelectCirclesActivity.selectNameArray2.clear();
							PubSelectCirclesActivity.selectNameArray.clear();
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(0).circle_name);
							PubSelectCirclesActivity.selectNameArray.add(groupArray.get(0).circle_name);
						}
					}
				}
				
				/** 兴趣圈 的处理 **/
				if (groupArray.get(groupPosition).circle_name.equals("兴趣圈")){
					// Same whole-group toggle as "学科圈" above, with the child names kept in
					// selectFavNameArray.
					if (groupArray.get(groupPosition).isSelect){
						groupArray.get(groupPosition).isSelect = false;
						for (int i=0; i < childArray.get(groupPosition).size(); i++){
							childArray.get(groupPosition).get(i).isShareToCirSelect = false;
							PubSelectCirclesActivity.selectIdArray.remove(childArray.get(groupPosition).get(i).circle_id);
						}
						PubSelectCirclesActivity.selectNameArray.remove(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectNameArray2.remove(groupArray.get(groupPosition).circle_name);
						PubSelectCirclesActivity.selectFavNameArray.clear();
					}else {
						groupArray.get(groupPosition).isSelect = true;
						for (int i=0; i < childArray.get(groupPosition).size(); i++){
							childArray.get(groupPosition).get(i).isShareToCirSelect = true;
							PubSelectCirclesActivity.selectIdArray.add(childArray.get(groupPosition).get(i).circle_id);
							PubSelectCirclesActivity.selectFavNameArray.add(childArray.get(groupPosition).get(i).circle_name);
						}
						
						if (!PubSelectCirclesActivity.selectNameArray2.contains(groupArray.get(groupPosition).circle_name)){
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(groupPosition).circle_name);
						}
						if (!PubSelectCirclesActivity.selectNameArray.contains(groupArray.get(groupPosition).circle_name)){
							PubSelectCirclesActivity.selectNameArray.add(groupArray.get(groupPosition).circle_name);
						}
						
						if (PubSelectCirclesActivity.selectNameArray2.size() == (groupArray.size() -1)){
							groupArray.get(0).isSelect = true;
							PubSelectCirclesActivity.selectNameArray2.clear();
							PubSelectCirclesActivity.selectNameArray.clear();
							PubSelectCirclesActivity.selectNameArray2.add(groupArray.get(0).circle_name);
							PubSelectCirclesActivity.selectNameArray.add(groupArray.get(0).circle_name);
						}
					}
				}
				notifyDataSetChanged();
			}
		});
		// The arrow is hidden for the first two groups and for "公会圈". It is shown for the two
		// groups with children, where isArrow3 or isArrow4 picks the down or right image. Each
		// case sets visibility explicitly because recycled rows carry over the previous setting.
		if (groupPosition == 0) {
			iconArrow.setVisibility(View.GONE);
		}
		if (groupPosition == 1) {
			iconArrow.setVisibility(View.GONE);
		}
		
		if (groupArray.get(groupPosition).circle_name.equals("公会圈")){
			iconArrow.setVisibility(View.GONE);
		}
		
		if (groupArray.get(groupPosition).circle_name.equals("学科圈")){
			iconArrow.setVisibility(View.VISIBLE);
			
			if (groupArray.get(groupPosition).isArrow3){
				iconArrow.setBackgroundResource(R.drawable.arrow_down);
			}else{
				iconArrow.setBackgroundResource(R.drawable.arrow_right);
			}
		}
		if (groupArray.get(groupPosition).circle_name.equals("兴趣圈")){
			iconArrow.setVisibility(View.VISIBLE);
			if (groupArray.get(groupPosition).isArrow4){
				iconArrow.setBackgroundResource(R.drawable.arrow_down);
			}else{
				iconArrow.setBackgroundResource(R.drawable.arrow_right);
			}
		}
		TextView name = (TextView)convertView.findViewById(R.id.name);
		name.setText(groupArray.get(groupPosition).circle_name);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not stay with an item when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row reports itself selectable; the selection itself is driven by the click
		// listener on the icon area.
		return true;
	}

}
