package com.TalsaRa.view.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalsaRa.Pages.AboutPage;
import com.TalsaRa.Pages.DealsPage;
import com.TalsaRa.Pages.ForumPage;
import com.TalsaRa.Pages.RatingPage;
import com.TalsaRa.R;
import com.TalsaRa.bl.api.client.api.ApiClient;
import com.TalsaRa.bl.api.client.api.ShoppingComApiClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.feedback.FeedbackMainActivity;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.product.search.SearchResultsPage;
import com.TalsaRa.view.settings.SettingPage;
import com.TalsaRa.view.util.DensityUtil;
import com.TalsaRa.view.wishlist.WishlistPage;
import com.normezo.sdk.NormeZo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity: lifecycle analytics, cancellation of requests tagged with this instance, a server
 * check on resume and the shared options menu.
 */
public class PRActivity extends FragmentActivity {

	/**
	 * These flags are shared by every activity in the process. The background check task writes
	 * them and the UI thread reads them. Both availability flags start false until the first check
	 * sets them.
	 */
	private static boolean wasServerChecked = false;
	private static boolean isInternetConnectionAvailable = false;
	private static boolean isServerAvailable = false;

	// header
	public static final String HEADER_INIT_PARAM = "HeaderParam";

	// menu ids
	public static final int MAIN_MENU = 1;
	/**
	 * Item ids of the shared options menu, switched on in onOptionsItemSelected; they must stay
	 * distinct.
	 */
	public static final int ABOUT = 2;
	public static final int SEARCH = 3;
	public static final int SETTINGS = 4;
	public static final int SUPPORT = 5;
	public static final int WISHLIST = 6;
	public static final int DEALS = 7;
	public static final int FORUM = 8;
	public static final int RATE = 9;

	ProgressDialog progDialog;
	private boolean showDefaultProgressBar = true;
	float userRating = 0;

	/**
	 * Overriding onStart, adding analytics
	 * */
	@Override
	protected void onStart() {
		super.onStart();

		LogManager.logActivityStart(this);

		// Registered here and unregistered in onStop, so registration lasts only while the
		// activity is started.
		NormeZo.register(this);

		// Counts activities that are started but not yet stopped, across the whole process.
		numOfActivities++;
	}

	/**
	 * Overriding onStop, adding analytics and removing all previews calls if
	 * relevant
	 * */
	@Override
	protected void onStop() {
		super.onStop();

		LogManager.logActivityStop(this);

		// check if cancelling this request is required
		if (removeNetworkCallsOnStop()) {
			// cancel all the requests done to this activityID
			ShoppingComApiClient.getClient().cancelRequestsWithTag(
					getActivityId());
		}

		NormeZo.unRegister(this);

		numOfActivities--;
		// Zero means no activity of the app is started. When moving between activities, the next
		// one's onStart normally runs before the previous onStop, so the count does not reach zero
		// and the cache survives.
		if (numOfActivities == 0) {
			ShoppingComApiClient.getClient().clearCache();
		}

	}

