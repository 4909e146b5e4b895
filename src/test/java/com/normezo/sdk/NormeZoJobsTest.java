package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;
import com.normezo.view.base.NormeZoActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StubServer;

/**
 * The SDK's jobs against the stand-in server. NormeZo is a process-wide singleton that keeps its
 * session and loaded rules between tests, so the tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NormeZoJobsTest {
	private static StubServer server;

	/** A host page of the app: registered with NormeZo while started. */
	public static class HostActivity extends Activity {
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
		System.setProperty("normezo.server.url", server.getUrl());
	}

	private static void init() {
		Application app = RuntimeEnvironment.getApplication();
		NormeZo.init("talsara-key", "talsara-app", new WeakReference<Context>(app), "TalsaRa");
	}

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

	static JSONArray serverReports(String query) throws Exception {
		try (InputStream in = new URL(server.getUrl() + "/normezo/reports?" + query).openStream()) {
			return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void a_initRefusesEmptyApiKey() {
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
		waitFor("configuration cached", () -> context.getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE)
				.getString("NormeZoSdkConfigurationParam", null) != null);
		assertEquals("feedback@talsara.example", NormeZo.getConf().getSupportEmail());
		assertTrue(EventRuleEngine.getInstance().isRunning());
		host.pause().stop();
		waitFor("session report", () -> serverReports("type=GENERAL_DATA_REPORT_TYPE&sessionId=" + sessionId).length() > 0);
		JSONObject report = serverReports("type=GENERAL_DATA_REPORT_TYPE&sessionId=" + sessionId).getJSONObject(0);
		assertEquals("talsara-key", report.getString("apiKey"));
		assertEquals(sessionId, report.getJSONObject("extra").getJSONObject("session").getString("id"));
		host.destroy();
	}

	@Test
	public void c_customEventOpensRatingPageAndResultIsReported() throws Exception {
		init();
		ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
		try {
			waitFor("rules", () -> EventRuleEngine.getInstance().isRunning());
			NormeZo.reportCustomEvent(NormeZoCustomEventType.REPORT_INTERNAL_RATE_EVENT, host.get());
			waitFor("rating page", () -> shadowOf(host.get()).peekNextStartedActivity() != null);
			Intent intent = shadowOf(host.get()).getNextStartedActivity();
			assertEquals(NormeZoActivity.class.getName(), intent.getComponent().getClassName());
			ActivityController<NormeZoActivity> page = Robolectric.buildActivity(NormeZoActivity.class, intent).setup();
			page.get().findViewById(com.normezo.R.id.normeZoOption1Btn).performClick();
			assertTrue(page.get().isFinishing());
			final String sessionId = NormeZoCore.getInstance().getSessionId();
			waitFor("result report", () -> {
				JSONArray reports = serverReports("type=GENERAL_DATA_REPORT_TYPE&sessionId=" + sessionId);
				return reports.length() > 0 && reports.toString().contains("\"a\":1");
			});
			page.pause().stop().destroy();
		} finally {
			host.pause().stop().destroy();
		}
	}
}
