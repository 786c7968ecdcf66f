package com.nordenex.base.network;

/**
 * Common base of the SDK's API clients.
 */
public abstract class AbstractApiClient<T> {
}
