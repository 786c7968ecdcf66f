/*
 * Runs DownloadTask synchronously on the test thread with a listener that records each callback as
 * a string, so the whole sequence of events can be compared at once. One case creates the target
 * file first and expects a single complete with no start or progress; the other gives a name
 * containing "../" and expects only error code 2.
 */
package com.jalvaza.store.download;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new instance per test gives each test an empty event list.
	 */
	private final List<String> events = new ArrayList<String>();

	/**
	 * Each callback adds one short entry, and complete and error also record the file name or the
	 * code, so toString shows the exact order.
	 */
	private final DownloadListener2 listener = new DownloadListener2() {
		public void onStart(int progress) { events.add("start"); }
		public void onProgress(int progress, File file) { events.add("progress"); }
		public void onComplete(File file) { events.add("complete:" + file.getName()); }
		public void onError(int errorCode, int progress) { events.add("error:" + errorCode); }
		public void onCancel() { events.add("cancel"); }
	};

	@Test
	public void alreadyDownloadedFileCompletesWithoutDownloading() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		// The target name is the given name plus "." plus the extension: 7theme and brt give
		// 7theme.brt.
		new File(dir, "7theme.brt").createNewFile();
		DownloadTask task = new DownloadTask(null, listener, "http://api.themehub.example/none", dir, "7theme");
		task.setFileExtension("brt");
		task.run();
		assertEquals("[complete:7theme.brt]", events.toString());
	}

	@Test
	public void fileNameLeavingTheDirectoryIsRefused() throws Exception {
		String dir = tmp.newFolder("apps").getPath() + "/";
		// The folder ends in apps/, so ../evil would land next to it instead of inside.
		new DownloadTask(null, listener, "http://api.themehub.example/none", dir, "../evil").run();
		assertEquals("[error:2]", events.toString());
	}
}
