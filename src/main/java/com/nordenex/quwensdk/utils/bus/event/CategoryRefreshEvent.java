package com.nordenex.quwensdk.utils.bus.event;

/**
 * The user's categories changed: the tabs reload and the server gets the new order.
 */
public class CategoryRefreshEvent {
}
