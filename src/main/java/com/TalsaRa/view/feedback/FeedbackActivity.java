/*
 * Abstract base for the feedback screens, with the support-email and social-share actions that its
 * subclasses call from their click handlers. onCreate reads an optional map of extra parameters
 * from the intent. sendEmailToSupport appends that map to the email body, and FeedbackMainActivity
 * passes it on to the next screen. The options menu and search are turned off for every subclass.
 */
package com.TalsaRa.view.feedback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.TalsaRa.R;
import com.TalsaRa.bl.conf.AppState;
import com.TalsaRa.bl.social.SocialManager;
import com.TalsaRa.model.user.User;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.base.PRActivity;
import com.normezo.sdk.NormeZoAnnotations;

import java.util.Map;

/**
 *
 * Class represents an activity which contains a solutions for user feedback
 */
@NormeZoAnnotations.NormeZoDontInvokeEventsForListener
public abstract class FeedbackActivity extends PRActivity {
    /*----------------------------- Constants  ------------------------------*/
    public static final String FEEDBACK_ADDITIONAL_PARAMS_MAP = "FEEDBACK_ADDITIONAL_PARAMS_MAP";



    /*----------------------------- Members  ------------------------------*/
    /**
     * Contains additional feedback params.
     */
    private Map<String, String> feedbackAdditionalParams;


	
	
	/*------------------------------ Life Cycle -------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Without this extra the map stays null, and the empty checks below treat it as having no
        // parameters. The cast is unchecked: a value under this key that is not a Map throws
        // ClassCastException here.
        if (getIntent().hasExtra(FEEDBACK_ADDITIONAL_PARAMS_MAP)) {
            feedbackAdditionalParams = (Map<String, String>)getIntent().getExtras().getSerializable(FEEDBACK_ADDITIONAL_PARAMS_MAP);
        }
	}

    /**
     * Returning false from onPrepareOptionsMenu keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Don't enable the menu.
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        // Search not supported for this page.
        return false;
    }

	/*--------------------------- Protected Methods ---------------------------*/
    /**
     * Send a mail to support using the device's mail client.
     * @param emailType Type of the mail, defines its subject.
     */
    protected void sendEmailToSupport(FeedbackEmailType emailType) {
        // The message/rfc822 type set below makes the chooser list apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@shopper.example"});

        // The subject comes from the enum's string resource; for example, REPORT_BUG uses
        // feedback_send_email_report_bug_header.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(emailType.getEmailHeaderResourceId()));

        // Each body line has the form "label -value", for example "UserId -42" followed by a
        // newline.
        StringBuilder emailBodyBuilder = new StringBuilder();
        // Add the user id and some device information to the email.
        emailBodyBuilder.append("UserId -").append(User.currentUser().getConsumerID()).append("\n");
        emailBodyBuilder.append("App Version -").append(AppState.getVersionId()).append("\n");
        emailBodyBuilder.append("Device -").append(AppState.getPhoneType()).append("\n");
        emailBodyBuilder.append("OS Version -").append(AppState.getOsVersion()).append("\n");
        
        // Add any other additional params to the email (in case we need them).
        if (!GeneralUtils.isEmpty(feedbackAdditionalParams)) {
            // Extra parameters come after the fixed lines, one "key -value" line each, in the
            // map's own iteration order.
            for (String key : feedbackAdditionalParams.keySet()) {
                emailBodyBuilder.append(key).append(" -").append(feedbackAdditionalParams.get(key)).append("\n");
            }
        }

        intent.putExtra(Intent.EXTRA_TEXT, emailBodyBuilder.toString());
        intent.setType("message/rfc822");

        // The chooser lets the user pick the mail app each time instead of sending silently
        // through a default one.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_send_mail_using_app)));
    }

    /**
     * If no Twitter client is found, the same text is shared as plain text through a chooser;
     * otherwise it goes straight to the client that was found.
     */
    protected void postToTwitter() {
        Intent intent = SocialManager.findTwitterClient(getPackageManager());
        String shareTExt = String.format(getString(R.string.feedback_send_love_app_twitter), User.currentUser().getConsumerID());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareTExt);
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_send_feedback_no_social_using_app_intent_header)));
        }
        else {
            intent.putExtra(Intent.EXTRA_TEXT, shareTExt);
            startActivity(intent);
        }
    }

    /**
     * The lint warning is suppressed for the String.format calls that use the default locale. %d
     * needs an integral consumer id, or format throws IllegalFormatConversionException.
     */
    @SuppressLint("DefaultLocale")
    protected void postToFacebook() {

        // The fallback shares the formatted resource text, while a found Facebook client gets a
        // fixed store-page address with the consumer id filled in.
        Intent intent = SocialManager.findFacebookClient(getPackageManager());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    String.format(getString(R.string.feedback_send_love_app_facebook), User.currentUser().getConsumerID()));
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_send_feedback_no_social_using_app_intent_header)));
        }
        else {
            intent.putExtra(Intent.EXTRA_TEXT, String.format("https://play.google.com/store/apps/details?id=com.TalsaRa&u=%d", User.currentUser().getConsumerID()));
            startActivity(intent);
        }
    }

    /*------------------------------- Public Methods ------------------------*/

    protected boolean haveAdditionalFeedbackIntentParams() {
        // True only when a non-empty parameter map arrived with the intent; FeedbackMainActivity
        // uses this to decide whether to pass the map on.
        return !GeneralUtils.isEmpty(feedbackAdditionalParams);
    }

    /**
     * Returns the field itself, which is null when no map arrived.
     */
    public Map<String, String> getFeedbackAdditionalParams() {
        return feedbackAdditionalParams;
    }
}
