package com.peldanex;

import com.dorverel.music_en.R;
import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleSpriteLayout;
import com.game.rpg90.MyCanvas;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sprite with its animations. Started animations stay in AliveAnimList until they end; run
 * drives them and draw shows the sprite while one of them has begun.
 */
public class Effect {

	public AngleRotatingSprite sprite;
	public Vector<Anim> AliveAnimList = new Vector<Anim>(4);
	protected Anim[] anims;

	/** n is the count of animations that addAnim fills. */
	public Effect(AngleSpriteLayout layout, int n) {
		sprite = new AngleRotatingSprite(layout);
		anims = new Anim[n];
	}

	/** Animation k (0 to n-1) of this effect, built from an anim block. */
	public void addAnim(Hash hash, int k) {
		anims[k] = createAnim(hash, sprite);
		anims[k].ID = k;
	}

	/**
	 * Builds the animation that the block's type names (Anim.T_MOVE to T_Frame) on sp. Keys left
	 * out keep the Anim defaults; f_data lists pairs of frame plus 1 and hold time.
	 */
	private static Anim createAnim(Hash hs, AngleRotatingSprite sp) {
		int type = readInt(hs, R.string.an_type, Anim.T_MOVE);
		Anim a;
		if (type == Anim.T_SCALE) {
			AnimScale s = new AnimScale(sp, type);
			s.fromXScale = readFloat(hs, R.string.an_s_fromX, s.fromXScale);
			s.fromYScale = readFloat(hs, R.string.an_s_fromY, s.fromYScale);
			s.toXScale = readFloat(hs, R.string.an_s_toX, s.toXScale);
			s.toYScale = readFloat(hs, R.string.an_s_toY, s.toYScale);
			a = s;
		} else if (type == Anim.T_ROTATE) {
			AnimRotate r = new AnimRotate(sp, type);
			r.fromDegrees = readFloat(hs, R.string.an_r_from, r.fromDegrees);
			r.toDegrees = readFloat(hs, R.string.an_r_to, r.toDegrees);
			a = r;
		} else if (type == Anim.T_ALPHA) {
			AnimAlpha al = new AnimAlpha(sp, type);
			al.fromAlpha = readFloat(hs, R.string.an_a_from, al.fromAlpha);
			al.toAlpha = readFloat(hs, R.string.an_a_to, al.toAlpha);
			a = al;
		} else if (type == Anim.T_COLOR) {
			AnimColor c = new AnimColor(sp, type);
			c.fromRed = readFloat(hs, R.string.an_c_fromRed, c.fromRed);
			c.fromGreen = readFloat(hs, R.string.an_c_fromGreen, c.fromGreen);
			c.fromBlue = readFloat(hs, R.string.an_c_fromBlue, c.fromBlue);
			c.toRed = readFloat(hs, R.string.an_c_toRed, c.toRed);
			c.toGreen = readFloat(hs, R.string.an_c_toGreen, c.toGreen);
			c.toBlue = readFloat(hs, R.string.an_c_toBlue, c.toBlue);
			a = c;
		} else if (type == Anim.T_Frame) {
			AnimFrame f = new AnimFrame(sp, type);
			int[] d = hs.readInt1Array(R.string.an_f_data);
			if (d != null) {
				f.FrameData = new int[d.length / 2][];
				for (int i = 0; i < f.FrameData.length; i++) {
					f.FrameData[i] = new int[] { d[i * 2], d[i * 2 + 1] };
				}
			}
			a = f;
		} else {
			AnimTrans t = new AnimTrans(sp, type);
			t.fromX = readFloat(hs, R.string.an_m_fromX, t.fromX);
			t.fromY = readFloat(hs, R.string.an_m_fromY, t.fromY);
			t.toX = readFloat(hs, R.string.an_m_toX, t.toX);
			t.toY = readFloat(hs, R.string.an_m_toY, t.toY);
			a = t;
		}
		a.startType = readInt(hs, R.string.an_starttype, a.startType);
		a.startTime = readInt(hs, R.string.an_starttime, a.startTime);
		a.startOffset = readInt(hs, R.string.an_startoffset, a.startOffset);
		a.startData = hs.readFloat1Array(R.string.an_fujiadata);
		a.duration = readInt(hs, R.string.an_duration, a.duration);
		a.repeat = readInt(hs, R.string.an_repeat, a.repeat);
		a.endTime = readInt(hs, R.string.an_endtime, a.endTime);
		a.AccType = readInt(hs, R.string.an_acctype, a.AccType);
		a.repeatType = readInt(hs, R.string.an_movetype, a.repeatType);
		a.posType = readInt(hs, R.string.an_posittype, a.posType);
		a.posData = hs.readFloat1Array(R.string.an_positdata);
		a.IsOverReset = readInt(hs, R.string.an_isoverreset, 0) == 1;
		a.Delay_removed = readInt(hs, R.string.an_delay_removed, a.Delay_removed);
		return a;
	}

	private static int readInt(Hash hs, int id, int def) {
		int[] v = hs.readInt1Array(id);
		return v != null && v.length > 0 ? v[0] : def;
	}

	private static float readFloat(Hash hs, int id, float def) {
		float[] v = hs.readFloat1Array(id);
		return v != null && v.length > 0 ? v[0] : def;
	}

	/** (Re)starts animation a as from startTime; its setup runs again on its next run. */
	protected void activate(Anim a, int startTime) {
		a.startTime = startTime;
		a.activated = false;
		if (!AliveAnimList.contains(a)) {
			AliveAnimList.add(a);
		}
	}

	/** Starts every animation, now. */
	protected void activateAll() {
		for (int i = 0; i < anims.length; i++) {
			if (anims[i] != null) {
				activate(anims[i], MyCanvas.curMediaTime);
			}
		}
	}

	/**
	 * Starts, now, the animations of startType whose start data (fujiadata) lists zhi; without
	 * start data any zhi starts them. A running one starts over, except one of
	 * StartType_JieDuan_ZiDongJiHuo, which only starts again once it has ended.
	 */
	public void startAnim(int startType, int zhi) {
		for (int i = 0; i < anims.length; i++) {
			Anim a = anims[i];
			if (a == null || a.startType != startType) {
				continue;
			}
			if (startType == Anim.StartType_JieDuan_ZiDongJiHuo && AliveAnimList.contains(a)) {
				continue;
			}
			boolean has = a.startData == null;
			for (int k = 0; !has && k < a.startData.length; k++) {
				has = a.startData[k] == zhi;
			}
			if (has) {
				activate(a, MyCanvas.curMediaTime);
			}
		}
	}

	/**
	 * Stops everything and arms again the StartType_TIME animations at their own start time in
	 * the song.
	 */
	public void reset() {
		AliveAnimList.clear();
		for (int i = 0; i < anims.length; i++) {
			if (anims[i] != null && anims[i].startType == Anim.StartType_TIME) {
				activate(anims[i], anims[i].startTime);
			}
		}
	}

	/** Drives the alive animations and drops those that have ended. */
	public void run() {
		for (int i = AliveAnimList.size() - 1; i >= 0; i--) {
			if (!AliveAnimList.elementAt(i).run()) {
				AliveAnimList.removeElementAt(i);
			}
		}
	}

	public void draw(GL10 gl) {
		for (int i = 0; i < AliveAnimList.size(); i++) {
			Anim a = AliveAnimList.elementAt(i);
			if (a.startTime + a.startOffset <= MyCanvas.curMediaTime) {
				sprite.draw(gl);
				return;
			}
		}
	}

	public void clear() {
		AliveAnimList.clear();
	}
}
