package com.nordenex.quwensdk.utils.bus.event;

/**
 * Carries a piece of content to the feed.
 */
public class ContentEvent {

    private Object content;

    public ContentEvent(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
