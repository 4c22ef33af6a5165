/*
 * Shows the fretboard view below a smart banner ad, creating the shared GlobalModel first and
 * showing a solo-mode help dialog the first time only. A one-item menu opens preferences, and
 * onDestroy frees the view's listener, sound pool, bitmaps and the banner in the same order as the
 * chord screen.
 */
package com.belrofen.guitar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import app.guitar.ui.FretboardView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class VirtualGuitarActivity extends Activity
{
	private FretboardView view;
	private Menu menu = null;
	private AdView adView;
	// Read by the fretboard view in its constructor.
	public GlobalModel globalModel;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Built before the view, because the fretboard view reads this field in its constructor.
        globalModel = new GlobalModel(this);
        view = new FretboardView(this);
        adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_BANNER_AD_UNIT_ID");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(adView);
        layout.addView(view);
        setContentView(layout);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The flag defaults to false, so the help dialog appears on the first run.
        boolean showed = getSharedPreferences("solo_help_showed", Context.MODE_PRIVATE).getBoolean("solo_showed", false);
        if(!showed)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.solo_mode_help)
        	.setTitle(R.string.solo_mode_help_title)
        	.setCancelable(false)
        	.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        	{
            // The handler is empty, and the dialog closes by itself when its button is tapped.
            public void onClick(DialogInterface dialog, int id) 
            {
            	
            }
        	});
        	AlertDialog alert = builder.create();
        	// The flag is saved before the dialog is shown, so the help will not appear again even
        	// if the activity leaves before OK is tapped.
        	getSharedPreferences("solo_help_showed", Context.MODE_PRIVATE).edit().putBoolean("solo_showed", true).commit();
    		alert.show();
        }
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        this.menu = menu;
        menu.add(1, 1, 1, R.string.settings_label);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) 
        {
        	// This is the only case, and other ids fall out of the switch but are still reported
        	// as handled.
        	case 1: { settings(); }
        }
        return true;
    }
    
    private void settings()
    {
    	Intent settingsActivity = new Intent(this, PreferencesActivity.class);
		startActivity(settingsActivity);
    }
	
    @Override
    protected void onResume() 
    { 
        super.onResume(); 
        view.requestFocus();
    }
    
    @Override
    protected void onDestroy()
    {
	    super.onDestroy();
		// As in the chord screen, the listener is removed and the sound loader awaited before the
		// pool is released.
		view.prefs.unregisterOnSharedPreferenceChangeListener(view.prefsListener);
		// The loader must be done with the pool before it is released.
		view.awaitSoundLoader();
		
		view.soundPool.release();
		// The field is nulled after release, so later readers find no pool instead of a released
		// one.
		view.soundPool = null;
		view.recycleBitmaps();
		adView.destroy();
    }
}
