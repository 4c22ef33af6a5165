/*
 * Draws the start screen, with a title and three text items over a background chosen by view size,
 * and starts the matching activity when a touch is released over an item. onDraw recomputes each
 * item's rectangle from the view size on every pass, and the touch handlers hit-test those
 * rectangles, so nothing can be selected before the first draw. selectedItem links the two:
 * touch-down and drag set it to the item under the finger, and onDraw paints that item in the
 * highlight colour.
 */
package app.guitar.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.belrofen.guitar.ChordsActivity;
import com.belrofen.guitar.Main;
import com.belrofen.guitar.PreferencesActivity;
import com.belrofen.guitar.R;
import com.belrofen.guitar.VirtualGuitarActivity;

public class MainMenuView extends View {
	private Context context;
	private Main activity;
	private Paint titlePaint;
	private Paint itemPaint;
	private Paint selectedPaint;

	/**
	 * Set by the first onDraw once the background bitmap and its rectangles exist; the bitmap
	 * choice needs the view size, so it cannot be made in the constructor.
	 */
	private boolean loaded = false;

	private Bitmap backgroundBitmap;
	private Rect backgroundSrcRect;
	private Rect backgroundRect;

	private Rect titleRect;
	private Rect soloRect;
	private Rect chordsRect;
	private Rect settingsRect;

	/**
	 * 0 for no item, 1 solo, 2 chords, 3 settings, the same numbers openScreen takes.
	 */
	private int selectedItem = 0;

	public MainMenuView(Context context) {
		super(context);
		// The context must be a Main activity or the cast throws; activity starts the other
		// screens.
		activity = (Main) context;
		this.context = context;

		initPaints();
	}

	private void initPaints() {
		titleRect = new Rect();
		soloRect = new Rect();
		chordsRect = new Rect();
		settingsRect = new Rect();

		Typeface spackleFont = Typeface.createFromAsset(context.getAssets(), "spackle.ttf");

		titlePaint = new Paint();
		titlePaint.setColor(0xff000000);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setAntiAlias(true);
		titlePaint.setTypeface(spackleFont);

		itemPaint = new Paint();
		itemPaint.setColor(0xff444444);
		itemPaint.setStyle(Paint.Style.FILL);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setAntiAlias(true);
		itemPaint.setTypeface(spackleFont);

		selectedPaint = new Paint();
		selectedPaint.setColor(0xff888844);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setTypeface(spackleFont);
	}

	/**
	 * Resets to 0 first, so dragging off every item clears the highlight.
	 */
	private void selectItemOnMove(float x, float y) {
		selectedItem = 0;
		if (soloRect.contains((int) x, (int) y)) {
			selectedItem = 1;
		}
		else if (chordsRect.contains((int) x, (int) y)) {
			selectedItem = 2;
		}
		else if (settingsRect.contains((int) x, (int) y)) {
			selectedItem = 3;
		}
		invalidate();
	}

	/**
	 * Unlike the drag handler, it keeps the previous selection when the touch misses every item.
	 */
	private void selectItemOnDown(float x, float y) {
		if (soloRect.contains((int) x, (int) y)) {
			selectedItem = 1;
		}
		else if (chordsRect.contains((int) x, (int) y)) {
			selectedItem = 2;
		}
		else if (settingsRect.contains((int) x, (int) y)) {
			selectedItem = 3;
		}
		invalidate();
	}

	/**
	 * Clears the highlight, then opens the item under the lift point; lifting outside every item
	 * opens nothing, even if the press began on one.
	 */
	private void openItemOnUp(float x, float y) {
		selectedItem = 0;
		if (soloRect.contains((int) x, (int) y)) {
			openScreen(1);
		}
		else if (chordsRect.contains((int) x, (int) y)) {
			openScreen(2);
		}
		else if (settingsRect.contains((int) x, (int) y)) {
			openScreen(3);
		}
		invalidate();
	}

	/**
	 * @param position -- 1 for opening VirtualGuitarActivity
	 * 					  2 for opening ChordsActivity
	 * 					  3 for opening PreferencesActivity
	 */
	private void openScreen(int position) {
    	Intent i;
		// Any other position matches no case and starts nothing.
		switch(position) {
		case(1):		
			i = new Intent(context, VirtualGuitarActivity.class);
			activity.startActivity(i);
			break;
		case(2):
			i = new Intent(context, ChordsActivity.class);
			activity.startActivity(i);
			break;
		case(3):
			i = new Intent(context, PreferencesActivity.class);
			activity.startActivity(i);
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The first draw is the earliest point with a known size; the full-size background is used
		// when either side exceeds 800 px.
		if (!loaded) {
			loaded = true;
			if (getHeight() > 800 || getWidth() > 800) {
				backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_menu_background);
			}
			else {
				backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_menu_background_low_res);
			}

			backgroundSrcRect = new Rect();
			backgroundSrcRect.left = 0;
			backgroundSrcRect.right = backgroundBitmap.getWidth();
			backgroundSrcRect.top = 0;
			backgroundSrcRect.bottom = backgroundBitmap.getHeight();

			backgroundRect = new Rect();
		}

