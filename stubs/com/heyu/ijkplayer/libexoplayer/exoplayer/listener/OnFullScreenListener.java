// Stand-in for the video player library com.heyu.ijkplayer.libexoplayer.exoplayer (no registry serves it):
// told when the player's full-screen button is pressed.
package com.heyu.ijkplayer.libexoplayer.exoplayer.listener;

public interface OnFullScreenListener {

	void fullScreen();
}
