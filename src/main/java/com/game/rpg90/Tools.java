package com.game.rpg90;

import java.util.Random;

public class Tools {

	static Random random = new Random();

	/** A random int from min to max, both ends included. */
	public static int GetRandom(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** A random float from min to max. */
	public static float GetRandom(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
