/*
 * Draws a grid of chord buttons above a strumming strip and plays guitar string samples from a
 * SoundPool as the user taps or drags across six string columns. reloadChords turns the chord
 * codes saved in the activity's preferences into fret strings and names. selectChord turns the
 * chosen fret string into per-string frets, which both touch paths read. A background thread
 * builds the pool and queues 30 samples; until all report loaded, onDraw shows a loading screen
 * and every play call is skipped. onDraw also lays out the rectangles the touch handlers hit-test,
 * and a preference listener rebuilds the chords or the whole pool when their settings change.
 */
package app.guitar.ui;

import android.app.AlertDialog;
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.belrofen.guitar.ChordsActivity;
import com.belrofen.guitar.R;

public
class ChordView
extends View {


    public SoundPool                                              soundPool;
    private Thread                                                soundLoader;       // Creates and fills soundPool
    private String[]                                              chordFingerings;    // Fret string per chord, 'x' for muted
    private String[]                                              chordNames;         // Display names
    private String[]                                              fingeringOptions;  // Last loaded fingering list
    private String[]                                              nameOptions;       // Last loaded name list
    /**
     * Fret of each of the six strings for the selected chord, filled by selectChord; -1 marks a
     * muted string and 0 an open one.
     */
    private int[]                                                 stringFrets;
    /**
     * Chord button areas, allocated by reloadChords, positioned by onDraw and hit-tested by
     * onPress, so hit areas always follow the last drawn frame.
     */
    private Rect[]                                                chordRects;
    /**
     * Pool sample ids indexed [string][fret] for frets 0 to 4, filled by loadSounds.
     */
    private int[][]                                               soundIds;
    /**
     * Resource ids for the current effect, indexed [string][fret]; loadSounds reads the first five
     * entries of each row.
     */
    private int[][]                                               soundResIds;
    private int                                                   stringIndex;
    private int                                                   chordIndex;
    private int                                                   stringWidth;
    /**
     * Column that last played; a new touch event replays it only when touchChanged is set.
     */
    private int                                                   lastString;
    /**
     * Category picked in showCategoryDialog; chooseChord reads it to pick which list to offer.
     */
    private int                                                   categoryIndex;
    /**
     * Counts finished loads on the current pool; isSoundReady needs exactly 30, and the listener
     * zeroes it before replacing the pool.
     */
    private int                                                   loadedSoundCount = 0;
    private int                                                   effect;
    private int                                                   previousEffect;
    /**
     * Number of chord slots; 25 gives five buttons per row, any other value four.
     */
    private int                                                   chordCount;
    private Paint                                                 paint;
    private Paint                                                 textPaint;
    private Bitmap                                                buttonBitmap;
    private Bitmap                                                buttonPressedBitmap;
    private Bitmap                                                arrowBitmap;
    private Bitmap                                                optionsIconBitmap;
    private Bitmap                                                backgroundBitmap;
    private Rect                                                  buttonSrcRect;
    private Rect                                                  arrowSrcRect;
    private Rect                                                  optionsIconRect;
    private Rect                                                  arrowRect;
    private Rect                                                  optionsRect;
    private Rect                                                  backgroundRect;
    private Rect                                                  boundsRect;
    /**
     * Set by the first onDraw, which also creates backgroundRect and boundsRect.
     */
    private boolean                                               backgroundLoaded = false;
    private boolean                                               arrowPressed     = false;
    /**
     * False while the loading background is shown; onDraw swaps in the playing background once,
     * then sets it.
     */
    private boolean                                               playingBackgroundLoaded = false;
    private boolean                                               optionsPressed    = false;
    /**
     * True once a second finger has come down in the current gesture; while true, drags play
     * nothing.
     */
    private boolean                                               pointerDown       = false;
    /**
     * Lets the next touch sound a string even when it is the same column as lastString.
     */
    private boolean                                               touchChanged;
    private boolean                                               muteStrings;
    private boolean                                               playSelected;
    private boolean                                               showArrows;
    private boolean                                               showOptions;
    /**
     * In edit mode a chord press opens the category dialog instead of playing.
     */
    private boolean                                               editMode;
    public SharedPreferences                                      preferences;
    public SharedPreferences.OnSharedPreferenceChangeListener     preferenceListener;
    private Context context;
    private ChordsActivity  activity;

    /**
     * Needs a ChordsActivity as context, since the cast below fails for any other context.
     * reloadChords must run before selectChord(0), which indexes chordFingerings.
     */
    public
    ChordView( Context context ) {
        super( context );
        this.context = context;
        this.activity = ( ChordsActivity ) context;
        categoryIndex = 1;
        stringFrets = new int[6];
        for ( int i = 0; i < 6; i++ ) stringFrets[i] = 0;
        // -1 matches no column, so the first touch on any string plays.
        lastString = -1;
        chordIndex = 0;
        preferences = PreferenceManager.getDefaultSharedPreferences( this.context );
        muteStrings = preferences.getBoolean( "muteStrings", false );
        playSelected = preferences.getBoolean( "playSelected", false );
        showArrows = preferences.getBoolean( "arrow", true );
        showOptions = preferences.getBoolean( "edit", true );
        soundResIds = new int[6][13];
        // The effect is stored as a string; a value that is not a number makes parseInt throw
        // NumberFormatException here.
        previousEffect = effect = Integer.parseInt( preferences.getString( "effect", "0" ) );
        // chordCount decides how many saved codes are read and how many buttons go in each grid
        // row.
        chordCount = Integer.parseInt( preferences.getString( "chordsNumber", "12" ) );
        reloadChords();
        // Replaces the 6 × 13 table allocated above with the table for the current effect; it must
        // be set before the loader thread starts reading it.
        soundResIds = NoteIdTables.getIdTable( effect );



        // Pool creation and the 30 load requests run off the UI thread; the touch paths reach
        // soundPool only after isSoundReady, which needs loads finished on this pool.
        soundLoader = new Thread( () -> {
            initSoundPool();
            loadSounds();
        } );
        soundLoader.start();



        // Runs on every change to the default preferences, whatever the key, so the flags are
        // re-read each time and the costly rebuilds are guarded by comparisons.
        preferenceListener = ( prefs, key ) -> {
            muteStrings = preferences.getBoolean( "muteStrings", false );
            playSelected = preferences.getBoolean( "playSelected", false );
            showArrows = preferences.getBoolean( "arrow", true );
            showOptions = preferences.getBoolean( "edit", true );

            // previousEffect takes the value from before the re-read, so the test below is true
            // only when the effect setting really changed.
            previousEffect = effect;
            effect = Integer.parseInt( preferences.getString( "effect", "0" ) );

            // Chords are rebuilt only when the count changes; going from 12 to 25, for example,
            // reads codes chord0 to chord24 and gives unsaved slots their defaults.
            if ( chordCount != Integer.parseInt( preferences.getString( "chordsNumber", "12" ) ) ) {
                chordCount = Integer.parseInt( preferences.getString( "chordsNumber", "12" ) );
                reloadChords();
            }

            if ( previousEffect != effect ) {
                // The count is zeroed before the pool is released and nulled, so isSoundReady()
                // turns false first and the touch handlers stop calling play on the pool being
                // replaced. The running loader is awaited first, so its pool exists and is not
                // released under it.
                loadedSoundCount = 0;
                awaitSoundLoader();
                soundPool.release();
                soundPool = null;
                // The new table must be in place before the new loader starts, because loadSounds
                // reads it.
                soundResIds = NoteIdTables.getIdTable( effect );
                // Makes onDraw swap back to the playing background once the new pool reports all
                // samples loaded.
                playingBackgroundLoaded = false;

                // Shows the loading background at once, choosing the small or large variant by the
                // same 800-pixel test onDraw uses.
                if ( getHeight() <= 800 && getWidth() <= 800 ) {
                    backgroundBitmap = BitmapFactory.decodeResource( ChordView.this.context.getResources(), R.drawable.background2s );
                } else {
                    backgroundBitmap = BitmapFactory.decodeResource( ChordView.this.context.getResources(), R.drawable.background2l );
                }
                // Queues a redraw on the view's message queue so the loading screen appears.
                post( () -> invalidate() );
                // A fresh loader builds a new pool, and its loads count up from the zero set
                // above.
                soundLoader = new Thread( () -> {
                    initSoundPool();
                    loadSounds();
                } );
                soundLoader.start();
            }
        };
        // SharedPreferences holds registered listeners only weakly, so the reference in this field
        // keeps the lambda alive.
        preferences.registerOnSharedPreferenceChangeListener( preferenceListener );
        editMode = false;
        // Lets the very first touch play even on the column stored in lastString.
        touchChanged = true;
        // Resets the last-loaded lists to the Major category after reloadChords has changed them
        // while decoding.
        nameOptions = getResources().getStringArray( R.array.Major );
        fingeringOptions = getResources().getStringArray( R.array.MajorFingerings );
        // Fills stringFrets from the first chord before any touch arrives.
        selectChord( 0 );
        initGraphics();

        // Shows the activity's overlay if it reports ready; the load listener makes the same check
        // at 15 and at 30 loaded samples.
        if( this.activity.overlay.isReady()) this.activity.overlay.show(this.activity);

    }



/**
 * Queues one load for each of six strings times frets 0 to 4, 30 in all. load returns an id at
 * once and the sample finishes loading later, reported to the listener set in initSoundPool, so
 * soundPool must exist before this runs.
 */
private
    void loadSounds() {

        soundIds = new int[6][5];
        for ( int s = 0; s < 6; s++ ) soundIds[s] = new int[5];
        for ( int s = 0; s < 6; s++ )
            for ( int n = 0; n < 5; n++ )
                soundIds[s][n] = soundPool.load( context, soundResIds[s][n], 1 );
    }

/**
 * Creates the two paints and decodes the fixed bitmaps; each source rect spans its whole bitmap,
 * so drawBitmap scales the full image into the destination rect. onDraw uses textPaint and the
 * bitmaps, so this must run before the first draw.
 */
private
    void initGraphics() {

        paint = new Paint();
        // Black by default; onDraw turns it white only for the edit-mode label and then restores
        // it, because the chord labels share this paint.
        paint.setColor( 0xff000000 );
        paint.setStyle( Paint.Style.FILL );
        paint.setTextAlign( Paint.Align.CENTER );
        paint.setAntiAlias( true );
        buttonBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.chord_button );
        buttonPressedBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.chord_button_pressed );
        arrowBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.arrow );
        optionsIconBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.options_icon );
        buttonSrcRect = new Rect();
        buttonSrcRect.left = 0;
        buttonSrcRect.right = buttonBitmap.getWidth();
        buttonSrcRect.top = 0;
        buttonSrcRect.bottom = buttonBitmap.getHeight();
        arrowSrcRect = new Rect();
        arrowSrcRect.left = 0;
        arrowSrcRect.right = arrowBitmap.getWidth();
        arrowSrcRect.top = 0;
        arrowSrcRect.bottom = arrowBitmap.getHeight();
        optionsIconRect = new Rect();
        optionsIconRect.left = 0;
        optionsIconRect.top = 0;
        optionsIconRect.right = optionsIconBitmap.getWidth();
        optionsIconRect.bottom = optionsIconBitmap.getHeight();
        arrowRect = new Rect();
        optionsRect = new Rect();

        Typeface typeface = Typeface.createFromAsset( context.getAssets(), "spackle.ttf" );
        // Used only for the loading message in onDraw.
        textPaint = new Paint();
        textPaint.setColor( 0xffcccccc );
        textPaint.setStyle( Paint.Style.FILL );
        textPaint.setTextAlign( Paint.Align.CENTER );
        textPaint.setAntiAlias( true );
        textPaint.setTypeface( typeface );
    }

