package com.belrofen.guitar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import app.guitar.ui.ChordView;
import app.guitar.ui.FretboardView;
import app.guitar.ui.MainMenuView;
import app.guitar.ui.NoteIdTables;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, on a phone-sized screen turned as each screen asks, and saves what it shows as PNG
 * files under target/screens. With -Ditem=solo, chords or settings it then taps that menu item and
 * saves the screen it opens, once that screen's samples have loaded. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(Main.class, launch).setup().get();
		save(main, "menu");

		String item = System.getProperty("item");
		if (item == null) {
			return;
		}
		MainMenuView menu = Host.find(main, MainMenuView.class);
		int position = List.of("solo", "chords", "settings").indexOf(item) + 1;
		if (position == 0) {
			throw new IllegalArgumentException("item is solo, chords or settings, not " + item);
		}
		Host.tap(menu, menu.getWidth() * 0.7f, Host.menuItemY(menu, position));

		Intent started = shadowOf(main).getNextStartedActivity();
		// The menu is landscape; the screens it opens are portrait.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp");
		Activity screen = Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		// A fresh start has the default sound, effect 0.
		FretboardView fretboard = Host.find(screen, FretboardView.class);
		if (fretboard != null) {
			Host.completeLoads(() -> fretboard.soundPool, NoteIdTables.getIdTable(0), 16);
		}
		ChordView chords = Host.find(screen, ChordView.class);
		if (chords != null) {
			Host.completeLoads(() -> chords.soundPool, NoteIdTables.getIdTable(0), 5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		save(screen, item);
	}

	private static void save(Activity activity, String name) throws Exception {
		Bitmap screen = Host.draw(activity.getWindow().getDecorView());
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
	}
}
