/*
 * Shows and edits the current user's settings for one interest circle, identified by the static
 * CIRCLE_ID and CIRCLE_NAME that a caller sets before starting the screen. On creation it sets the
 * notice toggle from a local DBManager record and the voice toggle from a saved preference, then
 * fetches the remaining settings from the server through NetworkAsyncTask. Each toggle Button's
 * text, settings_yes or settings_no, is both what the user sees and the state read back on click;
 * a click sends the opposite value and the button changes only in the request's callbacks.
 * Quitting removes the circle on the server, deletes its chat items from memory and the database,
 * refreshes the cached user data, broadcasts to other screens and finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CancelNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_GetCircleSettings;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveUserFromCircle;
import com.ralviren.app.client.net.request.API_SetCircleMsgAccessable;
import com.ralviren.app.client.net.request.API_SetCircleNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_SetNicknameForCircleEnable;
import com.ralviren.app.client.net.request.API_UpdateCircleNickname;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCirclePersonalSettings_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.EditNickNameDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * Registered as the click listener for every control in init, so all clicks go through onClick.
 */
public class InterestCircleSetActivity extends ZDMBaseActivity implements View.OnClickListener {
    /**
     * Static state shared with the launching screen; every request below reads CIRCLE_ID, and init
     * already sends one, so it has to be set before the activity starts.
     */
    public static String CIRCLE_NAME = "";
    public static String CIRCLE_ID = "";
    /**
     * Decides in init whether the close button is shown; onDestroy resets it, so a later launch
     * shows the button only if the caller sets it again.
     */
    public static boolean isFromChat = false;

    /**
     * The four toggles hold no separate boolean; their current text is compared against
     * settings_yes or settings_no to learn their state.
     */
    private Button quit, close, showInMyInformation, accessMsg, accessNewMsgNote, voiceSwitch;
    private ImageButton imageButton;
    private RelativeLayout mClearLayout;
    private Context context;
    private TextView setNickName;
    /**
     * The what code handed to EditNickNameDialog and matched in the handler below.
     */
    private final int ON_NICKNAME_BACK = 0;

