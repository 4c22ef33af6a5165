package com.belrofen.guitar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.guitar.ui.NoteIdTables;

import java.util.function.Supplier;

import org.robolectric.shadows.ShadowSoundPool;

/**
 * What Android does around the app's screens in tests and in the launcher: it finds a screen's
 * view, draws it, touches it like a finger and completes sample loads as the audio system would.
 */
final class Host {
	private Host() {
	}

	/** The first view of the given type in the activity's window. */
	static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Where the main menu draws item 1 (solo), 2 (chords) or 3 (settings). */
	static float menuItemY(View menu, int item) {
		return menu.getHeight() / 5f * new float[] {2f, 3.1f, 4.2f}[item - 1];
	}

	/** Draws the view once, as a frame would; the screens lay out their touch areas while drawing. */
	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Completes the loads of the first frets of every string of the table, each as soon as the
	 * screen's loading thread has asked for it.
	 */
	static void completeLoads(Supplier<SoundPool> pool, int[][] table, int frets) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (pool.get() == null) {
			waitUntil(deadline);
		}
		ShadowSoundPool audio = shadowOf(pool.get());
		for (int[] string : table) {
			for (int fret = 0; fret < frets; fret++) {
				while (true) {
					try {
						audio.notifyResourceLoaded(string[fret], true);
						break;
					} catch (IllegalArgumentException notLoadedYet) {
						waitUntil(deadline);
					}
				}
			}
		}
	}

	/**
	 * Changes the effect to 1 and at once to 2 while the screen is still loading effect 0, with
	 * half of each string's samples loaded; then a late load of the replaced pool arrives, and the
	 * loads of effect 2 complete. Frets is how many samples of each string the screen loads.
	 */
	static void changeEffectWhileLoading(Activity activity, Supplier<SoundPool> pool, int frets) throws InterruptedException {
		int[][] first = NoteIdTables.getIdTable(0);
		completeLoads(pool, first, frets / 2);
		SoundPool replaced = pool.get();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		preferences.edit().putString("effect", "1").apply();
		preferences.edit().putString("effect", "2").apply();
		shadowOf(replaced).notifyResourceLoaded(first[0][frets / 2], true);
		completeLoads(pool, NoteIdTables.getIdTable(2), frets);
	}

	private static void waitUntil(long deadline) throws InterruptedException {
		if (System.currentTimeMillis() > deadline) {
			throw new AssertionError("the screen did not load its samples");
		}
		Thread.sleep(2);
	}
}
