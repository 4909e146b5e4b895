/*
 * Shows the splash layout and, at creation, starts two background tasks: one ensures a default
 * country and currency, schedules the logger alarm and requests the user's location; the other
 * initialises first-run user details and calls onPostInit, which opens the main menu and closes
 * the splash.
 */
package com.TalsaRa.view.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.TalsaRa.LoggerAlarm;
import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.settings.country.Country;
import com.TalsaRa.model.settings.currency.Currency;
import com.TalsaRa.model.user.InitUserDetailsForFirstTime;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.base.PRActivity;
import com.normezo.sdk.NormeZoAnnotations;

@NormeZoAnnotations.NormeZoDontInvokeEventsForListener
public class SplashScreen extends PRActivity implements InitUserDetailsForFirstTime.InitUserDetailsForFirstTimeObserver {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogManager.debug("Started Splash");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash_layout);
		// The two tasks run independently; nothing here makes the main menu wait for this one.
		new InitThirdParty().execute();
		new InitUserDetailsForFirstTime(this).execute();
	}

	@Override
	public void onResume() {
		LogManager.debug("Resumed Splash");
		super.onResume();
		this.ShowProgressBar(false);
	}

	private void StartLoggerService() {
		LoggerAlarm.setRepeatingAlarm(this);
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {

		// A held back key sends repeats; only the initial press ends the whole process, not just
		// this activity.
		if (iKeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			System.exit(0);

		}
		return super.onKeyDown(iKeyCode, event);
	}
	
	@Override
	public void onPostInit() {
		redirectToMainMenu();
		// Finishing removes the splash, so going back from the main menu cannot return to it.
		finish();
	}

	@Override
	public Context getContext() {
		return this;
	}
	
	private class InitThirdParty extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			initLocalDb();
			StartLoggerService();
			User.currentUser().getLocation(SplashScreen.this);

			return null;
		}

	}

	private void initLocalDb() {
		// make sure at least one country exist
		// make sure at least one currency exist
		Country.GetDefaultCountry(this);
		Currency.GetDefaultCurrency(this);		

	}

}
