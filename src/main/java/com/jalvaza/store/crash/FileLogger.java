/*
 * Writes timestamped messages and stack traces to one file on external storage through a lazily
 * created shared instance. Both static entry points create the instance and prepare the file on
 * first use, and if that fails, preparation is tried again on the next call.
 */
package com.jalvaza.store.crash;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将异常信息保存到日志文件中
 * 
 */
public class FileLogger {

	private static FileLogger instance;
	private static final String logPath = Environment
			.getExternalStorageDirectory().getPath() + "/pictureStore_log.file";

	private File logFile;
	private boolean initialized;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss ");

	public static void log(String logMessage) {
		if (instance == null)
			instance = new FileLogger();
		if (!instance.initialized)
			instance.prepareLogFile();
		boolean append = true;
		// Once the file is larger than 1048576 bytes, the next message overwrites it instead of
		// appending; logException never truncates.
		if (instance.logFile.length() > 1024 * 1024) {
			append = false;
		}
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					instance.logFile, append));
			writer.append(dateFormat.format(new Date()));
			writer.append(logMessage);
			writer.newLine();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void logException(Throwable ex) {
		if (instance == null)
			instance = new FileLogger();
		if (!instance.initialized)
			instance.prepareLogFile();
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					instance.logFile, true));
			writer.append(dateFormat.format(new Date()));
			// The stack trace goes through the same buffered writer after the timestamp, so both
			// land in one entry.
			PrintWriter printer = new PrintWriter(writer);
			ex.printStackTrace(printer);
			writer.newLine();
			writer.close();
			printer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void prepareLogFile() {
		logFile = new File(logPath);
		if (!logFile.exists()) {
			try {
				// initialized stays false if creation fails or throws, so a later call tries
				// again.
				initialized = logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			initialized = true;
	}
}
