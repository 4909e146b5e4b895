/*
 * Turns push broadcasts into system notifications. onReceive parses the JSON found under the
 * com.parse.Data extra and runs a NotificationTask, which reads the type, object ID, message and
 * title in the background and dispatches on the numeric type. Product types fetch the product by
 * ID; in the response callback they set the notification's text and a tap intent that opens the
 * matching page with the product attached. The feedback type opens the feedback screen with no
 * fetch. Each posted or failed notification is logged as an event and the log is submitted. A
 * default user or a missing payload is only logged as not handled.
 */
package com.TalsaRa;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.log.analytics.AnalyticsEvents;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.user.User;
import com.TalsaRa.view.feedback.FeedbackMainActivity;
import com.TalsaRa.view.product.page.ProductPage;
import com.TalsaRa.view.product.recommendation.RecommendationPage;
import com.TalsaRa.view.product.reviews.ReviewsPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationService extends BroadcastReceiver {

    /**
     * Ids are the numeric NotificationType values in the payload. Dispatch compares the raw int
     * against getId(), so an unlisted number posts nothing.
     */
    public enum NotificationTypeEnum {
        PriceAlertNotification(2),
        ProductReminderNotification(3),
        ProductPageNotification(4),
        ProductReviewNotification(9),
        ProductRecommendationNotification(11),
        FeedbackNotification(14);

        private int id;

        private NotificationTypeEnum(int id) {
            this.id = id;
        }

        public final int getId() {
            return this.id;
        }
    }

    /**
     * One task is created per broadcast, holding the receiving context and the parsed payload. The
     * builder it creates is filled and posted by the post methods or their callbacks.
     */
    private static class NotificationTask extends AsyncTask<Object, Void, Void> {
        private Context context;
        private JSONObject data;

        public NotificationTask(Context context, JSONObject data) {
            this.context = context;
            this.data = data;
        }

        @Override
        protected Void doInBackground(Object... params) {
            // These defaults apply when a key is missing or parsing stops early. Type -1 matches
            // no enum id, so an unreadable type leads to no notification, while a missing ID,
            // message or title becomes 0 or an empty string.
            int notificationType = -1;
            long objectId = 0;
            String msg = "";
            String title = "";
            // A default user gets no notification, only an event naming the reason.
            if (User.currentUser().isDefault()) {
                Map<String, String> eventParams = new HashMap();
                eventParams.put(AnalyticsEvents.P_NOTIF_RECEIVED_BUT_NOT_HANDLED_REASON.name(), "DefaultUser");
                LogManager.logEvent("P_NOTIF_RECEIVED_BUT_NOT_HANDLED", eventParams);
            } else {
                long when = System.currentTimeMillis();
                Bitmap lIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon);
                NotificationCompat.Builder UINotification = new NotificationCompat.Builder(this.context)
                        .setWhen(when).setSmallIcon(R.drawable.ic_stat_pr).setLargeIcon(lIcon).setDefaults(7);
                try {
                    // Fields are read in order inside one try, so a failure on one leaves the
                    // later ones at their defaults.
                    notificationType = this.data.getInt("NotificationType");
                    if (this.data.has("ObjectID")) {
                        objectId = this.data.getLong("ObjectID");
                    }
                    if (this.data.has("m")) {
                        msg = this.data.getString("m");
                    }
                    if (this.data.has("t")) {
                        title = this.data.getString("t");
                    }
                } catch (Exception e) {
                    LogManager.error("Error parsing notification params", e);
                }
                // This runs even after a parse error; the type alone decides whether anything is
                // posted.
                handleNotificationByType(this.context, notificationType, objectId, msg, title, UINotification);
            }
            return null;
        }

        /**
         * Logs P_NOTIF_RECEIVED with the type id and object ID, then posts under notification id
         * 0, which replaces any notification still shown from an earlier push.
         */
        private void onNotificationSuccess(NotificationTypeEnum notificationType, long objectId, NotificationCompat.Builder UINotification) {
            Map<String, String> eventParams = new HashMap();
            eventParams.put("P_NOTIF_TYPE", String.valueOf(notificationType.getId()));
            eventParams.put("P_OBJECT_ID", String.valueOf(objectId));
            LogManager.logEvent("P_NOTIF_RECEIVED", eventParams);
            ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, UINotification.getNotification());
            LogManager.submitLog(this.context);
        }

        /**
         * This is the failure counterpart: nothing is shown, the not-handled event carries the
         * type and ID, and the exception is logged before the log is submitted.
         */
        private void onNotificationFailure(NotificationTypeEnum notificationType, long objectId, Exception e) {
            Map<String, String> eventParams = new HashMap();
            eventParams.put("P_NOTIF_TYPE", String.valueOf(notificationType.getId()));
            eventParams.put("P_OBJECT_ID", String.valueOf(objectId));
            LogManager.logEvent("P_NOTIF_RECEIVED_BUT_NOT_HANDLED", eventParams);
            LogManager.error("Error handling push notification", e);
            LogManager.submitLog(this.context);
        }

        /**
         * Type 4 is tested by its own if ahead of the else-if chain; since the ids differ, each
         * type still reaches at most one post method.
         */
        private void handleNotificationByType(Context context, int notificationType, long objectId, String msg, String title, NotificationCompat.Builder UINotification) {
            if (notificationType == NotificationTypeEnum.ProductPageNotification.getId()) {
                postProductNotification(context, UINotification, objectId, msg, title, NotificationTypeEnum.ProductPageNotification, ProductPage.class);
            }
            if (notificationType == NotificationTypeEnum.PriceAlertNotification.getId()) {
                postProductPriceAlert(context, UINotification, objectId, msg, title, NotificationTypeEnum.PriceAlertNotification);
            } else if (notificationType == NotificationTypeEnum.ProductReminderNotification.getId()) {
                postProductReminderNotification(context, UINotification, objectId, msg, title, NotificationTypeEnum.ProductReminderNotification);
            } else if (notificationType == NotificationTypeEnum.FeedbackNotification.getId()) {
                postFeedbackNotification(context, UINotification, msg, title);
            } else if (notificationType == NotificationTypeEnum.ProductRecommendationNotification.getId()) {
                postProductNotification(context, UINotification, objectId, msg, title, NotificationTypeEnum.ProductRecommendationNotification, RecommendationPage.class);
            } else if (notificationType == NotificationTypeEnum.ProductReviewNotification.getId()) {
                postProductNotification(context, UINotification, objectId, msg, title, NotificationTypeEnum.ProductReviewNotification, ReviewsPage.class);
            }
        }

        /**
         * Shared by the page, recommendation and review types, which differ only in the activity
         * opened. The payload's message and title are shown. A null product posts nothing and logs
         * nothing, while errors reported through the listener or thrown by getProduct itself go to
         * onNotificationFailure.
         */
        private <T> void postProductNotification(final Context context, final NotificationCompat.Builder UINotification, final long objectId, final String Msg, final String Title, final NotificationTypeEnum notificationType, final Class<T> clasToOpen) {
            try {
                Product.getProduct(objectId, new PrResponseListener<Product>() {
                    @Override
                    public void onResponse(Product product) {
                        if (product != null) {
                            Intent resultIntent = new Intent(context, clasToOpen);
                            resultIntent.putExtra("Product", product);
                            resultIntent.putExtra("FromPN", true);
                            NotificationTask.this.populateUINotification(context, UINotification, Msg, Title, resultIntent);
                            NotificationTask.this.onNotificationSuccess(notificationType, objectId, UINotification);
                        }
                    }
                }, new PRErrorListener() {
                    @Override
                    public void onException(Exception e) {
                        NotificationTask.this.onNotificationFailure(notificationType, objectId, e);
                    }
                }, null);
            } catch (Exception e) {
                onNotificationFailure(notificationType, objectId, e);
            }
        }

        /**
         * The payload's message and title are ignored here. The text and title come from string
         * resources, and the product page opens with whatever product the response carries.
         */
        private void postProductPriceAlert(final Context context, final NotificationCompat.Builder UINotification, final long objectId, String msg, String title, final NotificationTypeEnum notificationType) {
            try {
                Product.getProduct(objectId, new PrResponseListener<Product>() {
                    @Override
                    public void onResponse(Product product) {
                        Intent resultIntent = new Intent(context, ProductPage.class);
                        resultIntent.putExtra("Product", product);
                        resultIntent.putExtra("FromPN", true);
                        NotificationTask.this.populateUINotification(context, UINotification, context.getString(R.string.alarm_notification), context.getString(R.string.notf_price_alert_title), resultIntent);
                        NotificationTask.this.onNotificationSuccess(notificationType, objectId, UINotification);
                    }
                }, new PRErrorListener() {
                    @Override
                    public void onException(Exception e) {
                        NotificationTask.this.onNotificationFailure(notificationType, objectId, e);
                    }
                }, null);
            } catch (Exception e) {
                onNotificationFailure(notificationType, objectId, e);
            }
        }

        /**
         * Works like the price alert, but with empty body text and the reminder title resource.
         */
        private void postProductReminderNotification(final Context context, final NotificationCompat.Builder UINotification, final long objectId, String msg, String title, final NotificationTypeEnum notificationType) {
            try {
                Product.getProduct(objectId, new PrResponseListener<Product>() {
                    @Override
                    public void onResponse(Product product) {
                        Intent resultIntent = new Intent(context, ProductPage.class);
                        resultIntent.putExtra("Product", product);
                        resultIntent.putExtra("FromPN", true);
                        NotificationTask.this.populateUINotification(context, UINotification, "", context.getString(R.string.notf_product_reminder_title), resultIntent);
                        NotificationTask.this.onNotificationSuccess(notificationType, objectId, UINotification);
                    }
                }, new PRErrorListener() {
                    @Override
                    public void onException(Exception e) {
                        NotificationTask.this.onNotificationFailure(notificationType, objectId, e);
                    }
                }, null);
            } catch (Exception e) {
                onNotificationFailure(notificationType, objectId, e);
            }
        }

        /**
         * The ticker and the title both take Title. Request code 0 with FLAG_UPDATE_CURRENT means
         * a pending intent for the same activity is reused, with its extras overwritten by the
         * latest product.
         */
        private void populateUINotification(Context context, NotificationCompat.Builder UINotification, String Msg, String Title, Intent resultIntent) {
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            UINotification.setTicker(Title);
            UINotification.setContentTitle(Title);
            UINotification.setContentText(Msg);
            UINotification.setContentIntent(resultPendingIntent);
        }

        /**
         * Feedback needs no fetch, so the builder is filled and posted at once, with object ID 0
         * in the event.
         */
        private void postFeedbackNotification(Context context, NotificationCompat.Builder UINotification, String msg, String title) {
            populateUINotification(context, UINotification, msg, title, new Intent(context, FeedbackMainActivity.class));
            onNotificationSuccess(NotificationTypeEnum.FeedbackNotification, 0, UINotification);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // initServerEventLog runs before any event below is logged.
            LogManager.initServerEventLog(context);
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("com.parse.Data")) {
                // Invalid JSON throws here and is caught below, so no task starts; execute runs
                // doInBackground off the main thread.
                new NotificationTask(context, new JSONObject(intent.getExtras().getString("com.parse.Data"))).execute(new Object[0]);
            } else {
                // Missing extras or a missing payload key only log a not-handled event with the
                // reason No Data.
                Map<String, String> eventParams = new HashMap();
                eventParams.put(AnalyticsEvents.P_NOTIF_RECEIVED_BUT_NOT_HANDLED_REASON.name(), "No Data");
                LogManager.logEvent("P_NOTIF_RECEIVED_BUT_NOT_HANDLED", eventParams);
            }
        } catch (Exception e) {
            LogManager.error("Failed handling notifications", e);
        }
    }
}
