/*
 * Stand-in for the 2D OpenGL engine (a renderer, not rebuilt): the screen that the surface
 * drives with step() and draw() each frame and hands touches to.
 */
package com.game.angle;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class AngleUI {

	public AngleActivity mActivity;

	public AngleUI(AngleActivity activity) {
		mActivity = activity;
	}

	public void step() {
	}

	public void draw(GL10 gl) {
	}

	public void onDeactivate() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
