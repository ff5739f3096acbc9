/*
 * Confirmation dialog that shows a caller-supplied message from the set_sex_dialog layout with
 * confirm and cancel buttons. Cancel dismisses it and confirm calls chooseSex.
 */
package com.ralviren.app.client.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;

public class SetSexChooseDialog extends Dialog implements android.view.View.OnClickListener{

    private Context mContext;
    private TextView mTextView;
    private Button mSureButton;
    private Button mCancleButton;

    private String mContent;

    /**
     * Uses the default dialog theme and passes the cancelable flag and cancel listener to Dialog;
     * the two-argument constructor instead applies R.style.dialog.
     */
    public SetSexChooseDialog(Context context, boolean cancelable,
                              String content, DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);
        this.mContent = content;
        mContext = context;
    }

    public SetSexChooseDialog(Context context, String content) {
        super(context, R.style.dialog);
        mContext = context;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and text are set in onCreate, so the views exist only once the dialog is
        // first shown; the message is fixed at construction.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_sex_dialog);
        initView();
    }

    private void initView() {

        mTextView = (TextView) findViewById(R.id.set_sex_dialog_tip);
        mSureButton = (Button) findViewById(R.id.set_sex_dialog_sure_button);
        mCancleButton = (Button) findViewById(R.id.set_sex_dialog_cancle_button);

        mTextView.setText(mContent);

        mSureButton.setOnClickListener(this);
        mCancleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Confirm calls chooseSex without dismissing the dialog; only cancel closes it, and other
        // ids are ignored.
        switch (view.getId()) {
            case R.id.set_sex_dialog_sure_button:
                chooseSex();
                break;
            case R.id.set_sex_dialog_cancle_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void chooseSex() {


    }
}
