/*
 * Checks that what the user sets on the shopping profile, settings, product and rating pages is
 * sent to the server and can be read back. Each test drives a page through its Robolectric
 * lifecycle and pauses or clicks to trigger the send. It then polls the requests recorded under an
 * operation name until one appears. One server serves the whole class, and withProduct points
 * product images at it so image loads go there too.
 */
package com.TalsaRa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;

import com.TalsaRa.AppSteps;
import com.TalsaRa.Pages.RatingPage;
import com.TalsaRa.Pages.ViewSite;
import com.TalsaRa.R;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.product.prices.ComparePricesPage;
import com.TalsaRa.view.product.recommendation.RecommendationPage;
import com.TalsaRa.view.settings.SettingPage;
import com.TalsaRa.view.settings.ShoppingPreferencesPage;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StubServer;

/** What the user sets about themselves reaches the app's service (the stand-in) and is read back. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerUpdatesTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppSteps.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Intent withProduct(long id) {
        Product product = new Product();
        product.setId(id);
        product.setName("Product " + id);
        product.setImageURL(server.getUrl() + "/img/p" + id + ".png");
        return new Intent().putExtra("Product", product);
    }

    @Test
    public void shoppingProfileTicksAreKeptAndSentOnPauseAndDropTheProfileReason() {
        ActivityController<ShoppingPreferencesPage> first = Robolectric.buildActivity(ShoppingPreferencesPage.class).setup();
        ListView list = first.get().findViewById(R.id.lbChecklist);
        AppSteps.idleUntil(() -> list.getAdapter() != null);
        // The adapter appears only after loading, hence the wait; the profile then offers 5
        // choices.
        assertEquals(5, list.getAdapter().getCount());
        first.pause(); // nothing ticked: nothing is sent
        // Gives any send from the empty pause 300 ms to arrive; the later check that exactly one
        // request was posted shows that none was.
        Stand.settle(300);
        first.resume();
        // Rows are clicked on fresh views from the adapter, ticking positions 0 and 2.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        first.pause().stop().destroy();
        AppSteps.idleUntil(() -> Stand.posted(server, "UpdateUserPreferences").size() > 0);
        JsonNode sent = Stand.posted(server, "UpdateUserPreferences");
        assertEquals(1, sent.size());
        // Ticked positions are sent as 1-based numbers joined by semicolons, so positions 0 and 2
        // give 1;3.
        assertEquals("1;3", sent.get(0).path("Preferences").asText());

        ShoppingPreferencesPage again = Robolectric.buildActivity(ShoppingPreferencesPage.class).setup().get();
        ListView list2 = again.findViewById(R.id.lbChecklist);
        AppSteps.idleUntil(() -> list2.getAdapter() != null);
        // A new page instance shows row 2 ticked and row 1 not, so the ticks outlived the
        // destroyed page.
        assertTrue(((FlipImageView) list2.getAdapter().getView(2, null, list2).findViewById(R.id.chbCheckStatus)).isFlipped());
        assertFalse(((FlipImageView) list2.getAdapter().getView(1, null, list2).findViewById(R.id.chbCheckStatus)).isFlipped());

        RecommendationPage reasons = Robolectric.buildActivity(RecommendationPage.class, withProduct(1001)).setup().get();
        ListView reasonList = reasons.findViewById(R.id.RecommendationsList);
        AppSteps.idleUntil(() -> reasonList.getAdapter() != null);
        // Compare ProductServicePagesTest, where a profile with nothing ticked yields 4 reasons
        // headed by the profile reason.
        assertEquals(3, reasonList.getAdapter().getCount()); // a profile is set up: no reason asks for one
    }

    @Test
    public void settingsSendTheUsersDetailsOnPause() {
        ActivityController<SettingPage> controller = Robolectric.buildActivity(SettingPage.class).setup();
        SettingPage page = controller.get();
        EditText name = page.findViewById(R.id.txtEditedUsername);
        name.setText("Dana");
        // Ends editing with the IME done action, as the keyboard would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((Gallery) page.findViewById(R.id.glAvatars)).performItemClick(null, 7, 7);
        // The pause is what sends the nickname and the avatar picked at gallery position 7.
        controller.pause();
        AppSteps.idleUntil(() -> Stand.posted(server, "UpdateConsumerPref").size() > 0);

        // The consumer is read back from the server, and its ImageID 7 matches the picked gallery
        // position.
        JsonNode consumer = Stand.get(server, "GetConsumerByUniqueID/?UniqueID=0&Password=");
        assertEquals(7, consumer.path("ImageID").asInt());
        assertEquals("Dana", Stand.posted(server, "UpdateConsumerPref").get(0).path("Nickname").asText());
    }

    @Test
    public void feelingRatingAndOfferClickAreSent() {
        ActivityController<ProductPage> product = Robolectric.buildActivity(ProductPage.class, withProduct(1002)).setup();
        // The like reaches the server after the pause, as SocialFeedback 3 for PRID 1002.
        product.get().findViewById(R.id.btnLike).performClick();
        product.pause();
        AppSteps.idleUntil(() -> Stand.posted(server, "AddSocialProductFeedback").size() > 0);
        assertEquals("1002", Stand.posted(server, "AddSocialProductFeedback").get(0).path("PRID").asText());
        assertEquals("3", Stand.posted(server, "AddSocialProductFeedback").get(0).path("SocialFeedback").asText());

        RatingPage rating = Robolectric.buildActivity(RatingPage.class).setup().get();
        ((RatingBar) rating.findViewById(R.id.ratingStars)).setRating(3);
        // Saving sends the star count as the Rate field, so 3 stars arrive as 3.
        rating.findViewById(R.id.btnSaveFeedback).performClick();
        AppSteps.idleUntil(() -> Stand.posted(server, "AddConsumerFeedback").size() > 0);
        assertEquals("3", Stand.posted(server, "AddConsumerFeedback").get(0).path("Rate").asText());

        ComparePricesPage prices = Robolectric.buildActivity(ComparePricesPage.class, withProduct(1002)).setup().get();
        ListView offers = prices.findViewById(R.id.PricesList);
        // Waits until offers are loaded, not just until the adapter exists, because row 0 must be
        // there to click.
        AppSteps.idleUntil(() -> offers.getAdapter() != null && offers.getAdapter().getCount() > 0);
        offers.performItemClick(offers.getAdapter().getView(0, null, offers), 0, 0);
        AppSteps.idleUntil(() -> Stand.posted(server, "AddConsumerProductStoreVisit").size() > 0);
        // Clicking an offer both records a store visit and opens ViewSite.
        assertEquals(ViewSite.class.getName(), AppSteps.nextPage(prices));
    }
}