		// Every size derives from a fifth of the view height: a 480 px tall view gives 96 px
		// items, 76.8 px item text and 105.6 px title text.
		final int itemHeight = getHeight() / 5;

		titlePaint.setTextSize(itemHeight * 1.1f);
		itemPaint.setTextSize(itemHeight * 0.8f);
		selectedPaint.setTextSize(itemHeight * 0.8f);

		backgroundRect.left = 0;
		backgroundRect.right = getWidth();
		backgroundRect.top = 0;
		backgroundRect.bottom = getHeight();

		canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, backgroundRect, null);

		titleRect.left = (int) (getWidth() * 0.25);
		titleRect.right = (int) (getWidth() * 0.95);	
		titleRect.top = (int) (itemHeight * 0.4);
		titleRect.bottom = (int) (titleRect.top + itemHeight * 1.3);

		soloRect.left = (int) (getWidth() * 0.5);
		soloRect.right = (int) (getWidth() * 0.9);
		soloRect.top = (int) (itemHeight * 1.5);
		soloRect.bottom = (int) (soloRect.top + itemHeight);

		// CENTER alignment centres text horizontally; the rectangle's vertical middle is the
		// baseline, so the glyphs sit mostly in its upper half.
		canvas.drawText("Virtual Guitar", titleRect.left + (titleRect.right - titleRect.left) / 2, titleRect.top + (titleRect.bottom - titleRect.top) / 2, titlePaint);
		if (selectedItem == 1) {
			canvas.drawText("Solo mode", soloRect.left + (soloRect.right - soloRect.left) / 2, soloRect.top + (soloRect.bottom - soloRect.top) / 2, selectedPaint);
		}
		else {
			canvas.drawText("Solo mode", soloRect.left + (soloRect.right - soloRect.left) / 2, soloRect.top + (soloRect.bottom - soloRect.top) / 2, itemPaint);
		}

		chordsRect.left = (int) (getWidth() * 0.5);
		chordsRect.right = (int) (getWidth() * 0.9);
		// Items are stacked with a gap of itemHeight / 10; with itemHeight 96, solo spans 144 to
		// 240, chords 249 to 345 and settings 354 to 450.
		chordsRect.top = soloRect.bottom + itemHeight / 10;
		chordsRect.bottom = chordsRect.top + itemHeight;
		if (selectedItem == 2) {
			canvas.drawText("Chords mode", chordsRect.left + (chordsRect.right - chordsRect.left) / 2, chordsRect.top + (chordsRect.bottom - chordsRect.top) / 2, selectedPaint);
		}
		else {
			canvas.drawText("Chords mode", chordsRect.left + (chordsRect.right - chordsRect.left) / 2, chordsRect.top + (chordsRect.bottom - chordsRect.top) / 2, itemPaint);
		}

		settingsRect.left = (int) (getWidth() * 0.5);
		settingsRect.right = (int) (getWidth() * 0.9);
		settingsRect.top = chordsRect.bottom + itemHeight / 10;
		settingsRect.bottom = settingsRect.top + itemHeight;
		if (selectedItem == 3) {
			canvas.drawText("Settings", settingsRect.left + (settingsRect.right - settingsRect.left) / 2, settingsRect.top + (settingsRect.bottom - settingsRect.top) / 2, selectedPaint);
		}
		else {
			canvas.drawText("Settings", settingsRect.left + (settingsRect.right - settingsRect.left) / 2, settingsRect.top + (settingsRect.bottom - settingsRect.top) / 2, itemPaint);
		}

	}

	/**
	 * Only down, up and move are handled; other actions, such as cancel or extra pointers, go to
	 * View's default handling. Returning true for down keeps the move and up events coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN ||
			event.getAction() == MotionEvent.ACTION_UP ||
			event.getAction() == MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				selectItemOnDown(event.getX(), event.getY());
			}
			if(event.getAction() == MotionEvent.ACTION_UP) {
				openItemOnUp(event.getX(), event.getY());
			}
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				selectItemOnMove(event.getX(), event.getY());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
