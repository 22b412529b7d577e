package com.game.rpg90;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.game.angle.AngleRotatingSprite;
import com.game.angle.AngleSpriteLayout;
import com.game.angle.AngleVector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A note's way down its track and its judgement by the song time of a tap (Note.Step), for tap
 * notes and long notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {

	static final int T = 5000;
	AngleSpriteLayout ball = new AngleSpriteLayout(null, 48, 48, "theme/note.png", 1, 0, 0, 48, 48, 7, 7);
	AngleSpriteLayout link = new AngleSpriteLayout(null, 24, 64, "theme/link.png", 1, 0, 0, 24, 64, 2, 2);

	@Before
	public void setUp() {
		MusicTap.SH = 480;
		MyCanvas.preTime = 1000;
		MyCanvas.themeID = 0;
		MyCanvas.trackZType = MyCanvas.track_chuizhi;
		MyCanvas.pointS = new AngleVector[] { new AngleVector(40, 60), new AngleVector(120, 60), new AngleVector(200, 60) };
		MyCanvas.pointO = new AngleVector[] { new AngleVector(40, 384), new AngleVector(120, 384), new AngleVector(200, 384) };
		for (int i = 0; i < 3; i++) {
			MyCanvas.isClicked[i] = -1;
			MyCanvas.isPressed[i] = -1;
		}
	}

	Note note(int other) {
		Note n = new Note(ball);
		n.trackID = 1;
		n.MediaTime = T;
		n.endMediaTime = T + 1000;
		n.other = other;
		if (other == 1) {
			n.linkSprite = new AngleRotatingSprite(link);
		}
		return n;
	}

	/** Step at song time t, with the note's track tapped (pressed and clicked) or not. */
	static int step(Note n, int t, boolean tap) {
		MyCanvas.curMediaTime = t;
		MyCanvas.isClicked[1] = tap ? 0 : -1;
		MyCanvas.isPressed[1] = tap ? 0 : -1;
		return n.Step();
	}

	@Test
	public void tapIsPerfectGoodOrBadByItsTimingAndAnUntappedNoteIsMissedOnce() {
		// ms from the note's time, and the grade: 1 Perfect, 2 Good, 3 Bad, 0 none (too early)
		int[][] cases = { { -150, 0 }, { -149, 3 }, { -100, 3 }, { -99, 2 }, { -50, 2 }, { -49, 1 }, { 0, 1 }, { 49, 1 },
				{ 50, 2 }, { 129, 2 }, { 130, 3 }, { 209, 3 }, { 210, 4 } };
		for (int[] c : cases) {
			assertEquals("tap at " + c[0], c[1], step(note(0), T + c[0], true));
		}
		// untapped: nothing until 210 ms late, then one miss; once below the screen it is dropped
		Note n = note(0);
		assertEquals(0, step(n, T, false));
		assertEquals(4, step(n, T + 210, false));
		assertEquals(-1, n.other);
		assertEquals(0, step(n, T + 220, true));
		assertEquals(0, step(n, T + 250, false));
		assertEquals(-1, step(n, T + 300, false));
	}

	@Test
	public void noteRunsFromItsSpawnPointToItsJudgementPointInPreTime() {
		Note n = note(0);
		step(n, T - 1000, false);
		assertEquals(60, n.mPosition.mY, 1e-3);
		step(n, T - 500, false);
		assertEquals(222, n.mPosition.mY, 1e-3);
		assertEquals(120, n.mPosition.mX, 1e-3);
		// upright tracks keep the size; slanted ones grow from 0.2 at spawn to 1
		assertEquals(1, n.mScale.mX, 1e-6);
		MyCanvas.trackZType = MyCanvas.track_qingxie;
		step(n, T - 1000, false);
		assertEquals(0.2f, n.mScale.mX, 1e-6);
		step(n, T - 500, false);
		assertEquals(0.6f, n.mScale.mX, 1e-6);
		step(n, T, false);
		assertEquals(384, n.mPosition.mY, 1e-3);
		// past the line it runs on; theme 3 keeps it on the line
		step(n, T + 100, false);
		assertEquals(384 + 32.4f, n.mPosition.mY, 1e-3);
		MyCanvas.themeID = 3;
		step(n, T + 100, false);
		assertEquals(384, n.mPosition.mY, 1e-3);
	}

	@Test
	public void longNoteIsJudgedByItsHeadThenHeldToItsEnd() {
		// hit: graded once, then 10 (held, no grade) each frame while pressed; the head stays on the
		// line and the link reaches up to the tail
		Note n = note(1);
		assertEquals(2, step(n, T + 60, true));
		assertEquals(1, n.state);
		assertEquals(1, n.linkSprite.roFrame);
		MyCanvas.isClicked[1] = -1;
		MyCanvas.curMediaTime = T + 100;
		assertEquals(10, n.Step());
		assertEquals(384, n.mPosition.mY, 1e-3);
		assertEquals((384 - (384 - 0.9f * 324)) / 64, n.linkSprite.mScale.mY, 1e-3);
		MyCanvas.curMediaTime = T + 1000;
		assertEquals(10, n.Step());
		MyCanvas.curMediaTime = T + 1001;
		assertEquals(-1, n.Step());

		// released before its end: a miss (reported as 0) that goes on from the line
		n = note(1);
		step(n, T, true);
		assertEquals(0, step(n, T + 400, false));
		assertEquals(-1, n.other);
		assertEquals(T + 400, n.MediaTime);
		// and is dropped once below the screen
		assertEquals(-1, step(n, T + 1400, false));

		// never hit: missed 210 ms after its head's time
		n = note(1);
		assertEquals(0, step(n, T + 209, false));
		assertEquals(4, step(n, T + 210, false));
	}

	/** Finger id k touches track k in the lower half; index is the acting pointer. */
	static void touch(HightCanvas c, int action, int index, int... ids) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = ids[i];
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = 50 + 100 * ids[i];
			pc[i].y = 400;
		}
		c.onTouchEvent(MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void eachLiftedFingerReleasesItsOwnTrack() {
		MusicTap.SW = 300;
		HightCanvas c = new HightCanvas(null);
		c.isPause = false;
		// two tracks held; the first finger lifts, then the second (now pointer 0)
		touch(c, MotionEvent.ACTION_DOWN, 0, 0);
		touch(c, MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1);
		assertEquals(1, MyCanvas.isPressed[1]);
		touch(c, MotionEvent.ACTION_POINTER_UP, 0, 0, 1);
		assertEquals(-1, MyCanvas.isPressed[0]);
		touch(c, MotionEvent.ACTION_UP, 0, 1);
		assertEquals(-1, MyCanvas.isPressed[1]);
	}
}