/**
 * Plays the string under a dragging finger, once for each column it enters. It keeps the same
 * playing rules as the string branch of onPress.
 */
private
    void playOnMove( float x, float y ) {

        // Points outside the view are ignored; boundsRect is resized to the view on every draw.
        if ( y > boundsRect.bottom ) return;
        if ( y < boundsRect.top ) return;
        if ( x < boundsRect.left ) return;
        if ( x > boundsRect.right ) return;
        // Only the strip below the last chord row plays; dragging over the chord buttons is
        // silent.
        if ( y < chordRects[chordCount - 1].bottom ) return;
        // The arrow button lies inside the strip, so its area is left out.
        if ( showArrows && arrowRect.contains( ( int ) x, ( int ) y ) ) return;
        if ( editMode ) return;

        // Maps x to one of six equal columns. With a 720-pixel width stringWidth is 120, so x =
        // 250 gives 249 / 120 = 2, and x = 0 gives -1 / 120, which truncates to 0.
        stringIndex = ( int ) ( ( x - 1 ) / stringWidth );

        // The leftover pixels past 6 × stringWidth can give 6; with width 725, x = 725 gives 724 /
        // 120 = 6, which is clamped to the last string.
        if ( stringIndex > 5 ) stringIndex = 5;

        // The sample is not retriggered on every move within one column; touchChanged, set on
        // release, on pointer release and after a strum, lets the same string sound again.
        if ( lastString != stringIndex || touchChanged ) {

            // A muted string plays its open sample unless muteStrings is on.
            if ( stringFrets[stringIndex] == -1 ) {

                if ( !muteStrings && isSoundReady() ) {
                    soundPool.play( soundIds[stringIndex][0], 1, 1, 1, 0, 1 );
                }

            } else {

                // Only frets 0–4 have samples, so higher frets stay silent.
                if ( isSoundReady() && stringFrets[stringIndex] <= 4 ) {

                    soundPool.play(
                        soundIds[stringIndex][stringFrets[stringIndex]],
                        1, 1, 1, 0, 1
                    );
                }
            }
            // Remembered so further moves in this column stay silent until the finger crosses into
            // another one.
            lastString = stringIndex;
            touchChanged = false;
        }
    }

