/*
 * Runs a full-screen barcode scanner page. onCreate checks that the device has a back or front
 * camera, then builds a picker: the portrait picker on the back camera, else the portrait picker
 * on the front camera, else a legacy portrait picker. It installs the picker as the content view,
 * registers the activity as its scan listener, applies the saved beep preference and limits
 * scanning to UPC-E, EAN-8 and EAN-13/UPC-12. onResume and onPause start and stop scanning on
 * mPicker. Each scanned code opens SearchResultsPage with the code in a "Barcode" extra, while
 * cancel and back stop scanning and close the page.
 */
package com.TalsaRa.Pages;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.view.base.PRActivity;
import com.TalsaRa.view.product.search.SearchResultsPage;
import com.zenberix.scanditsdk.LegacyPortraitBelritraSDKBarcodePicker;
import com.zenberix.scanditsdk.BelritraSDKBarcodePicker;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.normezo.sdk.NormeZoAnnotations;

@NormeZoAnnotations.NormeZoDontInvokeEventsForListener
public class BelriTraScanner extends PRActivity implements BelritraSDKListener
{

	/**
	 * Assigned in onCreate by whichever picker branch runs; the lifecycle and listener methods
	 * below call it directly, so it must be assigned before the activity resumes.
	 */
	BelritraSDK mPicker;
	
	@TargetApi(5)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    try{
		    
		    // Used twice: once for the up-front camera check and again to choose between the back
		    // and the front camera.
		    PackageManager pm = getPackageManager();
		    
		    // if device support camera?
		    if ((!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) &&
		    	(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))) {
		        Toast.makeText(this, R.string.camera_error, 1500).show();
		       	finish();
		    }
	
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    
		    // If the portrait picker cannot run, the legacy picker is used whatever camera exists;
		    // otherwise the back camera is preferred and the front camera is tried only when no
		    // back camera is reported.
		    if(BelritraSDKBarcodePicker.canRunPortraitPicker())
			{
		    	if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) 
		    	{
		    		// use default camera (FacingBack)
		    		
		    		// Initialize the scanner view and set the belritra API key.
			    	mPicker = new BelritraSDKBarcodePicker(this, 
			                                              R.raw.class, 
			    			  "YOUR_BELRITRA_APP_KEY");
		    		
		            // register this class as a listener for scan events
		            mPicker.getOverlayView().addListener(this);
		    		
		            // The cast is needed because setContentView takes a View while mPicker is
		            // typed as the SDK interface.
		            setContentView((BelritraSDKBarcodePicker)mPicker);
		    	}
		    	else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
		            // use front camera
		    		
		    		// Initialize the scanner view and set the belritra API key.
			    	mPicker = new BelritraSDKBarcodePicker(this, 
			                                              R.raw.class, 
			    			  "YOUR_BELRITRA_APP_KEY",
			                                              1);
		    		
		    		
		            // register this class as a listener for scan events
		            mPicker.getOverlayView().addListener(this);
		    		
		            setContentView((BelritraSDKBarcodePicker)mPicker);
		        }
			}
		    else
		    {
		    	// Initialize the scanner view and set the belritra API key.
		    	mPicker = new LegacyPortraitBelritraSDKBarcodePicker(this, 
		                R.raw.class, 
		                "YOUR_BELRITRA_APP_KEY");
		    	
		    	// register this class as a listener for scan events
		    	mPicker.getOverlayView().addListener(this);
		    	
		    	setContentView((LegacyPortraitBelritraSDKBarcodePicker)mPicker);
		    }
		    
		    // Beep defaults to on when the "preferences_play_beep" key was never saved in the "PR"
		    // preferences.
		    boolean playBeep  = getSharedPreferences("PR", MODE_PRIVATE)
		            .getBoolean("preferences_play_beep", true);
		    mPicker.getOverlayView().setBeepEnabled(playBeep);
		    
		    // Enable all UPC codes and EAN 8/13
		    mPicker.setUpceEnabled(true);
		    mPicker.setEan8Enabled(true);
		    mPicker.setEan13AndUpc12Enabled(true);
	
		    // The remaining symbologies are switched off, so didScanBarcode only fires for the
		    // three product-code formats enabled above.
		    mPicker.setCode128Enabled(false);
		    mPicker.setCode39Enabled(false);
		    mPicker.setDataMatrixEnabled(false);
		    mPicker.setMicroDataMatrixEnabled(false);	
		    
		    mPicker.setQrEnabled(false);
		    mPicker.setDataMatrixEnabled(false);
		    
	    } 
	    catch(Exception ex)
	    {
	    	// Any exception during setup, including from the picker constructors, shows the camera
	    	// error, logs it and closes the page.
	    	Toast.makeText(this, R.string.camera_error, 1500).show();
	    	
	    	LogManager.error("Error initing belritra camera", ex);
	    	finish();
	    }
	    
	}
	
	@Override
	protected void onResume() {
	    // Scanning runs only while the activity is in the foreground; onPause stops it again.
	    mPicker.startScanning();
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    mPicker.stopScanning();
	    super.onPause();
	}
	
	@Override
	public void didCancel() {
	    // Scanning is stopped before finishing so the camera is released even before onPause runs.
	    mPicker.stopScanning();
	    finish();
	}
	
	@Override
	public void didManualSearch(String firstMatch) {
		// Do nothing
	}
	
	
	public void onBackPressed() {
	    mPicker.stopScanning();
	    finish();
	}
	
	@Override
	public void didScanBarcode(String barcode, String symbology) {
	    // start the SearchResultsPage activity
	    Intent i = new Intent(getApplicationContext(), SearchResultsPage.class); 
	    // This page is not finished, so returning from the results comes back here and onResume
	    // restarts scanning.
	    i.putExtra("Barcode", barcode);
	    startActivity(i);    
	}

}
