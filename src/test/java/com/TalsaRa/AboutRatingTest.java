/*
 * Checks the about page and the rating page under Robolectric. The about page shows its version,
 * and its site button starts an intent for the site_url string. The rating page is reached through
 * the about page's options menu. Once the user confirms a dialog, it sends a rating either to the
 * store listing or to the feedback page.
 */
package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TalsaRa.Pages.AboutPage;
import com.TalsaRa.Pages.RatingPage;
import com.TalsaRa.view.feedback.FeedbackMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutRatingTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheSite() {
        AboutPage about = Robolectric.buildActivity(AboutPage.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        about.findViewById(R.id.btnVisitSite).performClick();
        // The site button must start an intent whose data is exactly the site_url resource.
        assertEquals(about.getString(R.string.site_url), shadowOf(about).getNextStartedActivity().getDataString());
    }

    /**
     * Opens a fresh rating page from the about page's menu, sets the stars, saves, and presses the
     * dialog's positive button. It then idles the main looper until the page finishes, and returns
     * the page so the caller can read the intent it started.
     */
    private static RatingPage rate(float stars) {
        RatingPage page = AppSteps.openFromMenu(Robolectric.buildActivity(AboutPage.class).setup().get(), R.string.rate_talsara, RatingPage.class);
        ((RatingBar) page.findViewById(R.id.ratingStars)).setRating(stars);
        page.findViewById(R.id.btnSaveFeedback).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSteps.idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        return page;
    }

    @Test
    public void ratingPageSendsHighRatingsToTheStoreAndLowOnesToFeedback() {
        // Five stars must start a market intent for the app's own package, while two stars must
        // start the feedback page instead.
        assertEquals("market://details?id=com.TalsaRa", shadowOf(rate(5)).getNextStartedActivity().getDataString());
        assertEquals(FeedbackMainActivity.class.getName(), AppSteps.nextPage(rate(2)));
    }
}
