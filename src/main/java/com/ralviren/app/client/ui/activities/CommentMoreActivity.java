/*
 * Shows one shared post with its comments and likes, and lets the current user like, unlike,
 * comment, reply and delete comments. Startup fetches the post by the share_id of the ShareEntity
 * passed in the intent. When the server reports more than 10 comments, it fetches them in pages of
 * 20, and each result redraws every comment row through setShareData. Lifting a finger at the
 * bottom of the scroll view adds a progress footer and requests the next page until isAll is set.
 * The bottom input bar and the two-page expression pager both write into I_edit. isReplay, and the
 * Comment stored in tempView's tag, decide whether a send is a reply or a new top-level comment.
 * adapterHandler takes delete and send messages from the comment dialogs.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.Expression;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_DisLikeShareComment;
import com.ralviren.app.client.net.request.API_GetShareListByShareId;
import com.ralviren.app.client.net.request.API_GetShareMoreComments;
import com.ralviren.app.client.net.request.API_LikeShareComment;
import com.ralviren.app.client.net.request.API_WriteShareComment;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCommentListByShareId_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.net.respons.WriteShareComment_Result;
import com.ralviren.app.client.ui.adapters.ExpressionAdapter;
import com.ralviren.app.client.ui.dialog.ShareDelReplyDialog;
import com.ralviren.app.client.ui.views.DelCommentDialog;
import com.ralviren.app.client.utils.ExpressionFactory;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * Fields hold the post, the loaded comment list and the paging counters. Network callbacks, scroll
 * and click listeners and the dialog handler all read and change them, so a change to one path
 * usually affects the others.
 */
public class CommentMoreActivity extends ZDMBaseActivity implements OnClickListener {

    /**
     * Set to this activity in init. Used for inflating, toasts, resources and starting other
     * activities.
     */
    private Context context;
    private ScrollView scroll_view;

    private TextView textViewLike;
    private ImageView vMore;
    private AsyncBitmapLoader asyncBitmapLoader;

    /**
     * Point at the comment row and divider most recently inflated by addCommentView. setShareData
     * relies on them right after each addCommentView call to set the divider and attach the row's
     * click listener.
     */
    private View commentItemview;
    private View commentDividerLine;
    /**
     * Inflated once on first use and then reused. While it is the last child of
     * shareContainerComment, a page load is under way and addCommentViewMore will not start
     * another.
     */
    private View footer;
    private Button btn_more;
    private ProgressBar mProgress;
    /**
     * Starts as the serialized intent extra and is replaced by the server copy when
     * loadShareDataByShareId succeeds. The like callbacks change its liked flag and like_users
     * list in place.
     */
    private ShareEntity mShareEntities;
    private LinearLayout shareContainer;
    private RelativeLayout shareContainerLike;
    private LinearLayout shareContainerComment;
    private GridViewImageAdapter mGridViewImageAdapter;
    /**
     * from_user of the comment last tapped. Used as the reply hint and as to_user of the comment
     * inserted locally after a send.
     */
    private String commentUserName;
    /**
     * True from choosing to reply on a comment until a send succeeds. sendComment reads it to
     * decide whether to fill the reply fields.
     */
    public boolean isReplay = false;
    /**
     * Never added to the layout. Only its tag is used, to carry the Comment last tapped to
     * sendComment and to the delete branch of adapterHandler.
     */
    private View tempView;
    private ArrayList<Comment> mCommentEntities = new ArrayList<Comment>();
    private ImageView loveIcon;
    /**
     * Page size sent to the server and used as the divisor for the page count.
     */
    private int size = 20;
    /**
     * 1-based page number of the last comment request. loadShareDataByShareId sets it to 1, and
     * continueLoadSelectItem increments it before each further request.
     */
    private int mCurrentPage;
    /**
     * Page count rounded up from totalSize. For example, 45 comments give 45 / 20 = 2 with
     * remainder 5, so 3 pages. It stays 0 when the first load uses the comments embedded in the
     * post.
     */
    private int mPages;
    /**
     * Total comment count reported by the server. It keeps its previous value when the reported
     * total is empty.
     */
    private int totalSize = 0;
    /**
     * Set once totalSize <= mCurrentPage * size. While true, reaching the bottom of the scroll
     * view requests nothing more.
     */
    private boolean isAll = false;

    private View mSendView; // 聊天底部编辑框
    private ImageView I_add;// 表情按钮

    /**
     * Shared by the send button, the expression grids and the expression delete button.
     */
    private EditText I_edit;// 编辑框

    private InputMethodManager imm;
    private RelativeLayout toolsContainer; // 输入框工具

