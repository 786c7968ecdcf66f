/*
 * Glide model loader that downloads a URL string with HttpURLConnection, keeps the whole body in
 * memory, and sends a progress message after each chunk read. Glide asks for one fetcher per
 * request and calls loadData off the main thread, while cancel may come from another thread, hence
 * the volatile flag. The returned stream is an in-memory copy, so the connection can be closed
 * before Glide decodes it.
 */
package com.nordenex.quwensdk.utils.glide.progress;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Glide stream loader for image URLs that reports the download's progress to a Handler:
 * message what=1, arg1 = bytes read, arg2 = total bytes.
 */
public class ProgressModelLoaderFactory implements StreamModelLoader<String> {

    private final Handler handler;

    public ProgressModelLoaderFactory(Handler handler) {
        this.handler = handler;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private volatile boolean cancelled;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(model).openConnection();
                try {
                    // This is -1 when the server sends no length; then no progress messages are
                    // sent at all.
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read = 0;
                    int n;
                    // The flag is checked before each read, so a cancelled load stops after the
                    // current chunk. It then throws, so Glide never decodes a partial image.
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        if (total > 0 && handler != null) {
                            // Example: a 20000-byte body read in full 8192-byte chunks sends
                            // (8192, 20000), (16384, 20000) and (20000, 20000). Shorter reads send
                            // more messages.
                            Message msg = handler.obtainMessage(1, read, total);
                            handler.sendMessage(msg);
                        }
                    }
                    in.close();
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    return new ByteArrayInputStream(out.toByteArray());
                } finally {
                    // The connection is released on failure and on cancel too.
                    connection.disconnect();
                }
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // The URL string is the cache key, so two different URLs for the same image are
                // cached separately.
                return model;
            }

            @Override
            public void cancel() {
                cancelled = true;
            }
        };
    }
}
