/*
 * Draws a six-string, sixteen-fret guitar neck that scrolls vertically and plays a sampled note
 * for the string and fret under each touch. A background thread builds a SoundPool and queues 96
 * samples chosen by the effect preference. The load listener counts completed loads, and until the
 * count reaches 96, onDraw shows a loading screen and touches play nothing. onDraw recomputes the
 * board, scroll and menu rectangles from the view size on every pass. The touch handlers read
 * those rectangles, together with rowHeight, columnWidth and fretOffset, to map a point to a
 * string and fret. A preferences listener recomputes visible frets and row height and, when the
 * effect changes, replaces the pool and reloads it.
 */
package app.guitar.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.belrofen.guitar.GlobalModel;
import com.belrofen.guitar.R;
import com.belrofen.guitar.VirtualGuitarActivity;

public class FretboardView extends View {
	private Context context;
	/**
	 * Incremented by the load listener for each load-complete callback of the current pool,
	 * whatever its status; isLoaded() compares it with 96.
	 */
	private int loadedSoundCount = 0;
	private boolean bitmapsLoaded = false;

	/* Tables used for sound-pooling. They save the id of sound files that are
	 * loaded into SoundPool and I use them to identify which file should be played. */
	private int[][] loadedSoundIds;
	/**
	 * Resource ids of the samples for the current effect, indexed [string][fret]; loadSounds
	 * passes each one to soundPool.load.
	 */
	private int[][] effectSoundIds;

	/* Soundpool used for playing sound files. */
	public SoundPool soundPool;
	/* The thread that creates and fills soundPool. */
	private Thread soundLoader;

	/* Global model of the activity, refreshed once the sounds are loaded. */
	private GlobalModel globalModel;

	/* Shared preferences & event listener. */
	public SharedPreferences prefs;
	public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	private Paint fretNumberPaint;
	private Paint loadingPaint;

	private Bitmap nutBitmap;
	private Bitmap evenFretBitmap;
	private Bitmap oddFretBitmap;
	private Bitmap dotBitmap;
	private Bitmap loadingBitmap;
	private Bitmap scrollDownBitmap;
	private Bitmap scrollUpBitmap;
	private Bitmap menuBitmap;

	private Rect nutSrcRect;
	private Rect rowRect;
	private Rect boardRect;
	private Rect dotSrcRect;
	private Rect dotDestRect;
	private Rect scrollSrcRect;
	private Rect scrollDownRect;
	private Rect scrollUpRect;
	private Rect loadingSrcRect;
	private Rect menuRect;
	private Rect menuSrcRect;

	private float rowHeight;
	private float columnWidth;

	/* The last played fret & the last played string */
	private int lastFret;
	private int lastString;
	/**
	 * Fret under the latest touch, already shifted by fretOffset and capped at 15.
	 */
	private int hoveredFret;

	/**
	 * When true, the next touch plays even if it lands on lastString and lastFret again; every
	 * pointer lift sets it, so tapping the same cell twice replays the note.
	 */
	private boolean forceReplay;
	/**
	 * Set while a second pointer is down; ACTION_MOVE is then ignored, because playFretOnMove
	 * reads only the first pointer's coordinates.
	 */
	private boolean multiTouch = false;

	private int effect;
	private int previousEffect;
	/**
	 * Preference value 0 to 3 that selects 6, 9, 12 or 16 visible rows and the matching row-height
	 * fraction.
	 */
	private int fretboardSetting;
	private int visibleFrets;
	private int fretOffset = 0; // offset of the fretbard, used when scrolling, imagine it as a scroll value

	private int[] playingStreams; // to stop the sound before replaying
	private boolean showFretNumbers;

