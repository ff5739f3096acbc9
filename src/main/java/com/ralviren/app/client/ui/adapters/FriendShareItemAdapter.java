/*
 * Renders a list of shared posts into rows and runs the like, unlike, comment, reply and delete
 * actions on them. Each row shows the post text, time, a picture grid, the names of users who
 * liked it and its comments. Typing happens outside this adapter: a tap sends a message through
 * tabHandler, and the host later sends the typed text back through adapterHandler, which the
 * constructor registers with FriendDetailInfoActivity. Network results change mShareEntities in
 * place and then call notifyDataSetChanged to redraw. The fields index, isReplay, isDelComment,
 * commentUserName and tempView's tag carry state from a tap to a later message or callback, so
 * they are read when that message or callback runs, not when the tap happens.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_DisLikeShareComment;
import com.ralviren.app.client.net.request.API_LikeShareComment;
import com.ralviren.app.client.net.request.API_WriteShareComment;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.WriteShareComment_Result;
import com.ralviren.app.client.ui.activities.CommentMoreActivity;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.activities.TabShareImageActivity;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog;
import com.ralviren.app.client.ui.views.DelCommentDialog;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendShareItemAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * The caller's list is kept by reference, and every like, comment and SHOW_STH change edits it
	 * in place.
	 */
	private ArrayList<ShareEntity> mShareEntities = null;
	/**
	 * Replaced on each bind of a row with pictures, so it only ever points to the adapter of the
	 * last row bound.
	 */
	private GridViewImageAdapter mGridViewImageAdapter;
	private AsyncBitmapLoaderShare asyncBitmapLoaderShare;

	/**
	 * When this is false and FriendDetailInfoActivity.mIsSameCircle is also false, the more button
	 * is hidden and taps on comments return at once.
	 */
	private boolean isMyFriend = true;
	/**
	 * Points to the comment container of whichever row getView bound last; adapterHandler passes
	 * it to sendComment as the container to redraw.
	 */
	private LinearLayout shareContainerComment;
	private ImageView loveIcon;
	private ImageView loveIconBg;
	private TextView commentNickName1;
	private TextView commentNickName;
	private String userId = "";
	/**
	 * Set when a delete dialog is opened; the next bind then counts comment_total as one less when
	 * deciding whether to add the "more" row.
	 */
	private boolean isDelComment;
	private Handler tabHandler = null;
	private ImageView vMore;
	/**
	 * Set by addCommentView to the view it just inflated; getView reads it right after each call
	 * to tag the view and attach its listener.
	 */
	private View commentItemview;
	/**
	 * from_user of the last tapped comment; sent as to_user to the host and copied into the
	 * comment that sendComment creates locally.
	 */
	private String commentUserName;
	/**
	 * Row position of the last action; the like, unlike and comment callbacks read it when they
	 * complete, not when the request starts.
	 */
	public int index = 0;
	/**
	 * True after a comment tap chose reply; sendComment then takes reply_id, to_uid and share_id
	 * from the comment stored on tempView.
	 */
	public boolean isReplay = false;

	private View commentDividerLine;
	/**
	 * Set to true when the more button opens the action row of a post.
	 */
	public static boolean NEED_TO_FRESH = false;

	/**
	 * adapterHandler expects the row index as a numeric string under "tag" and the text under
	 * "content" for this code.
	 */
	public static final int CODE_COMMENT_ID = 9999;
	/**
	 * Never added to the layout; its tag only holds the last tapped Comment for sendComment and
	 * for the delete refresh.
	 */
	private View tempView;
	/**
	 * adapterHandler expects an int "index" and a string "content" for this code.
	 */
	public static final int ON_ITEM_SELECTED = 1222;
	public static final int ON_ITEM_WRITE = 1223;
	public static final int ON_INPUT_HIDE = 1224;

	private View commentDividerLineLike;

	// 发表评论
	public static final int msgSendComment = 1;
	// 回复评论
	public static final int msgReplyComment = 2;

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * change.
	 */
	public void setData(ArrayList<ShareEntity> shareEntitys) {
		mShareEntities = shareEntitys;
	}

	public FriendShareItemAdapter(Context context,
			ArrayList<ShareEntity> shareEntitys, boolean ismyfriend,
			Handler handler, FriendDetailInfoActivity ac) {
		this.context = context;
		tempView = new View(context);
		mShareEntities = shareEntitys;
		this.isMyFriend = ismyfriend;
		// adapterHandler is a field initializer, so it is already built before this line runs.
		ac.setAdapterHandler(adapterHandler);
		asyncBitmapLoaderShare = AsyncBitmapLoaderShare.getInstance();
		this.tabHandler = handler;
	}

	@Override
	public int getCount() {
		return mShareEntities == null ? 0 : mShareEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mShareEntities == null ? Integer.valueOf(0) : mShareEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is used here: every child view is looked up again, and both branches of each
		// check below set visibility, so a reused row never keeps the state of an earlier post.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.private_share_item_layout, null);
		}
		
		TextView vTextViewContent = (TextView) convertView
				.findViewById(R.id.private_share_item_content);
		TextView vTextViewTime = (TextView) convertView
				.findViewById(R.id.private_share_item_time);

		vMore = (ImageView) convertView.findViewById(R.id.id_share_more_img);
		
		final RelativeLayout vRel_likeTvView = (RelativeLayout) convertView
				.findViewById(R.id.id_share_rela1);
		final RelativeLayout vRelLikeTvClick = (RelativeLayout) convertView
				.findViewById(R.id.id_share_rela1_click);
		ImageView vWrite = (ImageView) convertView
				.findViewById(R.id.id_share_friend_write);
		ImageView vWriteBg = (ImageView) convertView
				.findViewById(R.id.id_share_friend_write_bg);

		loveIcon = (ImageView) convertView
				.findViewById(R.id.id_share_friend_like);
		loveIconBg = (ImageView) convertView
				.findViewById(R.id.id_share_friend_like_bg);
		final GridView vGridView = (GridView) convertView
				.findViewById(R.id.id_share_gridview);

		LinearLayout shareContainer = (LinearLayout) convertView
				.findViewById(R.id.share_container);
		ImageView invisiableHead = (ImageView) convertView
				.findViewById(R.id.view_invisible);
		
		final View shareContainerLike = (View) 
				convertView.findViewById(R.id.share_container_like);
		
		// A tap on the likers row opens CommentMoreActivity with the whole entity passed as a
		// Serializable extra.
		shareContainerLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent it=new Intent();
				if(mShareEntities.get(position)!=null)
				{
					it.putExtra("shareEntity", (Serializable) mShareEntities.get(position));
				}
				it.setClass(context,CommentMoreActivity.class);
				context.startActivity(it);
			}
		});
		
		shareContainerComment = (LinearLayout) convertView
				.findViewById(R.id.share_container_comment);

		TextView textViewLike = (TextView) convertView
				.findViewById(R.id.friend_share_comment_item_namelike);

		commentDividerLineLike = convertView
				.findViewById(R.id.share_comment_dividerline_like);

		if (mShareEntities == null) {
			convertView = null;
		} else {

			// The outer container is shown when the post has comments or likers; when it has
			// neither, both the container and the placeholder head are GONE.
			if ((mShareEntities.get(position).comments != null
					&& mShareEntities.get(position).comments.size() > 0)
					|| (mShareEntities.get(position).like_users != null
					&& mShareEntities.get(position).like_users.size() > 0)) {
				shareContainer.setVisibility(View.VISIBLE);
				invisiableHead.setVisibility(View.INVISIBLE);

				if (mShareEntities.get(position).like_users != null) {

					if (mShareEntities.get(position).like_users.size() > 0) {

						shareContainerLike.setVisibility(View.VISIBLE);
						StringBuilder sb = new StringBuilder();
						
						// Fewer than ten likers are all listed, and the last comma is cut off by
						// substring(0, length - 1). For likers A, B and C the text is "A,B,C".
						// With ten or more, only the first ten are joined and "..." is added, so
						// exactly ten names also end in "...".
						if (mShareEntities.get(position).like_users.size() < 10) {
							
							for (Comment c : mShareEntities.get(position).like_users) {

								sb.append(c.likenickname + ",");
							}
							
							textViewLike.setText(sb.toString().substring(0,
									sb.toString().length() - 1));
						} else {
							
							for (int i=0;i< 10;i++) {
								
								sb.append(mShareEntities.get(position).like_users.get(i).likenickname 
										+ ",");
							}
							textViewLike.setText(sb.toString().substring(0,
									sb.toString().length() - 1)+"...");
						}

					}
					
					else {

						shareContainerLike.setVisibility(View.GONE);
					}
				} else {
					shareContainerLike.setVisibility(View.GONE);
				}
			} else {
				shareContainer.setVisibility(View.GONE);
				invisiableHead.setVisibility(View.GONE);
			}

			if (mShareEntities.get(position).comments != null
					&& mShareEntities.get(position).comments.size() > 0) {
				shareContainerComment.setVisibility(View.VISIBLE);
				commentDividerLineLike.setVisibility(View.VISIBLE);

				// The container of a reused row still holds the old comment views, so it is
				// cleared before new ones are added.
				shareContainerComment.removeAllViews();
				int size = mShareEntities.get(position).comments.size();
				int commentTotal = Integer
						.valueOf(mShareEntities.get(position).comment_total);
				// Example: comment_total 11 after a delete counts as 10, which is not above 10, so
				// no "more" row is added.
				if (isDelComment) {
					commentTotal = commentTotal - 1;
				}

				// All comments in the local list are drawn. The loop runs size + 1 times only to
				// reach k == size, where the "more" row is appended and the divider under the last
				// comment is hidden.
				if (commentTotal > 10) {
					for (int k = 0; k < size + 1; k++) {

						if (k == size) {
							addCommentViewMore(shareContainerComment,
									mShareEntities.get(position));
							commentDividerLine
									.setVisibility(View.GONE);
							break;
						}
						addCommentView(
								mShareEntities.get(position).comments.get(k),
								shareContainerComment);
						commentDividerLine
								.setVisibility(View.VISIBLE);

						// Each comment view is tagged with its Comment, so the listener can tell
						// from the view which comment was tapped.
						if (commentItemview != null) {

							commentItemview
									.setTag(mShareEntities
											.get(position).comments
											.get(k));
							commentItemview
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											if (!isMyFriend
													&& !FriendDetailInfoActivity.mIsSameCircle) {

												return;
											}

											// Remembered so the reply message sent later names
											// this row.
											index = position;

											final Comment entity = (Comment) v
													.getTag();
											tempView.setTag(entity);
											commentUserName = entity.from_user;
											// If the tapped comment is the current user's own (uid
											// or from_uid matches), the delete dialog opens
											// directly. isDelComment is set so the next bind
											// lowers the total by one.
											if (entity.uid.equals(UserCache.USER_DATA._id) 
													|| entity.from_uid
													.equals(UserCache.USER_DATA._id)) {
												DelCommentDialog mDelCommentDialog = new DelCommentDialog(
														context,
														adapterHandler, entity);
												Window window = mDelCommentDialog
														.getWindow();
												window.setGravity(Gravity.BOTTOM);
												mDelCommentDialog.show();
												isDelComment = true;
											}

											else {

												// If the post belongs to the current user and the
												// comment is someone else's, a dialog lets them
												// choose between reply and delete.
												if (mShareEntities.get(position).uid.equals(UserCache.getUid())) {

													ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(
															context,
															new ShareDelReplyDialog.ReplyListener() {

																@Override
																public void onReplyClick() {
																	// The reply message goes through the view's queue
																	// 200 ms later, and index and commentUserName are
																	// read when it runs.
																	commentItemview
																			.postDelayed(
																					new Runnable() {

																						@Override
																						public void run() {

																							sendMsgToTabShare(
																									index,
																									msgReplyComment,
																									commentUserName);
																						}
																					},
																					200);
																	isReplay = true;
																	isDelComment = false;
																}
															},
															new ShareDelReplyDialog.DeleteListener() {

																@Override
																public void onDeleteClick() {

																	DelCommentDialog mDelCommentDialog = new DelCommentDialog(
																			context,
																			adapterHandler,
																			entity);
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
												}

												else {
													
													sendMsgToTabShare(
															index,
															msgReplyComment,
															commentUserName);
													isReplay = true;
													isDelComment = false;
												}
											}
										}
									});
						}
					}
				} else {
					// When there are ten or fewer comments, all are drawn and only the last one
					// has its divider hidden.
					for (int k = 0; k < size; k++) {
						addCommentView(
								mShareEntities.get(position).comments.get(k),
								shareContainerComment);
						if (commentDividerLine != null) {
							if (k == size - 1) {

								commentDividerLine
										.setVisibility(View.GONE);
							} else {
								commentDividerLine
										.setVisibility(View.VISIBLE);
							}
						}

						if (commentItemview != null) {

							commentItemview
									.setTag(mShareEntities
											.get(position).comments
											.get(k));
							commentItemview
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											if (!isMyFriend
													&& !FriendDetailInfoActivity.mIsSameCircle) {

												return;
											}

											index = position;

											final Comment entity = (Comment) v
													.getTag();
											tempView.setTag(entity);
											commentUserName = entity.from_user;
											if (entity.uid.equals(UserCache.USER_DATA._id)
													|| entity.from_uid
															.equals(UserCache.USER_DATA._id)) {
												DelCommentDialog mDelCommentDialog = new DelCommentDialog(
														context,
														adapterHandler, entity);
												Window window = mDelCommentDialog
														.getWindow();
												window.setGravity(Gravity.BOTTOM);
												mDelCommentDialog.show();
												isDelComment = true;
											}
											else {

												if (mShareEntities.get(position).uid.equals(UserCache.getUid())) {

													ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(
															context,
															new ShareDelReplyDialog.ReplyListener() {

																@Override
																public void onReplyClick() {
																	commentItemview
																			.postDelayed(
																					new Runnable() {

																						@Override
																						public void run() {

																							sendMsgToTabShare(
																									index,
																									msgReplyComment,
																									commentUserName);
																						}
																					},
																					200);
																	isReplay = true;
																	isDelComment = false;
																}
															},
															new ShareDelReplyDialog.DeleteListener() {

																@Override
																public void onDeleteClick() {

																	DelCommentDialog mDelCommentDialog = new DelCommentDialog(
																			context,
																			adapterHandler,
																			entity);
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
												}

												else {

													sendMsgToTabShare(
															index,
															msgReplyComment,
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
				shareContainerComment.setVisibility(View.GONE);
				commentDividerLineLike.setVisibility(View.GONE);
			}

			vTextViewContent
					.setText(ExpressionUtil.getSpanableStr(context, mShareEntities.get(position).content));
			vTextViewTime.setText(R_CommonUtils
					.formatTime(mShareEntities.get(position).share_time));

			// A new grid adapter is built on every bind. The picture array is kept as the grid's
			// tag, so the click listener reads the current post's pictures at click time even
			// after the row is reused.
			if (mShareEntities.get(position).pictures != null) {// 显示图片
				
				mGridViewImageAdapter = null;
				mGridViewImageAdapter = new GridViewImageAdapter(mShareEntities.get(position).pictures);
				vTextViewContent.setPadding(0, 0, 0, 0);
				vGridView.setVisibility(View.VISIBLE);
				vGridView.setAdapter(null);
				vGridView.setAdapter(mGridViewImageAdapter);
				vGridView.setTag(mShareEntities.get(position).pictures);
				vGridView.setFocusable(true);
				vGridView.requestFocus();
				vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position_item, long id) {
						Intent it = new Intent();
						it.putExtra("pics", (String[]) vGridView.getTag());
						it.putExtra("pagenum", position_item);
						it.setClass(context, TabShareImageActivity.class);
						context.startActivity(it);
					}
				});
			} else {// 不显示图片
				vGridView.setVisibility(View.GONE);
				// With no grid, the text gets 20 px of top padding instead.
				vTextViewContent.setPadding(0, 20, 0, 0);
			}
			
			// SHOW_STH on an entity decides whether its like/comment action row is shown; liked
			// picks which icon the like button shows.
			if (mShareEntities.get(position).SHOW_STH) {

				vRel_likeTvView.setVisibility(View.VISIBLE);
				vRelLikeTvClick.setVisibility(View.VISIBLE);

				if (mShareEntities.get(position).liked) {
					loveIconBg.setImageResource(R.drawable.share_friend_loved);
				} else {
					loveIconBg.setImageResource(R.drawable.share_friend_love);
				}

			} else {
				vRel_likeTvView.setVisibility(View.INVISIBLE);
				vRelLikeTvClick.setVisibility(View.INVISIBLE);
			}

			if (!isMyFriend && !FriendDetailInfoActivity.mIsSameCircle) {

				vMore.setVisibility(View.GONE);
				vMore.setOnClickListener(null);
				
			}

			else {

				vMore.setVisibility(View.VISIBLE);
				vMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						index = position;
						// SHOW_STH is cleared on every post so at most one row shows its actions.
						// This row is toggled: if its action row is showing it stays hidden,
						// otherwise the redraw shows it.
						for (int i = 0; i < mShareEntities.size(); i++) {
							mShareEntities.get(i).SHOW_STH = false;
						}

						if (vRel_likeTvView.getVisibility() == View.VISIBLE
								|| vRelLikeTvClick.getVisibility() == View.VISIBLE) {

							mShareEntities.get(position).SHOW_STH = false;
						} else {
							mShareEntities.get(position).SHOW_STH = true;
							NEED_TO_FRESH = true;
						}

						// The views are hidden right away, and notifyDataSetChanged then redraws
						// them from the SHOW_STH values.
						vRel_likeTvView.setVisibility(View.INVISIBLE);
						vRelLikeTvClick.setVisibility(View.INVISIBLE);
						notifyDataSetChanged();
					}
				});

				vWrite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks the host to open input for a new comment on this row; to_user is
						// null and isReplay is reset, so sendComment posts a top-level comment.
						sendMsgToTabShare(position, msgSendComment, null);
						mShareEntities.get(position).SHOW_STH = false;
						isReplay = false;
					}
				});

				loveIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// index must be set before the request, since sendCommentLike and
						// sendCommentDisLike read it both to build the request and in their
						// callbacks.
						index = position;

						if (mShareEntities.get(position).liked) {

							sendCommentDisLike();

						}

						else {

							sendCommentLike();
						}

						// Only the flag changes here; the action row hides at the next redraw,
						// which the request callback triggers.
						mShareEntities.get(position).SHOW_STH = false;
					}
				});
			}

		}

		return convertView;
	}

	/**
	 * The "more" row carries the whole entity as its tag and opens CommentMoreActivity with it
	 * when tapped.
	 */
	private void addCommentViewMore(LinearLayout vContainer, ShareEntity s) {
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

	/**
	 * Inflates one comment row, appends it to the container, and also sets commentItemview and
	 * commentDividerLine, which getView relies on right after the call.
	 */
	private void addCommentView(Comment comment, LinearLayout vContainer) {
		commentItemview = LayoutInflater.from(context).inflate(
				R.layout.tab_share_comment_adapter, null);

		commentDividerLine = commentItemview
				.findViewById(R.id.share_comment_dividerline);

		TextView contentTv = (TextView) commentItemview
				.findViewById(R.id.share_comment_content);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// A comment with a reply_id is shown as from_user, the reply label, then to_user and a
		// colon, for example "A回复B:hi". Without one it is shown as "A:hi". Both names use the same
		// color.
		if (!R_CommonUtils.isEmpty(comment.reply_id)) {
			SpannableString spanUser = new SpannableString(comment.from_user);
			final int mColor = Color.parseColor("#0094d9");
			spanUser.setSpan(new ForegroundColorSpan(mColor), 0,
					spanUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString replaySpan = new SpannableString("回复");
			final int mColorReply = Color.parseColor("#333333");
			replaySpan.setSpan(new ForegroundColorSpan(mColorReply), 0,
					replaySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString spanTouser = new SpannableString(comment.to_user
					+ ":");
			spanTouser.setSpan(new ForegroundColorSpan(mColor), 0,
					spanTouser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(spanUser);
			ssb.append(replaySpan);
			ssb.append(spanTouser);
		} else {
			SpannableString spanUser = new SpannableString(comment.from_user
					+ ":");
			final int mColor = Color.parseColor("#0094d9");
			spanUser.setSpan(new ForegroundColorSpan(mColor), 0,
					spanUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(spanUser);
		}

		// The comment body is turned into spans by ExpressionUtil and added after the name prefix.
		ssb.append(ExpressionUtil.getSpanableStr(context, comment.content));
		contentTv.setText(ssb);
		vContainer.addView(commentItemview);
	}

	private void downLoadAvatar(final ImageView mHead, String Url,
			String bitAvatar) {

		// loadHeader may return a bitmap at once; otherwise the callback sets one on the view
		// later.
		Bitmap bitmap = asyncBitmapLoaderShare.loadHeader(mHead, Url,
				bitAvatar, new AsyncBitmapLoaderShare.ImageCallBackShare() {

					@Override
					public void imageLoad(ImageView imageView,
							Bitmap imageDrawable) {

						imageView.setImageBitmap(imageDrawable);

					}
				});

		if (bitmap != null && !bitmap.isRecycled()) {

			mHead.setImageBitmap(bitmap);
		}
	}

	/**
	 * One grid cell per file id. It is only built when pictures is not null, which getCount needs
	 * because it reads fids.length.
	 */
	class GridViewImageAdapter extends BaseAdapter {

		private int pagenum;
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

		/**
		 * A reused cell gets reset, which clears its old bitmap so the previous picture does not
		 * show while the new one loads.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.share_gridview_item_layout, null);
				viewHolder.vSharePhoto = (ImageView) convertView
						.findViewById(R.id.id_share_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.reset();
			}
			// The cache file name passed to the loader is "F" followed by the file id.
			downloadSharePic(viewHolder.vSharePhoto, fids[position], "F"
					+ fids[position]);
			return convertView;
		}
	}

	/**
	 * Only vSharePhoto is ever assigned, and reset depends on it.
	 */
	class ViewHolder {
		ImageView vSharePhoto;
		ImageView vMore;
		ImageView vWrite;
		TextView vTextViewName;
		TextView vTextViewContent;
		RelativeLayout vRe1;

		public void reset() {
			vSharePhoto.setImageBitmap(null);
		}

	}

	// 下载图片
	public void downloadSharePic(ImageView image, String url, String filename) {
		String spic = url;
		String filenameString = filename;

		// The fid and authCode parameters are added to UrlPool.BASE_URL, starting with "&".
		spic = UrlPool.BASE_URL + "&method=uploader.getImage"
				+ "&fid=" + spic
				+ "&authCode=" + UserCache.USER_DATA.authCode;
		Bitmap bitmap = asyncBitmapLoaderShare.loadBitmap(image, spic,
				filenameString, new AsyncBitmapLoaderShare.ImageCallBackShare() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {

						if (bitmap != null && !bitmap.isRecycled()) {
							imageView.setImageBitmap(bitmap);
						}

					}
				});

		// A bitmap returned at once is center-cropped to a 90 x 90 thumbnail by ThumbnailUtils.
		// The callback path sets the bitmap without cropping.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 90, 90);
			image.setImageBitmap(bitmap);
		}

	}

	/**
	 * 发送消息至ShareTab
	 * 
	 * @param msgCode
	 *            msgSendComment--发表评论;msgReplyComment--回复评论
	 */
	private void sendMsgToTabShare(int position, int msgCode, String to_user) {
		// Does nothing when no handler was given. The bundle carries the row index and to_user,
		// which is null for a new comment.
		if (tabHandler != null) {
			Message message = new Message();
			message.what = msgCode;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putString("to_user", to_user);
			message.setData(bundle);
			tabHandler.sendMessage(message);
		}
	}

	/**
	 * Posts a comment for a row. When the request succeeds, a local copy is put at the head of
	 * that row's comment list, the given container is redrawn, isReplay is cleared and the list is
	 * notified.
	 */
	private void sendComment(final int itemIndex,
			final String contentStr, final LinearLayout vContainer) {
		index = itemIndex;
		API_WriteShareComment writeShareComment = new API_WriteShareComment();
		// The tag can be null if no comment was tapped; it is only dereferenced when isReplay is
		// true.
		Comment commentTemp = (Comment) tempView.getTag();
		if (isReplay) {
			writeShareComment.reply_id = commentTemp.comment_id;
			writeShareComment.to_uid = commentTemp.uid;
			writeShareComment.share_id = commentTemp.share_id;
			writeShareComment.content = contentStr;
		} else {
			writeShareComment.share_id = mShareEntities.get(index).share_id;
			writeShareComment.content = contentStr;
		}

		new NetworkAsyncTask(context, 546,
				writeShareComment, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object resultObj) {
						final WriteShareComment_Result writeShareComment_Result = (WriteShareComment_Result) resultObj;

						Comment comment = new Comment();
						comment.from_user = UserCache.USER_DATA.nickname;
						comment.uid = UserCache.USER_DATA._id;
						comment.to_user = commentUserName;
						if (isReplay) {
							// For a reply, reply_id is set to the returned comment_id, so
							// addCommentView draws it in the "from reply to" form with to_user
							// from commentUserName.
							comment.reply_id = writeShareComment_Result.comment_id;
						}
						comment.content = contentStr;
						comment.comment_id = writeShareComment_Result.comment_id;
						comment.comment_time = writeShareComment_Result.comment_time;
						// The callback reads the index field when it runs; a null comment list is
						// created before the new comment is inserted at position 0.
						if (mShareEntities.get(FriendShareItemAdapter.this.index).comments == null) {
							mShareEntities.get(
									FriendShareItemAdapter.this.index).comments = new ArrayList<Comment>();
						}
						mShareEntities.get(FriendShareItemAdapter.this.index).comments.add(0, comment);
						vContainer.removeAllViews();
						int size = mShareEntities.get(
								FriendShareItemAdapter.this.index).comments.size();
						for (int k = 0; k < size; k++) {
							addCommentView(mShareEntities.get(FriendShareItemAdapter.this.index).comments.get(k),
									vContainer);
						}

						isReplay = false;
						notifyDataSetChanged();

					}

					@Override
					public void onException(API_Result resultObj) {
						// Each failure shows the server's statusDesc in a short toast; the
						// null-result callback does nothing.
						Toast.makeText(context, 
								resultObj.statusDesc, Toast.LENGTH_SHORT)
								.show();

					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true).execute();

	}

	/**
	 * Likes the post at index. On success the current user is put at the head of like_users (a new
	 * list is made if it was null), and liked is set to true.
	 */
	private void sendCommentLike() {
		API_LikeShareComment writeShareComment = new API_LikeShareComment();

		writeShareComment.share_id = mShareEntities.get(index).share_id;

		new NetworkAsyncTask(context, 546,
				writeShareComment, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object resultObj) {

						Comment commentEntity = new Comment();

						commentEntity.likeuid = UserCache.USER_DATA._id;
						commentEntity.likenickname = UserCache.USER_DATA.nickname;

						if (mShareEntities.get(index).like_users == null) {

							ArrayList<Comment> e = new ArrayList<Comment>();
							e.add(commentEntity);

							mShareEntities.get(index).like_users = e;
						} else {
							mShareEntities.get(index).like_users.add(0,
									commentEntity);
						}

						mShareEntities.get(index).liked = true;
						notifyDataSetChanged();

					}

					@Override
					public void onException(API_Result resultObj) {

						Toast.makeText(context,
								resultObj.statusDesc, Toast.LENGTH_SHORT)
								.show();

					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true).execute();

	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the adapter. The constructor gives it to the activity, which uses it to send back
	 * comment text and delete results.
	 */
	private Handler adapterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case ON_ITEM_SELECTED:

				final int index = msg.getData().getInt("index");
				final String content = msg.getData().getString("content");
				sendComment(index, 
						content, shareContainerComment);

				// After the comment is sent, this row's action row is closed and every row is
				// redrawn.
				mShareEntities.get(index).SHOW_STH = false;
				notifyDataSetChanged();

				break;

			case CODE_COMMENT_ID:
				Bundle bundle = msg.getData();
				final String tag = bundle.getString("tag");
				final String commentContent = bundle.getString("content");

				// Integer.parseInt throws NumberFormatException if the tag is not a number.
				sendComment(Integer.parseInt(tag), 
						commentContent, shareContainerComment);

				break;
			case DelCommentDialog.DEL_COMMENT_REFRESH:

				// The deleted comment is the one stored on tempView by the last tap. Every post's
				// comment list is searched for its comment_id before the redraw.
				Comment comment = (Comment) (tempView.getTag());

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

			}
		}
	};

	/**
	 * Removes the like on the post at index. On success, entries in like_users whose likeuid
	 * matches the current user are removed and liked is set to false.
	 */
	private void sendCommentDisLike() {
		API_DisLikeShareComment writeShareComment = new API_DisLikeShareComment();

		writeShareComment.share_id = mShareEntities.get(index).share_id;

		new NetworkAsyncTask(context, 546,
				writeShareComment, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object resultObj) {

						if (mShareEntities.get(index).like_users != null) {

							for (int i = 0; i < mShareEntities.get(index).like_users
									.size(); i++) {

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
					public void onException(API_Result resultObj) {

						Toast.makeText(context, 
								resultObj.statusDesc, Toast.LENGTH_SHORT)
								.show();

					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true).execute();

	}

}
