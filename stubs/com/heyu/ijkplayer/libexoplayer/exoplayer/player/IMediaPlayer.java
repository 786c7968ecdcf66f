// Stand-in for the video player library com.heyu.ijkplayer.libexoplayer.exoplayer (no registry serves it):
// the media player interface, here only its completion listener.
package com.heyu.ijkplayer.libexoplayer.exoplayer.player;

public interface IMediaPlayer {

	interface OnVideoCompletionListener {
		void onCompletion(IMediaPlayer player);
	}
}
