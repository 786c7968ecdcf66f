package com.jalvaza.launcher3d.util;

import java.util.Random;

/**
 * Random numbers in a range.
 */
public class RandomUtil {

	private static final Random random = new Random();

	/** A float in [min, max). */
	public static float random(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/** An int in [min, max). */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min);
	}
}
