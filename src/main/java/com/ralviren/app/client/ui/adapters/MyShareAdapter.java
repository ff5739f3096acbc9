/*
 * Binds a list of ShareEntity posts to rows. Each row shows the post text with expression spans,
 * its time with an enlarged lead, an optional picture grid, a line of liker names and the post's
 * comments, plus a "more" entry when the total is over 10. Clicks open dialogs or start
 * NetworkAsyncTask calls (like, unlike, delete post, write comment), and their success callbacks
 * change the shared list and call notifyDataSetChanged. A click records its target in the shared
 * fields index, tempView's tag, commentUserName, isReplay and isDelComment. These must be set
 * before adapterHandler gets message 1222 (composed text from the activity) or
 * DelCommentDialog.DEL_COMMENT_REFRESH. Outgoing requests reach the activity through
 * activityHandler with what 1 (new comment) or 2 (reply).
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_DisLikeShareComment;
import com.ralviren.app.client.net.request.API_LikeShareComment;
import com.ralviren.app.client.net.request.API_MyShareDel;
import com.ralviren.app.client.net.request.API_WriteShareComment;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.WriteShareComment_Result;
import com.ralviren.app.client.ui.activities.CommentMoreActivity;
import com.ralviren.app.client.ui.activities.MyShareActivity;
import com.ralviren.app.client.ui.activities.TabShare;
import com.ralviren.app.client.ui.activities.TabShareImageActivity;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog.PositiveListener;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog.DeleteListener;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog.ReplyListener;
import com.ralviren.app.client.ui.views.DelCommentDialog;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MyShareAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShareEntity> mShareEntities;
	/**
	 * These view fields are reassigned on every getView call, so they hold the views of the row
	 * bound most recently, not of any fixed row.
	 */
	private ImageView vMore, delIcon, loveIcon, loveIconBg;
	private GridViewImageAdapter mGridViewImageAdapter;
	/**
	 * commentItemview and commentDividerLine are set by addCommentView, and getView reads them
	 * right after each call to wire the row just added.
	 */
	private View commentDividerLine, commentDividerLineLike, commentItemview;
	/**
	 * Holds the comment container of the row bound last; adapterHandler passes this container to
	 * sendComment when new comment text arrives.
	 */
	private LinearLayout shareContainerComment;
	/**
	 * True while the next sendComment should post a reply to the comment in tempView's tag; false
	 * posts a top-level comment on the post at index.
	 */
	private boolean isReplay = false;
	private Handler activityHandler;
	private String commentUserName;
	public static final int CODE_COMMENT_ID = 9999;
	private View tempView;
	/**
	 * Set to true only when vMore opens a row's action bar; nothing in this class resets it.
	 */
	public static boolean NEED_TO_FRESH = false;
	private AsyncBitmapLoaderShare asyncBitmapLoaderShare;
	
	/**
	 * adapterHandler is a field initializer, so it already exists when the constructor body hands
	 * it to the activity. tempView is never added to a layout; only its tag is used, to carry the
	 * comment last tapped.
	 */
	public MyShareAdapter(Context context, ArrayList<ShareEntity> mShareEntities, Handler activityHandler, MyShareActivity ts) {
		this.context = context;
		this.mShareEntities = mShareEntities;
		this.tempView = new View(context);
		ts.setAdapterHandler(adapterHandler);
		asyncBitmapLoaderShare = AsyncBitmapLoaderShare.getInstance();
		this.activityHandler = activityHandler;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(ArrayList<ShareEntity> mShareEntities) {
		this.mShareEntities = mShareEntities;
	}

	@Override
	public int getCount() {
		return mShareEntities == null ? 0 : mShareEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed Integer 0 rather than a ShareEntity.
		return mShareEntities == null ? 0 : mShareEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the row last acted on. Network callbacks read it when the response arrives, not
	 * when the request was sent, so a click on another row in between changes which entity they
	 * update.
	 */
	public int index = 0;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.my_share_adapter, null);
		}
		TextView contentTextView = (TextView) convertView.findViewById(R.id.private_share_item_content);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.private_share_item_time);
		vMore = (ImageView) convertView.findViewById(R.id.id_share_more_img);
		final RelativeLayout vRel_likeTvView = (RelativeLayout) convertView.findViewById(R.id.id_share_rela1);
		final RelativeLayout vRel_likeTvView1 = (RelativeLayout) convertView.findViewById(R.id.id_share_rela1_click);
		final ImageView vWrite = (ImageView) convertView.findViewById(R.id.id_share_friend_write);
		delIcon = (ImageView) convertView.findViewById(R.id.id_share_del);
		loveIcon = (ImageView) convertView.findViewById(R.id.id_share_friend_like);
		loveIconBg = (ImageView) convertView.findViewById(R.id.id_share_friend_like_bg);
		LinearLayout shareContainer = (LinearLayout) convertView.findViewById(R.id.share_container);
		View shareContainerLike = (View) convertView.findViewById(R.id.share_container_like);
		// Opens CommentMoreActivity with the whole entity serialized under "shareEntity".
		shareContainerLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				if (mShareEntities.get(position)!=null) {
					it.putExtra("shareEntity", (Serializable)mShareEntities.get(position));
				}
				it.setClass(context, CommentMoreActivity.class);
				context.startActivity(it);
			}
		});
		shareContainerComment = (LinearLayout) convertView.findViewById(R.id.share_container_comment);
		TextView textViewLike = (TextView) convertView.findViewById(R.id.friend_share_comment_item_namelike);
		commentDividerLineLike = (View) convertView.findViewById(R.id.share_comment_dividerline_like);
		// getCount is 0 for a null list, so this branch only runs if getView is called directly;
		// it then returns null.
		if (mShareEntities==null) {
			convertView=null;
		}else {
			// The block holding likes and comments is shown when either list is non-empty; the
			// likes line and the comment area are then each hidden on their own below.
			if ((mShareEntities.get(position).comments!=null&&mShareEntities.get(position).comments.size()>0)||(mShareEntities.get(position).like_users!=null&&mShareEntities.get(position).like_users.size()>0)) {
				shareContainer.setVisibility(View.VISIBLE);
				if (mShareEntities.get(position).like_users!=null) {
					if (mShareEntities.get(position).like_users.size()>0) {
						shareContainerLike.setVisibility(View.VISIBLE);
						StringBuilder sb = new StringBuilder();
						// Joins at most 10 nicknames and drops the trailing comma. Three likers a,
						// b, c give "a,b,c". Exactly 10 or more take the else branch, so 10 likers
						// give all 10 names followed by "...".
						if (mShareEntities.get(position).like_users.size()<10) {
							for (Comment c:mShareEntities.get(position).like_users) {
								sb.append(c.likenickname+",");
							}
							textViewLike.setText(sb.toString().substring(0,sb.toString().length()-1));
						}else {
							for (int i = 0; i < 10; i++) {
								sb.append(mShareEntities.get(position).like_users.get(i).likenickname+",");
							}
							textViewLike.setText(sb.toString().substring(0,sb.toString().length()-1)+"...");
						}
					}else {
						shareContainerLike.setVisibility(View.GONE);
					}
				}else {
					shareContainerLike.setVisibility(View.GONE);
				}
			}else {
				shareContainer.setVisibility(View.GONE);
			}
			if (mShareEntities.get(position).comments!=null&&mShareEntities.get(position).comments.size()>0) {
				shareContainerComment.setVisibility(View.VISIBLE);
				commentDividerLineLike.setVisibility(View.VISIBLE);
				// convertView may be a recycled row that still holds another post's comment views,
				// so the container is emptied before rebuilding.
				shareContainerComment.removeAllViews();
				int size = mShareEntities.get(position).comments.size();
				//评论总数大于10条时显示"更多"
				int commentTotal = Integer.valueOf(mShareEntities.get(position).comment_total);
				if (isDelComment) {
					commentTotal = commentTotal - 1;
				}
				if (commentTotal > 10) {
					// Runs size + 1 times. The extra pass adds the "more" entry and hides the
					// divider of the last comment, which is the row addCommentView inflated last.
					for(int i = 0;i < size + 1;i++){
						if(i == size){//添加"更多"
							addCommentViewMore(shareContainerComment,mShareEntities.get(position));
							commentDividerLine.setVisibility(View.GONE);
							break;
						}
						addCommentView(mShareEntities.get(position).comments.get(i), shareContainerComment);
						commentDividerLine.setVisibility(View.VISIBLE);//其余的分割线都显示
						// commentItemview is the view addCommentView just added, so the tag and
						// the listener belong to comments.get(i).
						if (commentItemview!=null) {
							commentItemview.setTag(mShareEntities.get(position).comments.get(i));
							commentItemview.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v1) {
									// Records the row, the tapped comment and its author, so that
									// a later sendComment or delete refresh can act on them.
									index = position;
									final Comment comment1 = (Comment) v1.getTag();
									tempView.setTag(comment1);
									commentUserName = comment1.from_user;
									// A comment written by the current user (by uid or from_uid)
									// can only be deleted, through DelCommentDialog, which reports
									// back via adapterHandler.
									if (comment1.uid.equals(UserCache.USER_DATA._id) || comment1.from_uid.equals(UserCache.getUid())) {//当前评论是自己的
										DelCommentDialog mDelCommentDialog = new DelCommentDialog(context, adapterHandler, comment1);
										Window window = mDelCommentDialog.getWindow();
										window.setGravity(Gravity.BOTTOM);
										mDelCommentDialog.show();
										isDelComment = true;
									} else {
										//当前评论是别人的
										if (mShareEntities.get(position).uid.equals(UserCache.getUid())) {//被评论的日志是自己的
											// Another user's comment on the current user's own
											// post offers both reply and delete.
											final ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(context, new ReplyListener() {
												
												@Override
												public void onReplyClick() {
													// The reply request is sent 200 ms later, and index
													// and commentUserName are read when it runs.
													// isReplay is set at once, so sendComment treats the
													// text as a reply.
													commentItemview.postDelayed(new Runnable() {
														public void run() {
															sendMsgToTabShare(index,2,commentUserName);
														}
													}, 200);
													isReplay = true;
													isDelComment = false;
												}
											}, new DeleteListener() {
												
												@Override
												public void onDeleteClick() {
													DelCommentDialog mDelCommentDialog = new DelCommentDialog(context, adapterHandler, comment1);
													mDelCommentDialog.getWindow().setGravity(Gravity.BOTTOM);
													mDelCommentDialog.show();
													isDelComment = true;
												}
											});
											Window window = delReplyDialog.getWindow();
											window.setGravity(Gravity.BOTTOM);
											delReplyDialog.show();
										} else {
											// Another user's comment on someone else's post goes
											// straight to reply: what 2 with the author name as
											// to_user.
											sendMsgToTabShare(index,2,commentUserName);
											isReplay = true;
											isDelComment = false;
										}
									}
								}
							});
						}
					}
				} else {
					// With a total of 10 or less there is no "more" entry, so the last comment's
					// divider is hidden instead.
					for(int i = 0;i < size;i++){
						addCommentView(mShareEntities.get(position).comments.get(i), shareContainerComment);
						if(i == size - 1){//最后一个分割线隐藏
							commentDividerLine.setVisibility(View.GONE);
						} else {
							commentDividerLine.setVisibility(View.VISIBLE);//其余的分割线都显示
						}
						if (commentItemview!=null) {
							commentItemview.setTag(mShareEntities.get(position).comments.get(i));
							commentItemview.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v1) {
									index = position;
									final Comment comment1 = (Comment) v1.getTag();
									tempView.setTag(comment1);
									commentUserName = comment1.from_user;
									if (comment1.uid.equals(UserCache.USER_DATA._id)||comment1.from_uid.equals(UserCache.USER_DATA._id)) {//当前评论是自己的
										DelCommentDialog mDelCommentDialog = new DelCommentDialog(context, adapterHandler, comment1);
										Window window = mDelCommentDialog.getWindow();
										window.setGravity(Gravity.BOTTOM);
										mDelCommentDialog.show();
										isDelComment = true;
									}else {
										if (mShareEntities.get(position).uid.equals(UserCache.getUid())) {//被评论的日志是自己的
											final ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(context, new ReplyListener() {
												
												@Override
												public void onReplyClick() {
													commentItemview.postDelayed(new Runnable() {
														public void run() {
															sendMsgToTabShare(index,2,commentUserName);
														}
													}, 200);
													isReplay = true;
													isDelComment = false;
												}
											}, new DeleteListener() {
												
												@Override
												public void onDeleteClick() {
													DelCommentDialog mDelCommentDialog = new DelCommentDialog(context, adapterHandler, comment1);
													mDelCommentDialog.getWindow().setGravity(Gravity.BOTTOM);
													mDelCommentDialog.show();
													isDelComment = true;
												}
											});
											Window window = delReplyDialog.getWindow();
											window.setGravity(Gravity.BOTTOM);
											delReplyDialog.show();
										} else {
											sendMsgToTabShare(index,2,commentUserName);
											isReplay = true;
											isDelComment = false;
										}
									}
								}
							});
						}
					}
				}
			}else {
				shareContainerComment.setVisibility(View.GONE);
				commentDividerLineLike.setVisibility(View.GONE);
			}
			contentTextView.setText(ExpressionUtil.getSpanableStr(context, mShareEntities.get(position).content));
			String str = R_CommonUtils.formatTime(mShareEntities.get(position).share_time);
			SpannableString spstr = new SpannableString(str);
			// Enlarges the leading part of the time text to 20 dp. For "月" the span includes that
			// character. For "小时" and "分" it stops before the marker: a text "5分钟前" gives
			// indexOf("分") = 1, so only "5" is enlarged. "刚刚" enlarges the whole text.
			if (str.contains("月")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0,str.indexOf("月")+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (str.contains("小时")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0,str.indexOf("小"),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (str.contains("分")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0,str.indexOf("分"),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if (str.contains("刚刚")) {
				spstr.setSpan(new AbsoluteSizeSpan(20, true), 0,str.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			timeTextView.setText(spstr);
			final GridView vGridView = (GridView) convertView.findViewById(R.id.id_share_gridview);
			// The grid's tag holds this post's picture fid array, so a click on a recycled grid
			// opens the pictures of the post bound now.
			if (mShareEntities.get(position).pictures != null) {
				mGridViewImageAdapter = null;
				mGridViewImageAdapter = new GridViewImageAdapter(mShareEntities.get(position).pictures);
				contentTextView.setPadding(0, 0, 0, 0);
				vGridView.setVisibility(View.VISIBLE);
				vGridView.setAdapter(null);
				vGridView.setAdapter(mGridViewImageAdapter);
				vGridView.setTag(mShareEntities.get(position).pictures);
				vGridView.setAdapter(mGridViewImageAdapter);
				vGridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
						Intent it = new Intent();
						// Passes every fid and the tapped cell index, so the image viewer can
						// start at that picture.
						it.putExtra("pics", (String[])vGridView.getTag());
						it.putExtra("pagenum", pos);
						it.setClass(context, TabShareImageActivity.class);
						context.startActivity(it);
					}
				});
			} else {
				vGridView.setVisibility(View.GONE);
				contentTextView.setPadding(0, 0, 0, 0);
			}
			
			// SHOW_STH controls whether the like/comment bar of this row is shown; the like icon
			// reflects the liked flag.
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
			// Delete asks for confirmation first and sends the request only when share_id is
			// non-null; index is set before the dialog so delShareByShareId targets this row.
			delIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					index = position;
					mShareEntities.get(position).SHOW_STH = false;
					AlertCustomDialog dialog = new AlertCustomDialog(context, "您确定要删除该条分享内容吗？", new PositiveListener() {
						@Override
						public void onSureClick() {
							if (mShareEntities.get(position).share_id != null) {
								delShareByShareId(shareContainerComment);
							}
						}
					});
					dialog.show();
				}
			});
			vMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					index = position;
					// Closes the bar in every entity first, so at most one row's bar is open after
					// the rebind.
					for (int i = 0; i < mShareEntities.size(); i++) {
						mShareEntities.get(i).SHOW_STH = false;
					}
					// If this row's bar is visible the click closes it; otherwise it opens it and
					// sets NEED_TO_FRESH.
					if (vRel_likeTvView.getVisibility()==View.VISIBLE||vRel_likeTvView1.getVisibility()==View.VISIBLE) {
						mShareEntities.get(position).SHOW_STH = false;
					}else {
						mShareEntities.get(position).SHOW_STH = true;
						NEED_TO_FRESH = true;//设置需要更新，说明点击了
					}
					notifyDataSetChanged();
				}
			});
			vWrite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// what 1 with a null to_user asks the activity for new comment text. isReplay
					// is cleared so the resulting sendComment posts a top-level comment.
					sendMsgToTabShare(position,1,null);
					mShareEntities.get(position).SHOW_STH = false;
					vRel_likeTvView.setVisibility(View.INVISIBLE);
					vRel_likeTvView1.setVisibility(View.INVISIBLE);
					isReplay = false;
				}
			});
			loveIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//先判断该分享是否被赞
					index = position;
					// Toggles the like based on the cached liked flag. The row is redrawn only in
					// the network callback, so SHOW_STH = false takes effect then.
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
	 * Likes the post at index. On success it puts a Comment for the current user at the front of
	 * like_users, creating the list if null, so the user's name leads the likes line.
	 */
	private void sendCommentLike() {
		API_LikeShareComment writeShareComment = new API_LikeShareComment();
		writeShareComment.share_id = mShareEntities.get(index).share_id;
		new NetworkAsyncTask(context, 546, writeShareComment, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
			}
			
			@Override
			public void onResult(Object result) {
				Comment comment = new Comment();
				comment.likeuid = UserCache.USER_DATA._id;
				comment.likenickname = UserCache.USER_DATA.nickname;
				if (mShareEntities.get(index).like_users == null) {
					ArrayList<Comment> temp = new ArrayList<Comment>();
					temp.add(comment);
					mShareEntities.get(index).like_users = temp;
				} else {
					mShareEntities.get(index).like_users.add(0, comment);
				}
				mShareEntities.get(index).liked = true;
				notifyDataSetChanged();
			}
			
			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}
	
	/**
	 * Unlikes the post at index. On success it removes entries in like_users whose likeuid matches
	 * the current user, then clears liked.
	 */
	private void sendCommentDisLike() {
		API_DisLikeShareComment writeShareComment = new API_DisLikeShareComment();
		writeShareComment.share_id = mShareEntities.get(index).share_id;
		new NetworkAsyncTask(context, 546, writeShareComment, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
			}
			
			@Override
			public void onResult(Object result) {
				if (mShareEntities.get(index).like_users != null) {
					for (int i = 0; i < mShareEntities.get(index).like_users.size(); i++) {
						if (mShareEntities.get(index).like_users.get(i).likeuid.equals(UserCache.USER_DATA._id)) {
							mShareEntities.get(index).like_users.remove(i);
						}
					}
				}
				mShareEntities.get(index).liked = false;
				notifyDataSetChanged();
			}
			
			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}
	
	/**
	 * The "more" view is tagged with the entity so its click sends that post to
	 * CommentMoreActivity.
	 */
	private void addCommentViewMore(LinearLayout vContainer,ShareEntity s) {
		View view = LayoutInflater.from(context).inflate(R.layout.share_comment_more, null);
		vContainer.addView(view);
		view.setTag(s);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("shareEntity", (Serializable)v.getTag());
				it.setClass(context, CommentMoreActivity.class);
				context.startActivity(it);
			}
		});
	}
	
	/**
	 * Inflates one comment row and stores it and its divider in fields that getView reads right
	 * after the call. A reply renders as from_user + "回复" + to_user + ":" + content, with names
	 * blue and "回复" dark grey; for from "A", to "B", content "hi" that is "A回复B:hi". A plain
	 * comment renders as "A:hi".
	 */
	private void addCommentView(Comment comment, LinearLayout vContainer) {//添加单个评论view
		commentItemview = LayoutInflater.from(context).inflate(R.layout.tab_share_comment_adapter, null);
		commentDividerLine = (View) commentItemview.findViewById(R.id.share_comment_dividerline);
		TextView contentTv = (TextView) commentItemview.findViewById(R.id.share_comment_content);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (!R_CommonUtils.isEmpty(comment.reply_id)) {//该评论为回复评论
			SpannableString str1 = new SpannableString(comment.from_user);
			str1.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")), 0,
					str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString str2 = new SpannableString("回复");
			str2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0,
					str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString str3 = new SpannableString(comment.to_user+":");
			str3.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")), 0,
					str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(str1);
			ssb.append(str2);
			ssb.append(str3);
		} else {// 从某人的
			SpannableString str1 = new SpannableString(comment.from_user + ":");
			str1.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")), 0,
					str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(str1);
		}
		ssb.append(ExpressionUtil.getSpanableStr(this.context, comment.content));
		// 配置给TextView
		contentTv.setText(ssb);
		vContainer.addView(commentItemview);
	}
	
	private boolean isDelComment;
	/**
	 * Shows the placeholder first. loadBitmap may return a bitmap at once, which is set here, or
	 * deliver it later through the callback; recycled bitmaps are skipped both ways. The URL
	 * carries the fid and the user's authCode.
	 */
	public void downloadSharePic(ImageView image,String fid,String fileName){
		image.setImageResource(R.drawable.upload_image_cache_bg);
		String urlString = UrlPool.BASE_URL+"&method=uploader.getImage&fid="+fid+"&authCode="+UserCache.USER_DATA.authCode;
		Bitmap bitmap = asyncBitmapLoaderShare.loadBitmap(image, urlString, fileName, new ImageCallBackShare() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				if (imageDrawable!=null) {
					if (!imageDrawable.isRecycled()) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			}
		});
		if (bitmap!=null) {
			if (!bitmap.isRecycled()) {
				image.setImageBitmap(bitmap);			
			}
		}
	}
	
	public void downloadPic(ImageView image,String fid,String fileName){
		image.setImageResource(R.drawable.upload_image_cache_bg);
		String urlString = UrlPool.BASE_URL+"&method=uploader.getImage&fid="+fid+"&authCode="+UserCache.USER_DATA.authCode;
		Bitmap bitmap = AsyncBitmapLoaderShare.getInstance().loadBitmap(image, urlString, fileName, new ImageCallBackShare() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				if (imageDrawable!=null) {
					if (!imageDrawable.isRecycled()) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			}
		});
		if (bitmap!=null) {
			if (!bitmap.isRecycled()) {
				image.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * 发表评论或回复评论，由adapterHandler调用
	 */
	private void sendComment(int shareIndex,final String contentStr,final LinearLayout vContainer) {
		// Invoked through adapterHandler after the activity collects the text. A reply takes
		// reply_id, to_uid and share_id from the comment in tempView's tag. A top-level comment
		// uses the share_id of the entity at shareIndex.
		index = shareIndex;
		API_WriteShareComment writeShareComment = new API_WriteShareComment();
		Comment comment = (Comment) tempView.getTag();
		if (isReplay) {//回复
			writeShareComment.reply_id=comment.comment_id;
			writeShareComment.to_uid=comment.uid;
			writeShareComment.share_id=comment.share_id;
			writeShareComment.content=contentStr;
		} else {
			writeShareComment.share_id = mShareEntities.get(index).share_id;
			writeShareComment.content = contentStr;
		}
		new NetworkAsyncTask(context, 546, writeShareComment, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
			}
			
			@Override
			public void onResult(Object result) {
				// Builds the new comment locally from the response and the current user. A reply
				// gets reply_id set to the new comment_id, so addCommentView shows it in the "回复"
				// form, while a top-level comment keeps a null reply_id.
				WriteShareComment_Result writeShareComment_Result = (WriteShareComment_Result)result;
				Comment comment = new Comment();
				comment.from_user=UserCache.USER_DATA.nickname;
				comment.uid=UserCache.USER_DATA._id;
				comment.to_user=commentUserName;
				if (isReplay) {//回复
					comment.reply_id=writeShareComment_Result.comment_id;
				}
				comment.content=contentStr;
				comment.comment_id=writeShareComment_Result.comment_id;
				comment.comment_time=writeShareComment_Result.comment_time;
				if (mShareEntities.get(index).comments==null) {
					mShareEntities.get(index).comments = new ArrayList<Comment>();
				}
				// The new comment goes first, and the container is rebuilt in list order before
				// notifyDataSetChanged rebinds all rows.
				mShareEntities.get(index).comments.add(0, comment);
				vContainer.removeAllViews();
				int size = mShareEntities.get(index).comments.size();
				for(int i = 0;i < size;i++){
					addCommentView(mShareEntities.get(index).comments.get(i), vContainer);
				}
				isReplay = false;
				notifyDataSetChanged();
			}
			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}
	
	/**
	 * Does nothing when no activity handler was given; otherwise the bundle always carries "index"
	 * and "to_user", which may be null.
	 */
	private void sendMsgToTabShare(int position,int msgType,String to_user){
		if(activityHandler!=null){
			Message message = new Message();
			message.what = msgType;
			Bundle bundle = new Bundle();
			bundle.putInt("index",position);
			bundle.putString("to_user", to_user);
			message.setData(bundle);
			activityHandler.sendMessage(message);
		}
	}
	
	/**
	 * Deletes the post at index. On success it removes that entity and sets TabShare's static
	 * flags before the list is redrawn.
	 */
	private void delShareByShareId(final LinearLayout vContainer){
		API_MyShareDel delShareById = new API_MyShareDel();
		delShareById.share_id=mShareEntities.get(index).share_id;
		new NetworkAsyncTask(context, 546, delShareById, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
			}
			
			@Override
			public void onResult(Object result) {
				mShareEntities.remove(index);
				TabShare.isRequestNet=true;
				TabShare.need_run_tabshare_resume = true;
				notifyDataSetChanged();
			}
			
			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}
	
	/**
	 * One grid cell per picture fid. It is only created when pictures is non-null, since getCount
	 * reads fids.length.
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
			return fids[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(MyShareAdapter.this.context,
						R.layout.tab_share_item_photo, null);
			}
			ImageView vSharePhoto = (ImageView) convertView
					.findViewById(R.id.share_photo);
			// Every bind restarts the load. The cache file name is "F" followed by the fid.
			downloadSharePic(vSharePhoto,fids[position],"F"+fids[position]);
			return convertView;
		}

	}
	
	/**
	 * 发表评论和删除评论后更新listview
	 */
	private Handler adapterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1222:
				Bundle bundle = msg.getData();
				// This local index shadows the field; sendComment copies it into the field.
				int index = bundle.getInt("index");
				String content = bundle.getString("content");
				sendComment(index,content, shareContainerComment);				
				break;
			case DelCommentDialog.DEL_COMMENT_REFRESH:
				Comment comment = (Comment) tempView.getTag();
				for (ShareEntity s: mShareEntities) {
					if (s.comments!=null) {
						for (int i = 0; i < s.comments.size(); i++) {
							if (s.comments.get(i).comment_id.equals(comment.comment_id)) {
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
}
