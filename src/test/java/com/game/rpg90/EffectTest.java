package com.game.rpg90;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorverel.music_en.R;
import com.game.angle.AngleSpriteLayout;
import com.game.angle.AngleVector;
import com.peldanex.Acc;
import com.peldanex.Anim;
import com.peldanex.AnimAlpha;
import com.peldanex.AnimColor;
import com.peldanex.AnimFrame;
import com.peldanex.AnimRotate;
import com.peldanex.AnimScale;
import com.peldanex.AnimTrans;
import com.peldanex.Effect;
import com.peldanex.Hash;
import com.peldanex.ReadEffectTxt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The effect text format (com.peldanex.ReadEffectTxt and Hash), the effects built from it and
 * driven by song time (Effect, ClickEffect, Acc) and the digit sprites of Number.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectTest {

	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		MyCanvas.curMediaTime = 1000;
		MyCanvas.step = 0;
		MyCanvas.jieduan = 1;
		MyCanvas.pointO = new AngleVector[] { new AngleVector(40, 380), new AngleVector(120, 380), new AngleVector(200, 380) };
		MyCanvas.PointXY = new AngleVector(120, 60);
	}

	ReadEffectTxt read(String path) {
		ReadEffectTxt ret = new ReadEffectTxt(ctx);
		ret.loadAssets(path);
		return ret;
	}

	static AngleSpriteLayout layout(Hash head) {
		int[] d = head.readInt1Array(R.string.hd_bitmapdata);
		return new AngleSpriteLayout(null, d[0], d[1], head.readString(R.string.hd_bitmapname), 1, d[2], d[3], d[4], d[5], d[6], d[7]);
	}

	/** A pooled effect as MyCanvas and ThemeLayout build it: the head, then every anim block. */
	ClickEffect click(String path) {
		ReadEffectTxt ret = read(path);
		Hash head = ret.getChild(R.string.ha_head);
		ClickEffect e = new ClickEffect(layout(head), head.readInt1Array(R.string.re_jieduan), ret.getSize() - 1);
		for (int k = 0; k < ret.getSize() - 1; k++) {
			e.addAnim(ret.getChild(R.string.ha_anim, k), k);
		}
		return e;
	}

	/** n frames of ms each: the song clock and the frame's seconds move, then the effect runs. */
	static void frames(Effect e, int n, int ms) {
		for (int i = 0; i < n; i++) {
			MyCanvas.step = ms / 1000f;
			MyCanvas.curMediaTime += ms;
			e.run();
		}
	}

	static List<Integer> alive(Effect e) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Anim a : e.AliveAnimList) {
			ids.add(a.ID);
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void effectTextGivesBlocksKeysArraysAndTheKthChild() {
		ReadEffectTxt ret = read("ui/ui/pro.txt");
		// head plus three anims; comments and blank lines are no blocks
		assertEquals(4, ret.getSize());
		Hash head = ret.getChild(R.string.ha_head);
		assertEquals("ui/ui/pro.png", head.readString(R.string.hd_bitmapname));
		assertArrayEquals(new int[] { 128, 48, 0, 0, 128, 48, 4, 4, 0, 0 }, head.readInt1Array(R.string.hd_bitmapdata));
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, head.readInt1Array(R.string.re_jieduan));
		// a key the block lacks, and a key of another block, read as null
		assertNull(head.readString(R.string.an_type));
		assertNull(head.readInt1Array(R.string.an_duration));
		// the k-th block of a name, counted among that name only; past the last there is none
		assertEquals("2", ret.getChild(R.string.ha_anim).readString(R.string.an_type));
		assertEquals("3", ret.getChild(R.string.ha_anim, 1).readString(R.string.an_type));
		assertArrayEquals(new int[] { 600 }, ret.getChild(R.string.ha_anim, 2).readInt1Array(R.string.an_startoffset));
		assertNull(ret.getChild(R.string.ha_anim, 3));
		assertNull(ret.getChild(R.string.ha_set));

		// loading adds to what is read; clear empties it
		ret.loadAssets("ui/ui/text.txt");
		assertEquals(7, ret.getSize());
		assertEquals("ui/ui/text.png", ret.getChild(R.string.ha_head, 1).readString(R.string.hd_bitmapname));
		assertEquals("4", ret.getChild(R.string.ha_anim, 4).readString(R.string.an_type));
		ret.clear();
		assertEquals(0, ret.getSize());
		assertNull(ret.getChild(R.string.ha_head));
		// a missing file reads as nothing
		ret.loadAssets("ui/ui/none.txt");
		assertEquals(0, ret.getSize());
	}

	/** Every effect text shipped: a head with ten ints and an existing image, and anims of known kinds. */
	@Test
	public void shippedEffectTextsBuildTheirAnimations() throws IOException {
		List<String> paths = new ArrayList<String>();
		paths.add("ui/ui/pro.txt");
		paths.add("ui/ui/text.txt");
		for (int t = 0; t < ctx.getResources().getStringArray(R.array.musictype).length; t++) {
			ReadEffectTxt theme = read("theme/theme" + t + ".txt");
			int[] type = theme.getChild(R.string.ha_head).readInt1Array(R.string.re_set_type);
			assertTrue(type[0] == MyCanvas.track_danSe || type[0] == MyCanvas.track_duoSe);
			assertTrue(type[1] == MyCanvas.track_chuizhi || type[1] == MyCanvas.track_qingxie);
			List<String> names = new ArrayList<String>();
			Hash h;
			for (int i = 0; (h = theme.getChild(R.string.ha_item, i)) != null; i++) {
				names.add(h.readString(R.string.re_set_name));
				if (h.readString(R.string.hd_bitmapname) != null) {
					assertEquals(10, h.readInt1Array(R.string.hd_bitmapdata).length);
					ctx.getAssets().open(h.readString(R.string.hd_bitmapname)).close();
				} else {
					paths.add(h.readString(R.string.re_set_effect));
				}
			}
			assertTrue(names.containsAll(Arrays.asList("back", "track", "line", "note", "link", "click")));
			for (int i = 0; (h = theme.getChild(R.string.ha_set, i)) != null; i++) {
				paths.add(h.readString(R.string.re_set_effect));
			}
		}
		Class<?>[] kinds = { null, AnimTrans.class, AnimScale.class, AnimRotate.class, AnimAlpha.class, AnimColor.class, AnimFrame.class };
		for (String p : paths) {
			ReadEffectTxt ret = read(p);
			Hash head = ret.getChild(R.string.ha_head);
			assertEquals(p, 10, head.readInt1Array(R.string.hd_bitmapdata).length);
			ctx.getAssets().open(head.readString(R.string.hd_bitmapname)).close();
			assertTrue(p, ret.getSize() > 1);
			ClickEffect e = click(p);
			e.ActivateAnim(0, 0);
			assertEquals(p, ret.getSize() - 1, e.AliveAnimList.size());
			for (Anim a : e.AliveAnimList) {
				assertEquals(p + " anim " + a.ID, kinds[a.Type], a.getClass());
			}
		}
	}

	@Test
	public void accCoversTheWayOfUniformAccelerationFrameByFrame() {
		// 50 frames of 20 ms: s = v t + a t t / 2 and v gains a t, whatever the frame size
		AngleVector offset = new AngleVector(), acc = new AngleVector(5, -4), speed = new AngleVector(10, 0), way = new AngleVector();
		MyCanvas.step = 0.02f;
		for (int i = 0; i < 50; i++) {
			Acc.Motion(offset, acc, speed);
			way.add(offset);
		}
		assertEquals(12.5f, way.mX, 1e-3);
		assertEquals(-2f, way.mY, 1e-3);
		assertEquals(15f, speed.mX, 1e-3);
		assertEquals(-4f, speed.mY, 1e-3);
		assertEquals(10 * 0.02f + 5 * 0.0002f, Acc.getOffset(5, 10), 1e-6);
		assertEquals(0.1f, Acc.getNowSpeed(5), 1e-6);

		// a slowing turn (acctype 3) of the theme's light ends exactly at its target
		Effect light = themeLight();
		MyCanvas.jieduan = 4;
		light.startAnim(Anim.StartType_JieDuan_ChuFa, 4);
		frames(light, 40, 20);
		assertEquals(360f, light.sprite.mRotation, 0.05f);
	}

	Effect themeLight() {
		ReadEffectTxt ret = read("theme/light.txt");
		Effect e = new Effect(layout(ret.getChild(R.string.ha_head)), ret.getSize() - 1);
		for (int k = 0; k < ret.getSize() - 1; k++) {
			e.addAnim(ret.getChild(R.string.ha_anim, k), k);
		}
		return e;
	}

	@Test
	public void themeEffectStartsEachAnimationByItsStartTypeAndData() {
		Effect light = themeLight();
		// reset arms only the time-started anim, at its own time in the song
		light.reset();
		assertEquals(List.of(0), alive(light));
		assertEquals(500, light.AliveAnimList.get(0).startTime);
		// a hit note's effID must be in the start data (1, 2)
		light.startAnim(Anim.StartType_ChuPengID, 3);
		assertEquals(List.of(0), alive(light));
		light.startAnim(Anim.StartType_ChuPengID, 2);
		// a stage change to 2, 4, 8 or 16, not 1; game condition 4 only
		light.startAnim(Anim.StartType_JieDuan_ChuFa, 1);
		light.startAnim(Anim.StartType_GameTiaoJian, 3);
		assertEquals(List.of(0, 1), alive(light));
		light.startAnim(Anim.StartType_JieDuan_ChuFa, 8);
		light.startAnim(Anim.StartType_GameTiaoJian, 4);
		light.startAnim(Anim.StartType_JieDuan_ZiDongJiHuo, 16);
		assertEquals(List.of(0, 1, 2, 3, 4), alive(light));
		assertEquals(1000, light.AliveAnimList.lastElement().startTime);

		// later: a hit starts its anim over; the held stage's anim runs on until it ends
		frames(light, 5, 20);
		light.startAnim(Anim.StartType_ChuPengID, 1);
		light.startAnim(Anim.StartType_JieDuan_ZiDongJiHuo, 16);
		for (Anim a : light.AliveAnimList) {
			assertEquals("anim " + a.ID, a.ID == 1 ? 1100 : a.ID == 0 ? 500 : 1000, a.startTime);
		}
		// by 1700 all have ended, the flash too (500 to 1500, though first run at 1000); the held
		// stage's anim may start again
		frames(light, 30, 20);
		assertEquals(List.of(), alive(light));
		light.startAnim(Anim.StartType_JieDuan_ZiDongJiHuo, 16);
		assertEquals(List.of(4), alive(light));
		// a restart stops all and arms the time-started anim again
		light.reset();
		assertEquals(List.of(0), alive(light));
	}

	@Test
	public void clickEffectShowsItsKindAtTheTrackAndEnds() {
		ClickEffect e = click("theme/click.txt");
		// Good on track 2: frame 1 at the judgement point, both anims running
		e.ActivateAnim(1, 2);
		assertEquals(1, e.sprite.roFrame);
		assertEquals(200, e.sprite.mPosition.mX, 0);
		assertEquals(380, e.sprite.mPosition.mY, 0);
		assertEquals(2, e.AliveAnimList.size());
		// it grows 0.6 to 1.4 and fades; once ended it is gone and opaque again
		frames(e, 11, 20);
		assertEquals(1.4f, e.sprite.mScale.mX, 1e-3);
		frames(e, 1, 20);
		assertEquals(0, e.AliveAnimList.size());
		assertEquals(1f, e.sprite.mAlpha, 0);
		// in the 16x stage the theme's click shows frames 3 to 5: Bad is 5
		MyCanvas.jieduan = 16;
		e.ActivateAnim(2, 0);
		assertEquals(5, e.sprite.roFrame);
		assertEquals(40, e.sprite.mPosition.mX, 0);

		// the multiplier banner: the frame set before, kept by kind 0; no track keeps the place its
		// anim gives (the middle of the screen)
		ClickEffect pro = click("ui/ui/pro.txt");
		pro.setFrame(3);
		pro.sprite.mPosition.set(7, 7);
		pro.ActivateAnim(0, -1);
		assertEquals(3, pro.sprite.roFrame);
		assertEquals(7, pro.sprite.mPosition.mX, 0);
		frames(pro, 1, 20);
		assertEquals((MusicTap.SW - 128) / 2, pro.sprite.mPosition.mX, 0);
		// the miss text (kind -1) shows the set frame alone
		ClickEffect text = click("ui/ui/text.txt");
		text.ActivateAnim(-1, 1);
		assertEquals(0, text.sprite.roFrame);
		assertEquals(120, text.sprite.mPosition.mX, 0);
	}

	@Test
	public void numberDrawsItsValueAsCentredDigitFrames() {
		AngleSpriteLayout l = new AngleSpriteLayout(null, 16, 26, "ui/ui/ui.png", 1, 0, 64, 16, 26, 11, 11);
		Number n = new Number(100, 5, l);
		n.setNum(-305);
		assertEquals(-305, n.zhi);
		assertEquals(4, n.len);
		int[] frames = { 10, 3, 0, 5 };
		for (int i = 0; i < 4; i++) {
			assertEquals(frames[i], n.numSprite[i].roFrame);
			assertEquals(100 - 32 + 16 * i, n.numSprite[i].mPosition.mX, 0);
			assertEquals(5, n.numSprite[i].mPosition.mY, 0);
		}
		// a shorter value draws fewer digits, again centred
		n.setNum(7);
		assertEquals(1, n.len);
		assertEquals(7, n.numSprite[0].roFrame);
		assertEquals(92, n.numSprite[0].mPosition.mX, 0);
	}
}
