// Stand-in for the video player library com.heyu.ijkplayer.libexoplayer.exoplayer (no registry serves it):
// told when the player's menu (share) button is pressed. The callers override this one callback under two names, so
// both are default methods and the player calls both.
package com.heyu.ijkplayer.libexoplayer.exoplayer.listener;

public interface OnVideoStateListener {

	default void onShareRequested() {
	}

	default void onStateChanged() {
	}
}
