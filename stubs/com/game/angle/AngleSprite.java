/*
 * Stand-in for the 2D OpenGL engine (a renderer, not rebuilt): a sprite's position, scale,
 * alpha, colour and frame, as plain data; draw renders nothing.
 */
package com.game.angle;

import javax.microedition.khronos.opengles.GL10;

public class AngleSprite {

	public AngleSpriteLayout roLayout;
	public AngleVector mPosition = new AngleVector();
	public AngleVector mScale = new AngleVector(1, 1);
	public float mAlpha = 1, mRed = 1, mGreen = 1, mBlue = 1;
	public int roFrame;

	public AngleSprite(AngleSpriteLayout layout) {
		roLayout = layout;
	}

	public AngleSprite(int x, int y, AngleSpriteLayout layout) {
		this(layout);
		mPosition.set(x, y);
	}

	/** Frames outside the layout's count are kept out. */
	public void setFrame(int frame) {
		if (frame >= 0 && frame < roLayout.roFrameCount) {
			roFrame = frame;
		}
	}

	public void setLayout(AngleSpriteLayout layout) {
		roLayout = layout;
	}

	public void draw(GL10 gl) {
	}
}
