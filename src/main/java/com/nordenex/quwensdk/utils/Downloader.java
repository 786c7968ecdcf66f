/*
 * Streams the body of an HTTP GET response into a file on OkHttp's background thread and reports
 * through a callback. One lazily created instance owns the OkHttpClient that every download
 * shares. download builds the request and enqueues it. The anonymous Callback copies the body in 2
 * KB chunks and reports progress at most once per second. It then calls onCompleted, or onFail on
 * a transport error, a non-2xx code or a write error, and closes both streams on every path.
 */
package com.nordenex.quwensdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader {
    private static Downloader instance;
    private OkHttpClient client;

    private Downloader() {
        client = new OkHttpClient();
    }

    /**
     * Synchronized so two threads racing on the first call cannot each create an instance with its
     * own client.
     */
    public synchronized static Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    public interface DownloadCallback {
        void onProgress(int status);
        void onCompleted();
        void onFail(Exception e);
    }

    /**
     * Returns at once, and the callbacks run later on OkHttp's dispatcher thread, not on the
     * caller's; callback may be null.
     */
    public void download(final File targetFlie, String url, final DownloadCallback callback){
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            private long lastProgressTime;

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Starting the clock when the response arrives means the first progress report
                // comes only after more than a second of copying, so a fast download may reach
                // onCompleted with no progress call.
                lastProgressTime = System.currentTimeMillis();
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    if (!response.isSuccessful()) {
                        // The body is closed here because inputStream is not yet set, so the
                        // finally block would not release it.
                        response.body().close();
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    final int BUFFER_SIZE = 2 * 1024;
                    byte[] buffer = new byte[BUFFER_SIZE];

                    inputStream = response.body().byteStream();
                    long totalSize = response.body().contentLength();
                    int readBuffer;
                    long current = 0;

                    fileOutputStream = new FileOutputStream(targetFlie);

                    while ((readBuffer = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readBuffer);
                        current += readBuffer;
                        long curTime = System.currentTimeMillis();

                        // report progress at most once per second
                        if (curTime - lastProgressTime > 1000) {
                            lastProgressTime = curTime;
                            if (callback != null) {
                                // Gives the percentage of bytes copied so far; for example, 512000
                                // of 2048000 bytes gives 25.
                                callback.onProgress((int) (current * 1.0f / totalSize * 100));
                            }
                        }
                    }

                    fileOutputStream.flush();

                    if (callback != null) {
                        callback.onCompleted();
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }

                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        });
    }
}
