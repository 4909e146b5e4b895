/*
 * Checks the deals pages against the StubServer, which this class starts and stops for the whole
 * class. The online test follows vendor groups to their deals, then to the vendor site, and reads
 * the visit the app posted back to the server through posted. The local deals tests supply a
 * location fix, or none, and call Deal.GetLocalDeals directly to check filtering by distance. A
 * parcel round trip checks the two Parcelable types pages are opened with. ForumTest reuses the
 * static server, posted, shown and text helpers, so this class owns the server that both classes
 * talk to.
 */
package com.TalsaRa.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.AppSteps;
import com.TalsaRa.R;
import com.TalsaRa.Pages.DealsPage;
import com.TalsaRa.Pages.VendorDealsPage;
import com.TalsaRa.Pages.ViewSite;
import com.TalsaRa.classes.CommunityQuestion;
import com.TalsaRa.classes.Deal;
import com.TalsaRa.classes.GroupedVendorDeals;
import com.TalsaRa.view.main.MainMenu;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Static and shared with ForumTest, whose class hooks call startServer and stopServer here.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppSteps.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The write requests the stand-in stored for the method. */
    static JsonNode posted(String method) {
        // Returns the JSON of the write requests the server stored for the named method; tests
        // read the count with size and entries with get.
        return AppSteps.posted(server, method);
    }

    static ListAdapter shown(ListView list) {
        // Waits for at least one adapter row but asserts nothing itself; callers check the counts
        // they expect.
        AppSteps.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void vendorDealsOpenTheSiteAndRecordTheVisit() throws Exception {
        // openFromMenu finds the menu entry by its title resource and returns the page that entry
        // starts.
        DealsPage deals = AppSteps.openFromMenu(Robolectric.buildActivity(MainMenu.class).setup().get(), R.string.deals_title, DealsPage.class);
        ListView vendors = deals.findViewById(R.id.OnlineDealsList);
        ListAdapter groups = shown(vendors);
        assertEquals(3, groups.getCount()); // ShopMart, MegaBuy and Outlet Hub deal in country 222
        View row = groups.getView(0, null, vendors);
        assertEquals("ShopMart", text(row, R.id.resultName));
        // Tapping a vendor group starts VendorDealsPage; its intent is used below to build that
        // page.
        row.performClick();
        Intent open = shadowOf(deals).getNextStartedActivity();
        assertEquals(VendorDealsPage.class.getName(), open.getComponent().getClassName());

        VendorDealsPage page = Robolectric.buildActivity(VendorDealsPage.class, open).setup().get();
        ListView list = page.findViewById(R.id.OnlineDealsList);
        ListAdapter dealRows = shown(list);
        assertEquals(2, dealRows.getCount());
        View deal = dealRows.getView(1, null, list);
        assertEquals("@ Coffee Week", text(deal, R.id.dealTitle));
        // The second deal's markdown is shown as a percent off.
        assertEquals("15% OFF", text(deal, R.id.markDown));
        deal.performClick();
        Intent site = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewSite.class.getName(), site.getComponent().getClassName());
        // The deal tap starts ViewSite with the deal's URL in the ProductURL extra.
        assertEquals(server.getUrl() + "/site/deal/502", site.getStringExtra("ProductURL"));
        // The visit is posted asynchronously, so the test waits for the stored request before
        // reading DealID, sent as the text "502".
        AppSteps.idleUntil(() -> posted("AddConsumerDealVisit").size() > 0);
        assertEquals("502", posted("AddConsumerDealVisit").get(0).path("DealID").asText());
    }

    @Test
    public void localDealsNearTheLastKnownLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and a last known fix is set before the page opens,
        // so the local search has a position to measure from.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        DealsPage deals = AppSteps.openFromMenu(Robolectric.buildActivity(MainMenu.class).setup().get(), R.string.deals_title, DealsPage.class);
        ListView local = deals.findViewById(R.id.LocalDealsList);
        // Local deals load only after their tab button is tapped.
        deals.findViewById(R.id.btnLocalDeals).performClick();
        ListAdapter rows = shown(local);
        assertEquals(2, rows.getCount()); // the car wash and the yoga studio are too far
        View row = rows.getView(0, null, local);
        assertEquals("Two Pizzas For The Price Of One At Luigi's", text(row, R.id.dealTitle));
        // Local rows respond to the list's item click, unlike vendor rows above, which were tapped
        // with performClick.
        local.performItemClick(row, 0, 0);
        Intent site = shadowOf(deals).getNextStartedActivity();
        assertEquals(server.getUrl() + "/site/local/901", site.getStringExtra("ProductURL"));
        Location away = new Location(LocationManager.NETWORK_PROVIDER);
        away.setLatitude(34.0522);
        away.setLongitude(-118.2437);
        assertEquals(1, Deal.GetLocalDeals(away).size()); // after a move: the yoga studio there, not the deals cached here
    }

    @Test
    public void aVendorWithNoDealsInTheCountryShowsAnEmptyList() {
        // Built in the test and passed as the GroupedVendorDeals extra, which skips the vendor
        // list.
        GroupedVendorDeals corner = new GroupedVendorDeals(3L, "Corner Electronics", 1);
        VendorDealsPage page = Robolectric.buildActivity(VendorDealsPage.class, new Intent().putExtra("GroupedVendorDeals", corner)).setup().get();
        ListView list = page.findViewById(R.id.OnlineDealsList);
        AppSteps.idleUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        // The vendor name is shown upper-cased in the screen label.
        assertEquals("CORNER ELECTRONICS", ((TextView) page.findViewById(R.id.ScreenLabel)).getText().toString());
        // The progress bar is hidden even when the load returns no deals.
        assertEquals(View.GONE, page.findViewById(R.id.prgProgressBar).getVisibility());
    }

    @Test
    public void withoutAUsableFixLocalDealsCoverTheWholeArea() {
        // No location at all returns every local deal, four of them.
        assertEquals(4, Deal.GetLocalDeals(null).size());
        assertEquals(4, Deal.GetLocalDeals(new Location(LocationManager.NETWORK_PROVIDER)).size()); // 0,0 is no fix
    }

    @Test
    public void vendorsAndQuestionsSurviveTheParcelsPagesAreOpenedWith() {
        // Both objects are written to one parcel in turn, and must be read back in the same order
        // after the position is reset to 0.
        Parcel p = Parcel.obtain();
        new GroupedVendorDeals(2L, "MegaBuy", 1).writeToParcel(p, 0);
        new CommunityQuestion(302L, "Screen size", "dana.p", "Is 13 inch enough?", "02/20/2025", 4, 3, 2).writeToParcel(p, 0);
        p.setDataPosition(0);
        GroupedVendorDeals vendor = GroupedVendorDeals.CREATOR.createFromParcel(p);
        assertEquals("MegaBuy", vendor.getVendorName());
        assertEquals(2, vendor.getVendorID());
        CommunityQuestion q = CommunityQuestion.CREATOR.createFromParcel(p);
        assertEquals(302, q.getId());
        assertEquals("Is 13 inch enough?", q.getContent());
        assertEquals(4, q.getCommentCount());
        assertEquals(2, q.getLevel());
        // The last-activity text comes back exactly as written.
        assertEquals("02/20/2025", q.getLastActivity());
    }
}
