/*
 * Feeds a list view of shared posts, where each row shows the author's avatar and nickname, text
 * with expression spans, a grid of pictures, a line of likers, inline comments and a hidden
 * like/comment action bar. When the post list is null, a single placeholder row is drawn instead;
 * its layout follows TabShare.selectedCircle and the has* flags pick a guide view or an
 * empty-content view. Row handlers start activities, post messages to the host's tabHandler to
 * open comment entry, or run NetworkAsyncTask requests that change the shared ShareEntity list and
 * then call notifyDataSetChanged. The host sends typed comment text back through adapterHandler,
 * which the constructor registers with TabShare. Between the click and that reply, the fields
 * index, isReplay and commentUserName and the tag of tempView carry the chosen post and comment.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import com.ralviren.app.client.net.AsyncBitmapLoadLocale;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_DisLikeShareComment;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.request.API_LikeShareComment;
import com.ralviren.app.client.net.request.API_WriteShareComment;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.WriteShareComment_Result;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.activities.AddGamesListActivity;
import com.ralviren.app.client.ui.activities.CommentMoreActivity;
import com.ralviren.app.client.ui.activities.CommnueNotFind;
import com.ralviren.app.client.ui.activities.FindFriendActivity;
import com.ralviren.app.client.ui.activities.InterestNoDataActivity;
import com.ralviren.app.client.ui.activities.MyShareActivity;
import com.ralviren.app.client.ui.activities.SharePersonalActivity;
import com.ralviren.app.client.ui.activities.TabShare;
import com.ralviren.app.client.ui.activities.TabShareImageActivity;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog;
import com.ralviren.app.client.ui.views.DelCommentDialog;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.ImageUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Its state is shared across rows, so each click handler writes the fields that a later network
 * callback or handler message reads.
 */
public class TabShareAdapter extends BaseAdapter {
	/**
	 * These are the what codes of adapterHandler. Codes 3 and 4 are sent when a loaded bitmap's id
	 * differs from the one tagged before it. Codes 5 and 6 ask the handler to decode a file from
	 * IMG_SHARE_PATH into an ImageView kept in tempHeadView's tags.
	 */
	public static final int SAVE_HEAD_TO_SDCARD = 3;
	public static final int SAVE_PIC_TO_SDCARD = 4;
	public static final int GET_HEAD_FROM_SDCARD = 5;
	public static final int GET_PIC_FROM_SDCARD = 6;
	/**
	 * These are the what values that sendMsgToTabShare posts to tabHandler: 1 starts a new comment
	 * on a post and 2 replies to the tapped comment.
	 */
	public static final int msgSendComment = 1;
	public static final int msgReplyComment = 2;
	private Context context;
	// 是否删除了评论
	private boolean isDelComment;
	private ImageView vMore;
	/**
	 * This is the host screen's handler for comment-entry requests. When it is null,
	 * sendMsgToTabShare drops the request and nothing opens.
	 */
	private Handler tabHandler;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * This view is never shown. Its tag holds the Comment tapped last, which sendComment reads as
	 * the reply target and the delete refresh reads to find which comment to drop.
	 */
	private View tempView;
	/**
	 * This view is never shown either. Its keyed tags (tag1 to tag6) hold the last loaded bitmap,
	 * its id and the previous id, so adapterHandler messages can pick them up without arguments.
	 */
	private View tempHeadView;
	/**
	 * This flag is set once a placeholder row has been inflated. The next real row then inflates
	 * tab_share_item rather than reusing the placeholder layout.
	 */
	private boolean isCoverView;
	private ArrayList<ShareEntity> mShareEntities;
	/**
	 * This is the row view inflated most recently. A convertView that is not this same object gets
	 * replaced by a fresh inflation.
	 */
	private View isoldConverView;
	/**
	 * This static flag is set true when the more icon opens a row's action bar. The adapter only
	 * writes it; it never reads it.
	 */
	public static boolean NEED_TO_FRESH = false;// 是否来刷新show_sth
	/**
	 * In sendComment this flag chooses whether the request replies to the comment in tempView's
	 * tag or comments on the post at index.
	 */
	public boolean isReplay = false;// 是否是回复
	/**
	 * This is the position of the post acted on last. The like, dislike and comment callbacks read
	 * it when the response arrives, not when the request was sent.
	 */
	public int index = 0;// 被点击的列表的索引
	/**
	 * This holds the from_user of the tapped comment. It goes to the host as to_user and becomes
	 * to_user of the locally built reply.
	 */
	private String commentUserName;// 回复评论用
	/**
	 * This is the comment container of the row bound most recently. It is handed to sendComment
	 * when the host returns comment text.
	 */
	private LinearLayout shareContainerComment;
	/**
	 * Placeholder rows read these four flags: true shows the empty-content view and false shows
	 * the guide with its button. hasFriend comes from loadFriendList and the other three from
	 * setGameOrFav.
	 */
	private boolean hasGame;
	private boolean hasFav;
	private boolean hasCommune;
	private boolean hasFriend;

