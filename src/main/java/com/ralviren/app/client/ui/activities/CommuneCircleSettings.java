/*
 * Android screen for one commune circle's personal settings. It shows and changes the member's
 * circle nickname, nickname visibility, message access, new-message notice blocking and local
 * voice mode, and clears the circle chat. It also lets a member quit, or the chairman start or
 * cancel dissolving the commune. Callers fill the static fields S_COMMUNE, CIRCLE_ID and
 * isFromChat before launching it, because onCreate and every request read them. Each switch's
 * current text doubles as its state: clicks compare it with the yes/no strings, send a
 * NetworkAsyncTask request, and the result callbacks rewrite text and background. Confirmation
 * dialogs report back through the handler using the ON_* what codes, and quit or dismiss outcomes
 * reach other screens through broadcast intents.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_CancelNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_Cancel_DissmissCommune;
import com.ralviren.app.client.net.request.API_DissmissCommune;
import com.ralviren.app.client.net.request.API_DissmissCommuneCountDown;
import com.ralviren.app.client.net.request.API_GetCircleSettings;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveUserFromCommune;
import com.ralviren.app.client.net.request.API_SetCircleMsgAccessable;
import com.ralviren.app.client.net.request.API_SetCircleNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_SetNicknameForCircleEnable;
import com.ralviren.app.client.net.request.API_UpdateCircleNickname;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCirclePersonalSettings_Result;
import com.ralviren.app.client.net.respons.GetCommuneDissmissTime_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.CommonDialog;
import com.ralviren.app.client.ui.dialog.CommonTwoBtnDialog;
import com.ralviren.app.client.ui.dialog.EditNickNameDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * Activity that is its own click listener for every control registered in init; its static fields
 * outlive any one instance, so whatever the last caller or instance wrote is what the next launch
 * sees.
 */
public class CommuneCircleSettings extends ZDMBaseActivity implements View.OnClickListener {
    private  TextView tv,tv2;
    private  RelativeLayout  new_message,receive_message,personal_message,receiver_broadcast,countdown_layout,set_clear_chat_msg,set_nickname_area;
    private  LinearLayout  circle_layout,commune_countdown,count_layout;
    private Context context;
    /**
     * Both ids are filled in onCreate before init runs; init compares them to choose between
     * chairman controls (dismiss and countdown) and member controls (quit).
     */
    private static String chairmanId;
    private static String userId;
    private ImageButton imageButton;

    /**
     * Cleared in onDestroy so a later launch does not inherit a true value left by an earlier
     * instance.
     */
    public static boolean SHOW_SET_TOP = false;
    /**
     * 公会对象
     */
    public static Commune S_COMMUNE = null;
    /**
     * 当前公会圈对象
     */
    public static Commune CURRENT_COMMUNE_CIRCLE = null;
    /**
     * 当前圈子的ID
     */
    public static String CIRCLE_ID = "";
    /**
     * 是否显示退出
     */
    public static boolean SHOW_QUIT = true;
    /**
     * 是否从聊天界面跳至此界面
     */
    public static boolean isFromChat = false;

    private  RelativeLayout setNicknameArea;

    private TextView setNickName;
    private Button showInMyInformation, accessNewMsgNote, accessMsg,switchVoice;

    /**
     * What codes handed to the dialogs; each dialog sends its confirmation back to handler with
     * one of these, and handleMessage switches on them.
     */
    private final int ON_NICKNAME_BACK = 0;
    private final int ON_QUIT_DIALOG_BACK = 1;
    private final int ON_DISMISS_DIALOG_BACK = 2;
    /**
     * Used only by Counter.onTick to split a second count into hours, minutes and seconds.
     */
    private static final int SECONDS_PER_HOUR = 60 * 60;
    private static final int SECONDS_PER_MINUTE = 60;

    private UPL_Application app;

    private RelativeLayout clearMsg;

    private final int REQUEST_CODE = 111;

