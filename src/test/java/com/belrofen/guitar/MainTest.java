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
		ShadowAlertDialog.reset();
		main = Robolectric.buildActivity(Main.class).setup().get();
		menu = Host.find(main, MainMenuView.class);
		Host.draw(menu);
	}

	/** Where the menu draws item 1 (solo), 2 (chords) or 3 (settings). */
	private float itemY(int item) {
		return menu.getHeight() / 5f * new float[] {2f, 3.1f, 4.2f}[item - 1];
	}

	private String openedBy(int item) {
		Host.tap(menu, menu.getWidth() * 0.7f, itemY(item));
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		launch();
		assertEquals(VirtualGuitarActivity.class.getName(), openedBy(1));
		assertEquals(ChordsActivity.class.getName(), openedBy(2));
		assertEquals(PreferencesActivity.class.getName(), openedBy(3));
	}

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
		Host.touch(menu, MotionEvent.ACTION_DOWN, x, itemY(2));
		assertTrue(highlighted(Host.draw(menu)) > 0);
		Host.touch(menu, MotionEvent.ACTION_MOVE, menu.getWidth() * 0.1f, itemY(2));
		assertEquals(0, highlighted(Host.draw(menu)));
		Host.touch(menu, MotionEvent.ACTION_UP, menu.getWidth() * 0.1f, itemY(2));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void ratePromptShowsOnTheSixthLaunchOnly() {
		AlertDialog prompt = null;
		Main sixth = null;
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
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.belrofen.guitar",
				shadowOf(sixth).getNextStartedActivity().getDataString());
	}

	@Test
	public void backClosesTheAppWhenNoAdIsReady() {
		launch();
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void facebookOpensTheBrowserAndTheOptOutIsKept() {
		launch();
		main.facebook();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));

		main.facebook();
		click(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(main.fb);
		launch();
		assertFalse(main.fb);
	}
}
