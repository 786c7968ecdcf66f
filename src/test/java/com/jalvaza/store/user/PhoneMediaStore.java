package com.jalvaza.store.user;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store for the tests (authority "media"): keeps the image paths the app inserts and removes,
 * as a phone's media store does for an app built for API 22 (Robolectric's own fake refuses the "_data" column).
 */
public class PhoneMediaStore extends ContentProvider {

	public final List<String> images = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		images.add(values.getAsString("_data"));
		return Uri.withAppendedPath(uri, String.valueOf(images.size()));
	}

	/** The app deletes by "_data LIKE ?" with the file's path. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return images.remove(selectionArgs[0]) ? 1 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
