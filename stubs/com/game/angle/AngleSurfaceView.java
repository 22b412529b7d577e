/*
 * Stand-in for the 2D OpenGL engine's surface (a renderer, not rebuilt): a View that, while its
 * activity is resumed, calls the UI's step() then draw() about every 16 ms on the main looper,
 * and hands touches to the UI. It renders nothing.
 */
package com.game.angle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class AngleSurfaceView extends View {

	/** Set while a game screen lives, null once it is destroyed. */
	public static Context mContext;
	public AngleTextureEngine mTextureEngine = new AngleTextureEngine();
	AngleUI mUI;
	boolean running;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (running) {
				if (mUI != null) {
					mUI.step();
					mUI.draw(null);
				}
				postDelayed(this, 16);
			}
		}
	};

	public AngleSurfaceView(Context context) {
		super(context);
		mContext = context;
	}

	void setUI(AngleUI ui) {
		if (mUI != null && mUI != ui) {
			mUI.onDeactivate();
		}
		mUI = ui;
	}

	void onResume() {
		if (!running) {
			running = true;
			post(frame);
		}
	}

	void onPause() {
		running = false;
		removeCallbacks(frame);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUI != null && mUI.onTouchEvent(event);
	}
}
