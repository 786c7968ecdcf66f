/*
 * Points at a local preview file and opens it on demand. The caller gets a fresh stream on each
 * call and must close it.
 */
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

	/** 预览文件的输入流; 文件不在时为 null */
	public InputStream getInputStream() {
		try {
			return new FileInputStream(gifPath);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
