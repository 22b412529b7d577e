package com.game.rpg90;

import com.dorverel.music_en.R;
import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleSprite;
import com.game.angle.AngleSpriteLayout;
import com.game.angle.AngleVector;
import com.peldanex.Anim;
import com.peldanex.Effect;
import com.peldanex.Hash;
import com.peldanex.ReadEffectTxt;
import com.ui.SPTools;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The theme's play field, read from theme/theme&lt;musicType&gt;.txt: the head's set_type gives
 * the track colour type and the track shape type; each item block (set_name back, track, line,
 * note, link) gives a sprite layout by its bitmapname and bitmapdata, the click item names its
 * effect text (set_effect); each set block names the effect text of a theme effect, whose
 * animations start by their start type (time, a hit note's effID, a stage change, a game
 * condition, a stage held).
 */
public class ThemeLayout {

	MyCanvas mc;
	AngleSprite back, line;
	AngleRotatingSprite[] track;
	AngleSpriteLayout layout_ball, layout_link;
	Vector<Effect> themeEffect = new Vector<Effect>();
	int recJieduan;

	public ThemeLayout(MyCanvas mc) {
		this.mc = mc;
		ReadEffectTxt ret = new ReadEffectTxt(mc.MTactivity);
		ret.loadAssets("theme/theme" + mc.MTactivity.SPMM.musicType + ".txt");
		int[] type = ret.getChild(R.string.ha_head).readInt1Array(R.string.re_set_type);
		MyCanvas.trackColorType = type[0];
		MyCanvas.trackZType = type[1];

		// 轨道: the tracks run down the middle of the three lanes (equal thirds of the width) from
		// SH/8 to the judgement points at 4/5 of the height; slanted tracks start close together.
		int topY = MusicTap.SH / 8;
		int oY = MusicTap.SH * 4 / 5;
		MyCanvas.PointXY = new AngleVector(MusicTap.SW / 2, topY);
		MyCanvas.pointS = new AngleVector[3];
		MyCanvas.pointO = new AngleVector[3];
		for (int i = 0; i < 3; i++) {
			float x = MusicTap.SW * (2 * i + 1) / 6f;
			MyCanvas.pointO[i] = new AngleVector(x, oY);
			if (MyCanvas.trackZType == MyCanvas.track_qingxie) {
				MyCanvas.pointS[i] = new AngleVector(MusicTap.SW / 2f + (i - 1) * MusicTap.SW / 12f, topY);
			} else {
				MyCanvas.pointS[i] = new AngleVector(x, topY);
			}
		}

		Hash hash;
		for (int i = 0; (hash = ret.getChild(R.string.ha_item, i)) != null; i++) {
			String name = hash.readString(R.string.re_set_name);
			if (name.equals("back")) {
				back = new AngleSprite(getLayout(hash));
				back.mScale.set(MusicTap.SW / (float) back.roLayout.roWidth, MusicTap.SH
						/ (float) back.roLayout.roHeight);
			} else if (name.equals("line")) {
				line = new AngleSprite(0, oY, getLayout(hash));
				line.mScale.set(MusicTap.SW / (float) line.roLayout.roWidth, 1);
			} else if (name.equals("track")) {
				// Each track sprite stands on its judgement point, turned and stretched to reach its
				// spawn point.
				track = new AngleRotatingSprite[3];
				AngleSpriteLayout layout = getLayout(hash);
				for (int k = 0; k < track.length; k++) {
					float dx = MyCanvas.pointO[k].mX - MyCanvas.pointS[k].mX;
					float dy = MyCanvas.pointO[k].mY - MyCanvas.pointS[k].mY;
					track[k] = new AngleRotatingSprite(layout);
					track[k].mPosition.set(MyCanvas.pointO[k]);
					track[k].mRotation = 90 - (float) Math.toDegrees(Math.atan2(dy, dx));
					track[k].mScale.set(1, (float) Math.sqrt(dx * dx + dy * dy) / layout.roHeight);
				}
			} else if (name.equals("note")) {
				layout_ball = getLayout(hash);
			} else if (name.equals("link")) {
				layout_link = getLayout(hash);
			} else if (name.equals("click")) {
				// 点击效果: one a track; with effects off (SPTools.IsTeXiao) they never start
				ReadEffectTxt click = read(hash.readString(R.string.re_set_effect));
				Hash head = click.getChild(R.string.ha_head);
				AngleSpriteLayout layout = getLayout(head);
				int[] data = head.readInt1Array(R.string.re_jieduan);
				mc.spriteClickEffect = new ClickEffect[3];
				for (int k = 0; k < mc.spriteClickEffect.length; k++) {
					mc.spriteClickEffect[k] = new ClickEffect(layout, data, click.getSize() - 1) {
						@Override
						public void ActivateAnim(int kind, int track) {
							if (SPTools.IsTeXiao) {
								super.ActivateAnim(kind, track);
							}
						}
					};
					addAnims(mc.spriteClickEffect[k], click);
				}
			}
		}

		// 主题效果
		for (int i = 0; (hash = ret.getChild(R.string.ha_set, i)) != null; i++) {
			ReadEffectTxt set = read(hash.readString(R.string.re_set_effect));
			Effect effect = new Effect(getLayout(set.getChild(R.string.ha_head)), set.getSize() - 1);
			addAnims(effect, set);
			effect.reset();
			themeEffect.add(effect);
		}
		ret.clear();
		recJieduan = 1;

		// The chart needs pointS and pointO, for the links of long notes.
		mc.setNoteV(mc.MTactivity.loadFile(mc.MTactivity.SPMM, layout_ball, layout_link));
	}

