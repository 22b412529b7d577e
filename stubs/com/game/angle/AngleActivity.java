/*
 * Stand-in for the 2D OpenGL engine's activity (a renderer, not rebuilt): holds the surface and
 * the UI that it drives.
 */
package com.game.angle;

import android.app.Activity;
import android.os.Bundle;

public class AngleActivity extends Activity {

	public AngleSurfaceView mGLSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new AngleSurfaceView(this);
	}

	public void setUI(AngleUI ui) {
		mGLSurfaceView.setUI(ui);
	}

	@Override
	public void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	@Override
	public void onPause() {
		mGLSurfaceView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mGLSurfaceView.onPause();
		AngleSurfaceView.mContext = null;
		super.onDestroy();
	}
}
