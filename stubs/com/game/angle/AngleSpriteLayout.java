/*
 * Stand-in for the 2D OpenGL engine (a renderer, not rebuilt): a sprite's size, texture crop,
 * frames and pivot, as plain data.
 */
package com.game.angle;

/**
 * Keeps a sprite's size, crop and frames, centres the pivot, and records the texture in a non-null
 * view's texture engine.
 */
public class AngleSpriteLayout {

	public int roWidth, roHeight;
	public String roTexture;
	public int roCropX, roCropY, roCropWidth, roCropHeight;
	public int roFrameCount = 1, roFrameColumns = 1;
	public AngleVector roPivot = new AngleVector();

	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, String texture, int textureAt,
			int cropX, int cropY, int cropWidth, int cropHeight) {
		roWidth = width;
		roHeight = height;
		roTexture = texture;
		roCropX = cropX;
		roCropY = cropY;
		roCropWidth = cropWidth;
		roCropHeight = cropHeight;
		roPivot.set(width / 2f, height / 2f);
		if (view != null) {
			view.mTextureEngine.textures.add(texture);
		}
	}

	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, String texture, int textureAt,
			int cropX, int cropY, int cropWidth, int cropHeight, int frameCount, int frameColumns) {
		this(view, width, height, texture, textureAt, cropX, cropY, cropWidth, cropHeight);
		roFrameCount = frameCount;
		roFrameColumns = frameColumns;
	}

	public void setPivot(float x, float y) {
		roPivot.set(x, y);
	}
}