/**
 * Handles a new finger at (x, y). The checks run in order: arrow button, options button, string
 * strip, chord buttons, then leaving edit mode. It is called both for the first finger and for
 * each extra one.
 */
private
    void onPress( float x, float y ) {

        // boundsRect is created only by the first onDraw, so a press before that throws here and
        // the press is dropped.
        try {

            if ( y > boundsRect.bottom ) return;
            if ( y < boundsRect.top ) return;
            if ( x < boundsRect.left ) return;
            if ( x > boundsRect.right ) return;

        } catch ( Exception e ) {

            return;
        }

        // In edit mode a press on the arrow does not step the chord; it falls through to the later
        // checks.
        if ( showArrows && arrowRect.contains( ( int ) x, ( int ) y ) ) {

            if ( !editMode ) {

                arrowPressed = true;

                // Steps to the next chord and wraps around: with 12 chords, index 11 goes back to
                // 0.
                if ( chordIndex < chordCount - 1 ) {

                    selectChord( chordIndex + 1 );

                } else selectChord( 0 );

                invalidate();
                return;
            }
        }

        if ( showOptions && optionsRect.contains( ( int ) x, ( int ) y ) ) {

            optionsPressed = true;

            // The options button leaves edit mode when it is on, and otherwise opens the
            // activity's options menu.
            if ( editMode ) exitEditMode();
            else activity.openOptionsMenu();

            invalidate();
            return;
        }

        // Plays the string the same way playOnMove does, but this branch has no edit-mode test.
        if ( y > chordRects[chordCount - 1].bottom ) {

            stringIndex = ( int ) ( ( x - 1 ) / stringWidth );

            if ( stringIndex > 5 ) stringIndex = 5;

            if ( lastString != stringIndex || touchChanged ) {

                if ( stringFrets[stringIndex] == -1 ) {

                    if ( !muteStrings && isSoundReady() ) {
                        soundPool.play( soundIds[stringIndex][0], 1, 1, 1, 0, 1 );
                    }

                } else {

                    if ( isSoundReady() && stringFrets[stringIndex] <= 4 ) {

                        soundPool.play(
                            soundIds[stringIndex][stringFrets[stringIndex]],
                            1, 1, 1, 0, 1
                        );
                    }
                }
                lastString = stringIndex;
                touchChanged = false;
            }
        }

        // Until the sounds are ready onDraw returns before laying out the chord rects, so they are
        // all empty and no press can hit them.
        for ( int i = 0; i < chordCount; i++ )

            if ( chordRects[i].contains( ( int ) x, ( int ) y ) ) {

                // Selecting happens before the edit dialog, so stringFrets still holds the slot's
                // old fingering while it is being edited.
                selectChord( i );
                invalidate();

                if ( editMode ) {

                    // Returns before the exitEditMode at the end, so edit mode stays on while the
                    // dialogs run.
                    showCategoryDialog( i );
                    return;

                } else {

                    if ( playSelected && y < chordRects[chordCount - 1].bottom ) {

                        // Strum the selected chord, one string every 25 ms
                        for ( int string = 0; string < 6; string++ )

                            if ( stringFrets[string] != -1 ) {

                                // finalString captures the loop value for the lambda. The runnable
                                // reads stringFrets when it fires, so if another chord is selected
                                // within the 125 ms the strum spans, the later strings play the
                                // new chord's frets.
                                int finalString = string;
                                // A Handler made with no arguments posts to the current thread's
                                // looper, here the UI thread that delivers touch events.
                                new Handler().postDelayed( () -> {

                                    // Frets above 4 have no sample and are skipped; the muted test
                                    // is repeated because stringFrets may have changed since the
                                    // runnable was posted.
                                    if ( stringFrets[finalString] <= 4 && stringFrets[finalString] >= 0 ) {

                                        if ( isSoundReady() ) {

                                            soundPool.play(
                                                soundIds[finalString][stringFrets[finalString]],
                                                1, 1, 1, 0, 1
                                            );
                                        }
                                    }
                                }, string * 25 );

                                // Lets the next touch in the strip replay a string even when it
                                // matches lastString.
                                touchChanged = true;
                            }
                    }
                }
            }

        // Any press in edit mode that reaches this point, such as one outside every chord button,
        // ends edit mode.
        if ( editMode ) exitEditMode();
    }

