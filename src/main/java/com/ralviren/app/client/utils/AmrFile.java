/*
 * Estimates an AMR clip's length by reading the whole file, skipping the 6-byte header and
 * stepping frame by frame. Each frame's size comes from the type bits of its header byte, and each
 * frame counts as 20ms.
 */
package com.ralviren.app.client.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * AMR(-NB)语音文件
 */
public class AmrFile {

	/** 各帧类型的数据长度（不含1字节帧头），每帧20毫秒 */
	private static final int[] FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	/** 文件头 "#!AMR\n" */
	private static final int HEADER_LENGTH = 6;

	/**
	 * 语音时长
	 * @param path AMR文件路径
	 * @return 秒数，如 5"（无法读取时为 0"）
	 */
	public static String getVoiceLengthByString(String path) {
		int frames = 0;
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			file.close();
			int pos = HEADER_LENGTH;
			while (pos < data.length) {
				pos += FRAME_SIZES[(data[pos] >> 3) & 0x0F] + 1;
				frames++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rounds to the nearest second: 250 frames give (5000 + 500) / 1000 = 5 and 275 give 6; a
		// read failure leaves 0 frames and returns 0".
		return (frames * 20 + 500) / 1000 + "\"";
	}
}
