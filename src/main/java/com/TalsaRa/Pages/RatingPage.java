/*
 * Lets the user pick a star rating and save it, with the save button disabled until the rating bar
 * reports a change. Saving records the value through addUserFeedback under "Rating Controller" and
 * then shows a dialog chosen by the rating. A rating above 4 asks the user to rate the app through
 * openGooglePlay, and any lower rating asks for written feedback through showFeedbackPage, with
 * different wording above 3. Every dialog button logs an event, closes the dialog and finishes the
 * page, while the options menu and the search key are suppressed.
 */
package com.TalsaRa.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.base.PRActivity;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoCustomEvent;

public class RatingPage extends PRActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.add_rating_layout);
	    
	    RatingBar ratingStars = (RatingBar) findViewById(R.id.ratingStars);
	    if(ratingStars != null)
	    {	
	    	ratingStars.setRating(0);
	    }
	    // The listener is attached after the reset to 0, so the reset does not enable the save
	    // button.
	    ratingStars.setOnRatingBarChangeListener(this);
	    
	    Button btnSave =(Button) findViewById(R.id.btnSaveFeedback);
	    btnSave.setEnabled(false);
	    btnSave.setOnClickListener(this);
	    
	    
	    // Reported each time the page is created.
	    NormeZo.reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType.REPORT_INTERNAL_RATE_EVENT, RatingPage.this);
	}

	
	

	
	/**
	 * Returning false keeps the options menu from being shown on this page.
	 */
	public boolean onPrepareOptionsMenu (Menu menu) {
	    return false;
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSaveFeedback)
		{
			RatingBar rating = (RatingBar) findViewById(R.id.ratingStars);
			
			// The rating is stored before the dialog, so it is kept whichever button the user then
			// presses.
			User.currentUser().addUserFeedback("Rating Controller", rating.getRating());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Example: 5 stars take this branch; 4 stars fall to the else branch and, being above
			// 3, get ask_for_feedback_4stars; 3 stars get ask_for_feedback.
			if(rating.getRating() > 4)
			{
				builder.setTitle(getString(R.string.support_price_rhythm));
				builder.setMessage(getString(R.string.ask_rating_msg));
				builder.setPositiveButton(getString(R.string.rate_five_stars), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								NormeZo.reportEventResult(NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoAdvancedListener.NormeZoEventResult.POSITIVE);
								LogManager.logEvent("RATE_APP", "RATE_APP_SOURCE", "Feedback control");
								
								// When openGooglePlay returns false an ERROR result is reported
								// after the POSITIVE one, and the page still finishes.
								if(!openGooglePlay())
								{
									NormeZo.reportEventResult(NormeZoAdvancedListener.NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoAdvancedListener.NormeZoEventResult.ERROR);
								}
								
								dialog.cancel();
								
								finish();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								LogManager.logEvent("RATE_APP_REMIND_LATER", "RATE_APP_SOURCE", "Feedback control");
								dialog.cancel();
								
								finish();
							}
						});
			}
			else
			{
				String msg = getString(R.string.ask_for_feedback);
				if (rating.getRating() > 3)
				{
					msg = getString(R.string.ask_for_feedback_4stars);
				}
				
				builder.setTitle(getString(R.string.ask_for_feedback_title));
				builder.setMessage(msg);
				builder.setPositiveButton(getString(R.string.ok), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								LogManager.logEvent("REDIRECT_USER_TO_FEEDBACK", "RATE_APP", String.valueOf(rating.getRating()));
								
								showFeedbackPage();

								dialog.cancel();
								
								finish();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								LogManager.logEvent("BAD_RATE_NO_FEEDBACK_USER", "RATE_APP", String.valueOf(rating.getRating()));
								
								dialog.cancel();
								
								finish();
							}
						});
			}
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Any change enables saving, whether or not it came from the user, since fromUser is not
		// checked.
		Button btnSave =(Button) findViewById(R.id.btnSaveFeedback);
	    btnSave.setEnabled(true);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		return super.onKeyDown(keyCode, event);
	}
}