	/**
	 * The context must be a VirtualGuitarActivity, since it is cast to one; bitmaps that depend on
	 * the view size wait for the first onDraw.
	 */
	public FretboardView(Context context) {
		super(context);
		this.context = context;
		forceReplay = true;
		lastFret = -1;
		lastString = -1;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// fretboardSetting still holds its default 0 here, so the reset inside only touches
		// fretOffset, which is already 0.
		updateVisibleFrets();
		showFretNumbers = prefs.getBoolean("showFretNumbers", true);

		effectSoundIds = new int[6][16];
		effect = Integer.parseInt(prefs.getString("effect", "0"));
		previousEffect = effect;
		playingStreams = new int[6];

		effectSoundIds = NoteIdTables.getIdTable(effect);
		// Runs on every preference change, whatever the key; visible frets, fret numbers and row
		// height are recomputed each time, while the pool is rebuilt only when the effect value
		// differs.
		prefsListener = (prefs, key) -> {
            updateVisibleFrets();
            showFretNumbers = FretboardView.this.prefs.getBoolean("showFretNumbers", true);
			updateRowHeight();
            previousEffect = effect;
			effect = Integer.parseInt(FretboardView.this.prefs.getString("effect", "0"));

			if (previousEffect != effect) {
				// The count is zeroed before the pool is released, so isLoaded() stays false and
				// the touch handlers skip every soundPool call while the new pool loads. The
				// running loader is awaited first, so its pool exists and is not released under it.
				loadedSoundCount = 0;
				awaitSoundLoader();
				soundPool.release();
				soundPool = null;
				effectSoundIds = NoteIdTables.getIdTable(effect);
				// The new loader reads effectSoundIds, so the table is swapped before the thread
				// starts.
				soundLoader = new Thread(() -> {
					initSoundPool();
					loadSounds();
				});
				soundLoader.start();

			}
			post(() -> invalidate());
        };

		prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		// The 96 load requests are issued off the calling thread; isLoaded() keeps drawing and
		// playback off until they complete.
		soundLoader = new Thread(() -> {
			initSoundPool();
			loadSounds();
		});
		soundLoader.start();

		initViews();

		globalModel = ((VirtualGuitarActivity) context).globalModel;
		if (globalModel.shouldRefresh()) {
			globalModel.refresh((VirtualGuitarActivity) this.context);
		}
	}

	/**
	 * Stacks visibleFrets row bitmaps from y = 10 downward, each rowHeight tall and 93% of the
	 * view wide, and overlays position dots at absolute frets 3, 5, 7, 9, 12 and 15. The absolute
	 * fret is the row index plus fretOffset, so the markers move with scrolling; fretOffset never
	 * exceeds 10, so the top row cannot be fret 12 or 15.
	 */
	private void drawFrets(Canvas canvas) {
		rowRect.left = 0;
		rowRect.top = 10;
		rowRect.right = (int) (getWidth() * 0.93f);
		rowRect.bottom = (int) (rowRect.top + rowHeight);

		// Scales the dot by the factor the row applies to the nut bitmap, in each axis, and keeps
		// the smaller so the dot stays round; a 40 px dot on a 400 px nut drawn 800 px wide gives
		// 80 px.
		final float dotWidth = dotBitmap.getWidth() * (rowRect.right - rowRect.left) / nutBitmap.getWidth();
		final float dotHeight = dotBitmap.getHeight() * (rowRect.bottom - rowRect.top) / nutBitmap.getHeight();
		final float dotDimension = (dotWidth < dotHeight) ? dotWidth : dotHeight;

		// The nut appears only at the top of the neck; once scrolled, the first row uses the
		// even-row bitmap.
		canvas.drawBitmap((fretOffset == 0) ? nutBitmap: evenFretBitmap, nutSrcRect, rowRect, null);

		if (fretOffset == 3 ||
			fretOffset == 5 ||
			fretOffset == 7 ||
			fretOffset == 9) {
			// Single dots are centred at 53.125% of the row width and 42.22% of the row height.
			dotDestRect.left = (int) ((rowRect.right - rowRect.left) * 0.53125 - dotDimension / 2f);
			dotDestRect.right = (int) (dotDestRect.left + dotDimension);
			dotDestRect.top = (int) (rowRect.top + (rowRect.bottom - rowRect.top) * 0.4222 - dotDimension / 2f);
			dotDestRect.bottom = (int) (dotDestRect.top + dotDimension);
			canvas.drawBitmap(dotBitmap, dotSrcRect, dotDestRect, null);
		}

		// Each row's top is the previous row's truncated bottom, so rounding never leaves gaps
		// between rows.
		for (int i = 1; i < visibleFrets; ++i) {
			rowRect.top = rowRect.bottom;
			rowRect.bottom = (int) (rowRect.top + rowHeight);
			canvas.drawBitmap((i % 2 == 0) ? evenFretBitmap : oddFretBitmap, nutSrcRect, rowRect, null);

			if (i + fretOffset == 3 ||
				i + fretOffset == 5 ||
				i + fretOffset == 7 ||
				i + fretOffset == 9 ||
				i + fretOffset == 15) {
				dotDestRect.left = (int) ((rowRect.right - rowRect.left) * 0.53125 - dotDimension / 2f);
				dotDestRect.right = (int) (dotDestRect.left + dotDimension);
				dotDestRect.top = (int) (rowRect.top + (rowRect.bottom - rowRect.top) * 0.4222 - dotDimension / 2f);
				dotDestRect.bottom = (int) (dotDestRect.top + dotDimension);
				canvas.drawBitmap(dotBitmap, dotSrcRect, dotDestRect, null);
			} // end if (i == 3 || i == 5 || ...)
			// Fret 12 gets two dots, at 18.75% and 88.75% of the row width, instead of the centred
			// one.
			if (i + fretOffset == 12) {
				dotDestRect.left = (int) ((rowRect.right - rowRect.left) * 0.1875 - dotDimension / 2f);
				dotDestRect.right = (int) (dotDestRect.left + dotDimension);
				dotDestRect.top = (int) (rowRect.top + (rowRect.bottom - rowRect.top) * 0.4222 - dotDimension / 2f);
				dotDestRect.bottom = (int) (dotDestRect.top + dotDimension);
				canvas.drawBitmap(dotBitmap, dotSrcRect, dotDestRect, null);

				dotDestRect.left = (int) ((rowRect.right - rowRect.left) * 0.8875 - dotDimension / 2f);
				dotDestRect.right = (int) (dotDestRect.left + dotDimension);
				dotDestRect.top = (int) (rowRect.top + (rowRect.bottom - rowRect.top) * 0.4222 - dotDimension / 2f);
				dotDestRect.bottom = (int) (dotDestRect.top + dotDimension);
				canvas.drawBitmap(dotBitmap, dotSrcRect, dotDestRect, null);
			} // end if (i == 12)
		} // end for
	} // end drawFrets