    /**
     * Receives the nickname dialog's result as a Message on the looper of the thread that builds
     * the activity, so it may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_NICKNAME_BACK:
                    // The dialog's text arrives under the Bundle key "content".
                    String content = msg.getData().getString("content");

                    // A request is sent only when the trimmed text differs from the trimmed label,
                    // so entering " Bob " while "Bob" is shown sends nothing.
                    if (!content.trim().equals(setNickName.getText().toString().trim())) {
                        updateNickname(content);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interest_circle_settings_layout);
        // Kept so dialogs and anonymous callbacks can reach the activity as a Context.
        context = this;
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after init has started the settings request, so the circle name shows first and the
        // nickname from the server may replace it when the response arrives.
        if (!R_CommonUtils.isEmpty(CIRCLE_NAME)) {
            setNickName.setText(CIRCLE_NAME);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag so it does not carry over to the next instance.
        isFromChat = false;
    }

    private void init() {
        showInMyInformation = (Button) findViewById(R.id.show_in_person_infomation);
        accessMsg = (Button) findViewById(R.id.access_msg);
        accessNewMsgNote = (Button) findViewById(R.id.access_new_msg_note);
        voiceSwitch = (Button) findViewById(R.id.switch_voice_btn);

        // A stored "voicestatus" of "all" shows the switch as off; any other value, such as the
        // "earphone" saved by onClick, shows it as on.
        if (DataUtil.getStringXmlData(context, "uid", "voicestatus").equals("all")) {
            voiceSwitch.setText(R.string.settings_no);
            voiceSwitch.setBackgroundResource(R.drawable.switch_off);
        } else {
            voiceSwitch.setText(R.string.settings_yes);
            voiceSwitch.setBackgroundResource(R.drawable.switch_on);
        }

        mClearLayout = (RelativeLayout) findViewById(R.id.clear_record);
        setNickName = (TextView) findViewById(R.id.set_nickname);
        imageButton = (ImageButton) findViewById(R.id.back);
        quit = (Button) findViewById(R.id.quit_circle);
        close = (Button) findViewById(R.id.close_button);
        // The close button, which also closes the chat screen, is offered only when the caller
        // came from a chat.
        if (isFromChat) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }

        setNickName.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        quit.setOnClickListener(this);
        close.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        showInMyInformation.setOnClickListener(this);
        accessMsg.setOnClickListener(this);
        accessNewMsgNote.setOnClickListener(this);
        voiceSwitch.setOnClickListener(this);

        // Called last because its synchronous part and its callbacks write to the views found
        // above.
        getCircleSettings();
    }

    @Override
    public void onClick(View v) {
        // Toggle cases compare the button text with both strings; a text matching neither makes
        // the click do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.close_button:
                // Two broadcasts let the circle and chat-detail screens finish too before this one
                // closes.
                sendBroadcast(new Intent("interest.circle.finish"));
                sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
                finish();
                break;
            case R.id.set_nickname:
                editNickName();
                break;

            case R.id.show_in_person_infomation:
                // A button reading settings_yes asks the server to disable, and settings_no to
                // enable; the label flips later in setNicknameEnable's success callback.
                if (showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
                    setNicknameEnable(false);
                } else if (showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))) {
                    setNicknameEnable(true);
                }

                break;

            case R.id.access_msg:
                // Same pattern as above, applied to message access through setMsgEnable.
                if (accessMsg.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
                    setMsgEnable(false);
                } else if (accessMsg.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))) {
                    setMsgEnable(true);
                }

                break;

            case R.id.access_new_msg_note:
                // Showing settings_yes means notices are on, so the click blocks them; settings_no
                // cancels the block.
                if (accessNewMsgNote.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
                    setNewMsgNoticeBlock();
                } else if (accessNewMsgNote.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))) {
                    setCancelNewMsgNoticeBlock();
                }

                break;

            case R.id.switch_voice_btn:

                // The voice switch is purely local: the preference is saved and the button flipped
                // at once, with no network request.
                if (voiceSwitch.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
                    DataUtil.saveStringToXml(context, "uid", "voicestatus", "all");
                    voiceSwitch.setText(R.string.settings_no);
                    voiceSwitch.setBackgroundResource(R.drawable.switch_off);
                } else if (voiceSwitch.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))) {
                    DataUtil.saveStringToXml(context, "uid", "voicestatus", "earphone");
                    voiceSwitch.setText(R.string.settings_yes);
                    voiceSwitch.setBackgroundResource(R.drawable.switch_on);
                }

                break;

            case R.id.quit_circle:
                quitCircleDialog();
                break;
            case R.id.clear_record:
                clearRecord();
                break;

            default:
                break;
        }

    }

    /**
     * Asks for confirmation; quitCircle runs only from the dialog's positive button.
     */
    private void quitCircleDialog() {
        AlertCustomDialog mQuit = new AlertCustomDialog(context, getString(R.string.sure_quit_circle_tip), new AlertCustomDialog.PositiveListener() {
            @Override
            public void onSureClick() {
                quitCircle();
            }
        });
        mQuit.show();
    }

    private void editNickName() {

        // The dialog gets the handler and what code to report back through, and the current label
        // to prefill its field.
        EditNickNameDialog dialog = new EditNickNameDialog(context, handler, ON_NICKNAME_BACK, setNickName.getText().toString());
        dialog.show();
    }

