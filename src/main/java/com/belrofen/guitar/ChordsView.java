/*
 * Draws a chord picker and strumming surface for a six-string guitar and plays sampled notes
 * through a SoundPool. A grid of chord slots fills the top of the view. Tapping a slot copies its
 * fret string into stringsFrets, and touching or sliding across six equal-width columns below the
 * grid plays each string's sample at that fret. Slots are kept in the activity's own preferences
 * as "root.type" codes, which getChord and getChordName turn into fret strings and labels.
 * Settings such as effect, slot count and button visibility come from the default shared
 * preferences through a change listener, and an edit mode reassigns a slot through two dialogs.
 * Until all thirty samples of the current pool report loaded, only a blurred background and
 * loading text are drawn and no touch plays a sound.
 */
package com.belrofen.guitar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import app.guitar.ui.NoteIdTables;

public class ChordsView extends View {
	private Bitmap arrowBitmap, buttonSelected, buttonNormal, gBitmap, editBitmap;
	private int width;
	/**
	 * Screen rectangles of the chord slots, used by press() and move() for hit testing. onDraw
	 * fills them in only when the samples are loaded, so until then every rect is empty.
	 */
	private Rect[] buttonsRects;
	private int stringWidth;
	public SoundPool soundPool;
	private String[] chordsNames, chords;
	/**
	 * SoundPool sample IDs indexed [string][fret], with frets 0 to 4. Column 0 is also played for
	 * strings marked 'x' when muting is off.
	 */
	private int[][] ids;
	private int buttonWidth, selectedButton, buttonHeight;
	private Paint text, loadText;
	private Rect srcGRect, dstGRect, arrowSrcRect, editSrcRect, arrowDstRect, editDstRect, buttonSrcRect;
	/**
	 * ID of the finger tracked in multitouch mode, which is the first one down.
	 */
	private int pointer = -1;
	/**
	 * Set to 1 only while a single finger has been down since ACTION_DOWN; only then does a
	 * multitouch move reach move().
	 */
	private int mode = 0;
	private Context ctx;
	/**
	 * Number of load completions reported for the current pool. It is written from the pool
	 * callback and reset to 0 by the listener when the effect changes.
	 */
	private int loaded, pressedString;
	/**
	 * Fret per string for the selected slot, with -1 for a string marked 'x'.
	 */
	private int[] stringsFrets;
	private boolean mute, playSelected, multi, arrowButton;
	public SharedPreferences sp;
	public OnSharedPreferenceChangeListener listener;
	/**
	 * backgroundLoaded is set once the first draw has decoded the background and built its rects.
	 * sharpBackgroundLoaded tells whether gBitmap currently holds the sharp image rather than the
	 * blurred one.
	 */
	private boolean backgroundLoaded = false, arrowPressed = false, sharpBackgroundLoaded= false, editPressed = false, editButton = true;
	/**
	 * True after a finger lifts or a strum starts. It lets the same string sound again on the next
	 * touch, since otherwise a string repeats only when the touched string changes.
	 */
	private boolean upped;
	private int chordsNumber;
	/**
	 * Scratch arrays that getChord, getChordName and the edit dialogs overwrite on each call; they
	 * hold no lasting state.
	 */
	private String[] chordsStrings,chordsNamesArray;
	/**
	 * Index of the string played last, compared with the touched string so that sliding within one
	 * column does not retrigger it.
	 */
	private int previousEffect,actualEffect, lastPlayedString;
	/**
	 * Root index picked in the first edit dialog. Values 0 to 11 choose a type list, and 12 stands
	 * for "Open".
	 */
	private int choice;
	private boolean editMode;
	private Typeface font;
	private ChordsActivity activity;
	private int height;
	/**
	 * Table of sample resource IDs for the current effect, indexed [string][fret]; loadSounds()
	 * reads it on the loader thread.
	 */
	private int[][]sounds;
	private Thread thread; // creates and fills soundPool