	/**
	 * 96 is 6 strings times 16 frets, the number of load calls loadSounds makes for one pool.
	 */
	private boolean isLoaded() {
		return (loadedSoundCount == 96);
	}

	/**
	 * Maps preference 0 to 3 to 6, 9, 12 or 16 rows; any other value leaves visibleFrets
	 * unchanged. Scrolling restarts at the nut when the setting changes, because the old offset
	 * may exceed 16 minus the new row count.
	 */
	private void updateVisibleFrets() {
		int prevSetting = fretboardSetting;
		fretboardSetting = Integer.parseInt(prefs.getString("fretboard", "2"));
		if (fretboardSetting != prevSetting) {
			fretOffset = 0;
		}
		switch(fretboardSetting) {
		case(0):
			visibleFrets = 6;
			break;
		case(1):
			visibleFrets = 9;
			break;
		case(2):
			visibleFrets = 12;
			break;
		case(3):
			visibleFrets = 16;
			break;
		}
	}

	/**
	 * Buckets the view by size: either side above 960 px gives 3, above 800 px gives 2, otherwise
	 * 1. It needs a laid-out view, which is why loadBitmaps runs from onDraw.
	 */
	private int getScreenSize() {
		if (getHeight() > 960 || getWidth() > 960) {
			return 3;
		}
		if (getHeight() > 800 || getWidth() > 800) {
			return 2;
		}
		return 1;
	}

	/**
	 * Queues one asynchronous load per string and fret; soundPool.load returns ids at once, and
	 * completion arrives later at the listener installed by initSoundPool.
	 */
	private void loadSounds() {
		loadedSoundIds = new int[6][16];
		for (int string = 0; string < 6; ++string) {
			loadedSoundIds[string] = new int[16];
		}
		for (int string = 0; string < 6; ++string) {
			for (int fret = 0; fret < 16; ++fret) {
				try {
					loadedSoundIds[string][fret] = soundPool.load(context, effectSoundIds[string][fret], 1);
				} catch (Exception e) {
					// Any failed load releases the pool, builds a fresh one and restarts all 96 loads
					// from the first sample, counted from zero.
					soundPool.release();
					initSoundPool();
					loadedSoundCount = 0;
					loadSounds();
					return;
				}
			}
		}
	}

