/*
 * Drives the main menu in Robolectric with native graphics, so drawn pixels can be read back.
 * launch() starts Main, finds MainMenuView and draws it once, which lays out the items before any
 * tap at 70% of the width.
 */
package com.belrofen.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import app.guitar.ui.MainMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	private static final int HIGHLIGHT = 0xff888844;

	private Main main;
	private MainMenuView menu;

	private void launch() {
		// Reset so that a null latest dialog means this launch showed none.
		ShadowAlertDialog.reset();
		main = Robolectric.buildActivity(Main.class).setup().get();
		menu = Host.find(main, MainMenuView.class);
		Host.draw(menu);
	}

	private String openedBy(int item) {
		Host.tap(menu, menu.getWidth() * 0.7f, Host.menuItemY(menu, item));
		// getNextStartedActivity removes the intent it returns, so each call sees only the tap
		// just made.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted to the main looper before the test checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		launch();
		assertEquals(VirtualGuitarActivity.class.getName(), openedBy(1));
		assertEquals(ChordsActivity.class.getName(), openedBy(2));
		assertEquals(PreferencesActivity.class.getName(), openedBy(3));
	}

	/**
	 * Counts pixels exactly equal to HIGHLIGHT; zero means no item is drawn pressed.
	 */
	private static int highlighted(Bitmap screen) {
		int count = 0;
		for (int x = 0; x < screen.getWidth(); x++) {
			for (int y = 0; y < screen.getHeight(); y++) {
				if (screen.getPixel(x, y) == HIGHLIGHT) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void pressHighlightsAnItemAndSlidingOffClearsIt() {
		launch();
		float x = menu.getWidth() * 0.7f;
		assertEquals(0, highlighted(Host.draw(menu)));
		Host.touch(menu, MotionEvent.ACTION_DOWN, x, Host.menuItemY(menu, 2));
		assertTrue(highlighted(Host.draw(menu)) > 0);
		// Sliding to 10% of the width leaves the item, so lifting there starts nothing.
		Host.touch(menu, MotionEvent.ACTION_MOVE, menu.getWidth() * 0.1f, Host.menuItemY(menu, 2));
		assertEquals(0, highlighted(Host.draw(menu)));
		Host.touch(menu, MotionEvent.ACTION_UP, menu.getWidth() * 0.1f, Host.menuItemY(menu, 2));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void ratePromptShowsOnTheSixthLaunchOnly() {
		AlertDialog prompt = null;
		Main sixth = null;
		// Preferences last across the seven launches within one test, so what Main counts carries
		// over, and only the sixth launch shows the prompt.
		for (int launch = 1; launch <= 7; launch++) {
			launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (launch == 6) {
				assertTrue(dialog.isShowing());
				prompt = dialog;
				sixth = main;
			} else {
				assertNull("prompt on launch " + launch, dialog);
			}
		}
		// The positive button of the sixth launch's prompt opens the app's store page from that
		// activity.
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.belrofen.guitar",
				shadowOf(sixth).getNextStartedActivity().getDataString());
	}

	@Test
	public void backClosesTheAppWhenNoAdIsReady() {
		launch();
		// With no full-screen ad ready, back finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void facebookOpensTheBrowserAndTheOptOutIsKept() {
		launch();
		main.facebook();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));

		// The neutral button opts out; fb is still false after a relaunch, so the choice is
		// stored.
		main.facebook();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(main.fb);
		launch();
		assertFalse(main.fb);
	}
}
