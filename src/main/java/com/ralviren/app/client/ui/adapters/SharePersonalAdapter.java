/*
 * Binds a list of share posts: each row shows its text, a formatted time, a picture grid, the
 * names of likers and the loaded comments, and turns taps into like, unlike, comment, reply and
 * delete actions. The constructor hands adapterHandler to the activity. The activity and the
 * delete dialogs post messages to it: 1222 carries text to send, and DEL_COMMENT_REFRESH removes
 * the tapped comment. Requests to open the comment input go the other way, through
 * sendMsgToTabShare to activityHandler. Clicks store index, isReplay, commentUserName and
 * tempView's tag, and the later network callbacks read them back, so a click must come before the
 * message that uses it. Each successful request changes mShareEntities and then calls
 * notifyDataSetChanged.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare.ImageCallBackShare;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_DisLikeShareComment;
import com.ralviren.app.client.net.request.API_LikeShareComment;
import com.ralviren.app.client.net.request.API_WriteShareComment;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.WriteShareComment_Result;
import com.ralviren.app.client.ui.activities.CommentMoreActivity;
import com.ralviren.app.client.ui.activities.SharePersonalActivity;
import com.ralviren.app.client.ui.activities.TabShareImageActivity;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog.DeleteListener;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog.ReplyListener;
import com.ralviren.app.client.ui.views.DelCommentDialog;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SharePersonalAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Backing list for the rows. setData only swaps this reference and does not call
	 * notifyDataSetChanged, so the caller must do that.
	 */
	private ArrayList<ShareEntity> mShareEntities;
	private GridViewImageAdapter mGridViewImageAdapter;
	/**
	 * Reassigned on every getView, so it refers to the icon of the most recently bound row; the
	 * click listener is attached right after the assignment.
	 */
	private ImageView vMore;
	/**
	 * Position of the row last acted on. sendCommentLike, sendCommentDisLike and the sendComment
	 * callback all read it, so it must be set before any of them runs.
	 */
	public int index = 0;
	/**
	 * Static, so one value is shared by every instance; it is set true when a row's action bar is
	 * opened.
	 */
	public static boolean NEED_TO_FRESH = false;
	/**
	 * When true, the next sendComment sends reply fields taken from the tapped comment. A
	 * successful send or the write button resets it to false.
	 */
	private boolean isReplay = false;

	/**
	 * Plain View used only as a holder for its tag: the comment last tapped. sendComment and the
	 * delete-refresh message read that tag.
	 */
	private View tempView;

	private AsyncBitmapLoaderShare asyncBitmapLoaderShare;

	private ImageView loveIcon;
	private LinearLayout shareContainerComment; // 评论容器
	private View commentDividerLine;
	private View commentDividerLineLike;
	/**
	 * addCommentView sets this and commentDividerLine to the item it just inflated, so getView
	 * reads them straight after each addCommentView call.
	 */
	private View commentItemview;
	/**
	 * from_user of the last tapped comment. It is sent as to_user in reply messages and stored as
	 * to_user on the local copy built after a send.
	 */
	private String commentUserName;

	/**
	 * Set when a delete dialog opens and cleared when a reply is chosen; the flag is adapter-wide,
	 * so the subtraction in getView applies to whichever rows are bound while it is set.
	 */
	private boolean isDelComment; // 是否删除了评论,删除了评论时需要减一

	/**
	 * adapterHandler is a field initializer and runs before this body, so it is already non-null
	 * when it is handed to the activity.
	 */
	public SharePersonalAdapter(Context context, ArrayList<ShareEntity> list,
			Handler handler, SharePersonalActivity sa) {
		this.context = context;
		this.mShareEntities = list;
		this.tempView = new View(context);
		sa.setAdapterHandler(adapterHandler);
		asyncBitmapLoaderShare = AsyncBitmapLoaderShare.getInstance();
		// Outgoing channel to the activity, used only by sendMsgToTabShare.
		activityHandler = handler;
	}

	public void setData(ArrayList<ShareEntity> list) {
		this.mShareEntities = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not normally reached with a null list.
		return mShareEntities == null ? 0 : mShareEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mShareEntities == null ? 0 : mShareEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view keeps the previous row's visibility states and children, so every branch
		// below sets both the shown and the hidden state.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.share_personal_adapter, null);
		}

		final TextView contentTextView = (TextView) convertView
				.findViewById(R.id.private_share_item_content);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.private_share_item_time);

		vMore = (ImageView) convertView.findViewById(R.id.id_share_more_img);

		final RelativeLayout vRel_likeTvView = (RelativeLayout) convertView
				.findViewById(R.id.id_share_rela1);
		ImageView vWrite = (ImageView) convertView
				.findViewById(R.id.id_share_friend_write);
		loveIcon = (ImageView) convertView.findViewById(R.id.id_share_friend_like);

		LinearLayout shareContainer = (LinearLayout) convertView
				.findViewById(R.id.share_container);

		final View shareContainerLike = convertView
				.findViewById(R.id.share_container_like);
		TextView textViewLike = (TextView) convertView
				.findViewById(R.id.friend_share_comment_item_namelike);
		// Opens CommentMoreActivity with the whole entity; the cast requires ShareEntity to be
		// Serializable.
		shareContainerLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				if (mShareEntities.get(position) != null) {
					it.putExtra("shareEntity", (Serializable) mShareEntities.get(position));
				}
				it.setClass(context, CommentMoreActivity.class);
				context.startActivity(it);
			}
		});
		// 评论
		shareContainerComment = (LinearLayout) convertView
				.findViewById(R.id.share_container_comment);

		commentDividerLineLike = (View) convertView
				.findViewById(R.id.share_comment_dividerline_like);
		// With a null list the method returns null instead of a row.
		if (mShareEntities == null) {
			convertView = null;
		} else {
			// 喜欢、评论
			if (mShareEntities.get(position).comments != null
					&& mShareEntities.get(position).comments.size() > 0
					|| (mShareEntities.get(position).like_users != null && mShareEntities
							.get(position).like_users.size() > 0)) {
				shareContainer.setVisibility(View.VISIBLE);
				// 喜欢
				if (mShareEntities.get(position).like_users != null) {
					if (mShareEntities.get(position).like_users.size() > 0) {
						shareContainerLike.setVisibility(View.VISIBLE);
						StringBuilder sb = new StringBuilder();
						// Names are joined with commas and the trailing comma is cut off. For
						// likers A and B this gives "A,B," and then "A,B". With ten or more likers
						// only the first ten names are shown, followed by "...".
						if (mShareEntities.get(position).like_users.size() < 10) {
							for (Comment c : mShareEntities.get(position).like_users) {
								sb.append(c.likenickname + ",");
							}
							textViewLike.setText(sb.toString().substring(0,
									sb.toString().length() - 1));
						} else {
							for (int i = 0; i < 10; i++) {
								sb.append(mShareEntities.get(position).like_users
										.get(i).likenickname + ",");
							}
							textViewLike.setText(sb.toString().substring(0,
									sb.toString().length() - 1)
									+ "...");
						}
					} else {
						shareContainerLike.setVisibility(View.GONE);
					}
				} else {
					shareContainerLike.setVisibility(View.GONE);
				}
			} else {
				shareContainer.setVisibility(View.GONE);
			}

			// 评论赋值
			if (mShareEntities.get(position).comments != null
					&& mShareEntities.get(position).comments.size() > 0) {
				shareContainerComment.setVisibility(View.VISIBLE);
				commentDividerLineLike.setVisibility(View.VISIBLE);
				// Clears comment views left in a recycled container before adding this row's
				// comments.
				shareContainerComment.removeAllViews();
				int size = mShareEntities.get(position).comments.size();
				// comment_total is a numeric string; Integer.valueOf throws NumberFormatException
				// if it is not one.
				int commentTotal = Integer.valueOf(
						mShareEntities.get(position).comment_total).intValue();
				if (isDelComment) {
					commentTotal = commentTotal - 1;
				}
				// Above ten in total, the loop runs size+1 times: each loaded comment, then a
				// "more" row on the last pass. For example, total 15 with 10 loaded gives 10 items
				// plus the more row. On that pass commentDividerLine still points at the last
				// comment's divider, which is then hidden.
				if (commentTotal > 10) {
					for (int i = 0; i < size + 1; i++) {
						if (i == size) {
							addCommentViewMore(shareContainerComment,
									mShareEntities.get(position));
							commentDividerLine.setVisibility(View.GONE);
							break;
						} else {
							addCommentView(mShareEntities.get(position).comments
									.get(i), shareContainerComment);
							commentDividerLine.setVisibility(View.VISIBLE);
							if (null != commentItemview) {
								// The Comment is stored on the item view so the listener reads it
								// from the tapped view, not from the loop variable.
								commentItemview
										.setTag(mShareEntities
												.get(position).comments
												.get(i));
								commentItemview
										.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 评论
										index = position;
										// The stored comment goes into tempView's tag so the
										// delete-refresh message and sendComment can find it after
										// the dialog returns.
										final Comment comment = (Comment) v
												.getTag();
										tempView.setTag(comment);

										commentUserName = comment
												.from_user; // 评论人
										// If the current user wrote the comment (uid or from_uid),
										// only deletion is offered. Otherwise the post owner gets
										// a reply-or-delete dialog, and anyone else goes straight
										// to reply.
										if (comment.uid
												.equals(UserCache.USER_DATA._id)
												|| comment.from_uid
														.equals(UserCache.USER_DATA._id)) {
											// 删除评论
											DelCommentDialog mDelCommentDialog = new DelCommentDialog(
													context,
													adapterHandler, comment);
											Window window = mDelCommentDialog
													.getWindow();
											window.setGravity(Gravity.BOTTOM);
											mDelCommentDialog.show();
											isDelComment = true;

										} else {
											// 回复和删除
											if (mShareEntities
													.get(position).uid
													.equals(UserCache
															.getUid())) {
												ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(
														context,
														new ReplyListener() {

															@Override
															public void onReplyClick() {
																// The reply message is posted 200 ms later. The
																// runnable reads index and commentUserName when it
																// runs, not when it is posted.
																commentItemview
																		.postDelayed(
																				new Runnable() {
																					@Override
																					public void run() {
																						sendMsgToTabShare(
																								index,
																								2,
																								commentUserName);
																					}
																				},
																				200);
																// Makes the next sendComment a reply to the comment
																// held in tempView.
																isReplay = true;
																isDelComment = false;
															}
														},
														new DeleteListener() {

															@Override
															public void onDeleteClick() {
																DelCommentDialog mDelCommentDialog = new DelCommentDialog(
																		context,
																		adapterHandler,
																		comment);
																mDelCommentDialog
																		.getWindow()
																		.setGravity(
																				Gravity.BOTTOM);
																mDelCommentDialog
																		.show();
																isDelComment = true;
															}
														});
												Window window = delReplyDialog
														.getWindow();
												window.setGravity(Gravity.BOTTOM);
												delReplyDialog.show();
											} else {
												// 点击评论回复
												sendMsgToTabShare(index, 2,
														commentUserName);
												isReplay = true;
												isDelComment = false;
											}
										}
									}
								});
							}
						}
					}
				} else {
					// Up to ten in total, every loaded comment is added with no more row. The
					// divider is hidden only on the last item: with three comments, items 0 and 1
					// keep theirs and item 2 loses it.
					for (int i = 0; i < size; i++) {
						addCommentView(mShareEntities.get(position).comments
								.get(i), shareContainerComment);
						if (i == size - 1) {
							commentDividerLine.setVisibility(View.GONE);
						} else {
							commentDividerLine.setVisibility(View.VISIBLE);
						}
						if (null != commentItemview) {
							commentItemview
									.setTag(mShareEntities
											.get(position).comments
											.get(i));
							commentItemview
									.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 评论
									index = position;
									final Comment comment = (Comment) v
											.getTag();
									tempView.setTag(comment);
									commentUserName = comment
											.from_user; // 评论人
									if (comment.uid
											.equals(UserCache.USER_DATA._id)
											|| comment.from_uid
													.equals(UserCache.USER_DATA._id)) {
										// 删除评论
										DelCommentDialog mDelCommentDialog = new DelCommentDialog(
												context,
												adapterHandler, comment);
										Window window = mDelCommentDialog
												.getWindow();
										window.setGravity(Gravity.BOTTOM);
										mDelCommentDialog.show();
										isDelComment = true;
									} else {
										// 回复和删除
										if (mShareEntities
												.get(position).uid
												.equals(UserCache.getUid())) {
											ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(
													context,
													new ReplyListener() {

														@Override
														public void onReplyClick() {
															commentItemview
																	.postDelayed(
																			new Runnable() {
																				@Override
																				public void run() {
																					sendMsgToTabShare(
																							index,
																							2,
																							commentUserName);
																				}
																			},
																			200);
															isReplay = true;
															isDelComment = false;
														}
													}, new DeleteListener() {

														@Override
														public void onDeleteClick() {
															DelCommentDialog mDelCommentDialog = new DelCommentDialog(
																	context,
																	adapterHandler,
																	comment);
															mDelCommentDialog
																	.getWindow()
																	.setGravity(
																			Gravity.BOTTOM);
															mDelCommentDialog
																	.show();
															isDelComment = true;
														}
													});
											Window window = delReplyDialog
													.getWindow();
											window.setGravity(Gravity.BOTTOM);
											delReplyDialog.show();
										} else {
											sendMsgToTabShare(index, 2,
													commentUserName);
											isReplay = true;
											isDelComment = false;
										}
									}
								}
							});
						}
					}
				}
			} else {
				// Without comments, both the comment container and the divider that separates it
				// from the like strip are hidden.
				commentDividerLineLike.setVisibility(View.GONE);
				shareContainerComment.setVisibility(View.GONE);
			}

			contentTextView.setText(ExpressionUtil.getSpanableStr(context,
					mShareEntities.get(position).content));

			// 设置发布时间
			String str = R_CommonUtils.formatTime(mShareEntities
					.get(position).share_time);
			// Enlarges the leading part of the time text to 20 dip. With "月" the span runs through
			// that character. With "小时" or "分" it covers the text before it, so for "3小时" it
			// covers "3". With "刚刚" it covers the whole string.
			SpannableString spstr = new SpannableString(str);
			if (str.contains("月")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0, str
						.indexOf("月") + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (str.contains("小时")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0, str
						.indexOf("小"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (str.contains("分")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0, str
						.indexOf("分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (str.contains("刚刚")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0, str
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			timeTextView.setText(spstr);

			final GridView vGridView = (GridView) convertView
					.findViewById(R.id.id_share_gridview);
			// A new grid adapter is built on each bind. The picture array is kept as the grid's
			// tag so the item click can pass it to the viewer.
			if (mShareEntities.get(position).pictures != null) {
				mGridViewImageAdapter = null;
				mGridViewImageAdapter = new GridViewImageAdapter(
						mShareEntities.get(position).pictures);
				contentTextView.setPadding(0, 0, 0, 0);
				vGridView.setVisibility(View.VISIBLE);
				vGridView.setAdapter(mGridViewImageAdapter);
				// 图片列表存入tag，供大图浏览使用
				vGridView
						.setTag(mShareEntities.get(position).pictures);
				vGridView.setAdapter(mGridViewImageAdapter);
				vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView,
							int itemPosition, long itemId) {
						Intent it = new Intent();
						// The viewer gets every picture id plus the tapped cell as the start page.
						it.putExtra("pics", (String[]) vGridView.getTag());
						it.putExtra("pagenum", itemPosition);
						it.setClass(context, TabShareImageActivity.class);
						context.startActivity(it);
					}
				});
			} else {
				vGridView.setVisibility(View.GONE);
				contentTextView.setPadding(0, 0, 0, 0);
			}

			// SHOW_STH is stored per entity, so the like and write bar survives recycling.
			// INVISIBLE keeps its space in the layout.
			if (mShareEntities.get(position).SHOW_STH) {
				vRel_likeTvView.setVisibility(View.VISIBLE);
				// 显示 写评论/赞
				if (mShareEntities.get(position).liked) {
					loveIcon.setImageResource(R.drawable.share_friend_loved);
				} else {
					loveIcon.setImageResource(R.drawable.share_friend_love);
				}
			} else {
				vRel_likeTvView.setVisibility(View.INVISIBLE);
			}

			// 显示/隐藏 写评论/赞
			vMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					index = position;
					for (int i = 0; i < mShareEntities.size(); i++) {
						mShareEntities.get(i).SHOW_STH = false;
					}
					if (vRel_likeTvView.getVisibility() == View.VISIBLE) {
						mShareEntities.get(position).SHOW_STH = false;
					} else {
						mShareEntities.get(position).SHOW_STH = true;
						NEED_TO_FRESH = true;
					}
					notifyDataSetChanged();
				}
			});

			// 写评论
			vWrite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendMsgToTabShare(position, 1, null);
					mShareEntities.get(position).SHOW_STH = false;
					isReplay = false;
				}
			});

			// 点赞
			loveIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 赞评论
					index = position;
					if (mShareEntities.get(position).liked) {
						sendCommentDisLike();
					} else {
						sendCommentLike();
					}
					mShareEntities.get(position).SHOW_STH = false;
				}
			});
		}

		return convertView;
	}

	/**
	 * 评论点击更多
	 */
	private void addCommentViewMore(LinearLayout vContainer, ShareEntity s) {
		// The more row carries its entity as a tag, and the click forwards it to
		// CommentMoreActivity.
		View view = LayoutInflater.from(context).inflate(
				R.layout.share_comment_more, null);
		vContainer.addView(view);
		view.setTag(s);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("shareEntity", (Serializable) v.getTag());
				it.setClass(context, CommentMoreActivity.class);
				context.startActivity(it);
			}
		});
	}

	// 加评论到评论容器里
	private void addCommentView(Comment comment, LinearLayout vContainer) {
		// Each call inflates a new item and overwrites commentItemview and commentDividerLine,
		// which getView reads right after.
		commentItemview = LayoutInflater.from(context).inflate(
				R.layout.tab_share_comment_adapter, null);
		commentDividerLine = (View) commentItemview
				.findViewById(R.id.share_comment_dividerline);
		TextView contentTv = (TextView) commentItemview
				.findViewById(R.id.share_comment_content);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// A non-empty reply_id renders "from回复to:" and otherwise "from:"; names are blue, the link
		// text is dark grey, and the content is added after them. For example, from A to B with
		// content hi gives "A回复B:hi".
		if (!R_CommonUtils.isEmpty(comment.reply_id)) {
			SpannableString str1 = new SpannableString(comment.from_user);
			str1.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")),
					0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString str2 = new SpannableString("回复");
			str2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
					0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString str3 = new SpannableString(comment.to_user + ":");
			str3.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")),
					0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(str1);
			ssb.append(str2);
			ssb.append(str3);
		} else {
			SpannableString str1 = new SpannableString(comment.from_user + ":");
			str1.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")),
					0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(str1);
		}
		ssb.append(ExpressionUtil.getSpanableStr(context, comment.content));
		contentTv.setText(ssb);
		vContainer.addView(commentItemview);
	}

	/**
	 * One grid cell per picture id; each cell starts its own image load.
	 */
	class GridViewImageAdapter extends BaseAdapter {
		String[] fids = null;

		public GridViewImageAdapter(String[] pics) {
			this.fids = pics;
		}

		@Override
		public int getCount() {
			return fids.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(context,
						R.layout.tab_share_item_photo, null);
			ImageView vSharePhoto = (ImageView) convertView
					.findViewById(R.id.share_photo);
			// The file name given to the loader is the id with an "F" prefix: fid x1 becomes Fx1.
			downloadSharePic(vSharePhoto, fids[position], "F" + fids[position]);
			return convertView;
		}
	}

	/**
	 * 分享图片获取
	 */
	public void downloadSharePic(ImageView image, String fid, String fileName) {
		// The placeholder is set first so a recycled cell does not keep showing the previous
		// picture. A non-null, unrecycled return value is shown at once; otherwise the callback
		// sets the image when it delivers one.
		image.setImageResource(R.drawable.upload_image_cache_bg);
		String urlString = UrlPool.BASE_URL
				+ "&method=uploader.getImage&fid=" + fid + "&authCode="
				+ UserCache.USER_DATA.authCode;
		Bitmap bitmap = asyncBitmapLoaderShare.loadBitmap(image, urlString,
				fileName, new ImageCallBackShare() {
					@Override
					public void imageLoad(ImageView imageView,
							Bitmap imageDrawable) {
						if (null != imageDrawable
								&& !imageDrawable.isRecycled()) {
							imageView.setImageBitmap(imageDrawable);

						}
					}
				});

		if (null != bitmap && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
		}
	}

	// 发送评论网络，使用当前选中的 index
	private void sendComment(final int itemIndex, final String contentStr,
			final LinearLayout vContainer) {
		// A reply takes reply_id, to_uid and share_id from the comment in tempView's tag; a plain
		// comment takes share_id from the entity at index. On success a local Comment for the
		// current user is put first in the list, the container is rebuilt from the list, isReplay
		// is reset and the rows are rebound.
		index = itemIndex;
		API_WriteShareComment writeShareComment = new API_WriteShareComment();
		final Comment comment = (Comment) tempView.getTag();
		if (isReplay) {
			writeShareComment.reply_id = comment.comment_id;
			writeShareComment.to_uid = comment.uid;
			writeShareComment.share_id = comment.share_id;
			writeShareComment.content = contentStr;
		} else {
			writeShareComment.share_id = mShareEntities.get(index).share_id;
			writeShareComment.content = contentStr;
		}

		new NetworkAsyncTask(context, 546,
				writeShareComment, new OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						WriteShareComment_Result writeShareComment_Result = (WriteShareComment_Result) result;
						Comment comment = new Comment();
						comment.from_user = UserCache.USER_DATA.nickname;
						comment.uid = UserCache.USER_DATA._id;
						comment.to_user = commentUserName;
						if (isReplay) {
							// Giving the local copy a non-empty reply_id makes addCommentView
							// render it in the "回复" form with commentUserName as the target.
							comment.reply_id = writeShareComment_Result.comment_id;
						}
						comment.content = contentStr;
						comment.comment_id = writeShareComment_Result.comment_id;
						comment.comment_time = writeShareComment_Result.comment_time;
						// A post with no comments yet gets a new list, so the insert at position 0
						// always has a list.
						if (mShareEntities.get(index).comments == null) {
							mShareEntities.get(index).comments = new ArrayList<Comment>();
						}
						mShareEntities.get(index).comments.add(0, comment);
						vContainer.removeAllViews();
						int size = mShareEntities.get(index).comments.size();
						for (int i = 0; i < size; i++) {
							addCommentView(mShareEntities.get(index).comments
									.get(i), vContainer);
						}
						isReplay = false;
						notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						Toast.makeText(context, obj.statusDesc,
								Toast.LENGTH_SHORT).show();
					}
				},
				R_CommonUtils.getString(context, R.string.loading_doing), true)
				.execute();
	}

	// 赞评论
	private void sendCommentLike() {
		API_LikeShareComment writeShareComment = new API_LikeShareComment();
		// On success the current user is put first in like_users, a list is created if there is
		// none, and liked is set so the icon switches on rebind.
		writeShareComment.share_id = mShareEntities.get(index).share_id;

		new NetworkAsyncTask(context, 546,
				writeShareComment, new OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						Comment comment = new Comment();
						comment.likeuid = UserCache.USER_DATA._id;
						comment.likenickname = UserCache.USER_DATA.nickname;
						if (mShareEntities.get(index).like_users == null) {
							ArrayList<Comment> a = new ArrayList<Comment>();
							a.add(comment);
							mShareEntities.get(index).like_users = a;
						} else {
							mShareEntities.get(index).like_users.add(0, comment);
						}
						mShareEntities.get(index).liked = true;
						notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						Toast.makeText(context, obj.statusDesc,
								Toast.LENGTH_SHORT).show();
					}
				},
				R_CommonUtils.getString(context, R.string.loading_doing), true)
				.execute();
	}

	// 取消赞
	private void sendCommentDisLike() {
		API_DisLikeShareComment writeShareComment = new API_DisLikeShareComment();
		writeShareComment.share_id = mShareEntities.get(index).share_id;

		new NetworkAsyncTask(context, 546,
				writeShareComment, new OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// Every liker entry whose likeuid matches the current user is removed, and
						// liked is cleared.
						if (mShareEntities.get(index).like_users != null) {
							for (int i = 0; i < mShareEntities.get(
									index).like_users.size(); i++) {
								if (mShareEntities.get(index).like_users.get(i).likeuid
										.equals(UserCache.USER_DATA._id)) {
									mShareEntities.get(index).like_users
											.remove(i);
								}
							}
						}
						mShareEntities.get(index).liked = false;
						notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						Toast.makeText(context, obj.statusDesc,
								Toast.LENGTH_SHORT).show();
					}
				},
				R_CommonUtils.getString(context, R.string.loading_doing), true)
				.execute();
	}

	private Handler adapterHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// 1222 comes from the activity with the row index and the typed text.
			// DEL_COMMENT_REFRESH comes from DelCommentDialog and removes the comment whose
			// comment_id matches tempView's tag from every entity's comment list.
			switch (msg.what) {
			// 发送评论
			case 1222:
				Bundle bundle = msg.getData();
				int index = bundle.getInt("index");
				String content = bundle.getString("content");
				sendComment(index, content, shareContainerComment);
				break;
			// 删除评论
			case DelCommentDialog.DEL_COMMENT_REFRESH:
				final Comment comment = (Comment) tempView.getTag();
				for (ShareEntity s : mShareEntities) {
					if (s.comments != null) {
						for (int i = 0; i < s.comments.size(); i++) {
							if (s.comments.get(i).comment_id
									.equals(comment.comment_id)) {
								s.comments.remove(i);
							}
						}
					}
				}
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	private Handler activityHandler;

	/**
	 * Message type 1 asks for a new comment and 2 for a reply; the bundle carries the row index
	 * and the target user name. Nothing is sent when no activity handler was given.
	 */
	private void sendMsgToTabShare(int position, int msgType, String to_user) {
		if (null != activityHandler) {
			Message message = new Message();
			message.what = msgType;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putString("to_user", to_user);
			message.setData(bundle);
			activityHandler.sendMessage(message);
		}
	}
}
