/*
 * Robolectric tests of the home menu's help and about dialogs and its settings screen, built on
 * StartTest's launch, waitFor, shown and back. open() presses a menu button and requires that a
 * new dialog is showing. Help is checked row by row against the string arrays and icon drawables.
 * Settings are checked to write each change to Pref and to be read back into SPTools on the next
 * launch. About is checked to ignore a touch outside its box and to close on back.
 */
package com.dorverel.music_en;

import static com.dorverel.music_en.StartTest.back;
import static com.dorverel.music_en.StartTest.launch;
import static com.dorverel.music_en.StartTest.shown;
import static com.dorverel.music_en.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.ui.SPTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home menu's help, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static Dialog open(midlet m, int button) {
		// The latest dialog is noted before the click, so assertNotSame proves the click opened a
		// new one rather than finding an older one.
		Dialog before = ShadowDialog.getLatestDialog();
		m.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotSame(before, d);
		assertTrue(d.isShowing());
		return d;
	}

	private static String text(View root, int id) {
		// The view with id must be a TextView under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void helpListsEveryEntryAndBackReturnsToMenu() throws Exception {
		midlet m = launch();
		Dialog d = open(m, R.id.btn_2_music);
		assertEquals(m.getString(R.string.help_title), text(d.getWindow().getDecorView(), R.id.title_txt));
		// The help list is the first child of relativeLayout4.
		ListView lv = (ListView) ((ViewGroup) d.findViewById(R.id.relativeLayout4)).getChildAt(0);
		ListAdapter a = lv.getAdapter();
		String[] titles = m.getResources().getStringArray(R.array.game_help_tile);
		String[] msgs = m.getResources().getStringArray(R.array.game_help);
		// The row count must equal the message array's length; titles are indexed the same way.
		assertEquals(msgs.length, a.getCount());
		for (int i = 0; i < msgs.length; i++) {
			View row = a.getView(i, null, lv);
			assertEquals(titles[i], text(row, R.id.help_title));
			assertEquals(msgs[i], text(row, R.id.help_msg));
			ImageView icon = (ImageView) row.findViewById(R.id.help_icon);
			// Each row's icon is expected at help_00 + i, which holds only while the help icons'
			// resource IDs follow one another in order.
			assertEquals(R.drawable.help_00 + i, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		back(d);
		assertFalse(d.isShowing());
		// The menu answers again: settings opens only from the menu state.
		m.findViewById(R.id.btn_4_set).performClick();
		// The menu answers again, proven by the settings screen's seek bar appearing.
		waitFor(() -> shown(m, R.id.speedBar));
	}

	@Test
	public void settingsShowStoreAndReload() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Saved before launch: vibration off, speed 30; the effects setting is never saved and
		// shows checked.
		Pref.saveBoolean(c, "_zhen_dong", false);
		Pref.saveFloat(c, "_game_speed", 30);
		midlet m = launch();
		m.findViewById(R.id.btn_4_set).performClick();
		waitFor(() -> shown(m, R.id.speedBar));
		CheckBox zhen = (CheckBox) m.findViewById(R.id.iw_zhendong);
		CheckBox texiao = (CheckBox) m.findViewById(R.id.iw_texiao);
		SeekBar speed = (SeekBar) m.findViewById(R.id.speedBar);
		assertFalse(zhen.isChecked());
		assertTrue(texiao.isChecked());
		assertEquals(30, speed.getProgress());

		Vibrator vib = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		// Checking vibration saves true and vibrates for 50 ms.
		zhen.performClick();
		assertTrue(Pref.loadBoolean(c, "_zhen_dong"));
		assertEquals(50, shadowOf(vib).getMilliseconds());
		texiao.performClick();
		assertFalse(Pref.loadBoolean(c, "_texiao"));
		// A tap three quarters along the bar.
		float x = speed.getWidth() * 3 / 4f, y = speed.getHeight() / 2f;
		// A down and then an up event at the same point, each stamped with the current uptime.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			speed.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		int p = speed.getProgress();
		// Checked as a range around three quarters rather than as one exact value.
		assertTrue("progress " + p, p > 60 && p < 90);
		// The stored speed equals the bar's new progress.
		assertEquals(p, Pref.loadFloat(c, "_game_speed"), 0);

		back(m);
		waitFor(() -> shown(m, R.id.btn_0_player));

		SPTools.IsZhenDong = false;
		// The statics are set opposite to the saved values, so the checks after launch can pass
		// only if launch reads the preferences.
		SPTools.IsTeXiao = true;
		SPTools.GameSpeed = 0;
		launch();
		assertTrue(SPTools.IsZhenDong);
		assertFalse(SPTools.IsTeXiao);
		assertEquals(p, SPTools.GameSpeed, 0);
	}

	@Test
	public void aboutOpensAndBackCloses() throws Exception {
		midlet m = launch();
		Dialog d = open(m, R.id.btn_5_about);
		View root = d.getWindow().getDecorView();
		assertEquals(m.getString(R.string.about_title), text(root, R.id.title_txt));
		assertEquals(m.getString(R.string.about_msg), text(root, R.id.msg_txt));
		// a tap outside the box leaves it open
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The touch at (-100, -100) lies outside the dialog's window.
			d.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -100, -100, 0));
		}
		assertTrue(d.isShowing());
		back(d);
		assertFalse(d.isShowing());
		// The about box opens again after it has been closed.
		open(m, R.id.btn_5_about);
	}
}
