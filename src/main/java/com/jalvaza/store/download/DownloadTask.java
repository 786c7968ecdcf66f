/*
 * Downloads a URL into a partial file named directory plus fileName, resuming from that file's
 * current length with an HTTP Range request, and renames it to the same name plus the extension
 * once progress reaches 100. run() reports through DownloadListener2: onStart, throttled
 * onProgress, then onComplete, onCancel or onError with a numeric code. A 302 reply is followed by
 * hand: its Location replaces url and the loop reconnects. Other failures are retried, and after
 * the third in a row the thread reports error 3 and waits on the shared static retryLock for up to
 * an hour, or until notified, before trying again.
 */
package com.jalvaza.store.download;

import android.content.Context;
import android.os.Build;

import com.jalvaza.store.config2.NetworkConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 资源下载任务，支持断点续传
 * 
 */
public class DownloadTask implements Runnable {

	private DownloadListener2 listener;

	private String url;
	/**
	 * For a fresh download this is getContentLength(), which is -1 when unknown; when resuming it
	 * is the bytes already on disk plus the reply's remaining length, or the Content-Range total.
	 */
	private long totalLength;// 总长度

	private String fileName;

	private String fileExtension = "apk";

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	private long downloadedBytes = 0;

	private int progress = 0;

	/**
	 * Checked after each buffer is written; run() also sets it to true on every normal exit, so
	 * isCancelled() reads true after a success as well.
	 */
	private boolean cancelled = false;
	private int progressStep = 1;

	private Context context;

	private String directory;

	public DownloadTask(Context context, DownloadListener2 listener, String url, String directory, String fileName) {
		this.listener = listener;
		this.url = url;
		this.fileName = fileName;
		this.context = context;
		this.directory = directory;
	}