    private ViewPager viewPager;// 用来放表情图标的控件
    private ImageView deleteExpress; // 表情删除
    private ImageView page0;
    private ImageView page1;
    /**
     * Index-aligned with the adapters of gView1 and gView2, so a grid position selects the
     * expression whose code is appended.
     */
    private ArrayList<Expression> exp1;
    private ArrayList<Expression> exp2;
    /**
     * Pages of the expression ViewPager in display order. The pager adapter adds and removes these
     * same GridView instances.
     */
    private ArrayList<GridView> grids;
    private GridView gView1;
    private GridView gView2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the layout before init, because init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_more_activity);
        init();
    }

    public void init() {
        // Looks up and wires every view, binds the post header from the intent copy, and starts
        // the network load of the post.
        context = CommentMoreActivity.this;
        // The extra must be present. Its fields are read without a null check, starting with
        // share_id in loadShareDataByShareId.
        mShareEntities = (ShareEntity) getIntent().getSerializableExtra("shareEntity");
        asyncBitmapLoader = AsyncBitmapLoader.getInstance();
        // Created only to carry a tag; see the tempView field.
        tempView = new View(context);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Started before the views are looked up. Its callbacks draw into shareContainer,
        // shareContainerComment and the like row.
        loadShareDataByShareId();
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        // Lifting a finger with the view scrolled to its end triggers the next-page load.
        // Returning false lets the ScrollView still scroll on the same touch.
        scroll_view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // At the top edge the code only logs; no refresh is tied to it.
                    if (scroll_view.getScrollY() <= 0) {
                        Log.e("KKK", "top");
                    } else {
                        // The bottom is reached when the content height is no more than the
                        // visible height plus the scroll offset. For example, content 1500, view
                        // 800 and scrollY 700 give 1500 <= 1500.
                        if (scroll_view.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) {
                            Log.e("KKK", "bottom");
                            // addCommentViewMore also skips the request when its footer is already
                            // shown, so repeated lifts during a load send only one request.
                            if (!isAll) {
                                addCommentViewMore(shareContainerComment);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        TextView contentTextView = (TextView) findViewById(R.id.private_share_item_content);
        TextView timeTextView = (TextView) findViewById(R.id.private_share_item_time);
        vMore = (ImageView) findViewById(R.id.id_share_more_img);
        ImageView mHead = (ImageView) findViewById(R.id.id_default_head);
        ImageButton backButton = (ImageButton) findViewById(R.id.id_back_button);
        backButton.setOnClickListener(this);
        final RelativeLayout vRel_likeTvView = (RelativeLayout) findViewById(R.id.id_share_rela1);
        // The like and comment action row starts hidden; vMore toggles it.
        vRel_likeTvView.setVisibility(View.GONE);
        RelativeLayout commentShareRl = (RelativeLayout) findViewById(R.id.comment_share_rl);
        // Any touch on the post area closes the input bar and the expression panel. Returning
        // false keeps the touch going to the child views.
        commentShareRl.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    closeSendMsgEdit();
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        TextView shareNickename = (TextView) findViewById(R.id.id_share_nickename);
        ImageView vWrite = (ImageView) findViewById(R.id.id_share_friend_write);
        loveIcon = (ImageView) findViewById(R.id.id_share_friend_like);
        // Final because the item listener reads the pictures array back from its tag.
        final GridView vGridView = (GridView) findViewById(R.id.id_share_gridview);
        shareContainer = (LinearLayout) findViewById(R.id.share_container);
        // Stays hidden until setShareData finds comments or like users.
        shareContainer.setVisibility(View.GONE);
        textViewLike = (TextView) findViewById(R.id.friend_share_comment_item_namelike);
        shareContainerLike = (RelativeLayout) findViewById(R.id.share_container_like);
        shareContainerComment = (LinearLayout) findViewById(R.id.share_container_comment);

        mSendView = findViewById(R.id.id_send_msg_edit);
        // The input bar and the expression panel start hidden until a write or reply action opens
        // them.
        mSendView.setVisibility(View.GONE);
        I_add = (ImageView) findViewById(R.id.add_on_input);
        Button I_send = (Button) findViewById(R.id.btn_send);// 发送
        I_edit = (EditText) findViewById(R.id.et_sendmessage_share);

        toolsContainer = (RelativeLayout) findViewById(R.id.tools_container);
        toolsContainer.setVisibility(View.GONE);

        deleteExpress = (ImageView) findViewById(R.id.delete_express);
        page0 = (ImageView) findViewById(R.id.page0_select);
        page1 = (ImageView) findViewById(R.id.page1_select);
        // Indexes 0 and 1 give the two expression pages that initViewPager turns into grids.
        exp1 = ExpressionFactory.getExpressionList(0);
        exp2 = ExpressionFactory.getExpressionList(1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();

        // Toggles between the expression panel and the keyboard. Opening the panel hides the
        // keyboard and shows the keyboard icon. Closing it restores the expression icon, refocuses
        // the edit box and shows the keyboard.
        I_add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (toolsContainer.getVisibility() == View.GONE) {
                    toolsContainer.setVisibility(View.VISIBLE);
                    I_add.setImageResource(R.drawable.chatting_setmode_keyboard_btn);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else if (toolsContainer.getVisibility() == View.VISIBLE) {
                    toolsContainer.setVisibility(View.GONE);
                    I_add.setImageResource(R.drawable.expression_selector);

                    I_edit.requestFocus();
                    imm.showSoftInput(I_edit, 0);
                }
            }
        });
        // Tapping the edit box while the panel is open closes the panel and brings the keyboard
        // back.
        I_edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (toolsContainer.getVisibility() == View.VISIBLE) {
                    toolsContainer.setVisibility(View.GONE);

                    I_edit.requestFocus();
                    imm.showSoftInput(I_edit, 0);
                }

            }

        });
        // Empty input shows a toast and leaves the bar open. Otherwise the request starts, and the
        // bar is hidden and cleared at once. The server reply is handled in sendComment's
        // callbacks.
        I_send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String str = I_edit.getText().toString();
                if (R_CommonUtils.isEmpty(str)) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, context.getResources().getString(R.string.input_apply_msg), 0).show();
                    return;
                }
                sendComment(str, shareContainer);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mSendView.setVisibility(View.GONE);
                I_edit.setText("");
            }

        });

        // Deletes one expression or one character from the end of the text. If the text ends with
        // "]" and contains "[", everything from the last "[" onward is removed, so "ab[xy]"
        // becomes "ab". Otherwise one character goes, so "abc" becomes "ab". The cursor is moved
        // to the end because setText resets the selection.
        deleteExpress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = I_edit.getText().toString();
                if (str.length() > 0 && str.lastIndexOf("]") == str.length() - 1 && str.lastIndexOf("[") >= 0) {
                    int index = str.lastIndexOf("[");
                    str = str.substring(0, index);
                    Log.i("AAA", "str = " + str);
                    I_edit.setText(str);
                    I_edit.setSelection(str.length());
                } else if (str.length() > 0) {
                    str = str.substring(0, str.length() - 1);
                    Log.i("AAA", "str = " + str);
                    I_edit.setText(str);
                    I_edit.setSelection(str.length());
                }
            }
        });

        // The header uses the intent copy of the post. The server copy loaded later only affects
        // comments and likes.
        shareNickename.setText(mShareEntities.nickname);
        // "U" plus the uid names the cached avatar file.
        downLoadShareAvatar(mHead, mShareEntities.uid, "U" + mShareEntities.uid);
        contentTextView.setText(ExpressionUtil.getSpanableStr(context, mShareEntities.content));
        timeTextView.setText(R_CommonUtils.formatTime(mShareEntities.share_time));

        // pictures holds image fids. The grid is tagged with the same array, so a tap can pass
        // every fid plus the tapped position to the image viewer.
        if (mShareEntities.pictures != null) {
            mGridViewImageAdapter = null;
            mGridViewImageAdapter = new GridViewImageAdapter(mShareEntities.pictures);
            contentTextView.setPadding(0, 0, 0, 0);
            vGridView.setVisibility(View.VISIBLE);
            vGridView.setAdapter(null);
            vGridView.setAdapter(mGridViewImageAdapter);
            vGridView.setTag(mShareEntities.pictures);
            vGridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent it = new Intent();
                    it.putExtra("pics", (String[]) vGridView.getTag());
                    it.putExtra("pagenum", position);
                    it.setClass(context, TabShareImageActivity.class);
                    context.startActivity(it);
                }
            });

        } else {
            vGridView.setVisibility(View.GONE);
            // Without pictures, the text gets 20 pixels of top padding instead of none.
            contentTextView.setPadding(0, 20, 0, 0);
        }

        // Both the avatar and the nickname open the author's personal page, identified by the
        // post's uid.
        mHead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("uid", mShareEntities.uid);
                it.setClass(context, SharePersonalActivity.class);
                context.startActivity(it);
            }
        });
        shareNickename.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.putExtra("uid", mShareEntities.uid);
                it.setClass(context, SharePersonalActivity.class);
                context.startActivity(it);
            }
        });

        // Toggles the action row between visible and invisible; after startup it is never set back
        // to GONE.
        vMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (vRel_likeTvView.getVisibility() != View.VISIBLE) {
                    vRel_likeTvView.setVisibility(View.VISIBLE);
                } else {
                    vRel_likeTvView.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Hides the action row and opens the input bar for a top-level comment, clearing any
        // pending reply state.
        vWrite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vRel_likeTvView.setVisibility(View.INVISIBLE);
                isReplay = false;
                showSendMsgEdit();
            }
        });
        // The liked flag picks like or unlike. The like path sets the filled icon at once and
        // again on success. The unlike path changes the icon only when the server succeeds.
        if (mShareEntities != null) {
            loveIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mShareEntities.liked) {
                        sendCommentDisLike();
                    } else {
                        sendCommentLike();
                        loveIcon.setImageResource(R.drawable.share_friend_loved);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; it closes the activity.
        switch (v.getId()) {
        case R.id.id_back_button:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Uses the small friend-photo URL for a non-empty uid, otherwise the post's avatar_small URL.
     * A live bitmap returned by the loader is applied at once; the callback sets the image when
     * the loader delivers one.
     */
    private void loadAvatar(ImageView mHead, String uid, String fileName) {
        String urLString;
        if (!uid.equals("")) {
            urLString = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&size=small";
        } else {
            urLString = mShareEntities.avatar_small;
        }
        Bitmap bitmap = asyncBitmapLoader.loadBitmap(mHead, urLString, fileName,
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
     * Same flow as loadAvatar, but with the big-avatar URL or the post's avatar_big, through the
     * share loader.
     */
    private void downLoadShareAvatar(ImageView mHead, String uid, String fileName) {
        String urLString;
        if (!uid.equals("")) {
            urLString = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&avatar_big";
        } else {
            urLString = mShareEntities.avatar_big;
        }
        Bitmap bitmap = AsyncBitmapLoaderShare.getInstance().loadBitmap(mHead, urLString, fileName,
            new AsyncBitmapLoaderShare.ImageCallBackShare() {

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
     * The image URL carries the fid and the current user's authCode from UserCache. Both the
     * callback and the direct return skip null or recycled bitmaps.
     */
    public void downloadSharePic(final ImageView image, final String fid, final String fileName) {
        String urlString = UrlPool.BASE_URL + "&method=uploader.getImage&fid=" + fid + "&authCode="
                + UserCache.USER_DATA.authCode;
        Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, urlString, fileName,
            new AsyncBitmapLoader.ImageCallBack() {

                @Override
                public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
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
     * In reply mode, the reply target, its author uid and the share id come from the Comment
     * stored in tempView's tag by the last row tap. Otherwise only the post's share_id is sent.
     */
    private void sendComment(final String contentStr, final LinearLayout vContainer) {
        API_WriteShareComment writeShareComment = new API_WriteShareComment();
        Comment comment = (Comment) tempView.getTag();
        if (isReplay) {
            writeShareComment.reply_id = comment.comment_id; // 回复id，如comment_id
            writeShareComment.to_uid = comment.from_uid; // 对方id
            writeShareComment.share_id = comment.share_id;
        } else {
            writeShareComment.share_id = mShareEntities.share_id;
        }
        writeShareComment.content = contentStr;
        new NetworkAsyncTask(context, 546, writeShareComment,
            new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    // On success, a local Comment built from the cached user and the returned id
                    // and time is put first in the list, and the whole list is redrawn.
                    WriteShareComment_Result writeShareComment_Result = (WriteShareComment_Result) result;

                    Comment comment = new Comment();
                    comment.from_user = UserCache.USER_DATA.nickname;
                    comment.from_uid = UserCache.USER_DATA._id;
                    comment.to_user = commentUserName;
                    // A reply gets a non-empty reply_id, which is what makes addCommentView draw
                    // it as "from, reply label, to:". A top-level comment leaves it empty.
                    if (isReplay) {
                        comment.reply_id = writeShareComment_Result.comment_id;
                    }
                    comment.content = contentStr;
                    comment.comment_id = writeShareComment_Result.comment_id;
                    comment.comment_time = writeShareComment_Result.comment_time;
                    if (mCommentEntities == null) {
                        mCommentEntities = new ArrayList<Comment>();
                    }
                    mCommentEntities.add(0, comment);
                    setShareData(mCommentEntities);
                    // Cleared only on success, so after a failed reply the next send is still a
                    // reply to the same comment.
                    isReplay = false;
                }

                @Override
                public void onException(API_Result obj) {
                    // Failures only show the server's status text; the input was already cleared
                    // by the send button.
                    Toast.makeText(context, obj.statusDesc, 0).show();
                }
            }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();

    }

    /**
     * Sends a like for this post. On success, the icon is filled, the like row is shown, and the
     * current user is put first in like_users, creating the list if it is null.
     */
    private void sendCommentLike() {
        API_LikeShareComment writeShareComment = new API_LikeShareComment();
        writeShareComment.share_id = mShareEntities.share_id;
        new NetworkAsyncTask(context, 546, writeShareComment,
            new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    loveIcon.setImageResource(R.drawable.share_friend_loved);
                    shareContainerLike.setVisibility(View.VISIBLE);
                    Comment comment = new Comment();
                    comment.likeuid = UserCache.USER_DATA._id;
                    comment.likenickname = UserCache.USER_DATA.nickname;

                    if (mShareEntities.like_users == null) {
                        ArrayList<Comment> a = new ArrayList<Comment>();
                        a.add(comment);
                        mShareEntities.like_users = a;
                    } else {
                        mShareEntities.like_users.add(0, comment);
                    }
                    // Joins the nicknames with a trailing comma and cuts off the last character.
                    // For example, A and B give "A,B," and then "A,B".
                    StringBuilder sb = new StringBuilder();
                    for (Comment c : mShareEntities.like_users) {
                        sb.append(c.likenickname + ",");
                    }
                    textViewLike.setText(sb.toString().substring(0, sb.toString().length() - 1));
                    mShareEntities.liked = true;
                }

                @Override
                public void onException(API_Result obj) {
                    Toast.makeText(context, obj.statusDesc, 0).show();
                }
            }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();

    }

    /**
     * Sends an unlike. On success, the icon is reset, entries whose likeuid equals the current
     * user's id are removed, and the like row is either rebuilt or hidden when no likers remain.
     */
    private void sendCommentDisLike() {
        API_DisLikeShareComment writeShareComment = new API_DisLikeShareComment();
        writeShareComment.share_id = mShareEntities.share_id;
        new NetworkAsyncTask(context, 546, writeShareComment,
            new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    loveIcon.setImageResource(R.drawable.share_friend_love);

                    if (mShareEntities.like_users != null && mShareEntities.like_users.size() > 0) {
                        for (int i = 0; i < mShareEntities.like_users.size(); i++) {
                            if (mShareEntities.like_users.get(i).likeuid.equals(UserCache.USER_DATA._id)) {
                                mShareEntities.like_users.remove(i);
                            }
                        }
                    }

                    if (mShareEntities.like_users != null && mShareEntities.like_users.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (Comment c : mShareEntities.like_users) {
                            sb.append(c.likenickname + ",");
                        }
                        textViewLike.setText(sb.toString().substring(0, sb.toString().length() - 1));
                    } else {
                        shareContainerLike.setVisibility(View.GONE);
                    }
                    mShareEntities.liked = false;
                }

                @Override
                public void onException(API_Result obj) {
                    Toast.makeText(context, obj.statusDesc, 0).show();
                }
            }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();

    }

    /**
     * Shows the footer with its progress bar in place of the more button. Only when the footer is
     * not already the last row does it append the footer, scroll to the bottom and request the
     * next page.
     */
    private void addCommentViewMore(LinearLayout vContainer) {
        if (footer == null) {
            footer = View.inflate(context, R.layout.listview_footer, null);
        }
        setFooterView(footer);
        btn_more = (Button) footer.findViewById(R.id.footer_more);
        btn_more.setVisibility(View.GONE);
        mProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
        mProgress.setVisibility(View.VISIBLE);

        if (!footer.equals(vContainer.getChildAt(vContainer.getChildCount() - 1))) {
            vContainer.addView(footer);
            // Posting the scroll lets it run after the newly added footer has been laid out, so
            // FOCUS_DOWN reaches the footer.
            scroll_view.post(new Runnable() {
                @Override
                public void run() {
                    scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            // Advances mCurrentPage and calls loadShareDataMore.
            continueLoadSelectItem(1);
        }
    }

    private void addCommentView(Comment comment, LinearLayout vContainer) {
        // Inflates one comment row, appends it to vContainer and leaves it and its divider in
        // commentItemview and commentDividerLine for the caller.
        commentItemview = LayoutInflater.from(context).inflate(R.layout.tab_share_comment_adapter, null);
        commentDividerLine = commentItemview.findViewById(R.id.share_comment_dividerline);
        TextView contentTv = (TextView) commentItemview.findViewById(R.id.share_comment_content);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // With a reply_id, the prefix is from_user in blue, then the reply label in dark grey,
        // then to_user and a colon in blue. Without one, it is just from_user and a colon in blue.
        if (!R_CommonUtils.isEmpty(comment.reply_id)) {
            SpannableString str1 = new SpannableString(comment.from_user);
            str1.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")), 0, str1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString str2 = new SpannableString("回复");
            str2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, str2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString str3 = new SpannableString(comment.to_user + ":");
            str3.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")), 0, str3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(str1);
            ssb.append(str2);
            ssb.append(str3);
        } else {
            SpannableString str1 = new SpannableString(comment.from_user + ":");
            str1.setSpan(new ForegroundColorSpan(Color.parseColor("#0094d9")), 0, str1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(str1);
        }
        // Expression codes in the content are turned into spans by ExpressionUtil.
        ssb.append(ExpressionUtil.getSpanableStr(context, comment.content));
        contentTv.setText(ssb);
        vContainer.addView(commentItemview);
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {

        // Builds one grid per expression page from the same layout. A transparent selector hides
        // the press highlight, and tapping a cell appends that expression's code to I_edit.
        LayoutInflater inflater = LayoutInflater.from(context);
        grids = new ArrayList<GridView>();
        gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
        gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter simpleAdapter = new ExpressionAdapter(context, exp1);
        gView1.setAdapter(simpleAdapter);
        gView1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                I_edit.append(exp1.get(arg2).code);
            }
        });
        grids.add(gView1);
        // 获取第2页表情
        gView2 = (GridView) inflater.inflate(R.layout.grid1, null);
        gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter simpleAdapter2 = new ExpressionAdapter(context, exp2);
        gView2.setAdapter(simpleAdapter2);
        gView2.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                I_edit.append(exp2.get(arg2).code);
            }
        });
        grids.add(gView2);

        // 填充ViewPager的数据适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            // Identity comparison works because instantiateItem returns the grid view itself as
            // the page key.
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            // Removes the grid but keeps it in grids, so instantiateItem can add the same view
            // back later.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView((View) grids.get(position));
                return grids.get(position);
            }
        };

        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Keeps the two page-indicator dots in step with the selected page.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Requests page mCurrentPage of size comments for this share.
     */
    private void loadShareDataMore() {
        API_GetShareMoreComments getListComments = new API_GetShareMoreComments();
        getListComments.page = String.valueOf(mCurrentPage);
        getListComments.share_ids = mShareEntities.share_id;
        getListComments.size = String.valueOf(size);
        new NetworkAsyncTask(context, 701, getListComments,
            new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    // Updates totalSize and mPages, then builds the list: page 1 replaces it, and
                    // later pages are appended.
                    GetCommentListByShareId_Result commentListByShareId_Result = (GetCommentListByShareId_Result) result;
                    Log.i("AAA", "total=" + commentListByShareId_Result.total);
                    if (!R_CommonUtils.isEmpty(commentListByShareId_Result.total)) {
                        totalSize = Integer.valueOf(commentListByShareId_Result.total);
                    }
                    mPages = totalSize % size == 0 ? totalSize / size : totalSize / size + 1;
                    if (mCurrentPage > 1) {
                        mCommentEntities.addAll(commentListByShareId_Result.comments);

                    } else {
                        if (mCommentEntities != null)
                            mCommentEntities.clear();
                        mCommentEntities = commentListByShareId_Result.comments;
                    }
                    // For example, 45 comments on page 3 give 45 <= 60, so no further pages are
                    // requested. On page 2 it is 45 <= 40, still false.
                    if (totalSize <= mCurrentPage * size) {
                        isAll = true;
                    }
                    // Redraws every row, not just the new page.
                    setShareData(mCommentEntities);

                }

                @Override
                public void onException(API_Result obj) {
                    Log.i("AAA", "statusDesc=" + obj.statusDesc);
                }
            }, R_CommonUtils.getString(getApplicationContext(), R.string.loading_doing), true).execute();
    }

    private void loadShareDataByShareId() {
        // Resets paging to page 1 and fetches the post itself.
        mCurrentPage = 1;
        API_GetShareListByShareId getListComments = new API_GetShareListByShareId();
        getListComments.page = String.valueOf(mCurrentPage);
        getListComments.share_id = mShareEntities.share_id;
        new NetworkAsyncTask(context, 702, getListComments,
            new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    GetShareListByUserId_Result commentListByShareId_Result = (GetShareListByUserId_Result) result;
                    Log.i("AAA", "total=" + commentListByShareId_Result.shareEntitie.comment_total);
                    // Replaces the intent copy with the server copy, so like_users and liked now
                    // come from the server.
                    mShareEntities = commentListByShareId_Result.shareEntitie;

                    if (!R_CommonUtils.isEmpty(commentListByShareId_Result.shareEntitie.comment_total)) {
                        totalSize = Integer.valueOf(commentListByShareId_Result.shareEntitie.comment_total);
                    }
                    // Above 10 comments, page 1 is fetched through loadShareDataMore, which also
                    // sets mPages. Otherwise, the comments embedded in the post are used and
                    // mPages stays 0.
                    if (totalSize > 10) {
                        loadShareDataMore();
                    } else {
                        if (mCommentEntities != null)
                            mCommentEntities.clear();
                        mCommentEntities = commentListByShareId_Result.shareEntitie.comments;
                        setShareData(mCommentEntities);
                    }
                    // Compares against one page of 20. For example, a total of 8 sets isAll, while
                    // a total of 30 leaves it false for the scroll loader.
                    if (totalSize <= mCurrentPage * size) {
                        isAll = true;
                    }
                }

                @Override
                public void onException(API_Result obj) {
                    Log.i("AAA", "statusDesc=" + obj.statusDesc);
                }
            }, R_CommonUtils.getString(getApplicationContext(), R.string.loading_doing), true).execute();
    }

    /**
     * Rebuilds the comment and like areas from the given list and the post's like_users. The
     * parameter shadows the field of the same name.
     */
    private void setShareData(ArrayList<Comment> mCommentEntities) {
        // Drops the loading footer if it is the last row; removeAllViews below clears the rest.
        if (footer != null) {
            if (footer.equals(shareContainerComment.getChildAt(shareContainerComment.getChildCount() - 1))) {
                shareContainerComment.removeViewAt(shareContainerComment.getChildCount() - 1);
            }
        }

        // The section is shown when there are comments, or when like_users is non-null even if it
        // is empty.
        if ((mCommentEntities != null && mCommentEntities.size() > 0) || mShareEntities.like_users != null) {
            shareContainer.setVisibility(View.VISIBLE);
        } else {
            shareContainer.setVisibility(View.GONE);
        }

        shareContainerComment.removeAllViews();
        if (mCommentEntities != null && mCommentEntities.size() > 0) {// 显示评论
            // Shadows the page-size field inside this block.
            final int size = mCommentEntities.size();

            // Both branches draw every comment and hide only the last row's divider. In this
            // branch, the extra pass at i == size hides the divider left visible by the last row.
            if (mCurrentPage < mPages) {
                for (int i = 0; i < size + 1; i++) {
                    if (i == size) {
                        commentDividerLine.setVisibility(View.GONE);
                        break;
                    }
                    addCommentView(mCommentEntities.get(i), shareContainerComment);
                    commentDividerLine.setVisibility(View.VISIBLE);

                    if (commentItemview != null) {
                        commentItemview.setTag(mCommentEntities.get(i));
                        commentItemview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) { // 回复或删除评论
                                // The tapped Comment is stored for sendComment and the delete
                                // handler, and its author is kept for the reply hint.
                                final Comment comment = (Comment) v.getTag();
                                tempView.setTag(comment);
                                commentUserName = comment.from_user;
                                // Comments by neither the current user's from_uid nor uid go to
                                // reply handling. The post author also gets a delete option.
                                // Anyone else goes straight to reply mode.
                                if (!comment.from_uid.equals(UserCache.getUid())
                                        && !comment.uid.equals(UserCache.getUid())) {// 非自己日志

                                    if (mShareEntities.uid.equals(UserCache.getUid())) {
                                        ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(context,
                                            new ShareDelReplyDialog.ReplyListener() {
                                                @Override
                                                public void onReplyClick() {
                                                    isReplay = true;
                                                    // The input bar is opened 200 ms after the reply
                                                    // choice.
                                                    I_edit.postDelayed(new Runnable() {
                                                        public void run() {
                                                            showSendMsgEdit();
                                                        }
                                                    }, 200);
                                                }
                                            }, new ShareDelReplyDialog.DeleteListener() {
                                                @Override
                                                public void onDeleteClick() {
                                                    // DelCommentDialog reports back through
                                                    // adapterHandler.
                                                    DelCommentDialog mDelCommentDialog = new DelCommentDialog(context,
                                                        adapterHandler, comment);
                                                    mDelCommentDialog.getWindow().setGravity(Gravity.BOTTOM);
                                                    mDelCommentDialog.show();
                                                }
                                            });
                                        Window window = delReplyDialog.getWindow();
                                        window.setGravity(Gravity.BOTTOM);
                                        delReplyDialog.show();
                                    } else {
                                        isReplay = true;
                                        showSendMsgEdit();
                                    }
                                } else {
                                    // The user's own comments, by from_uid or uid, open only the
                                    // delete dialog.
                                    DelCommentDialog mDelCommentDialog = new DelCommentDialog(context, adapterHandler,
                                        comment);
                                    Window window = mDelCommentDialog.getWindow();
                                    window.setGravity(Gravity.BOTTOM);
                                    mDelCommentDialog.show();
                                }
                            }
                        });
                    }

                }

            } else {

                // Same per-row wiring as the branch above, but here the divider of the last row is
                // hidden inside the loop.
                for (int i = 0; i < size; i++) {
                    addCommentView(mCommentEntities.get(i), shareContainerComment);
                    if (i == size - 1) {
                        commentDividerLine.setVisibility(View.GONE);
                    } else {
                        commentDividerLine.setVisibility(View.VISIBLE);
                    }
                    if (commentItemview != null) {
                        commentItemview.setTag(mCommentEntities.get(i));
                        commentItemview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) { // 回复或删除评论
                                final Comment comment = (Comment) v.getTag();
                                tempView.setTag(comment);
                                commentUserName = comment.from_user;
                                if (!comment.from_uid.equals(UserCache.getUid())
                                        && !comment.uid.equals(UserCache.getUid())) {// 非自己日志

                                    if (mShareEntities.uid.equals(UserCache.getUid())) {
                                        ShareDelReplyDialog delReplyDialog = new ShareDelReplyDialog(context,
                                            new ShareDelReplyDialog.ReplyListener() {
                                                @Override
                                                public void onReplyClick() {
                                                    isReplay = true;
                                                    I_edit.postDelayed(new Runnable() {
                                                        public void run() {
                                                            showSendMsgEdit();
                                                        }
                                                    }, 200);
                                                }
                                            }, new ShareDelReplyDialog.DeleteListener() {
                                                @Override
                                                public void onDeleteClick() {
                                                    DelCommentDialog mDelCommentDialog = new DelCommentDialog(context,
                                                        adapterHandler, comment);
                                                    mDelCommentDialog.getWindow().setGravity(Gravity.BOTTOM);
                                                    mDelCommentDialog.show();
                                                }
                                            });
                                        Window window = delReplyDialog.getWindow();
                                        window.setGravity(Gravity.BOTTOM);
                                        delReplyDialog.show();
                                    } else {
                                        isReplay = true;
                                        showSendMsgEdit();
                                    }
                                } else {
                                    DelCommentDialog mDelCommentDialog = new DelCommentDialog(context, adapterHandler,
                                        comment);
                                    Window window = mDelCommentDialog.getWindow();
                                    window.setGravity(Gravity.BOTTOM);
                                    mDelCommentDialog.show();
                                }
                            }
                        });
                    }

                }
            }

        }

        // Rebuilds the liker text the same way as sendCommentLike and sets the heart icon from
        // liked.
        if (mShareEntities.like_users != null && mShareEntities.like_users.size() > 0) {// 显示点赞
            shareContainerLike.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (Comment c : mShareEntities.like_users) {
                sb.append(c.likenickname + ",");
            }
            textViewLike.setText(sb.toString().substring(0, sb.toString().length() - 1));
            if (mShareEntities.liked) {
                loveIcon.setImageResource(R.drawable.share_friend_loved);
            } else {
                loveIcon.setImageResource(R.drawable.share_friend_love);
            }

        } else {
            shareContainerLike.setVisibility(View.GONE);
        }

    }

    /**
     * Both modes show the input bar, close the expression panel, clear the text, focus the box and
     * show the keyboard. Only reply mode sets a hint naming commentUserName.
     */
    public void showSendMsgEdit() {
        if (isReplay) {
            if (mSendView.getVisibility() == View.GONE) {
                mSendView.setVisibility(View.VISIBLE);
            }
            toolsContainer.setVisibility(View.GONE);
            I_edit.setText("");
            I_edit.setHint("回复" + commentUserName + ":");
            I_edit.requestFocus();
            imm.showSoftInput(I_edit, 0);
        } else {
            if (mSendView.getVisibility() == View.GONE) {
                mSendView.setVisibility(View.VISIBLE);
            }
            toolsContainer.setVisibility(View.GONE);
            I_edit.setHint("");
            I_edit.setText("");
            I_edit.requestFocus();
            imm.showSoftInput(I_edit, 0);
        }
    }

    /**
     * Hides the bar, the expression panel and the keyboard, but keeps any typed text.
     */
    public void closeSendMsgEdit() {
        if (mSendView.getVisibility() == View.VISIBLE) {
            mSendView.setVisibility(View.GONE);
        }
        toolsContainer.setVisibility(View.GONE);
        imm.hideSoftInputFromWindow(I_edit.getWindowToken(), 0);
    }

    /**
     * One grid cell per picture fid. Each getView starts a load into the recycled cell, caching
     * the image under "F" plus the fid. getItem returns the position, not the fid.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.tab_share_item_photo, null);
            }
            ImageView vSharePhoto = (ImageView) convertView.findViewById(R.id.share_photo);
            downloadSharePic(vSharePhoto, fids[position], "F" + fids[position]);
            return convertView;
        }
    }

    /**
     * Switches the footer to loading mode: the more button is hidden and the progress bar is
     * shown.
     */
    private void setFooterView(View footer) {
        btn_more = (Button) footer.findViewById(R.id.footer_more);
        btn_more.setVisibility(View.GONE);
        mProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
        mProgress.setVisibility(View.VISIBLE);
    }

    private void continueLoadSelectItem(int item) {
        // Advances the page counter before the request, so loadShareDataMore asks for the next
        // page. Only item 1 loads anything.
        mCurrentPage++;
        switch (item) {
        case 1:
            loadShareDataMore();
            break;
        default:
            break;
        }
    }

    /**
     * Receives results posted by DelCommentDialog and by dialogs that send comment text.
     */
    private Handler adapterHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DelCommentDialog.DEL_COMMENT_REFRESH: { // 删除评论
                // Removes the comment whose comment_id matches the one last tapped, then redraws
                // the list.
                final Comment comment = (Comment) tempView.getTag();
                for (int i = 0; i < mCommentEntities.size(); i++) {
                    if (comment != null && comment.comment_id.equals(mCommentEntities.get(i).comment_id)) {
                        mCommentEntities.remove(i);
                    }
                }
                setShareData(mCommentEntities);
            }
                break;
            // Message 1222 carries comment text under "content" in its data Bundle. It is sent
            // through sendComment, so isReplay and tempView decide whether it is a reply.
            case 1222: { // 发送评论
                Bundle data = msg.getData();
                String content = data.getString("content");
                sendComment(content, shareContainerComment);
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Only onPageSelected changes the UI. The other two callbacks just print to standard output.
     */
    class GuidePageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("页面滚动" + arg0);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            System.out.println("换页了" + arg0);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Page 0 fills the first dot and page 1 fills the second, clearing the other; any
            // other index is ignored.
            switch (arg0) {
            case 0:
                page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
                page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
                break;
            case 1:
                page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
                page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));

                break;

            default:
                break;
            }
        }

    }
}
