package com.nordenex.quwensdk.ui.widgets.video.mediaplayer;

import android.content.Context;
import android.text.TextUtils;

import com.nordenex.quwensdk.utils.FileUtils;
import com.nordenex.quwensdk.utils.Md5Util;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.j;
import com.liulishuo.filedownloader.m;

import java.io.File;

public class DownloadVideoSource extends VideoSource {
    private a_2 downloadTask;
    private String url;
    private Context context;
    private long downloadedBytes;
    private long totalBytes;

    public DownloadVideoSource(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    private void startDownload() {
        if (!TextUtils.isEmpty(url) && context != null) {
            File file = new File(FileUtils.getCacheDir(context), Md5Util.md5(url) + ".mp4");
            downloadTask = m.a()
                    .a(url)
                    .a(file.getAbsolutePath())
                    .a(1000)
                    .a(new j() {

                        @Override
                        protected void progress(a_2 task, int soFarBytes,
                                                int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            notifyProgress(soFarBytes, totalBytes);
                            downloadedBytes = soFarBytes;
                            DownloadVideoSource.this.totalBytes = totalBytes;
                        }

                        @Override
                        protected void error(a_2 task, Throwable e) {
                            super.error(task, e);
                            notifyError(e);
                        }

                        @Override
                        protected void paused(a_2 task, int soFarBytes,
                                              int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void completed(a_2 task) {
                            super.completed(task);
                            if (downloadTask != null) {
                                notifyCompleted(new File(downloadTask.f()));
                            }
                        }

                        @Override
                        protected void warn(a_2 task) {
                            super.warn(task);
                        }

                    });
            downloadTask.a();
        }
    }

    @Override
    public void prepare() {
        startDownload();
    }

    @Override
    public void stop() {
        if (downloadTask != null) {
            downloadTask.b();
        }
    }

    @Override
    public boolean isComplete() {
        return downloadedBytes != 0 && downloadedBytes == totalBytes;
    }

    @Override
    public long getDownloadedSize() {
        return downloadedBytes;
    }

    @Override
    public String getLocalPath() {
        return downloadTask == null ? "": downloadTask.f();
    }
}
