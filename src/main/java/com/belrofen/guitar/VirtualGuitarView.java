/*
 * Draws a vertically scrolling six-string fretboard and plays a sampled note for each touched
 * string and fret. The constructor reads preferences, picks a 6×16 resource table for the chosen
 * effect, and starts a background thread that builds a SoundPool and loads every sample;
 * completions are counted in loaded. Until all 96 have arrived, onDraw shows a blurred backdrop
 * with a loading caption and touches play nothing. A preference listener re-reads the settings and
 * reloads the sounds when the effect changes. Touches map x to a string column and y to a fret row
 * offset by fretShift, using the board rectangle and sizes computed by the last draw.
 */
package com.belrofen.guitar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import app.guitar.ui.NoteIdTables;

public class VirtualGuitarView extends View {

	// progress indicator
	private Paint loadText;

	/**
	 * Backdrop shown while sounds load; dstBlurRect also serves as the board area for touch hit
	 * tests.
	 */
	private Bitmap blurBitmap;
	private Rect dstBlurRect;
	private Rect srcBlurRect;

	private Bitmap g0Bitmap; // first fret
	private Bitmap g1Bitmap; // fret pattern
	private Bitmap g2Bitmap; // fret pattern
	private Bitmap circleBitmap; // dot

	private Rect srcGRect;
	private Rect dstGRect;

	private Rect srcCircleRect;
	private Rect dstCircleRect;

	// fret numbers
	private Paint text;

	// arrows
	private Bitmap arrowDownBitmap;
	/**
	 * Number of fret rows drawn (6, 9 or 12 from the "fretboard" setting); with 16 samples per
	 * string, the arrows keep fretShift within 0 to 16 minus this.
	 */
	private int visible_frets;
	private Rect arrowDownRect;
	private Bitmap arrowUpBitmap;
	private Rect arrowUpRect;
	private Rect arrowSrcRect;

	// sound
	public SoundPool soundPool;
	/**
	 * Sound resource ids indexed [string][fret], taken from NoteIdTables for the current effect.
	 */
	private int[][] sounds;
	/**
	 * SoundPool sample ids returned by load, indexed like sounds and passed to play.
	 */
	private int[][] ids;
	/**
	 * Completed loads for the current pool; isLoaded treats 96 (6 strings × 16 frets) as ready.
	 */
	private int loaded = 0;

	/**
	 * Both sizes are recomputed on every draw, and touch handling divides by them.
	 */
	private float fretWidth;
	private float fretHeight;

	// note on fretboard
	private int pressedString;
	/**
	 * Absolute fret index, the touched row plus fretShift.
	 */
	private int pressedFret;

	// for preferences
	public SharedPreferences sp;
	private boolean showFretNumbers;
	private boolean multi;
	private int fretboardSetting;
	/**
	 * Together with upped, these stop a drag inside one cell from retriggering the same note.
	 */
	private int lastPlayedString;
	private int lastPlayedFret;
	/**
	 * Last stream id per string; it is stopped before that string plays again, so each string
	 * sounds one note at a time.
	 */
	private int[] stringsStreamIds;
	private int actualEffect;
	private int previousEffect;

	/**
	 * Set when a finger lifts, so the next touch plays even if it hits the same note as before.
	 */
	private boolean upped;
	private Thread loader; // creates and fills soundPool

	private Context ctx;
	public VirtualGuitarView(Context context) {
		super(context);
		ctx = context;
		upped = true;
		lastPlayedFret = -1;
		lastPlayedString = -1;
		sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		updateVisibleFrets();
		showFretNumbers = sp.getBoolean("showFretNumbers", true);
		multi = sp.getBoolean("multitouch", false);
		sounds = new int[6][16];

		actualEffect = Integer.parseInt(sp.getString("effect", "0"));
		previousEffect = actualEffect;
		stringsStreamIds = new int[6];
		sounds = NoteIdTables.getIdTable(actualEffect);

		// Fires for any changed key, so every setting is re-read each time.
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				updateVisibleFrets();
				showFretNumbers = sp.getBoolean("showFretNumbers", true);
				multi = sp.getBoolean("multitouch", false);
				// Uses dstBlurRect from the last draw, so a new row count takes effect before the
				// redraw.
				setFretHeight();
				previousEffect = actualEffect;
				actualEffect = Integer.parseInt(sp.getString("effect", "0"));
				if(previousEffect != actualEffect){
					loaded = 0;
					// The old pool is released before new loading, and loaded is cleared first, so
					// no sound plays until all 96 samples reload. The running loader is awaited
					// first, so its pool exists and is not released under it.
					try {
						loader.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					soundPool.release();
					soundPool = null;
					sounds = NoteIdTables.getIdTable(actualEffect);
					loader = new Thread(new Runnable() {
						@Override
						public void run() {
							initSoundPool();
							loadSounds();
						}
					});
					loader.start();
				}
				// The redraw is queued through the view's message queue and picks up the new
				// settings on the next frame.
				post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
			}
		};
		// Kept in a field because SharedPreferences holds registered listeners only weakly.
		sp.registerOnSharedPreferenceChangeListener(listener);
		
