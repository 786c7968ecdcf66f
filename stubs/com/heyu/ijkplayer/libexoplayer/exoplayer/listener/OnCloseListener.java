// Stand-in for the video player library com.heyu.ijkplayer.libexoplayer.exoplayer (no registry serves it):
// told when the player's back button closes it.
package com.heyu.ijkplayer.libexoplayer.exoplayer.listener;

public interface OnCloseListener {

	void onClose();
}
