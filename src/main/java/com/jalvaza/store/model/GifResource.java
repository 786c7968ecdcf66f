package com.jalvaza.store.model;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 已下载到本地的 GIF / 视频预览
 */
public class GifResource {
	public String gifPath;
	public int format;

	public InputStream getInputStream() throws FileNotFoundException {
		return new FileInputStream(gifPath);
	}
}
