/*
 * Robolectric tests of the song list that midlet shows after its play button. makeProject writes
 * project folders under NoteEdit on shadowed external storage. openList then starts midlet and
 * waits for the expandable list. The tests check the list's groups, rows, long-press deletion, the
 * difficulty dialog and the intent that starts MusicTap. Storage must be mounted, which setUp
 * does, and projects written before openList, because the list reads the folders when it opens.
 * waitFor mixes real sleep with looper time so that midlet's worker threads can post their
 * screens.
 */
package com.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brinelin.EditorProjectsTest;
import com.dorverel.music_en.Pref;
import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;
import com.game.rpg90.MusicTap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.Supplier;

/**
 * Group 0 always holds the built-in song demo; a second group appears only when at least one
 * project folder reads in, and it goes away when the last project is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

	/**
	 * Folder under external storage that the list scans for projects; set in setUp after storage
	 * reads as mounted.
	 */
	File noteEdit;

	@Before
	public void setUp() {
		// Must come before makeProject and openList; the last rule test switches it to removed to
		// see the list fall back to the built-in group.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		noteEdit = new File(Environment.getExternalStorageDirectory(), "NoteEdit");
	}

	// ---- helpers shared by the song-list tests ----

	static void idle() {
		// Runs the main looper's tasks due within 20 ms of shadow time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Lets midlet's worker threads post their screens, until the value appears. */
	static <T> T waitFor(Supplier<T> s) throws InterruptedException {
		// At most 500 rounds of 10 ms real sleep plus 20 ms of looper time, then it fails. The
		// sleep lets worker threads run, and idle runs what they post. It returns the first
		// non-null value.
		for (int i = 0; i < 500; i++) {
			T t = s.get();
			if (t != null) {
				return t;
			}
			Thread.sleep(10);
			idle();
		}
		throw new AssertionError("timed out");
	}

	/** A project as CreateProjectActivity and EditActivity.saveFile write it. */
	File makeProject(String name, String people, int type, int offset, int[] levels, String time, int clicks,
			int best) throws IOException {
		// Layout read by the list: NoteEdit/name/name.c as header, name<level>.sav for each level,
		// and an optional time.t.
		File dir = new File(noteEdit, name);
		dir.mkdirs();
		// Header fields in order: song path, people name, type and offset; type 2 later shows as
		// "Classical" and the offset becomes vOffset.
		EditorProjectsTest.write(new File(dir, name + ".c"), "/sdcard/" + name + ".mp3", people, type, offset);
		for (int lv : levels) {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(dir, name + lv + ".sav")));
			// Each level file gets an int and then six ints; the tests only assert which level
			// files exist, as IsHaveDIF indexed by level, so levels {0, 2} give {true, false,
			// true}.
			dos.writeInt(1);
			for (int v : new int[] { 1, 1000, 0, 0, 0, 0 }) {
				dos.writeInt(v);
			}
			dos.close();
		}
		// time.t holds total time text, click count and best score, in that order; a null time
		// leaves it out, as for a project never saved. Example: "1:05", 3, 900 shows "Ann   1:05"
		// and "Best 900, played 3".
		if (time != null) {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(dir, "time.t")));
			dos.writeUTF(time);
			dos.writeInt(clicks);
			dos.writeInt(best);
			dos.close();
		}
		return dir;
	}

	/** Starts midlet and presses the home menu's play button. */
	static midlet openList() throws InterruptedException {
		final midlet m = Robolectric.buildActivity(midlet.class).setup().get();
		// The cast fixes the generic return type of findViewById, so performClick can be called on
		// the value waitFor returns.
		waitFor(() -> (View) m.findViewById(R.id.btn_0_player)).performClick();
		waitFor(() -> m.findViewById(R.id.music_list_expand));
		// One more idle so work the list posted while filling runs before rows are read.
		idle();
		return m;
	}

	static ExpandableListView list(midlet m) {
		return (ExpandableListView) m.findViewById(R.id.music_list_expand);
	}

	static SPmusicExpandListView adapter(midlet m) {
		return (SPmusicExpandListView) list(m).getExpandableListAdapter();
	}

	/** The shown row of a song. */
	static View row(midlet m, int group, int child) {
		ExpandableListView l = list(m);
		// The flat position counts group headers and child rows; getChildAt only indexes views on
		// screen, so the first visible position is subtracted.
		int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return l.getChildAt(flat - l.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger held on the row past the long-press time, then lifted. */
	static void longPress(midlet m, int group, int child) {
		View r = row(m, group, child);
		float x = r.getLeft() + 10, y = r.getTop() + 10;
		// Both events share this down time. The looper is advanced by twice the long-press timeout
		// so the pending long-press check fires before the finger lifts.
		long t = SystemClock.uptimeMillis();
		list(m).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		list(m).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void tap(midlet m, int group, int child) {
		ExpandableListView l = list(m);
		int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Calls the list's item-click handling directly with the row view, flat position and id,
		// without touch events.
		l.performItemClick(row(m, group, child), flat, l.getItemIdAtPosition(flat));
		idle();
	}

	// ---- jobs ----

	@Test
	public void playButtonListsBuiltInSongAndProjectsAndBackGoesHome() throws Exception {
		// alpha has type 2, offset 150, levels 0 and 2, 3 plays and best 900; beta has only level
		// 1.
		File alpha = makeProject("alpha", "Ann", 2, 150, new int[] { 0, 2 }, "1:05", 3, 900);
		makeProject("beta", "Bob", 1, 180, new int[] { 1 }, "0:40", 0, 0);
		// Demo's best score and play count come from Pref rather than time.t; the row shows them
		// as "Best 1200, played 4".
		Pref.saveSroce(RuntimeEnvironment.getApplication(), "demo", "_score", 1200);
		Pref.saveSroce(RuntimeEnvironment.getApplication(), "demojishuqi", 4);

		midlet m = openList();
		SPmusicExpandListView a = adapter(m);
		assertEquals(2, a.getGroupCount());

		SPprojectMessage demo = a.getExpandableAdapterChild(0, 0);
		assertEquals(1, a.getChildrenCount(0));
		assertEquals(1, demo.TYPE);
		assertEquals("demo", demo.projectName);
		assertEquals("music/demo/demo.wav", demo.songPath);
		assertEquals(180, demo.vOffset);
		assertNotNull(demo.icon);
		// Demo only has a level 0 chart, so only the first difficulty exists.
		assertArrayEquals(new boolean[] { true, false, false }, demo.IsHaveDIF);
		View r = row(m, 0, 0);
		assertEquals("demo", text(r, R.id.music_name));
		assertEquals("Tone Generator   0:05", text(r, R.id.song_message));
		assertEquals("Pop", text(r, R.id.song_other));
		assertEquals("Best 1200, played 4", text(r, R.id.dianjishu));

		assertEquals(2, a.getChildrenCount(1));
		SPprojectMessage p = a.getExpandableAdapterChild(1, 0);
		assertEquals(2, p.TYPE);
		assertEquals("alpha", p.projectName);
		assertEquals(alpha.getPath(), p.ParentPath);
		assertEquals("/sdcard/alpha.mp3", p.songPath);
		assertEquals("Ann", p.peopleName);
		assertEquals(2, p.musicType);
		assertEquals(150, p.vOffset);
		assertNull(p.icon);
		assertEquals("1:05", p.totalTime);
		assertEquals(3, p.DianJiCounter);
		assertArrayEquals(new boolean[] { true, false, true }, p.IsHaveDIF);
		r = row(m, 1, 0);
		assertEquals("Ann   1:05", text(r, R.id.song_message));
		assertEquals("Classical", text(r, R.id.song_other));
		assertEquals("Best 900, played 3", text(r, R.id.dianjishu));
		assertEquals("beta", text(row(m, 1, 1), R.id.music_name));

		// Back from the list returns to the home menu without finishing midlet.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> m.findViewById(R.id.btn_0_player));
		assertNull(m.findViewById(R.id.music_list_expand));
		assertFalse(m.isFinishing());
	}

	@Test
	public void withNoProjectsOnlyTheBuiltInGroupShows() throws Exception {
		midlet m = openList();
		assertEquals(1, adapter(m).getGroupCount());
		assertEquals(1, adapter(m).getExpandableAdapterChild(0, 0).TYPE);
		assertEquals("demo", text(row(m, 0, 0), R.id.music_name));
	}

	@Test
	public void longPressDeletesAProjectAfterConfirmingButNotABuiltInSong() throws Exception {
		File alpha = makeProject("alpha", "Ann", 0, 180, new int[] { 0 }, "1:05", 0, 0);
		File beta = makeProject("beta", "Bob", 0, 180, new int[] { 0 }, "1:05", 0, 0);
		midlet m = openList();

		// A long press on the built-in song opens no dialog.
		row(m, 0, 0).performLongClick();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the finger lifted after the long press does not also tap the song
		longPress(m, 1, 0);
		// Exactly one dialog: the delete prompt, not also the level dialog a tap would open.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps both the folder and the list row.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(alpha.exists());
		assertEquals(2, adapter(m).getChildrenCount(1));

		row(m, 1, 0).performLongClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(alpha.exists());
		assertEquals(1, adapter(m).getChildrenCount(1));
		assertEquals("beta", text(row(m, 1, 0), R.id.music_name));
		// The adapter's backing list for the project group shrinks along with the shown rows.
		assertEquals(1, adapter(m).myMusicList[1].size());

		row(m, 1, 0).performLongClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(beta.exists());
		// With the last project deleted, the project group and its group bitmap go; the count of 2
		// is demo's group header plus its row.
		assertEquals(1, adapter(m).getGroupCount());
		assertEquals(1, adapter(m).group_Bitmap_Array.size());
		assertEquals(2, list(m).getCount());
		assertEquals("demo", text(row(m, 0, 0), R.id.music_name));
	}

	@Test
	public void tappingASongOffersItsLevelsAndStartsTheGame() throws Exception {
		makeProject("alpha", "Ann", 0, 180, new int[] { 0, 2 }, "1:05", 0, 0);
		midlet m = openList();

		tap(m, 1, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		// Level buttons follow the level files: alpha has 0 and 2, so btn_1 is disabled.
		assertTrue(d.findViewById(R.id.btn_0).isEnabled());
		assertFalse(d.findViewById(R.id.btn_1).isEnabled());
		assertTrue(d.findViewById(R.id.btn_2).isEnabled());
		// Cancelling closes the dialog without starting the game, so the next tap opens a fresh
		// one.
		d.cancel();
		idle();

		tap(m, 0, 0);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(R.id.btn_0).isEnabled());
		assertFalse(d.findViewById(R.id.btn_1).isEnabled());
		assertFalse(d.findViewById(R.id.btn_2).isEnabled());
		d.findViewById(R.id.btn_0).performClick();
		idle();
		assertFalse(d.isShowing());
		// Choosing btn_0 stores difficulty 0 in SPTools before MusicTap is started.
		assertEquals(0, SPTools.gameDifficulty);

		// The intent carries the song's fields as extras; type 1 marks the built-in song.
		Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(MusicTap.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("type", 0));
		assertEquals(1, i.getIntExtra("dianjici", 0));
		assertEquals("demo", i.getStringExtra("ParentName"));
		assertEquals("demo", i.getStringExtra("songName"));
		assertEquals("music/demo/demo.wav", i.getStringExtra("songPath"));
		assertEquals("Tone Generator", i.getStringExtra("peopleName"));
		assertEquals("0:05", i.getStringExtra("totalTime"));
		assertEquals(180, i.getIntExtra("vOffset", 0));
		assertNotNull(i.getParcelableExtra("icon"));
	}

	// ---- rules ----

	@Test
	public void projectFoldersWithMissingPiecesAndUnmountedStorage() throws Exception {
		// no header: not a project
		new File(noteEdit, "nohead").mkdirs();
		// A folder without a .c header yields no entry, even with a level file.
		new File(noteEdit, "nohead/nohead0.sav").createNewFile();
		// a header cut short: skipped
		File cut = new File(noteEdit, "cut");
		cut.mkdirs();
		// A header holding only the song path, so reading it stops short and the folder is
		// skipped.
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(cut, "cut.c")));
		dos.writeUTF("/sdcard/cut.mp3");
		dos.close();
		// a stray file
		new File(noteEdit, "stray.c").createNewFile();
		// created, never saved: no levels, no time.t
		makeProject("fresh", "Fay", 3, 180, new int[0], null, 0, 0);

		midlet m = openList();
		SPmusicExpandListView a = adapter(m);
		// Of the four candidates, only fresh is listed.
		assertEquals(1, a.getChildrenCount(1));
		SPprojectMessage p = a.getExpandableAdapterChild(1, 0);
		assertEquals("fresh", p.projectName);
		// Without time.t, the total time is empty and the click count is 0; without level files,
		// no difficulty is available.
		assertEquals("", p.totalTime);
		assertEquals(0, p.DianJiCounter);
		assertArrayEquals(new boolean[3], p.IsHaveDIF);
		assertEquals("Best 0, played 0", text(row(m, 1, 0), R.id.dianjishu));

		// With storage removed, no project folders are read and only the built-in group remains.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		m = openList();
		assertEquals(1, adapter(m).getGroupCount());
		assertEquals(1, adapter(m).getExpandableAdapterChild(0, 0).TYPE);
	}
}
