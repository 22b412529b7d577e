/*
 * Shows a looping series of loading texts from the load_ string array, white on a black
 * background, drawn by a background thread. surfaceCreated sets IsRun, resets the counter, reloads
 * the texts and starts the thread. surfaceDestroyed clears IsRun, so the thread's loop ends and it
 * releases the holder and texts.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorverel.music_en.R;

public class SPGameLoad extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	public int w, h;
	/**
	 * Number of frames each text stays on screen; the text index is counter / speed.
	 */
	public int speed = 5;
	SurfaceHolder mSurfaceHolder = null;
	boolean IsRun = false;
	public int counter, x, y;
	Paint paint;
	String[] loadTexts;

	public SPGameLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadTexts = context.getResources().getStringArray(R.array.load_);
		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(25);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		w = width;
		h = height;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		IsRun = true;
		// Reset so every new surface starts again at the first text; the last thread let go of
		// the holder and the texts.
		counter = 0;
		mSurfaceHolder = holder;
		loadTexts = getResources().getStringArray(R.array.load_);
		new Thread(this).start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		IsRun = false;
	}

	@Override
	public void run() {
		while (IsRun) {
			synchronized (mSurfaceHolder) {
				Canvas canvas = mSurfaceHolder.lockCanvas();
				// lockCanvas can return null when the surface is not ready, so that frame is
				// skipped rather than drawn.
				if (canvas != null) {
					drawing(canvas);
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
		loadTexts = null;
		mSurfaceHolder = null;
	}

	public void drawing(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.drawText(loadTexts[counter / speed], x + 20, y + 20, paint);
		counter = counter + 1;
		// Wraps after the last text. With 3 texts and speed 5, counter 15 gives index 3, which is
		// above 2, so counter returns to 0.
		if ((counter / speed) > (loadTexts.length - 1)) {
			counter = 0;
		}
	}

}
