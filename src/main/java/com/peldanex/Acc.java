package com.peldanex;

import com.game.angle.AngleVector;
import com.game.rpg90.MyCanvas;

/**
 * Motion over one frame: t is MyCanvas.step, the frame's seconds. A speed and an acceleration
 * give the way covered in the frame, s = v*t + a*t*t/2, and the speed gained, a*t.
 */
public class Acc {

	/** Puts the frame's way into offset and advances speed by the frame. */
	public static void Motion(AngleVector offset, AngleVector acc, AngleVector speed) {
		offset.mX = getOffset(acc.mX, speed.mX);
		offset.mY = getOffset(acc.mY, speed.mY);
		speed.mX += getNowSpeed(acc.mX);
		speed.mY += getNowSpeed(acc.mY);
	}

	/** The way covered in this frame from speed under acc. */
	public static float getOffset(float acc, float speed) {
		return speed * MyCanvas.step + acc * MyCanvas.step * MyCanvas.step / 2;
	}

	/** The speed gained in this frame under acc. */
	public static float getNowSpeed(float acc) {
		return acc * MyCanvas.step;
	}
}
