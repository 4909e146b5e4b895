/*
 * Runs the NormeZo SDK end to end against a StubServer. The server's address reaches the SDK
 * through the normezo.server.url property, and the tests read what the SDK uploaded from the
 * server's /normezo/reports endpoint. Apart from the first test, which uses its own NormeZoCore,
 * each test calls init on the singleton and builds a HostActivity, whose start and stop register
 * it with NormeZo and unregister it. Each test then drives SDK pages, shares, pushes or referrers
 * and checks the intents started, logs, notifications and reports. waitFor ties asynchronous work
 * to assertions by idling the main looper while it polls.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.analytics.Tracker;
import com.normezo.R;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.smartshare.bar.NormeZoSmartShareBar;
import com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StubServer;

/**
 * The SDK's jobs against the stand-in server. NormeZo is a process-wide singleton that keeps its
 * session and loaded rules between tests, so the tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NormeZoJobsTest {
	/**
	 * Static and started only once, so its URL and stored reports persist across all tests of the
	 * class; report queries filter by type and session id for that reason.
	 */
	private static StubServer server;

	/** A host page of the app: registered with NormeZo while started. */
	public static class HostActivity extends Activity {
		/**
		 * Registration lasts from onStart to onStop. Tests stop the host, most of them in finally
		 * blocks, so that NormeZo has no registered page left for the next test.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			NormeZo.register(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			NormeZo.unRegister(this);
		}
	}

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
		// Set at each class start, before any init, so the SDK sends to this server.
		System.setProperty("normezo.server.url", server.getUrl());
	}

	/** A receiver of the app for the Play Store referrer, beside the SDK's. */
	public static class ReferrerReceiver extends BroadcastReceiver {
		/**
		 * Static so the test can read what any instance received. Nothing clears it, so only one
		 * test may add to it.
		 */
		static final List<String> referrers = new ArrayList<String>();

		@Override
		public void onReceive(Context context, Intent intent) {
			referrers.add(intent.getStringExtra("referrer"));
		}
	}

	/** WhatsApp, Facebook and a mail app are installed and take shared text. */
	@Before
	public void installShareTargets() throws Exception {
		// Each package gets a .Share activity with a SEND text/plain filter, so the SDK's lookups
		// for share targets find it.
		for (String pkg : new String[] { "com.whatsapp", "com.facebook.katana", "com.google.android.gm" }) {
			ComponentName share = new ComponentName(pkg, pkg + ".Share");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
		}
	}

	private static void init() {
		Application app = RuntimeEnvironment.getApplication();
		// The application context is passed in a WeakReference. Each test's repeated init uses the
		// same key and app name.
		NormeZo.init("talsara-key", "talsara-app", new WeakReference<Context>(app), "TalsaRa");
	}

	/**
	 * Checks the condition first, then idles the main looper and sleeps 100 ms between tries,
	 * failing with the label after 30 s. The final idle runs any work the satisfied condition left
	 * queued, before assertions read it.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call fetches the server's current list for the query, so waitFor loops poll the
	 * endpoint afresh on every try.
	 */
	static JSONArray serverReports(String query) throws Exception {
		try (InputStream in = new URL(server.getUrl() + "/normezo/reports?" + query).openStream()) {
			return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void a_initRefusesEmptyApiKey() {
		// Uses a fresh core, not the singleton. An empty API key leaves no session, and a second
		// init with a non-empty key on the same object creates one.
		NormeZoCore core = new NormeZoCore();
		core.init("", "auth", new WeakReference<Context>(RuntimeEnvironment.getApplication()), "TalsaRa");
		assertNull(core.getSession());
		core.init("key", "auth", new WeakReference<Context>(RuntimeEnvironment.getApplication()), "TalsaRa");
		assertNotNull(core.getSession());
	}

	@Test
	public void b_sessionFetchesConfigAndReportsOnEnd() throws Exception {
		init();
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		final String sessionId = NormeZoCore.getInstance().getSessionId();
		assertNotNull(sessionId);
		final Context context = NormeZoCore.getInstance().getContextRef().get();
		// The configuration is fetched in the background and cached in shared preferences; only
		// after that is getConf expected to carry the server's support address.
		waitFor("configuration cached", () -> context.getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE)
				.getString("NormeZoSdkConfigurationParam", null) != null);
		assertEquals("feedback@talsara.example", NormeZo.getConf().getSupportEmail());
		assertTrue(EventRuleEngine.getInstance().isRunning());
		// Stopping the registered host comes before the session report that the next wait polls
		// for.
		host.pause().stop();
		waitFor("session report", () -> serverReports("type=GENERAL_DATA_REPORT_TYPE&sessionId=" + sessionId).length() > 0);
		// The report's apiKey and extra.session.id tie it to this init and this session.
		JSONObject report = serverReports("type=GENERAL_DATA_REPORT_TYPE&sessionId=" + sessionId).getJSONObject(0);
		assertEquals(NormeZoCore.getInstance().getApiKey(), report.getString("apiKey"));
		assertEquals(sessionId, report.getJSONObject("extra").getJSONObject("session").getString("id"));
		// the page the session went through (its report is a separate upload)
		waitFor("page report", () -> serverReports("type=PAGE_TYPE&sessionId=" + sessionId).length() > 0);
		JSONObject page = serverReports("type=PAGE_TYPE&sessionId=" + sessionId).getJSONObject(0).getJSONArray("rows").getJSONObject(0);
		// Row column a holds the activity class name, which ends with the nested class name after
		// $.
		assertTrue(page.getString("a"), page.getString("a").endsWith("NormeZoJobsTest$HostActivity"));
		host.destroy();
	}

	@Test
	public void c_customEventOpensRatingPageResultIsReportedAndMirrored() throws Exception {
		init();
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		try {
			waitFor("rules", () -> EventRuleEngine.getInstance().isRunning());
			// The event is reported only once the rule engine runs. The page it leads to is
			// started from the host and found with peek, so getNextStartedActivity can still
			// return it.
			NormeZo.reportCustomEvent(NormeZoCustomEventType.REPORT_INTERNAL_RATE_EVENT, host.get());
			waitFor("rating page", () -> shadowOf(host.get()).peekNextStartedActivity() != null);
			Intent intent = shadowOf(host.get()).getNextStartedActivity();
			assertEquals(NormeZoActivity.class.getName(), intent.getComponent().getClassName());
			// Both mirrors are enabled before the page is built, so its impression is logged as
			// well as the click. The two lines under the first tag are the impression and then the
			// click, and both mirrors are switched off again for later tests.
			NormeZo3rdPartyAnalyticsReporter.getInstance().setFlurryAnalyticsEnabled(true);
			NormeZo3rdPartyAnalyticsReporter.getInstance().setGoogleAnalyticsTracker(new Tracker());
			ActivityController<NormeZoActivity> page = Robolectric.buildActivity(NormeZoActivity.class, intent).setup();
			page.get().findViewById(com.normezo.R.id.normeZoOption1Btn).performClick();
			assertTrue(page.get().isFinishing());
			// the page's impression and the positive click are mirrored to the analytics SDKs
			assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").size());
			assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(1).msg.startsWith("NORMEZO_INAPP_MESSAGE_CLICK"));
			assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&ea=NORMEZO_INAPP_MESSAGE_IMPRESSION"));
			NormeZo3rdPartyAnalyticsReporter.getInstance().setFlurryAnalyticsEnabled(false);
			NormeZo3rdPartyAnalyticsReporter.getInstance().setGoogleAnalyticsTracker(null);
			final String sessionId = NormeZoCore.getInstance().getSessionId();
			// Scans every report and every row for the session, since the rating result can arrive
			// in any of them.
			waitFor("result report", () -> {
				JSONArray reports = serverReports("type=GENERAL_DATA_REPORT_TYPE&sessionId=" + sessionId);
				for (int i = 0; i < reports.length(); i++) {
					JSONArray rows = reports.getJSONObject(i).getJSONArray("rows");
					for (int j = 0; j < rows.length(); j++) {
						// TR3: a event type, d result (APP_RATE_CHANNEL 1, POSITIVE 1)
						if (rows.getJSONObject(j).getInt("a") == 1 && rows.getJSONObject(j).getInt("d") == 1) {
							return true;
						}
					}
				}
				return false;
			});
			page.pause().stop().destroy();
		} finally {
			// Runs even when an assertion fails, so the host is unregistered before the next test.
			host.pause().stop().destroy();
		}
	}

	@Test
	public void d_shareAppAndFeedbackPages() throws Exception {
		init();
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		try {
			waitFor("rules", () -> EventRuleEngine.getInstance().isRunning());
			NormeZo.reportCustomEvent(NormeZoCustomEventType.SHARE_APP_TO_FACEBOOK, host.get());
			waitFor("share-app page", () -> shadowOf(host.get()).peekNextStartedActivity() != null);
			ActivityController<NormeZoActivity> share = Robolectric.buildActivity(NormeZoActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
			// Clicking the first option opens a second phase; the idle lets it appear before its
			// action button is clicked.
			share.get().findViewById(R.id.normeZoOption1BtnLayout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			share.get().findViewById(R.id.normeZoSecondPhaseActionBtn).performClick();
			// The share is started for a result, aimed at the chosen package and carrying the
			// configured share text.
			Intent sent = shadowOf(share.get()).getNextStartedActivityForResult().intent;
			assertEquals("com.facebook.katana", sent.getPackage());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I compare prices with #TalsaRa http"));
			share.pause().stop().destroy();

			Bundle mail = new Bundle();
			mail.putString("TR_INTENT_APP_PACKAGE_NAME_PARAM", "com.google.android.gm");
			// The feedback page is built straight from generateIntentForPage. The bundle names the
			// mail package that the option click must target, with the configured support address
			// as the first recipient.
			ActivityController<NormeZoActivity> feedback = Robolectric.buildActivity(NormeZoActivity.class, NormeZo.generateIntentForPage(NormeZoEventTypes.FEEDBACK_CHANNEL, mail)).setup();
			feedback.get().findViewById(R.id.normeZoOption1Btn).performClick();
			Intent email = shadowOf(feedback.get()).getNextStartedActivity();
			assertEquals("com.google.android.gm", email.getPackage());
			assertEquals("feedback@talsara.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			feedback.pause().stop().destroy();
		} finally {
			host.pause().stop().destroy();
		}
	}

	@Test
	public void e_smartShareBarAndDialog() throws Exception {
		init();
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		try {
			// The bar needs the smart share items from the fetched configuration, so the test
			// waits for them before building it.
			waitFor("smart share configuration", () -> NormeZo.getConf().getSmartShareConfiguration().getItems() != null);
			NormeZoSmartShareBar bar = new NormeZoSmartShareBar(host.get());
			host.get().setContentView(bar, new ViewGroup.LayoutParams(600, 100));
			shadowOf(Looper.getMainLooper()).idle();
			// An exact 600 by 100 measure lets the bar decide how many tiles fit; here that yields
			// one channel tile and the view-all tile.
			bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
			// the WhatsApp channel, then the "view all" tile
			assertEquals(2, bar.getChildCount());
			bar.getChildAt(0).performClick();
			Intent shared = shadowOf(host.get()).getNextStartedActivity();
			assertEquals("com.whatsapp", shared.getPackage());
			// no [url] tag set: the SDK's tracking link
			assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("I shop smarter with #TalsaRa " + server.getUrl() + "/normezo/s/"));

			bar.getChildAt(1).performClick();
			Intent dialogIntent = shadowOf(host.get()).getNextStartedActivity();
			assertEquals(NormeZoSmartShareDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
			// The dialog is built from the intent the view-all tile started, and its grid lists
			// one channel.
			NormeZoSmartShareDialogActivity dialog = Robolectric.buildActivity(NormeZoSmartShareDialogActivity.class, dialogIntent).setup().get();
			GridView grid = (GridView) dialog.findViewById(R.id.normeZoSmartShareDialogChannelsGrid);
			assertEquals(1, grid.getAdapter().getCount());
			// the app's [url] tag takes the tracking link's place
			NormeZo.addGlobalUrlToShare("https://talsara.example/app");
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			Intent fromDialog = shadowOf(dialog).getNextStartedActivity();
			assertEquals("com.whatsapp", fromDialog.getPackage());
			assertEquals("I shop smarter with #TalsaRa https://talsara.example/app", fromDialog.getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			host.pause().stop().destroy();
		}
	}

	@Test
	public void f_pushChannelPulledShownOpenedAndDeleted() throws Exception {
		init();
		final List<String> actions = new ArrayList<String>();
		// Records each action with its notification id. The list's order is the order of the
		// receiver calls below.
		NormeZo.getConf().setOnPushNotificationActionListener(new NormeZoOnPushNotificationActionListener() {
			@Override
			public void onClick(NormeZoPushNotification notification) {
				actions.add("open " + notification.getId());
			}

			@Override
			public void onDelete(NormeZoPushNotification notification) {
				actions.add("delete " + notification.getId());
			}
		});
		NormeZo.subscribeToNotificationChannel("deals");
		NormeZo.subscribeToNotificationChannel("Electronics");
		// Waits for the second subscription, the one whose channel the later assertions read.
		waitFor("subscription", () -> PushChannel.forAppKey("Electronics") != null);
		Context context = RuntimeEnvironment.getApplication();
		// A pull broadcast makes the receiver start NormeZoNotificationsService. The test builds
		// that service and calls onHandleIntent on this thread, so the notifications exist when
		// the call returns.
		new NormeZoNotificationsBroadcastReceiver().onReceive(context, new Intent(PushNotificationManager.ACTION_PULL));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NormeZoNotificationsService.class.getName(), started.getComponent().getClassName());
		NormeZoNotificationsService service = Robolectric.buildService(NormeZoNotificationsService.class, started).create().get();
		service.onHandleIntent(started);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(7001);
		assertEquals("TalsaRa deals", shadowOf(shown).getContentTitle());
		// Electronics is pulled too and, beside the unopened deals push, its push scores
		// 1 - weight (0.25) / sqrt(1 day), above the threshold: it shows as well
		assertEquals("[600, 1140]", Arrays.toString(PushChannel.forAppKey("Electronics").getSchedule()));
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		// The content and delete PendingIntents are unwrapped and their saved intents handed to
		// the receiver directly, giving one open and one delete for 7001.
		new NormeZoNotificationsBroadcastReceiver().onReceive(context, shadowOf(shown.contentIntent).getSavedIntent());
		new NormeZoNotificationsBroadcastReceiver().onReceive(context, shadowOf(shown.deleteIntent).getSavedIntent());
		assertEquals("[open 7001, delete 7001]", actions.toString());
		// Polls until the push report includes an opened time, then checks that the first row has
		// id 7001 and that its shown and opened values are both positive.
		waitFor("push report", () -> serverReports("type=PUSH_NOTIFICATION_REPORT").toString().contains("\"opened\""));
		JSONObject row = serverReports("type=PUSH_NOTIFICATION_REPORT").getJSONObject(0).getJSONArray("rows").getJSONObject(0);
		assertEquals(7001, row.getLong("id"));
		assertTrue(row.getLong("shown") > 0 && row.getLong("opened") > 0);
		// Clears the listener so it does not outlive this test on the shared configuration.
		NormeZo.getConf().setOnPushNotificationActionListener(null);
	}

	@Test
	public void g_installReferrerReachesTheAppsOtherReceivers() {
		Context context = RuntimeEnvironment.getApplication();
		ComponentName other = new ComponentName(context.getPackageName(), ReferrerReceiver.class.getName());
		// The app's own receiver is registered with an INSTALL_REFERRER filter, so the SDK's
		// receiver can find it among the app's receivers and pass the broadcast on.
		shadowOf(context.getPackageManager()).addReceiverIfNotPresent(other);
		shadowOf(context.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=deals");
		new NormeZoMultipleInstallReferrerBroadcastReceiver().onReceive(context, referrer);
		// Exactly one referrer arrives, with its extra unchanged.
		assertEquals("[utm_source=deals]", ReferrerReceiver.referrers.toString());
	}
}
