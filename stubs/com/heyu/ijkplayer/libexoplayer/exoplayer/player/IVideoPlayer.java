// Stand-in for the video player library com.heyu.ijkplayer.libexoplayer.exoplayer (no registry serves it):
// the video player interface, here only its completion listener.
package com.heyu.ijkplayer.libexoplayer.exoplayer.player;

public interface IVideoPlayer {

	interface OnVideoCompletionListener {
		void onCompletion(IVideoPlayer player);
	}
}
