/*
 * Shows the chord view below a smart banner ad in a vertical layout, with a menu that toggles the
 * view's edit mode or opens the preferences screen. onCreate creates the interstitial before the
 * view, and onDestroy detaches the view's preference listener, waits for its sound loader, then
 * frees its sound pool, bitmaps and the banner, in that order.
 */
package com.belrofen.guitar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import app.guitar.ui.ChordView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class ChordsActivity extends Activity
{
	private ChordView view;
	private Menu menu = null;
	private AdView adView;
	// The interstitial the chord view offers once it is created and as its samples load.
	public InterstitialAd overlay;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The interstitial is created and starts loading before the chord view is built, so the
        // public field is already set when the view first offers it.
        overlay = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        overlay.loadAd(new AdRequest());
        view = new ChordView(this);
        adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_BANNER_AD_UNIT_ID");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The banner is added first, so it sits above the chord view in the vertical layout.
        layout.addView(adView);
        layout.addView(view);
        setContentView(layout);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        // Focus in touch mode lets the requestFocus call in onResume give the view focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        this.menu = menu;
        // The ids 1 and 2 passed here are the values matched in onOptionsItemSelected. The third
        // argument orders the items.
        menu.add(1, 1, 1, R.string.edit_label);
        menu.add(1, 2, 2, R.string.settings_label);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) 
        {
        	case 1: { view.toggleEditMode(); break; }
            case 2: { settings(); }
        }
        // Returns true for every id, so unknown items are also reported as handled.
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
		// The listener is detached before the view's sound pool and bitmaps are freed below.
		view.preferences.unregisterOnSharedPreferenceChangeListener(view.preferenceListener);
		// The loader must be done with the pool before it is released.
		view.awaitSoundLoader();
		view.soundPool.release();
		// After release the field is set to null, so later readers find no pool instead of a
		// released one.
		view.soundPool = null;
		view.recycleBitmaps();
		adView.destroy();
    }
}
