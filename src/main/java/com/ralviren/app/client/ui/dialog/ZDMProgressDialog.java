/*
 * Centered loading dialog whose image runs a frame animation. createDialog builds the dialog with
 * its theme and layout and keeps it in a static field. onWindowFocusChanged starts the animation
 * of the loadingImageView on that static instance. setTitile and setMessage ignore their arguments
 * and return the static instance.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.ralviren.app.client.R;

public class ZDMProgressDialog extends Dialog {

    /**
     * Shared by every instance; each createDialog call replaces it.
     */
    private static ZDMProgressDialog customProgressDialog = null;

    private Context context = null;

    public ZDMProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ZDMProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Use this factory rather than the constructors, because only it sets the layout and fills the
     * static field that focus changes rely on.
     */
    public static ZDMProgressDialog createDialog(Context context) {
        customProgressDialog = new ZDMProgressDialog(context,
                R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.zdm_progress);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // With no dialog yet made through createDialog there is nothing to animate.
        if (customProgressDialog == null) {
            return;
        }

        ImageView imageView = (ImageView) customProgressDialog
                .findViewById(R.id.loadingImageView);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        animationDrawable.start();
    }

    /**
     * setTitile 标题（标题被忽略）
     *
     * @return ZDMProgressDialog
     */
    public ZDMProgressDialog setTitile(String strTitle) {
        // Returns the static instance so calls can be chained, even when called on a different
        // instance.
        return customProgressDialog;
    }

    /**
     * setMessage 提示内容（内容被忽略）
     *
     * @return ZDMProgressDialog
     */
    public ZDMProgressDialog setMessage(String strMessage) {
        return customProgressDialog;
    }
}
