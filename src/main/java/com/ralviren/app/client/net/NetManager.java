/*
 * Sends form POST requests to the backend and returns the response body as a string. Each call
 * builds a fresh Apache HttpClient with a 15-second connect timeout and a 30-second read timeout,
 * then shuts its connection manager down, so no connection is reused between calls.
 */
package com.ralviren.app.client.net;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 后台接口的网络访问（POST 表单，UTF-8）
 */
public class NetManager {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int SO_TIMEOUT = 30000;

	private static NetManager instance;

	public static synchronized NetManager getInstance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	/**
	 * POST 请求
	 * @param url 接口地址
	 * @param params 表单参数
	 * @return 返回的内容；HTTP状态不是200时返回null
	 * @throws IOException 连接/读取失败
	 */
	public String doPost(String url, List<NameValuePair> params) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SO_TIMEOUT);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// A non-200 status gives null rather than an exception, so callers must handle both a
			// null result and an IOException.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// This finally block runs on every path, including the early null return and a thrown
			// IOException.
			client.getConnectionManager().shutdown();
		}
	}
}
