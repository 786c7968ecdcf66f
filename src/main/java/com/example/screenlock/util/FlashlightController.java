/*
 * Turns the camera flash torch on and off, keeping one Camera in a static field between calls.
 * toggleFlashlight holds the lock while it opens the camera if none is held. It then switches the
 * torch off and releases the camera if the torch is lit, or else sets torch mode and starts the
 * preview, leaving the camera open. Results go to the registered listener. isFlashlightOn and
 * releaseCamera read the same field without taking the lock.
 */
package com.example.screenlock.util;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.util.ToastHelper;

import java.util.List;

/**
 * 手电筒控制
 * 
 */
public class FlashlightController {
	/**
	 * Only one callback is kept; each setListener call replaces it, and every notification checks
	 * it for null.
	 */
	private static FlashCallback listener;
	/**
	 * After a successful toggle this is non-null only while the torch is lit.
	 */
	public static Camera camera;
	public  static final Object lock = new Object();
	public static void setListener(FlashCallback listener) {
		FlashlightController.listener = listener;
	}

	public static void toggleFlashlight(Context context) {
		synchronized (lock) {
			if (camera == null) {
				try {
					// Camera 0 is opened when the API level is above 8 and there are at least two
					// cameras. An open failure shows a toast, calls onError and returns.
					if (Build.VERSION.SDK_INT > 8
							&& Camera.getNumberOfCameras() >= 2) {
						camera = Camera.open(0);
					} else {
						camera = Camera.open();
					}
				} catch (Exception e) {
					ToastHelper.show(context, "相机正由其他程序使用中...");
					if (listener != null) {
						listener.onError();
					}
					return;
				}
			}
			if (camera != null) {
				try {
					// A reconnect failure calls onError, but the method still goes on to read the
					// parameters.
					camera.reconnect();
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onError();
					}
				}
				Parameters parameters = camera.getParameters();
				if (parameters != null) {
					List<String> flashModes = parameters.getSupportedFlashModes();
					// Torch already on: turn it off
					if (Parameters.FLASH_MODE_TORCH.equals(parameters
							.getFlashMode())) {
						// OFF
						parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						// Releasing the camera and clearing the field lets the next toggle open it
						// again.
						camera.release();
						camera = null;
						if (listener != null) {
							listener.onTorchOff();
						}
						return;
					}
					// ON
					try {
						if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
							parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
							camera.setParameters(parameters);
							camera.startPreview();
							Logger.log("flash state --- >" + listener);
							if (listener != null) {
								listener.onTorchOn();
							}
						} else {
							ToastHelper.show(context, "您的手机不支持手电筒功能！");
							camera.release();
							camera = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						camera.release();
						camera = null;
						if (listener != null) {
							listener.onError();
						}
					}

				} else {
					ToastHelper.show(context, "您的手机不支持手电筒功能！");
					camera.release();
					camera = null;
				}
			} else {
				ToastHelper.show(context, "您的手机不支持手电筒功能！");
				camera = null;
			}
		}
	}

	/**
	 * Returns false when the camera or its parameters are null, or when any exception is thrown.
	 */
	public static boolean isFlashlightOn(Context context) {
		boolean isOn = false;
		try {
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				if (parameters != null) {
					if (Parameters.FLASH_MODE_TORCH.equals(parameters
							.getFlashMode())) {
						isOn = true;
					} else {
						isOn = false;
					}
				}
			}
		} catch (Exception e) {
		}
		return isOn;

	}

	public static void releaseCamera(Context context) {
		if (isFlashlightOn(context)) {
			try {
				camera.release();
				camera = null;
			} catch (Exception e) {
			}
		}
	}

	public interface FlashCallback {
		void onTorchOn();

		void onError();

		void onTorchOff();
	}

}
