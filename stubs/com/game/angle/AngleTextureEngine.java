/*
 * Stand-in for the 2D OpenGL engine (a renderer, not rebuilt): keeps the texture paths that the
 * layouts name; loading uploads nothing.
 */
package com.game.angle;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class AngleTextureEngine {

	public final Set<String> textures = new LinkedHashSet<String>();

	public void loadTextures(GL10 gl) {
	}
}