	/**
	 * The constructor binds the adapter to the host and starts the friend-list request at once.
	 * Until that request answers, hasFriend stays false, so the friends placeholder shows its
	 * guide.
	 */
	public TabShareAdapter(Context context,
			ArrayList<ShareEntity> mShareEntities, Handler mHandler,
			TabShare TabShare) {
		this.context = context;
		this.mShareEntities = mShareEntities;
		this.tempView = new View(context);
		this.tempHeadView = new View(context);
		// Field initializers run before the constructor body, so adapterHandler already exists
		// when it is handed to TabShare here.
		TabShare.setAdapterHandler(adapterHandler);
		this.asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		this.tabHandler = mHandler;
		// This request runs asynchronously. Its result only updates hasFriend and refreshes the
		// list.
		loadFriendList();
	}

	public void setData(ArrayList<ShareEntity> mShareEntities2) {
		// This only swaps the reference. Callers must call notifyDataSetChanged themselves for the
		// list to redraw.
		this.mShareEntities = mShareEntities2;
	}

	@Override
	public int getCount() {
		// A null list counts as one row so that getView can draw the placeholder. An empty but
		// non-null list gives zero rows and no placeholder.
		return mShareEntities == null ? 1 : mShareEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// When the list is null, this returns the boxed Integer 1 in place of a ShareEntity.
		return mShareEntities == null ? 1 : mShareEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Placeholder branch: the recycled view is thrown away and isCoverView is marked, so the
		// next real row inflates its own layout.
		if (mShareEntities == null) {
			convertView = null;
			isCoverView = true;
			View noGuideView, noContentView;
			// Each case from 0 to 3 inflates its own *_nocircle layout and wires the guide button
			// to a different activity. Any other value leaves convertView null and returns it as
			// null.
			switch (TabShare.selectedCircle) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tab_share_item_friend_nocircle, null);
				noGuideView = convertView
						.findViewById(R.id.no_share_circle_guid);
				noContentView = convertView
						.findViewById(R.id.no_share_content);
				View buttonGuide = convertView
						.findViewById(R.id.no_share_circle_guid_button);
				buttonGuide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(context, FindFriendActivity.class);
						context.startActivity(intent);
					}
				});
				// With hasFriend true the empty-content view shows. With false the guide shows,
				// and its button opens FindFriendActivity.
				if (hasFriend) {
					noGuideView.setVisibility(View.GONE);
					noContentView.setVisibility(View.VISIBLE);
				}else {
					noGuideView.setVisibility(View.VISIBLE);
					noContentView.setVisibility(View.GONE);
				}
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tab_share_item_commune_nocircle, null);
				noGuideView = convertView
						.findViewById(R.id.no_share_circle_guid);
				noContentView = convertView
						.findViewById(R.id.no_share_content);
				View buttonGuideCommune = convertView
						.findViewById(R.id.no_share_circle_guid_button);
				buttonGuideCommune.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(context, CommnueNotFind.class);
						context.startActivity(intent);
					}
				});
				// The same guide/content switch as above, driven by hasCommune; the guide button
				// opens CommnueNotFind.
				if (hasCommune) {
					noGuideView.setVisibility(View.GONE);
					noContentView.setVisibility(View.VISIBLE);
				}else {
					noGuideView.setVisibility(View.VISIBLE);
					noContentView.setVisibility(View.GONE);
				}
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tab_share_item_game_nocircle, null);
				noGuideView = convertView
						.findViewById(R.id.no_share_circle_guid);
				noContentView = convertView
						.findViewById(R.id.no_share_content);
				View buttonGuideGame = convertView
						.findViewById(R.id.no_share_circle_guid_button);
				buttonGuideGame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(context, AddGamesListActivity.class);
						context.startActivity(intent);
					}
				});
				// The same switch, driven by hasGame; the guide button opens AddGamesListActivity.
				if (hasGame) {
					noGuideView.setVisibility(View.GONE);
					noContentView.setVisibility(View.VISIBLE);
				}else {
					noGuideView.setVisibility(View.VISIBLE);
					noContentView.setVisibility(View.GONE);
				}
				break;
			case 3:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tab_share_item_fav_nocircle, null);
				noGuideView = convertView
						.findViewById(R.id.no_share_circle_guid);
				noContentView = convertView
						.findViewById(R.id.no_share_content);
				View buttonGuideFav = convertView
						.findViewById(R.id.no_share_circle_guid_button);
				buttonGuideFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(context,
								InterestNoDataActivity.class);
						context.startActivity(intent);
					}
				});
				// The same switch, driven by hasFav; the guide button opens
				// InterestNoDataActivity.
				if (hasFav) {
					noGuideView.setVisibility(View.GONE);
					noContentView.setVisibility(View.VISIBLE);
				}else {
					noGuideView.setVisibility(View.VISIBLE);
					noContentView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		} else {
			// 避免多次加载布局
			if (isCoverView || convertView == null
					|| !convertView.equals(isoldConverView)) {
				// Only the view inflated last is reused. After a placeholder, for a null
				// convertView, or for any other recycled view, a fresh tab_share_item is inflated
				// and remembered.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tab_share_item, null);
				isoldConverView = convertView;
				isCoverView = false;
			}
			final TextView contentTextView = (TextView) convertView
					.findViewById(R.id.private_share_item_content);
			TextView timeTextView = (TextView) convertView
					.findViewById(R.id.private_share_item_time);
			// vMore, loveIcon, loveIconBg, shareContainerComment and commentDividerLineLike are
			// fields. Each bind overwrites them, so they always point at the row bound last.
			vMore = (ImageView) convertView.findViewById(R.id.id_share_more_img);
			ImageView mHead = (ImageView) convertView
					.findViewById(R.id.id_default_head);
			final RelativeLayout vRel_likeTvView = (RelativeLayout) convertView
					.findViewById(R.id.id_share_rela1);
			final RelativeLayout vRel_likeTvView1 = (RelativeLayout) convertView
					.findViewById(R.id.id_share_rela1_click);
			TextView shareNickename = (TextView) convertView
					.findViewById(R.id.id_share_nickename);

			ImageView vWrite = (ImageView) convertView
					.findViewById(R.id.id_share_friend_write);
			ImageView view1 = (ImageView) convertView
					.findViewById(R.id.id_share_friend_write_bg);

			loveIcon = (ImageView) convertView
					.findViewById(R.id.id_share_friend_like);
			loveIconBg = (ImageView) convertView
					.findViewById(R.id.id_share_friend_like_bg);
			LinearLayout shareContainer = (LinearLayout) convertView
					.findViewById(R.id.share_container);
			
			/**
			 * 点赞
			 */
			View shareContainerLike;
			TextView textViewLike;
			shareContainerLike = (View) convertView
					.findViewById(R.id.share_container_like);
			shareContainerComment = (LinearLayout) convertView
					.findViewById(R.id.share_container_comment);
			textViewLike = (TextView) convertView
					.findViewById(R.id.friend_share_comment_item_namelike);
			commentDividerLineLike = (View) convertView
					.findViewById(R.id.share_comment_dividerline_like);

			// Tapping the like line opens CommentMoreActivity with the whole post passed as a
			// Serializable extra.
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

			// The shared like/comment box shows only when the post has at least one comment or at
			// least one liker.
			if ((mShareEntities.get(position).comments != null && mShareEntities
					.get(position).comments.size() > 0)
					|| (mShareEntities.get(position).like_users != null && mShareEntities
							.get(position).like_users.size() > 0)) {
				shareContainer.setVisibility(View.VISIBLE);

				if (mShareEntities.get(position).like_users != null) {
					if (mShareEntities.get(position).like_users.size() > 0) {
						shareContainerLike.setVisibility(View.VISIBLE);
						StringBuilder sb = new StringBuilder();
						// Names are joined with commas, and substring drops the trailing comma.
						// For example, likers a, b, c give "a,b,c". With ten or more likers, only
						// the first ten are joined and "..." is added, so exactly ten also gets
						// the ellipsis.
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
			
			/**
			 * 添加评论
			 */
			if (mShareEntities.get(position).comments != null
					&& mShareEntities.get(position).comments.size() > 0) {
				// Comment rows are rebuilt on every bind. removeAllViews stops a reused row from
				// stacking a second copy of its comments.
				shareContainerComment.setVisibility(View.VISIBLE);
				commentDividerLineLike.setVisibility(View.VISIBLE);
				shareContainerComment.removeAllViews();
				int size = mShareEntities.get(position).comments.size();
				// comment_total is a string parsed here. A value that is not numeric makes
				// Integer.valueOf throw NumberFormatException.
				int commentTotal = Integer
						.valueOf(mShareEntities.get(position).comment_total);
				// While a delete is pending, the shown total is reduced by one before it is
				// compared with ten. For example, a total of 11 becomes 10 and takes the no-more
				// branch.
				if (isDelComment) {
					commentTotal--;
				}
				// When the total is over ten, every loaded comment is listed and the extra loop
				// pass adds a "more" row. For example, size 10 adds comments 0 to 9, then the more
				// row at i equal to 10.
				if (commentTotal > 10) {
					for (int i = 0; i < size + 1; i++) {
						if (i == size) {
							addCommentViewMore(shareContainerComment,
									mShareEntities.get(position));
							// commentDividerLine still points at the last comment row added, so
							// its divider is hidden because the more row follows it.
							commentDividerLine.setVisibility(View.GONE);
							break;
						}
						addCommentView(mShareEntities.get(position).comments
								.get(i), shareContainerComment);
						commentDividerLine.setVisibility(View.VISIBLE);

						// addCommentView has just set commentItemview to the new row. Its tag
						// carries the Comment that the click handler reads back.
						if (commentItemview != null) {
							commentItemview.setTag(mShareEntities
									.get(position).comments.get(i));
							commentItemview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A comment written by or sent from the current user opens the
									// delete dialog. Otherwise, on the user's own post, a
									// reply/delete chooser opens. On anyone else's post, the tap
									// goes straight to a reply.
									index = position;
									final Comment comment = (Comment) v.getTag();
									// The tapped comment and its author are kept in fields because
									// the host answers later through adapterHandler, and
									// sendComment and the delete refresh read them then.
									tempView.setTag(comment);
									commentUserName = comment.from_user;
									if (comment.uid
											.equals(UserCache.USER_DATA._id)
											|| comment.from_uid
													.equals(UserCache.USER_DATA._id)) {
										DelCommentDialog mDelCommentDialog = new DelCommentDialog(
												context, adapterHandler,
												comment);
										Window window = mDelCommentDialog
												.getWindow();
										window.setGravity(Gravity.BOTTOM);
										mDelCommentDialog.show();

										// This flag is set as soon as the dialog opens, before the
										// user confirms. From then on, the next binds show totals
										// one lower.
										isDelComment = true;
									} else {
										if (mShareEntities.get(position).uid
												.equals(UserCache.getUid())) {
											final ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(
													context,
													new ShareDelReplyDialog.ReplyListener() {
														@Override
														public void onReplyClick() {
															// The reply request is posted 200 ms later on the
															// row's queue. It reads index and commentUserName as
															// they stand when it runs.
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
											// This is someone else's comment on someone else's
											// post, so the tap asks the host to open reply entry
											// straight away.
											sendMsgToTabShare(index,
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
					// With ten or fewer comments in total, each loaded comment is added with no
					// more row, and only the last one hides its divider.
					for (int i = 0; i < size; i++) {
						addCommentView(mShareEntities.get(position).comments
								.get(i), shareContainerComment);
						if (commentDividerLine != null) {// 最后一条显示判断
							if (i == size - 1) {
								commentDividerLine.setVisibility(View.GONE);
							} else {
								commentDividerLine.setVisibility(View.VISIBLE);
							}
						}
						// This click handling follows the same own-comment, own-post and
						// other-reply rules as the branch for over ten comments.
						if (commentItemview != null) {
							commentItemview.setTag(mShareEntities
									.get(position).comments.get(i));
							commentItemview
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											index = position;
											final Comment comment = (Comment) v
													.getTag();
											tempView.setTag(comment);
											commentUserName = comment.from_user;
											if (comment.uid
													.equals(UserCache.USER_DATA._id)
													|| comment.from_uid
															.equals(UserCache.USER_DATA._id)) {
												DelCommentDialog mDelCommentDialog = new DelCommentDialog(
														context,
														adapterHandler, comment);
												Window window = mDelCommentDialog
														.getWindow();
												window.setGravity(Gravity.BOTTOM);
												mDelCommentDialog.show();
												isDelComment = true;
											} else {
												if (mShareEntities.get(
														position).uid
														.equals(UserCache
																.getUid())) {
													final ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(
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
													sendMsgToTabShare(index,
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
				// With no comments, the comment box and the divider between likes and comments are
				// both hidden.
				shareContainerComment.setVisibility(View.GONE);
				commentDividerLineLike.setVisibility(View.GONE);
			}

			shareNickename.setText(mShareEntities.get(position).nickname);

			// Both avatar paths call loadCacheHeader with the key "U"+uid. Only this first path's
			// callback skips a null view or bitmap.
			if (!TabShare.isLoadHistoryDataToAdapter && TabShare.isReFresh) {
				downLoadHeadAvatar(mHead,
						mShareEntities.get(position).avatar_big, "U"
								+ mShareEntities.get(position).uid);
			} else {
				downLoadAvatarFromSdcard(mHead,
						mShareEntities.get(position).avatar_big, "U"
								+ mShareEntities.get(position).uid);
			}

			// ExpressionUtil turns the post text into a spannable before it is shown.
			contentTextView.setText(ExpressionUtil.getSpanableStr(context,
					mShareEntities.get(position).content));
			timeTextView.setText(R_CommonUtils.formatTime(mShareEntities
					.get(position).share_time));
			final GridView vGridView = (GridView) convertView
					.findViewById(R.id.tab_share_gridview);

			// Each bind gives the grid a new image adapter. The grid's tag holds the FID array
			// that the item click passes on.
			if (mShareEntities.get(position).pictures != null) {
				mGridViewImageAdapter = null;
				mGridViewImageAdapter = new GridViewImageAdapter(
						mShareEntities.get(position).pictures);
				contentTextView.setPadding(0, 0, 0, 0);
				vGridView.setVisibility(View.VISIBLE);
				vGridView.setTag(mShareEntities.get(position).pictures);
				vGridView.setAdapter(mGridViewImageAdapter);
				vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent();
						// Here position is the grid cell's own index and shadows the row position,
						// so the viewer opens at the tapped picture.
						it.putExtra("pics", (String[]) vGridView.getTag());// 图片的FID数组
						it.putExtra("pagenum", position);
						it.setClass(context, TabShareImageActivity.class);
						context.startActivity(it);
						// Opening the image viewer clears TabShare.isRequestNet before control
						// leaves the list.
						TabShare.isRequestNet = false;
					}

				});
			} else {
				vGridView.setVisibility(View.GONE);
				// Without pictures, the text gets 20 px of top padding to make up for the missing
				// grid.
				contentTextView.setPadding(0, 20, 0, 0);// 没有图片的时候，内容距离上边框20
			}

			// 点击头像
			mHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current user's uid opens MyShareActivity and any other uid opens
					// SharePersonalActivity. Both get the uid as an extra.
					Intent it = new Intent();
					it.putExtra("uid", mShareEntities.get(position).uid);
					if (mShareEntities.get(position).uid
							.equals(UserCache.USER_DATA._id)) {
						it.setClass(context, MyShareActivity.class);
					} else {
						it.setClass(context, SharePersonalActivity.class);
					}
					context.startActivity(it);
				}
			});
			// 点击昵称
			shareNickename.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the nickname follows the same routing as tapping the avatar.
					Intent it = new Intent();
					it.putExtra("uid", mShareEntities.get(position).uid);
					if (mShareEntities.get(position).uid
							.equals(UserCache.USER_DATA._id)) {
						it.setClass(context, MyShareActivity.class);
					} else {
						it.setClass(context, SharePersonalActivity.class);
					}
					context.startActivity(it);
				}
			});
			// SHOW_STH on each post decides whether the like/comment bar shows. The heart image
			// reflects whether the current user has liked the post.
			if (mShareEntities.get(position).SHOW_STH) {
				vRel_likeTvView.setVisibility(View.VISIBLE);
				vRel_likeTvView1.setVisibility(View.VISIBLE);
				if (mShareEntities.get(position).liked) {
					loveIconBg.setImageResource(R.drawable.share_friend_loved);
				} else {
					loveIconBg.setImageResource(R.drawable.share_friend_love);
				}
			} else {
				vRel_likeTvView.setVisibility(View.INVISIBLE);
				vRel_likeTvView1.setVisibility(View.INVISIBLE);
			}

			vMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// All posts are cleared first and then this one is toggled from its current
					// visibility, so at most one row shows the bar after notifyDataSetChanged.
					index = position;
					for (int i = 0; i < mShareEntities.size(); i++) {
						mShareEntities.get(i).SHOW_STH = false;
					}
					if (vRel_likeTvView.getVisibility() == View.VISIBLE
							|| vRel_likeTvView1.getVisibility() == View.VISIBLE) {
						mShareEntities.get(position).SHOW_STH = false;
					} else {
						mShareEntities.get(position).SHOW_STH = true;
						NEED_TO_FRESH = true;
					}
					notifyDataSetChanged();
				}
			});

			vWrite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This only asks the host to open comment entry for this post. The typed text
					// comes back later as message 1222.
					sendMsgToTabShare(position, msgSendComment, null);
					// The bar is hidden only in the data and stays visible until the list is next
					// redrawn.
					mShareEntities.get(position).SHOW_STH = false;
					isReplay = false;
				}
			});
			// Which request is sent depends on the cached liked flag. index is set first because
			// both requests and their callbacks read it.
			loveIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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

	private ImageView loveIcon;
	private ImageView loveIconBg;

	private GridViewImageAdapter mGridViewImageAdapter;

	/**
	 * This adapter is given one post's picture FIDs and shows one cell per FID, using "F"+fid as
	 * the cache file name.
	 */
	class GridViewImageAdapter extends BaseAdapter {
		String[] fids;

		public GridViewImageAdapter(String[] pics) {
			// The FIDs are copied into the adapter's own array. getView only builds it when
			// pictures is non-null, since a null array would throw here.
			fids = new String[pics.length];
			for (int i = 0; i < pics.length; i++) {
				fids[i] = pics[i];
			}

		}

		@Override
		public int getCount() {
			return fids.length;
		}

		@Override
		public Object getItem(int position) {
			return fids[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.tab_share_item_photo, null);
			}

			ImageView vSharePhoto = (ImageView) convertView
					.findViewById(R.id.share_photo);

			// When history data is being loaded, the image comes through the local-file loader.
			// Otherwise it comes through the network-backed share loader.
			if (TabShare.isLoadHistoryDataToAdapter) {
				downLoadPictureFromSdcard(vSharePhoto, fids[position], "F"
						+ fids[position]);
			} else {
				downloadPic(vSharePhoto, fids[position], "F" + fids[position]);
			}
			return convertView;
		}

	}

	// ///////////////////////////////////////////////////////////////////////////////
	/**
	 * 评论
	 */
	private View commentItemview;
	private View commentDividerLine;
	private View commentDividerLineLike;

	/**
	 * This adds the "more" row. Its tag holds the post, which is passed as a Serializable to
	 * CommentMoreActivity on tap.
	 */
	private void addCommentViewMore(LinearLayout vContainer,
			final ShareEntity s) {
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
	 * Besides adding the row, this sets the fields commentItemview and commentDividerLine, which
	 * callers read right after to tag the row and set its divider.
	 */
	private void addCommentView(Comment comment, LinearLayout vContainer) {
		commentItemview = LayoutInflater.from(context).inflate(
				R.layout.tab_share_comment_adapter, null);
		commentDividerLine = commentItemview
				.findViewById(R.id.share_comment_dividerline);

		TextView contentTv = (TextView) commentItemview
				.findViewById(R.id.share_comment_content);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// A comment with a reply_id shows as from_user, then "回复", then to_user and a colon. One
		// without it shows as from_user and a colon. The names are blue, and the
		// expression-spanned content follows either way.
		if (!R_CommonUtils.isEmpty(comment.reply_id)) {

			SpannableString str1 = new SpannableString(comment.from_user);
			str1.setSpan(new ForegroundColorSpan(
					Color.parseColor("#0094d9")), 0, str1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableString str2 = new SpannableString("回复");
			str2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
					0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableString str3 = new SpannableString(comment.to_user + ":");
			str3.setSpan(new ForegroundColorSpan(
					Color.parseColor("#0094d9")), 0, str3.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(str1);
			ssb.append(str2);
			ssb.append(str3);

		} else {

			SpannableString str1 = new SpannableString(comment.from_user + ":");
			str1.setSpan(new ForegroundColorSpan(
					Color.parseColor("#0094d9")), 0, str1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssb.append(str1);
		}
		ssb.append(ExpressionUtil.getSpanableStr(context, comment.content));
		contentTv.setText(ssb);
		vContainer.addView(commentItemview);
	}

	// //////////////////////////////////////////////////////////////////////////////
	private Handler adapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_HEAD_TO_SDCARD:
				// tag1 and tag2 are written by downLoadAvatar just before it sends this message.
				Bitmap bitmap = (Bitmap) tempHeadView.getTag(R.id.tag1);
				String uid = (String) tempHeadView.getTag(R.id.tag2);
				ImageUtil.savePic2SDCard(bitmap, uid);
				break;
			case SAVE_PIC_TO_SDCARD:
				// tag4 and tag5 are written by downloadSharePic just before it sends this message.
				Bitmap bitmap_pic = (Bitmap) tempHeadView.getTag(R.id.tag4);
				String uid_pic = (String) tempHeadView.getTag(R.id.tag5);
				ImageUtil.savePic2SDCard(bitmap_pic, uid_pic);
				break;
			case GET_HEAD_FROM_SDCARD:
				// The file name is added to IMG_SHARE_PATH and decoded synchronously on the
				// handler's thread.
				ImageView mHead = (ImageView) tempHeadView.getTag(R.id.tag1);
				String uid_get = (String) tempHeadView.getTag(R.id.tag2);
				mHead.setImageBitmap(BitmapFactory
						.decodeFile(APPSettings.IMG_SHARE_PATH + uid_get));
				break;
			case GET_PIC_FROM_SDCARD:
				ImageView vSharePhoto = (ImageView) tempHeadView.getTag(R.id.tag5);
				String fid_get = (String) tempHeadView.getTag(R.id.tag6);
				vSharePhoto.setImageBitmap(BitmapFactory
						.decodeFile(APPSettings.IMG_SHARE_PATH + fid_get));
				break;
			// The host sends 1222 with the bundle keys "index" and "content". The comment goes
			// into the container of the row bound last.
			case 1222:// 发表评论
				Bundle b_send = msg.getData();
				int index_c = b_send.getInt("index");
				String contentStr = b_send.getString("content");
				sendComment(index_c, contentStr, shareContainerComment);
				break;
			// This drops every comment whose comment_id matches the one kept in tempView's tag,
			// across all posts, then redraws.
			case DelCommentDialog.DEL_COMMENT_REFRESH:// 删除评论
				Comment comment = (Comment) tempView.getTag();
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
		}
	};

	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * 加载头像，从http加载
	 * 
	 * @param mHead
	 * @param uid
	 */
	private void downLoadAvatar(ImageView mHead, String uid, String fileName) {
		// The URL asks for the small size of the user's photo. The callback handles a late network
		// load, while a bitmap returned at once is shown here.
		String urLString = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&size=small";
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(mHead, urLString,
				fileName, new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						imageView.setImageBitmap(imageDrawable);
					}
				});
		if (bitmap != null && !bitmap.isRecycled()) {
			mHead.setImageBitmap(bitmap);

			tempHeadView.setTag(R.id.tag1, bitmap);
			tempHeadView.setTag(R.id.tag2, uid);
			if (tempHeadView.getTag(R.id.tag3) != null) {
				// tag3 holds the uid of the previous load. A different uid sends
				// SAVE_HEAD_TO_SDCARD, so the first load and a repeat of the same uid write
				// nothing. For example, U1 followed by U2 saves U2.
				if (!((String) tempHeadView.getTag(R.id.tag3)).equals(uid)) {// 当标记的uid和现在的uid不相等的时候，说明
					// 图片已经发生了变化
					adapterHandler.sendEmptyMessage(SAVE_HEAD_TO_SDCARD);
				}
			}

			tempHeadView.setTag(R.id.tag3, uid);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////

	private void downLoadHeadAvatar(ImageView mHead, String imageUrl, String uid) {
		// A bitmap already in the cache comes back at once and is set here. Otherwise the callback
		// sets it later.
		Bitmap bitmap = AsyncBitmapLoader.getInstance().loadCacheHeader(mHead, imageUrl,uid,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
							if (imageView != null && imageDrawable != null) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});
		if (bitmap != null && !bitmap.isRecycled()) {
			mHead.setImageBitmap(bitmap);
		}
	
	}
	/**
	 * 下载配图，用FID做标识，
	 */
	public void downloadSharePic(ImageView image, String fid, String fileName) {
		// The placeholder is set first so a recycled cell does not show an old picture while the
		// new one loads. The authCode of the current user goes into the URL.
		image.setImageResource(R.drawable.upload_image_cache_bg);
		String urlString = UrlPool.BASE_URL + "&" + "method=uploader.getImage"
				+ "&fid=" + fid + "&authCode=" + UserCache.USER_DATA.authCode;
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, urlString,
				fileName, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView,
							Bitmap imageDrawable) {

						if (imageDrawable != null && !imageDrawable.isRecycled()) {
							imageView.setImageBitmap(imageDrawable);
						}

					}

				});
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
			tempHeadView.setTag(R.id.tag4, bitmap);
			tempHeadView.setTag(R.id.tag5, fid);
			// tag6 holds the fid of the previous load, just as tag3 does for avatars. A change in
			// fid sends SAVE_PIC_TO_SDCARD.
			if (tempHeadView.getTag(R.id.tag6) != null) {
				if (!((String) tempHeadView.getTag(R.id.tag6)).equals(fid)) {// 当标记的fid和现在的fid不相等的时候，说明
				// 图片已经发生了变化
					adapterHandler.sendEmptyMessage(SAVE_PIC_TO_SDCARD);
				}
			}
			tempHeadView.setTag(R.id.tag6, fid);
		}

	}

	/**
	 * 加载头像，
	 * 
	 * @param mHead
	 * @param uid
	 */
	private void downLoadAvatarFromSdcard(ImageView mHead, String imageUrl,
			String uid) {
		// This uses the same cache call as downLoadHeadAvatar, but its callback sets whatever
		// bitmap it gets, null included.
		Bitmap bitmap = AsyncBitmapLoader.getInstance().loadCacheHeader(mHead, imageUrl,uid,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						imageView.setImageBitmap(imageDrawable); 
					}
				});
	
		if (bitmap != null && !bitmap.isRecycled()) {
			mHead.setImageBitmap(bitmap);
		}

	}

	/**
	 * 加载配图，从sdcard加载
	 * 
	 * @param mHead
	 * @param fid
	 */
	private void downLoadPictureFromSdcard(ImageView mHead, String fid,
			String fileName) {
		// The path is built from IMG_SHARE_PATH and fileName, which the grid passes as "F"+fid.
		String urLString = APPSettings.IMG_SHARE_PATH + fileName;

		Bitmap bitmap = AsyncBitmapLoadLocale.getInstance()
				.loadBitmapFromSdcard(mHead, urLString, fileName,
						new AsyncBitmapLoadLocale.ImageCallBack1() {

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap imageDrawable) {
								if (imageView != null && imageDrawable != null) {
									imageView.setImageBitmap(imageDrawable);
								}
							}
						});
		if (bitmap != null && !bitmap.isRecycled()) {
			mHead.setImageBitmap(bitmap);
		}
	}

	/**
	 * 下载配图，用FID做标识
	 * 
	 * @param image
	 * @param fid
	 */
	public void downloadPic(ImageView image, String fid, String fileName) {
		// This uses the share-specific loader and, unlike downloadSharePic, sends no save message.
		image.setImageResource(R.drawable.upload_image_cache_bg);
		String urlString = UrlPool.BASE_URL + "&" + "method=uploader.getImage"
				+ "&fid=" + fid + "&authCode=" + UserCache.USER_DATA.authCode;
		Bitmap bitmap = AsyncBitmapLoaderShare.getInstance().loadBitmap(image,
				urlString, fileName, new AsyncBitmapLoaderShare.ImageCallBackShare() {
					@Override
					public void imageLoad(ImageView imageView,
							Bitmap imageDrawable) {

						if (imageDrawable != null && !imageDrawable.isRecycled()) {
							imageView.setImageBitmap(imageDrawable);
						}

					}

				});
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
		}
	}

	/**
	 * 自己不用刷新，只需刷新列表即可
	 * 
	 * @param index
	 * @param contentStr
	 * @param vContainer
	 */
	private void sendComment(final int index, final String contentStr,
			final LinearLayout vContainer) {
		// The index field is set so the result callback finds the same post. The request targets
		// the comment in tempView's tag when isReplay is set, and the post at index otherwise.
		TabShareAdapter.this.index = index;
		API_WriteShareComment writeShareComment = new API_WriteShareComment();

		// The tag is null until a comment has been tapped. It is read only in the reply branch.
		Comment comment = (Comment) tempView.getTag();// 当前item被引用

		if (isReplay) {
			writeShareComment.reply_id = comment.comment_id;
			writeShareComment.to_uid = comment.uid;
			writeShareComment.share_id = comment.share_id;
			writeShareComment.content = contentStr;
		} else {
			writeShareComment.share_id = mShareEntities.get(TabShareAdapter.this.index).share_id;
			writeShareComment.content = contentStr;
		}

		NetworkAsyncTask task = new NetworkAsyncTask(context,
				546, writeShareComment,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						WriteShareComment_Result writeShareComment_Result = (WriteShareComment_Result) result;
						// The server is not asked to resend the list. A local Comment is built
						// from the current user, the response's comment_id and time, and
						// commentUserName.
						Comment comment = new Comment();
						comment.from_user = UserCache.USER_DATA.nickname;
						comment.uid = UserCache.USER_DATA._id;
						comment.to_user = commentUserName;
						if (isReplay) {
							comment.reply_id = writeShareComment_Result.comment_id;
						}
						comment.content = contentStr;
						comment.comment_id = writeShareComment_Result.comment_id;
						comment.comment_time = writeShareComment_Result.comment_time;

						if (mShareEntities.get(TabShareAdapter.this.index).comments == null) {
							mShareEntities.get(TabShareAdapter.this.index).comments = new ArrayList<Comment>();
						}

						// The new comment is put at position 0 so it shows first. The container is
						// then rebuilt from the updated list.
						mShareEntities.get(TabShareAdapter.this.index).comments.add(0, comment);
						vContainer.removeAllViews();
						int size = mShareEntities.get(TabShareAdapter.this.index).comments.size();
						for (int i = 0; i < size; i++) {
							addCommentView(mShareEntities.get(TabShareAdapter.this.index).comments.get(i),
									vContainer);
						}
						// Resetting isReplay here means the next comment goes to the post unless a
						// reply is chosen again.
						isReplay = false;
						notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						// On failure the server's statusDesc is shown as a toast, and the post's
						// comments are left unchanged.
						Toast.makeText(context, obj.statusDesc,
								Toast.LENGTH_SHORT).show();
					}

				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true);
		task.execute();
	}

	/**
	 * 不用刷新，主动更改后，只需刷新列表
	 */
	private void sendCommentLike() {
		API_LikeShareComment writeShareComment = new API_LikeShareComment();
		// The post is taken from index as it was set by the like-icon click.
		writeShareComment.share_id = mShareEntities.get(index).share_id;
		NetworkAsyncTask task = new NetworkAsyncTask(context,
				546, writeShareComment,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// On success the current user is added as the first liker, and like_users
						// is created if it was null. liked is then set so the next tap sends a
						// dislike.
						Comment comment = new Comment();
						comment.likeuid = UserCache.USER_DATA._id;
						comment.likenickname = UserCache.USER_DATA.nickname;
						if (mShareEntities.get(TabShareAdapter.this.index).like_users == null) {
							ArrayList<Comment> a = new ArrayList<Comment>();
							a.add(comment);
							mShareEntities.get(TabShareAdapter.this.index).like_users = a;
						} else {
							mShareEntities.get(TabShareAdapter.this.index).like_users.add(0, comment);
						}
						mShareEntities.get(TabShareAdapter.this.index).liked = true;
						notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						Toast.makeText(context, obj.statusDesc,
								Toast.LENGTH_SHORT).show();
					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true);
		task.execute();
	}

	/**
	 * 取消点赞
	 */
	private void sendCommentDisLike() {
		API_DisLikeShareComment writeShareComment = new API_DisLikeShareComment();
		writeShareComment.share_id = mShareEntities.get(index).share_id;
		NetworkAsyncTask task = new NetworkAsyncTask(context,
				546, writeShareComment,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// On success every liker entry whose likeuid matches the current user is
						// removed and liked is cleared.
						if (mShareEntities.get(TabShareAdapter.this.index).like_users != null) {
							for (int i = 0; i < mShareEntities.get(TabShareAdapter.this.index).like_users
									.size(); i++) {
								if (mShareEntities.get(TabShareAdapter.this.index).like_users
										.get(i).likeuid.equals(UserCache.USER_DATA._id)) {
									mShareEntities.get(TabShareAdapter.this.index).like_users.remove(i);
								}
							}
						}
						mShareEntities.get(TabShareAdapter.this.index).liked = false;
						notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						Toast.makeText(context, obj.statusDesc,
								Toast.LENGTH_SHORT).show();
					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true);
		task.execute();
	}

	/**
	 * 进入评论编辑
	 */
	private void sendMsgToTabShare(int position, int what, String to_user) {
		// The bundle carries "index" and "to_user". to_user is null for a new comment and holds
		// the comment author's name for a reply.
		if (tabHandler != null) {
			Message message = new Message();
			message.what = what;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putString("to_user", to_user);
			message.setData(bundle);
			tabHandler.sendMessage(message);
		}
	}

	/**
	 * When external storage is mounted, this writes the bitmap as JPEG at quality 80 to
	 * IMG_SHARE_PATH plus fid, creating the folder if needed. It returns that path, or the empty
	 * string when storage is not mounted. IO errors are printed and the path is still returned.
	 */
	public String savePic2SDCard(Bitmap bm, String fid) {
		String filePath = "";
		// 如果有SD卡写进去
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String fileName = fid;
			filePath = APPSettings.IMG_SHARE_PATH + fileName;
			File dirFile = new File(APPSettings.IMG_SHARE_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File myCaptureFile = new File(filePath);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return filePath;
		}
		return filePath;
	}
	
	//是否有游戏，爱好，圈子
	public void setGameOrFav(boolean isHasGame,boolean isHasFav,boolean isHasCommune){
		// These values are only stored. The placeholder picks them up on its next bind, so the
		// caller must refresh the list.
		this.hasGame = isHasGame;
		this.hasFav = isHasFav;
		this.hasCommune = isHasCommune;
	}
	
	private void loadFriendList() {
		API_GetFriendList reqFriendList = new API_GetFriendList();

		// The request runs with no progress dialog. Failure and a null result are ignored, so
		// hasFriend stays false.
		NetworkAsyncTask task = new NetworkAsyncTask(context,
				516, reqFriendList,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
						// An empty total means no friends. Any non-empty total sets hasFriend and
						// redraws, so the friends placeholder switches to its empty-content view.
						if (R_CommonUtils.isEmpty(friendList_Result.total)) {
							hasFriend = false;
						} else {
							hasFriend = true;
							if (hasFriend) {
								notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onException(API_Result obj) {

					}

				}, "loading", false);
		task.execute();
	}
}
