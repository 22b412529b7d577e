/*
 * Robolectric tests drive the project editor screens the way a user reaches them: the home menu's
 * edit button starts NoteEdit, its new or load button starts the TwoActivity list, and a choice
 * there starts CreateProjectActivity or AddLevelActivity. The tests then check the files under
 * external storage's NoteEdit folder and the intents sent on. The helpers flatten list rows to
 * "|"-joined texts, pick rows by their first text, and act on the latest dialog. Every UI action
 * is followed by idling the main looper, so posted work has finished before anything is asserted.
 */
package com.brinelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Editor projects: NoteEdit, TwoActivity, CreateProjectActivity, AddLevelActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditorProjectsTest {

	/**
	 * Base of every file the tests create or check; set again before each test.
	 */
	File root;

	@Before
	public void setUp() {
		// Both static paths are cleared so a test starts with no save folder set;
		// levelsAddDeleteOpen sets it itself through HaveSDCard.
		NoteEdit.sdPath = null;
		NoteEdit.savePath = null;
		root = Environment.getExternalStorageDirectory();
	}

	static void idle() {
		// Runs every task queued on the main looper, so work posted by a click is done before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Visible texts of each row, joined by "|". */
	static List<String> rows(ListView lv) {
		// getView with a null convert view builds a fresh row for each position; a song row with a
		// name and a size gives, for example, "song.ogg|2.00 KB".
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	static String texts(View v) {
		// Hidden views add nothing, so a hidden field of a row never shows in the joined text.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// A TextView's text is taken without descending further; a Button counts here too, since
		// it is a TextView.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				// Empty texts are skipped, so no doubled or leading "|" separators appear.
				if (t.length() > 0)
					s += (s.length() > 0 ? "|" : "") + t;
			}
		return s;
	}

	/**
	 * Only the part before the first "|" is matched against name; if no row matches, the
	 * AssertionError lists every row so the failure shows what was there.
	 */
	static int indexOf(ListView lv, String name) {
		List<String> r = rows(lv);
		for (int i = 0; i < r.size(); i++)
			if (r.get(i).split("\\|")[0].equals(name))
				return i;
		throw new AssertionError(name + " not in " + r);
	}

	static void click(ListView lv, String name) {
		int p = indexOf(lv, name);
		// populateItems lays the adapter rows out as child views, and performItemClick then calls
		// the list's item click listener for position p.
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(p);
		idle();
	}

	/** A held touch on a row: the list's own long press, then the finger lifts. */
	static void longClick(ListView lv, String name) {
		// getChildAt(p) takes a child index, which equals the adapter position only while the list
		// starts at its first row.
		int p = indexOf(lv, name);
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(p);
		// Centre of the row, so the touch lands inside it.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock moves one second with the finger down, longer than the platform's long-press
		// timeout, so the list's own long-click handling fires before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Depth-first search that returns the first view of class c in pre-order, or null if none
	 * matches.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null)
					return t;
			}
		return null;
	}

	static Dialog dialog() {
		// This is the most recent dialog shown anywhere, so the helpers below must be called after
		// the dialog they mean has opened.
		return ShadowDialog.getLatestDialog();
	}

	static ListView dialogList() {
		// First ListView in the dialog's window, for example the level chooser.
		return find(dialog().getWindow().getDecorView(), ListView.class);
	}

	static String dialogMessage() {
		// The latest dialog must contain a msg_txt TextView, or this fails.
		return ((TextView) dialog().findViewById(R.id.msg_txt)).getText().toString();
	}

	static void press(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	/** A project's .c file, as CreateProjectActivity writes it. */
	public static void write(File f, String song, String people, int type, int offset) throws IOException {
		// Parent folders are made first, so a path such as NoteEdit/beta/beta.c can be written
		// before the app has created anything.
		f.getParentFile().mkdirs();
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(f));
		dos.writeUTF(song);
		dos.writeUTF(people);
		dos.writeInt(type);
		dos.writeInt(offset);
		// The two trailing strings are written empty; read shows them as two empty fields at the
		// end.
		dos.writeUTF("");
		dos.writeUTF("");
		dos.close();
	}

	/**
	 * Fields are read in the order write puts them and joined by commas; write(f, "/m/a.ogg",
	 * "Ann", 1, 100) reads back as "/m/a.ogg,Ann,1,100,,".
	 */
	static String read(File f) throws Exception {
		DataInputStream dis = new DataInputStream(new FileInputStream(f));
		String s = dis.readUTF() + "," + dis.readUTF() + "," + dis.readInt() + "," + dis.readInt() + ","
				+ dis.readUTF() + "," + dis.readUTF();
		dis.close();
		return s;
	}

	/**
	 * Writes size zero bytes, so the file's length is size; 1536 bytes, for example, are listed as
	 * "1.50 KB".
	 */
	static File touch(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(new byte[size]);
		fos.close();
		return f;
	}

	/** Starts the app, presses the home menu's edit button and builds the NoteEdit it starts. */
	NoteEdit noteEdit() throws InterruptedException {
		// Polls up to 500 times, sleeping 10 ms and idling each time (about five seconds), until
		// the edit button is shown.
		midlet m = Robolectric.buildActivity(midlet.class).setup().get();
		for (int i = 0; i < 500 && !m.findViewById(R.id.btn_3_edit).isShown(); i++) {
			Thread.sleep(10);
			idle();
		}
		m.findViewById(R.id.btn_3_edit).performClick();
		idle();
		// next() checks that NoteEdit was the activity started, and that same intent builds it, so
		// its extras pass through.
		return Robolectric.buildActivity(NoteEdit.class, next(m, NoteEdit.class)).setup().get();
	}

	/** Presses a button of NoteEdit and builds the list it opens. */
	TwoActivity openTwo(int button) throws InterruptedException {
		NoteEdit ne = noteEdit();
		ne.findViewById(button).performClick();
		idle();
		// Built from the intent NoteEdit started, then idled, so the list has loaded before the
		// caller reads it.
		TwoActivity two = Robolectric.buildActivity(TwoActivity.class, next(ne, TwoActivity.class)).setup().get();
		idle();
		return two;
	}

	Intent next(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent it returns, so each start can be checked only
		// once.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void noStorageShowsToastAndOpensNothing() throws InterruptedException {
		// Unlike the other tests, this one never marks storage as mounted, so NoteEdit shows the
		// toast on start already.
		NoteEdit ne = noteEdit();
		String msg = ne.getString(R.string.this_0x00a9);
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.btn_one_new, R.id.btn_one_load }) {
			// The reset makes sure each button's click produces its own toast rather than leaving
			// an older one.
			ShadowToast.reset();
			ne.findViewById(id).performClick();
			idle();
			assertEquals(msg, ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(ne).getNextStartedActivity());
		assertFalse(new File(root, "NoteEdit").exists());
	}

	@Test
	public void newProjectFromSongFile() throws Exception {
		// With storage mounted, NoteEdit can create and list its folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File music = new File(root, "Music");
		// Song files of two kinds, a text file, and folders made y before x; the list must show x
		// before y, a.ogg before b.mp3, and no notes.txt.
		touch(music, "b.mp3", 10);
		touch(music, "a.ogg", 1536);
		touch(music, "notes.txt", 5);
		new File(music, "y").mkdir();
		new File(music, "x").mkdir();
		// 2048 bytes in the root, listed as "2.00 KB".
		File song = touch(root, "song.ogg", 2048);
		TwoActivity two = openTwo(R.id.btn_one_new);
		// the root: no up entry; folders, then song files, with their sizes
		assertEquals(Arrays.asList("Music", "NoteEdit", "song.ogg|2.00 KB"), rows(two.lv));
		// Inside a folder, the ".." row comes first.
		click(two.lv, "Music");
		assertEquals(Arrays.asList("..", "x", "y", "a.ogg|1.50 KB", "b.mp3|10 B"), rows(two.lv));
		click(two.lv, "..");
		// Back at the root, the same three rows are shown again.
		assertEquals(3, rows(two.lv).size());
		click(two.lv, "song.ogg");

		CreateProjectActivity cp = Robolectric.buildActivity(CreateProjectActivity.class,
				next(two, CreateProjectActivity.class)).setup().get();
		// The form's fields are taken by child index: 1 is the name, 3 people, 5 the type spinner,
		// 7 the offset and 8 the create button, so a change in the layout order breaks these
		// indexes.
		ViewGroup form = (ViewGroup) cp.findViewById(R.id.e_songname).getParent();
		// The name is filled in from the song file's name without its extension.
		assertEquals("song", ((EditText) form.getChildAt(1)).getText().toString());
		((EditText) form.getChildAt(3)).setText("Ann");
		((Spinner) form.getChildAt(5)).setSelection(2);
		Button create = (Button) form.getChildAt(8);
		create.performClick();
		idle();
		File dir = new File(root, "NoteEdit/song");
		// The .c file holds the song's full path, Ann, type 2 from the spinner position, and 180
		// for the offset field that was left untouched.
		assertEquals(song.getAbsolutePath() + ",Ann,2,180,,", read(new File(dir, "song.c")));
		assertEquals(Arrays.asList("Easy", "Hard", "Expert"), rows(dialogList()));
		click(dialogList(), "Hard");
		// Hard, the second of Easy, Hard and Expert, gives Level 1 with type 2.
		Intent e = next(cp, EditActivity.class);
		assertEquals(2, e.getIntExtra("type", -1));
		assertEquals(1, e.getIntExtra("Level", -1));
		assertEquals("song", e.getStringExtra("ProjectName"));

		// the same name again: asks first, then replaces the whole folder
		File lv0 = touch(dir, "song0.sav", 4);
		((EditText) form.getChildAt(3)).setText("Bob");
		((EditText) form.getChildAt(7)).setText("50");
		// Creating with the same name asks before anything is changed, and the level file still
		// exists until the answer.
		create.performClick();
		idle();
		assertEquals(cp.getString(R.string.save_pro_replace), dialogMessage());
		assertTrue(lv0.exists());
		press(dialog(), R.id.button1);
		// Confirming removes the old level file too, so the whole folder is replaced, and the .c
		// file now holds Bob and offset 50.
		assertFalse(lv0.exists());
		assertEquals(song.getAbsolutePath() + ",Bob,2,50,,", read(new File(dir, "song.c")));
		assertEquals(3, rows(dialogList()).size());
		// no name: nothing is asked or replaced
		int shown = ShadowDialog.getShownDialogs().size();
		((EditText) form.getChildAt(1)).setText("");
		// With an empty name, create shows no dialog, so the count of shown dialogs stays the
		// same.
		create.performClick();
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void openProjectShowsItsLevels() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File save = new File(root, "NoteEdit");
		// beta is written before alpha, yet the list shows alpha first, so the rows are sorted by
		// name.
		write(new File(save, "beta/beta.c"), "/s.ogg", "B", 0, 180);
		write(new File(save, "alpha/alpha.c"), "/s.ogg", "A", 0, 180);
		// The only level file is alpha2.sav; the digit after the project name picks the level, and
		// 2 is Expert.
		touch(new File(save, "alpha"), "alpha2.sav", 4);
		TwoActivity two = openTwo(R.id.btn_one_load);
		assertEquals(Arrays.asList("alpha", "beta"), rows(two.lv));
		click(two.lv, "alpha");
		Intent i = next(two, AddLevelActivity.class);
		// The project's name travels in the NewOrOpen extra.
		assertEquals("alpha", i.getStringExtra("NewOrOpen"));
		AddLevelActivity al = Robolectric.buildActivity(AddLevelActivity.class, i).setup().get();
		idle();
		ListView levels = find(al.main, ListView.class);
		assertEquals(Arrays.asList("Expert"), rows(levels));
	}

	@Test
	public void changeOrDeleteProject() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File save = new File(root, "NoteEdit");
		// alpha has type 1, offset 100 and level files 0 and 2, so a rename must carry both files
		// along.
		write(new File(save, "alpha/alpha.c"), "/m/a.ogg", "Ann", 1, 100);
		touch(new File(save, "alpha"), "alpha0.sav", 4);
		touch(new File(save, "alpha"), "alpha2.sav", 4);
		write(new File(save, "beta/beta.c"), "/m/b.ogg", "Bo", 0, 180);
		TwoActivity two = openTwo(R.id.btn_one_load);

		// A long press offers two actions, change and delete, in that order.
		longClick(two.lv, "alpha");
		assertEquals(Arrays.asList(two.getString(R.string.reb_genggai), two.getString(R.string.delete)),
				rows(dialogList()));
		click(dialogList(), two.getString(R.string.reb_genggai));
		Dialog form = dialog();
		EditText name = (EditText) form.findViewById(R.id.e_songname);
		EditText people = (EditText) form.findViewById(R.id.e_peoplename);
		EditText offset = (EditText) form.findViewById(R.id.e_offset);
		Spinner type = (Spinner) form.findViewById(R.id.e_musictype);
		// The form shows the stored values, with the spinner on the stored type 1.
		assertEquals("alpha|Ann|100|1", name.getText() + "|" + people.getText() + "|"
				+ offset.getText() + "|" + type.getSelectedItemPosition());
		people.setText("Cy");
		// The offset is cleared; the saved file later reads 180, so an empty offset is stored as
		// 180.
		offset.setText("");
		type.setSelection(3);
		// a name that is taken: nothing moves, the form stays and says so
		name.setText("beta");
		// A name that is taken gives the file_0x00b1 toast and keeps the form open, while alpha's
		// files and beta's .c stay as they were.
		press(form, R.id.e_button);
		assertEquals(two.getString(R.string.file_0x00b1), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		assertTrue(new File(save, "alpha/alpha0.sav").exists());
		assertEquals("/m/b.ogg,Bo,0,180,,", read(new File(save, "beta/beta.c")));
		name.setText("gamma");
		press(form, R.id.e_button);
		File gamma = new File(save, "gamma");
		// The folder is renamed and each file takes the new prefix: gamma.c, gamma0.sav,
		// gamma2.sav.
		assertFalse(new File(save, "alpha").exists());
		assertEquals(Arrays.asList("gamma.c", "gamma0.sav", "gamma2.sav"),
				Arrays.asList(sorted(gamma.list())));
		// The song path is kept while people, type and offset take the form's values.
		assertEquals("/m/a.ogg,Cy,3,180,,", read(new File(gamma, "gamma.c")));
		assertEquals(Arrays.asList("beta", "gamma"), rows(two.lv));

		longClick(two.lv, "beta");
		click(dialogList(), two.getString(R.string.delete));
		// Delete asks first; the folder stays until button1 confirms.
		assertEquals(two.getString(R.string.edit_delete_file), dialogMessage());
		assertTrue(new File(save, "beta").exists());
		press(dialog(), R.id.button1);
		assertFalse(new File(save, "beta").exists());
		assertEquals(Arrays.asList("gamma"), rows(two.lv));
	}

	/**
	 * Sorts the array in place; File.list gives no fixed order, so the result is sorted before it
	 * is compared.
	 */
	static String[] sorted(String[] a) {
		Arrays.sort(a);
		return a;
	}

	@Test
	public void levelsAddDeleteOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(root, "NoteEdit/alpha");
		write(new File(dir, "alpha.c"), "/m/a.ogg", "Ann", 0, 180);
		File easy = touch(dir, "alpha0.sav", 4);
		touch(dir, "alpha2.sav", 4);
		// NoteEdit sets the save folder on start; the intent is the project list's
		NoteEdit.HaveSDCard(RuntimeEnvironment.getApplication());
		// Type 0 and the project's name, as the project list passes them.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddLevelActivity.class)
				.putExtra("type", 0).putExtra("NewOrOpen", "alpha");
		AddLevelActivity al = Robolectric.buildActivity(AddLevelActivity.class, i).setup().get();
		idle();
		ListView levels = find(al.main, ListView.class);
		// Level files 0 and 2 give Easy and Expert.
		assertEquals(Arrays.asList("Easy", "Expert"), rows(levels));

		// add: the missing level, then what to start from
		find(al.main, Button.class).performClick();
		idle();
		// Add offers only the level that has no file, here Hard.
		assertEquals(Arrays.asList("Hard"), rows(dialogList()));
		click(dialogList(), "Hard");
		// The new level can start empty or from any existing level.
		assertEquals(Arrays.asList("Start empty", "Start from Easy", "Start from Expert"),
				rows(dialogList()));
		// Starting Hard from Expert sends Level 1 and readLv 2 through startActivityForResult, so
		// next() would not see it.
		click(dialogList(), "Start from Expert");
		Intent e = shadowOf(al).getNextStartedActivityForResult().intent;
		assertEquals(EditActivity.class.getName(), e.getComponent().getClassName());
		assertEquals("1,2,alpha", e.getIntExtra("Level", -1) + "," + e.getIntExtra("readLv", -9)
				+ "," + e.getStringExtra("ProjectName"));

		// long-press deletes after asking, and opens nothing; the list is rebuilt
		shadowOf(al).clearNextStartedActivities();
		// A long press on Easy asks with tips_0x00a0 and starts no activity.
		longClick(levels, "Easy");
		assertEquals(al.getString(R.string.tips_0x00a0), dialogMessage());
		assertNull(shadowOf(al).getNextStartedActivity());
		assertTrue(easy.exists());
		press(dialog(), R.id.button1);
		// Only after button1 is the level file deleted.
		assertFalse(easy.exists());
		// The list is fetched again because the one held before may no longer be the view on
		// screen.
		levels = find(al.main, ListView.class);
		assertEquals(Arrays.asList("Expert"), rows(levels));

		// tapping a level opens it in the editor
		click(levels, "Expert");
		// A tap starts the editor with startActivity, so next() finds it, with type 1, Level 2 and
		// the project's name.
		e = next(al, EditActivity.class);
		assertEquals("1,2,alpha", e.getIntExtra("type", -1) + "," + e.getIntExtra("Level", -1)
				+ "," + e.getStringExtra("ProjectName"));
	}
}
