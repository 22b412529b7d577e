/*
 * Helpers shared with HomeTest, plus a test that the launcher activity shows the full home menu.
 * launch() finds the activity through the package manager as a device would, so the manifest must
 * name exactly one launcher, and that activity must be a midlet. waitFor() polls by sleeping and
 * idling the main looper, so screens that other threads build get posted and drawn. back() sends a
 * back key press to an activity or a dialog.
 */
package com.dorverel.music_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;


import com.ui.SPTools;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity, as a device would, and checks its home menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Runs posted work until done answers true (midlet builds screens on worker threads). */
	static void waitFor(BooleanSupplier done) {
		// Up to 500 rounds of a 10 ms sleep and a looper idle, about five seconds in all; the
		// check after the loop fails with "state not reached".
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt is rethrown as unchecked, so callers need no throws clause.
				throw new RuntimeException(e);
			}
			// Idling after the sleep runs whatever the other threads posted to the main looper
			// meanwhile.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("state not reached", done.getAsBoolean());
	}

	/** Starts the activity that the manifest names as launcher and waits for its home menu. */
	static midlet launch() throws Exception {
		// Matches only launcher entries of this app's package.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dorverel.music_en");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one launcher activity must be declared.
		assertEquals(1, found.size());
		// The class comes from the manifest, and the cast to midlet fails if the manifest names
		// any other activity.
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		midlet m = (midlet) Robolectric.buildActivity(cls, main).setup().get();
		waitFor(() -> shown(m, R.id.btn_0_player));
		return m;
	}

	/**
	 * Null-safe; isShown is true only if the view and all its ancestors are visible and attached.
	 */
	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	static void back(Object target) {
		// Both key-down and key-up are sent, since an activity handles back on the key-up that
		// follows a tracked key-down; any target that is not an Activity must be a Dialog.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (target instanceof Activity) ((Activity) target).dispatchKeyEvent(e);
			else ((android.app.Dialog) target).dispatchKeyEvent(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsHomeMenuAndBackFinishes() throws Exception {
		// Settings never saved read as on.
		SPTools.IsZhenDong = false;
		// Both are set false first, so only launch can make the check below pass.
		SPTools.IsTeXiao = false;
		midlet m = launch();
		assertTrue(SPTools.IsZhenDong && SPTools.IsTeXiao);
		for (int id : new int[] { R.id.btn_0_player, R.id.btn_2_music, R.id.btn_3_edit, R.id.btn_4_set,
				R.id.btn_5_about, R.id.imageButton1 })
			assertTrue(shown(m, id));

		// The store button sends a VIEW intent whose host is market.android.com.
		m.findViewById(R.id.imageButton1).performClick();
		Intent store = shadowOf(m).getNextStartedActivity();
		assertNotNull(store);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market.android.com", store.getData().getHost());

		back(m);
		// Back on the home menu finishes the activity.
		assertTrue(m.isFinishing());
	}
}
