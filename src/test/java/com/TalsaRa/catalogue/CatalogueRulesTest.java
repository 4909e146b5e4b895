/*
 * Checks the rules behind the catalogue screens one at a time: the search cache key and lifetime,
 * how suggestions merge history with the catalogue, filter reset and refine with and without a
 * keyword, empty and blank states, leaf and unknown categories, product name cleanup, and a
 * product page for a product with little data. Most tests build one activity directly with extras
 * rather than walking there from the menu. The search helper calls the API client directly and
 * records whether the callback ran before searchForProducts returned; the cache tests rest on
 * that. Server answers come from the StubServer started by CatalogueSteps.
 */
package com.TalsaRa.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.Pages.DescriptionPage;
import com.TalsaRa.R;
import com.TalsaRa.bl.api.client.api.ShoppingComApiClient;
import com.TalsaRa.classes.FlipImageView;
import com.TalsaRa.classes.ProductSocialFeedbackDataAdapter;
import com.TalsaRa.classes.SearchHistoryDataAdapter;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.search.ProductSearchResult;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.TalsaRa.view.categories.BrowseProductsByCategoryActivity;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.product.search.SearchResultsPage;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules, branches and error paths the catalogue jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest extends CatalogueSteps {

    /** Runs a search and tells whether the answer came at once (from the cache) and what it was. */
    private static ProductSearchResult search(String keyword, ProductCategory category, boolean[] atOnce) {
        // A cached answer is expected to call back inside searchForProducts itself. So answered is
        // read into atOnce right after the call, and only then is the looper pumped until a
        // network answer, if any, arrives.
        AtomicReference<ProductSearchResult> got = new AtomicReference<>();
        boolean[] answered = {false};
        ShoppingComApiClient.getClient().searchForProducts(keyword, category, r -> { got.set(r); answered[0] = true; }, null, "test");
        atOnce[0] = answered[0];
        await(() -> answered[0]);
        return got.get();
    }

    @Test
    public void searchCacheAnswersRepeatsAtOnceKeyedByKeywordAndCategoryUntilCleared() {
        // Cleared first so results cached by earlier tests cannot answer this search at once.
        ShoppingComApiClient.getClient().clearCache();
        boolean[] atOnce = {false};
        ProductSearchResult first = search("Orbitek", null, atOnce);
        // A first search must go to the server, so its callback cannot have run before the call
        // returned.
        assertFalse(atOnce[0]);
        assertEquals(2, first.getProducts().size());
        ProductSearchResult again = search("Orbitek", null, atOnce);
        // The repeat returns the very same object (==) and answers at once, so it came from the
        // cache.
        assertTrue(again == first && atOnce[0]);

        ProductCategory speakers = new ProductCategory();
        speakers.setId(132);
        // The same keyword with a category is a different cache key, so it goes to the server
        // again.
        ProductSearchResult inCategory = search("Orbitek", speakers, atOnce);
        assertFalse(atOnce[0]);
        assertEquals(1, inCategory.getProducts().size());
        // The category list of the result holds the searched category, compared with equals.
        assertTrue(inCategory.getCategories().contains(speakers));

        // nothing found: null, not cached, so asked again
        assertNull(search("zeppelin", null, atOnce));
        // The repeat's result is ignored; only whether it answered at once matters.
        search("zeppelin", null, atOnce);
        assertFalse(atOnce[0]);

        ShoppingComApiClient.getClient().clearCache();
        // After clearing, a search that was cached before has to ask the server again.
        assertNotNull(search("Orbitek", null, atOnce));
        assertFalse(atOnce[0]);
    }

    @Test
    public void suggestionsPutMatchingHistoryFirstCaseSensitiveAndDropNamesHistoryHolds() {
        SearchHistoryDataAdapter history = new SearchHistoryDataAdapter(new WeakReference<>(RuntimeEnvironment.getApplication()));
        history.InsertSearch("Sonara Boom Bluetooth Speaker");
        // A lower-case history entry that typing "Sonara" should not match, because matching is
        // case sensitive.
        history.InsertSearch("sonara speaker");
        SearchResultsPage page = Robolectric.buildActivity(SearchResultsPage.class).setup().get();
        AutoCompleteTextView box = page.findViewById(R.id.txtSearch);
        box.setText("Sonara");
        // Two rows are expected: the matching history entry, then the one catalogue name that
        // history does not already hold.
        await(() -> box.getAdapter().getCount() == 2);
        ListAdapter rows = box.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("Sonara Boom Bluetooth Speaker", rows.getItem(0));
        // The suggest icon shows on history rows and is hidden on catalogue rows; a new ListView
        // only serves as the parent for getView.
        assertEquals(View.VISIBLE, rows.getView(0, null, new ListView(page)).findViewById(R.id.autSuggestIcon).getVisibility());
        assertEquals("Sonara Quiet Wireless Headphones", rows.getItem(1));
        assertEquals(View.GONE, rows.getView(1, null, new ListView(page)).findViewById(R.id.autSuggestIcon).getVisibility());
    }

    /**
     * Opens results inside the Speakers category and waits for the first rows, so later searches
     * start from a loaded page.
     */
    private static SearchResultsPage inSpeakers() {
        ProductCategory speakers = new ProductCategory();
        speakers.setId(132);
        speakers.setName("Speakers");
        SearchResultsPage page = Robolectric.buildActivity(SearchResultsPage.class,
                new Intent().putExtra("CategoryInitParam", speakers).putExtra("HeaderParam", "Speakers")).setup().get();
        rows(page, R.id.ResultProductList);
        return page;
    }

    /**
     * Counts rows only while the list is visible, so an adapter count behind a hidden list reads
     * as 0.
     */
    private static int shown(SearchResultsPage page) {
        ListView list = page.findViewById(R.id.ResultProductList);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
    }

    @Test
    public void filterResetKeepsTheBrowsedCategoryAndRefiningWithoutItNeedsAKeyword() {
        SearchResultsPage page = inSpeakers();
        ((TextView) page.findViewById(R.id.txtSearch)).setText("Sonara");
        page.findViewById(R.id.btnSearch).performClick();
        await(() -> shown(page) == 1);
        // Reset clears the filters but keeps the browsed category, so the keyword search stays at
        // one result.
        page.findViewById(R.id.filterSearchResetBtn).performClick();
        await(() -> shown(page) == 1);
        assertTrue(page.isSelected(com.TalsaRa.view.product.search.filter.SearchFilterTypeEnum.CATEGORY, 132));

        SearchResultsPage browsed = inSpeakers();
        browsed.findViewById(R.id.filterSearchBtn).performClick();
        browsed.findViewById(R.id.filterSearchByCategoryLayout).performClick();
        click(browsed.findViewById(R.id.filterSearchByCategoryOptionsList), 0);
        // Refining with the category unchecked and no keyword typed is refused with a toast, and
        // the two speakers stay listed.
        browsed.findViewById(R.id.filterSearchRefineBtn).performClick();
        assertEquals(browsed.getString(R.string.search_results_enter_keyword), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shown(browsed));
    }

    @Test
    public void blankKeywordPromptsAndNoMatchInACategoryStillOffersItsFilter() {
        // A keyword of only spaces counts as blank: the page shows the empty state with the search
        // prompt rather than running a search.
        SearchResultsPage blank = Robolectric.buildActivity(SearchResultsPage.class, new Intent().putExtra("SearchResultsKeyword", "  ")).setup().get();
        assertEquals(View.VISIBLE, blank.findViewById(R.id.NoSearchResults).getVisibility());
        assertEquals(blank.getString(R.string.search_phrase), ((TextView) blank.findViewById(R.id.noSearchResultTxt)).getText().toString());
        blank.findViewById(R.id.btnSearch).performClick();
        // Searching with the blank box again only shows the enter-keyword toast.
        assertEquals(blank.getString(R.string.search_results_enter_keyword), ShadowToast.getTextOfLatestToast());

        SearchResultsPage page = inSpeakers();
        assertEquals(View.VISIBLE, page.findViewById(R.id.filterSearchBtn).getVisibility());
        ((TextView) page.findViewById(R.id.txtSearch)).setText("zeppelin");
        page.findViewById(R.id.btnSearch).performClick();
        await(() -> page.findViewById(R.id.NoSearchResults).getVisibility() == View.VISIBLE);
        // Even with no match inside the category the filter button stays visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.filterSearchBtn).getVisibility()); // the category stays offered to widen the search
    }

    @Test
    public void leafOrUnknownCategoryShowsNoSubcategories() {
        // 132 is the Speakers leaf used above; 999 is a second id, and each is opened as the
        // ParentId of a browse page.
        for (long id : new long[] {132, 999}) {
            BrowseProductsByCategoryActivity page = Robolectric.buildActivity(BrowseProductsByCategoryActivity.class,
                    new Intent().putExtra("ParentId", id)).setup().get();
            // Loading is asynchronous, so the no-categories layout is awaited on each page in
            // turn.
            await(() -> page.findViewById(R.id.noCategoriesFoundLayout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, page.findViewById(R.id.productCategoryList).getVisibility());
        }
    }

    @Test
    public void productNamesDecodeTheServersEntitiesAndDropOtherMarks() {
        Product product = new Product();
        product.setName("Salt &amp; Pepper&#174; &apos;Duo&apos;%20%A3%24 5 <b>");
        // setName rewrites the raw name: apostrophe entities and percent escapes become
        // characters, the numeric entity is removed, and the angle brackets around b are removed.
        assertEquals("Salt % Pepper 'Duo' \u00a3$ 5 b", product.getName());
    }

    @Test
    public void productPageClearsARepeatedFeelingAndHidesWhatTheProductLacks() {
        // Built in the test with only an id, name and description, so the page has no price,
        // reviews or specifications to show.
        Product bare = new Product();
        bare.setId(1011);
        bare.setName("Orbitek Pocket Speaker Mini");
        bare.setDescription("Small speaker");
        ProductPage page = Robolectric.buildActivity(ProductPage.class, new Intent().putExtra("Product", bare)).setup().get();
        page.findViewById(R.id.btnLike).performClick();
        page.findViewById(R.id.btnLike).performClick();
        // A second Like tap clears the first, which leaves feedback 0 stored for the product.
        assertEquals(0, new ProductSocialFeedbackDataAdapter(new WeakReference<>(page)).GetProductFeedback(1011));
        // With no price the price text stays empty instead of showing a label.
        assertEquals("", ((TextView) page.findViewById(R.id.txtPrices)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.btnReview).getVisibility());
        assertFalse(((FlipImageView) page.findViewById(R.id.HeaderFavButton)).isFlipped());

        DescriptionPage description = Robolectric.buildActivity(DescriptionPage.class, new Intent().putExtra("Product", bare)).setup().get();
        // The spec title is hidden once loading finds no specifications, and no spec rows are
        // added.
        await(() -> description.findViewById(R.id.lblSpecTitle).getVisibility() == View.GONE);
        assertEquals(0, ((android.widget.LinearLayout) description.findViewById(R.id.lstSpecifications)).getChildCount());
    }
}
