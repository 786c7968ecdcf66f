/*
 * Euclidean distance, e.g. from (0, 0) to (3, 4) gives 5.
 */
package com.jalvaza.launcher3d.util;

/**
 * Distance between two points.
 */
public class DistanceUtil {

	public static double distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
