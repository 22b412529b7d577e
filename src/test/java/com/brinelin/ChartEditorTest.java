/*
 * Robolectric tests that drive the chart editor (EditActivity) as a user would. setUp gives every
 * test mounted external storage, a song length of SONG ms from the shadow media player and fixed
 * screen statics. The helpers then build a NoteEdit project, write and read level files of six
 * ints a note, and send taps, keys and dialog clicks. Each helper idles the main looper afterwards
 * so posted work runs before the next assertion. Most tests move the editor's time with the looper
 * clock, while roundTrip lets real time pass, since the game runs on the real clock.
 */
package com.brinelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorverel.music_en.Pref;
import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;
import com.game.rpg90.MusicTap;
import com.ui.SPprojectMessage;
import com.ui.myDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Chart editor: EditActivity with its canvas, the editor's Note, ShiPinActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChartEditorTest {

	/**
	 * Every player reports this length in ms, so positions convert to times by this ratio: a tenth
	 * of MyCanvas.TotalLength is 500 ms.
	 */
	static final int SONG = 5000;
	File root;
	Context app;

	@Before
	public void setUp() {
		// The provider answers any data source with a 5000 ms duration and no preparation delay;
		// songFileProblems and roundTrip replace it, and tearDown puts it back.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SONG, 0));
		// The song list skips external storage unless it is mounted, and the projects live there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// As midlet and NoteEdit leave them before the editor opens.
		midlet.SW = 320;
		midlet.SH = 470;
		// Clearing the static paths makes HaveSDCard work them out again for this test's storage
		// instead of keeping an earlier test's values.
		NoteEdit.sdPath = null;
		NoteEdit.savePath = null;
		NoteEdit.HaveSDCard(app);
		root = Environment.getExternalStorageDirectory();
	}

	@After
	public void tearDown() {
		// Drops whatever provider a test set, so the next setUp starts from the default.
		ShadowMediaPlayer.resetStaticState();
	}

	// ---- helpers ----

	static void idle() {
		// Runs only the tasks already due; the paused looper clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int ms) {
		// Moves the looper clock forward and runs each message due in that span; the editor's play
		// time follows it, so idleFor(1000) places the next tap at 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Meta state 0; the event is recycled after dispatch and the looper idled so handlers
		// posted by the touch have run.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	static String msg() {
		// Reads the message text of the newest dialog.
		return ((android.widget.TextView) dialog().findViewById(R.id.msg_txt)).getText().toString();
	}

	static void tap(View v, float x, float y) {
		// Down and up at the same point with no time between them, so it never counts as a hold.
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the centre of a note's head (tail false) or tail on the canvas. */
	static void tapNote(MyCanvas c, Note n, boolean tail) {
		// Note heights are relative to StartY; adding half the height of the note's kind aims at
		// the middle of the head or tail.
		tap(c, n.x, MyCanvas.StartY + (tail ? n.endy : n.y) + MyCanvas.noteH[n.type] / 2);
	}

	static myDialog dialog() {
		// Throws ClassCastException if the newest dialog is not a myDialog.
		return (myDialog) ShadowDialog.getLatestDialog();
	}

	static void press(myDialog d, int butID) {
		d.getButton(butID).performClick();
		idle();
	}

	/** NoteEdit/song/song.c for music/song.mp3, as CreateProjectActivity writes it. */
	void project() throws IOException {
		// An empty file is enough, as the song's length comes from the shadow player, not from its
		// bytes.
		File song = new File(root, "music/song.mp3");
		song.getParentFile().mkdirs();
		new FileOutputStream(song).close();
		EditorProjectsTest.write(new File(root, "NoteEdit/song/song.c"), song.getPath(), "Singer", 1, 180);
	}

	File sav(int level) {
		// The same song<level>.sav name that SPTools.getMusicDIF checks for.
		return new File(root, "NoteEdit/song/song" + level + ".sav");
	}

	/** Six ints a note: track, MediaTime, endMediaTime, other, type, effID. */
	static void writeSav(File f, int[][] notes) throws IOException {
		// Layout: the note count, then six ints for each note.
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(f));
		dos.writeInt(notes.length);
		for (int[] n : notes)
			for (int v : n)
				dos.writeInt(v);
		dos.close();
	}

	/** The notes as "track,MediaTime,endMediaTime,other,type,effID ...". */
	static String readSav(File f) throws IOException {
		DataInputStream dis = new DataInputStream(new FileInputStream(f));
		String out = "";
		// i counts down over every int. The last int (i 1) gets no separator, each note's sixth (i
		// % 6 == 1) a space, the rest a comma. With two notes i runs 12 to 1, and i 7 ends the
		// first note with a space.
		for (int i = dis.readInt() * 6; i > 0; i--)
			out += dis.readInt() + (i == 1 ? "" : i % 6 == 1 ? " " : ",");
		dis.close();
		return out;
	}

	static String notes(MyCanvas c) {
		String out = "";
		// Follows noteV order, which save() shows can differ from the file's time order.
		for (Note n : c.noteV)
			out += (out.isEmpty() ? "" : " ") + n.trackID + "," + n.MediaTime + "," + n.endMediaTime + "," + n.other + "," + n.type + "," + n.effID;
		return out;
	}

	/** Opens a level as AddLevelActivity (type 0 or 1) or CreateProjectActivity (type 2) starts it. */
	EditActivity open(int type, int level) {
		Intent i = new Intent(app, EditActivity.class).putExtra("type", type).putExtra("Level", level).putExtra("ProjectName", "song");
		// setup() takes the activity through create, start and resume; the idle lets its posted
		// start-up work finish.
		EditActivity ea = Robolectric.buildActivity(EditActivity.class, i).setup().get();
		idle();
		return ea;
	}

	static void back(Activity a) {
		// Both down and up are sent, so the key counts as a whole press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void settings(EditActivity ea) {
		ea.btn_setting.performClick();
		idle();
	}

	// ---- jobs ----

	@Test
	public void placeNotes() throws IOException {
		// A type-2 opening of an empty project gives the HightMyCanvas with no notes and the
		// paused controls.
		project();
		EditActivity ea = open(2, 0);
		MyCanvas c = ea.canvas;
		assertTrue(c instanceof HightMyCanvas);
		assertEquals(SONG, MyCanvas.TotalTime);
		assertEquals(0, c.noteV.size());
		assertEquals(View.VISIBLE, ea.modifyView.getVisibility());
		assertEquals(View.INVISIBLE, ea.btn_pause.getVisibility());

		// Playing hides the editing controls and the settings button.
		ea.btn_play.performClick();
		assertTrue(c.isPlaying);
		assertEquals(View.INVISIBLE, ea.modifyView.getVisibility());
		assertEquals(View.INVISIBLE, ea.btn_setting.getVisibility());
		assertEquals(View.VISIBLE, ea.btn_pause.getVisibility());
		idleFor(1000);
		// Taps come at 1000 and 1500 ms of looper time; x 50 lands in track 0, x 300 in track 2.
		tap(c, 50, 300);
		idleFor(500);
		tap(c, 300, 100);
		idleFor(500);
		// held for 400 ms: a long note whose tail is the release time
		touch(c, MotionEvent.ACTION_DOWN, 160, 300);
		idleFor(400);
		touch(c, MotionEvent.ACTION_UP, 160, 300);
		assertEquals("0,1000,0,0,0,0 2,1500,0,0,0,0 1,2000,2400,1,0,0", notes(c));
		// The shadow vibrator keeps the last duration asked for.
		assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(ea.isModify);
		// the newest note's head has moved 400 ms below the judgement line
		Note hold = c.noteV.lastElement();
		// After 400 ms the head sits 400/5000 of TotalLength below the judgement line OY, within
		// half a pixel.
		assertEquals(MyCanvas.OY + MyCanvas.TotalLength * 400 / SONG, MyCanvas.StartY + hold.y + MyCanvas.noteH[0] / 2, 0.5f);

		ea.btn_pause.performClick();
		assertFalse(c.isPlaying);
		// Pausing keeps the player at the time of the last release.
		assertEquals(2400, c.Sound.player.getCurrentPosition());
		assertEquals(View.VISIBLE, ea.modifyView.getVisibility());
		assertEquals(View.VISIBLE, ea.btn_play.getVisibility());
		assertEquals(View.VISIBLE, ea.btn_setting.getVisibility());

		// the end of the song brings the paused controls back (message 0)
		ea.btn_play.performClick();
		// From 2400 ms, 3000 ms runs past the 5000 ms end, so the controls must come back without
		// a pause click.
		idleFor(3000);
		assertFalse(c.isPlaying);
		assertEquals(View.VISIBLE, ea.btn_play.getVisibility());
		assertEquals(View.VISIBLE, ea.modifyView.getVisibility());
	}

	@Test
	public void editNotes() throws IOException {
		project();
		writeSav(sav(0), new int[][] { { 1, 500, 0, 0, 0, 0 }, { 0, 800, 0, 0, 0, 0 }, { 2, 900, 1300, 1, 0, 0 } });
		EditActivity ea = open(1, 0);
		MyCanvas c = ea.canvas;
		Note a = c.noteV.elementAt(0), b = c.noteV.elementAt(1), hold = c.noteV.elementAt(2);

		// delete mode: the popup changes the kind, or deletes after confirming
		ea.del.performClick();
		// The delete button puts the canvas in mode 3.
		assertEquals(3, c.mode);
		tapNote(c, a, false);
		assertSame(a, c.selectedNote);
		assertEquals(View.VISIBLE, ea.popupView.getVisibility());
		// Popup row 1 turns the note into kind 1; row 2 asks first, and the left button confirms.
		ea.popupView.performItemClick(null, 1, 1);
		assertEquals(1, a.type);
		assertEquals(View.INVISIBLE, ea.popupView.getVisibility());
		assertTrue(ea.isModify);
		// A tap away from all notes clears the selection and hides the popup.
		tap(c, 50, 20);
		assertNull(c.selectedNote);
		assertEquals(View.INVISIBLE, ea.popupView.getVisibility());
		tapNote(c, b, false);
		// isModify is cleared before each action so that the next assertion proves this action set
		// it.
		ea.isModify = false;
		ea.popupView.performItemClick(null, 2, 2);
		assertEquals(3, c.noteV.size());
		press(dialog(), myDialog.but_Left);
		assertEquals(2, c.noteV.size());
		assertFalse(c.noteV.contains(b));
		assertTrue(ea.isModify);

		// effect mode: set, then clear
		ea.TeXiao.performClick();
		tapNote(c, a, false);
		assertEquals(View.VISIBLE, ea.popupView1.getVisibility());
		ea.isModify = false;
		// Effect row 1 gives effID 2; row 2 clears it back to 0.
		ea.popupView1.performItemClick(null, 1, 1);
		assertEquals(2, a.effID);
		assertEquals(View.INVISIBLE, ea.popupView1.getVisibility());
		assertTrue(ea.isModify);
		tapNote(c, a, false);
		ea.popupView1.performItemClick(null, 2, 2);
		assertEquals(0, a.effID);

		// move mode: arrows move the selected tail in time and the note across tracks
		ea.modify.performClick();
		assertEquals(View.VISIBLE, ea.DirBar.getVisibility());
		// Tapping the tail selects index 2, so the arrows move the tail and leave the head's time
		// alone.
		tapNote(c, hold, true);
		assertEquals(2, hold.SelectedIndex);
		ea.isModify = false;
		float before = hold.endy;
		tap(ea.btn_Up, 5, 5);
		assertEquals(before - 1, hold.endy, 0.001f);
		// Up is later: one pixel up adds SONG / TotalLength ms, from endMediaTime = (OY - half
		// head - endy) * SONG / TotalLength.
		assertEquals((MyCanvas.OY - MyCanvas.noteH[0] / 2 - hold.endy) * SONG / MyCanvas.TotalLength, hold.endMediaTime, 1);
		assertTrue(hold.endMediaTime > 1300);
		assertTrue(ea.isModify);
		// held down, it keeps moving after ten frames
		touch(ea.btn_Down, MotionEvent.ACTION_DOWN, 5, 5);
		idleFor(500);
		touch(ea.btn_Down, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(hold.endMediaTime < 1250);
		assertEquals(900, hold.MediaTime);
		tap(ea.btn_Left, 5, 5);
		assertEquals(1, hold.trackID);
		// Left moves the note to track 1, whose notes sit 4 pixels right of that track's origin.
		assertEquals(MyCanvas.pointO[1] + 4, hold.x, 0);

		// speed bar: spacing between notes
		ea.modifySpeed.performClick();
		assertEquals(View.VISIBLE, ea.speedBar.getVisibility());
		float gap = a.y - hold.y;
		ea.speedBar.setProgress(100);
		// Full progress widens the gap between two notes by 11 / 7.5.
		assertEquals(gap * 11 / 7.5f, a.y - hold.y, 0.01f);

		// time bar seeks; dragging the chart moves the bar along (message 3)
		ea.time.performClick();
		assertEquals(View.VISIBLE, ea.seekBar.getVisibility());
		// The listener is called directly with fromUser true; progress is a percent of the song,
		// so 40 gives 40 * 5000 / 100 = 2000 ms.
		shadowOf(ea.seekBar).getOnSeekBarChangeListener().onProgressChanged(ea.seekBar, 40, true);
		idle();
		assertEquals(2000, MyCanvas.curMediaTime);
		assertEquals(2000, c.Sound.player.getCurrentPosition());
		touch(c, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging down a tenth of TotalLength plus a pixel adds about 500 ms, and the bar follows
		// to 50.
		touch(c, MotionEvent.ACTION_MOVE, 100, 100 + MyCanvas.TotalLength / 10 + 1);
		assertEquals(2505, MyCanvas.curMediaTime, 2);
		assertEquals(50, ea.seekBar.getProgress());
	}

	@Test
	public void save() throws IOException {
		project();
		EditActivity ea = open(0, 1);
		MyCanvas c = ea.canvas;
		ea.btn_play.performClick();
		// Notes go at 2000 ms in track 0, then, after seeking to 20 percent (1000 ms) and playing
		// 500 ms, at 1500 ms in track 2.
		idleFor(2000);
		tap(c, 50, 300);
		ea.btn_pause.performClick();
		ea.time.performClick();
		shadowOf(ea.seekBar).getOnSeekBarChangeListener().onProgressChanged(ea.seekBar, 20, true);
		idle();
		ea.btn_play.performClick();
		idleFor(500);
		tap(c, 300, 300);
		ea.btn_pause.performClick();
		assertEquals("0,2000,0,0,0,0 2,1500,0,0,0,0", notes(c));

		// back with unsaved changes asks first
		back(ea);
		assertEquals(app.getString(R.string.edit_exit_title), msg());
		assertFalse(ea.isFinishing());
		press(dialog(), myDialog.but_Right);

		settings(ea);
		assertTrue(ea.settingDialog.isShowing());
		assertTrue(ea.btn_save.isEnabled());
		ea.btn_save.performClick();
		press(dialog(), myDialog.but_Left);
		// The file holds the notes in time order, whatever their order in noteV.
		assertEquals("2,1500,0,0,0,0 0,2000,0,0,0,0", readSav(sav(1)));
		// time.t holds the length as text (5000 ms is "0:05"), then two ints, here both 0, that
		// the song list reads as the counter and the best score.
		DataInputStream dis = new DataInputStream(new FileInputStream(new File(root, "NoteEdit/song/time.t")));
		assertEquals("0:05", dis.readUTF());
		assertEquals(0, dis.readInt());
		assertEquals(0, dis.readInt());
		dis.close();
		assertFalse(ea.isModify);
		assertFalse(ea.btn_save.isEnabled());

		// the vibration switch is stored
		assertTrue(c.zhenDong.isOn);
		// The vibration switch is saved to Pref at once and turns off the canvas's switch.
		ea.settingView.findViewById(R.id.edit_tremble).performClick();
		assertFalse(Pref.loadZD(app));
		assertFalse(c.zhenDong.isOn);

		// reopening shows the same notes; a changed level asks before replacing
		EditActivity again = open(1, 1);
		assertEquals("2,1500,0,0,0,0 0,2000,0,0,0,0", notes(again.canvas));
		again.btn_play.performClick();
		idleFor(3000);
		tap(again.canvas, 160, 300);
		again.btn_pause.performClick();
		settings(again);
		again.btn_save.performClick();
		press(dialog(), myDialog.but_Left);
		// The level file already exists, so saving asks again before replacing; until then the
		// file keeps its two notes.
		assertEquals(app.getString(R.string.save_replace), msg());
		assertEquals(2, readSav(sav(1)).split(" ").length);
		// a file that cannot be written: says so, and the changes stay to be saved
		byte[] old = Files.readAllBytes(sav(1).toPath());
		sav(1).delete();
		new File(sav(1), "x").mkdirs();
		press(dialog(), myDialog.but_Left);
		assertEquals(app.getString(R.string.file_0x00b1), ShadowToast.getTextOfLatestToast());
		// After the failure the save button stays on, so the changes can still be saved.
		assertTrue(again.btn_save.isEnabled());
		new File(sav(1), "x").delete();
		sav(1).delete();
		Files.write(sav(1).toPath(), old);
		again.btn_save.performClick();
		// Two confirmations: the save question, then the replace question.
		press(dialog(), myDialog.but_Left);
		press(dialog(), myDialog.but_Left);
		assertEquals("2,1500,0,0,0,0 0,2000,0,0,0,0 1,3000,0,0,0,0", readSav(sav(1)));

		// saved, back returns to the level screen
		back(again);
		// With nothing unsaved, back finishes at once without asking.
		assertTrue(again.isFinishing());
	}

	@Test
	public void helpClips() throws IOException {
		project();
		EditActivity ea = open(0, 0);
		settings(ea);
		ea.settingView.findViewById(R.id.edit_help).performClick();
		idle();
		ListView lv = (ListView) ((android.view.ViewGroup) dialog().findViewById(R.id.relativeLayout4)).getChildAt(0);
		// The help list has six clips; row 2 starts ShiPinActivity.
		assertEquals(6, lv.getAdapter().getCount());
		lv.performItemClick(null, 2, 2);
		Intent next = shadowOf(ea).getNextStartedActivity();
		assertEquals(ShiPinActivity.class.getName(), next.getComponent().getClassName());

		ShiPinActivity sp = Robolectric.buildActivity(ShiPinActivity.class, next).setup().get();
		VideoView vv = (VideoView) sp.findViewById(R.id.videoView);
		// Row 2 plays the raw clip a3, and the activity finishes when it completes.
		assertTrue(shadowOf(vv).getVideoURIString().endsWith("/" + R.raw.a3));
		assertTrue(vv.isPlaying());
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		assertTrue(sp.isFinishing());
	}

	// ---- rules ----

	/** A note's time and its place agree: on the judgement line at its time, at any speed. */
	@Test
	public void noteTimeAndPlace() throws IOException {
		project();
		writeSav(sav(0), new int[][] { { 0, 1000, 1500, 1, 0, 0 } });
		EditActivity ea = open(1, 0);
		MyCanvas c = ea.canvas;
		Note n = c.noteV.elementAt(0);
		float half = MyCanvas.noteH[0] / 2;
		// Seek 20 is 1000 ms, the head's time, so the head's middle sits on OY; a speed change
		// must keep it there.
		c.modifySeek(20);
		assertEquals(MyCanvas.OY, MyCanvas.StartY + n.y + half, 0.01f);
		c.modifySpeed(0);
		assertEquals(MyCanvas.OY, MyCanvas.StartY + n.y + half, 0.01f);
		// Seek 30 is 1500 ms, the tail's time, so the tail's middle is on the line.
		c.modifySeek(30);
		assertEquals(MyCanvas.OY, MyCanvas.StartY + n.endy + half, 0.01f);
		// a note placed now sits on the line and carries the playback time
		Note placed = new Note(2);
		assertEquals(MyCanvas.OY, MyCanvas.StartY + placed.y + half, 0.01f);
		assertEquals(1500, placed.MediaTime);
		placed.changeOther(1);
		assertEquals(1500, placed.endMediaTime, 1);
		assertEquals(placed.y, placed.endy, 0.01f);
		// up the screen is later: a tenth of TotalLength is a tenth of the song
		Note moved = new Note(1);
		// Moving a tenth of TotalLength up adds a tenth of the song: 1500 + 500 = 2000 ms.
		moved.modifyMediaTime(-MyCanvas.TotalLength / 10);
		assertEquals(2000, moved.MediaTime, 1);
	}

	/** A moved song is found beside the project; a missing or unplayable one leaves the editor paused. */
	@Test
	public void songFileProblems() throws IOException {
		project();
		File moved = new File(root, "NoteEdit/song/song.mp3");
		// With the header's path gone, the song beside the project is still found and gives a
		// player.
		new File(root, "music/song.mp3").renameTo(moved);
		assertNotNull(open(0, 0).canvas.Sound.player);
		assertEquals(SONG, MyCanvas.TotalTime);
		moved.delete();
		EditActivity ea = open(0, 0);
		// No song at all: a toast, and play leaves the editor paused.
		assertEquals(app.getString(R.string.file_0x00b0), ShadowToast.getTextOfLatestToast());
		ea.btn_play.performClick();
		idle();
		assertFalse(ea.canvas.isPlaying);
		assertEquals(View.VISIBLE, ea.btn_play.getVisibility());
		assertEquals(View.INVISIBLE, ea.btn_pause.getVisibility());
		// a file the player gives no length for is released (message 10)
		new FileOutputStream(moved).close();
		// A file the player gives no length for leaves the player null, so play does nothing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(0, 0));
		ea = open(0, 0);
		assertNull(ea.canvas.Sound.player);
		ea.btn_play.performClick();
		idle();
		assertFalse(ea.canvas.isPlaying);
		assertEquals(View.VISIBLE, ea.modifyView.getVisibility());
	}

	/** A tap selects a note only within its track and its height; a long note's tail selects the tail. */
	@Test
	public void selectingNotes() throws IOException {
		project();
		writeSav(sav(0), new int[][] { { 1, 500, 0, 0, 0, 0 }, { 2, 600, 1000, 1, 0, 0 } });
		EditActivity ea = open(1, 0);
		MyCanvas c = ea.canvas;
		Note a = c.noteV.elementAt(0), hold = c.noteV.elementAt(1);
		ea.del.performClick();
		float top = MyCanvas.StartY + a.y;
		// x 106 misses and 107 hits track 1; one pixel above the top or below the head's height
		// also misses.
		tap(c, 106, top + 2);
		assertNull(c.selectedNote);
		tap(c, a.x, top - 1);
		assertNull(c.selectedNote);
		tap(c, a.x, top + MyCanvas.noteH[0] + 1);
		assertNull(c.selectedNote);
		tap(c, 107, top);
		assertSame(a, c.selectedNote);
		assertEquals(1, a.SelectedIndex);
		tapNote(c, hold, true);
		assertSame(hold, c.selectedNote);
		// Selecting another note resets the old one's SelectedIndex to 0.
		assertEquals(0, a.SelectedIndex);
		assertEquals(2, hold.SelectedIndex);
		// the popup is placed beside the tail, not the head
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ea.popupView.getLayoutParams();
		float tail = MyCanvas.StartY + hold.endy;
		// The popup goes below the tail when there are fewer than its height + 30 pixels above it,
		// else just above it.
		assertEquals((int) (tail < ea.popupView.getHeight() + 30 ? tail + MyCanvas.noteH[0] : tail - ea.popupView.getHeight()), lp.topMargin, 1);
		tapNote(c, hold, false);
		assertEquals(1, hold.SelectedIndex);
	}

	// ---- round trip ----

	/** Real time passes with the looper, as the game's clock is the real clock. */
	static void frames(long ms) {
		// Each step sleeps 16 ms of real time and moves the looper 16 ms, so both clocks advance
		// together until ms have passed.
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idleFor(16);
		} while (System.currentTimeMillis() < end);
	}

	static void waitFor(BooleanSupplier c) {
		// Polls at most 1000 times, each at least one 16 ms step, and fails if the condition still
		// does not hold.
		for (int i = 0; i < 1000 && !c.getAsBoolean(); i++)
			frames(10);
		assertTrue(c.getAsBoolean());
	}

	/** A level placed in the editor is listed, and the game judges its notes at the placed times. */
	@Test
	public void roundTrip() throws IOException {
		// A 2500 ms song keeps the real-time game run short.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2500, 0));
		project();
		EditActivity ea = open(2, 0);
		ea.btn_play.performClick();
		for (int k = 0; k < 3; k++) {
			idleFor(k == 0 ? 700 : 500);
			// Taps at 700, 1200 and 1700 ms at the middles of the screen's thirds (x 53, 160 and
			// 266 at SW 320) give tracks 0, 1 and 2.
			tap(ea.canvas, midlet.SW * (2 * k + 1) / 6, 300);
		}
		ea.btn_pause.performClick();
		settings(ea);
		ea.btn_save.performClick();
		press(dialog(), myDialog.but_Left);
		assertEquals("0,700,0,0,0,0 1,1200,0,0,0,0 2,1700,0,0,0,0", readSav(sav(0)));

		// home menu, play: the project is listed; its first level starts the game
		final midlet m = Robolectric.buildActivity(midlet.class).setup().get();
		// The menu builds its views over time, so the test waits instead of idling once.
		waitFor(() -> m.findViewById(R.id.btn_0_player) != null);
		m.findViewById(R.id.btn_0_player).performClick();
		waitFor(() -> m.findViewById(R.id.music_list_expand) != null);
		ExpandableListView l = (ExpandableListView) m.findViewById(R.id.music_list_expand);
		long pos = -1;
		// Finds the project's group and child in the adapter; the packed position becomes a flat
		// row once the group is expanded.
		for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++)
			for (int c = 0; c < l.getExpandableListAdapter().getChildrenCount(g); c++)
				if (((SPprojectMessage) l.getExpandableListAdapter().getChild(g, c)).projectName.equals("song")) {
					l.expandGroup(g);
					pos = ExpandableListView.getPackedPositionForChild(g, c);
				}
		frames(20);
		int flat = l.getFlatListPosition(pos);
		// The row's view is found relative to the first visible row, as the list reuses its child
		// views.
		l.performItemClick(l.getChildAt(flat - l.getFirstVisiblePosition()), flat, l.getItemIdAtPosition(flat));
		frames(20);
		// btn_0 in the level dialog starts the first level, launched for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
		frames(20);
		Intent gi = shadowOf(m).getNextStartedActivityForResult().intent;
		final MusicTap game = Robolectric.buildActivity(MusicTap.class, gi).setup().get();
		for (int k = 0; k < 3; k++) {
			final int t = 700 + 500 * k;
			// Each tap waits until the game's clock is within 30 ms before the note, then taps the
			// note's third at three-quarters of the screen height.
			waitFor(() -> com.game.rpg90.MyCanvas.curMediaTime >= t - 30);
			float x = MusicTap.SW * (2 * k + 1) / 6f, y = MusicTap.SH * 3 / 4f;
			long now = SystemClock.uptimeMillis();
			game.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			game.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		}
		waitFor(() -> game.isFinishing());
		Intent r = shadowOf(game).getResultIntent();
		// no miss: each of the three notes was hit within its judging window
		assertEquals(100, r.getIntExtra("mingzhonglv", 0));
		assertTrue(r.getIntExtra("score", 0) > 0);
	}
}