	/**
	 * Overriding onCreate()
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// Layouts must paint their own full background, because the window no longer draws one.
		getWindow().setBackgroundDrawable(null);
	}

	/**
	 * Routine that handles the back button on the screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Overriding onResume() - setting the session data
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		
		//Set first user defaults
		User.currentUser().populateDefaultFromPreferences(this.getSharedPreferences("PR", Context.MODE_PRIVATE));
		
		// Each resume also starts CheckServerAvailablityTask. It refreshes the connectivity flag
		// every time, but the server probe runs only until it gets a result with connectivity.
		LogManager.logEvent("PAGE_VIEW",
				"PAGE_VIEW_NAME", this.getLocalClassName());
		// just check if server down.
		// We ensure that this will be done only once
		new CheckServerAvailablityTask().execute();

		LogManager.logActivityResume(this);

		// if we have a user, set it as the Flurry user id
		if (!User.currentUser().isDefault()) {
			LogManager.SetFlurryUserID(User.currentUser().getConsumerID());
		}
	}

	/**
	 * Default implementation of onNewIntent that saves the new intent. Subclasses
	 * of PRActivity should override this method but should always be sure to call
	 * super.onNewIntent to make sure the new intent is saved
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent(), which setHeaderLabel reads, pointing at the newest intent.
		setIntent(intent);
		LogManager.debug("onNewIntent for class " + this);
	}

	/**
	 * Overriding the onKeyDown event to support handling the back event and
	 * LogManager
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back-key event is logged only for the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logOnBackKeyPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * logs an event that the back key was pressed
	 */
	protected void logOnBackKeyPressed() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(AnalyticsEvents.PAGE_BACK_BTN_CLICKED_ON_PAGE.name(),
				this.getLocalClassName());
		LogManager.logEvent(AnalyticsEvents.PAGE_BACK_BTN_CLICKED, params);
	}

	/* check server: -2 means no connectivity, -1 means the server is down */
	private int CheckServerAvailablility() {

		int result = GeneralUtils.CheckIfServerIsAvailable();

		// A result of -2 leaves the server flag unchanged; -1 marks the server down; any other
		// value marks it up.
		if (result == -2)
			PRActivity.setIsInternetConnectionAvailable(false);
		else if (result == -1)
			PRActivity.setServerAvailable(false);
		else
			PRActivity.setServerAvailable(true);

		return result;
	}

	/**
	 * Show progress bar
	 * 
	 * @param showDefaultProgressBar
	 *            if the default progress bar (at center of the screen) should
	 *            be shown
	 */
	protected void ShowProgressBar(final boolean showDefaultProgressBar) {
		this.showDefaultProgressBar = showDefaultProgressBar;
		// Posted to the UI thread, so it may be called from any thread. The layout must contain
		// txtLoading and prgProgressBar.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					findViewById(R.id.txtLoading).setVisibility(View.VISIBLE);
					((ProgressBar) findViewById(R.id.prgProgressBar))
							.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					LogManager.error("Error showing progress dialog", e);
				}
			}
		});
	}

	/**
	 * dismiss progress bar.
	 * */
	protected void DismissProgressBar() {
		// Unlike ShowProgressBar, a missing view here is not caught.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.txtLoading).setVisibility(View.GONE);
				((ProgressBar) findViewById(R.id.prgProgressBar))
						.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// cancel all the requests done to this activityID
		if (removeNetworkCallsOnPause()) {
			ApiClient.getClient().cancelRequestsWithTag(getActivityId());
		}

		LogManager.logEvent("PAGE_LEAVE",
				"PAGE_VIEW_NAME", this.getLocalClassName());
	}

	/**
	 * Sets the header label in upper case
	 */
	@SuppressLint("DefaultLocale") public void setFixedHeaderLabel(String label) { 
		// A null label leaves the current header text as it is. Uppercasing uses the default
		// locale; for example, "i" becomes "İ" under a Turkish locale.
		if (label != null) {
			((TextView) findViewById(R.id.ScreenLabel)).setText(
					label.toUpperCase());
		}
	}
	
	/**
	 * Indicates if requests should be removed on Activity's onStop
	 */
	protected boolean removeNetworkCallsOnStop() {
		// Default: cancel this activity's requests on stop; subclasses override to keep them.
		return true;
	}

	/**
	 * Indicates if requests should be removed on Activity's onPause
	 */
	protected boolean removeNetworkCallsOnPause() {
		// Default: keep requests across pause.
		return false;
	}

	/**
	 * If intent has a header use it, otherwise use the default header.
	 */
	protected void setHeaderLabel(String defaultLable) {

		if (getIntent().hasExtra(HEADER_INIT_PARAM)) {
			// getExtras() is non-null once hasExtra is true. A null value stored under the key
			// leaves the header unchanged.
			setFixedHeaderLabel(getIntent().getExtras().getString(
					HEADER_INIT_PARAM));
		} else {
			setFixedHeaderLabel(defaultLable);
		}
	}

	private class CheckServerAvailablityTask extends
			AsyncTask<String, Integer, Long> {

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected Long doInBackground(String... params) {

			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network, or one that is not connected, counts as offline.
			if (connMgr.getActiveNetworkInfo() == null
					|| !connMgr.getActiveNetworkInfo().isConnected()) {
				PRActivity.setIsInternetConnectionAvailable(false);
			} else
				// we have connection available.
				PRActivity.setIsInternetConnectionAvailable(true);

			if (!PRActivity.getWasServerChecked()) {
				// Set even when the probe reports the server down, so the server is not probed
				// again in this process; a no-connectivity result leaves it unset.
				if (CheckServerAvailablility() != -2) {
					PRActivity.setWasServerChecked(true);
				}
			}

			return 0l;
		}

		@Override
		protected void onPostExecute(Long result) {

			// if we have no internet. Alert the user.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The no-connection alert takes precedence, and at most one alert is shown.
					// Because the server flag persists, the maintenance alert reappears on every
					// resume while it stays false.
					if (!PRActivity.IsInternetConnectionAvailable()) {
						AlertNoConnection();
					} else if (!PRActivity.isServerAvailable()) {
						AlertServerDownForMaintance();
					}
				}
			});
		}
	}

	// global counter
	private static int numOfActivities = 0;

	/**
	 * Displays an alert to the user when connection is not available. The
	 * alert is shown in UI thread.
	 */
	protected void AlertNoConnection() {
		// Handling No connection
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							PRActivity.this);
					builder.setMessage(
							getString(R.string.network_problem))
							.setNegativeButton(
									getString(R.string.close_application),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Only this activity finishes and the task moves to
											// the back; the process keeps running.
											moveTaskToBack(true);
											finish();
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception e) {
					LogManager.error(
							"Error trying to display the AlertNoConnection", e);
				}
			}
		});
	}

	/**
	 * Displays an alert to the user when the server is down. The alert is
	 * shown in a UI thread.
	 */
	protected void AlertServerDownForMaintance() {
		// Handling server down
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PRActivity.this);
					builder.setMessage(
							getString(R.string.maintance_message))
							.setNegativeButton(
									getString(R.string.close_application),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Unlike AlertNoConnection, this ends the whole
											// process.
											dialog.cancel();
											System.exit(0);
										}
									});
					AlertDialog alert = builder.create();

					alert.show();
				} catch (Exception e) {
					LogManager
							.error("Error trying to display the server down message",
									e);
				}
			}
		});
	}

	/* Redirects the user to the main menu activity */
	protected void redirectToMainMenu() {
		Intent myIntent = new Intent(this, MainMenu.class);
		// Making sure we will not open several instances of the main menu.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

	// ==================================== Menu Implementation ===============

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// All items share order 0, so they appear in the order they are added.
		int i = 0;// Order, assume not important

		menu.add(0, MAIN_MENU, i, R.string.main_menu).setIcon(
				R.drawable.ic_mainmenu);

		menu.add(0, SETTINGS, i, R.string.main_menu_settings).setIcon(
				android.R.drawable.ic_menu_preferences);

		menu.add(0, SEARCH, i, R.string.search_button).setIcon(
				android.R.drawable.ic_menu_search);

		menu.add(0, ABOUT, i, R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, SUPPORT, i, R.string.support).setIcon(
				android.R.drawable.ic_menu_help);
		menu.add(0, WISHLIST, i, R.string.bookmarks_title).setIcon(
				android.R.drawable.btn_star);
		menu.add(0, DEALS, i, R.string.deals_title).setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(0, FORUM, i, R.string.forum_title).setIcon(
				android.R.drawable.ic_menu_edit);
		menu.add(0, RATE, i, R.string.rate_talsara).setIcon(
				android.R.drawable.star_big_on);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		openSearchFromMenuSelection();

		// Returning false means the system search dialog is not started; the app's search page
		// opens instead.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MAIN_MENU:
			redirectToMainMenu();
			break;
		case ABOUT:
			openAboutPage();
			break;

		case SEARCH:
			openSearchFromMenuSelection();
			break;
		case SETTINGS:
			showSettingsPage();
			break;

		case SUPPORT:
			LogManager.logEvent(AnalyticsEvents.MENU_FEEDBACK_CLICK, null);
			// Open support page
			showFeedbackPage();
			break;
		case WISHLIST:
			openBooknarksPage();
			break;
		case DEALS:
			openDealsPage();
			break;
		case FORUM:
			openForumPage();
			break;
		case RATE:
			openRatingPage();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void showSettingsPage() {
		Intent intent = new Intent(this, SettingPage.class);
		startActivity(intent);
	}

	protected void openAboutPage() {
		Intent intent = new Intent(this, AboutPage.class);
		startActivity(intent);
	}

	protected void openBooknarksPage() {
		Intent intent = new Intent(this, WishlistPage.class);
		startActivity(intent);
	}

	protected void openDealsPage() {
		Intent intent = new Intent(this, DealsPage.class);
		startActivity(intent);
	}

	protected void openForumPage() {
		Intent intent = new Intent(this, ForumPage.class);
		startActivity(intent);
	}

	protected void openRatingPage() {
		Intent intent = new Intent(this, RatingPage.class);
		startActivity(intent);
	}

	protected void showFeedbackPage() {
		Intent myIntent = new Intent(this, FeedbackMainActivity.class);
		startActivity(myIntent);
	}

	private void openSearchFromMenuSelection() {
		Intent intent = new Intent(this, SearchResultsPage.class);
		startActivity(intent);
	}

	// =============================================================================

	public static void setIsInternetConnectionAvailable(
			boolean isInternetConnectionAvailable) {
		PRActivity.isInternetConnectionAvailable = isInternetConnectionAvailable;
	}

	public static boolean IsInternetConnectionAvailable() {
		return isInternetConnectionAvailable;
	}

	public static void setServerAvailable(boolean isServerAvailable) {
		PRActivity.isServerAvailable = isServerAvailable;
	}

	public static boolean isServerAvailable() {
		return isServerAvailable;
	}

	public static void setWasServerChecked(boolean wasServerChecked) {
		PRActivity.wasServerChecked = wasServerChecked;
	}

	public static boolean getWasServerChecked() {
		return wasServerChecked;
	}

	protected int converToDPI(int dp) {

		return DensityUtil.convertToDIP(dp, this.getResources()
				.getDisplayMetrics());
	}

	/**
	 * open the googlePlay for rate this app
	 */
	public boolean openGooglePlay() {
		boolean bValue = true;
		try {
			// The market: URI needs an app that handles it. Any failure, such as no matching
			// activity, returns false.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.TalsaRa")));

		} catch (Exception e) {
			bValue = false;
			LogManager.error("Unable to open market for rating", e);
		}

		return bValue;
	}

	/**
	 * Gets a unique activity id that is ensured to not be duplicated in the JVM
	 */
	protected String getActivityId() {
		// Request tag for this instance, for example the class name followed by its identity hash,
		// such as "…MainMenu" plus "12345". It stays the same for the object's lifetime.
		return getClass().getName() + System.identityHashCode(this);
	}
}
