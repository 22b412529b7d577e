/*
 * Single-pointer touch routing. While playing, a press places a note and a release ends it, both
 * under pointer id 0. When paused, the raw action and position go to pauseTouch.
 */
package com.brinelin;

import android.view.MotionEvent;

/**
 * Single-touch variant, used below API 8.
 */
public class LowMyCanvas extends MyCanvas {

	public LowMyCanvas(EditActivity ea) {
		super(ea);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isPlaying) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDown((int) event.getX(), 0);
				break;
			case MotionEvent.ACTION_UP:
				touchUp(0);
				break;
			}
		} else {
			pauseTouch(event.getAction(), (int) event.getX(), event.getY());
		}
		return true;
	}
}
