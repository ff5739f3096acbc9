/*
 * Shows a small menu dialog with three image buttons; tapping one starts the matching activity
 * (find friend, commune, or interest-circle search) from the stored context and then closes the
 * dialog. The commune row is hidden whenever the cached user data already lists at least one
 * commune entry, so that option only appears for users without one.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.ui.activities.CommnueNotFind;
import com.ralviren.app.client.ui.activities.FindFriendActivity;
import com.ralviren.app.client.ui.activities.SearchInterestCircleActivity;

/**
 * 添加好友/公区/圈子的更多菜单弹出框
 */
public class CircleMoreDialog extends Dialog implements View.OnClickListener {

    private LinearLayout addFriendLayout;
    private LinearLayout addCommuneLayout;
    private LinearLayout addCircleLayout;
    private ImageButton addFriend;
    private ImageButton addCommune;
    private ImageButton addCircle;

    /**
     * Reassigned with a fresh Intent on every click; it keeps no state between clicks.
     */
    private Intent intent = null;

    /**
     * Kept so onClick can start activities from the context that created the dialog.
     */
    private Context context = null;

    public CircleMoreDialog(Context context) {
        super(context, R.style.CusListDialog);
        this.context = context;
    }

    /**
     * Unlike the public constructor, this one applies the default dialog theme instead of
     * CusListDialog.
     */
    protected CircleMoreDialog(Context context, boolean cancelable,
                               OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the menu closes it without starting anything.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.circle_more_dialog);
        addFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);
        addCommuneLayout = (LinearLayout) findViewById(R.id.add_commune_layout);
        addCircleLayout = (LinearLayout) findViewById(R.id.add_circle_layout);
        addFriend = (ImageButton) findViewById(R.id.add_friend);
        addCommune = (ImageButton) findViewById(R.id.add_commune);
        addCircle = (ImageButton) findViewById(R.id.add_circle);

        //设置添加公区的显示与隐藏
        if((UserCache.USER_DATA != null && UserCache.USER_DATA.communeinfos != null
                && UserCache.USER_DATA.communeinfos.size() > 0)){
            // Hidden only when USER_DATA and its communeinfos list are both non-null and the list
            // has one or more entries; a null user, a null list or an empty list all leave the row
            // visible.
            addCommuneLayout.setVisibility(View.GONE);
        }else{
            addCommuneLayout.setVisibility(View.VISIBLE);
        }

        // Listeners go on the image buttons only, so a tap on the surrounding row layout does
        // nothing.
        addFriend.setOnClickListener(this);
        addCommune.setOnClickListener(this);
        addCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The ids match the three buttons wired in onCreate; any other id falls through with no
        // action and the dialog stays open.
        switch (v.getId()) {
            case R.id.add_friend:
                intent = new Intent();
                intent.setClass(context, FindFriendActivity.class);
                // The activity is started before dismiss, so the new screen opens even though the
                // dialog goes away immediately after.
                context.startActivity(intent);
                dismiss();
                break;

            case R.id.add_commune:
                intent = new Intent();
                intent.setClass(context, CommnueNotFind.class);
                context.startActivity(intent);
                dismiss();
                break;

            case R.id.add_circle:
                intent = new Intent();
                intent.setClass(context, SearchInterestCircleActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }
}
