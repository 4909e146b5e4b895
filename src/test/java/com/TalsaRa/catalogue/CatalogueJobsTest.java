/*
 * Runs the catalogue screens end to end under Robolectric: each test starts an activity, acts on
 * its views, and follows each started intent with the open helper that CatalogueSteps provides.
 * CatalogueSteps also starts the StubServer once per class. Asynchronous loads are waited out with
 * await and rows, which pump the main looper until a condition holds and fail if it never does.
 * State the app keeps on the device is read back through the app's own data adapters: search
 * history, social feedback, wishlist products and wishlist offers. Prices are checked after the
 * user's currency id has been stored in the "PR" shared preferences.
 */
package com.TalsaRa.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.TalsaRa.Pages.DescriptionPage;
import com.TalsaRa.Pages.ViewSite;
import com.TalsaRa.R;
import com.TalsaRa.classes.ProductSocialFeedbackDataAdapter;
import com.TalsaRa.classes.SearchHistoryDataAdapter;
import com.TalsaRa.classes.WishlistOfferDataAdapter;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.SocialFeedbackEnum;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.model.user.User;
import com.TalsaRa.model.wishlist.WishlistDataAdapter;
import com.TalsaRa.view.categories.BrowseProductsByCategoryActivity;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.product.prices.ComparePricesPage;
import com.TalsaRa.view.product.reviews.ViewReviews;
import com.TalsaRa.view.product.search.SearchResultsPage;
import com.TalsaRa.view.widget.PrNetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The catalogue jobs of the app, each from its entry page against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest extends CatalogueSteps {

    /**
     * Casts the view found under the id to TextView, so an id naming another widget kind throws
     * ClassCastException and an absent id throws NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Main menu search: history and catalogue suggestions while typing, results with image and name, empty state. */
    @Test
    public void searchByText() {
        // History is written before the menu is built, so typing "spea" below can match this
        // stored entry as well as catalogue names.
        new SearchHistoryDataAdapter(new WeakReference<>(org.robolectric.RuntimeEnvironment.getApplication())).InsertSearch("speaker");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        AutoCompleteTextView box = menu.findViewById(R.id.mainMenuSearchTxt);
        box.setText("spea");
        ListAdapter suggestions = box.getAdapter();
        // Suggestions are filtered asynchronously, so the count is awaited: 3 means the one
        // history entry plus the two catalogue names asserted next.
        await(() -> suggestions.getCount() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) shown.add((String) suggestions.getItem(i));
        // The order shows history entries coming before catalogue names.
        assertEquals(List.of("speaker", "Sonara Boom Bluetooth Speaker", "Orbitek Pocket Speaker Mini"), shown);

        box.setText("speaker");
        // The search icon starts SearchResultsPage with the typed keyword; open fails unless the
        // next started intent targets that class.
        menu.findViewById(R.id.imgSearch).performClick();
        SearchResultsPage results = open(menu, SearchResultsPage.class);
        ListView list = rows(results, R.id.ResultProductList);
        assertEquals(2, list.getAdapter().getCount());
        // Reads the first laid-out child; rows has already waited for the list to be visible with
        // at least one adapter row.
        View row = list.getChildAt(0);
        assertEquals("Sonara Boom Bluetooth Speaker", text(row, R.id.resultName));
        PrNetworkImageView image = row.findViewById(R.id.itemImage);
        // The image URL is the server URL plus the image path of product 1005.
        assertEquals(url() + "/img/p1005.png", image.getImageURL());
        await(() -> image.getDrawable() instanceof BitmapDrawable); // loaded from the stand-in, not the placeholder shape

        ((TextView) results.findViewById(R.id.txtSearch)).setText("zeppelin");
        // A keyword with no match is searched from the results page itself, which should switch to
        // the empty state, not start a new page.
        results.findViewById(R.id.btnSearch).performClick();
        await(() -> results.findViewById(R.id.NoSearchResults).getVisibility() == View.VISIBLE);
        assertEquals(results.getString(R.string.no_results_found), text(results.getWindow().getDecorView(), R.id.noSearchResultTxt));
        // The list is hidden in the empty state, so only the message is left on screen.
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Results within a category, refined by unchecking that category in the filter panel. */
    @Test
    public void refineByCategory() {
        // The category is built in the test and passed as CategoryInitParam, so the page opens
        // already searching inside it; HeaderParam is the title.
        ProductCategory speakers = new ProductCategory();
        speakers.setId(132);
        speakers.setName("Speakers");
        SearchResultsPage page = Robolectric.buildActivity(SearchResultsPage.class,
                new Intent().putExtra("CategoryInitParam", speakers).putExtra("HeaderParam", "Speakers")).setup().get();
        assertEquals(2, rows(page, R.id.ResultProductList).getAdapter().getCount());

        ((TextView) page.findViewById(R.id.txtSearch)).setText("Sonara");
        page.findViewById(R.id.btnSearch).performClick();
        // The keyword search runs inside the category, so only one of the two speakers remains; it
        // is awaited because the search is asynchronous.
        await(() -> ((ListView) page.findViewById(R.id.ResultProductList)).getAdapter().getCount() == 1);
        // The filter button is expected to be visible once a keyword search has run inside the
        // category.
        assertEquals(View.VISIBLE, page.findViewById(R.id.filterSearchBtn).getVisibility());

        page.findViewById(R.id.filterSearchBtn).performClick();
        page.findViewById(R.id.filterSearchByCategoryLayout).performClick();
        ListView categories = page.findViewById(R.id.filterSearchByCategoryOptionsList);
        // The category section lists one option, the browsed category.
        assertEquals(1, categories.getAdapter().getCount());
        // Tapping the option toggles it; isFlipped false below means it is now unchecked.
        View option = click(categories, 0);
        assertFalse(((com.TalsaRa.classes.FlipImageView) option.findViewById(R.id.chbCategory)).isFlipped());
        page.findViewById(R.id.filterSearchRefineBtn).performClick();
        ListView list = page.findViewById(R.id.ResultProductList);
        // Refining without the category searches "Sonara" across the catalogue, which brings back
        // two products.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        // A headphone product comes first, which shows the search is no longer limited to
        // Speakers.
        assertEquals("Sonara Quiet Wireless Headphones", ((Product) list.getAdapter().getItem(0)).getName());

        page.findViewById(R.id.filterSearchBtn).performClick(); // checked again, the search is back within Speakers
        // A second tap on the same option flips the check back on.
        assertTrue(((com.TalsaRa.classes.FlipImageView) click(categories, 0).findViewById(R.id.chbCategory)).isFlipped());
        page.findViewById(R.id.filterSearchRefineBtn).performClick();
        // With the category checked again, the result drops back to the single speaker.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
    }

    /** Category tree from the root down to a leaf, which opens a search in it. */
    @Test
    public void browseCategoriesToALeaf() {
        // Without a ParentId extra the page shows the top of the tree, three categories.
        BrowseProductsByCategoryActivity root = Robolectric.buildActivity(BrowseProductsByCategoryActivity.class).setup().get();
        ListView list = rows(root, R.id.productCategoryList);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row from the adapter, independent of
        // which children are laid out.
        assertEquals("Electronics", text(list.getAdapter().getView(0, null, list), R.id.productCategoryNameLbl));
        click(list, 0);
        // Tapping a category that has children starts another BrowseProductsByCategoryActivity for
        // that category.
        BrowseProductsByCategoryActivity electronics = open(root, BrowseProductsByCategoryActivity.class);
        ListView sub = rows(electronics, R.id.productCategoryList);
        assertEquals("Audio", text(click(sub, 2), R.id.productCategoryNameLbl));
        BrowseProductsByCategoryActivity audio = open(electronics, BrowseProductsByCategoryActivity.class);
        ListView leaves = rows(audio, R.id.productCategoryList);
        // Speakers is a leaf, so the tap below starts a SearchResultsPage rather than a further
        // browse page.
        assertEquals("Speakers", text(click(leaves, 1), R.id.productCategoryNameLbl));

        SearchResultsPage results = open(audio, SearchResultsPage.class);
        ListView found = rows(results, R.id.ResultProductList);
        assertEquals(2, found.getAdapter().getCount());
        // The search inside the leaf finds both speakers; the second has id 1011.
        assertEquals(1011, ((Product) found.getAdapter().getItem(1)).getId());
    }

    /**
     * Opens search results for the keyword through the SearchResultsKeyword extra, taps the first
     * row and returns the ProductPage it starts; rows fails if the keyword finds nothing.
     */
    private ProductPage productPage(String keyword) {
        SearchResultsPage results = Robolectric.buildActivity(SearchResultsPage.class,
                new Intent().putExtra("SearchResultsKeyword", keyword)).setup().get();
        rows(results, R.id.ResultProductList).getChildAt(0).performClick();
        return open(results, ProductPage.class);
    }

    /** Product page from a search: name, image, price in the chosen currency, feelings kept, wishlist toggled. */
    @Test
    public void productPage() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The currency id is stored before the page is built, and the price assertion below
        // expects a euro sign.
        User.currentUser().setCurrencyID(5, app.getSharedPreferences("PR", Context.MODE_PRIVATE));
        ProductPage page = productPage("Boom");
        View window = page.getWindow().getDecorView();
        assertEquals("Sonara Boom Bluetooth Speaker", text(window, R.id.ProductDescription));
        assertEquals(url() + "/img/p1005.png", ((PrNetworkImageView) page.findViewById(R.id.ProductImage)).getImageURL());
        assertEquals("Estimated price: €74.5", text(window, R.id.txtPrices));

        page.findViewById(R.id.btnWant).performClick();
        // Tapping Want stores the feeling for product 1005 locally; the adapter reads back the id
        // of SocialFeedbackEnum.Want.
        assertEquals(SocialFeedbackEnum.Want.getId(), new ProductSocialFeedbackDataAdapter(new WeakReference<>(page)).GetProductFeedback(1005));
        WishlistDataAdapter wishlist = new WishlistDataAdapter(new WeakReference<>(page));
        page.findViewById(R.id.HeaderFavButton).performClick();
        // The adapter is opened before the first query and kept open, so the second check reuses
        // it; it is closed at the end.
        assertTrue(wishlist.open().isProductMarked(1005));
        page.findViewById(R.id.HeaderFavButton).performClick();
        // A second tap on the header heart removes the mark the first tap set.
        assertFalse(wishlist.isProductMarked(1005));
        wishlist.close();
    }

    /** Online prices of the product, a vendor opened in ViewSite and its offer saved. */
    @Test
    public void comparePricesAndSaveOffer() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Another currency id, under which the vendor price below is expected with a pound sign.
        User.currentUser().setCurrencyID(3, app.getSharedPreferences("PR", Context.MODE_PRIVATE));
        ProductPage product = productPage("Boom");
        product.findViewById(R.id.btnEstimatedPrices).performClick();
        ComparePricesPage prices = open(product, ComparePricesPage.class);
        ListView list = rows(prices, R.id.PricesList);
        // The page lists two online prices for product 1005.
        assertEquals(2, list.getAdapter().getCount());
        // Tapping the first vendor both returns its row for the checks and starts ViewSite, which
        // open picks up below.
        View row = click(list, 0);
        assertEquals("MegaBuy", text(row, R.id.VendorName));
        assertEquals("£79.99", text(row, R.id.ProductPrice));

        ViewSite site = open(prices, ViewSite.class);
        String offer = url() + "/site/offer/2/1005";
        // The WebView shadow reports the last URL it was asked to load, which should be this
        // vendor's offer for the product.
        assertEquals(offer, shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
        // The header heart on ViewSite saves the loaded URL as a wishlist offer, looked up below
        // by that URL.
        site.findViewById(R.id.HeaderFavButton).performClick();
        WishlistOfferDataAdapter offers = new WishlistOfferDataAdapter(new WeakReference<>(site));
        assertTrue(offers.open().isOfferMarked(offer));
        offers.close();
    }

    /** Description with specifications, and the web reviews page. */
    @Test
    public void descriptionAndWebReviews() {
        // This keyword leads to product 1003, the id in the reviews URL below.
        ProductPage product = productPage("Orbitek Air");
        product.findViewById(R.id.btnDescription).performClick();
        DescriptionPage description = open(product, DescriptionPage.class);
        LinearLayout specs = description.findViewById(R.id.lstSpecifications);
        // Specifications are added asynchronously as child views, so the test waits for at least
        // one.
        await(() -> specs.getChildCount() > 0);
        assertTrue(text(description.getWindow().getDecorView(), R.id.txtProductDescriptionLong).length() > 10);
        assertEquals(View.VISIBLE, description.findViewById(R.id.lblSpecTitle).getVisibility());
        // Each spec row carries its name in txtName; the first is "Memory".
        assertEquals("Memory", text(specs.getChildAt(0), R.id.txtName));

        // The review button shows for this product, while the product built without data in
        // CatalogueRulesTest hides it.
        assertEquals(View.VISIBLE, product.findViewById(R.id.btnReview).getVisibility());
        product.findViewById(R.id.btnReview).performClick();
        ViewReviews reviews = open(product, ViewReviews.class);
        // The reviews page loads the server's reviews path for product 1003 into its WebView.
        assertEquals(url() + "/site/reviews/1003", shadowOf((WebView) reviews.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
