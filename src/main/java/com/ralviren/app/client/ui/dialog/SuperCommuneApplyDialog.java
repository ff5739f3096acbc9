/*
 * Shows a text box capped at 140 characters, a label counting the characters left, and confirm and
 * cancel buttons. Confirm sends the typed text back to the caller's Handler, then closes the
 * dialog. Only the four-argument constructor supplies that Handler and the message codes, so
 * callers that need the result must use it. Typing past the cap shows a toast and trims the text
 * inside the TextWatcher.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;

public class SuperCommuneApplyDialog extends Dialog implements
        android.view.View.OnClickListener {
    public final static String RESULT = "CusListDialog.onItemClicked.result";
    public final static int ON_ITEM_CLICKED = 2000;
    /**
     * Message code for the reply; stays -1 unless the four-argument constructor sets it.
     */
    private int what = -1;
    /**
     * Passed back untouched in Message.arg1, so the caller can tell which of its items the reply
     * belongs to.
     */
    private int objPosition = -1;
    private Handler handler;
    private EditText mEditSignNameText;
    private Button cancle;
    private Button send;
    /**
     * Single cap used by both the remaining-count label and the trimming in afterTextChanged.
     */
    private int mTextNumMax = 140;
    private TextView mTextNumTextView;
    private Context context;

    /**
     * onSelected becomes Message.what and objPosition becomes Message.arg1 of the reply sent by
     * sendMsg.
     */
    public SuperCommuneApplyDialog(Context context, Handler handler, int onSelected, int objPosition) {
        super(context, R.style.CusListDialog);
        this.context = context;
        this.handler = handler;
        this.what = onSelected;
        this.objPosition = objPosition;
    }

    public SuperCommuneApplyDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected SuperCommuneApplyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold btn_send, btn_cancel, settings_sign_name_tip_num and
        // settings_sign_name_edit_view, or the lookups below return null and the listener calls
        // fail.
        setContentView(R.layout.edit_apply_supercommune_dialog);
        send = (Button) this.findViewById(R.id.btn_send);
        cancle = (Button) this.findViewById(R.id.btn_cancel);
        send.setText("确认");
        send.setOnClickListener(this);
        cancle.setOnClickListener(this);

        mTextNumTextView = (TextView) findViewById(R.id.settings_sign_name_tip_num);
        mEditSignNameText = (EditText) findViewById(R.id.settings_sign_name_edit_view);

        // The counter starts at the full cap and is then kept up to date by onTextChanged.
        mTextNumTextView.setText("" + mTextNumMax);
        mEditSignNameText.requestFocus();
        // Puts the cursor after any text already in the box.
        mEditSignNameText.setSelection(mEditSignNameText.getText().toString()
                .length());

        mEditSignNameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // swallow the enter key so the text stays on one line
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        mEditSignNameText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Kept so that afterTextChanged can check the length against the cap.
                temp = s;
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Remaining = cap minus current length, so 150 characters briefly shows -10 before
                // afterTextChanged trims.
                mTextNumTextView.setText(""
                        + (mTextNumMax - arg0.length()));
            }

            public void afterTextChanged(Editable s) {
                editStart = mEditSignNameText.getSelectionStart();
                editEnd = mEditSignNameText.getSelectionEnd();

                // Over the cap, the character just before the cursor (up to the selection end) is
                // deleted. For example, typing a 141st character with the cursor at 141 removes
                // the range 140 to 141.
                if (temp.length() > mTextNumMax) {
                    Toast.makeText(context,
                            "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT)
                            .show();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    // Writing the trimmed text back fires this watcher again, which also refreshes
                    // the counter.
                    mEditSignNameText.setText(s);
                    mEditSignNameText.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendMsg();
                break;
            case R.id.btn_cancel:
                dismiss();
            default:
                break;
        }
    }

    /**
     * Sends the text as typed, even when empty, under the Bundle key "content". Dismisses only
     * after the message has been queued.
     */
    private void sendMsg() {
        String num = mEditSignNameText.getText().toString();
        Message message = new Message();
        message.what = what;
        Bundle data = new Bundle();
        data.putString("content",num);
        message.setData(data);
        message.arg1 = objPosition;
        handler.sendMessage(message);
        dismiss();
    }

}
