/*
 * Builds the About screen: it fills in the app version and wires each link or button to log an
 * analytics event through LogManager and then hand a URL or email intent to another app. Most
 * views are null-checked before use, so a layout may leave any of them out. The options menu and
 * the search key are both switched off for this screen.
 */
package com.TalsaRa.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.TalsaRa.R;
import com.TalsaRa.bl.conf.AppState;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.view.base.PRActivity;

public class AboutPage extends PRActivity
{ 

	/**
	 * Returning false keeps the options menu from being shown on this screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return false;
	}
	
	/**
	 * Returning false stops the search key from opening a search here.
	 */
	@Override	
	public boolean onSearchRequested()
	{
		return false;
	} 
 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		TextView iconsProvidedByTxt = (TextView) findViewById(R.id.iconsProvidedByTxt);
		
		// The event is logged first, then the attribution URL is opened by whichever app handles
		// ACTION_VIEW.
		iconsProvidedByTxt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				LogManager.logEvent("ICONS_PROVIDED_BY");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.attributeUrl))));
			}
		});
		
		TextView version = (TextView)findViewById(R.id.txtVersion);
		// findViewById returns null when the layout has no view with this id, so the version line
		// is simply skipped.
		if(version != null)
		{
			// The version string resource is a format pattern, and AppState.getVersionId() fills
			// its placeholder.
			version.setText(String.format(getString(R.string.version), AppState.getVersionId()));
		}
		
		//Intro video
		View videoBtn = findViewById(R.id.btnVideo);
		if(videoBtn != null)
		{
			videoBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					LogManager.logEvent("ABOUT_CLICK_INTRO_VIDEO");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.video_url))));
					
				}
			});
		}
		
		//Visit Site
		View btnVisitSite = findViewById(R.id.btnVisitSite);
		if(btnVisitSite != null)
		{
			btnVisitSite.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					LogManager.logEvent("ABOUT_SITE");					
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url))));
					
				}
			});
		}
		
		//btnView Terms
		View btnViewTerms = findViewById(R.id.btnTerms);
		if(btnViewTerms != null)
		{
			btnViewTerms.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					LogManager.logEvent("ABOUT_TOS");					
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url))));
					
				}
			});
		}
		
		View btnContactUs = findViewById(R.id.btnContactUs);
		if(btnContactUs != null)
		{
			btnContactUs.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					LogManager.logEvent("ABOUT_CONTACT_US");
					// ACTION_SEND with type text/html and only a subject set lets the user pick a
					// mail app and write the body there.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				    emailIntent.setType("text/html");				    
				    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contact_us_msg_title));
				    // createChooser always shows an app picker titled with the email string, and
				    // the result comes back under request code 0.
				    startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.email)), 0);
				}
			});
		}
		
		View btnFacebook = findViewById(R.id.btnFacebook);
		if(btnFacebook != null)
		{
			btnFacebook.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					LogManager.logEvent("ABOUT_FACEBOOK");
					// Unlike the other links, this URL is written in the code rather than read
					// from a string resource.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/pages/Sample-Store/100000000000000?sk=wall")));
				}
			});
		}
	}
}