	/**
	 * Creates the objects that do not depend on view size: paints, the scroll and menu bitmaps and
	 * their source rectangles.
	 */
	private void initViews() {
		rowRect = new Rect();
		rowRect.left = 0;
		rowRect.top = 10;
		boardRect = new Rect();
		boardRect.left = 0;
		boardRect.top = 10;

		dotDestRect = new Rect();

		fretNumberPaint = new Paint();
		// The alpha byte below full opacity makes the fret numbers translucent over the wood.
		fretNumberPaint.setColor(0xbbbbbbbb);
		fretNumberPaint.setStyle(Paint.Style.FILL);
		fretNumberPaint.setTextAlign(Paint.Align.CENTER);
		fretNumberPaint.setAntiAlias(true);

		Typeface spackleFont = Typeface.createFromAsset(context.getAssets(), "spackle.ttf");

		loadingPaint = new Paint();
		loadingPaint.setColor(0xffcccccc);
		loadingPaint.setStyle(Paint.Style.FILL);
		loadingPaint.setTextAlign(Paint.Align.CENTER);
		loadingPaint.setAntiAlias(true);
		loadingPaint.setTypeface(spackleFont);

		scrollDownBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_stop_down);
		scrollUpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_stop_up);

		scrollSrcRect = new Rect();
		scrollSrcRect.top = 0;
		scrollSrcRect.left = 0;
		// Both arrow bitmaps are drawn through this rectangle, so they need the same pixel size.
		scrollSrcRect.bottom = scrollDownBitmap.getHeight();
		scrollSrcRect.right = scrollDownBitmap.getWidth();

		scrollUpRect = new Rect();
		scrollDownRect = new Rect();

		menuBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_bar);
		menuSrcRect = new Rect(0, 0, menuBitmap.getWidth(), menuBitmap.getHeight());
		menuRect = new Rect();
	}

	/**
	 * Called once from the first onDraw, when the view has a size, so getScreenSize can choose the
	 * loading background; sizes 2 and 3 use the same drawable.
	 */
	private void loadBitmaps() {
		nutBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fretboard_nut);
		evenFretBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fretboard_row_even);
		oddFretBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fretboard_row_odd);
		dotBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fretboard_dot);

		if (getScreenSize() == 1) {
			loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.woodgrain_loading_1);
		}
		else if (getScreenSize() == 2) {
			loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.woodgrain_loading_2);
		}
		else {
			loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.woodgrain_loading_2);
		}

		// drawFrets also uses nutSrcRect as the source for both fret-row bitmaps.
		nutSrcRect = new Rect();
		nutSrcRect.left = 0;
		nutSrcRect.top = 0;
		nutSrcRect.right = nutBitmap.getWidth();
		nutSrcRect.bottom = nutBitmap.getHeight();

		loadingSrcRect = new Rect();
		loadingSrcRect.left = 0;
		loadingSrcRect.right = loadingBitmap.getWidth();
		loadingSrcRect.top = 0;
		loadingSrcRect.bottom = loadingBitmap.getHeight();

		dotSrcRect = new Rect();
		dotSrcRect.left = 0;
		dotSrcRect.right = dotBitmap.getWidth();
		dotSrcRect.top = 0;
		dotSrcRect.bottom = dotBitmap.getHeight();
	}

	/**
	 * Plays only when the string or fret changed or after a lift, so sliding within one cell does
	 * not retrigger. With columnWidth 100, rowHeight 50 and fretOffset 2, point (250, 135) gives
	 * string (249/100) = 2 and fret (125/50) + 2 = 4.
	 */
	private void playFretOnMove(float x, float y) {
		if (y > boardRect.bottom || y < boardRect.top) return;
		if (x < boardRect.left || x > boardRect.right) return;

		int string = (int) ((x - boardRect.left - 1) / columnWidth);
		if (string > 5) string = 5;
		hoveredFret = (int) ((y - 10) / rowHeight);
		hoveredFret += fretOffset;
		// The cap keeps the index inside the 16 columns of loadedSoundIds when a touch lands below
		// the last full row.
		if (hoveredFret > 15) hoveredFret = 15;

		if (lastString != string || lastFret != hoveredFret || forceReplay) {
			// Before loading finishes, the touch is still recorded and forceReplay cleared, so
			// holding still will not play it once loading completes.
			if (isLoaded()) {
				// Stopping the string's previous stream keeps one note per string; notes on other
				// strings keep ringing, up to the pool's 6 streams.
				soundPool.stop(playingStreams[string]);
				// Full left and right volume, priority 1, no loop and normal rate; the stream id
				// is kept so the next note on this string can stop it.
				playingStreams[string] = soundPool.play(loadedSoundIds[string][hoveredFret], 1, 1, 1, 0, 1);
			}
			lastString = string;
			lastFret = hoveredFret;
			forceReplay = false;
		}
	}

	/**
	 * Board points map as in a drag; points right of the board are tested against the arrows and
	 * menu laid out by onDraw. Scrolling stops at 0 and at 16 minus visibleFrets, so with 12 rows
	 * the offset ranges from 0 to 4.
	 */
	private void playFretOnDown(float x, float y) {
		if (y > boardRect.bottom || y < boardRect.top) return;
		if (x < boardRect.left) return;

	  	if (x <= boardRect.right) {
			int string = (int) ((x - boardRect.left) / columnWidth);
			// A touch exactly on boardRect.right gives index 6 here, so it is clamped to string 5.
			if (string > 5) string = 5;
			hoveredFret = (int) ((y - 10) / rowHeight);
			hoveredFret += fretOffset;
			if (hoveredFret > 15) hoveredFret = 15;

			if (lastString != string || lastFret != hoveredFret || forceReplay) {
				if (isLoaded()) {
					soundPool.stop(playingStreams[string]);
					playingStreams[string] = soundPool.play(loadedSoundIds[string][hoveredFret], 1, 1, 1, 0, 1);
				}
				lastString = string;
				lastFret = hoveredFret;
				forceReplay = false;
			}
		}
		else {
			if (scrollDownRect.contains((int) x, (int) y)) {
				if (fretOffset < 16 - visibleFrets)
					++fretOffset;
				else return;
			}
			else if (scrollUpRect.contains((int) x, (int) y)) {
				if (fretOffset > 0) 
					--fretOffset;
				else return;
			}
			else if (menuRect.contains((int) x, (int) y)) {
				((VirtualGuitarActivity) context).openOptionsMenu();
				return;
			}
			else return;
			// Reached only after the offset changed; the other branches return first.
			invalidate();
		}
	}

	/**
	 * Divides the board height, which starts 10 px down, by the row count using rounded 1/6, 1/9,
	 * 1/12 and 1/16; a board from 10 to 730 with 12 rows gives 0.0833 * 720, about 60 px. Needs
	 * boardRect.bottom from onDraw.
	 */
	private void updateRowHeight() {
		switch(fretboardSetting) {
		case(0):
			rowHeight = 0.1667f * (boardRect.bottom - boardRect.top);
			break;
		case(1):
			rowHeight = 0.1111f * (boardRect.bottom - boardRect.top);
			break;
		case(2):
			rowHeight = 0.0833f * (boardRect.bottom - boardRect.top);
			break;
		case(3):
			rowHeight = 0.0625f * (boardRect.bottom - boardRect.top);
			break;
		} // end switch(fretboardSetting)
	}

	/**
	 * Six streams allow one note per string at once. Once the load count reaches 96, the listener
	 * refreshes the model and redraws, switching onDraw from the loading screen to the fretboard.
	 */
	private void initSoundPool() {
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();

		soundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttributes)
				.setMaxStreams(6)
				.build();

		soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            // A late load of a pool that has since been replaced does not count.
            if (soundPool != FretboardView.this.soundPool) return;
            ++loadedSoundCount;
            if (isLoaded()) {
                if (globalModel.shouldRefresh()) {
                    globalModel.refresh((VirtualGuitarActivity) context);
                }
                invalidate();
            }
        });
	}

	/* Waits until the loader thread has asked for every sample, so that its pool can be released. */
	public void awaitSoundLoader() {
		try {
			soundLoader.join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it; the wait then ends
			// early.
			Thread.currentThread().interrupt();
		}
	}

	/* Recycles the loaded bitmaps. */
	public void recycleBitmaps() {
		// The null checks allow calling this before the first onDraw, when only the scroll and
		// menu bitmaps exist.
		if (nutBitmap != null)
			nutBitmap.recycle();
		if (evenFretBitmap != null)
			evenFretBitmap.recycle();
		if (oddFretBitmap != null)
			oddFretBitmap.recycle();
		if (loadingBitmap != null)
			loadingBitmap.recycle();
		if (scrollDownBitmap != null)
			scrollDownBitmap.recycle();
		if (scrollUpBitmap != null)
			scrollUpBitmap.recycle();
		if (dotBitmap != null)
			dotBitmap.recycle();
		if (menuBitmap != null)
			menuBitmap.recycle();
	}

	/**
	 * Lays out the control strip and board on every pass, since these rectangles are also the
	 * touch hit areas. The board takes the left 93% of the width; the up arrow spans 10% to 45% of
	 * the height, the menu starts 5% below it, and the down arrow spans 65% to 95%.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width;
		float height;

		if (!bitmapsLoaded) {
			loadBitmaps();
			bitmapsLoaded = true;
		}

		height = getHeight();
		width = 0.93f * getWidth();

		loadingPaint.setTextSize(Math.max(getWidth(), getHeight()) / 10);

		scrollDownRect.left = scrollUpRect.left = (int) (1.02 * width);
		scrollDownRect.right = scrollUpRect.right = (int) (0.99 * getWidth());
		scrollDownRect.top = (int) (0.65 * height);
		scrollDownRect.bottom = (int) (0.95 * height);
		scrollUpRect.top = (int) (0.1 * height);
		scrollUpRect.bottom = (int) (0.45 * height);

		menuRect.left = scrollDownRect.left;
		menuRect.right = scrollDownRect.right;
		menuRect.top = (int) (scrollUpRect.bottom + height * 0.05);
		menuRect.bottom = (int) (menuRect.top + height * 0.1);

		// The arrows and the menu button extend to the right edge of the view.
		scrollUpRect.right = scrollDownRect.right = menuRect.right = getWidth();
		columnWidth = width / 6;
		boardRect.right = (int) width;
		boardRect.bottom = (int) height;
		updateRowHeight();

		if (isLoaded()) {
			drawFrets(canvas);
			// Arrows appear only when scrolling that way is possible, matching the limits in
			// playFretOnDown.
			if (fretOffset < 16 - visibleFrets) {
				canvas.drawBitmap(scrollDownBitmap, scrollSrcRect, scrollDownRect, null);
			}
			if (fretOffset > 0) {
				canvas.drawBitmap(scrollUpBitmap, scrollSrcRect, scrollUpRect, null);
			}
			canvas.drawBitmap(menuBitmap, menuSrcRect, menuRect, null);

			if (showFretNumbers) {
				fretNumberPaint.setTextSize(rowHeight * 0.4f);
				// Draws visibleFrets + 1 labels, with each baseline three quarters down its row
				// plus the 10 px margin; with rowHeight 60 and fretOffset 2, label 3 sits at 60 +
				// 45 + 10 = 115.
				for (int i = fretOffset; i <= visibleFrets + fretOffset; ++i) {
					canvas.drawText(i + "", 30, (float) ((i - fretOffset) * rowHeight + rowHeight * 0.75 + 10), fretNumberPaint);
				}
			}
		}
		else {
			canvas.drawBitmap(loadingBitmap, loadingSrcRect, boardRect, null);
			canvas.drawText("Loading...", Math.min(getWidth(), getHeight()) / 2, Math.max(getWidth(), getHeight()) / 2, loadingPaint);
		}
	}

	/**
	 * Both first and extra pointers play on touch-down, while drags play only with a single
	 * pointer down. Returning true keeps the view receiving the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			multiTouch = false;
			playFretOnDown(event.getX(pointerIndex), event.getY(pointerIndex));
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			playFretOnDown(event.getX(pointerIndex), event.getY(pointerIndex));
			break;
		case MotionEvent.ACTION_MOVE:
			if (!multiTouch) {
				playFretOnMove(event.getX(), event.getY());	
			}
			break;
		case MotionEvent.ACTION_UP:
			multiTouch = false;
			// flow intended
		case MotionEvent.ACTION_POINTER_UP:
			forceReplay = true;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
