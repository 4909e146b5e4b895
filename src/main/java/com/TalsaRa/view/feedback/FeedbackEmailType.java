/*
 * Maps each kind of support email to the string resource that FeedbackActivity.sendEmailToSupport
 * uses as its subject.
 */
package com.TalsaRa.view.feedback;

import com.TalsaRa.R;

public enum FeedbackEmailType {
    REPORT_BUG(R.string.feedback_send_email_report_bug_header),
    REQUEST_FEATURE(R.string.feedback_send_email_request_feature_header),
    GENERAL_FEEDBACK(R.string.feedback_send_email_general_feedback),
    LOVE_MAIL(R.string.feedback_send_email_love_feedback);

    private int emailHeaderResourceId;

    FeedbackEmailType(int resId) {
        this.emailHeaderResourceId = resId;
    }

    public final int getEmailHeaderResourceId() {
        return emailHeaderResourceId;
    }
}
