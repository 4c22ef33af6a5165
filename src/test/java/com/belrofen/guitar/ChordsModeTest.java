/*
 * Drives the chord screen in Robolectric. open() starts ChordsActivity, completes five sample
 * loads per string and draws once, so the view has laid out its touch areas. The tests then tap at
 * points rebuilt from ChordView's grid and check which samples the pool played, so chordX, chordY
 * and stringsY must track that layout.
 */
package com.belrofen.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import app.guitar.ui.ChordView;
import app.guitar.ui.NoteIdTables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Default slots: 0 is C (x32010), 1 is D (xx0232). */
@RunWith(RobolectricTestRunner.class)
public class ChordsModeTest {
	/**
	 * Effect 0's sample ids, indexed [string][fret]; played() looks ids up here.
	 */
	private static final int[][] SAMPLES = NoteIdTables.getIdTable(0);

	private ChordsActivity activity;
	private ChordView view;

	private void open() throws InterruptedException {
		activity = Robolectric.buildActivity(ChordsActivity.class).setup().get();
		view = Host.find(activity, ChordView.class);
		Host.completeLoads(() -> view.soundPool, SAMPLES, 5);
		Host.draw(view);
	}

	// The grid of 12 chords as ChordView lays it out: four columns, buttons 4:5 high.
	private int chordWidth() {
		return (view.getWidth() - 80) / 4;
	}

	private int chordHeight() {
		return (int) (0.8 * chordWidth());
	}

	/**
	 * With a 480-pixel view each chord is 100 wide and 80 high, so slot 5 (row 1, column 1) is
	 * centred at x 20 + 110 + 50 = 180.
	 */
	private float chordX(int slot) {
		return 20 + slot % 4 * (chordWidth() + 10) + chordWidth() / 2f;
	}

	/**
	 * Rows begin half a chord below the top margin, so slot 5 gives (int)(20 + 90 + 40) + 40 =
	 * 190.
	 */
	private float chordY(int slot) {
		return (int) (20 + slot / 4 * (chordHeight() + 10) + 0.5 * chordHeight()) + chordHeight() / 2f;
	}

	/** Below the last chord row and below the arrow and options buttons. */
	private float stringsY() {
		return chordY(11) + chordHeight() * 2.2f;
	}

	private float stringX(int string) {
		// The width is divided by six in integers first: 480 gives 80, so string 2 is at 200.
		return (string + 0.5f) * (view.getWidth() / 6);
	}

	private void touchString(int string) {
		Host.tap(view, stringX(string), stringsY());
	}

	private void tapArrow() {
		Host.tap(view, chordX(11), chordY(11) + chordHeight());
	}

	private boolean played(int string, int fret) {
		return shadowOf(view.soundPool).wasResourcePlayed(SAMPLES[string][fret]);
	}

	@Test
	public void strummingPlaysTheSelectedChord() throws Exception {
		open();
		// Slot 1 is D. A down on string 2 and moves across strings 3, 4 and 5 sound D's frets 0,
		// 2, 3 and 2.
		Host.tap(view, chordX(1), chordY(1));
		Host.touch(view, MotionEvent.ACTION_DOWN, stringX(2), stringsY());
		for (int string = 3; string < 6; string++) {
			Host.touch(view, MotionEvent.ACTION_MOVE, stringX(string), stringsY());
		}
		assertTrue(played(2, 0));
		assertTrue(played(3, 2));
		assertTrue(played(4, 3));
		assertTrue(played(5, 2));
	}

	@Test
	public void mutedStringsStaySilentOnlyWithMuteStrings() throws Exception {
		open();
		Host.tap(view, chordX(1), chordY(1));
		// The setting changes after the chord is chosen and the screen is not reopened, so the
		// view must read it at each touch; string 0 is an x in D.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("muteStrings", true).commit();
		touchString(0);
		assertFalse(played(0, 0));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("muteStrings", false).commit();
		touchString(0);
		assertTrue("an x string plays open", played(0, 0));
	}

	@Test
	public void arrowStepsToTheNextChordAndWrapsAfterTheLast() throws Exception {
		open();
		// One arrow tap moves from slot 0 to slot 1, D, whose string 2 is open.
		tapArrow();
		touchString(2);
		assertTrue("D", played(2, 0));
		shadowOf(view.soundPool).clearPlayed();
		// Eleven more taps make twelve in all, a full turn of the 12 slots, which lands back on C,
		// whose string 2 is at fret 2.
		for (int i = 0; i < 11; i++) {
			tapArrow();
		}
		touchString(2);
		assertTrue("back to C", played(2, 2));
	}

	@Test
	public void effectChangesDuringLoadingEndWithTheLastEffectLoaded() throws Exception {
		// open() is not used here, because the loads must stay incomplete so
		// changeEffectWhileLoading can switch effects with two of the five frets loaded.
		activity = Robolectric.buildActivity(ChordsActivity.class).setup().get();
		view = Host.find(activity, ChordView.class);
		Host.changeEffectWhileLoading(activity, () -> view.soundPool, 5);
		Host.draw(view);
		touchString(2);
		assertTrue("C on the last sound", shadowOf(view.soundPool).wasResourcePlayed(NoteIdTables.getIdTable(2)[2][2]));
	}

	@Test
	public void effectChangesDuringLoadingEndWithTheLastEffectLoadedInTheEarlierChordsView() throws Exception {
		open();
		// A second view on the same activity, laid out at the live view's size so the same
		// coordinates hit it; it has its own sound pool.
		ChordsView earlier = new ChordsView(activity);
		earlier.layout(0, 0, view.getWidth(), view.getHeight());
		Host.changeEffectWhileLoading(activity, () -> earlier.soundPool, 5);
		Host.draw(earlier);
		Host.tap(earlier, stringX(2), stringsY());
		boolean played = false;
		// Any of the five loaded frets of string 2 counts, so this checks that effect 2's table
		// sounds, not which chord plays.
		for (int fret = 0; fret < 5; fret++) {
			played |= shadowOf(earlier.soundPool).wasResourcePlayed(NoteIdTables.getIdTable(2)[2][fret]);
		}
		assertTrue(played);
	}

	@Test
	public void liftingTheOnlyFingerKeepsMultitouchOnInTheEarlierChordsView() throws Exception {
		open();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("multitouch", true).commit();
		ChordsView earlier = new ChordsView(activity);
		earlier.layout(0, 0, view.getWidth(), view.getHeight());
		Host.draw(earlier);
		Host.tap(earlier, chordX(1), chordY(1));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("multitouch", false));
	}

	@Test
	public void anEditedSlotIsKeptAfterARestart() throws Exception {
		open();
		// The options button is in slot 8's column, one chord height below the last row's centre,
		// level with the arrow.
		Host.tap(view, chordX(8), chordY(11) + chordHeight());
		assertNotNull("options button opens the menu", shadowOf(activity).getOptionsMenu());
		shadowOf(activity).clickMenuItem(1);
		Host.tap(view, chordX(0), chordY(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Idling runs what the dialog click posted before the next dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking items 2 and 4 in the two lists stores slot 0 as "2.4" in the activity's own
		// preferences.
		assertEquals("2.4", activity.getPreferences(0).getString("chord0", null));

		// A fresh activity must read the slot back from those preferences; string 0 of the stored
		// chord is at fret 3.
		activity.finish();
		open();
		touchString(0);
		assertTrue("Gm, 310033", played(0, 3));
	}
}
