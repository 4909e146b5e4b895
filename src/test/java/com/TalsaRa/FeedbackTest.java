/*
 * Drives the feedback pages under Robolectric. The main feedback page is started with a map of
 * additional parameters and opens either the love page or the send-feedback page. The send and
 * love pages each build a mail or share intent wrapped in a chooser. Every getNextStartedActivity
 * call takes one started intent off the shadow's queue, so each click must be followed by exactly
 * one read of what it started.
 */
package com.TalsaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.TalsaRa.view.feedback.FeedbackActivity;
import com.TalsaRa.view.feedback.FeedbackILoveAppActivity;
import com.TalsaRa.view.feedback.FeedbackMainActivity;
import com.TalsaRa.view.feedback.FeedbackSendFeedbackActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** The intent inside the chooser the activity started last. */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackPagesBuildTheirMailAndShareIntents() {
        // The params map reaches the send page through the intent the main page starts, which is
        // how the "Product" entry later shows up in the mail body.
        HashMap<String, String> params = new HashMap<>();
        params.put("Product", "42");
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class,
                new Intent().putExtra(FeedbackActivity.FEEDBACK_ADDITIONAL_PARAMS_MAP, params)).setup().get();
        main.findViewById(R.id.feedbackMainLoveAppLayout).performClick();
        assertEquals(FeedbackILoveAppActivity.class.getName(), AppSteps.nextPage(main));
        main.findViewById(R.id.feedbackMainFeedbackOptionLayout).performClick();
        // This intent is kept rather than only checked, because it is what builds the send page
        // and carries the params map on to it.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackSendFeedbackActivity.class.getName(), send.getComponent().getClassName());

        FeedbackSendFeedbackActivity feedback = Robolectric.buildActivity(FeedbackSendFeedbackActivity.class, send).setup().get();
        feedback.findViewById(R.id.feedbackGeneralReportBug).performClick();
        Intent mail = chosen(feedback);
        // The report-bug button must build a send intent with the support address as its first
        // recipient and the report-bug header as its subject.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@shopper.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(feedback.getString(R.string.feedback_send_email_report_bug_header), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is only checked for containment, so other lines and their order are free. Each
        // checked line has the form name, space, dash, value, newline, as in the product line with
        // 42.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version -1.0\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Product -42\n"));

        // The love page is built with no intent extras, since its mail and share intents need no
        // params.
        FeedbackILoveAppActivity love = Robolectric.buildActivity(FeedbackILoveAppActivity.class).setup().get();
        love.findViewById(R.id.feedbackLoveMailLayout).performClick();
        assertEquals(love.getString(R.string.feedback_send_email_love_feedback), chosen(love).getStringExtra(Intent.EXTRA_SUBJECT));
        love.findViewById(R.id.feedbackLoveTwitterLayout).performClick();
        // The share texts are the format strings filled with the argument 0.
        assertEquals(String.format(love.getString(R.string.feedback_send_love_app_twitter), 0), chosen(love).getStringExtra(Intent.EXTRA_TEXT));
        love.findViewById(R.id.feedbackLoveFacebookLayout).performClick();
        assertEquals(String.format(love.getString(R.string.feedback_send_love_app_facebook), 0), chosen(love).getStringExtra(Intent.EXTRA_TEXT));
        love.findViewById(R.id.feedbackLoveGooglePlayLayout).performClick();
        // The store button starts the market intent directly, with no chooser around it.
        assertEquals("market://details?id=com.TalsaRa", shadowOf(love).getNextStartedActivity().getDataString());
    }
}