    /**
     * Clears the circle's messages in memory after confirmation, matching chat items by the id
     * "cirl" followed by the circle id, e.g. "cirl42" for CIRCLE_ID "42".
     */
    private void clearRecord() {
        AlertCustomDialog mClear = new AlertCustomDialog(context, getString(R.string.clear_chat_record_tip), new AlertCustomDialog.PositiveListener() {
            @Override
            public void onSureClick() {
                // Every matching entry in the shared chat list is emptied and its last-message
                // text set to "", but the entry itself stays; no DBManager call is made here.
                for (int i = 0; i < TabChat.chatItems.size(); i++) {
                    if (TabChat.chatItems.get(i).itemID.equals("cirl" + CIRCLE_ID)) {
                        TabChat.chatItems.get(i).chatList.clear();
                        TabChat.chatItems.get(i).msg = "";
                    }
                }

                // The open chat item, if there is one and it belongs to this circle, is cleared as
                // well so the detail screen does not keep showing old messages.
                if (ChatDetails.CHAT_ITEM != null && ChatDetails.CHAT_ITEM.itemID.equals("cirl" + CIRCLE_ID)) {
                    ChatDetails.CHAT_ITEM.chatList.clear();
                    ChatDetails.CHAT_ITEM.msg = "";
                }

                // Tells the chat detail screen to redraw from the now empty list.
                sendBroadcast(new Intent("com.ralviren.app.client.fresh.chatdetails"));

            }
        });

        mClear.show();
    }

