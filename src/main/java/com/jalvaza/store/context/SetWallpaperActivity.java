/*
 * Starts ShowWallpaperFragmentActivty and closes itself at once, so it never shows any UI of its
 * own.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.plugin.wvHandler;

public class SetWallpaperActivity extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(SetWallpaperActivity.this,
				ShowWallpaperFragmentActivty.class);
		startActivity(intent);
		// Finishing right after starting the next screen removes this activity from the back
		// stack, so going back from that screen skips it.
		finish();
	}


	@Override
	public void onBackPressed() { // 插件
		wvHandler.handleBackPressed(this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
