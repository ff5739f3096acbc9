/*
 * Base AsyncTask that shows a ZDMProgressDialog with a given message while the task runs. It opens
 * the dialog in onPreExecute and dismisses it in onPostExecute, so subclasses that override either
 * hook must call super to keep that pairing.
 */
package com.ralviren.app.client.net;

import android.content.Context;
import android.os.AsyncTask;

import com.ralviren.app.client.ui.dialog.ZDMProgressDialog;

/**
 * 执行期间显示等待框的 AsyncTask
 */
public abstract class AsyncLoadingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Context context;
	private int msgResId;
	private ZDMProgressDialog progressDialog;

	/**
	 * @param context 上下文环境
	 * @param msgResId 等待框显示字样
	 */
	public AsyncLoadingTask(Context context, int msgResId) {
		this.context = context;
		this.msgResId = msgResId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ZDMProgressDialog.createDialog(context);
		progressDialog.setMessage(context.getString(msgResId));
		// A failure to show is logged, not thrown, so the background work still starts.
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
