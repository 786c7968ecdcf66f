package com.nordenex.quwensdk.ui.impl;

import android.widget.ImageView;

import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.VideoPlayerView;

/**
 * What a card asks of the list showing it: whether the list scrolls (images then wait in a queue), which rows
 * are visible, and the list's video player.
 */
public interface DynamicItemCallback {

    /** 0 when the list is idle: images may load at once. */
    int getScrollState();

    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    /** Queues an image view (tag = position, content description = url) to load once scrolling stops; false if the queue is full. */
    boolean addPendingImage(ImageView imageView);

    VideoPlayerView getCurrentPlayer();
}