	@Override
	public void run() {
		File f = new File(directory + fileName + "." + fileExtension);
		// Both the final and the partial file must resolve under directory, so a fileName such as
		// ../x is rejected with error 2 before any file is created.
		if (!isInsideDirectory(f) || !isInsideDirectory(new File(directory + fileName))) {
			if (listener != null) {
				listener.onError(2, progress);
			}
			return;
		}
		// An existing final file counts as done with no network access, but only when a listener
		// is set; with no listener the download goes ahead.
		if (f.exists() && listener != null) {
			listener.onComplete(f);
			return;
		}

		if (listener != null) {
			listener.onStart(progress);
		}
		// download retry times
		int retry = 0;
		while (true) {
			File folder = new File(directory);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String path = directory + fileName;
			File file = new File(path);
			HttpURLConnection connection = null;
			RandomAccessFile raf = null;
			InputStream inputStream = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// 文件已下载的长度
				downloadedBytes = file.length();
				URL u = new URL(url);
				if (downloadedBytes == 0) {// 全新下载
					connection = openConnection(u);
					connection.connect();
					totalLength = connection.getContentLength();

				} else { // 断点续传
					connection = openConnection(u);
					connection.setAllowUserInteraction(true);
					connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
					connection.connect();

					if (connection.getHeaderField("Content-Length") != null) {
						// A range reply's Content-Length covers only the rest, so the bytes on
						// disk are added: 300,000 + 700,000 = 1,000,000.
						totalLength = downloadedBytes + Long.valueOf(connection.getHeaderField("Content-Length"));
					} else {
						totalLength = parseTotalLength(connection.getHeaderField("Content-Range"));
					}
				}
				// openConnection turns off automatic redirects; continue passes through finally,
				// which closes this connection, and keeps the partial file and its offset.
				if (connection.getResponseCode() == 302) {
					url = connection.getHeaderField("location");
					continue;
				}

				// Sets the minimum percent gain between onProgress calls: 2 for totals up to
				// 2,097,152 bytes, otherwise 1.
				if (totalLength <= 1024 * 1024 * 2) {
					progressStep = 2;
				} else {
					progressStep = 1;
				}

				inputStream = connection.getInputStream();
				if (inputStream == null) {
					throw new RuntimeException("stream is null");
				}
				// Mode rwd writes content to storage synchronously, and seeking to downloadedBytes
				// appends after the part already saved.
				raf = new RandomAccessFile(path, "rwd");
				raf.seek(downloadedBytes);

				byte[] buffer = new byte[1024 * 512];

				int temp = 0;
				int oldProgress = 0;
				while ((temp = inputStream.read(buffer)) > 0) {
					try {
						raf.write(buffer, 0, temp);
						downloadedBytes += temp;
						// Percent of the total, e.g. 1,500,000 of 3,000,000 bytes gives 50; a
						// callback fires only when it has risen by progressStep or reached 100.
						progress = (int) (downloadedBytes * 100 / totalLength);
						if (progress - oldProgress >= progressStep || progress >= 100) {
							oldProgress = progress;
							if (!cancelled && listener != null) {
								listener.onProgress(progress, file);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failure while writing or reporting progress is rethrown with message
						// "2", so the outer handler reports error 2 and stops without retrying.
						throw new Exception("2");//写文件错误
					}
					if (cancelled)
						break;
				}
				// Only a finished download is renamed; a cancelled or short read leaves the
				// partial file for a later resume and still ends the loop.
				if (progress >= 100) {
					file.renameTo(f);
					if (listener != null) {
						listener.onComplete(f);
					}
				} else {
					if (cancelled) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				}
				cancelled = true;
				inputStream.close();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				// An IOException whose text contains "Not a dir" ends the task with error 5;
				// anything not matched by this or the "2" case goes to the retry counter.
				if (e instanceof IOException && e.toString().contains("Not a dir")) {
					if (listener != null)
						listener.onError(5, progress);
					break;
				} else if ("2".equals(e.getMessage())) {
					if (listener != null)
						listener.onError(2, progress);
					break;
				} else {
					// retry is reset so three more attempts follow the wait; an interrupt during
					// the wait ends the task.
					if (++retry > 2) { // retry 2 times
						retry = 0;
						if (listener != null)
							listener.onError(3, progress);
						synchronized (retryLock) {
							try {
								if (connection != null)
									connection.disconnect();
								retryLock.wait(1000 * 60 * 60);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
								break;
							}
						}
					}

				}
			} finally {
				// Runs on every path, including continue after a redirect, so each attempt starts
				// with the file, stream and connection closed.
				try {
					if (raf != null)
						raf.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				if (connection != null)
					connection.disconnect();
			}

		}
	}

	/**
	 * Builds a GET with caching and redirects off and 30-second connect and read timeouts; when
	 * NetworkConstants.retryCount is 3 or 4 it goes through the HTTP proxy host and port taken
	 * from system properties on API 14 and later, or from android.net.Proxy before that.
	 */
	private HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection connection = null;
		Boolean isExist = false;
		switch (NetworkConstants.retryCount) {
		case 3:
		case 4:
			isExist = true;
			break;
		default:
			break;
		}
		if (isExist) {
			Proxy proxy = Proxy.NO_PROXY;
			String sProxy = null;
			String sPort = null;
			if (Build.VERSION.SDK_INT >= 14) {
				sProxy = System.getProperties().getProperty("http.proxyHost");
				sPort = System.getProperties().getProperty("http.proxyPort");
			} else {
				sProxy = android.net.Proxy.getHost(context);
				sPort = android.net.Proxy.getPort(context) + "";
			}
			if (sProxy != null) {
				InetSocketAddress addr = InetSocketAddress.createUnresolved(sProxy, Integer.valueOf(sPort));
				proxy = new Proxy(Proxy.Type.HTTP, addr);
			}
			connection = (HttpURLConnection) url.openConnection(proxy);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		connection.setRequestMethod("GET");
		connection.setRequestProperty("User-Agent", "Jalvaza Launcher");
		connection.setDoInput(true);
		connection.setDoOutput(false);
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(false);
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);

		return connection;
	}

	/**
	 * Compares canonical paths with a separator appended to the base, so a base of /data/dl does
	 * not accept /data/dl2/x; a path that cannot be resolved counts as outside.
	 */
	private boolean isInsideDirectory(File file) {
		try {
			String base = new File(directory).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public int getProgress() {
		return this.progress;
	}

	/**
	 * Takes the text after the first '/', so "bytes 0-99/1000" gives 1000; an empty or missing
	 * header, or a total that does not parse, returns -1.
	 */
	private long parseTotalLength(String contentRange) {
		if (contentRange == null || contentRange.length() == 0) {
			return -1;
		}

		String totalLength = contentRange.substring(contentRange.indexOf("/") + 1, contentRange.length());
		long result;
		try {
			result = Long.valueOf(totalLength);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;

		}
		return result;
	}

	/**
	 * Shared by all instances: threads that exhausted their retries wait on it, and notifying it
	 * wakes them to try again.
	 */
	public static final Object retryLock = new Object();
}
