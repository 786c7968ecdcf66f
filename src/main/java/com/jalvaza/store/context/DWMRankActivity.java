/*
 * Fills the whole screen with one ranking fragment, chosen by the int extra "type": 1 gives
 * wallpapers, 2 live wallpapers and 3 themes. Any other value, including a missing extra (read as
 * 0), finishes the activity at once without showing anything.
 */
package com.jalvaza.store.context;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalvaza.store.context.fragment.LiveWallpaperRankFragment;
import com.jalvaza.store.context.fragment.ThemeRankFragment;
import com.jalvaza.store.context.fragment.WallpaperRankFragment;

public class DWMRankActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int type = getIntent().getIntExtra("type", 0);
		
		if (type == 1) {
			WallpaperRankFragment fragment = null;
			// After recreation, such as a rotation, the fragment manager restores the earlier
			// fragment, so a new one is added only when the content container is empty.
			if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
				fragment = new WallpaperRankFragment();
				
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			}
		} else if (type == 2) {
			LiveWallpaperRankFragment fragment = null;
			if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
				fragment = new LiveWallpaperRankFragment();
				
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			}
		} else if (type == 3) {
			ThemeRankFragment fragment = null;
			if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
				fragment = new ThemeRankFragment();
				
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			}
		} else {
			// This branch is also reached when the launching intent carries no "type" extra.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