    /**
     * Quits the circle on the server; all local cleanup happens only in the success callback, so a
     * failed request leaves chats and preferences untouched.
     */
    private void quitCircle() {
        API_RemoveUserFromCircle quitCircleObj = new API_RemoveUserFromCircle();
        quitCircleObj.circle_id = CIRCLE_ID;
        quitCircleObj.uid = UserCache.getUid();

        new NetworkAsyncTask(context, 528, quitCircleObj, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                showShortToast(R.string.quit_circle_success);
                // If the quit circle was the saved favourite, both the favourite id and name fall
                // back to "all".
                String historyFavCircleId = DataUtil.getStringXmlData(context, "selectcircle", "favcircleid");

                if (historyFavCircleId.equals(CIRCLE_ID)) {
                    DataUtil.saveStringToXml(context, "selectcircle", "favcircleid", "all");
                    DataUtil.saveStringToXml(context, "selectcircle", "favcircleName", "all");
                }

                // 删除聊天
                for (int i = 0; i < TabChat.chatItems.size(); i++) {
                    if (TabChat.chatItems.get(i).itemID.equals("cirl" + CIRCLE_ID)) {
                        TabChat.chatItems.remove(i);
                        DBManager.getInstance().removeChatItem("cirl" + CIRCLE_ID, UserCache.getUid());
                        DBManager.getInstance().delChatListByItemID("cirl" + CIRCLE_ID, UserCache.getUid());
                        // Stepping back after a removal keeps the loop on the element that shifted
                        // into slot i; without it, in [A, cirl42, cirl42] the second cirl42 would
                        // be skipped.
                        i--;
                    }
                }

                // The chat detail screen is closed here, but this activity finishes only after
                // FreshUserDetails succeeds; on failure it stays open showing the error.
                sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
                FreshUserDetails();
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * Sends the new circle nickname; an empty name is sent as "no", which the server call receives
     * instead of an empty string.
     */
    private void updateNickname(final String name) {
        API_UpdateCircleNickname modifyNickname = new API_UpdateCircleNickname();
        modifyNickname.circle_id = CIRCLE_ID;

        if (R_CommonUtils.isEmpty(name)) {
            modifyNickname.circle_nickname = "no";// 不修改设置空 no
        } else {
            modifyNickname.circle_nickname = name;
        }

        new NetworkAsyncTask(context, 121, modifyNickname, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                showShortToast(R.string.set_success);

                // Compares the name as typed, not the sent value: the label shows that name,
                // except a literal "no", which clears it.
                if (!name.equals("no")) {
                    setNickName.setText(name);
                } else {
                    setNickName.setText("");
                }
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * enable true sends view_disabled "0" and false sends "1", the same mapping getCircleSettings
     * reads back to set the button.
     */
    private void setMsgEnable(final boolean enable) {

        API_SetCircleMsgAccessable accessable = new API_SetCircleMsgAccessable();
        accessable.circle_id = CIRCLE_ID;

        if (enable) {
            accessable.view_disabled = "0";
        } else {
            accessable.view_disabled = "1";
        }

        new NetworkAsyncTask(context, 124, accessable, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
                // On a null result only a failure toast is shown; the button keeps its old text
                // because it was never changed.
                showShortToast(R.string.set_fail);
            }

            @Override
            public void onResult(Object result) {
                showShortToast(R.string.set_success);

                // The button flips only after the server accepted the change, keeping its text
                // equal to the server state.
                if (accessMsg.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
                    accessMsg.setText(R.string.settings_no);
                    accessMsg.setBackgroundResource(R.drawable.switch_off);
                } else if (accessMsg.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))) {
                    accessMsg.setText(R.string.settings_yes);
                    accessMsg.setBackgroundResource(R.drawable.switch_on);
                }

                // 重新订阅推送
                PushService.actionResub(context);
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * Blocks new-message notices for this circle on the server and, on success, records the block
     * locally.
     */
    private void setNewMsgNoticeBlock() {
        API_SetCircleNewMsgNoticeBlock accessable = new API_SetCircleNewMsgNoticeBlock();
        accessable.key_id = CIRCLE_ID;
        accessable.type = "CIRCLE";
        new NetworkAsyncTask(context, 124, accessable, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
                // The button is reset to on after a failure so it keeps showing the unchanged
                // state.
                accessNewMsgNote.setText(R.string.settings_yes);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
                showShortToast(R.string.set_fail);
            }

            @Override
            public void onResult(Object result) {
                // 数据库
                DBManager.getInstance().addNewMsgNoticeBlock("cirl" + CIRCLE_ID, UserCache.getUid());

                showShortToast(R.string.set_success);
                accessNewMsgNote.setText(R.string.settings_no);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
                accessNewMsgNote.setText(R.string.settings_yes);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * Mirror of setNewMsgNoticeBlock: cancels the block on the server, removes the local record on
     * success, and resets the button to off on failure.
     */
    private void setCancelNewMsgNoticeBlock() {
        API_CancelNewMsgNoticeBlock accessable = new API_CancelNewMsgNoticeBlock();
        accessable.key_id = CIRCLE_ID;
        accessable.type = "CIRCLE";
        new NetworkAsyncTask(context, 124, accessable, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
                accessNewMsgNote.setText(R.string.settings_no);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
                showShortToast(R.string.set_fail);
            }

            @Override
            public void onResult(Object result) {
                // Removing the record makes the next getCircleSettings show notices as on.
                DBManager.getInstance().cancelAMsgNoticeBlock("cirl" + CIRCLE_ID, UserCache.getUid());

                showShortToast(R.string.set_success);
                accessNewMsgNote.setText(R.string.settings_yes);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
                accessNewMsgNote.setText(R.string.settings_no);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * enable true sends circle_nickname_enabled "0" and false sends "1", matching how
     * getCircleSettings maps those values to the button.
     */
    private void setNicknameEnable(final boolean enable) {
        API_SetNicknameForCircleEnable nicknameForCircleEnable = new API_SetNicknameForCircleEnable();
        nicknameForCircleEnable.circle_id = CIRCLE_ID;

        if (enable) {
            nicknameForCircleEnable.circle_nickname_enabled = "0";
        } else {
            nicknameForCircleEnable.circle_nickname_enabled = "1";
        }

        new NetworkAsyncTask(context, 123, nicknameForCircleEnable,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {
                        showShortToast(R.string.set_fail);
                    }

                    @Override
                    public void onResult(Object result) {
                        showShortToast(R.string.set_success);

                        // Flips the label only after success; a null result or an error leaves it
                        // as it was.
                        if (showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
                            showInMyInformation.setText(R.string.settings_no);
                            showInMyInformation.setBackgroundResource(R.drawable.switch_off);
                        } else if (showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))) {
                            showInMyInformation.setText(R.string.settings_yes);
                            showInMyInformation.setBackgroundResource(R.drawable.switch_on);
                        }
                    }

                    @Override
                    public void onException(API_Result obj) {
                        showShortToast(obj.statusDesc);
                    }
                }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * The notice toggle is set synchronously from the local database; the server result below is
     * not used for it.
     */
    private void getCircleSettings() {
        API_GetCircleSettings getSettings = new API_GetCircleSettings();
        getSettings.circle_id = CIRCLE_ID;

        String itemId = DBManager.getInstance().getNoticeBlockByItemID("cirl" + CIRCLE_ID, UserCache.getUid());

        // A stored item id equal to "cirl" plus the circle id means a block exists, so the toggle
        // shows off; any other value shows it on.
        if (itemId.equals("cirl" + CIRCLE_ID)) {
            accessNewMsgNote.setText(R.string.settings_no);
            accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
        } else {
            accessNewMsgNote.setText(R.string.settings_yes);
            accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
        }

        new NetworkAsyncTask(context, 122, getSettings, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                // The result is cast to the personal-settings type; each flag is expected to be
                // "0" or "1".
                GetCirclePersonalSettings_Result settings_Result = (GetCirclePersonalSettings_Result) result;
                Log.i("AAA", "circle_nickname = " + settings_Result.circle_nickname);
                Log.i("AAA", "circle_nickname_enabled = " + settings_Result.circle_nickname_enabled);
                Log.i("AAA", "view_disabled = " + settings_Result.view_disabled);
                // Replaces the label, including any circle name set by onResume earlier.
                setNickName.setText(settings_Result.circle_nickname);

                // "0" means the nickname is shown (on) and "1" hidden (off); any other value
                // leaves the button as it is.
                if (settings_Result.circle_nickname_enabled.equals("0")) {
                    showInMyInformation.setText(R.string.settings_yes);
                    showInMyInformation.setBackgroundResource(R.drawable.switch_on);
                } else if (settings_Result.circle_nickname_enabled.equals("1")) {
                    showInMyInformation.setText(R.string.settings_no);
                    showInMyInformation.setBackgroundResource(R.drawable.switch_off);
                }

                // 消息
                if (settings_Result.view_disabled.equals("0")) {
                    accessMsg.setText(R.string.settings_yes);
                    accessMsg.setBackgroundResource(R.drawable.switch_on);
                } else if (settings_Result.view_disabled.equals("1")) {
                    accessMsg.setText(R.string.settings_no);
                    accessMsg.setBackgroundResource(R.drawable.switch_off);
                }
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * Reloads the full user record after a quit so cached circle data no longer includes the quit
     * circle, then closes the screen.
     */
    private void FreshUserDetails() {
        API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
        infoByUid.uid = UserCache.getUid();
        // Requests the complete record, since it replaces UserCache.USER_DATA as a whole.
        infoByUid.fetch_all = "1";

        new NetworkAsyncTask(context, 103, infoByUid, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                Login_Result freshData = (Login_Result) result;
                // The fresh record takes the current auth code before replacing the cached one, so
                // later requests keep the same credentials.
                freshData.authCode = UserCache.USER_DATA.authCode;
                UserCache.USER_DATA = freshData;
                // Push subscriptions are renewed from the refreshed data, using the application
                // context, which outlives this activity.
                PushService.actionResub(UPL_Application.context);
                Intent intent = new Intent();
                // Broadcasts "interest.circle.quit" so other screens can react to the quit before
                // this one finishes.
                intent.setAction("interest.circle.quit");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }

        }, getString(R.string.loading_doing), true).execute();
    }

}
