/*
 * Exercises the product pages that read from and write to the server: reviews, recommendation
 * reasons, pros and cons, checklist, price alert and feedback. Pages are either built directly
 * with a Product extra from withProduct or reached through ProductPage's options menu via
 * fromProductPage. Because lists are filled after a page starts, each check first waits for the
 * adapter and then inflates rows with rowText. A write is confirmed either by the request recorded
 * on the server or by opening a fresh page instance and reading the value back.
 */
package com.TalsaRa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TalsaRa.AppSteps;
import com.TalsaRa.Pages.AddReview;
import com.TalsaRa.Pages.ChecklistPage;
import com.TalsaRa.Pages.FeedbackPage;
import com.TalsaRa.Pages.PriceAlertPage;
import com.TalsaRa.R;
import com.TalsaRa.classes.Feedback;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.view.product.aspects.ProsConsPage;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.product.recommendation.RecommendationPage;
import com.TalsaRa.view.product.reviews.ReviewsPage;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StubServer;

/** Product pages that read from and write to the app's own service, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductServicePagesTest {

    /**
     * Shared by the whole class; started once before the first test and stopped after the last.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppSteps.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Intent withProduct(long id, String name) {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        // Image URLs point at the server so image loads go there too.
        product.setImageURL(server.getUrl() + "/img/p" + id + ".png");
        return new Intent().putExtra("Product", product);
    }

    /** Opens a page from the options menu of the product's page. */
    static <T extends Activity> T fromProductPage(long id, String name, int label, Class<T> page) {
        // Sets up a ProductPage for the product, then hands it, the menu label's string id and the
        // expected page class to AppSteps.openFromMenu.
        return AppSteps.openFromMenu(Robolectric.buildActivity(ProductPage.class, withProduct(id, name)).setup().get(), label, page);
    }

    static String rowText(ListView list, int position, int viewId) {
        // A null convertView makes the adapter inflate a new row, so the text comes from the data
        // at that position and not from a recycled view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void reviewsListThenAnAddedReviewShowsFirst() {
        ActivityController<ReviewsPage> controller = Robolectric.buildActivity(ReviewsPage.class, withProduct(1001, "Norvale X5")).setup();
        ReviewsPage page = controller.get();
        ListView list = page.findViewById(R.id.ReviewList);
        AppSteps.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        page.findViewById(R.id.HeaderAddButton).performClick();
        // The form is built from the intent the reviews page started, so it gets the same extras
        // as a real launch.
        AddReview form = Robolectric.buildActivity(AddReview.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((RatingBar) form.findViewById(R.id.ratingStars)).setRating(4);
        form.findViewById(R.id.btnSaveReview).performClick(); // rated but no title: refused
        assertEquals(form.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.txtTitle)).setText("Great battery");
        ((EditText) form.findViewById(R.id.txtContent)).setText("Lasts two days");
        form.findViewById(R.id.btnSaveReview).performClick();
        // With the rating, title and content filled in, saving closes the form and one
        // SubmitReview request reaches the server.
        assertTrue(form.isFinishing());
        AppSteps.idleUntil(() -> Stand.posted(server, "SubmitReview").size() == 1);

        // Pausing and resuming makes the reviews page reload, and the new review is expected at
        // position 0 of 3 rows.
        controller.pause().resume();
        AppSteps.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Great battery", rowText(list, 0, R.id.ReviewTitle));
        assertEquals("Lasts two days", rowText(list, 0, R.id.ReviewContent));
        // Rating 4 round-trips as 4f; the delta of 0 requires an exact match.
        assertEquals(4f, ((RatingBar) list.getAdapter().getView(0, null, list).findViewById(R.id.ReviewBars)).getRating(), 0);
    }

    @Test
    public void recommendationReasonsLeadWithTheShoppingProfileReasonWhenNoneIsTicked() {
        RecommendationPage page = Robolectric.buildActivity(RecommendationPage.class, withProduct(1001, "Norvale X5")).setup().get();
        ListView list = page.findViewById(R.id.RecommendationsList);
        AppSteps.idleUntil(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount()); // the profile reason and 3 typed reasons; the untyped one is dropped
        // The leading row carries the no-shopping-profile title, the reason ConsumerUpdatesTest
        // expects to vanish once a profile is ticked.
        assertEquals(page.getString(R.string.recom_no_shopping_profile_title), rowText(list, 0, R.id.reasonName));
    }

    @Test
    public void prosConsListFiltersProsAndCons() {
        // Only created, not started or resumed, so the Cons choice is made before the aspects have
        // loaded.
        ProsConsPage early = Robolectric.buildActivity(ProsConsPage.class, withProduct(1001, "Norvale X5")).create().get();
        early.findViewById(R.id.btnCons).performClick(); // picked before the aspects arrive
        ListView earlyList = early.findViewById(R.id.ProConsList);
        AppSteps.idleUntil(() -> earlyList.getAdapter() != null);
        // The early choice survives the load, so only the 1 con is shown.
        assertEquals(1, earlyList.getAdapter().getCount());

        ProsConsPage page = Robolectric.buildActivity(ProsConsPage.class, withProduct(1001, "Norvale X5")).setup().get();
        ListView list = page.findViewById(R.id.ProConsList);
        AppSteps.idleUntil(() -> list.getAdapter() != null);
        // Unfiltered, the product has 3 aspects: 2 pros plus 1 con.
        assertEquals(3, list.getAdapter().getCount());
        page.findViewById(R.id.btnPros).performClick();
        assertEquals(2, list.getAdapter().getCount());
        page.findViewById(R.id.btnCons).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Noisy in low light", rowText(list, 0, R.id.proconContent));
    }

    @Test
    public void checklistTicksAreKept() {
        ChecklistPage page = fromProductPage(1001, "Norvale X5", R.string.checklist_title, ChecklistPage.class);
        ListView list = page.findViewById(R.id.lbChecklist);
        AppSteps.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Check the warranty length", rowText(list, 0, R.id.checklistContent));
        // Ticks row 1 by clicking a freshly inflated row view.
        list.getAdapter().getView(1, null, list).performClick();

        // A new ProductPage and ChecklistPage are built, so a ticked row here shows the tick was
        // stored beyond the first page.
        ChecklistPage again = fromProductPage(1001, "Norvale X5", R.string.checklist_title, ChecklistPage.class);
        ListView list2 = again.findViewById(R.id.lbChecklist);
        AppSteps.idleUntil(() -> list2.getAdapter() != null);
        View row = list2.getAdapter().getView(1, null, list2);
        assertTrue(((FlipImageView) row.findViewById(R.id.chbCheckStatus)).isFlipped());
        assertFalse(((FlipImageView) list2.getAdapter().getView(0, null, list2).findViewById(R.id.chbCheckStatus)).isFlipped());
    }

    @Test
    public void priceAlertAndReminderAreSavedAndReadBack() {
        PriceAlertPage page = fromProductPage(1002, "Kestrel Lite", R.string.price_alert_title, PriceAlertPage.class);
        // Waits for the alert view to show; its price field is then empty because nothing has been
        // saved for product 1002 yet in this class.
        AppSteps.idleUntil(() -> page.findViewById(R.id.viewAlert).getVisibility() == View.VISIBLE);
        assertEquals("", ((EditText) page.findViewById(R.id.txtContent)).getText().toString());
        assertFalse(Stand.posted(server, "GetPriceAlert").get(0).has("Password")); // only in the User-Pass header
        assertFalse(Stand.posted(server, "GetProductReminder").get(0).has("Password"));
        Calendar next = Calendar.getInstance();
        // Two months ahead keeps the chosen date in the future whatever day the test runs, and the
        // day is then set to 12.
        next.add(Calendar.MONTH, 2);
        ((EditText) page.findViewById(R.id.txtContent)).setText("199.5");
        ((DatePicker) page.findViewById(R.id.dtAlert)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 12);
        page.findViewById(R.id.btnSaveAlert).performClick();
        assertTrue(page.isFinishing());
        // The save is recorded as one AddProductReminder request.
        AppSteps.idleUntil(() -> Stand.posted(server, "AddProductReminder").size() == 1);

        PriceAlertPage again = fromProductPage(1002, "Kestrel Lite", R.string.price_alert_title, PriceAlertPage.class);
        EditText price = again.findViewById(R.id.txtContent);
        AppSteps.idleUntil(() -> price.getText().length() > 0);
        // A fresh page reads back the saved price and the month and day; the year is not compared.
        assertEquals("199.5", price.getText().toString());
        DatePicker date = again.findViewById(R.id.dtAlert);
        assertEquals(next.get(Calendar.MONTH), date.getMonth());
        assertEquals(12, date.getDayOfMonth());
    }

    @Test
    public void productFeedbackPageListsTheFeedbackItIsGivenAndStartsEmptyForAProductId() {
        ArrayList<Feedback> given = new ArrayList<>();
        given.add(new Feedback(7, "", "Works with my carrier", "Rami", 3, "03/01/2025 10:00"));
        given.add(new Feedback(7, "", "Battery could be better", "Lena", 5, "03/02/2025 11:00"));
        // Feedbacks, LikeCount and ProductID come in the intent, so the list is filled at once and
        // no wait is needed.
        FeedbackPage page = Robolectric.buildActivity(FeedbackPage.class, new Intent().putExtra("ProductID", 1001L)
                .putExtra("LikeCount", 4).putParcelableArrayListExtra("Feedbacks", given)).setup().get();
        ListView list = page.findViewById(R.id.FeedbackList);
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the given order, so position 1 is the second feedback.
        assertEquals("Lena", rowText(list, 1, R.id.lblUserName));
        // The label is built from LikeCount 4.
        assertEquals("FEEDBACK (4 LIKES)", ((TextView) page.findViewById(R.id.ScreenLabel)).getText().toString());

        // With only FeedbackProductID the page fills the list later, hence the wait, and this
        // product yields no feedback.
        FeedbackPage byId = Robolectric.buildActivity(FeedbackPage.class, new Intent().putExtra("FeedbackProductID", 1001L)).setup().get();
        ListView empty = byId.findViewById(R.id.FeedbackList);
        AppSteps.idleUntil(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getCount());
    }
}
