/*
 * Opens a new log file named after the current time to the second under APPSettings.LOG_PATH,
 * creating the directory if needed, and writes "Opened log." first. Each println adds a timestamp
 * and flushes at once so the file stays current; writes after close throw IOException.
 */
package com.ralviren.app.client.utils;

import com.ralviren.app.client.settings.APPSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PUSH连接日志（APPSettings.LOG_PATH 下，每次打开一个新文件）
 */
public class ConnectionLog {

	private static final SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");

	private String mPath;
	private Writer mWriter;

	public ConnectionLog() throws IOException {
		File logDir = new File(APPSettings.LOG_PATH);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		File f = new File(logDir, "push-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log");
		mPath = f.getAbsolutePath();
		mWriter = new BufferedWriter(new FileWriter(f), 2048);
		println("Opened log.");
	}

	public String getPath() {
		return mPath;
	}

	public void println(String message) throws IOException {
		mWriter.write(TIMESTAMP_FMT.format(new Date()));
		mWriter.write(message);
		mWriter.write('\n');
		mWriter.flush();
	}

	public void close() throws IOException {
		mWriter.close();
	}
}
