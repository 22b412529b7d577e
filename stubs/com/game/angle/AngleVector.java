/*
 * Stand-in for the 2D OpenGL engine (a renderer, not rebuilt): a plain 2D vector.
 */
package com.game.angle;

public class AngleVector {

	public float mX, mY;

	public AngleVector() {
	}

	public AngleVector(float x, float y) {
		mX = x;
		mY = y;
	}

	public void set(float x, float y) {
		mX = x;
		mY = y;
	}

	public void set(AngleVector v) {
		set(v.mX, v.mY);
	}

	public void add(AngleVector v) {
		mX += v.mX;
		mY += v.mY;
	}

	public void mul(float f) {
		mX *= f;
		mY *= f;
	}
}
