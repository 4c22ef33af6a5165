/*
 * Drives the solo fretboard in Robolectric. open() starts VirtualGuitarActivity and draws its
 * FretboardView once, and load() completes sixteen sample loads per string for one effect. Taps at
 * string and row centres then show which samples the pool played. The strings fill the left 93% of
 * the width, the arrows and menu button sit at 97%, and the rows start below a 10-pixel top
 * margin.
 */
package com.belrofen.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import app.guitar.ui.FretboardView;
import app.guitar.ui.NoteIdTables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoloModeTest {
	private VirtualGuitarActivity activity;
	private FretboardView view;

	private void open() {
		// Reset so that the help-dialog test sees only this launch's dialog.
		ShadowAlertDialog.reset();
		activity = Robolectric.buildActivity(VirtualGuitarActivity.class).setup().get();
		view = Host.find(activity, FretboardView.class);
		Host.draw(view);
	}

	private void load(int effect) throws InterruptedException {
		Host.completeLoads(() -> view.soundPool, NoteIdTables.getIdTable(effect), 16);
	}

	private ShadowSoundPool audio() {
		return shadowOf(view.soundPool);
	}

	/** The centre of a string's cell in a visible row, with the default 12 visible frets. */
	private float x(int string) {
		// With a 480-pixel width each string is 74.4 wide, so string 2 is centred at 2.5 * 74.4 =
		// 186.
		return (string + 0.5f) * view.getWidth() * 0.93f / 6;
	}

	private float y(int row) {
		// Twelve rows share the height below the margin; at 810 pixels, row 3 is centred at 10 +
		// 3.5 * 800 / 12, about 243.
		return 10 + (row + 0.5f) * (view.getHeight() - 10) / 12f;
	}

	private void touch(int string, int row) {
		Host.tap(view, x(string), y(row));
	}

	private boolean played(int effect, int string, int fret) {
		return audio().wasResourcePlayed(NoteIdTables.getIdTable(effect)[string][fret]);
	}

	@Test
	public void touchingAStringAtAFretPlaysThatSample() throws Exception {
		open();
		// A touch before the loads complete must play nothing.
		touch(2, 3);
		load(0);
		assertFalse("nothing plays while loading", played(0, 2, 3));

		touch(2, 3);
		assertTrue(played(0, 2, 3));

		// Sliding along string 1 from row 1 to row 2 sounds both frets.
		Host.touch(view, MotionEvent.ACTION_DOWN, x(1), y(1));
		Host.touch(view, MotionEvent.ACTION_MOVE, x(1), y(2));
		assertTrue(played(0, 1, 1));
		assertTrue(played(0, 1, 2));

		long now = SystemClock.uptimeMillis();
		// A second finger, id 1, goes down at string 4, row 5 while the first stays down; its
		// pointer index is shifted into the action, and only the new finger's note is asserted.
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = x(1);
		at[0].y = y(2);
		at[1].x = x(4);
		at[1].y = y(5);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(played(0, 4, 5));
	}

	@Test
	public void aNewEffectPlaysTheNewTable() throws Exception {
		open();
		load(0);
		// load(1) reads view.soundPool again, so it completes loads on whichever pool the view
		// holds after the switch.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("effect", "1").commit();
		load(1);
		touch(0, 0);
		assertTrue(played(1, 0, 0));
	}

	@Test
	public void effectChangesDuringLoadingEndWithTheLastEffectLoaded() throws Exception {
		open();
		// With sixteen frets, eight per string load under effect 0 before the switch.
		Host.changeEffectWhileLoading(activity, () -> view.soundPool, 16);
		touch(0, 0);
		assertTrue("a late load of the replaced sound does not count", played(2, 0, 0));
	}

	@Test
	public void effectChangesDuringLoadingEndWithTheLastEffectLoadedInTheEarlierSoloView() throws Exception {
		open();
		VirtualGuitarView earlier = new VirtualGuitarView(activity);
		earlier.layout(0, 0, view.getWidth(), view.getHeight());
		Host.changeEffectWhileLoading(activity, () -> earlier.soundPool, 16);
		Host.draw(earlier);
		// A y of 12 lies just inside row 0, below the 10-pixel margin.
		Host.tap(earlier, x(0), 12);
		assertTrue(shadowOf(earlier.soundPool).wasResourcePlayed(NoteIdTables.getIdTable(2)[0][0]));
	}

	@Test
	public void liftingTheOnlyFingerKeepsMultitouchOnInTheEarlierSoloView() {
		open();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("multitouch", true).commit();
		VirtualGuitarView earlier = new VirtualGuitarView(activity);
		earlier.layout(0, 0, view.getWidth(), view.getHeight());
		Host.draw(earlier);
		Host.tap(earlier, x(2), y(3));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("multitouch", false));
	}

	@Test
	public void scrollingStopsAtItsBounds() throws Exception {
		open();
		load(0);
		float arrows = view.getWidth() * 0.97f;
		// The up arrow at 27% of the height leaves the view at the top.
		Host.tap(view, arrows, view.getHeight() * 0.27f);
		touch(0, 0);
		assertTrue("up at the top stays at fret 0", played(0, 0, 0));

		// Sixteen loaded frets with twelve visible allow an offset of at most 4, so six down taps
		// at 80% of the height stop there.
		for (int i = 0; i < 6; i++) {
			Host.tap(view, arrows, view.getHeight() * 0.8f);
		}
		// Cleared so that only plays after scrolling count: row 0 is then fret 4 and row 11 is
		// fret 15.
		audio().clearPlayed();
		touch(0, 0);
		touch(0, 11);
		assertTrue("12 visible frets scroll down to fret 4", played(0, 0, 4));
		assertTrue(played(0, 0, 15));
	}

	@Test
	public void menuButtonOpensTheOptionsMenuWithSettings() {
		open();
		assertNull(shadowOf(activity).getOptionsMenu());
		Host.tap(view, view.getWidth() * 0.97f, view.getHeight() * 0.55f);
		assertNotNull(shadowOf(activity).getOptionsMenu());
		shadowOf(activity).clickMenuItem(1);
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpDialogShowsOnTheFirstLaunchOnly() {
		open();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The second open shows no dialog, so the first launch is remembered across activities.
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