/**
 * Reads chordFingerings[index] one character per string: 'x' becomes -1 and a digit becomes that
 * fret, so "x32010" gives -1, 3, 2, 0, 1, 0. Each fret is a single digit; a string shorter than
 * six characters, or any other character, throws.
 */
private
    void selectChord( int index ) {

        chordIndex = index;
        String fingering = chordFingerings[index];

        for ( int i = 0; i < 6; i++ ) {

            if ( fingering.charAt( i ) == 'x' ) stringFrets[i] = -1;
            else stringFrets[i] = Integer.parseInt( "" + fingering.charAt( i ) );
        }
    }

/**
 * Shows the chord list of the category picked in showCategoryDialog and stores the choice for slot
 * index. Each case loads the names and fingerings of one category, and the same which indexes
 * both, so the two arrays must be in the same order. The saved value is "category.which", for
 * example "4.2", which reloadChords decodes again. Category 12 sets the open chord without a
 * dialog, and any other value does nothing.
 */
private
    void chooseChord( int index ) {

        switch ( categoryIndex ) {

        case 0:


            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.Major, ( dialog, which ) -> {

                    // Overwrites the last-loaded lists as well as the slot.
                    fingeringOptions = getResources().getStringArray( R.array.MajorFingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.Major );
                    chordNames[index] = nameOptions[which];
                    // Written to the activity's own preferences, not the default ones the listener
                    // watches, so saving a chord does not trigger the listener.
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    // stringFrets is not re-read here; the new frets take effect the next time
                    // selectChord runs for this slot.
                    invalidate();
                } ).show();
            break;

        case 1:

            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.Majorb, ( dialog, which ) -> {

                    fingeringOptions = getResources().getStringArray( R.array.MajorbFingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.Majorb );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 2:

            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.Minor, ( dialog, which ) -> {
                    fingeringOptions = getResources().getStringArray( R.array.MinorFingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.Minor );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();

                    invalidate();
                } ).show();
            break;

        case 3:
            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.Minorb, ( dialog, which ) -> {
                    fingeringOptions = getResources().getStringArray( R.array.MinorbFingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.Minorb );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 4:
            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.Major7, ( dialog, which ) -> {
                    fingeringOptions = getResources().getStringArray( R.array.Major7Fingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.Major7 );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 5:


            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.Minor7, ( dialog, which ) -> {

                    fingeringOptions = getResources().getStringArray( R.array.Minor7Fingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.Minor7 );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 6:
            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.min_sevennine, ( dialog, which ) -> {
                    fingeringOptions = getResources().getStringArray( R.array.minsevennineFingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.min_sevennine );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 7:



            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.maj_sixnine, ( dialog, which ) -> {

                    fingeringOptions = getResources().getStringArray( R.array.maj_sixnineFingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.maj_sixnine );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 8:
            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.Major6, ( dialog, which ) -> {
                    fingeringOptions = getResources().getStringArray( R.array.Major6Fingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.Major6 );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 9:
            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.minor6m7, ( dialog, which ) -> {
                    fingeringOptions = getResources().getStringArray( R.array.minor6m7Fingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.minor6m7 );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 10:


            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.sus2, ( dialog, which ) -> {

                    fingeringOptions = getResources().getStringArray( R.array.sus2Fingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.sus2 );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 11:
            new AlertDialog.Builder( context )
                .setTitle( R.string.category )
                .setItems( R.array.sus4, ( dialog, which ) -> {
                    fingeringOptions = getResources().getStringArray( R.array.sus4Fingerings );
                    chordFingerings[index] = fingeringOptions[which];

                    nameOptions = getResources().getStringArray( R.array.sus4 );
                    chordNames[index] = nameOptions[which];
                    activity.getPreferences( Context.MODE_PRIVATE ).edit()
                        .putString( "chord" + index, categoryIndex + "." + which ).apply();
                    invalidate();
                } ).show();
            break;

        case 12:

            // All six strings open; saved as the literal "Open", which both decoders check before
            // parsing.
            chordFingerings[index] = "000000";
            chordNames[index] = "Open";
            activity.getPreferences( Context.MODE_PRIVATE ).edit().putString( "chord" + index, "Open" ).apply();
            invalidate();
            break;
        }
    }

/**
 * Clears the pressed look of the arrow and options buttons, and lets the next press replay the
 * last string; x and y are not used.
 */
private
    void onRelease( float x, float y ) {

        touchChanged = true;
        arrowPressed = false;
        optionsPressed = false;
        invalidate();
    }

/**
 * Builds a pool that plays at most six streams at once and counts finished loads through its
 * listener.
 */
private
    void initSoundPool() {

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage( AudioAttributes.USAGE_GAME )
            .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
            .build();

        soundPool = new SoundPool.Builder()
            .setAudioAttributes( audioAttributes )
            .setMaxStreams( 6 )
            .build();
        // The lambda parameter soundPool hides the field, which is why the field is reached
        // through ChordView.this.
        soundPool.setOnLoadCompleteListener( ( soundPool, sampleId, status ) -> {
            // A late load of a pool that has since been replaced does not count.
            if ( soundPool != ChordView.this.soundPool ) return;
            // Every completion counts, whatever its status, so a failed load also moves the count
            // toward 30.
            loadedSoundCount++;

            // At 15 of the 30 samples the activity's overlay is shown if it reports ready.
            if ( loadedSoundCount == 15 ) {
                if( activity.overlay.isReady()) activity.overlay.show(activity);
            }
            // Once all 30 are loaded, a redraw replaces the loading screen with the chord grid.
            if ( isSoundReady() ) {
                if( activity.overlay.isReady()) activity.overlay.show(activity);
                invalidate();
            }
        } );
    }

/**
 * Rebuilds the chord tables for chordCount slots from the codes saved under chord0, chord1 and so
 * on, and uses defaultCode for any slot not saved. It must run before selectChord or onDraw index
 * these arrays. Each call allocates fresh empty rects for onDraw to lay out.
 */
private
    void reloadChords() {

        chordRects = new Rect[chordCount];

        for ( int i = 0; i < chordCount; i++ ) chordRects[i] = new Rect();

        chordFingerings = new String[chordCount];

        for ( int i = 0; i < chordCount; i++ )
            chordFingerings[i] = codeToFingering(
                activity.getPreferences( Context.MODE_PRIVATE ).getString( String.format( "chord%d", i ), defaultCode( i ) ) );

        chordNames = new String[chordCount];

        for ( int i = 0; i < chordCount; i++ )
            chordNames[i] = codeToName(
                activity.getPreferences( Context.MODE_PRIVATE ).getString( String.format( "chord%d", i ), defaultCode( i ) ) );
        invalidate();
    }

private
    void exitEditMode() {

        editMode = false;
        invalidate();
    }

/**
 * The parameter hides the field of the same name. The row picked from the categories list becomes
 * categoryIndex, so that list's order must match the case numbers in chooseChord: 0 to 11 are
 * lists and 12 is the open chord.
 */
private
    void showCategoryDialog( int chordIndex ) {

        new AlertDialog.Builder( context )
            .setTitle( R.string.edit_chord )
            .setItems( R.array.categories, ( dialog, which ) -> {
                categoryIndex = which;
                chooseChord( chordIndex );
            } ).show();
    }

/**
 * Decodes a saved code "category.item" into a fret string. The category has one or two digits,
 * told apart by whether the second character is the dot, and the item is one or two digits after
 * the dot. For "11.1" the second character is '1', so the category is 11 and the item is read from
 * position 3, giving sus4Fingerings[1]; "2.10" gives category 2, item 10.
 */
private
    String codeToFingering( String code ) {

        if ( code.equals( "Open" ) ) return ( "000000" );

        String categoryDigits = "" + code.charAt( 0 );
        if ( code.charAt( 1 ) != '.' ) {
            categoryDigits += code.charAt( 1 );
        }

        String indexString = "";
        if ( code.charAt( 1 ) == '.' ) {
            indexString = "" + code.charAt( 2 );

            // A second item digit is taken only if it is present and numeric.
            if ( code.length() > 3 && code.charAt( 3 ) >= '0' && code.charAt( 3 ) <= '9' ) {
                indexString += code.charAt( 3 );
            }
        } else {
            indexString = "" + code.charAt( 3 );

            if ( code.length() > 4 && code.charAt( 4 ) >= '0' && code.charAt( 4 ) <= '9' ) {
                indexString += code.charAt( 4 );
            }
        }

        int category = Integer.parseInt( categoryDigits );
        int item = Integer.parseInt( indexString );

        // A category with no case, such as 12, leaves fingeringOptions as last loaded, and the
        // item indexes that list; an item past the end of the list throws.
        switch ( category ) {

        case 0:
            fingeringOptions = getResources().getStringArray( R.array.MajorFingerings );
            break;

        case 1:
            fingeringOptions = getResources().getStringArray( R.array.MajorbFingerings );
            break;

        case 2:
            fingeringOptions = getResources().getStringArray( R.array.MinorFingerings );
            break;

        case 3:
            fingeringOptions = getResources().getStringArray( R.array.MinorbFingerings );
            break;

        case 4:
            fingeringOptions = getResources().getStringArray( R.array.Major7Fingerings );
            break;

        case 5:
            fingeringOptions = getResources().getStringArray( R.array.Minor7Fingerings );
            break;

        case 6:
            fingeringOptions = getResources().getStringArray( R.array.minsevennineFingerings );
            break;

        case 7:
            fingeringOptions = getResources().getStringArray( R.array.maj_sixnineFingerings );
            break;

        case 8:
            fingeringOptions = getResources().getStringArray( R.array.Major6Fingerings );
            break;

        case 9:
            fingeringOptions = getResources().getStringArray( R.array.minor6m7Fingerings );
            break;

        case 10:
            fingeringOptions = getResources().getStringArray( R.array.sus2Fingerings );
            break;

        case 11:
            fingeringOptions = getResources().getStringArray( R.array.sus4Fingerings );
            break;
        }

        // fingeringOptions is left holding this category's list afterwards.
        return ( fingeringOptions[item] );
    }

/**
 * Uses the same parsing as codeToFingering but picks from the name arrays; the two switches must
 * stay in step so each slot's name matches its frets.
 */
private
    String codeToName( String code ) {

        if ( code.equals( "Open" ) ) return ( "Open" );

        String categoryDigits = "" + code.charAt( 0 );

        if ( code.charAt( 1 ) != '.' ) categoryDigits += code.charAt( 1 );

        String indexString = "";
        if ( code.charAt( 1 ) == '.' ) {

            indexString = "" + code.charAt( 2 );
            if ( code.length() > 3 && code.charAt( 3 ) >= '0' && code.charAt( 3 ) <= '9' )
                indexString += code.charAt( 3 );

        } else {
            indexString = "" + code.charAt( 3 );
            if ( code.length() > 4 && code.charAt( 4 ) >= '0' && code.charAt( 4 ) <= '9' )
                indexString += code.charAt( 4 );
        }

        int category = Integer.parseInt( categoryDigits );
        int item = Integer.parseInt( indexString );

        switch ( category ) {

        case 0:
            nameOptions = getResources().getStringArray( R.array.Major );
            break;

        case 1:
            nameOptions = getResources().getStringArray( R.array.Majorb );
            break;

        case 2:
            nameOptions = getResources().getStringArray( R.array.Minor );
            break;

        case 3:
            nameOptions = getResources().getStringArray( R.array.Minorb );
            break;

        case 4:
            nameOptions = getResources().getStringArray( R.array.Major7 );
            break;

        case 5:
            nameOptions = getResources().getStringArray( R.array.Minor7 );
            break;

        case 6:
            nameOptions = getResources().getStringArray( R.array.min_sevennine );
            break;

        case 7:
            nameOptions = getResources().getStringArray( R.array.maj_sixnine );
            break;

        case 8:
            nameOptions = getResources().getStringArray( R.array.Major6 );
            break;

        case 9:
            nameOptions = getResources().getStringArray( R.array.minor6m7 );
            break;

        case 10:
            nameOptions = getResources().getStringArray( R.array.sus2 );
            break;

        case 11:
            nameOptions = getResources().getStringArray( R.array.sus4 );
            break;
        }
        // nameOptions is left holding this category's list afterwards.
        return ( nameOptions[item] );
    }

/**
 * Default codes for unsaved slots. Slots 0–13 take the first two entries of categories 0, 2, 4, 5,
 * 7, 9 and 11, and slot 14 is open. Slots 15–24 take the first two entries of categories 1, 3, 6,
 * 8 and 10, and any slot from 25 on gets "12.0".
 */
private
    String defaultCode( int index ) {

        switch ( index ) {

        case 0:
            return ( "0.0" );

        case 1:
            return ( "0.1" );

        case 2:
            return ( "2.0" );

        case 3:
            return ( "2.1" );

        case 4:
            return ( "4.0" );

        case 5:
            return ( "4.1" );

        case 6:
            return ( "5.0" );

        case 7:
            return ( "5.1" );

        case 8:
            return ( "7.0" );

        case 9:
            return ( "7.1" );

        case 10:
            return ( "9.0" );

        case 11:
            return ( "9.1" );

        case 12:
            return ( "11.0" );

        case 13:
            return ( "11.1" );

        case 14:
            return ( "Open" );

        case 15:
            return ( "1.0" );

        case 16:
            return ( "1.1" );

        case 17:
            return ( "3.0" );

        case 18:
            return ( "3.1" );

        case 19:
            return ( "6.0" );

        case 20:
            return ( "6.1" );

        case 21:
            return ( "8.0" );

        case 22:
            return ( "8.1" );

        case 23:
            return ( "10.0" );

        case 24:
            return ( "10.1" );

        default:
            return ( "12.0" );
        }
    }

private
    boolean isSoundReady() {

        // 30 is the number of loads queued by loadSounds, 6 strings × 5 frets. The test is for
        // equality, and the count goes back to 0 whenever the pool is replaced.
        return ( loadedSoundCount == 30 );
    }

/**
 * Waits until the loader thread has asked for every sample, so that its pool can be released.
 */
public
    void awaitSoundLoader() {

        // soundLoader is assigned in the constructor before this can be called. If the waiting
        // thread is interrupted, its interrupt flag is restored and the method returns without
        // waiting further.
        try {
            soundLoader.join();
        } catch ( InterruptedException e ) {
            Thread.currentThread().interrupt();
        }
    }

/**
 * Frees only the background bitmap; the button, arrow and options bitmaps are left as they are.
 */
public
    void recycleBitmaps() {

        if ( backgroundBitmap != null ) backgroundBitmap.recycle();
    }

/**
 * Entering edit mode makes a chord press open the category dialog instead of strumming, and
 * silences drag playing.
 */
public
    void toggleEditMode() {

        editMode = !editMode;
        invalidate();
    }

/**
 * The first call decodes the loading background and creates the bounds rect. Every call then sizes
 * the grid from the current width. While sounds load it draws only the loading screen and returns,
 * so the chord, arrow and options rects get positions only once the sounds are ready.
 */
@Override
protected
    void onDraw( Canvas canvas ) {

        super.onDraw( canvas );

        // The small variant is used when both sides are at most 800 pixels, the large one
        // otherwise; a 720 × 1280 view gets the large one.
        if ( !backgroundLoaded ) {

            if ( getHeight() <= 800 && getWidth() <= 800 ) {

                backgroundBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.background2s );

            } else {

                backgroundBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.background2l );
            }

            // The source rect spans the first decoded bitmap and is reused for the backgrounds
            // decoded later.
            backgroundRect = new Rect();
            backgroundRect.left = 0;
            backgroundRect.top = 0;
            backgroundRect.right = backgroundBitmap.getWidth();
            backgroundRect.bottom = backgroundBitmap.getHeight();
            boundsRect = new Rect();
            boundsRect.left = 0;
            boundsRect.top = 0;
            backgroundLoaded = true;
        }

        int height = getHeight();
        int width = getWidth();

        // Loading text height is a tenth of the longer side: 128 on a 1280-pixel view.
        textPaint.setTextSize( Math.max( getWidth(), getHeight() ) / 10 );

        // Recomputed every frame, so string columns follow size and rotation changes.
        stringWidth = width / 6;
        boundsRect.right = width;
        boundsRect.bottom = height;
        // 80 pixels are kept for margins and gaps. A 720-pixel width with four columns gives 640 /
        // 4 = 160-pixel-wide, 128-pixel-high buttons, and a row spans 20 + 4 × 160 + 3 × 10 = 690
        // pixels.
        int chordWidth = ( width - 80 ) / ( chordCount == 25 ? 5 : 4 );
        int chordHeight = ( int ) ( 0.8 * chordWidth );

        if ( !isSoundReady() ) {

            canvas.drawBitmap( backgroundBitmap, backgroundRect, boundsRect, null );
            // The text sits at half the shorter side across and half the longer side down, which
            // is the view centre in portrait.
            canvas.drawText(
                "Loading...",
                Math
                .min( getWidth(), getHeight() ) / 2, Math
                .max( getWidth(), getHeight() ) / 2, textPaint );
            return;

        } else {

            // Swapped once per pool; the listener clears playingBackgroundLoaded when the effect
            // changes.
            if ( !playingBackgroundLoaded ) {

                if ( getHeight() <= 800 && getWidth() <= 800 ) {

                    backgroundBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.background1s );

                } else {

                    backgroundBitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.background1l );
                }
                playingBackgroundLoaded = true;
            }
        }
        canvas.drawBitmap( backgroundBitmap, backgroundRect, boundsRect, null );
        paint.setTextSize( chordHeight * 0.3f );

        for ( int i = 0; i < chordCount; i++ ) {

            // The column is i % columns and the row is i / columns, with integer division done
            // first. With four columns, chordWidth 160 and chordHeight 128, i = 5 is column 1, row
            // 1: left = 20 + 170 = 190 and top = 20 + 138 + 64 = 222. The grid starts half a
            // button height below the 20-pixel margin.
            chordRects[i].left = 20 + i % ( chordCount == 25 ? 5 : 4 ) * ( chordWidth + 10 );
            chordRects[i].right = chordRects[i].left + chordWidth;
            chordRects[i].top = ( int ) ( 20 + i / ( chordCount == 25 ? 5 : 4 ) * ( chordHeight + 10 ) + 0.5 * chordHeight );
            chordRects[i].bottom = chordRects[i].top + chordHeight;

            if ( chordIndex == i )
                canvas.drawBitmap( buttonPressedBitmap, buttonSrcRect, chordRects[i], null );

            else canvas.drawBitmap( buttonBitmap, buttonSrcRect, chordRects[i], null );
            // The label is centred across the button, with its baseline at 65% of the button
            // height.
            canvas.drawText( chordNames[i], chordRects[i].left + chordWidth / 2,
                ( float ) ( chordRects[i].top + chordHeight * 0.65 ), paint );
        }

        if ( showArrows ) {

            // The arrow sits under the last chord's column, 0.3 button heights below the last row,
            // and is as large as a chord button.
            arrowRect.left = chordRects[chordCount - 1].left;
            arrowRect.right = arrowRect.left + chordWidth;

            arrowRect.top = ( int ) ( chordRects[chordCount - 1].bottom + chordHeight * 0.3 );
            arrowRect.bottom = arrowRect.top + chordHeight;
            if ( arrowPressed )
                canvas.drawBitmap( buttonPressedBitmap, buttonSrcRect, arrowRect, null );
            else canvas.drawBitmap( buttonBitmap, buttonSrcRect, arrowRect, null );
            canvas.drawBitmap( arrowBitmap, arrowSrcRect, arrowRect, null );
        }

        if ( showOptions ) {

            // The options button sits under the first column, in the same row as the arrow.
            optionsRect.left = chordRects[0].left;
            optionsRect.right = optionsRect.left + chordWidth;
            optionsRect.top = ( int ) ( chordRects[chordCount - 1].bottom + chordHeight * 0.3 );
            optionsRect.bottom = optionsRect.top + chordHeight;
            if ( optionsPressed )
                canvas.drawBitmap( buttonPressedBitmap, buttonSrcRect, optionsRect, null );
            else canvas.drawBitmap( buttonBitmap, buttonSrcRect, optionsRect, null );
            canvas.drawBitmap( optionsIconBitmap, optionsIconRect, optionsRect, null );
        }

        if ( editMode ) {

            // The label goes 2.3 button heights below the last row, and paint is set back to black
            // afterwards for the chord labels.
            paint.setTextSize( chordHeight * 0.3f );
            paint.setColor( 0xffffffff );
            canvas.drawText(
                context.getString( R.string.EditMode ),
                getWidth() / 2, chordRects[chordCount - 1].bottom + chordHeight * 2.3f, paint
            );
            paint.setColor( 0xff000000 );
        }
    }

/**
 * Routes touches by masked action. The first finger and each extra finger go to onPress; drags
 * play strings only while one finger has been down since ACTION_DOWN; releases reset the press
 * state. The event is always consumed and the view redrawn.
 */
@Override
public
    boolean onTouchEvent( MotionEvent motionEvent ) {

        int actionIndex = motionEvent.getActionIndex();

        int action = motionEvent.getActionMasked();

        switch ( action ) {

        case MotionEvent.ACTION_DOWN:
            // pointerDown stays true from a second finger until the last finger lifts, so moves
            // are ignored for the rest of that gesture, even after the extra finger lifts.
            pointerDown = false;
            onPress( motionEvent.getX( actionIndex ), motionEvent.getY( actionIndex ) );
            break;

        case MotionEvent.ACTION_UP:
            pointerDown = false;
            touchChanged = true;
            // getX() and getY() without an index read the first pointer.
            onRelease( motionEvent.getX(), motionEvent.getY() );
            break;

        case MotionEvent.ACTION_MOVE:
            // Only single-finger gestures play on move, using the first pointer's position.
            if ( !pointerDown ) playOnMove( motionEvent.getX(), motionEvent.getY() );
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            pointerDown = true;
            onPress( motionEvent.getX( actionIndex ), motionEvent.getY( actionIndex ) );
            break;

        // Unlike ACTION_UP, this leaves pointerDown set and does not call onRelease.
        case MotionEvent.ACTION_POINTER_UP:
            touchChanged = true;
            arrowPressed = false;
            optionsPressed = false;
            break;
        }
        invalidate();
        return true;
    }
}
