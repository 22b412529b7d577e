package com.game.rpg90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brinelin.EditorProjectsTest;
import com.dorverel.music_en.Pref;
import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;
import com.ui.SPprojectMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The game screen, from the song list. The built-in song "demo" lasts 5 s; its level 0 has six
 * notes at 1500, 2000 ... 4000 ms on tracks 0, 1, 2, 0, 1, 2, and its vOffset is 180. The game
 * clock is the real clock, so the tests let real time pass while the looper runs the frames.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	static final int CTS_music_list = -45060, CTS_GameOver = -45069;
	Context ctx = RuntimeEnvironment.getApplication();
	midlet mid;
	ActivityController<MusicTap> gameCtl;
	MusicTap game;
	Intent gameIntent;
	List<View> overlays = new ArrayList<View>();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		midlet.isClickAG = false;
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.resetStaticState();
		Tools.random = new Random();
	}

	// ---- helpers ----

	/** One frame of the engine (it steps every 16 ms), after the same real time. */
	static void frame() {
		LockSupport.parkNanos(16000000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	static void waitFor(BooleanSupplier c) {
		for (int i = 0; !c.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			frame();
		}
	}

	/** midlet, home menu, play, the song, difficulty 0: midlet starts MusicTap. */
	void startFromList(String project) {
		mid = Robolectric.buildActivity(midlet.class).setup().get();
		mid.findViewById(R.id.btn_0_player).performClick();
		waitFor(() -> mid.gameState == CTS_music_list && mid.findViewById(R.id.music_list_expand) != null);
		ExpandableListView l = (ExpandableListView) mid.findViewById(R.id.music_list_expand);
		for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < l.getExpandableListAdapter().getChildrenCount(g); c++) {
				if (((SPprojectMessage) l.getExpandableListAdapter().getChild(g, c)).projectName.equals(project)) {
					l.expandGroup(g);
					frame();
					int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					l.performItemClick(l.getChildAt(flat - l.getFirstVisiblePosition()), flat, l.getItemIdAtPosition(flat));
					frame();
					ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
					frame();
					game(shadowOf(mid).getNextStartedActivityForResult().intent);
					return;
				}
			}
		}
		throw new AssertionError(project + " not listed");
	}

	/** Builds the game screen from midlet's intent and frames until the song's clock runs. */
	void game(Intent i) {
		assertEquals(MusicTap.class.getName(), i.getComponent().getClassName());
		gameIntent = i;
		gameCtl = Robolectric.buildActivity(MusicTap.class, i).create();
		game = gameCtl.get();
		// the loading overlay comes and goes while the screen is set up: keep what it showed
		game.main.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				if (child.findViewById(R.id.textView1) != null) {
					overlays.add(child);
				}
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		gameCtl.start().postCreate(null).resume().visible();
		// a tap while loading or counting down is not taken (and readies the touch path)
		touch(MotionEvent.ACTION_DOWN, 10, MusicTap.SH - 10);
		touch(MotionEvent.ACTION_UP, 10, MusicTap.SH - 10);
		assertEquals(-1, MyCanvas.isClicked[0]);
	}

	void untilPlaying() {
		waitFor(() -> game.mc != null && !game.mc.isPause);
	}

	/** Frames until the song's clock (real ms since its start) reaches t, then one at t. */
	void until(long t) {
		while (System.currentTimeMillis() - game.mc.startTime < t - 24) {
			frame();
		}
		while (System.currentTimeMillis() - game.mc.startTime < t) {
			LockSupport.parkNanos(500000);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	void touch(int action, float x, float y) {
		game.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A tap on the lower half of a track (0..2) at song time t, and the frame that judges it. */
	void tapAt(int track, long t) {
		until(t);
		float x = MusicTap.SW * (2 * track + 1) / 6f, y = MusicTap.SH * 3 / 4f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** The song runs to its end; its result goes back to midlet, then the game screen may go. */
	Intent finishSong(boolean destroy) {
		waitFor(() -> game.isFinishing());
		Intent data = shadowOf(game).getResultIntent();
		gameCtl.pause();
		shadowOf(mid).receiveResult(gameIntent, shadowOf(game).getResultCode(), data);
		if (destroy) {
			gameCtl.stop().destroy();
		}
		frame();
		return data;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String result(int id) {
		return text(mid.getWindow().getDecorView(), id);
	}

	void pauseButton(int id) {
		assertTrue(game.pauseDialog.isShowing());
		game.pauseDialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int t0() {
		return game.mc.notes[0].MediaTime;
	}

	// ---- jobs ----

	@Test
	public void playASong() {
		Pref.saveBoolean(ctx, "_zhen_dong", false);
		startFromList("demo");
		View overlay = overlays.get(0);
		assertEquals("demo", text(overlay, R.id.textView1));
		assertEquals("Tone Generator   0:05", text(overlay, R.id.textView2));
		assertEquals("Pop", text(overlay, R.id.textView3));
		// the countdown starts once the overlay has gone; then the music plays
		waitFor(() -> game.mc.isCountDown);
		assertEquals(1, game.main.getChildCount());
		assertFalse(game.mc.Sound.player.isPlaying());
		untilPlaying();
		assertTrue(game.mc.Sound.player.isPlaying());

		// notes come in preTime = vOffset 180 * 35 / speed 4 = 1575 ms early, in chart order, the
		// newest first: by 1200 the three up to 2500, not the one at 3000
		until(1200);
		assertEquals(3, game.mc.curNoteIndex);
		int[] t = new int[6];
		for (int k = 0; k < 6; k++) {
			t[k] = game.mc.notes[k].MediaTime;
			assertEquals(1500 + 500 * k, t[k]);
			assertEquals(k % 3, game.mc.notes[k].trackID);
		}
		for (int k = 0; k < 3; k++) {
			assertSame(game.mc.notes[k], game.mc.aliveNoteV.get(2 - k));
		}

		// each tenth of the song (500 ms) with more than 70 % hits doubles the multiplier
		tapAt(0, t[0] - 25); // Perfect: +100 x1, then x2
		assertEquals(100, MyCanvas.Score.zhi);
		assertFalse(game.mc.spriteClickEffect[0].AliveAnimList.isEmpty()); // effects on
		tapAt(1, t[1] + 90); // Good: +50 x2, then x4
		assertEquals(200, MyCanvas.Score.zhi);
		tapAt(2, t[2] + 170); // Bad: +20 x4, then x8
		assertEquals(280, MyCanvas.Score.zhi);
		assertEquals(3, MyCanvas.LianJiShu.zhi);
		// the fourth note left alone: a miss takes x1 back, -50, and ends the combo
		until(t[3] + 240);
		assertEquals(230, MyCanvas.Score.zhi);
		assertEquals(0, MyCanvas.LianJiShu.zhi);
		assertEquals(75, MyCanvas.precision.zhi);
		tapAt(1, t[4] - 25); // Perfect, x1: a tenth at 50 % keeps x1
		tapAt(2, t[5] - 25); // Perfect, x1
		assertEquals(430, MyCanvas.Score.zhi);
		// vibration is off
		assertEquals(0, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Intent r = finishSong(true);
		assertEquals(1, r.getIntExtra("type", 0));
		assertEquals(430, r.getIntExtra("score", 0));
		assertEquals(83, r.getIntExtra("mingzhonglv", 0));
		assertEquals(3, r.getIntExtra("zuidalianji", 0));
		assertEquals(430, r.getIntExtra("zuigaofen", 0));
		assertEquals(430, Pref.loadSroce(ctx, "demo", "_score"));
		assertEquals(CTS_GameOver, mid.gameState);
		assertEquals("430", result(R.id.gott_00));
	}

	@Test
	public void resultKeepsBestScorePlaysAgainAndAsksForARating() {
		Pref.saveSroce(ctx, "demo", "_score", 5000);
		Tools.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 40; // a draw that lets the rating prompt show
			}
		};
		startFromList("demo");
		untilPlaying();
		tapAt(0, t0() - 25); // one Perfect, five misses: 100 - 5 x 50
		finishSong(false);
		assertEquals("-150", result(R.id.gott_00));
		assertEquals("5000", result(R.id.gott_01)); // the lower result keeps the best
		assertEquals("1", result(R.id.gott_02));
		assertEquals("16%", result(R.id.gott_03));
		assertEquals(5000, Pref.loadSroce(ctx, "demo", "_score"));
		assertEquals(1, Pref.loadSroce(ctx, "demojishuqi", ""));

		// "rate" opens the store page and stops the prompt for good
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("rate", text(prompt.getWindow().getDecorView(), R.id.button1));
		assertEquals("not now", text(prompt.getWindow().getDecorView(), R.id.button2));
		prompt.findViewById(R.id.button1).performClick();
		frame();
		assertFalse(prompt.isShowing());
		Intent store = shadowOf(mid).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://market.android.com/details?id=com.dorverel.music_en", store.getDataString());

		// "again" waits until the old game screen has gone, then plays the same song
		mid.findViewById(R.id.gott_04).performClick();
		for (int i = 0; i < 20; i++) {
			frame();
		}
		assertNull(shadowOf(mid).getNextStartedActivityForResult());
		gameCtl.stop().destroy();
		waitFor(() -> shadowOf(mid).peekNextStartedActivityForResult() != null);
		game(shadowOf(mid).getNextStartedActivityForResult().intent);
		assertEquals("demo", game.SPMM.projectName);
		untilPlaying();
		Intent r = finishSong(true); // nothing tapped
		assertEquals(2, Pref.loadSroce(ctx, "demojishuqi", ""));
		assertEquals(5000, r.getIntExtra("zuigaofen", 0));
		assertEquals("-300", result(R.id.gott_00));
		assertEquals("5000", result(R.id.gott_01));
		assertSame(prompt, ShadowDialog.getLatestDialog());

		// back: the song list
		mid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> mid.gameState == CTS_music_list && mid.findViewById(R.id.music_list_expand) != null);
	}

	@Test
	public void pauseContinueRestartAndBack() {
		startFromList("demo");
		untilPlaying();
		// a touch on the upper half: the clock and the music stop, the pause dialog shows
		until(1000);
		touch(MotionEvent.ACTION_DOWN, MusicTap.SW / 2f, MusicTap.SH / 4f);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.mc.Sound.player.isPlaying());
		int at = MyCanvas.curMediaTime;
		for (int i = 0; i < 10; i++) {
			frame();
		}
		assertEquals(at, MyCanvas.curMediaTime);
		// a touch outside the box leaves it open
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			game.pauseDialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -100, -100, 0));
		}

		// continue: the countdown, then the song goes on from where it stopped
		pauseButton(R.id.game_continue);
		assertTrue(game.mc.isCountDown);
		untilPlaying();
		assertTrue(game.mc.Sound.player.isPlaying());
		assertTrue(MyCanvas.curMediaTime >= at && MyCanvas.curMediaTime < at + 300);
		until(t0() + 240); // a miss
		assertEquals(-50, MyCanvas.Score.zhi);

		// back pauses too; restart shows the overlay again and plays the chart from its start
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		pauseButton(R.id.game_restart);
		assertEquals(2, overlays.size());
		untilPlaying();
		assertEquals(0, MyCanvas.Score.zhi);
		assertTrue(MyCanvas.curMediaTime < 1000);
		tapAt(0, t0() - 25);
		assertEquals(100, MyCanvas.Score.zhi);

		// back: the song list, with the click counter
		touch(MotionEvent.ACTION_DOWN, MusicTap.SW / 2f, 10);
		shadowOf(Looper.getMainLooper()).idle();
		pauseButton(R.id.game_back);
		assertTrue(game.isFinishing());
		Intent r = shadowOf(game).getResultIntent();
		assertEquals(0, r.getIntExtra("type", -1));
		assertEquals(1, r.getIntExtra("dianjici", -1));
		gameCtl.pause().stop().destroy();
		shadowOf(mid).receiveResult(gameIntent, 0, r);
		waitFor(() -> mid.gameState == CTS_music_list && mid.findViewById(R.id.music_list_expand) != null);
		ExpandableListView l = (ExpandableListView) mid.findViewById(R.id.music_list_expand);
		l.expandGroup(0);
		frame();
		assertTrue(text(l.getChildAt(1), R.id.dianjishu).endsWith("layed 1"));
	}

	@Test
	public void effectsOffInSettingsStartNoClickEffect() {
		midlet home = Robolectric.buildActivity(midlet.class).setup().get();
		waitFor(() -> home.findViewById(R.id.btn_4_set).isShown());
		home.findViewById(R.id.btn_4_set).performClick();
		waitFor(() -> home.findViewById(R.id.iw_texiao) != null);
		home.findViewById(R.id.iw_texiao).performClick();
		startFromList("demo");
		untilPlaying();
		tapAt(0, t0() - 25);
		assertEquals(100, MyCanvas.Score.zhi); // a Perfect, judged as with effects on
		assertTrue(game.mc.spriteClickEffect[0].AliveAnimList.isEmpty());
	}

	@Test
	public void storedSpeedAndVibrationActInPlay() {
		Pref.saveFloat(ctx, "_game_speed", 100);
		Pref.saveBoolean(ctx, "_zhen_dong", true);
		startFromList("demo");
		untilPlaying();
		// speed 4 + 7: notes come in 180 * 35 / 11 = 572 ms before their time
		assertEquals(572, MyCanvas.preTime, 1);
		until(t0() - 650);
		assertEquals(0, game.mc.curNoteIndex);
		until(t0() - 450);
		assertEquals(1, game.mc.curNoteIndex);
		// a miss vibrates
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(v).getMilliseconds());
		until(t0() + 240);
		assertEquals(50, shadowOf(v).getMilliseconds());
	}

	/** A project (TYPE 2) keeps its best score in time.t; a full combo is the longest combo. */
	@Test
	public void projectKeepsBestScoreInTimeFile() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "NoteEdit/proj");
		dir.mkdirs();
		File song = new File(dir, "song.wav");
		song.createNewFile();
		EditorProjectsTest.write(new File(dir, "proj.c"), song.getPath(), "Ann", 1, 180);
		FileOutputStream fos = new FileOutputStream(new File(dir, "proj0.sav"));
		fos.write(ctx.getAssets().open("music/demo/demo0.sav").readAllBytes());
		fos.close();
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(dir, "time.t")));
		dos.writeUTF("0:05");
		dos.writeInt(3);
		dos.writeInt(9000);
		dos.close();

		startFromList("proj");
		untilPlaying();
		for (int k = 0; k < 6; k++) {
			tapAt(k % 3, game.mc.notes[k].MediaTime - 25);
		}
		// all Perfect: x1, x2, x4, x8, x16, and no more than x16
		assertEquals(100 + 200 + 400 + 800 + 1600 + 1600, MyCanvas.Score.zhi);
		Intent r = finishSong(true);
		assertEquals(100, r.getIntExtra("mingzhonglv", 0));
		assertEquals("4700", result(R.id.gott_00));
		assertEquals("9000", result(R.id.gott_01));
		assertEquals("6", result(R.id.gott_02));
		DataInputStream dis = new DataInputStream(new FileInputStream(new File(dir, "time.t")));
		assertEquals("0:05", dis.readUTF());
		assertEquals(4, dis.readInt());
		assertEquals(9000, dis.readInt());
		dis.close();
	}
}
