/*
 * Downloads a video URL into the app cache directory with FileDownloader and passes progress,
 * completion and errors to the VideoSource listeners. prepare starts the download and stop pauses
 * it. The byte counters written by the callbacks back isComplete and getDownloadedSize. The cache
 * file name comes from the MD5 of the URL, so sources for the same URL use the same path.
 */
package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import android.content.Context;
import android.text.TextUtils;

import com.nordenex.quwensdk.utils.FileUtils;
import com.nordenex.quwensdk.utils.Md5Util;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownloadVideoSource extends VideoSource {
    private BaseDownloadTask downloadTask;
    private String url;
    private Context context;
    private long downloadedBytes;
    private long totalBytes;

    public DownloadVideoSource(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    private void startDownload() {
        // With an empty url or null context nothing starts; downloadTask stays null, so stop does
        // nothing and getLocalPath returns "".
        if (!TextUtils.isEmpty(url) && context != null) {
            File file = new File(FileUtils.getCacheDir(context), Md5Util.md5(url) + ".mp4");
            // setCallbackProgressTimes(1000) caps the progress callbacks at about 1000 over the
            // whole download.
            downloadTask = FileDownloader.getImpl()
                    .create(url)
                    .setPath(file.getAbsolutePath())
                    .setCallbackProgressTimes(1000)
                    .setListener(new FileDownloadSampleListener() {

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes,
                                                int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            // Listeners are notified before the counters are updated, so
                            // getDownloadedSize called during the notification returns the
                            // previous count.
                            notifyProgress(soFarBytes, totalBytes);
                            downloadedBytes = soFarBytes;
                            DownloadVideoSource.this.totalBytes = totalBytes;
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            notifyError(e);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes,
                                              int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            // The final count is read from the task's long counter, and the total
                            // is set equal to it so that isComplete becomes true.
                            downloadedBytes = task.getLargeFileSoFarBytes();
                            DownloadVideoSource.this.totalBytes = downloadedBytes;
                            if (downloadTask != null) {
                                notifyCompleted(new File(downloadTask.getPath()));
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            super.warn(task);
                        }

                    });
            downloadTask.start();
        }
    }

    @Override
    public void prepare() {
        startDownload();
    }

    @Override
    public void stop() {
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    @Override
    public boolean isComplete() {
        // Stays false until some bytes have arrived, so zero of zero does not count as complete.
        return downloadedBytes != 0 && downloadedBytes == totalBytes;
    }

    @Override
    public long getDownloadedSize() {
        return downloadedBytes;
    }

    @Override
    public String getLocalPath() {
        // Empty until a download has been started.
        return downloadTask == null ? "": downloadTask.getPath();
    }
}
