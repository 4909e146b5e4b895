/*
 * Tests the main menu page. A search text starts the search results page and is stored in the
 * search history, while a blank text starts nothing. Each tile opens its page, and a page's
 * options menu opens the others by item id. The camera feature, camera permission and free space
 * on the data partition are set first, because the page the scan tile opens depends on them.
 */
package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.TalsaRa.Pages.AboutPage;
import com.TalsaRa.Pages.BelriTraScanner;
import com.TalsaRa.classes.SearchHistoryDataAdapter;
import com.TalsaRa.view.categories.BrowseProductsByCategoryActivity;
import com.TalsaRa.view.feedback.FeedbackMainActivity;
import com.TalsaRa.view.main.MainMenu;
import com.TalsaRa.view.product.search.SearchResultsPage;
import com.TalsaRa.view.settings.SettingPage;
import com.TalsaRa.view.wishlist.WishlistPage;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachEntryOpensItsPage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // All 10000 blocks are free and available, which is enough for the scan tile to pick the
        // scanner page.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        ((TextView) menu.findViewById(R.id.mainMenuSearchTxt)).setText("camera");
        menu.findViewById(R.id.imgSearch).performClick();
        Intent search = shadowOf(menu).getNextStartedActivity();
        assertEquals(SearchResultsPage.class.getName(), search.getComponent().getClassName());
        assertEquals("camera", search.getStringExtra("SearchResultsKeyword"));
        // The history is read through a fresh adapter over the menu, so the text must have been
        // stored, not just held by the page.
        assertTrue(new SearchHistoryDataAdapter(new WeakReference<>(menu)).GetAllSearchTexts().contains("camera"));
        for (int i = 0; i < 2; i++) { // a text that the cleaning changes is kept once too
            ((TextView) menu.findViewById(R.id.mainMenuSearchTxt)).setText("kid's camera");
            menu.findViewById(R.id.imgSearch).performClick();
            // The results intent is taken off the queue here so it cannot be mistaken for a tile's
            // intent in the loop below.
            shadowOf(menu).getNextStartedActivity();
        }
        // The count is 2: one row for "camera" and one row for the text searched twice.
        assertEquals(2, new SearchHistoryDataAdapter(new WeakReference<>(menu)).GetAllSearchTexts().size());

        // The two arrays pair by index: clicking entries[i] must start pages[i], e.g. the settings
        // tile must start SettingPage.
        int[] entries = {R.id.scanBarcodeItemLayout, R.id.mainMenuSettingLayout, R.id.mainMenuBrowseByCategoryLayout, R.id.feedbackBtn};
        Class<?>[] pages = {BelriTraScanner.class, SettingPage.class, BrowseProductsByCategoryActivity.class, FeedbackMainActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), AppSteps.nextPage(menu));
        }
    }

    @Test
    public void blankSearchBoxSearchesNothing() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((TextView) menu.findViewById(R.id.mainMenuSearchTxt)).setText("   ");
        menu.findViewById(R.id.imgSearch).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(new SearchHistoryDataAdapter(new WeakReference<>(menu)).GetAllSearchTexts().isEmpty());
    }

    @Test
    public void optionsMenuItemsOpenTheirPages() {
        WishlistPage page = Robolectric.buildActivity(WishlistPage.class).setup().get();
        Class<?>[] pages = {MainMenu.class, AboutPage.class, SearchResultsPage.class, SettingPage.class, FeedbackMainActivity.class};
        // Items are clicked by id 1 to 5, and id n must start pages[n-1]; for example, id 2 opens
        // the about page.
        for (int item = 1; item <= pages.length; item++) {
            shadowOf(page).clickMenuItem(item);
            assertEquals(pages[item - 1].getName(), AppSteps.nextPage(page));
        }
    }
}