		// async loading of sounds
		loader = new Thread(new Runnable() {
			@Override
			public void run() {
				initSoundPool();
				loadSounds();
			}
		});
		loader.start();
		
		// Only size-independent resources load here; the fretboard bitmaps wait for the first
		// draw, because getScreenSize needs the view size.
		loadBitmaps();


	}

	/**
	 * Each load completes asynchronously and is counted by the pool's completion listener, not
	 * here.
	 */
	private void loadSounds() {
		ids = new int[6][16];
		for (int i = 0; i < 6; i++)
			ids[i] = new int[16];
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 16; j++)
				try {
				ids[i][j] = soundPool.load(ctx, sounds[i][j], 1);
				} catch (Exception e) {
					// A failed load releases the pool and restarts all loads, counted from zero.
					soundPool.release();
					initSoundPool();
					loaded = 0;
					loadSounds();
					return;
				}
	}
	private void initSoundPool() {
		// Up to six simultaneous streams, one per string, on the music stream.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// A late load of a pool that has since been replaced does not count.
				if (soundPool != VirtualGuitarView.this.soundPool)
					return;
				loaded++;
				// The 96th completion triggers a redraw that replaces the loading screen with the
				// fretboard.
				if (isLoaded())
					invalidate();
			}
		});

	}
	/**
	 * gets frets visible on screen based on preferences
	 */
	private void updateVisibleFrets() {
		// The shift is reset only when the setting differs from before, so a changed row count
		// starts again at the top.
		int prevSetting = fretboardSetting;
		fretboardSetting = Integer.parseInt(sp.getString("fretboard", "1"));
		
		if(fretboardSetting != prevSetting){
			fretShift = 0;
		}
		
		// Any other value leaves visible_frets as it was.
		switch (fretboardSetting) {
		case 0:
			visible_frets = 6;
			break;
		case 1:
			visible_frets = 9;
			break;
		case 2:
			visible_frets = 12;
			break;

		}
	}
	/**
	 * Rect objects are initialized once
	 */
	private void loadBitmaps() {
		dstGRect = new Rect();
		dstGRect.left = 0;
		// The 10-pixel top margin here is the same one subtracted from y when touches are mapped
		// to frets.
		dstGRect.top = 10;

		dstBlurRect = new Rect();
		dstBlurRect.left = 0;
		dstBlurRect.top = 10;

		dstCircleRect = new Rect();

		text = new Paint();
		text.setColor(0xBBBBBBBB);
		text.setStyle(Paint.Style.FILL);
		text.setTextAlign(Paint.Align.CENTER);
		text.setAntiAlias(true);

		// Font for the loading caption.
		Typeface font = Typeface.createFromAsset(ctx.getAssets(), "spackle.ttf");

		loadText = new Paint();
		loadText.setColor(0xFFCCCCCC);
		loadText.setStyle(Paint.Style.FILL);
		loadText.setTextAlign(Paint.Align.CENTER);
		loadText.setAntiAlias(true);
		loadText.setTypeface(font);

		arrowDownBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.down);
		arrowUpBitmap = (BitmapFactory.decodeResource(ctx.getResources(), R.drawable.up));
		// One source rectangle, sized from the down arrow, is used for both arrows.
		arrowSrcRect = new Rect();
		arrowSrcRect.top = 0;
		arrowSrcRect.left = 0;
		arrowSrcRect.bottom = arrowDownBitmap.getHeight();
		arrowSrcRect.right = arrowDownBitmap.getWidth();
		arrowUpRect = new Rect();
		arrowDownRect = new Rect();

	}
	/**
	 * whether fretboard bitmaps are loaded
	 */
	private boolean bitmapLoaded = false;

	/**
	 * Called once from onDraw, when the view has a size; size categories 2 and 3 both pick the 960
	 * backdrop.
	 */
	private void loadFretboardBitmap() {

		g0Bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.g0);
		g1Bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.g1);
		g2Bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.g2);

		circleBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.circle);

		if (getScreenSize() == 1)
			blurBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gryf_800_blur);
		else if (getScreenSize() == 2)
			blurBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gryf_960_blur);
		else
			blurBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gryf_960_blur);

		// Sized from g0 and reused for g1 and g2 as well.
		srcGRect = new Rect();
		srcGRect.left = 0;
		srcGRect.top = 0;
		srcGRect.right = g0Bitmap.getWidth();
		srcGRect.bottom = g0Bitmap.getHeight();

		srcBlurRect = new Rect();
		srcBlurRect.left = 0;
		srcBlurRect.right = blurBitmap.getWidth();
		srcBlurRect.top = 0;
		srcBlurRect.bottom = blurBitmap.getHeight();

		srcCircleRect = new Rect();
		srcCircleRect.left = 0;
		srcCircleRect.right = circleBitmap.getWidth();
		srcCircleRect.top = 0;
		srcCircleRect.bottom = circleBitmap.getHeight();

	}
	private int fretShift = 0;

	public SharedPreferences.OnSharedPreferenceChangeListener listener;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Deferred to the first draw, when getScreenSize can see real dimensions.
		if (!bitmapLoaded) {
			loadFretboardBitmap();
			bitmapLoaded = true;
		}
		
		float height = getHeight();
		// The board takes 93% of the width; the strip to its right holds the arrows. With width
		// 480, the arrows span x 459 to 475.
		float width = getWidth() * .93f;
		loadText.setTextSize(Math.max(getWidth(), getHeight()) / 10);

		arrowDownRect.left = arrowUpRect.left = (int) (width * 1.03);
		arrowDownRect.right = arrowUpRect.right = (int) (getWidth() * .99);

		// Down arrow covers 60–95% of the height, up arrow 15–50%.
		arrowDownRect.top = (int) (height * 0.6);
		arrowDownRect.bottom = (int) (height * 0.95);

		arrowUpRect.top = (int) (height * .15);
		arrowUpRect.bottom = (int) (height * .5);

		// Six string columns share the fretboard width. For example, a view width of 480 gives width
		// 446.4 and fretWidth 74.4.
		fretWidth = width / 6;

		// The board rectangle keeps top 10 and stretches to the board width and full height.
		dstBlurRect.right = (int) width;
		dstBlurRect.bottom = (int) height;
		// Must follow the dstBlurRect update, because row height is derived from it.
		setFretHeight();

		if (isLoaded()) {
			drawFretboard(canvas);
			// The down arrow appears only while frets remain below; with 9 rows visible, fretShift
			// may reach 7.
			if (fretShift < 16 - visible_frets)
				canvas.drawBitmap(arrowDownBitmap, arrowSrcRect, arrowDownRect, null);

			if (fretShift > 0)
				canvas.drawBitmap(arrowUpBitmap, arrowSrcRect, arrowUpRect, null);
			if (showFretNumbers) {
				text.setTextSize(fretHeight * 0.4f);
				// Draws visible_frets + 1 labels, each placed three quarters of a row below its
				// row's top edge (plus the 10-pixel margin).
				for (int i = fretShift; i <= visible_frets + fretShift; i++)
					canvas.drawText("" + i, 30, (float) ((i - fretShift) * (fretHeight) + fretHeight * .75 + 10), text);
			}
		} else {
			canvas.drawBitmap(blurBitmap, srcBlurRect, dstBlurRect, null);
			// x is half the shorter side and y half the longer, which is the center in a portrait
			// view.
			canvas.drawText("Loading...", Math.min(getWidth(), getHeight()) / 2, Math.max(getWidth(), getHeight()) / 2,
					loadText);
		}

	}
	
	/*
	 * -----------------------------SOME HARDCODED MAGIC---------------------------
	 * 
	 * Fretboard is just a composition of a few fretboard patterns
	 * and white circles as dots
	 * 
	 */
	
	/**
	 * draws fretboard as a composition of patterns
	 * @param canvas Canvas on which to put fretboard
	 */
	private void drawFretboard(Canvas canvas) {
		// Rows start at y 10; the first uses the nut pattern g0 only when the board is scrolled to
		// fret 0.
		dstGRect.top = 10;
		dstGRect.left = 0;
		dstGRect.right = (int) (getWidth() * .93f);
		dstGRect.bottom = (int) (dstGRect.top + (fretHeight));

		float height;
		float width;
		// The dot is scaled by the same factor as the pattern, then squared to the smaller side so
		// it stays round.
		width = circleBitmap.getWidth() * (dstGRect.right - dstGRect.left) / g0Bitmap.getWidth();
		height = circleBitmap.getHeight() * (dstGRect.bottom - dstGRect.top) / g0Bitmap.getHeight();

		if (width < height) {
			height = width;
		} else {
			width = height;
		}
		canvas.drawBitmap((fretShift == 0) ? g0Bitmap : g1Bitmap, srcGRect, dstGRect, null);
		// Single dots sit 53.125% across and 42.22% down the row, centered by subtracting half the
		// dot size.
		if (fretShift == 3 || fretShift == 5 || fretShift == 7 || fretShift == 9) {

			dstCircleRect.left = (int) ((dstGRect.right - dstGRect.left) * .53125 - width / 2);
			dstCircleRect.right = (int) (dstCircleRect.left + width);
			dstCircleRect.top = (int) (dstGRect.top + (dstGRect.bottom - dstGRect.top) * 0.4222 - height / 2);
			dstCircleRect.bottom = (int) (dstCircleRect.top + height);

			canvas.drawBitmap(circleBitmap, srcCircleRect, dstCircleRect, null);
		}
		// Remaining rows alternate g2 on odd and g1 on even indices, giving a repeating pattern.
		for (int i = 1; i < visible_frets; i++) {
			dstGRect.top = dstGRect.bottom;
			dstGRect.bottom = (int) (dstGRect.bottom + fretHeight);

			canvas.drawBitmap((i % 2 == 0) ? g1Bitmap : g2Bitmap, srcGRect, dstGRect, null);
			if (fretShift + i == 3 || fretShift + i == 5 || fretShift + i == 7 || fretShift + i == 9
					|| fretShift + i == 15) {

				dstCircleRect.left = (int) ((dstGRect.right - dstGRect.left) * .53125 - width / 2);
				dstCircleRect.right = (int) (dstCircleRect.left + width);
				dstCircleRect.top = (int) (dstGRect.top + (dstGRect.bottom - dstGRect.top) * 0.4222 - height / 2);
				dstCircleRect.bottom = (int) (dstCircleRect.top + height);

				canvas.drawBitmap(circleBitmap, srcCircleRect, dstCircleRect, null);
			}
			// Fret 12 gets two dots, at 18.75% and 88.75% of the width.
			if (fretShift + i == 12) {

				dstCircleRect.left = (int) ((dstGRect.right - dstGRect.left) * .1875 - width / 2);
				dstCircleRect.right = (int) (dstCircleRect.left + width);
				dstCircleRect.top = (int) (dstGRect.top + (dstGRect.bottom - dstGRect.top) * 0.4222 - height / 2);
				dstCircleRect.bottom = (int) (dstCircleRect.top + height);
				canvas.drawBitmap(circleBitmap, srcCircleRect, dstCircleRect, null);

				dstCircleRect.left = (int) ((dstGRect.right - dstGRect.left) * .8875 - width / 2);
				dstCircleRect.right = (int) (dstCircleRect.left + width);
				dstCircleRect.top = (int) (dstGRect.top + (dstGRect.bottom - dstGRect.top) * 0.4222 - height / 2);
				dstCircleRect.bottom = (int) (dstCircleRect.top + height);
				canvas.drawBitmap(circleBitmap, srcCircleRect, dstCircleRect, null);
			}
		}
	}
	
	/**
	 * Sets the height of fret for drawing and pressing ;)
	 */
	private void setFretHeight() {
		// Each factor is about one over the row count (1/6, 1/9, 1/12). With height 800, setting 1
		// gives 790 × 0.1111 ≈ 87.8.
		switch (fretboardSetting) {
		case 0:
			fretHeight = (dstBlurRect.bottom - dstBlurRect.top) * 0.1667f;
			break;
		case 1:
			fretHeight = (dstBlurRect.bottom - dstBlurRect.top) * 0.1111f;
			break;
		case 2:
			fretHeight = (dstBlurRect.bottom - dstBlurRect.top) * 0.0833f;
			break;
		}
	}

	/**
	 * Handles touches as single touch or multitouch, depending on the multitouch preference
	 */
	@Override
	/*
	 * -----TRANSLATES AND INTERPRETS MOTIONEVENTS IN RESPONSE TO SCREEN TOUCHES
	 * 
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Single-touch mode maps down, up and move directly; any other action goes to the default
		// handler.
		boolean toReturn = true;

		if (!multi) {
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_MOVE) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					press(event.getX(), event.getY());
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
					release(event.getX(), event.getY());
				if (event.getAction() == MotionEvent.ACTION_MOVE)
					move(event.getX(), event.getY());

			} else
				toReturn = super.onTouchEvent(event);
		} else
			try {
				// ACTION_MASK strips the pointer index bits so the action can be switched on.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					press(event.getX(), event.getY());
					// Only the first finger slides across notes, and only while it is the sole
					// finger down.
					mode = 1;
					pointer = event.getPointerId(0);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger ends sliding and plays the note at its own position, unless
					// it is the tracked pointer.
					mode = 0;
					int downIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					final int pointerId = event.getPointerId(downIndex);

					if (pointerId == pointer) {
						break;
					}
					press(event.getX(event.findPointerIndex(pointerId)), event.getY(event.findPointerIndex(pointerId)));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					int upIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					final int upPointerId = event.getPointerId(upIndex);
					// Only lifting the tracked finger releases; tracking moves to the remaining
					// finger, index 1 if index 0 lifted, otherwise index 0.
					if (upPointerId == pointer) {
						int newPointer;
						// When the last finger lifts there is no other pointer, so its own position
						// is used.
						if (upIndex == 0 && event.getPointerCount() > 1)
							newPointer = 1;
						else
							newPointer = 0;
						pointer = event.getPointerId(newPointer);
						release(event.getX(newPointer), event.getY(newPointer));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						move(event.getX(), event.getY());
					}
					break;
				}
			} catch (IllegalArgumentException e) {
				multi = false;
				sp.edit().putBoolean("multitouch", false).commit();
			}

		return toReturn;
	}
	private boolean isLoaded() {
		return loaded==96;
	}

	private int mode = 0; // 1 while the first pointer is down, 0 otherwise
	private int pointer = -1;

	/**
	 * x and y for when move event is played
	 * @param x
	 * @param y
	 */
	private void move(float x, float y){
		// Points outside the board, including the arrow strip, are ignored while sliding.
		if (y > dstBlurRect.bottom || y < dstBlurRect.top || x < dstBlurRect.left || x > dstBlurRect.right) return;

		// A touch on the right edge would give column 6, so it is clamped to the last string; e.g.
		// x 446.4 / 74.4 = 6 becomes 5.
		pressedString = (int) ((x - dstBlurRect.left-1) / fretWidth);
		if (pressedString > 5)
			pressedString = 5;
		// The 10-pixel margin is removed first; with fretHeight 87.8, y 200 gives row 2, which is
		// fret 2 plus fretShift.
		pressedFret = ((int) ((y - 10) / fretHeight)) + fretShift;

		if (!(lastPlayedString == pressedString && lastPlayedFret == pressedFret) || upped) {

			if (isLoaded()) {
				// Stops the string's previous note so a new fret replaces it, as on a real string.
				soundPool.stop(stringsStreamIds[pressedString]);
				// Full volume on both channels, priority 1, no loop, normal rate.
				stringsStreamIds[pressedString] = soundPool.play(ids[pressedString][pressedFret], 1, 1, 1, 0, 1f);
			}
			lastPlayedString = pressedString;
			lastPlayedFret = pressedFret;
			upped = false;
		}
	}

	private void press(float x, float y) {
		// Unlike move, a touch right of the board is not rejected here, because the arrows live
		// there.
		if (y > dstBlurRect.bottom || y < dstBlurRect.top || x < dstBlurRect.left){
			return;
		}

		if (x <= dstBlurRect.right) {
			pressedString = (int) (((x - dstBlurRect.left)) / fretWidth);
			if (pressedString > 5)
				pressedString = 5;
			pressedFret = ((int) ((y - 10) / fretHeight)) + fretShift;

			if (!(lastPlayedString == pressedString && lastPlayedFret == pressedFret) || upped) {

				if (isLoaded()) {
					soundPool.stop(stringsStreamIds[pressedString]);
					stringsStreamIds[pressedString] = soundPool.play(ids[pressedString][pressedFret], 1, 1, 1, 0, 1f);
				}
				lastPlayedString = pressedString;
				lastPlayedFret = pressedFret;
				upped = false;
			}
		} else
			if (arrowDownRect.contains((int) x, (int) y)) {
				if (fretShift < 16 - visible_frets) {
					fretShift++;
					invalidate();
				}
			} else
				if (arrowUpRect.contains((int) x, (int) y)) {
					if(fretShift > 0){
						fretShift--;
						invalidate();
					}
				}
	}

	private void release(float x, float y) {
		// Only the string is recorded; setting upped lets the next touch replay the same note.
		pressedString = (int) (((x - (dstBlurRect.left)) / fretWidth));
		if (pressedString > 5)
			pressedString = 5;
		upped = true;
	}

	/**
	 * 
	 * @return screen size category
	 */
	private int getScreenSize() {
		// 1 means up to 800
		// 2 means up to 960
		// 3 means larger than 960
		
		if (getHeight() <= 960 && getWidth() <= 960) {
			if (getHeight() <= 800 && getWidth() <= 800) {
				return 1;
			} else
				return 2;
		} else
			return 3;
	}

}