    private String surplus;
    /**
     * totalSeconds, remainder, subRemainder, major and minor hold Counter.onTick's intermediate
     * values; they are fields, so each tick overwrites the previous tick's numbers.
     */
    private long time,totalSeconds=0,remainder = 0,subRemainder = 0,major = 0,minor = 0;
    private static int unusedIndex, unusedCount;
    private Commune unusedCommune;
    private String unusedText;
    /**
     * sp is loaded from the "dismiss" preferences in getSp; editor is re-created each time the
     * dismiss state is written, with key "dis" set to 1 after a dismiss request and 0 after a
     * cancel.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private Boolean unusedFlag = true;
    private Button  dismiss_circle,dismiss_commune,quit,close;
    private boolean mypig = false;

    CommuneCircle communeCircle;
    public  void getUi() {
    }
    /**
     * Starts a Counter of 120000 ms ticking every 1000 ms, so the first tick writes roughly two
     * minutes into tv; each call replaces the counter reference with a new timer.
     */
    public void countdown() {
        counter = new Counter(120000,1000);
        counter.start();

    }
private Counter counter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commune_circle_settings);
        context=this;
        // Throws NullPointerException if the caller did not set S_COMMUNE before starting the
        // activity.
        chairmanId = S_COMMUNE.chairmanUid;
        userId = UserCache.getUid();
        init();
    }
    public void getSp(){
        sp   = getSharedPreferences("dismiss",0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SHOW_SET_TOP is static, so without this reset it would stay true after the screen
        // closes.
        SHOW_SET_TOP = false;
    }

    /**
     * Views must be looked up before getCircleSettings runs, since that method and its callbacks
     * write straight into accessNewMsgNote, setNickName, showInMyInformation and accessMsg.
     */
    private void init() {
        dismiss_circle = (Button) findViewById(R.id.dismiss_circle);
        quit = (Button) findViewById(R.id.quit_circle);
        countdown_layout = (RelativeLayout) findViewById(R.id.countdown_layout);
        tv = (TextView) findViewById(R.id.tv);
        getSp();
        // A member who is not the chairman sees only quit; the chairman sees dismiss and the
        // countdown area. INVISIBLE keeps the quit button's space in the layout where GONE would
        // collapse it.
        if(!chairmanId.equals(userId)){
            dismiss_circle.setVisibility(View.GONE);
            countdown_layout.setVisibility(View.GONE);
            quit.setVisibility(View.VISIBLE);
        }else{
            dismiss_circle.setVisibility(View.VISIBLE);
            countdown_layout.setVisibility(View.VISIBLE);
            quit.setVisibility(View.INVISIBLE);
        }



        showInMyInformation = (Button) findViewById(R.id.show_in_person_infomation);
        setNickName = (TextView) findViewById(R.id.set_nickname);

        imageButton=(ImageButton) findViewById(R.id.back);
        accessNewMsgNote = (Button) findViewById(R.id.access_new_msg_note);
        accessMsg = (Button) findViewById(R.id.access_msg);
        switchVoice = (Button) findViewById(R.id.switch_voice_btn);

       // Voice mode is kept only in local XML storage under "voicestatus": "all" shows the switch
       // as off, and any other stored value, such as "earphone", shows it as on.
       String voicestatus =  DataUtil.getStringXmlData(context, "uid", "voicestatus");
        if(voicestatus.equals("all")){
            switchVoice.setText(R.string.settings_no);
            switchVoice.setBackgroundResource(R.drawable.switch_off);
        } else{
            switchVoice.setText(R.string.settings_yes);
            switchVoice.setBackgroundResource(R.drawable.switch_on);
        }
        close = (Button) findViewById(R.id.close_button);
        setNicknameArea = (RelativeLayout) findViewById(R.id.set_nickname_area);
        clearMsg = (RelativeLayout) findViewById(R.id.set_clear_chat_msg);
        // isFromChat is static and set by the caller; the close button, which also closes the chat
        // screens, appears only when this screen was opened from a chat.
        if (isFromChat) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }
        setNicknameArea.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        quit.setOnClickListener(this);
        showInMyInformation.setOnClickListener(this);
        dismiss_circle.setOnClickListener(this);
        close.setOnClickListener(this);
        clearMsg.setOnClickListener(this);
        accessNewMsgNote.setOnClickListener(this);
        accessMsg.setOnClickListener(this);
        switchVoice.setOnClickListener(this);
        getCircleSettings();
    }

    @Override
    public void onClick(View v) {
        // Switch labels are the state: each toggle compares the visible text with the localized
        // yes/no strings, so a label matching neither does nothing.
        switch (v.getId()) {
            case R.id.back:
                Intent intent=new Intent();
                // Returns RESULT_OK while the button still shows the plain dismiss label, and
                // RESULT_CANCELED once dismissCommuneCountdown has switched it to the cancel
                // label.
                if ( dismiss_circle.getText().toString().equals("公会解散")){
                    setResult(RESULT_OK,intent);
                 }else {

                    setResult(RESULT_CANCELED,intent);
                }
                finish();
                break;
            case R.id.close_button:
                //关闭圈子聊天界面
                Intent intent_ = new Intent("com.hyhd.circle.commune.close");
                this.sendBroadcast(intent_);
                Intent close = new Intent("com.ralviren.app.client.chatdetails.close");
                this.sendBroadcast(close);
                finish();
                break;

            case R.id.set_nickname_area:
                editNickName();
                break;
            case R.id.show_in_person_infomation:
               // Pressing while the label shows yes calls setNicknameEnable(false), which sends
               // "1"; getCircleSettings renders a server value of "1" as no, so the request
               // matches the flip the user expects.
               if(showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))){
                    setNicknameEnable(false);
               } else if(showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))){
                   setNicknameEnable(true);
               }

                break;
            case R.id.access_msg:

                // Same inversion as the nickname switch: yes sends view_disabled "1", no sends
                // "0".
                if(accessMsg.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))){
                    setMsgEnable(false);
                } else if(accessMsg.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))){
                    setMsgEnable(true);
                }

                break;
            case R.id.access_new_msg_note:

                // Label yes means no block is stored, so pressing adds one; label no means a block
                // exists, so pressing removes it.
                if(accessNewMsgNote.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))){
                    setNewMsgNoticeBlock();
                } else if(accessNewMsgNote.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))){
                    setCancelNewMsgNoticeBlock();
                }

                break;
            case R.id.switch_voice_btn:
                // Voice mode changes locally with no network call; the label and the stored value
                // are updated together so init restores the same state next time.
                if(switchVoice.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes))){
                    DataUtil.saveStringToXml(context, "uid", "voicestatus", "all");
                    switchVoice.setText(R.string.settings_no);
                    switchVoice.setBackgroundResource(R.drawable.switch_off);
                } else if(switchVoice.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_no))){
                    DataUtil.saveStringToXml(context, "uid", "voicestatus", "earphone");
                    switchVoice.setText(R.string.settings_yes);
                    switchVoice.setBackgroundResource(R.drawable.switch_on);
                }

                break;

            case R.id.set_clear_chat_msg:
                 showClearDialog();

                break;
            case R.id.dismiss_circle:


                // Both confirm dialogs answer with ON_DISMISS_DIALOG_BACK; handleMessage rereads
                // the button label to decide between dismissing and cancelling.
                if ( dismiss_circle.getText().toString().equals( "公会解散")) {
                    whetherDismiss();

                }else if(dismiss_circle.getText().toString().equals( "取消解散")){
                    whetherCancelDismiss();
                }

                  break;

            case R.id.quit_circle:
                whetherQuit();
                break;

            default:
                break;
        }
    }

    /**
     * isGone true sends view_disabled "0". onResult flips the label from whatever it currently
     * shows and resubscribes the push service; onException puts back the label that matched the
     * pressed state, since isGone is true only when no was showing.
     */
    private void setMsgEnable(final boolean isGone) {
        API_SetCircleMsgAccessable accessable = new API_SetCircleMsgAccessable();
        accessable.circle_id = CIRCLE_ID;

        if (isGone) {
            accessable.view_disabled = "0";
        } else {
            accessable.view_disabled = "1";
        }

        NetworkAsyncTask async = new NetworkAsyncTask(context, 124, accessable, new OnNetworkResult() {

            @Override
            public void onResultNull() {
                showShortToast(R.string.set_fail);
            }

            @Override
            public void onResult(Object result) {
                showShortToast(R.string.set_success);
                if( accessMsg.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes)) ){
                    accessMsg.setText(R.string.settings_no);
                    accessMsg.setBackgroundResource(R.drawable.switch_off);
                } else if(accessMsg.getText().toString().equals(R_CommonUtils.getString(context,R.string.settings_no))){
                    accessMsg.setText(R.string.settings_yes);
                    accessMsg.setBackgroundResource(R.drawable.switch_on);
                }
                PushService.actionResub(context);
            }

            @Override
            public void onException(API_Result obj) {
                if (isGone) {
                    accessMsg.setText(R.string.settings_no);
                    accessMsg.setBackgroundResource(R.drawable.switch_off);
                } else {
                    accessMsg.setText(R.string.settings_yes);
                    accessMsg.setBackgroundResource(R.drawable.switch_on);
                }
            }
        }, getString(R.string.loading_doing), true);

        async.execute();
    }

    /**
     * On success records the block in the local database under "cirl" + CIRCLE_ID, the same key
     * getCircleSettings reads to draw this switch; the null and failure paths keep the switch at
     * yes.
     */
    private void setNewMsgNoticeBlock() {
        API_SetCircleNewMsgNoticeBlock accessable = new API_SetCircleNewMsgNoticeBlock();
        accessable.key_id = CIRCLE_ID;
        accessable.type = "CIRCLE";


        NetworkAsyncTask async = new NetworkAsyncTask(context, 124, accessable, new OnNetworkResult() {

            @Override
            public void onResultNull() {
                accessNewMsgNote.setText(R.string.settings_yes);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
            }

            @Override
            public void onResult(Object result) {
                //更新到数据库
                DBManager.getInstance().addNewMsgNoticeBlock("cirl" + CIRCLE_ID, UserCache.getUid());

                showShortToast(R.string.set_success);
                accessNewMsgNote.setText(R.string.settings_no);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);

            }

            @Override
            public void onException(API_Result obj) {

                accessNewMsgNote.setText(R.string.settings_yes);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);

            }
        }, getString(R.string.loading_doing), true);

        async.execute();
    }

    /**
     * Mirror of setNewMsgNoticeBlock: success deletes the local block record and shows yes, while
     * null or failure leaves the switch at no.
     */
    private void setCancelNewMsgNoticeBlock() {
        API_CancelNewMsgNoticeBlock accessable = new API_CancelNewMsgNoticeBlock();
        accessable.key_id = CIRCLE_ID;
        accessable.type = "CIRCLE";

        NetworkAsyncTask async = new NetworkAsyncTask(context, 124, accessable, new OnNetworkResult() {

            @Override
            public void onResultNull() {
                accessNewMsgNote.setText(R.string.settings_no);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);

            }

            @Override
            public void onResult(Object result) {
                //更新到数据库
                DBManager.getInstance().cancelAMsgNoticeBlock("cirl" + CIRCLE_ID, UserCache.getUid());

                showShortToast(R.string.set_success);
                accessNewMsgNote.setText(R.string.settings_yes);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);

            }

            @Override
            public void onException(API_Result obj) {
                accessNewMsgNote.setText(R.string.settings_no);
                accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
            }
        }, getString(R.string.loading_doing), true);

        async.execute();
    }

    /**
     * Once the user confirms, clears the message lists held in memory by TabChat and ChatDetails
     * for this circle's item, then broadcasts so the chat details screen redraws.
     */
    private void showClearDialog() {
        AlertCustomDialog dialog = new AlertCustomDialog(context, getString(R.string.clear_chat_record_tip), new AlertCustomDialog.PositiveListener() {

            @Override
            public void onSureClick() {
                // Checks every chat item rather than stopping at the first, so each entry with the
                // matching key is emptied.
                for (int i = 0; i < TabChat.chatItems.size(); i++) {
                    if (TabChat.chatItems.get(i).itemID.equals("cirl" + CIRCLE_ID)) {
                        TabChat.chatItems.get(i).chatList.clear();
                        TabChat.chatItems.get(i).msg = "";
                    }
                }

                if (ChatDetails.CHAT_ITEM != null) {
                    if (ChatDetails.CHAT_ITEM.itemID.equals("cirl" + CIRCLE_ID)) {
                        ChatDetails.CHAT_ITEM.chatList.clear();
                        ChatDetails.CHAT_ITEM.msg = "";
                    }
                }
                Intent fresh = new Intent("com.ralviren.app.client.fresh.chatdetails");
                sendBroadcast(fresh);
            }

        });
        dialog.show();
    }

    /**
     * The dialog starts from the current nickname and sends the edited text back to handler as
     * ON_NICKNAME_BACK with the text under "content".
     */
    private void editNickName() {
        EditNickNameDialog dialog = new EditNickNameDialog(context, handler, ON_NICKNAME_BACK, setNickName.getText().toString());
        dialog.show();
    }

    /**
     * The confirmation reaches handler as ON_QUIT_DIALOG_BACK, which calls quitCircle.
     */
    private void whetherQuit() {
        CommonTwoBtnDialog btnDialog = new CommonTwoBtnDialog(context, handler, ON_QUIT_DIALOG_BACK, "您确定要退出" + S_COMMUNE.commune + "吗？");
        btnDialog.show();
    }

    private void whetherDismiss() {
        CommonDialog commonDialog = new CommonDialog(context, handler, ON_DISMISS_DIALOG_BACK, "你确定要解散公会圈"+S_COMMUNE.commune+"吗？");
        commonDialog.show();
    }
    private void whetherCancelDismiss() {
        CommonDialog commonDialog = new CommonDialog(context, handler, ON_DISMISS_DIALOG_BACK, "你要取消解散公会圈"+S_COMMUNE.commune+"吗？");
        commonDialog.show();
    }

    /**
     * Created during construction, so it posts to the thread that built the activity; the dialogs
     * and MyThread send their messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_NICKNAME_BACK:
                    Bundle data = msg.getData();
                    String content = data.getString("content");
                    updateNickname(content);
                    break;
                case ON_QUIT_DIALOG_BACK:
                    quitCircle();
                    break;

                case ON_DISMISS_DIALOG_BACK:

                       // Acts only if the label equals one of these two resources; if the resource
                       // texts differ from the literal labels set in cancelDismissCommune and
                       // dismissCommuneCountdown, neither call runs.
                       if(dismiss_circle.getText().toString().trim().equals(getString(R.string.dismiss_commune))){
                         dismissCommune();
                       }
                       if(dismiss_circle.getText().toString().trim().equals(getString(R.string.cancel_dismiss))){
                         cancelDismissCommune();
                        }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when S_COMMUNE is null. On success it removes chat items and stored chat data,
     * broadcasts the refreshes, then calls FreshUserDetails, which is what finishes the screen.
     */
    private void quitCircle() {
        if (S_COMMUNE != null) {
            API_RemoveUserFromCommune quit = new API_RemoveUserFromCommune();
            quit.comId = S_COMMUNE.comid;
            quit.delId =UserCache.USER_DATA.uid;
            quit.flag = "1";
            NetworkAsyncTask task = new NetworkAsyncTask(context, 129, quit, new OnNetworkResult() {

                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    Log.i("VVV", "remove key --->comm"+S_COMMUNE.comid + ",cirl" + CIRCLE_ID);

                Log.i("QQQQ", "quit commune success!");
                int i;
                //移除虚拟聊天项
                for (i = 0; i < TabChat.chatItems.size(); i++) {
                    if(TabChat.chatItems.get(i).itemID.equals("COMMUE_NOTICI")){
                        TabChat.chatItems.remove(i);
                        DBManager.getInstance().removeChatItem("COMMUE_NOTICI", UserCache.getUid());
                        DBManager.getInstance().delChatListByItemID("COMMUE_NOTICI", UserCache.getUid());
                        Log.i("QQQQ", "COMMUNE_NOTICE has been removed");
                       i--;
                    }
                }
                //移除聊天列表中的项
                for (i = 0; i < TabChat.chatItems.size(); i++) {
                    if (TabChat.chatItems.get(i).itemID.equals("cirl" + CIRCLE_ID)) {
                        TabChat.chatItems.remove(i);
                        DBManager.getInstance().removeChatItem("cirl" + CIRCLE_ID, UserCache.getUid());
                        DBManager.getInstance().delChatListByItemID("cirl" + CIRCLE_ID, UserCache.getUid());
                        Log.i("QQQQ", "chatitem cirl" +TabCircle.COMMUNE_CIRCLE_ID + " has been removed");
                        i--;
                    }
                }

                //删除成功后执行公会圈列表刷新
                Intent intent = new Intent("com.hyhd.commune.circle.remove.and.fresh");
                intent.putExtra("circle_id", CIRCLE_ID);
                sendBroadcast(intent);
                Intent intentCloseChat = new Intent("com.ralviren.app.client.chatdetails.close");
                sendBroadcast(intentCloseChat);
                //刷新聊天列表
                Intent fresh = new Intent("com.ralviren.app.client.chat.list.fresh");
                sendBroadcast(fresh);
                Log.i("QQQQ", "has fresh tabchat list");
                FreshUserDetails();

                }

                @Override
                public void onException(API_Result obj) {

                }

            }, getString(R.string.loading_doing), true);
            task.execute();
        }
    }

    /**
     * Reloads the full user record with fetch_all "1" and copies the cached authCode into it
     * before replacing UserCache.USER_DATA, so the stored code carries over into the new record.
     * Only the success path closes the chat screens, resubscribes push and finishes; the null and
     * failure paths leave the screen open.
     */
    private void FreshUserDetails() {
        API_GetUserInfoByUid info = new API_GetUserInfoByUid();
        info.uid =UserCache.USER_DATA.uid;
        info.fetch_all = "1";
        NetworkAsyncTask task = new NetworkAsyncTask(context, 103, info, new OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {
                Login_Result freshData = (Login_Result) result;
                freshData.authCode =UserCache.USER_DATA.authCode;
                UserCache.USER_DATA = freshData;
                //执行关闭操作
                sendBroadcast(new Intent("com.hyhd.circle.commune.close"));
                Intent closeChat = new Intent("com.ralviren.app.client.chatdetails.close");
                sendBroadcast(closeChat);
                PushService.actionResub(UPL_Application.context);
                finish();
            }

            @Override
            public void onException(API_Result obj) {
            }

        }, getString(R.string.loading_doing), true);
        task.execute();
    }




    /**
     * An empty name is sent as "no", but on success the label shows the name exactly as entered,
     * so an empty entry shows an empty label.
     */
    private void updateNickname(final String name) {
        API_UpdateCircleNickname modifyNickname = new API_UpdateCircleNickname();
        modifyNickname.circle_id = CIRCLE_ID;
        //空昵称以"no"提交
        if (R_CommonUtils.isEmpty(name)) {
            modifyNickname.circle_nickname = "no";
        } else {
            modifyNickname.circle_nickname = name;
        }
        NetworkAsyncTask postContactTask = new NetworkAsyncTask(context, 121, modifyNickname, new OnNetworkResult() {

            @Override
            public void onResultNull() {
            }
            @Override
            public void onResult(Object result) {
                showShortToast(R.string.set_success);
                setNickName.setText(name);
            }
            @Override
            public void onException(API_Result obj) {
            }
        }, getString(R.string.loading_doing), true);
        postContactTask.execute();
    }

    /**
     * isGone true sends circle_nickname_enabled "0". On success the label flips from its current
     * text; on failure the server's statusDesc is shown and the label stays unchanged.
     */
    private void setNicknameEnable(final boolean isGone) {
        API_SetNicknameForCircleEnable nicknameForCircleEnable = new API_SetNicknameForCircleEnable();
        nicknameForCircleEnable.circle_id = CIRCLE_ID;

        if (isGone) {
            nicknameForCircleEnable.circle_nickname_enabled = "0";
        } else {
            nicknameForCircleEnable.circle_nickname_enabled = "1";
        }
        NetworkAsyncTask postContactTask = new NetworkAsyncTask(context, 123, nicknameForCircleEnable, new OnNetworkResult() {

            @Override
            public void onResultNull() {
                showShortToast(R.string.set_fail);
            }

            @Override
            public void onResult(Object result) {
                if( showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context, R.string.settings_yes)) ){
                    showInMyInformation.setText(R.string.settings_no);
                    showInMyInformation.setBackgroundResource(R.drawable.switch_off);
                } else if(showInMyInformation.getText().toString().equals(R_CommonUtils.getString(context,R.string.settings_no))){
                    showInMyInformation.setText(R.string.settings_yes);
                    showInMyInformation.setBackgroundResource(R.drawable.switch_on);
                }
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true);
        postContactTask.execute();
    }

    /**
     * The notice-block switch is drawn first from the local database so it shows at once; the
     * network request then fills the nickname, visibility and access switches and checks whether
     * dissolution is pending.
     */
    private void getCircleSettings() {
        API_GetCircleSettings getSettings = new API_GetCircleSettings();
        getSettings.circle_id = CIRCLE_ID;

        //先取数据库中已经存的设置（本地）
        String itemId =  DBManager.getInstance().getNoticeBlockByItemID("cirl" + CIRCLE_ID, UserCache.getUid());
        // A stored record equal to this circle's key means blocking is on, shown as no; any other
        // return shows yes.
        if(itemId.equals("cirl" + CIRCLE_ID)){
            accessNewMsgNote.setText(R.string.settings_no);
            accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
        }else{
            accessNewMsgNote.setText(R.string.settings_yes);
            accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
        }

        //网络请求验证
        NetworkAsyncTask getContactTask = new NetworkAsyncTask(context, 122, getSettings, new OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {

                GetCirclePersonalSettings_Result settings_Result = (GetCirclePersonalSettings_Result) result;
                // A pending dissolution triggers the countdown request, which switches the dismiss
                // button to its cancel label.
                if(settings_Result.dismiss.equals("1")){
                    dismissCommuneCountdown();
                }

                setNickName.setText(settings_Result.circle_nickname);

                // Only "0" and "1" change the labels; any other value leaves the defaults from the
                // layout.
                if(settings_Result.circle_nickname_enabled.equals("0")){
                    showInMyInformation.setText(R.string.settings_yes);
                    showInMyInformation.setBackgroundResource(R.drawable.switch_on);
                } else if(settings_Result.circle_nickname_enabled.equals("1")) {
                    showInMyInformation.setText(R.string.settings_no);
                    showInMyInformation.setBackgroundResource(R.drawable.switch_off);
                }

                if(settings_Result.view_disabled.equals("0")){
                    accessMsg.setText(R.string.settings_yes);
                    accessMsg.setBackgroundResource(R.drawable.switch_on);
                } else if (settings_Result.view_disabled.equals("1")){
                    accessMsg.setText(R.string.settings_no);
                    accessMsg.setBackgroundResource(R.drawable.switch_off);
                }



            }

            @Override
            public void onException(API_Result obj) {

            }
        }, getString(R.string.loading_doing), true);
        getContactTask.execute();

    }

    /**
     * The request sends CIRCLE_ID as comId. On success it stores "dis" = 1 and then fetches the
     * countdown to redraw the label and message; the empty loading text is passed as "".
     */
    private void dismissCommune() {
        API_DissmissCommune quit = new API_DissmissCommune();
        quit.comId = CIRCLE_ID;
        quit.delId = UserCache.getUid();
        quit.flag = "1";
        NetworkAsyncTask task = new NetworkAsyncTask(context, 705, quit, new OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {

                GetCommuneDissmissTime_Result settings_Result = (GetCommuneDissmissTime_Result) result;
                Log.i("AAA", "del_time= " + settings_Result.del_time);

                // commit writes synchronously, so the flag is saved before the countdown request
                // starts.
                editor = getSharedPreferences("dismiss",0).edit();
                editor.putInt("dis",1);

               editor.commit();

                dismissCommuneCountdown();
            }

            @Override
            public void onException(API_Result obj) {

            }

        }, "", true);
        task.execute();
    }
    /**
     * On success clears the countdown text, removes the area's background with resource id 0,
     * restores the dismiss label and stores "dis" = 0.
     */
    private  void  cancelDismissCommune(){
        API_Cancel_DissmissCommune quit = new API_Cancel_DissmissCommune();
        quit.comId = CIRCLE_ID;
        quit.delId = UserCache.getUid();
        quit.flag = "1";
        NetworkAsyncTask task = new NetworkAsyncTask(context, 706, quit, new OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {

                tv.setText("");
                countdown_layout.setBackgroundResource(0);
                dismiss_circle.setText("公会解散");
              editor = getSharedPreferences("dismiss",0).edit();
                editor.putInt("dis",0);
               editor.commit();

            }

            @Override
            public void onException(API_Result obj) {

            }

        }, getString(R.string.loading_doing), true);
        task.execute();

    }


    /**
     * Success turns the hour count from the server into days and hours for tv, then switches the
     * button to the cancel label and sets the countdown background.
     */
    private void dismissCommuneCountdown() {
        API_DissmissCommuneCountDown quit = new API_DissmissCommuneCountDown();
        quit.comId = CIRCLE_ID;
        quit.delId = UserCache.USER_DATA.uid;
        quit.flag = "1";
        NetworkAsyncTask task = new NetworkAsyncTask(context, 705, quit, new OnNetworkResult() {

            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object result) {

                GetCommuneDissmissTime_Result settings_Result = (GetCommuneDissmissTime_Result) result;
                Log.i("AAA", "dissmissTime= " + settings_Result.countDown);
                String re=settings_Result.countDown;
                // countDown must be a plain integer string, otherwise parseInt throws
                // NumberFormatException. Example: "50" gives 50 / 24 = 2 days and 50 % 24 = 2
                // hours.
                int time = Integer.parseInt(re);
                int day = time / 24;
                int hour = time % 24;
                tv.setText("公会将于" + day + "天" + hour + "小时后解散！");
                dismiss_circle.setText("取消解散");
                countdown_layout.setBackgroundResource(R.drawable.back);
            }
            @Override
            public void onException(API_Result obj) {

            }

        }, "", true);
        task.execute();
    }





        /**
         * Sleeps on whatever thread runs it for the given delay, then posts a message to handler
         * with only arg1 and arg2 set.
         */
        class MyThread implements Runnable {
            long delay;
            MyThread(long delay) {
                this.delay = delay;
            }
            @Override
            public void run() {
                try {
                    //让线程休眠一段时间
                    Thread.sleep(delay);
                    Message msg = new Message();
                    msg.arg1 = 3;
                    msg.arg2 = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    /**
     * Ticks once per interval until millisInFuture runs out, rendering the remaining time into tv
     * as hh:mm:ss; onFinish leaves the last text in place.
     */
    public class Counter extends CountDownTimer {//继承CountDownTimer
        public Counter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {


            // Integer division truncates, so 119999 ms shows as 119 seconds.
            totalSeconds = millisUntilFinished/1000;
            // Under a minute only the seconds change. Example: 7 seconds gives "00:00:07". Between
            // one minute and one hour, 125 seconds gives remainder 5 and major 2, which shows
            // "00:02:05".
            if (totalSeconds< SECONDS_PER_MINUTE) {
                tv.setText("00:00:" + (totalSeconds < 10 ? "0" + totalSeconds: totalSeconds));
            }else if(totalSeconds< SECONDS_PER_HOUR){
                remainder = totalSeconds % SECONDS_PER_MINUTE;
                major = totalSeconds / SECONDS_PER_MINUTE;
                if(remainder==0){
                    tv.setText("00:" + (major < 10 ? "0" + major: major)+":00");
                }else {
                    tv.setText("00:" + (major < 10 ? "0" + major: major) + ":" + (remainder < 10 ? "0" + remainder: remainder));
                }
            }else{
                // Above an hour, major is hours and remainder is the leftover seconds, split again
                // into minor minutes and subRemainder seconds. Example: 3720 gives major 1,
                // remainder 120, minor 2, subRemainder 0, which shows "01:02:00".
                remainder = totalSeconds % SECONDS_PER_HOUR;
                major = totalSeconds / SECONDS_PER_HOUR;
                if(remainder==0){
                    tv.setText("0"+totalSeconds/SECONDS_PER_HOUR+":00:00");
                }else if(remainder<SECONDS_PER_MINUTE){
                    tv.setText((major < 10 ? "0" + major: major)+":00"+":"+(remainder < 10 ? "0" + remainder: remainder));
                }else{
                    subRemainder = remainder % SECONDS_PER_MINUTE;
                    minor = remainder / SECONDS_PER_MINUTE;
                    if(subRemainder==0){
                        tv.setText((major < 10 ? "0" + major: major)+":"+(minor < 10 ? "0" + minor: minor)+":00");
                    }else{
                        tv.setText((major < 10 ? "0" + major: major)+":"+(minor < 10 ? "0" + minor: minor)+":"+subRemainder);
                    }
                }
            }


        }

    }
  }
