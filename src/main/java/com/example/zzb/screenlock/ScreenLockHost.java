package com.example.zzb.screenlock;

/**
 * An activity hosting the password fragments; they hand it a callback.
 */
public interface ScreenLockHost {

	interface Callback {
	}

	void setCallback(Callback callback);
}
