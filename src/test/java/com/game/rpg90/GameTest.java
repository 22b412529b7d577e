package com.game.rpg90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The game screen from the song list: play, judging and figures, the result screen, pause, and
 * the settings that act in play. The built-in song "demo" (assets/music/demo) is a 5 s tone whose
 * level 0 has six notes at 1500, 2000, ... 4000 ms on tracks 0, 1, 2, 0, 1, 2, with vOffset 180.
 * The game clock is the real clock, so the tests let real time pass while the looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	static final int DURATION = 5000;
	static final int CTS_music_list = -45060, CTS_GameOver = -45069;
	Context ctx = RuntimeEnvironment.getApplication();
	midlet mid;
	ActivityController<MusicTap> gameCtl;
	MusicTap game;
	Intent gameIntent;
	List<View> overlays = new ArrayList<View>();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		midlet.isClickAG = false;
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.resetStaticState();
		Tools.random = new Random();
	}

	// ---- helpers ----

	/** Lets ms of real time pass while the looper, and with it the engine's frames, runs along. */
	static void frames(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			sleep(16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		} while (System.currentTimeMillis() < end);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(BooleanSupplier c) {
		for (int i = 0; i < 1000; i++) {
			if (c.getAsBoolean()) {
				return;
			}
			frames(10);
		}
		throw new AssertionError("timed out");
	}

	/** midlet, home menu, play, the song that matches, difficulty 0: MusicTap is started. */
	void startFromList(String project) {
		if (mid == null) {
			mid = Robolectric.buildActivity(midlet.class).setup().get();
			waitFor(() -> mid.findViewById(R.id.btn_0_player) != null);
			mid.findViewById(R.id.btn_0_player).performClick();
		}
		waitFor(() -> mid.gameState == CTS_music_list && mid.findViewById(R.id.music_list_expand) != null);
		ExpandableListView l = (ExpandableListView) mid.findViewById(R.id.music_list_expand);
		for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < l.getExpandableListAdapter().getChildrenCount(g); c++) {
				if (((SPprojectMessage) l.getExpandableListAdapter().getChild(g, c)).projectName.equals(project)) {
					l.expandGroup(g);
					frames(20);
					int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					l.performItemClick(l.getChildAt(flat - l.getFirstVisiblePosition()), flat, l.getItemIdAtPosition(flat));
					frames(20);
					ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
					frames(20);
					game(shadowOf(mid).getNextStartedActivityForResult().intent);
					return;
				}
			}
		}
		throw new AssertionError(project + " not listed");
	}

	/** Builds the game screen from midlet's intent. */
	void game(Intent i) {
		assertEquals(MusicTap.class.getName(), i.getComponent().getClassName());
		gameIntent = i;
		overlays.clear();
		gameCtl = Robolectric.buildActivity(MusicTap.class, i).create();
		game = gameCtl.get();
		// the loading overlay comes and goes while the screen is set up: keep what it showed
		game.main.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child.findViewById(R.id.textView1) != null) {
					overlays.add(child);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		gameCtl.start().postCreate(null).resume().visible();
	}

	/** Frames until the countdown is over and the song's clock runs. */
	void untilPlaying() {
		waitFor(() -> game.mc != null && !game.mc.isPause);
	}

	/** Real ms since the song's clock started (the game's curMediaTime). */
	long now() {
		return System.currentTimeMillis() - game.mc.startTime;
	}

	/** Frames until the song's clock reaches t. */
	void until(long t) {
		while (now() < t - 24) {
			frames(16);
		}
		while (now() < t) {
			sleep(1);
		}
	}

	MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A tap on the lower half in a track (0..2), then the frame that judges it. */
	void tap(int track) {
		float x = MusicTap.SW * (2 * track + 1) / 6f, y = MusicTap.SH * 3 / 4f;
		game.mGLSurfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		game.mGLSurfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Taps the track at song time t. */
	void tapAt(int track, long t) {
		until(t);
		tap(track);
	}

	/** The song runs to its end; its result goes back to midlet, then the game screen goes. */
	Intent finishSong(boolean destroy) {
		waitFor(() -> game.isFinishing());
		ShadowActivity sa = shadowOf(game);
		Intent data = sa.getResultIntent();
		gameCtl.pause();
		shadowOf(mid).receiveResult(gameIntent, sa.getResultCode(), data);
		if (destroy) {
			gameCtl.stop().destroy();
		}
		frames(50);
		return data;
	}

	String text(int id) {
		return ((TextView) mid.findViewById(id)).getText().toString();
	}

	static void key(android.app.Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pause dialog's button. */
	void pauseButton(int id) {
		Dialog d = game.pauseDialog;
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rule-by-rule expectations: the six notes' judgements, scored as MyCanvas scores them. */
	static int[] chart() throws IOException {
		InputStream is = RuntimeEnvironment.getApplication().getAssets().open("music/demo/demo0.sav");
		DataInputStream dis = new DataInputStream(is);
		int[] t = new int[dis.readInt()];
		for (int i = 0; i < t.length; i++) {
			dis.readInt();
			t[i] = dis.readInt();
			for (int k = 0; k < 4; k++) {
				dis.readInt();
			}
		}
		dis.close();
		return t;
	}

	// ---- jobs ----

	@Test
	public void playASong() throws IOException {
		Pref.saveBoolean(ctx, "_zhen_dong", false);
		int[] t = chart();
		assertEquals(6, t.length);
		startFromList("demo");

		// the loading overlay: name, performer and time, music type
		View overlay = overlays.get(0);
		assertEquals("demo", ((TextView) overlay.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Tone Generator   0:05", ((TextView) overlay.findViewById(R.id.textView2)).getText().toString());
		assertEquals(ctx.getResources().getStringArray(R.array.musictype)[0],
				((TextView) overlay.findViewById(R.id.textView3)).getText().toString());
		waitFor(() -> game.mc.isCountDown);
		assertEquals(1, game.main.getChildCount()); // the overlay is gone
		assertFalse(game.mc.Sound.player.isPlaying());
		untilPlaying();
		assertTrue(game.mc.Sound.player.isPlaying());

		// preTime = vOffset 180 * 35 / speed 4 = 1575 ms: by 1200 the first three notes are in,
		// newest first, and the fourth (3000) is not
		until(1200);
		assertEquals(3, game.mc.curNoteIndex);
		for (int k = 0; k < 3; k++) {
			assertSame(game.mc.notes[k], game.mc.aliveNoteV.get(2 - k));
			assertEquals(t[k], game.mc.notes[k].MediaTime);
			assertEquals(k, game.mc.notes[k].trackID);
		}

		// the multiplier doubles at each tenth of the song (500 ms) after more than 70 % hits
		tapAt(0, t[0] - 25); // Perfect: +100 x1, then x2
		assertEquals(100, MyCanvas.Score.zhi);
		tapAt(1, t[1] + 90); // Good: +50 x2, then x4
		assertEquals(200, MyCanvas.Score.zhi);
		tapAt(2, t[2] + 170); // Bad: +20 x4, then x8
		assertEquals(280, MyCanvas.Score.zhi);
		assertEquals(3, MyCanvas.LianJiShu.zhi);
		// the fourth is left alone: a miss drops to x1, -50, ends the combo; no vibration (off)
		until(t[3] + 240);
		assertEquals(230, MyCanvas.Score.zhi);
		assertEquals(0, MyCanvas.LianJiShu.zhi);
		assertEquals(75, MyCanvas.precision.zhi);
		tapAt(1, t[4] - 25); // Perfect x1: a window at 50 % keeps x1
		tapAt(2, t[5] - 25); // Perfect x1
		assertEquals(430, MyCanvas.Score.zhi);
		assertEquals(0, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Intent r = finishSong(true);
		assertEquals(1, r.getIntExtra("type", 0));
		assertEquals(430, r.getIntExtra("score", 0));
		assertEquals(83, r.getIntExtra("mingzhonglv", 0));
		assertEquals(3, r.getIntExtra("zuidalianji", 0));
		assertEquals(430, r.getIntExtra("zuigaofen", 0));
		assertEquals(430, Pref.loadSroce(ctx, "demo", "_score"));
		assertEquals(CTS_GameOver, mid.gameState);
		assertEquals("430", text(R.id.gott_00));
	}

	@Test
	public void resultScreenKeepsBestScoreAgainAndRatingPrompt() {
		Pref.saveSroce(ctx, "demo", "_score", 5000);
		Tools.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 40; // the draw that lets the rating prompt show
			}
		};
		startFromList("demo");
		untilPlaying();
		until(t0() - 25);
		tap(0); // one Perfect, the rest missed: 100 - 5 x 50 = -150
		Intent r = finishSong(false);
		assertEquals(-150, r.getIntExtra("score", 0));

		// score, best (kept: the lower result leaves it), longest combo, precision
		assertEquals("-150", text(R.id.gott_00));
		assertEquals("5000", text(R.id.gott_01));
		assertEquals("1", text(R.id.gott_02));
		assertEquals("16%", text(R.id.gott_03));
		assertEquals(5000, Pref.loadSroce(ctx, "demo", "_score"));
		assertEquals(1, Pref.loadSroce(ctx, "demojishuqi", ""));

		// the rating prompt: "rate" opens the store page and stops the prompt for good
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("not now", ((TextView) prompt.findViewById(com.dorverel.music_en.R.id.button2)).getText().toString());
		prompt.findViewById(R.id.button1).performClick();
		frames(20);
		assertFalse(prompt.isShowing());
		Intent store = shadowOf(mid).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://market.android.com/details?id=com.dorverel.music_en", store.getDataString());
		assertFalse(Pref.loadBoolean(ctx, "pinglunyouxi"));

		// "again" waits for the old game screen to be gone, then plays the same song
		mid.findViewById(R.id.gott_04).performClick();
		frames(300);
		assertNull(shadowOf(mid).getNextStartedActivityForResult());
		gameCtl.stop().destroy();
		waitFor(() -> shadowOf(mid).peekNextStartedActivityForResult() != null);
		game(shadowOf(mid).getNextStartedActivityForResult().intent);
		assertEquals("demo", game.SPMM.projectName);
		untilPlaying();
		Intent r2 = finishSong(true); // nothing tapped: -300
		assertEquals(2, Pref.loadSroce(ctx, "demojishuqi", ""));
		assertEquals("-300", text(R.id.gott_00));
		assertEquals("5000", text(R.id.gott_01));
		assertEquals(5000, r2.getIntExtra("zuigaofen", 0));
		assertSame(prompt, ShadowDialog.getLatestDialog());

		// back returns to the song list
		key(mid, KeyEvent.KEYCODE_BACK);
		waitFor(() -> mid.gameState == CTS_music_list && mid.findViewById(R.id.music_list_expand) != null);
	}

	int t0() {
		return game.mc.notes[0].MediaTime;
	}

	@Test
	public void pauseContinueRestartAndBack() {
		startFromList("demo");
		untilPlaying();

		// a touch on the upper half pauses: the music stops and the pause dialog shows
		until(1000);
		game.mGLSurfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, MusicTap.SW / 2f, MusicTap.SH / 4f));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.mc.isPause);
		assertFalse(game.mc.Sound.player.isPlaying());
		int at = MyCanvas.curMediaTime;
		frames(200);
		assertEquals(at, MyCanvas.curMediaTime);

		// continue: the countdown, then play goes on from where it stopped
		pauseButton(R.id.game_continue);
		assertTrue(game.mc.isCountDown);
		untilPlaying();
		assertTrue(game.mc.Sound.player.isPlaying());
		assertTrue(MyCanvas.curMediaTime >= at && MyCanvas.curMediaTime < at + 300);

		// the first note is missed
		until(t0() + 240);
		assertEquals(-50, MyCanvas.Score.zhi);

		// back opens the dialog too; restart shows the overlay and plays the chart from its start
		key(game, KeyEvent.KEYCODE_BACK);
		pauseButton(R.id.game_restart);
		assertEquals(2, overlays.size());
		untilPlaying();
		assertEquals(0, MyCanvas.Score.zhi);
		assertTrue(MyCanvas.curMediaTime < 1000);
		tapAt(0, t0() - 25);
		assertEquals(100, MyCanvas.Score.zhi);
		assertEquals(1, MyCanvas.LianJiShu.zhi);

		// back: the song list, with the click counter
		game.mGLSurfaceView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, MusicTap.SW / 2f, 10));
		shadowOf(Looper.getMainLooper()).idle();
		pauseButton(R.id.game_back);
		assertTrue(game.isFinishing());
		assertEquals(0, shadowOf(game).getResultIntent().getIntExtra("type", -1));
		assertEquals(1, shadowOf(game).getResultIntent().getIntExtra("dianjici", -1));
		gameCtl.pause().stop().destroy();
		shadowOf(mid).receiveResult(gameIntent, 0, shadowOf(game).getResultIntent());
		waitFor(() -> mid.gameState == CTS_music_list && mid.findViewById(R.id.music_list_expand) != null);
		ExpandableListView l = (ExpandableListView) mid.findViewById(R.id.music_list_expand);
		l.expandGroup(0);
		frames(20);
		assertTrue(((TextView) l.getChildAt(1).findViewById(R.id.dianjishu)).getText().toString().endsWith("layed 1"));
	}

	@Test
	public void storedSpeedAndVibrationActInPlay() {
		Pref.saveFloat(ctx, "_game_speed", 100);
		Pref.saveBoolean(ctx, "_zhen_dong", true);
		startFromList("demo");
		untilPlaying();
		// speed 4 + 7 = 11: notes come in vOffset 180 * 35 / 11 = 572 ms before their time
		assertEquals(572, MyCanvas.preTime, 1);
		until(t0() - 650);
		assertEquals(0, game.mc.curNoteIndex);
		until(t0() - 500);
		assertEquals(1, game.mc.curNoteIndex);
		// the miss vibrates
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(v).getMilliseconds());
		until(t0() + 240);
		assertEquals(50, shadowOf(v).getMilliseconds());
	}

	/** A project (TYPE 2) keeps its best score in time.t beside its chart. */
	@Test
	public void projectKeepsBestScoreInTimeFile() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "NoteEdit/proj");
		dir.mkdirs();
		File song = new File(dir, "song.wav");
		new FileOutputStream(song).close();
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(dir, "proj.c")));
		dos.writeUTF(song.getPath());
		dos.writeUTF("Ann");
		dos.writeInt(1);
		dos.writeInt(180);
		dos.writeUTF("");
		dos.writeUTF("");
		dos.close();
		InputStream is = ctx.getAssets().open("music/demo/demo0.sav");
		FileOutputStream fos = new FileOutputStream(new File(dir, "proj0.sav"));
		fos.write(is.readAllBytes());
		fos.close();
		writeTime(dir, "0:05", 3, 9000);

		startFromList("proj");
		untilPlaying();
		int[] t = new int[6];
		for (int k = 0; k < 6; k++) {
			t[k] = game.mc.notes[k].MediaTime;
		}
		// all Perfect: x1, x2, x4, x8, x16, x16 (no more than 16)
		for (int k = 0; k < 6; k++) {
			tapAt(k % 3, t[k] - 25);
		}
		assertEquals(100 + 200 + 400 + 800 + 1600 + 1600, MyCanvas.Score.zhi);
		Intent r = finishSong(true);
		assertEquals(6, r.getIntExtra("zuidalianji", 0));
		assertEquals(100, r.getIntExtra("mingzhonglv", 0));
		assertEquals("4700", text(R.id.gott_00));
		assertEquals("9000", text(R.id.gott_01));
		assertEquals("6", text(R.id.gott_02));
		DataInputStream dis = new DataInputStream(new FileInputStream(new File(dir, "time.t")));
		assertEquals("0:05", dis.readUTF());
		assertEquals(4, dis.readInt());
		assertEquals(9000, dis.readInt());
		dis.close();
	}

	static void writeTime(File dir, String time, int clicks, int best) throws IOException {
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(dir, "time.t")));
		dos.writeUTF(time);
		dos.writeInt(clicks);
		dos.writeInt(best);
		dos.close();
	}
}
