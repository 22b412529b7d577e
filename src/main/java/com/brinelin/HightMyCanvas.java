/*
 * Routes touches to the chart. While playing, each finger going down or up places or releases a
 * note under its own pointer id. When paused, the action and the x and y of the first pointer go
 * to pauseTouch.
 */
package com.brinelin;

import android.view.MotionEvent;

/**
 * Multi-touch variant, used from API 8 on: each finger places its own note.
 */
public class HightMyCanvas extends MyCanvas {

	public HightMyCanvas(EditActivity ea) {
		super(ea);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isPlaying) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// getActionIndex picks the pointer that changed, so a second finger landing is
				// read at its own position and not at the first finger's.
				TouchIndex = event.getActionIndex();
				touchDown((int) event.getX(TouchIndex), event.getPointerId(TouchIndex));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				TouchIndex = event.getActionIndex();
				touchUp(event.getPointerId(TouchIndex));
				break;
			}
		} else {
			pauseTouch(event.getActionMasked(), (int) event.getX(), event.getY());
		}
		return true;
	}
}
