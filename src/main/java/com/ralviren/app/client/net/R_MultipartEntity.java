package com.ralviren.app.client.net;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传用的 multipart 实体
 */
public class R_MultipartEntity extends MultipartEntity {

	/**
	 * @param mode 模式
	 * @param boundary 分隔符，null时自动生成
	 * @param charset 字符集
	 */
	public R_MultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
		super(mode, boundary, charset);
	}
}