	private ReadEffectTxt read(String path) {
		ReadEffectTxt ret = new ReadEffectTxt(mc.MTactivity);
		ret.loadAssets(path);
		return ret;
	}

	/** Animations 0 to getSize()-2 of an effect text: the blocks after its head. */
	private void addAnims(Effect effect, ReadEffectTxt ret) {
		for (int k = 0; k < ret.getSize() - 1; k++) {
			effect.addAnim(ret.getChild(R.string.ha_anim, k), k);
		}
	}

	/** bitmapdata: width, height, crop x, y, width, height, frame count, columns, pivot x, y. */
	private AngleSpriteLayout getLayout(Hash hs) {
		return mc.getAngleSpriteLayout(hs, 1, null);
	}

	/**
	 * Starts the theme effects by this frame's hits (QiuID: the effID hit on each track, 0 none),
	 * the game condition (TiaoJianID, taken here) and the stage (jieduan), then drives them.
	 */
	public void run() {
		for (int i = 0; SPTools.IsTeXiao && i < themeEffect.size(); i++) {
			Effect effect = themeEffect.elementAt(i);
			for (int k = 0; k < mc.QiuID.length; k++) {
				if (mc.QiuID[k] != 0) {
					effect.startAnim(Anim.StartType_ChuPengID, mc.QiuID[k]);
				}
			}
			if (mc.TiaoJianID != 0) {
				effect.startAnim(Anim.StartType_GameTiaoJian, mc.TiaoJianID);
			}
			if (MyCanvas.jieduan != recJieduan) {
				effect.startAnim(Anim.StartType_JieDuan_ChuFa, MyCanvas.jieduan);
			}
			effect.startAnim(Anim.StartType_JieDuan_ZiDongJiHuo, MyCanvas.jieduan);
			effect.run();
		}
		mc.TiaoJianID = 0;
		recJieduan = MyCanvas.jieduan;
	}

	public void draw(GL10 gl) {
		back.draw(gl);
		for (int i = 0; i < track.length; i++) {
			track[i].draw(gl);
		}
		line.draw(gl);
		for (int i = 0; SPTools.IsTeXiao && i < themeEffect.size(); i++) {
			themeEffect.elementAt(i).draw(gl);
		}
		// Newest first, so the oldest, nearest the line, comes on top.
		for (int i = 0; i < mc.aliveNoteV.size(); i++) {
			mc.aliveNoteV.elementAt(i).draw(gl);
		}
		for (int i = 0; i < mc.spriteClickEffect.length; i++) {
			mc.spriteClickEffect[i].draw(gl);
		}
	}

	/** A restart: the chart is read again, so every note plays anew, and the effects start over. */
	public void reset() {
		mc.setNoteV(mc.MTactivity.loadFile(mc.MTactivity.SPMM, layout_ball, layout_link));
		for (int i = 0; i < themeEffect.size(); i++) {
			themeEffect.elementAt(i).reset();
		}
		for (int i = 0; i < mc.spriteClickEffect.length; i++) {
			mc.spriteClickEffect[i].clear();
		}
		mc.TiaoJianID = 0;
		recJieduan = 1;
	}

	public void clear() {
		for (int i = 0; i < themeEffect.size(); i++) {
			themeEffect.elementAt(i).clear();
		}
		themeEffect.clear();
		back = null;
		line = null;
		track = null;
		layout_ball = null;
		layout_link = null;
	}
}
