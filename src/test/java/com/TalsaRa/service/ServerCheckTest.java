/*
 * Drives the server availability check through four cases on AboutPage: server reported down,
 * server up, server unreachable and no network. The check's state lives in static PRActivity flags
 * shared by all pages. Before each case the test therefore resets those flags, and Robolectric's
 * record of dialogs, to force a fresh probe and a clean result. The server's up flag is set
 * through its SetServerUP call, and the unreachable case restarts the server on its old port.
 */
package com.TalsaRa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.TalsaRa.AppSteps;
import com.TalsaRa.Pages.AboutPage;
import com.TalsaRa.R;
import com.TalsaRa.view.base.PRActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StubServer;

/** The server-availability check every page runs on resume, and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ServerCheckTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppSteps.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void downServerShowsMaintenanceOnceUpShowsNothingUnreachableIsProbedAgainAndNoNetworkShowsTheNetworkProblem() {
        Stand.get(server, "SetServerUP/?IsServerUP=false");
        AboutPage page = Robolectric.buildActivity(AboutPage.class).setup().get();
        AppSteps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A server reporting itself down yields the maintenance message.
        assertEquals(page.getString(R.string.maintance_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Stand.get(server, "SetServerUP/?IsServerUP=true");
        // Cleared so the next page runs its own probe and does not reuse the earlier result.
        PRActivity.setWasServerChecked(false);
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AboutPage.class).setup();
        AppSteps.idleUntil(() -> PRActivity.getWasServerChecked() && PRActivity.isServerAvailable());
        // Allows 300 ms for a late dialog before asserting that none appeared.
        Stand.settle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a first probe that cannot reach the server is tried again once it is back
        int port = java.net.URI.create(server.getUrl()).getPort();
        server.stop();
        // Both flags are reset so the failing probe starts from the unchecked, unavailable state.
        PRActivity.setServerAvailable(false);
        PRActivity.setWasServerChecked(false);
        Robolectric.buildActivity(AboutPage.class).setup();
        // Gives the failing probe 500 ms before the server comes back on the same port, so the
        // app's URL still works.
        Stand.settle(500);
        server = StubServer.start(port);
        Robolectric.buildActivity(AboutPage.class).setup();
        AppSteps.idleUntil(() -> PRActivity.getWasServerChecked() && PRActivity.isServerAvailable());
        assertTrue(PRActivity.isServerAvailable());
        ShadowAlertDialog.reset();

        // With no active network, the next page's check shows the network problem message.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AboutPage.class).setup();
        AppSteps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(page.getString(R.string.network_problem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
