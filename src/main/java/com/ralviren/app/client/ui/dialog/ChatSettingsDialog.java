/*
 * Shows a chat-settings popup with four image buttons and reports each tap to the owner's Handler,
 * then closes. onCreate reads two pieces of state to pick the starting icons and label: the
 * "voicestatus" string stored under "uid" through DataUtil, and the static
 * ChatDetails.CHAT_ITEM.MSG_NOTICE flag. onClick maps the tapped button to a ChatDetails type code
 * and updates the voice setting or notice icon first where needed. sendMSG then posts that code
 * and dismisses the dialog.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.utils.DataUtil;

public class ChatSettingsDialog extends Dialog implements View.OnClickListener {
    private ImageButton addMumbers;
    private ImageButton msgNotice;
    private ImageButton mEarphone;
    private TextView mEarphoneText;
    private ImageButton clearMsg;
    private Context context;

    /**
     * Set only by the public constructor; the protected one leaves it null, so the dialog must be
     * built with the public one before any button is tapped.
     */
    private Handler handler = null;
    /**
     * Caller-chosen Message.what code carried by every message this dialog posts; the button type
     * travels separately in arg1.
     */
    private int what = -1;

    public ChatSettingsDialog(Context context, Handler handler, int onSelected) {
        super(context, R.style.CusListDialog);
        this.context = context;
        this.handler = handler;
        this.what = onSelected;
    }

    protected ChatSettingsDialog(Context context, boolean cancelable,
                                 OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.simple_chat_settings_dialog);
        addMumbers = (ImageButton) findViewById(R.id.add_mumbers);
        clearMsg = (ImageButton) findViewById(R.id.clear_msg);
        msgNotice = (ImageButton) findViewById(R.id.new_msg_notice);
        mEarphone = (ImageButton) findViewById(R.id.voice_and_earphone);
        mEarphoneText = (TextView) findViewById(R.id.earphone_text);

        // A stored value of "all" selects the earphone label and icon; any other value selects the
        // voice label and icon.
        if (DataUtil.getStringXmlData(context, "uid",
                "voicestatus").equals("all")) {
            mEarphoneText.setText(context.getResources().getText(R.string.earphone));
            mEarphone
                    .setBackgroundResource(R.drawable.btn_chat_dialog_earphone_model);
        } else {
            mEarphoneText.setText(context.getResources().getText(R.string.voice));
            mEarphone
                    .setBackgroundResource(R.drawable.btn_chat_dialog_voice_model);
        }

        if(ChatDetails.CHAT_ITEM.MSG_NOTICE){
            msgNotice.setBackgroundResource(R.drawable.received_msg);
        }else{
            msgNotice.setBackgroundResource(R.drawable.unreceived_msg);
        }

        addMumbers.setOnClickListener(this);
        clearMsg.setOnClickListener(this);
        msgNotice.setOnClickListener(this);
        mEarphone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_msg:
                sendMSG(ChatDetails.TYPE_CLEAR_MSG);
                break;
            case R.id.new_msg_notice:
                // The icon is set to the opposite of the current flag value; this class never
                // changes the flag itself.
                if(ChatDetails.CHAT_ITEM.MSG_NOTICE){
                    msgNotice.setBackgroundResource(R.drawable.unreceived_msg);
                }else{
                    msgNotice.setBackgroundResource(R.drawable.received_msg);
                }
                sendMSG(ChatDetails.TYPE_MSG_NOTICE);
                break;
            case R.id.add_mumbers:
                sendMSG(ChatDetails.TYPE_ADD_MUMBER);
                break;
            case R.id.voice_and_earphone:
                // Flips the stored setting: "all" becomes "earphone" and shows the earphone label,
                // while anything else becomes "all" and shows the voice label. The new value is
                // saved before the message is posted, so a handler that reads it sees the updated
                // value.
                if (DataUtil.getStringXmlData(context, "uid",
                        "voicestatus").equals("all")) {
                    DataUtil.saveStringToXml(context, "uid",
                            "voicestatus", "earphone");
                    mEarphoneText.setText(context.getResources().getText(R.string.earphone));
                    mEarphone.setBackgroundResource(R.drawable.btn_chat_dialog_earphone_model);
                } else {
                    DataUtil.saveStringToXml(context, "uid",
                            "voicestatus", "all");
                    mEarphoneText.setText(context.getResources().getText(R.string.voice));
                    mEarphone.setBackgroundResource(R.drawable.btn_chat_dialog_voice_model);
                }
                sendMSG(ChatDetails.TYPE_VOICE_EARPHONE);
                break;
        }
    }

    /**
     * Posts one message with what set to the caller's code and arg1 set to type, then closes the
     * dialog.
     */
    private void sendMSG(int type) {
        Message message = new Message();
        message.what = what;
        message.arg1 = type;
        handler.sendMessage(message);
        dismiss();
    }
}
