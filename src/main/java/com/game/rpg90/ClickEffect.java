package com.game.rpg90;

import com.game.angle.AngleSpriteLayout;
import com.peldanex.Effect;

/**
 * An effect of a pool (a track's hit, a miss text, a multiplier banner): all its animations
 * start together on ActivateAnim.
 */
public class ClickEffect extends Effect {

	/** 各阶段的帧偏移: frames added in the stages 1x, 2x, 4x, 8x, 16x */
	int[] jieduan;
	int frame;

	/**
	 * data is the head's jieduan list, the frame offset of each stage; n is the count of
	 * animations (addAnim 0 to n-1).
	 */
	public ClickEffect(AngleSpriteLayout layout, int[] data, int n) {
		super(layout, n);
		jieduan = data;
	}

	/**
	 * Starts all animations now. kind 0, 1, 2 (Perfect, Good, Bad) shows the frame set by
	 * setFrame plus kind, and a kind below 0 that frame alone; the stage's offset is added. A
	 * track of 0 to 2 puts the sprite at that track's judgement point; -1 leaves it where the
	 * animations put it.
	 */
	public void ActivateAnim(int kind, int track) {
		if (track >= 0) {
			sprite.mPosition.set(MyCanvas.pointO[track]);
		}
		int f = frame + (kind > 0 ? kind : 0);
		int stage = Integer.numberOfTrailingZeros(MyCanvas.jieduan);
		if (jieduan != null && stage < jieduan.length) {
			f += jieduan[stage];
		}
		sprite.setFrame(f);
		activateAll();
	}

	/** The first frame of the next activations, shown at once. */
	public void setFrame(int f) {
		frame = f;
		sprite.setFrame(f);
	}
}
