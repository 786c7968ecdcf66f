package com.nordenex.quwensdk.utils.bus.event;

/**
 * Asks the category tabs to show the category tagClass (adding a tab named name if it is not there).
 */
public class TabChangeEvent {
    public String tagClass;
    public String name;
}
