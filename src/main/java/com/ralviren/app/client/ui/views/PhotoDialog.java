/*
 * A dialog offering camera, album or cancel for choosing a picture. The camera and album buttons
 * post SELECT_FROM_CAMERA or SELECT_FROM_GALLERY to the Handler given to the constructor, set
 * mUploadMessageUnfinished and close; the handler's owner does the actual picking. This class only
 * stores and returns the two ValueCallback fields, so the caller can keep them with the dialog.
 */
package com.ralviren.app.client.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;

import com.ralviren.app.client.R;

public class PhotoDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes posted to the handler; their distinct values let the receiver tell the two
     * sources apart.
     */
    public static final int SELECT_FROM_GALLERY = 2001;
    public static final int SELECT_FROM_CAMERA = 2002;
    
    private Button mCamaraButton;
    private Button mAlbumButton;
    private Button mCancleButton;
    
    private Context mContext;
    private Handler handler = null;
    
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadMessage1;
    
    /**
     * Becomes true once a camera or album choice is made. Cancelling or tapping outside leaves it
     * unchanged, and nothing in this class resets it.
     */
    public boolean mUploadMessageUnfinished = false;
    
    public ValueCallback<Uri> getmUploadMessage() {
		return mUploadMessage;
	}

	public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
		this.mUploadMessage = mUploadMessage;
	}

	public ValueCallback<Uri[]> getmUploadMessage1() {
		return mUploadMessage1;
	}

	public void setmUploadMessage1(ValueCallback<Uri[]> mUploadMessage1) {
		this.mUploadMessage1 = mUploadMessage1;
	}

	public PhotoDialog(Context context, Handler handler) {
        super(context, R.style.dialog);
        mContext = context;
        this.handler = handler;
    }

    /**
     * This constructor leaves handler null, so the camera and album buttons need the other
     * constructor.
     */
    public PhotoDialog(Context context, boolean cancelable,
                       DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside closes the dialog without posting any message.
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.set_photo_dialog);
        initView();

    }

    private void initView() {
        mCamaraButton = (Button) findViewById(R.id.set_photo_dialog_camara_button);
        mAlbumButton = (Button) findViewById(R.id.set_photo_dialog_album_button);
        mCancleButton = (Button) findViewById(R.id.set_photo_dialog_cancle_button);

        mCamaraButton.setOnClickListener(this);
        mAlbumButton.setOnClickListener(this);
        mCancleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_photo_dialog_camara_button:
                changeFromCamara();
                break;
            case R.id.set_photo_dialog_album_button:
                changeFromAlbum();
                break;
            case R.id.set_photo_dialog_cancle_button:
                PhotoDialog.this.dismiss();
                break;
            default:
                break;
        }
    }

    public void changeFromAlbum() {
    	// The message is only queued here; the handler processes it later on its looper, not
    	// inline before dismiss.
    	this.handler.sendEmptyMessage(SELECT_FROM_GALLERY);
    	mUploadMessageUnfinished = true;
    	dismiss();
    }

    public void changeFromCamara() {
    	this.handler.sendEmptyMessage(SELECT_FROM_CAMERA);
    	mUploadMessageUnfinished = true;
    	dismiss();
    }
}
