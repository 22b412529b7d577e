/*
 * Stand-in for the 2D OpenGL engine (a renderer, not rebuilt): a sprite with a rotation and a
 * flip, as plain data; draw renders nothing.
 */
package com.game.angle;

public class AngleRotatingSprite extends AngleSprite {

	public float mRotation;
	public boolean roFlipHorizontal, roFlipVertical;

	public AngleRotatingSprite(AngleSpriteLayout layout) {
		super(layout);
	}

	public AngleRotatingSprite(int x, int y, AngleSpriteLayout layout) {
		super(x, y, layout);
	}

	public void setFlip(boolean horizontal, boolean vertical) {
		roFlipHorizontal = horizontal;
		roFlipVertical = vertical;
	}
}
