/*
 * Tests the wishlist and notes starting from a product page. A product starred on its page must
 * appear on the wishlist, and its row must open the product page again. A note written on the
 * add-note page must be saved under the product's id. Both pages are reached through the product
 * page's options menu.
 */
package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaRa.Pages.AddNote;
import com.TalsaRa.classes.NoteDataAdapter;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.wishlist.WishlistPage;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WishlistNoteTest {

    /**
     * Product 31 is the id that the wishlist intent and the saved note are checked against.
     */
    private static ProductPage trailCameraPage() {
        Product product = new Product();
        product.setId(31);
        product.setName("Trail camera");
        product.setDescription("Motion-triggered camera");
        product.setImageURL("http://127.0.0.1:9/trail.png");
        return Robolectric.buildActivity(ProductPage.class, new Intent().putExtra("Product", product)).setup().get();
    }

    @Test
    public void wishlistListsProductsSavedFromTheProductPageAndOpensThem() {
        ProductPage page = trailCameraPage();
        // Clicking the header star adds this product to the wishlist.
        page.findViewById(R.id.HeaderFavButton).performClick();

        WishlistPage wishlist = AppSteps.openFromMenu(page, R.string.bookmarks_title, WishlistPage.class);
        ListView list = wishlist.findViewById(R.id.WishList);
        // The list's adapter is set only after more looper work, so the test waits for it before
        // counting rows.
        AppSteps.idleUntil(() -> list.getAdapter() != null);
        // Exactly one row is expected: the product starred just above.
        assertEquals(1, list.getAdapter().getCount());
        // The row is built through the adapter with no recycled view, so it can be read and
        // clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Trail camera", ((TextView) row.findViewById(R.id.ProductName)).getText().toString());
        row.performClick();
        Intent open = shadowOf(wishlist).getNextStartedActivity();
        assertEquals(ProductPage.class.getName(), open.getComponent().getClassName());
        // The whole Product parcelable is passed on, and its id must still be 31.
        assertEquals(31, ((Product) open.getParcelableExtra("Product")).getId());
    }

    @Test
    public void addNoteSavesTheNote() {
        AddNote page = AppSteps.openFromMenu(trailCameraPage(), R.string.personal_note_title, AddNote.class);
        ((EditText) page.findViewById(R.id.txtContent)).setText("Ask about the warranty");
        page.findViewById(R.id.btnSaveNote).performClick();
        // Saving must set RESULT_OK and finish the page.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // A fresh adapter reads the note for product 31, so the note must have been stored, not
        // just held by the page.
        assertEquals("Ask about the warranty", new NoteDataAdapter(new WeakReference<>(page)).GetProductNote(31));
    }
}
