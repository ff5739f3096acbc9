/*
 * Asks the user for a group name and, on OK, hands the typed text back to the caller in a Handler
 * message together with the tag given at construction. Cancel dismisses without sending. It reuses
 * the apply-message layout, replacing its hint with a group-name prompt and relabelling its send
 * button as OK.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralviren.app.client.R;

public class CreateGroupChatDialog extends Dialog implements View.OnClickListener {
    public static final String RESULT = "CusListDialog.onItemClicked.result";
    public static final int ON_ITEM_CLICKED = 2000;
    private EditText editText;
    private Button send;
    private Button cancle;
    private Context context;
    private Handler handler;
    /**
     * Becomes Message.what in sendMsg; only the four-argument constructor changes it from -1.
     */
    private int what = -1;
    private String tag = "";

    public CreateGroupChatDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * clickedSend becomes the message's what, and tag is passed back unchanged in the bundle so
     * the receiver can match the reply to this request.
     */
    public CreateGroupChatDialog(Context context, Handler handler, int clickedSend, String tag) {
        super(context, R.style.CusListDialog);
        this.context = context;
        this.handler = handler;
        this.what = clickedSend;
        this.tag = tag;
    }

    protected CreateGroupChatDialog(Context context, boolean cancelable,
                                    OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared, so the hint and send-button label are overridden below rather
        // than taken from the layout.
        setContentView(R.layout.edit_apply_msg_dialog);
        editText = (EditText) findViewById(R.id.msg_edit);
        send = (Button) findViewById(R.id.btn_send);
        cancle = (Button) findViewById(R.id.btn_cancel);

        editText.setHint(R.string.input_group_name);
        send.setText(R.string.ok_btn);
        send.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendMsg();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    private void sendMsg() {
        // The text is sent exactly as typed, with no trimming or check for emptiness; an empty
        // field yields an empty content string.
        String str = editText.getText().toString();
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        // The receiving Handler reads the result under the keys content and tag.
        bundle.putString("content", str);
        bundle.putString("tag", tag);
        message.setData(bundle);
        // Queued rather than delivered at once, so the caller processes the name after this click
        // returns and after dismiss runs.
        handler.sendMessage(message);
        dismiss();
    }

}
