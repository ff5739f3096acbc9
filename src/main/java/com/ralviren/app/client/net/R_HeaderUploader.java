/*
 * Uploads one file plus form fields as a multipart POST on a background thread and reports only
 * success or failure to a callback. upload saves its arguments in fields and starts
 * FileUploadTask, which reads them, sends the request and reduces the outcome to the marker "1" or
 * an empty string. onPostExecute maps that marker to onUpLoadSuccess or onUpLoadFail, and the
 * response body is only logged.
 */
package com.ralviren.app.client.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.net.URLEncoder;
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

public class R_HeaderUploader {
private String url;
private HashMap<String, String> params; 
private String filePath;
private OnUpLoadListener onResultListener;

	/**
	 * 文件上传
	 * @param url
	 * @param filePath
	 * @param params
	 * @param onResultListener
	 */
	public void upload(String url,String filePath,
			HashMap<String, String> params,OnUpLoadListener onResultListener){
		this.onResultListener = onResultListener;
		this.filePath = filePath;
		this.params = params;
		this.url = url;
		new FileUploadTask().execute();
	}
	class FileUploadTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		
		
		@Override
		protected String doInBackground(Object... arg0) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("charset", "UTF-8"); 
			MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, CharsetUtil.getCharset("UTF-8"));
			String result="";
			try {
					Set<String> keys = R_HeaderUploader.this.params.keySet();
					for (String key : keys) { 
					Log.i("AAA", "-------->"+key+"="+R_HeaderUploader.this.params.get(key));
					// Each value is URL-encoded before it is added, so "a b" is sent as "a+b" and
					// non-ASCII text becomes %XX escapes, which the server has to decode.
					multiEntity.addPart(key, new StringBody(URLEncoder.encode(R_HeaderUploader.this.params.get(key), "utf-8")));
				}
					File file = new File(filePath);
					// The file part name is fixed here, unlike the caller-chosen key in
					// R_FileUploader.
					multiEntity.addPart("fileImage[]", new FileBody(file));
				httpPost.setEntity(multiEntity);
				synchronized (httpClient) {
					HttpResponse response = httpClient.execute(httpPost);  
					Log.i("AAA", "<--------"+response.getStatusLine().getStatusCode());
					// Only status 200 counts as success, so a 201 or a 302 still reports failure;
					// the body is read just to log it.
					if (response.getStatusLine().getStatusCode() == 200) {
						Log.i("AAA", "result = "+EntityUtils.toString(response.getEntity()));
						result = "1";
					} else {
						Log.i("AAA", "resCode = " + response.getStatusLine().getStatusCode());
						result = "";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	
			// "1" is the only success signal; the empty string from a non-200 reply or from any
			// exception routes to onUpLoadFail.
			if("1".equals(result)){
				if(onResultListener!=null){
					onResultListener.onUpLoadSuccess();
				}
			}else{
				if(onResultListener!=null){
					onResultListener.onUpLoadFail();
				}
			}
		}
		}

	public interface OnUpLoadListener{
		public void onUpLoadSuccess();
		public void onUpLoadFail();
	}
}
