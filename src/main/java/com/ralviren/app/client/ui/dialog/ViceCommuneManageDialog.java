/*
 * Menu dialog of image buttons for managing a commune. A tap sends one Message to the caller's
 * Handler, with the caller's code in what and one of the TYPE_ constants in arg1, then closes the
 * dialog. Buttons for management, member confirmation and settings get click listeners in
 * onCreate. Only the three-argument public constructor sets the Handler that sendMSG posts to.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.ralviren.app.client.R;

public class ViceCommuneManageDialog extends Dialog implements View.OnClickListener {

    private ImageButton communeManagement;
    private ImageButton confirmMumbers;
    private ImageButton communeSettings;

    private Handler handler = null;
    /**
     * Code the caller chose for this dialog's replies. The TYPE_ value travels separately in arg1.
     */
    private int what = -1;
    private Context context;
    /**
     * 0:管理面板
     * 1:确认成员
     * 2:设置面板
     * 3:退出公社
     */
    public static final int TYPE_MANAGEMENT = 0;
    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_SETTINGS = 2;
    public static final int TYPE_QUIT = 3;


    /**
     * onSelected becomes Message.what of every reply, so one Handler can tell this dialog's
     * replies from others.
     */
    public ViceCommuneManageDialog(Context context, Handler handler, int onSelected) {
        super(context, R.style.CusListDialog);
        this.context = context;
        this.handler = handler;
        this.what = onSelected;
    }

    protected ViceCommuneManageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside the window closes the dialog without sending anything.
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.vice_commune_manage_dialog);
        communeManagement = (ImageButton) findViewById(R.id.commune_management);
        confirmMumbers = (ImageButton) findViewById(R.id.confirm_mumbers);
        communeSettings = (ImageButton) findViewById(R.id.commune_settings);

        communeManagement.setOnClickListener(this);
        confirmMumbers.setOnClickListener(this);
        communeSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view id to its TYPE_ constant. For example, commune_settings sends arg1
        // = 2.
        switch (v.getId()) {
            case R.id.commune_settings:
                sendMSG(TYPE_SETTINGS);
                break;
            case R.id.quit_commune:
                sendMSG(TYPE_QUIT);
                break;
            case R.id.commune_management:
                sendMSG(TYPE_MANAGEMENT);
                break;
            case R.id.confirm_mumbers:
                sendMSG(TYPE_CONFIRM);
                break;
            default:
                break;
        }
    }

    /**
     * One Message per tap, then dismiss, so each showing of the dialog yields at most one reply.
     */
    private void sendMSG(int type) {
        Message message = new Message();
        message.what = what;
        message.arg1 = type;
        handler.sendMessage(message);
        dismiss();
    }

}
