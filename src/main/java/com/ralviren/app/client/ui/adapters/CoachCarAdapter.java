/*
 * Binds a list of CoachCar beans to list rows. Each row view is inflated once, and its child views
 * are cached in a ViewHolder kept in the view's tag. Callers pass the list through the constructor
 * or setData, and the user's position through setCurrentCoordinate. getView reads both whenever a
 * row is bound, so new values show only after rows are redrawn. A row shows a rounded photo, a sex
 * icon, a shortened description, the car model, the distance, the rating and the price. Its button
 * opens a booking page for the coach's car when the current user is logged in, and the login
 * screen otherwise.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.CoachCar;
import com.ralviren.app.client.ui.activities.Login;
import com.ralviren.app.client.ui.activities.WebBrowser;
import com.ralviren.app.client.ui.activities.ZDMBaseActivity;
import com.ralviren.app.client.ui.views.RoundedImageView;
import com.ralviren.app.client.ui.views.RoundedTransformationBuilder;

import java.util.ArrayList;

public class CoachCarAdapter extends BaseAdapter {

	private ZDMBaseActivity context;
	private ArrayList<CoachCar> coachCarList;
	/**
	 * Reassigned on every getView call, so it refers to the row being bound only during that call.
	 */
	private ViewHolder mHolder;
	/**
	 * Built once and shared by every Picasso load: 30dp rounded corners, a 2dp white border, not
	 * oval.
	 */
	private final Transformation mTransformation;
	private Handler handler;
	/**
	 * Both coordinates stay 0.0 until setCurrentCoordinate is called, and every distance is
	 * measured from them.
	 */
	private double currentLatitude;
	private double currentLongitude;
	
	/**
	 * Only swaps the list reference; rows change after the caller triggers a redraw such as
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<CoachCar> list) {
		this.coachCarList = list;
	}
	public CoachCarAdapter(ZDMBaseActivity context, ArrayList<CoachCar> list) {
		this.context = context;
		coachCarList = list;
		mTransformation = new RoundedTransformationBuilder()
						.cornerRadiusDp(30f)
						.borderColor(Color.WHITE)
						.borderWidthDp(2f)
						.oval(false).build();
	}
	public void setCurrentCoordinate(double latitude,double longitude) {
		this.currentLatitude = latitude;
		this.currentLongitude = longitude;
	}
	public int getCount() {
		return coachCarList.size();
	}

	public Object getItem(int position) {
		return coachCarList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row already carries its ViewHolder in the tag, so findViewById runs once per
		// inflated view rather than once per bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.coach_car_item_layout, null);
			mHolder = new ViewHolder();
			mHolder.head = (RoundedImageView) convertView.findViewById(R.id.userPhoto);
			mHolder.sex = (ImageView) convertView.findViewById(R.id.userSex);
			mHolder.name = (TextView) convertView.findViewById(R.id.userNickname);
			mHolder.addButton = (TextView) convertView.findViewById(R.id.submitOrder);
			mHolder.description = (TextView) convertView.findViewById(R.id.description);
			mHolder.coachCarModelName = (TextView)convertView.findViewById(R.id.coachCarModelName);
			mHolder.address = (TextView)convertView.findViewById(R.id.coachAddress);
			mHolder.distance = (TextView) convertView.findViewById(R.id.coachDistance);
			mHolder.coachRatingbar = (RatingBar) convertView.findViewById(R.id.coachRatingbar);
			mHolder.price = (TextView) convertView.findViewById(R.id.coachPrice);
			mHolder.coachScore = (TextView) convertView.findViewById(R.id.coachScore);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final CoachCar coach = coachCarList.get(position);
		
		mHolder.head.setTag(coach.getUser_photo());
		// Clearing the bitmap first stops a recycled row from showing the previous coach's photo
		// while the new load is pending.
		mHolder.head.setImageBitmap(null);
		Log.i("AAA", "sex = " + coach.getSex());
		if(coach.getSex() == 1) {
			mHolder.sex.setImageResource(R.drawable.man_icon);
		} else {
			mHolder.sex.setImageResource(R.drawable.woman_icon);
		}
		if (coach.getUser_photo() != null) {
			Log.i("AAA", "photo = " + coach.getUser_photo());
			Picasso.with(context).load(coach.getUser_photo()).fit()
					.transform(mTransformation).into(mHolder.head);
		} else {
			// Cancelling stops a load started earlier for this recycled view from later filling it
			// with another coach's photo.
			Picasso.with(context).cancelRequest(mHolder.head);
			if(coach.getSex() == 1) {
				mHolder.sex.setImageResource(R.drawable.man_icon);
			} else {
				mHolder.sex.setImageResource(R.drawable.woman_icon);
			}
		}
		mHolder.name.setText(coach.getRealName());
		if(coach.getDescription() != null) {
			// Descriptions over 150 characters keep the first 150 plus "..."; one of exactly 150
			// is shown whole.
			if(coach.getDescription().length() > 150) {
				String temp = coach.getDescription().substring(0,150);
				mHolder.description.setText(temp+"...");
			} else {
				mHolder.description.setText(coach.getDescription());
			}
		} else {
			mHolder.description.setText("");
		}
		mHolder.coachCarModelName.setText(coach.getBrandName()+" "+coach.getModel_number()+" "+coach.getGearString());
		mHolder.address.setText(coach.getAddress());
		
		double distance = coach.getDistance(currentLatitude, currentLongitude);
		String distanceText;
		// Distance is in meters: 2345 becomes "2.3公里", while 999.7 becomes "999米" because the int
		// cast truncates.
		if(distance >= 1000) {
			distanceText = String.format("%.1f", distance/1000)+"公里";
		} else {
			distanceText = (int)distance+"米";
		}
		mHolder.distance.setText("距我"+distanceText);
		
		mHolder.coachRatingbar.setRating(coach.getScore());
		mHolder.coachScore.setText(coach.getScore()+"分  "+coach.getTotalComments()+"人评价");
		// A price of 0 or less shows the not-quoted label, and the button switches to its
		// view-booking text.
		if(coach.getPrice() > 0) {
			mHolder.price.setText("¥ "+coach.getPrice()+"/小时起");
			mHolder.addButton.setText("立即预约");
		} else {
			mHolder.price.setText("未报价");
			mHolder.addButton.setText("查看预约");
		}
		
		
		// A fresh listener per bind captures this row's coach, so a recycled view always acts on
		// the coach it currently shows.
		mHolder.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context.currentUser.isLogin()){
					Intent intent = new Intent(context,WebBrowser.class);
					intent.putExtra("showTitle", true);
					intent.putExtra("title", "预约教练");
					intent.putExtra("showDialog", true);
					intent.putExtra("url", "https://www.drivecoach.example/?method=coach.selectTime&car_id="+coach.getCarId());
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,Login.class);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches one row's child views so that getView does not look them up again on every bind.
	 */
	public class ViewHolder {
		ImageView head;
		ImageView sex;
		TextView name;
		TextView addButton;
		TextView description;
		TextView coachCarModelName;
		TextView address;
		TextView distance;
		RatingBar coachRatingbar;
		TextView price;
		TextView coachScore;
		
		LinearLayout mContainer;
		TextView userNickname;
		TextView contentTextView;
		TextView timeTextView;
		Button commentButton;
	}
}
