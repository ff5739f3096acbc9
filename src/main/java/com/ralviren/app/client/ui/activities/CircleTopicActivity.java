/*
 * Reuses the description editor for a circle's highlight text. It always starts from the detail
 * screen's subject, and when its own isFromCircleDetail flag (separate from the parent's) is set,
 * confirm writes and broadcasts; otherwise confirm saves nothing.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Intent;

/**
 * 兴趣圈-圈子亮点编辑：修改当前圈子的亮点，并通知详情页提交(circle.editCircle)
 */
public class CircleTopicActivity extends CircleDescActivity {
	public static boolean isFromCircleDetail = false;

	@Override
	String text() {
		return InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.subject;
	}

	@Override
	void save(String topic) {
		if (isFromCircleDetail) {
			InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.subject = topic;
			sendBroadcast(new Intent(InterestCircleDetailActivity.ACTION_EDIT_TOPIC));
		}
	}

	@Override
	void clearFrom() {
		isFromCircleDetail = false;
	}
}
