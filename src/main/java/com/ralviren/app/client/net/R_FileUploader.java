/*
 * Uploads one file plus string form fields to a URL as a multipart POST off the main thread, then
 * hands the server's reply to a callback. upload stores its arguments in fields and starts
 * FileUploadTask. The task's background step reads those fields, sends the request, and packs the
 * status code and body into a ResponseMsg. onPostExecute passes that ResponseMsg, or null after
 * any failure, to the listener.
 */
package com.ralviren.app.client.net;

import android.os.AsyncTask;
import android.util.Log;

import com.ralviren.app.client.beans.ResponseMsg;

import java.io.File;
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

public class R_FileUploader {
	private String url;
	private HashMap<String, String> params; 
	private String filePath;
	private String fileKey;
	private OnUpLoadListener onResultListener;

	/**
	 * 文件上传
	 * 
	 * @param url
	 * @param fileKey
	 * @param filePath
	 * @param params
	 * @param onResultListener
	 */
	public void upload(String url, String fileKey, String filePath,
			HashMap<String, String> params, OnUpLoadListener onResultListener) {
		this.onResultListener = onResultListener;
		this.filePath = filePath;
		this.params = params;
		this.fileKey = fileKey;
		this.url = url;
		// The task reads the fields assigned above when it runs instead of receiving them as
		// execute arguments, so they must be set before this call.
		new FileUploadTask().execute();
	}

	class FileUploadTask extends AsyncTask<Object, Integer, ResponseMsg> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ResponseMsg doInBackground(Object... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", "UTF-8");
			// Browser-compatible mode with the UTF-8 charset lets non-ASCII field names and values
			// travel as UTF-8; the null boundary makes the entity generate its own.
			MultipartEntity multiEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					CharsetUtil.getCharset("UTF-8"));
			ResponseMsg result = null;
			try {
				// A null params map throws here, and the catch below turns that, like any I/O or
				// HTTP error, into a null result.
				Set<String> keys = R_FileUploader.this.params.keySet();
				for (String key : keys) {
					Log.i("AAA", "-------->" + key + "="
							+ R_FileUploader.this.params.get(key));
					multiEntity.addPart(key, new StringBody(
							R_FileUploader.this.params.get(key),
							CharsetUtil.getCharset("UTF-8")));
				}
				File file = new File(filePath);
				multiEntity.addPart(fileKey, new FileBody(file));
				httpPost.setEntity(multiEntity);
				synchronized (httpClient) {
					HttpResponse response = httpClient.execute(httpPost);
                    result = new ResponseMsg();
                    // The status code is kept as text, so 404 becomes "404"; a non-2xx reply still
                    // yields a ResponseMsg rather than null.
                    result.code = ""+response.getStatusLine().getStatusCode();
                    result.msg = EntityUtils.toString(response.getEntity());
					Log.i("AAA", "StatusCode = " + result.code);
					Log.i("AAA", "<------" + result.msg);
				}
			} catch (Exception e) {
				 Log.i("CALL_BACK", "before callback code Exception");
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseMsg result) {
			super.onPostExecute(result);
				
				// This runs on the UI thread, and the listener receives null when the request
				// threw, so it must check for that before reading code or msg.
				if (onResultListener != null) {
					onResultListener.onResponse(result);
				}
			
		}
	}

	public interface OnUpLoadListener {
		public void onResponse(ResponseMsg message);
	}
}