	public ChordsView(Context context) {
		super(context);
		ctx = context;
		// The cast requires the hosting context to be a ChordsActivity, whose private preferences
		// hold the slot codes.
		activity = (ChordsActivity) ctx;
		choice = 1;
		loaded = 0;
		stringsFrets = new int[6];
		for (int i=0;i<6 ;i++ ) {
			stringsFrets[i] = 0;
		}
		lastPlayedString = -1;
		selectedButton = 0;
		sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		mute = sp.getBoolean("muteStrings", false);
		playSelected = sp.getBoolean("playSelected", false);
		multi = sp.getBoolean("multitouch", false);
		arrowButton = sp.getBoolean("arrow", true);
		editButton = sp.getBoolean("edit", true);
		sounds = new int[6][13];
		// Effect and slot count are stored as strings and parsed here; a non-numeric value throws
		// NumberFormatException from the constructor.
		actualEffect = Integer.parseInt(sp.getString("effect","0"));
		previousEffect = actualEffect;
		chordsNumber = Integer.parseInt(sp.getString("chordsNumber","12"));
		// reloadChords() must run before pushButton(0) below, which reads chords[0].
		reloadChords();
		// sounds must be set before the loader thread starts, because loadSounds() reads it.
		// soundPool stays null until that thread runs initSoundPool().
		sounds = NoteIdTables.getIdTable(actualEffect);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				initSoundPool();
				loadSounds();
			}
		});
		thread.start();

		listener = new OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Every change re-reads all flags from sp, whatever key changed. This includes the
				// multitouch flag that onTouchEvent writes back itself.
				mute = sp.getBoolean("muteStrings", false);
				playSelected = sp.getBoolean("playSelected", false);
				multi = sp.getBoolean("multitouch", false);
				arrowButton = sp.getBoolean("arrow", true);
				editButton = sp.getBoolean("edit", true);
                // The old effect is kept so the comparison below sees whether this change touched
                // the effect.
                previousEffect = actualEffect;
                actualEffect = Integer.parseInt(sp.getString("effect","0"));
                // Slots are rebuilt only when the count changes, since reloadChords() also
                // reallocates buttonsRects.
                if (chordsNumber != Integer.parseInt(sp.getString("chordsNumber","12"))) {
                    chordsNumber = Integer.parseInt(sp.getString("chordsNumber","12"));
                    reloadChords();
                }
                
                // A new effect replaces the whole pool. The counter is reset first, so isLoaded()
                // is false before release and touches stop playing. The running loader is awaited
                // first, so its pool exists and is not released under it. The blurred background is
                // restored and sharpBackgroundLoaded is cleared, so onDraw swaps in the sharp image
                // again once the new samples finish.
                if (previousEffect != actualEffect) {
                	loaded = 0;
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    soundPool.release();
                    soundPool = null;
                    sounds = NoteIdTables.getIdTable(actualEffect);
                    sharpBackgroundLoaded = false;
                    // Same size rule as in onDraw: only when both sides are at most 800 is the 800
                    // variant used, otherwise the 960 one.
                    if (getHeight() <= 960 && getWidth() <=960) {
		                if (getHeight() <= 800 && getWidth() <=800) {
		                	gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf800_blur);
		                } else {
		                    gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf960_blur);
		                }
		            } else {
		                gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf960_blur);
		            }
                    // The redraw is posted to the view's queue. With loaded now 0, it shows the
                    // blurred background with the loading text.
                    ChordsView.this.post(new Runnable() {
				        @Override
				        public void run() {
				        	ChordsView.this.invalidate();
				        }
				    });
                    // A fresh loader thread runs; initSoundPool() must create the new pool before
                    // loadSounds() fills it.
                    thread = new Thread(new Runnable() {
					    @Override
					    public void run() {
					        initSoundPool();
					        loadSounds();
					    }
                    });
                    thread.start();
                }

			}
		};
		// SharedPreferences holds its listeners weakly, so the listener field is what keeps this
		// one registered.
		sp.registerOnSharedPreferenceChangeListener(listener);
		editMode = false;
		// Starts true so the very first touch on the strings can play.
		upped = true;
		chordsNamesArray = getResources().getStringArray(R.array.CchordType);
		chordsStrings = getResources().getStringArray(R.array.Cstrings);
		// Selects slot 0 and fills stringsFrets from chords[0], so a strum works before any slot
		// is tapped.
		pushButton(0);
		// Creates the Paints and button bitmaps that onDraw uses, so it must run before the first
		// draw.
		loadBitmaps();
	}

	/**
	 * Runs on the loader thread right after initSoundPool(). Each of the 30 load calls returns a
	 * sample ID at once, while decoding finishes later and is reported to the completion listener,
	 * which counts it toward isLoaded().
	 */
	private void loadSounds() {
		ids = new int[6][5];

		for (int i=0;i<6 ;i++ ) {
			ids[i] = new int[5];
		}

		for (int j=0;j<6 ;j++ ) {
			for (int i=0;i<5 ;i++ ) {
				// For example, ids[2][3] receives the sample ID for the resource in sounds[2][3],
				// which is string 2 at fret 3.
				ids[j][i] = soundPool.load(ctx,sounds[j][i],1);
			}
		}

	}

	private void initSoundPool() {
		// Up to six streams may sound at once, one per string, all on the music stream.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
			
	 	soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
									   int status) {
				// A late load of a pool that has since been replaced does not count.
				if (soundPool != ChordsView.this.soundPool) {
					return;
				}
				// Each completion counts whatever its status, so isLoaded() turns true once all 30
				// requests have been answered.
				loaded++;
				if (isLoaded()) {
					// The 30th completion triggers a redraw that swaps the loading screen for the
					// sharp background and buttons.
					invalidate();
				}
			}
		});
	}

	/**
	 * Rebuilds the slot rects, fret strings and labels for chordsNumber slots. Each slot reads key
	 * "chordN" from the activity preferences and falls back to getDefaultChord(N).
	 */
	private void reloadChords() {
		buttonsRects = new Rect[chordsNumber];
		for (int i=0;i<chordsNumber;i++ ) {
			buttonsRects[i] = new Rect();
		}
		chords = new String[chordsNumber];
		for (int i=0;i<chordsNumber;i++ ) {
			// For example, slot 3 with nothing stored uses "2.1", so getChord returns entry 1 of
			// the strings array for root 2.
			chords[i] = getChord(activity.getPreferences(Context.MODE_PRIVATE).getString(String.format("chord%d", i), getDefaultChord(i)));
		}
		chordsNames = new String[chordsNumber];
		for (int i=0;i<chordsNumber;i++ ) {
			// The same stored code is read again and turned into the label drawn on the button.
			chordsNames[i] = getChordName(activity.getPreferences(Context.MODE_PRIVATE).getString(String.format("chord%d", i), getDefaultChord(i)));
		}
		invalidate();

	}

	/**
	 * Gives the default code for slot i. Slots 0 to 13 pair roots 0, 2, 4, 5, 7, 9 and 11 with
	 * types 0 and 1, slot 14 is "Open", and slots 15 to 24 pair roots 1, 3, 6, 8 and 10 with types
	 * 0 and 1.
	 */
	private String getDefaultChord(int i) {
		String chord;
		switch (i) {
			case 0:
				chord = "0.0";
				break;
			case 1:
				chord = "0.1";
				break;
			case 2:
				chord = "2.0";
				break;
			case 3:
				chord = "2.1";
				break;
			case 4:
				chord = "4.0";
				break;
			case 5:
				chord = "4.1";
				break;
			case 6:
				chord = "5.0";
				break;
			case 7:
				chord = "5.1";
				break;
			case 8:
				chord = "7.0";
				break;
			case 9:
				chord = "7.1";
				break;
			case 10:
				chord = "9.0";
				break;
			case 11:
				chord = "9.1";
				break;
			case 12:
				chord = "11.0";
				break;
			case 13:
				chord = "11.1";
				break;
			case 14:
				chord = "Open";
				break;
			case 15:
				chord = "1.0";
				break;
			case 16:
				chord = "1.1";
				break;
			case 17:
				chord = "3.0";
				break;
			case 18:
				chord = "3.1";
				break;
			case 19:
				chord = "6.0";
				break;
			case 20:
				chord = "6.1";
				break;
			case 21:
				chord = "8.0";
				break;
			case 22:
				chord = "8.1";
				break;
			case 23:
				chord = "10.0";
				break;
			case 24:
				chord = "10.1";
				break;
			default:
				chord = "12.0";
				break;
		}
		return chord;
	}
		
	/**
	 * Every button face, pressed or not, is drawn from the full source rect of the normal button
	 * bitmap. The loading text uses the typeface from the "spackle.ttf" asset.
	 */
	private void loadBitmaps() {
		text = new Paint();
		text.setColor(Color.BLACK);
		text.setStyle(Style.FILL); 
		text.setTextAlign(Align.CENTER);
		text.setAntiAlias(true);
		buttonNormal = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.button_normal_small);
		buttonSelected = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.button_selected_small);
		arrowBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.arrow);
		editBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.edit);
		buttonSrcRect = new Rect ();
		buttonSrcRect.left = 0;
		buttonSrcRect.right = buttonNormal.getWidth();
		buttonSrcRect.top = 0;
		buttonSrcRect.bottom = buttonNormal.getHeight();
		arrowSrcRect = new Rect ();
		arrowSrcRect.left = 0;
		arrowSrcRect.right = arrowBitmap.getWidth();
		arrowSrcRect.top = 0;
		arrowSrcRect.bottom = arrowBitmap.getHeight();
		editSrcRect = new Rect ();
		editSrcRect.left = 0;
		editSrcRect.top = 0;
		editSrcRect.right = editBitmap.getWidth();
		editSrcRect.bottom = editBitmap.getHeight();
		arrowDstRect = new Rect ();
		editDstRect = new Rect ();
		font = Typeface.createFromAsset(ctx.getAssets(), "spackle.ttf");
		loadText = new Paint();
		loadText.setColor(Color.LTGRAY);
		loadText.setStyle(Style.FILL); 
		loadText.setTextAlign(Align.CENTER);
		loadText.setAntiAlias(true);
		loadText.setTypeface(font);
	}
			
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The first draw decodes the blurred background and builds srcGRect from its size. That
		// rect is reused for every later background bitmap.
		if (!backgroundLoaded) {
			if (getHeight() <= 960 && getWidth() <=960) {
                if (getHeight() <= 800 && getWidth() <=800) {
                	gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf800_blur);
                } else {
                    gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf960_blur);
                }
            } else {
                gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf960_blur);
            }
			srcGRect = new Rect();
			srcGRect.left = 0;
			srcGRect.top = 0;
			srcGRect.right = gBitmap.getWidth();
			srcGRect.bottom = gBitmap.getHeight();
			dstGRect = new Rect();
			dstGRect.left = 0;
			dstGRect.top = 0;
			backgroundLoaded = true;
		}
		height = getHeight();
		width = getWidth();
		// The integer division sizes the loading text to a tenth of the longer side, for example
		// 128 px on a 720x1280 view.
		loadText.setTextSize(Math.max(getWidth(), getHeight()) / 10);
		stringWidth = width/6;
		dstGRect.right = width;
		dstGRect.bottom = height;
		// Five columns are used only for 25 slots, otherwise four. For example, width 720 with 12
		// slots gives (720-80)/4 = 160 px wide and 128 px high buttons.
		buttonWidth = (width - 80)/ (chordsNumber == 25 ? 5 : 4);
		buttonHeight = (int)(buttonWidth * 0.8);
		if (!isLoaded()) {
			canvas.drawBitmap(gBitmap,srcGRect,dstGRect,null);
			// x is half the shorter side and y half the longer side, which puts the text in the
			// center when the view is portrait.
			canvas.drawText("Loading...", Math.min(getWidth(), getHeight()) / 2,
					Math.max(getWidth(), getHeight()) / 2, loadText);
		} else {
			// The sharp background replaces the blurred one only once per load; the listener
			// clears the flag whenever the effect changes.
			if (! sharpBackgroundLoaded) {
				if (getHeight() <= 960 && getWidth() <=960) {
                    if (getHeight() <= 800 && getWidth() <=800) {
                        gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf800);
                    } else {
                        gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf960);
                    }
                } else {
                    gBitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.gryf960);
                }
				sharpBackgroundLoaded = true;
			}
			canvas.drawBitmap(gBitmap,srcGRect,dstGRect,null);
			text.setTextSize(buttonHeight*0.3f);
			for (int i=0;i<chordsNumber;i++ ) {
				// Buttons sit 10 px apart, with a 20 px left margin and a half-button gap above
				// the grid. With the numbers above, slot 5 is at column 1 and row 1, so left =
				// 170+20 = 190 and top = 20+138+64 = 222.
				buttonsRects[i].left = (i % (chordsNumber == 25 ? 5 : 4)) * (buttonWidth + 10) + 20;
				buttonsRects[i].right = buttonsRects[i].left + buttonWidth;
				buttonsRects[i].top = (int)(20 + (i / (chordsNumber == 25 ? 5 : 4)) * (buttonHeight + 10) + buttonHeight*0.5);
				buttonsRects[i].bottom = buttonsRects[i].top + buttonHeight;
				if (selectedButton == i) {
					canvas.drawBitmap(buttonSelected,buttonSrcRect,buttonsRects[i],null);
				} else {
					canvas.drawBitmap(buttonNormal,buttonSrcRect,buttonsRects[i],null);
				}

				// The label is centered horizontally and its baseline sits at 65% of the button
				// height.
				canvas.drawText(chordsNames[i], buttonsRects[i].left + (buttonWidth/2), (float)(buttonsRects[i].top + buttonHeight*0.65), text);
			}
			if (arrowButton) {
				// The arrow button sits under the last slot's column, 0.3 button heights below the
				// grid, and the edit button sits at the same height under the first column.
				arrowDstRect.left = buttonsRects[chordsNumber-1].left;
				arrowDstRect.right = arrowDstRect.left + buttonWidth;
				arrowDstRect.top = (int)(buttonsRects[chordsNumber-1].bottom + buttonHeight*0.3);
				arrowDstRect.bottom = arrowDstRect.top + buttonHeight;
				if (arrowPressed) {
					canvas.drawBitmap(buttonSelected,buttonSrcRect,arrowDstRect,null);
				} else {
					canvas.drawBitmap(buttonNormal,buttonSrcRect,arrowDstRect,null);
				}
				canvas.drawBitmap(arrowBitmap,arrowSrcRect,arrowDstRect,null);
			}
			if (editButton) {
				editDstRect.left = buttonsRects[0].left;
				editDstRect.right = editDstRect.left + buttonWidth;
				editDstRect.top = (int)(buttonsRects[chordsNumber-1].bottom + buttonHeight*0.3);
				editDstRect.bottom = editDstRect.top + buttonHeight;
				if (editPressed) {
					canvas.drawBitmap(buttonSelected,buttonSrcRect,editDstRect,null);
				} else {
					canvas.drawBitmap(buttonNormal,buttonSrcRect,editDstRect,null);
				}
				canvas.drawBitmap(editBitmap,editSrcRect,editDstRect,null);
			}
            if (editMode) {
                text.setTextSize(buttonHeight*0.3f);
                text.setColor(Color.WHITE);
                // The edit-mode hint is drawn in white 2.3 button heights below the grid, and the
                // color is then set back to black for the labels.
                canvas.drawText(ctx.getString(R.string.edit_button1), getWidth()/2,buttonsRects[chordsNumber-1].bottom + buttonHeight*2.3f, text);
                text.setColor(Color.BLACK);
            }
			    
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// In single-touch mode only the down, up and move actions are handled; anything else goes
		// to the default View handling.
		if (!multi) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					press(ev.getX(),ev.getY());
				}
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					release(ev.getX(),ev.getY());
				}
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					move(ev.getX(),ev.getY());
				}
			} else {
				return super.onTouchEvent(ev);
			}
		} else {
			int pointerId,pointerIndex;
			try {
				// Masking strips the pointer index, so the second and later fingers arrive as
				// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						press(ev.getX(),ev.getY());
						mode = 1;
						pointer = ev.getPointerId(0);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// Any second finger stops move-driven playing until the next ACTION_DOWN.
						// Each new finger still plays or selects through press().
						mode = 0;
						pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						pointerId = ev.getPointerId(pointerIndex);
						if (pointerId != pointer) {
							press(ev.getX(ev.findPointerIndex(pointerId)),ev.getY(ev.findPointerIndex(pointerId)));
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_UP:
						mode = 0;
						pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						pointerId = ev.getPointerId(pointerIndex);
						// When the tracked finger lifts, tracking passes to the other of the first
						// two pointer indices, or stays on it when it was the last finger, and
						// release() ends the press. Lifting any other finger is ignored.
						if (pointerId == pointer) {
							pointerIndex = pointerIndex == 0 && ev.getPointerCount() > 1 ? 1 : 0;
							pointer = ev.getPointerId(pointerIndex);
							release(ev.getX(pointerIndex), ev.getY(pointerIndex));
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Slides are followed only for a lone finger, and getX() reads pointer
						// index 0.
						if (mode == 1) {
							move(ev.getX(),ev.getY());
						}
						break;
				}
			} catch (IllegalArgumentException e) {
				// If a pointer lookup throws, multitouch is switched off and saved. The commit
				// also fires the listener, which re-reads the flag as false.
				multi = false;
				sp.edit().putBoolean("multitouch", false).commit();
			}
		}
		return true;
	}

	private void move(float x, float y) {
		// Slides act only inside the background and below the bottom of the last slot row,
		// skipping the arrow button when it is shown and doing nothing in edit mode.
		if (!(y > dstGRect.bottom) && !(y < dstGRect.top) && !(x < dstGRect.left) && !(x > dstGRect.right) && !(y < buttonsRects[chordsNumber-1].bottom)) {
			if (!arrowButton || !arrowDstRect.contains((int)x, (int)y)) {
				if (!editMode) {
					// The column comes from x: for width 720, stringWidth is 120 and x = 361 gives
					// 360/120 = 3. The cast truncates toward zero, so x = 0 still gives string 0.
					// The clamp catches the extra pixels when the width is not a multiple of 6.
					pressedString = (int)((x - 1)/stringWidth);
					if (pressedString > 5) {
						pressedString = 5;
					}
					// A string sounds only when the finger enters a new column or after a lift, so
					// a slide across all six columns plays each column once.
					if (lastPlayedString != pressedString || upped) {
						// A string marked 'x' plays its fret-0 sample unless muting is on, in
						// which case it stays silent.
						if (stringsFrets[pressedString] == -1) {
							if (!mute) {
								if (isLoaded()) {
									soundPool.play(ids[pressedString][0], 1, 1, 1, 0, 1f);
								}
							}
						} else {
							if (isLoaded()) {
								soundPool.play(ids[pressedString][stringsFrets[pressedString]], 1, 1, 1, 0, 1f);
							}
						}
						lastPlayedString = pressedString;
						upped = false;
					}
				}
			}
		}
	}

	private void press(float x, float y) {
		// Touches outside the drawn background are ignored. Checks run in order: arrow, edit
		// button, then strings and slots.
		if (!(y > dstGRect.bottom) && !(y < dstGRect.top) && !(x < dstGRect.left) && !(x > dstGRect.right)) {
			// The arrow steps the selection forward and wraps from the last slot back to slot 0;
			// it does nothing in edit mode.
			if (arrowButton && arrowDstRect.contains((int)x, (int)y) && !editMode) {
				arrowPressed = true;
				if (selectedButton < chordsNumber-1) {
					pushButton(selectedButton + 1);
				} else {
					pushButton(0);
				}
				invalidate();
			} else {
				// In edit mode a tap on the edit button leaves edit mode; outside edit mode the
				// same tap enters it.
				if (editMode && editButton && editDstRect.contains((int)x, (int)y)) {
					editPressed = true;
					disableEditMode();
				} else {
					if (editButton && editDstRect.contains((int)x, (int)y)) {
						editPressed = true;
						enableEditMode();
					} else {
						// The string area starts at the bottom of the last slot row. This check
						// does not look at editMode, so strings sound in edit mode too.
						if (y > buttonsRects[chordsNumber-1].bottom) {
							pressedString = (int)((x - 1)/stringWidth);
							if (pressedString > 5) {
								pressedString = 5;
							}
							if (lastPlayedString != pressedString || upped) {
								if (stringsFrets[pressedString] == -1) {
									if (!mute) {
										if (isLoaded()) {
											soundPool.play(ids[pressedString][0], 1, 1, 1, 0, 1f);
										}
									}
								} else {
									if (isLoaded()) {
										soundPool.play(ids[pressedString][stringsFrets[pressedString]], 1, 1, 1, 0, 1f);
									}
								}
								lastPlayedString = pressedString;
								upped = false;
							}
						}
						// The slots are checked only after the string test; a tap on the strings
						// lies below every slot and so selects nothing.
						for (int i=0;i<chordsNumber;i++ ) {
							if (buttonsRects[i].contains((int)x, (int)y))  {
								pushButton(i);
								invalidate();
								// In edit mode a slot tap opens the root dialog and returns early,
								// so edit mode stays on for further edits.
								if (editMode) {
									editChord(i);
									return;
								} else {
									// With playSelected on, tapping a slot also strums its chord.
									// Strings marked 'x' are skipped but keep their 25 ms
									// position, so the last string starts 125 ms after the first.
									if (playSelected) {
										if (y < buttonsRects[chordsNumber-1].bottom) {
											for (int j=0;j<6 ;j++ ) {
												final int string = j;
												if (stringsFrets[string] != -1) {
													Handler handler = new Handler();
													// strum the strings one after another, 25 ms apart
													handler.postDelayed(new Runnable() {
														@Override
														public void run() {
															// The fret is read when the runnable fires, not when
															// it is posted, so a chord change within those 125
															// ms affects the strings still pending. Only frets 0
															// to 4 play.
															if (string <= 5 && string >= 0 && stringsFrets[string] <= 4 && stringsFrets[string] >= 0) {
																if (isLoaded()) {
																	soundPool.play(ids[string][stringsFrets[string]], 1, 1, 1, 0, 1f);
																}
															}
														}
													}, j*25);
													// Clears the retrigger guard so the next touch on
													// the strings plays even if it hits the last played
													// column.
													upped = true;
												}
											}
										}
									}
								}
							}
						}
						// Any tap in edit mode that did not pick a slot leaves edit mode.
						if (editMode) {
							disableEditMode();
						}
					}
				}
			}
		}
	}

	private void pushButton(int selected) {
		selectedButton = selected;
		// The fret string needs at least six characters, each 'x' or a single digit. For example,
		// "x32010" gives [-1, 3, 2, 0, 1, 0].
		String chord = chords[selected];
		for (int i=0;i<6 ;i++ ) {
			if (chord.charAt(i) == 'x') {
				stringsFrets[i] = -1;
			} else {
				stringsFrets[i] = Integer.parseInt(chord.charAt(i)+"");
			}
		}
	}

	private void release(float x, float y) {
		// The coordinates are not used. The release re-arms string playing and redraws the arrow
		// and edit buttons unpressed.
		upped = true;
		arrowPressed = false;
		editPressed = false;
		invalidate();
	}

    private void editChord(final int j) {
        // The first of two dialogs: it lists the roots and passes the chosen index to
        // secondDialog() through the choice field.
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.edit_chord_root_title)
                .setItems(R.array.chordRoot, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int i) {
                        choice = i;
                        secondDialog(j);
                    }
                }).show();
    }

    private void secondDialog(final int j) {
        // Roots 0 to 11 open a list of chord types for that root. The picked index i fills slot j
        // from the matching strings and type arrays and is saved as "choice.i", the format
        // getChord() and getChordName() parse.
        switch (choice) {
            case 0:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.CchordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.Cstrings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.CchordType);
                            chordsNames[j] = chordsNamesArray[i];
                            // The key "chord"+j matches the "chord%d" key that reloadChords()
                            // reads. commit() writes synchronously.
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 1:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.C2chordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.C2strings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.C2chordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 2:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.DchordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.Dstrings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.DchordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 3:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.D2chordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.D2strings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.D2chordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 4:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.EchordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.Estrings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.EchordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 5:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.FchordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.Fstrings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.FchordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 6:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.F2chordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.F2strings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.F2chordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 7:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.GchordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.Gstrings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.GchordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 8:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.G2chordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.G2strings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.G2chordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 9:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.AchordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.Astrings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.AchordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 10:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.A2chordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.A2strings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.A2chordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 11:
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.edit_chord_title)
                    .setItems(R.array.BchordType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int i) {
                            chordsStrings = getResources().getStringArray(R.array.Bstrings);
                            chords[j] = chordsStrings[i];
                            chordsNamesArray = getResources().getStringArray(R.array.BchordType);
                            chordsNames[j] = chordsNamesArray[i];
                            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, choice + "." + i).commit();
                            invalidate();
                        }
                    }).show();
                break;
            case 12:
                // Choice 12 needs no second dialog: all six strings go to fret 0 and the stored
                // code is "Open".
                chords[j] = "000000";
                chordsNames[j] = "Open";
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("chord"+j, "Open").commit();
                invalidate();
                break;
        }
    }

	/**
	 * Public switch for code outside this view. The press handler uses the one-way enable and
	 * disable methods below.
	 */
	public void toggleEditMode() {
		editMode = !editMode;
		invalidate();
	}

    private void enableEditMode() {
        editMode = true;
        invalidate();
    }

    private void disableEditMode() {
        editMode = false;
        invalidate();
    }

	/**
	 * Turns a stored code into its label. When charAt(1) is '.', the root is one digit and the
	 * type starts at index 2; otherwise the root is two digits and the type starts at index 3. A
	 * digit right after the first type digit extends the type. For example, "11.1" gives root 11,
	 * type 1, and "2.10" gives root 2, type 10.
	 */
	private String getChordName(String chord) {
		if (chord.equals("Open")) {
			return "Open";
		} else {
			String root = "";
			root += chord.charAt(0);
			if (chord.charAt(1) != '.') {
				root += chord.charAt(1);
			}
			String type = "";
			if (chord.charAt(1) == '.') {
				type += chord.charAt(2);
				if (chord.length() > 3) {
					if (chord.charAt(3) >= '0' && chord.charAt(3) <= '9') {
						type += chord.charAt(3);
					}
				}
			} else {
				type += chord.charAt(3);
				if (chord.length() > 4) {
					if (chord.charAt(4) >= '0' && chord.charAt(4) <= '9') {
						type += chord.charAt(4);
					}
				}
			}
			int r = Integer.parseInt(root);
			int t = Integer.parseInt(type);
			// The root picks which type-name array is indexed; the array is left in the shared
			// chordsNamesArray field.
			switch(r) {
				case 0:
					chordsNamesArray = getResources().getStringArray(R.array.CchordType);
					break;
				case 1:
					chordsNamesArray = getResources().getStringArray(R.array.C2chordType);
					break;
				case 2:
					chordsNamesArray = getResources().getStringArray(R.array.DchordType);
					break;
				case 3:
					chordsNamesArray = getResources().getStringArray(R.array.D2chordType);
					break;
				case 4:
					chordsNamesArray = getResources().getStringArray(R.array.EchordType);
					break;
				case 5:
					chordsNamesArray = getResources().getStringArray(R.array.FchordType);
					break;
				case 6:
					chordsNamesArray = getResources().getStringArray(R.array.F2chordType);
					break;
				case 7:
					chordsNamesArray = getResources().getStringArray(R.array.GchordType);
					break;
				case 8:
					chordsNamesArray = getResources().getStringArray(R.array.G2chordType);
					break;
				case 9:
					chordsNamesArray = getResources().getStringArray(R.array.AchordType);
					break;
				case 10:
					chordsNamesArray = getResources().getStringArray(R.array.A2chordType);
					break;
				case 11:
					chordsNamesArray = getResources().getStringArray(R.array.BchordType);
					break;
			}
			return chordsNamesArray[t];
		}
	}

	/**
	 * Parses the code exactly as getChordName() does, but indexes the root's fret-string array
	 * instead, so one stored code yields both the frets and the label of a slot.
	 */
	private String getChord(String chord) {
		if (chord.equals("Open")) {
			return "000000";
		} else {
			String root = "";
			root += chord.charAt(0);
			if (chord.charAt(1) != '.') {
				root += chord.charAt(1);
			}
			String type = "";
			if (chord.charAt(1) == '.') {
				type += chord.charAt(2);
				if (chord.length() > 3) {
					if (chord.charAt(3) >= '0' && chord.charAt(3) <= '9') {
						type += chord.charAt(3);
					}
				}
			} else {
				type += chord.charAt(3);
				if (chord.length() > 4) {
					if (chord.charAt(4) >= '0' && chord.charAt(4) <= '9') {
						type += chord.charAt(4);
					}
				}
			}
			int r = Integer.parseInt(root);
			int t = Integer.parseInt(type);
			switch(r) {
				case 0:
					chordsStrings = getResources().getStringArray(R.array.Cstrings);
					break;
				case 1:
					chordsStrings = getResources().getStringArray(R.array.C2strings);
					break;
				case 2:
					chordsStrings = getResources().getStringArray(R.array.Dstrings);
					break;
				case 3:
					chordsStrings = getResources().getStringArray(R.array.D2strings);
					break;
				case 4:
					chordsStrings = getResources().getStringArray(R.array.Estrings);
					break;
				case 5:
					chordsStrings = getResources().getStringArray(R.array.Fstrings);
					break;
				case 6:
					chordsStrings = getResources().getStringArray(R.array.F2strings);
					break;
				case 7:
					chordsStrings = getResources().getStringArray(R.array.Gstrings);
					break;
				case 8:
					chordsStrings = getResources().getStringArray(R.array.G2strings);
					break;
				case 9:
					chordsStrings = getResources().getStringArray(R.array.Astrings);
					break;
				case 10:
					chordsStrings = getResources().getStringArray(R.array.A2strings);
					break;
				case 11:
					chordsStrings = getResources().getStringArray(R.array.Bstrings);
					break;
			}
			return chordsStrings[t];
		}
	}

	// 6 strings x 5 samples each
	private boolean isLoaded() {
		// The listener sets loaded back to 0 before it releases a pool, so this stays false from
		// that point until every request of the new pool has been answered.
		return loaded == 30;
	}
}
