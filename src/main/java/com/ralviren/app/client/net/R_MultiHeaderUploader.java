/*
 * Sends a multipart HTTP POST carrying text fields and image files, then reports the outcome to a
 * listener on the main thread. upload stores its arguments in instance fields and starts a
 * FileUploadTask. The task's doInBackground reads those fields, builds the body and runs the
 * request, and its onPostExecute picks the success or failure callback. The task reads the fields
 * only when it runs, so they hold whatever the latest upload call stored.
 */
package com.ralviren.app.client.net;

import android.os.AsyncTask;
import android.util.Log;

import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;

public class R_MultiHeaderUploader {
	private OnUpLoadListener onResultListener; 
	private ArrayList<String> filePaths;
	private HashMap< String, String> params;
	private String url;

	class FileUploadTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Object... args1) {
			// Stays empty unless the server answers 200, so a non-200 status or any exception,
			// including one from a null params map, ends in onUpLoadFail.
			String result = "";
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.addHeader("charset", "UTF-8");
			MultipartEntity me=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,CharsetUtil.getCharset("UTF-8")); 
			try {
				Set< String > keys = params.keySet();
				for(String key :keys)
				{
					Log.i("AAA", "-------->" + key + "=" + params.get(key));
					// Each parameter becomes a text part named after its key, with its value
					// encoded as GBK.
					me.addPart(key, new StringBody(params.get(key),CharsetUtil.getCharset("GBK")));
				}
				if (filePaths != null) {
					for (int i = 0; i < filePaths.size(); i++) {
						Log.i("AAA", "-------->pictures[" + i + "]="+ filePaths.get(i));
						// Entries are names relative to APPSettings.IMG_SHARETEMP_PATH, joined by
						// plain string concatenation, so that path must end with a separator;
						// every file goes under the same part name "fileImage[]" as image/jpeg.
						File f = new File(APPSettings.IMG_SHARETEMP_PATH + filePaths.get(i));
						me.addPart("fileImage[]", new FileBody(f, "image/jpeg"));
					}
				}
				post.setEntity(me);
				synchronized (client) {
					HttpResponse resp = client.execute(post);
					Log.i("AAA", "<--------" + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == 200)// HttpStatus.SC_OK代表获取成功
					{
						result = EntityUtils.toString(resp.getEntity());
						Log.i("AAA", "result = " + result);
					} else {
						Log.i("AAA", "resCode = " + resp.getStatusLine().getStatusCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result covers both a failed request and a 200 with an empty body; either
			// way the failure callback runs.
			if (!R_CommonUtils.isEmpty(result)) {
				if (onResultListener != null) {
					onResultListener.onUpLoadSuccess(result);
				}
			} else {

				if (onResultListener != null) {
					onResultListener.onUpLoadFail();
				}
			}

		}

	}

	public interface OnUpLoadListener {
		public void onUpLoadSuccess(String result);

		public void onUpLoadFail();
	}

	/**
	 * filePaths may be null for a text-only post; params is read through keySet and must not be
	 * null.
	 */
	public void upload(String url, ArrayList<String> filePaths,
			HashMap<String, String > params,
			OnUpLoadListener onResultListener) {
		this.onResultListener = onResultListener;
		this.filePaths = filePaths;
		this.params = params;
		this.url=url;
		new FileUploadTask().execute();
	}

}
