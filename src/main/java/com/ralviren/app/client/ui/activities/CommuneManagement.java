/*
 * Shows and edits one commune held in the static COMMUNE field, which callers must set before
 * starting the activity; onCreate finishes at once when it is null. init binds the views and wires
 * slot, delete-badge and game-list handlers only for the chairman, and the invite, remove and
 * super-commune rows for the chairman or anyone in COMMUNE.managers. onResume refreshes the
 * screen: it syncs games back from SettingsGameList's static tempList, redraws the three
 * vice-manager slots and six voice-permission slots, and toggles rows by member limit. Confirmed
 * removals send a network request and redraw only on success. Other screens receive data through
 * their static fields before startActivity, and a FINISH_ACTION broadcast closes this one.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AssignAudioJurisdiction;
import com.ralviren.app.client.net.request.API_AssignLeader;
import com.ralviren.app.client.net.request.API_EditCommune;
import com.ralviren.app.client.net.request.API_FeedBack;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.SuperCommuneApplyDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * Commune management
 */
public class CommuneManagement extends ZDMBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Shared commune object; the same reference is copied into the static fields of JobAllocation,
     * SoundAllocation, InviteCommuneMemberAcitivity and CommuneRemoveUsersActivity before they
     * start, so all of them point at one instance.
     */
    public static Commune COMMUNE = null;

    /**
     * Slots 1 to 3 (icon, del, name) show vice managers and slots 4 to 9 show voice-permission
     * holders; each del view is a badge shown over its icon on long press.
     */
    private RelativeLayout startGameList, inviteLayout, removeLayout, superCommunCircle;
    private LinearLayout gameContainer, parentView, jobArea, audioArea;
    private ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9;
    private ImageView back, del1, del2, del3, del4, del5, del6, del7, del8, del9;
    private TextView name1, name2, name3, name4, name5, name6, name7, name8, name9, soundCommuneTv;
    private Context context;

    /**
     * Members of COMMUNE.managers whose group_id is "5", kept in list order; index i is drawn in
     * slot i+1 and is rebuilt from COMMUNE.managers on every addViceManager call.
     */
    private ArrayList<Friend> viceManager = null;
    /**
     * Copy of COMMUNE.soundmanagers in the same order; index i is drawn in slot i+4, so index 0 is
     * slot 4 and index 5 is slot 9.
     */
    private ArrayList<Friend> soundviceManager = null;

    boolean isManager = false;

    /**
     * Any broadcast with this action finishes the activity, but only while the receiver is
     * registered, which happens in onResume.
     */
    public static String FINISH_ACTION = "finish.communemanage";
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(FINISH_ACTION)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commune_management);

        // Calling finish here skips init and the onResume refresh, which both dereference COMMUNE;
        // the activity goes straight to onDestroy.
        if (COMMUNE == null) {
            finish();
            return;
        }
        // Kept for building dialogs, intents and NetworkAsyncTask instances from inside anonymous
        // callbacks.
        context = this;
        init();
    }

    private void init() {
        // Starting with an empty tempList matters because onResume treats a non-empty tempList as
        // a changed game selection and sends it to the server.
        SettingsGameList.tempList.clear();
        viceManager = new ArrayList<Friend>();
        soundviceManager = new ArrayList<Friend>();
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        gameContainer = (LinearLayout) findViewById(R.id.game_container);
        parentView = (LinearLayout) findViewById(R.id.parentView);
        icon1 = (ImageView) findViewById(R.id.icon_1);
        icon2 = (ImageView) findViewById(R.id.icon_2);
        icon3 = (ImageView) findViewById(R.id.icon_3);
        icon4 = (ImageView) findViewById(R.id.icon_4);
        icon5 = (ImageView) findViewById(R.id.icon_5);
        icon6 = (ImageView) findViewById(R.id.icon_6);
        icon7 = (ImageView) findViewById(R.id.icon_7);
        icon8 = (ImageView) findViewById(R.id.icon_8);
        icon9 = (ImageView) findViewById(R.id.icon_9);

        del1 = (ImageView) findViewById(R.id.manager1_del);
        del2 = (ImageView) findViewById(R.id.manager2_del);
        del3 = (ImageView) findViewById(R.id.manager3_del);
        del4 = (ImageView) findViewById(R.id.manager4_del);
        del5 = (ImageView) findViewById(R.id.manager5_del);
        del6 = (ImageView) findViewById(R.id.manager6_del);
        del7 = (ImageView) findViewById(R.id.manager7_del);
        del8 = (ImageView) findViewById(R.id.manager8_del);
        del9 = (ImageView) findViewById(R.id.manager9_del);

        startGameList = (RelativeLayout) findViewById(R.id.go_game_list);
        inviteLayout = (RelativeLayout) findViewById(R.id.invite_member_layout);
        removeLayout = (RelativeLayout) findViewById(R.id.remove_member_layout);
        superCommunCircle = (RelativeLayout) findViewById(R.id.super_commune_layout);
        name1 = (TextView) findViewById(R.id.name_1);
        name2 = (TextView) findViewById(R.id.name_2);
        name3 = (TextView) findViewById(R.id.name_3);
        name4 = (TextView) findViewById(R.id.name_4);
        name5 = (TextView) findViewById(R.id.name_5);
        name6 = (TextView) findViewById(R.id.name_6);
        name7 = (TextView) findViewById(R.id.name_7);
        name8 = (TextView) findViewById(R.id.name_8);
        name9 = (TextView) findViewById(R.id.name_9);
        soundCommuneTv = (TextView) findViewById(R.id.sound_commune_tv);

        jobArea = (LinearLayout) findViewById(R.id.job_area);
        audioArea = (LinearLayout) findViewById(R.id.audio_area);

        // Any touch on the root layout hides the delete badges of slots 1 to 3; returning false
        // leaves the event unconsumed.
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                del1.setVisibility(View.GONE);
                del2.setVisibility(View.GONE);
                del3.setVisibility(View.GONE);
                return false;
            }
        });
        // Both areas start hidden and are shown only on the chairman branch below.
        jobArea.setVisibility(View.GONE);
        audioArea.setVisibility(View.GONE);
        // Only when the commune's chairmanUid equals the logged-in user's uid do the slot icons,
        // delete badges and game-list row react; for everyone else they stay inert and the job and
        // audio areas stay hidden.
        if (COMMUNE.chairmanUid.equals(UserCache.USER_DATA.uid)) {
            icon1.setOnClickListener(this);
            icon2.setOnClickListener(this);
            icon3.setOnClickListener(this);
            icon4.setOnClickListener(this);
            icon5.setOnClickListener(this);
            icon6.setOnClickListener(this);
            icon7.setOnClickListener(this);
            icon8.setOnClickListener(this);
            icon9.setOnClickListener(this);
            del1.setOnClickListener(this);
            del2.setOnClickListener(this);
            del3.setOnClickListener(this);
            del4.setOnClickListener(this);
            del5.setOnClickListener(this);
            del6.setOnClickListener(this);
            del7.setOnClickListener(this);
            del8.setOnClickListener(this);
            del9.setOnClickListener(this);
            icon1.setOnLongClickListener(this);
            icon2.setOnLongClickListener(this);
            icon3.setOnLongClickListener(this);
            icon4.setOnLongClickListener(this);
            icon5.setOnLongClickListener(this);
            icon6.setOnLongClickListener(this);
            icon7.setOnLongClickListener(this);
            icon8.setOnLongClickListener(this);
            icon9.setOnLongClickListener(this);
            startGameList.setOnClickListener(this);
            jobArea.setVisibility(View.VISIBLE);
            audioArea.setVisibility(View.VISIBLE);
        }
        // The chairman or any user listed in managers, whatever their group_id, can use the
        // invite, remove and super-commune rows.
        if (isManager()) {
            inviteLayout.setOnClickListener(this);
            removeLayout.setOnClickListener(this);
            superCommunCircle.setOnClickListener(this);
        }
    }

    /*
     * Whether the current user is the chairman or a manager
     */
    private boolean isManager() {
        // The chairman returns true at once; otherwise managers is scanned linearly by uid, so a
        // non-chairman with an empty managers list gets false.
        if (!COMMUNE.chairmanUid.equals(UserCache.USER_DATA.uid)) {
            for (int i = 0; i < COMMUNE.managers.size(); i++) {
                if (COMMUNE.managers.get(i).uid.equals(UserCache.USER_DATA.uid)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ACTION);
        registerReceiver(receiver, filter);
        // Game sync has three cases: when SettingsGameList set IS_NULL, sync runs even with an
        // empty tempList, which empties gameArr and sends an empty game_id array; a non-empty
        // tempList also syncs; otherwise the chips are just redrawn from gameArr. IS_NULL is reset
        // first so it triggers only once.
        if (SettingsGameList.IS_NULL) {
            SettingsGameList.IS_NULL = false;
            chekIsGameChanged();
        } else {
            if (SettingsGameList.tempList.size() > 0) {
                chekIsGameChanged();
            } else {
                addGames();
            }
        }
        // Slots are redrawn on each resume so assignments made in JobAllocation or SoundAllocation
        // on the shared COMMUNE show up here.
        addViceManager();
        // When the commune is full (limit equals memberNum) the invite row is disabled and greyed;
        // padding is set again after the swap because a new background drawable can replace the
        // view's padding.
        if (COMMUNE.limit.equals(COMMUNE.memberNum)) {
            inviteLayout.setEnabled(false);
            inviteLayout.setBackgroundResource(R.drawable.select_top_item_selector_no);
            inviteLayout.setPadding(30, 0, 30, 0);
            // The super-commune row is offered only when the commune is full and the user is
            // chairman or manager.
            if (isManager()) {
                superCommunCircle.setVisibility(View.VISIBLE);
            } else {
                superCommunCircle.setVisibility(View.GONE);
            }
        } else {
            inviteLayout.setEnabled(true);
            inviteLayout.setBackgroundResource(R.drawable.select_top_item_selector);
            superCommunCircle.setVisibility(View.GONE);
        }
        addSoundViceManger();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered when finished during onCreate
        }
        // Clearing tempList on exit keeps the next entry from reading a stale game selection.
        SettingsGameList.tempList.clear();
    }

    /*
     * Add the vice chairmen to the list
     */
    private void addViceManager() {
        // All three vice slots are first reset to default icon, hidden name and no badge, so a
        // slot vacated by a removal does not keep the old holder.
        del1.setVisibility(View.GONE);
        del2.setVisibility(View.GONE);
        del3.setVisibility(View.GONE);
        name1.setVisibility(View.INVISIBLE);
        name2.setVisibility(View.INVISIBLE);
        name3.setVisibility(View.INVISIBLE);
        icon1.setImageResource(R.drawable.default_manager_icon);
        icon2.setImageResource(R.drawable.default_manager_icon);
        icon3.setImageResource(R.drawable.default_manager_icon);

        viceManager.clear();
        for (int i = 0; i < COMMUNE.managers.size(); i++) {
            Log.i("AAA", "manager--->" + COMMUNE.managers.get(i).nickname + ",group_id = " + COMMUNE.managers.get(i).group_id);
            // Only managers with group_id "5" count as vice managers here; others in the list
            // still make isManager true but get no slot.
            if (COMMUNE.managers.get(i).group_id.equals("5")) {
                viceManager.add(COMMUNE.managers.get(i));
            }
        }
        // The switch fills slots 1 through the count; a count of zero matches no case and leaves
        // all three default. Each name shows circle_nickname only when it is non-empty and
        // circle_nickname_enabled is 0, else nickname; for example circle_nickname "Ace" with
        // enabled 1 shows nickname.
        switch (viceManager.size()) {
            case 1:
                name1.setVisibility(View.VISIBLE);
                if (!R_CommonUtils.isEmpty(viceManager.get(0).circle_nickname)) {
                    if (viceManager.get(0).circle_nickname_enabled == 0) {
                        name1.setText(viceManager.get(0).circle_nickname);
                    } else {
                        name1.setText(viceManager.get(0).nickname);
                    }
                } else {
                    name1.setText(viceManager.get(0).nickname);
                }
                // The avatar id is built as "U" followed by the uid; the default icon set above
                // stays until a bitmap arrives.
                loadHeader(icon1, viceManager.get(0).avatar_big, "U" + viceManager.get(0).uid);
                break;
            case 2:
                name1.setVisibility(View.VISIBLE);
                name2.setVisibility(View.VISIBLE);
                if (!R_CommonUtils.isEmpty(viceManager.get(0).circle_nickname)) {
                    if (viceManager.get(0).circle_nickname_enabled == 0) {
                        name1.setText(viceManager.get(0).circle_nickname);
                    } else {
                        name1.setText(viceManager.get(0).nickname);
                    }
                } else {
                    name1.setText(viceManager.get(0).nickname);
                }
                if (!R_CommonUtils.isEmpty(viceManager.get(1).circle_nickname)) {
                    if (viceManager.get(1).circle_nickname_enabled == 0) {
                        name2.setText(viceManager.get(1).circle_nickname);
                    } else {
                        name2.setText(viceManager.get(1).nickname);
                    }
                } else {
                    name2.setText(viceManager.get(1).nickname);
                }
                loadHeader(icon1, viceManager.get(0).avatar_big, "U" + viceManager.get(0).uid);
                loadHeader(icon2, viceManager.get(1).avatar_big, "U" + viceManager.get(1).uid);
                break;
            case 3:
                name1.setVisibility(View.VISIBLE);
                name2.setVisibility(View.VISIBLE);
                name3.setVisibility(View.VISIBLE);
                if (!R_CommonUtils.isEmpty(viceManager.get(0).circle_nickname)) {
                    if (viceManager.get(0).circle_nickname_enabled == 0) {
                        name1.setText(viceManager.get(0).circle_nickname);
                    } else {
                        name1.setText(viceManager.get(0).nickname);
                    }
                } else {
                    name1.setText(viceManager.get(0).nickname);
                }
                if (!R_CommonUtils.isEmpty(viceManager.get(1).circle_nickname)) {
                    if (viceManager.get(1).circle_nickname_enabled == 0) {
                        name2.setText(viceManager.get(1).circle_nickname);
                    } else {
                        name2.setText(viceManager.get(1).nickname);
                    }
                } else {
                    name2.setText(viceManager.get(1).nickname);
                }
                if (!R_CommonUtils.isEmpty(viceManager.get(2).circle_nickname)) {
                    if (viceManager.get(2).circle_nickname_enabled == 0) {
                        name3.setText(viceManager.get(2).circle_nickname);
                    } else {
                        name3.setText(viceManager.get(2).nickname);
                    }
                } else {
                    name3.setText(viceManager.get(2).nickname);
                }
                loadHeader(icon1, viceManager.get(0).avatar_big, "U" + viceManager.get(0).uid);
                loadHeader(icon2, viceManager.get(1).avatar_big, "U" + viceManager.get(1).uid);
                loadHeader(icon3, viceManager.get(2).avatar_big, "U" + viceManager.get(2).uid);
                break;
        }
    }

    private void addSoundViceManger() {
        // All six voice slots are reset before redrawing so a removed holder does not leave a
        // stale name, icon or badge.
        del4.setVisibility(View.GONE);
        del5.setVisibility(View.GONE);
        del6.setVisibility(View.GONE);
        del7.setVisibility(View.GONE);
        del8.setVisibility(View.GONE);
        del9.setVisibility(View.GONE);

        name4.setVisibility(View.INVISIBLE);
        name5.setVisibility(View.INVISIBLE);
        name6.setVisibility(View.INVISIBLE);
        name7.setVisibility(View.INVISIBLE);
        name8.setVisibility(View.INVISIBLE);
        name9.setVisibility(View.INVISIBLE);

        icon4.setImageResource(R.drawable.default_manager_icon);
        icon5.setImageResource(R.drawable.default_manager_icon);
        icon6.setImageResource(R.drawable.default_manager_icon);
        icon7.setImageResource(R.drawable.default_manager_icon);
        icon8.setImageResource(R.drawable.default_manager_icon);
        icon9.setImageResource(R.drawable.default_manager_icon);


        // The local list is refilled from COMMUNE.soundmanagers each time, so it always mirrors
        // the shared commune after a redraw.
        soundviceManager.clear();
        for (int i = 0; i < COMMUNE.soundmanagers.size(); i++) {
            soundviceManager.add(COMMUNE.soundmanagers.get(i));
        }
        // The label text depends only on whether any voice-permission holder exists.
        if (COMMUNE.soundmanagers.size() > 0) {
            soundCommuneTv.setText(getResources().getString(R.string.select_audio));
        } else {
            soundCommuneTv.setText(getResources().getString(R.string.select_audio1));
        }
        TextView name = null;
        ImageView icon = null;
        // Slot is picked as i+4: with three holders, i runs 0 to 2 and fills slots 4, 5 and 6,
        // leaving 7 to 9 at their defaults. The same nickname rule as the vice slots applies.
        for (int i = 0; i < soundviceManager.size(); i++) {
            switch (i + 4) {
                case 4:
                    name = name4;
                    icon = icon4;
                    break;
                case 5:
                    name = name5;
                    icon = icon5;
                    break;
                case 6:
                    name = name6;
                    icon = icon6;
                    break;
                case 7:
                    name = name7;
                    icon = icon7;
                    break;
                case 8:
                    name = name8;
                    icon = icon8;
                    break;
                case 9:
                    name = name9;
                    icon = icon9;
                    break;
            }
            name.setVisibility(View.VISIBLE);
            if (!R_CommonUtils.isEmpty(soundviceManager.get(i).circle_nickname)) {
                if (soundviceManager.get(i).circle_nickname_enabled == 0) {
                    name.setText(soundviceManager.get(i).circle_nickname);
                } else {
                    name.setText(soundviceManager.get(i).nickname);
                }
            } else {
                name.setText(soundviceManager.get(i).nickname);
            }
            loadHeader(icon, soundviceManager.get(i).avatar_big, "U" + soundviceManager.get(i).uid);
        }
    }

    /*
     * Load the user's avatar
     */
    private void loadHeader(ImageView img, String icon, String id) {
        // loadBitmap can hand back a bitmap right away, drawn below, or later through the
        // callback; both paths ignore null or recycled bitmaps, so the caller's default icon
        // remains.
        Bitmap bitmap = AsyncBitmapLoader.getInstance().loadBitmap(img, icon, id, new AsyncBitmapLoader.ImageCallBack() {
            public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                if (imageDrawable != null && !imageDrawable.isRecycled()) {
                    imageView.setImageBitmap(imageDrawable);
                }
            }
        });
        if (bitmap != null && !bitmap.isRecycled()) {
            img.setImageBitmap(bitmap);
        }
    }

    private void addGames() {
        // Removing all views first makes repeated calls idempotent; each game in gameArr becomes
        // one chip TextView with 5dp margins on each side, converted to pixels by dip2px. A null
        // or empty gameArr leaves the container empty.
        gameContainer.removeAllViews();
        if (COMMUNE.gameArr != null && COMMUNE.gameArr.size() > 0) {
            for (int i = 0; i < COMMUNE.gameArr.size(); i++) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int mar = R_CommonUtils.dip2px(context, 5.0f);
                params.setMargins(mar, 0, mar, 0);
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.chat_date_bg);
                textView.setText(COMMUNE.gameArr.get(i).game_name);
                gameContainer.addView(textView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Icon taps open the holder's details when the slot is filled, otherwise the picker; for
        // example with two vice managers, icon_2 fetches viceManager.get(1) while icon_3 (size 2 <
        // 3) opens JobAllocation. Delete badges pass their zero-based index to a confirmation
        // dialog.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.go_game_list:
                startGameList();
                break;
            case R.id.invite_member_layout:
                // Invite commune members
                showInviteMumberList();
                break;
            case R.id.remove_member_layout:
                showRemoveMumberList();
                break;
            case R.id.icon_1:
                if (viceManager.size() == 0) {
                    showMumberList();
                } else {
                    GetUserDetails(viceManager.get(0).uid);
                }
                break;
            case R.id.manager1_del:
                showRemoveManagerDialog(0);
                break;
            case R.id.icon_2:
                if (viceManager.size() < 2) {
                    showMumberList();
                } else {
                    GetUserDetails(viceManager.get(1).uid);
                }
                break;
            case R.id.manager2_del:
                showRemoveManagerDialog(1);
                break;
            case R.id.icon_3:
                if (viceManager.size() < 3) {
                    showMumberList();
                } else {
                    GetUserDetails(viceManager.get(2).uid);
                }
                break;
            case R.id.manager3_del:
                showRemoveManagerDialog(2);
                break;
            // Voice slots follow the same rule against soundviceManager, where slot k uses index
            // k-4.
            case R.id.icon_4:
                if (soundviceManager.size() == 0) {
                    showSoundMumberList();
                } else {
                    GetUserDetails(soundviceManager.get(0).uid);
                }
                break;
            case R.id.manager4_del:
                showRemoveSoundDialog(0);
                break;
            case R.id.icon_5:
                if (soundviceManager.size() < 2) {
                    showSoundMumberList();
                } else {
                    GetUserDetails(soundviceManager.get(1).uid);
                }
                break;
            case R.id.manager5_del:
                showRemoveSoundDialog(1);
                break;
            case R.id.icon_6:
                if (soundviceManager.size() < 3) {
                    showSoundMumberList();
                } else {
                    GetUserDetails(soundviceManager.get(2).uid);
                }
                break;
            case R.id.manager6_del:
                showRemoveSoundDialog(2);
                break;
            case R.id.icon_7:
                if (soundviceManager.size() < 4) {
                    showSoundMumberList();
                } else {
                    GetUserDetails(soundviceManager.get(3).uid);
                }
                break;
            case R.id.manager7_del:
                showRemoveSoundDialog(3);
                break;
            case R.id.icon_8:
                if (soundviceManager.size() < 5) {
                    showSoundMumberList();
                } else {
                    GetUserDetails(soundviceManager.get(4).uid);
                }
                break;
            case R.id.manager8_del:
                showRemoveSoundDialog(4);
                break;
            case R.id.icon_9:
                if (soundviceManager.size() < 6) {
                    showSoundMumberList();
                } else {
                    GetUserDetails(soundviceManager.get(5).uid);
                }
                break;
            case R.id.manager9_del:
                showRemoveSoundDialog(5);
                break;
            case R.id.super_commune_layout:
                applySuperCommune();
                break;
        }
    }

    private void showRemoveManagerDialog(final int position) {
        // removeManager runs only when the user confirms; the final position is captured for the
        // callback.
        AlertCustomDialog dialog = new AlertCustomDialog(context, "\u60a8\u786e\u5b9a\u89e3\u9664\u8be5\u73a9\u5bb6\u526f\u4f1a\u957f\u804c\u4f4d\u5417?", new AlertCustomDialog.PositiveListener() {
            @Override
            public void onSureClick() {
                removeManager(position);
            }
        });
        dialog.show();
    }

    private void showRemoveSoundDialog(final int position) {
        // removeSound runs only on confirmation, with the zero-based index of the tapped voice
        // slot.
        AlertCustomDialog dialog = new AlertCustomDialog(context, "\u4f60\u786e\u5b9a\u8981\u53d6\u6d88\u8be5\u7528\u6237\u53ef\u8bed\u97f3\u804a\u5929\u7684\u6743\u9650\u5417?", new AlertCustomDialog.PositiveListener() {
            @Override
            public void onSureClick() {
                removeSound(position);
            }
        });
        dialog.show();
    }

    private void showInviteMumberList() {
        Intent intent = new Intent();
        // The invite screen gets the commune through its static field before it starts.
        InviteCommuneMemberAcitivity.CURRENT_COMMUNE_CIRCLE = COMMUNE;
        intent.setClass(context, InviteCommuneMemberAcitivity.class);
        startActivity(intent);
    }

    private void showRemoveMumberList() {
        // The removal screen also reads the commune from a static field set just before starting
        // it.
        CommuneRemoveUsersActivity.C_COMMUNE = COMMUNE;
        Intent intent = new Intent();
        intent.setClass(context, CommuneRemoveUsersActivity.class);
        startActivity(intent);
    }

    /*
     * Apply for a super commune
     */
    private void applySuperCommune() {
        // The dialog receives this activity's handler and the value 338, the same what value the
        // handler checks before posting the entered text.
        SuperCommuneApplyDialog dialog = new SuperCommuneApplyDialog(context, handler, 338, 1);
        dialog.show();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may update the
     * UI. It reads the "content" string from the message bundle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 338) {
                String str = msg.getData().getString("content");
                doPostAdvice(str);
            }
        }

        ;
    };

    /*
     * Send the application text to the server
     */
    private void doPostAdvice(String content) {
        // The text goes out as API_FeedBack content with flag "2"; success shows the apply_sended
        // toast, failure shows the server's statusDesc, and a null result is ignored.
        API_FeedBack api_FeedBack = new API_FeedBack();
        api_FeedBack.content = content;
        api_FeedBack.flag = "2";
        NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 514, api_FeedBack, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                showShortToast(R.string.apply_sended);
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, R_CommonUtils.getString(context, R.string.loading_doing), true);
        networkAsyncTask.execute();
    }

    /*
     * Show the member selection list
     */
    private void showMumberList() {
        // JobAllocation reads the commune from its static field to pick a vice manager.
        JobAllocation.C_COMMUNE = COMMUNE;
        Intent intent = new Intent();
        intent.setClass(context, JobAllocation.class);
        startActivity(intent);
    }

    private void showSoundMumberList() {
        // SoundAllocation reads the commune from its static field to pick voice-permission
        // holders.
        SoundAllocation.C_COMMUNE = COMMUNE;
        Intent intent = new Intent();
        intent.setClass(context, SoundAllocation.class);
        startActivity(intent);
    }

    private void startGameList() {
        // Open the game list
        if (COMMUNE.gameArr != null && COMMUNE.gameArr.size() > 0) {
            if (SettingsGameList.tempList == null) {
                SettingsGameList.tempList = new ArrayList<>();
            }
            if (SettingsGameList.aLL_GAMES == null) {
                SettingsGameList.aLL_GAMES = new ArrayList<>();
            }
            for (int i = 0; i < COMMUNE.gameArr.size(); i++) {
                COMMUNE.gameArr.get(i).isSelect = true;
                SettingsGameList.tempList.add(COMMUNE.gameArr.get(i));
            }
        }

        // IS_FROM_SETTINGS is cleared before opening the list, marking that the game list was
        // opened from here.
        SettingsGameList.IS_FROM_SETTINGS = false;
        Intent intent = new Intent();
        intent.setClass(context, SettingsGameList.class);
        startActivity(intent);
    }

    @Override
    public boolean onLongClick(View v) {
        // A badge appears only over a filled slot: with one voice holder, long-pressing icon_5
        // (size 1, not above 1) shows nothing. Returning true consumes the long press, so no click
        // follows it.
        Log.i("AAA", "COMMUNE.managers.size()--->" + COMMUNE.managers.size());
        switch (v.getId()) {
            case R.id.icon_1:
                if (viceManager.size() > 0) {
                    del1.setVisibility(View.VISIBLE);
                    Log.i("AAA", "del1.setVisibility(View.VISIBLE);");
                }
                break;
            case R.id.icon_2:
                if (viceManager.size() > 1) {
                    del2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.icon_3:
                if (viceManager.size() > 2) {
                    del3.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.icon_4:
                if (soundviceManager.size() > 0) {
                    del4.setVisibility(View.VISIBLE);
                    Log.i("AAA", "del4.setVisibility(View.VISIBLE);");
                }
                break;
            case R.id.icon_5:
                if (soundviceManager.size() > 1) {
                    del5.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.icon_6:
                if (soundviceManager.size() > 2) {
                    del6.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.icon_7:
                if (soundviceManager.size() > 3) {
                    del7.setVisibility(View.VISIBLE);
                    Log.i("AAA", "del7.setVisibility(View.VISIBLE);");
                }
                break;
            case R.id.icon_8:
                if (soundviceManager.size() > 4) {
                    del8.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.icon_9:
                if (soundviceManager.size() > 5) {
                    del9.setVisibility(View.VISIBLE);
                }
                break;
        }
        return true;
    }

    private void removeManager(final int position) {
        // The Friend is captured before the request so the success callback can match it by uid.
        // The request sends that single uid with group_id "2" and the commune's comid.
        final Friend friend = viceManager.get(position);
        API_AssignLeader assignLeader = new API_AssignLeader();
        assignLeader.uids = new ArrayList<>();
        assignLeader.uids.add(friend.uid);
        assignLeader.group_id = "2";
        assignLeader.comid = COMMUNE.comid;
        // Remove the manager
        NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 566, assignLeader, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                // Local and shared lists change only after the server succeeds; addViceManager
                // then rebuilds viceManager from COMMUNE.managers anyway. On failure only a toast
                // is shown.
                viceManager.remove(position);
                for (int i = 0; i < COMMUNE.managers.size(); i++) {
                    if (friend.uid.equals(COMMUNE.managers.get(i).uid)) {
                        COMMUNE.managers.remove(i);
                    }
                }
                addViceManager();
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true);
        networkAsyncTask.execute();
    }

    private void removeSound(final int position) {
        final Friend friend = soundviceManager.get(position);
        // The request carries the full remaining set of holders, not the removed one: the list is
        // shallow-cloned, the index dropped and uids joined with commas, trimming the trailing
        // comma. Holders A, B, C minus index 1 give "A,C"; removing the only holder gives an empty
        // string.
        ArrayList<Friend> soundviceManager1 = (ArrayList<Friend>) soundviceManager.clone();
        API_AssignAudioJurisdiction assignLeader = new API_AssignAudioJurisdiction();
        soundviceManager1.remove(position);
        StringBuilder sb = new StringBuilder();
        for (Friend f : soundviceManager1) {
            sb.append(f.uid + ",");
        }
        assignLeader.uids = sb.substring(0, sb.length() > 0 ? sb.length() - 1 : 0);
        assignLeader.comid = COMMUNE.comid;
        // Revoke the voice chat permission
        NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 566, assignLeader, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                // On success the holder leaves both the local list and COMMUNE.soundmanagers by
                // uid before the six slots are redrawn.
                soundviceManager.remove(position);
                for (int i = 0; i < COMMUNE.soundmanagers.size(); i++) {
                    if (friend.uid.equals(COMMUNE.soundmanagers.get(i).uid)) {
                        COMMUNE.soundmanagers.remove(i);
                    }
                }
                addSoundViceManger();
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true);
        networkAsyncTask.execute();
    }

    private void chekIsGameChanged() {
        // gameArr is replaced with the returned selection and tempList is emptied before the
        // request, so a later resume does not resend the same selection.
        COMMUNE.gameArr.clear();
        COMMUNE.gameArr.addAll(SettingsGameList.tempList);
        SettingsGameList.tempList.clear();
        changePlayedGames();
    }

    private void changePlayedGames() {
        // The edit request sends comid, the commune name and the game ids in gameArr order; the
        // chips are redrawn only when the server reports success.
        API_EditCommune edtCommune = new API_EditCommune();
        edtCommune.comid = COMMUNE.comid;
        edtCommune.name = COMMUNE.commune;
        String[] games = new String[COMMUNE.gameArr.size()];
        for (int i = 0; i < games.length; i++) {
            games[i] = COMMUNE.gameArr.get(i).game_id;
        }
        edtCommune.game_id = games;
        NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 548, edtCommune, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                addGames();
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true);
        networkAsyncTask.execute();
    }

    private void GetUserDetails(String uid) {
        // With fetch_all "0", the result is cast to GetUserinfoByUid_Result and its mFriend is
        // handed to FriendDetailInfoActivity through its static field before that screen starts;
        // errors only show statusDesc.
        API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
        infoByUid.uid = uid;
        infoByUid.fetch_all = "0";

        NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 567, infoByUid, new NetworkAsyncTask.OnNetworkResult() {
            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                GetUserinfoByUid_Result byUid_Result = (GetUserinfoByUid_Result) result;
                FriendDetailInfoActivity.mFriend = byUid_Result.mFriend;
                Intent intent = new Intent();
                intent.setClass(context, FriendDetailInfoActivity.class);
                startActivity(intent);

            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true);
        networkAsyncTask.execute();
    }
}
