package com.normezo.sdk;

import org.json.JSONObject;

/**
 * This interface enables developers to get future notifications on the action
 * for push notification click and remove.
 */
public interface NormeZoOnPushNotificationActionListener {

    /**
     * Called when a push notification is deleted.
     *
     * @param pushNotification the deleted push notification
     */
    void onDelete(NormeZoPushNotification pushNotification);

    /**
     * Called when a push notification is clicked.
     *
     * @param pushNotification the clicked push notification
     */
    void onClick(NormeZoPushNotification pushNotification);

    /**
     * Public view of a push notification given to the delete and click callbacks.
     */
    class NormeZoPushNotification {

        private long id;
        private JSONObject notificationParams;
        private String channelName;

        /**
         * Instantiates a new tap reason push notification.
         */
        public NormeZoPushNotification() {
        }

        /**
         * Gets the id.
         *
         * @return the id
         */
        public long getId() {
            return id;
        }

        /**
         * Sets the id.
         *
         * @param id the new id
         */
        public NormeZoPushNotification setId(long id) {
            // Setters return this so calls can be chained.
            this.id = id;
            return this;
        }

        /**
         * Gets the notification params.
         *
         * @return the notification params
         */
        public JSONObject getNotificationParams() {
            return notificationParams;
        }

        /**
         * Sets the notification params.
         *
         * @param notificationParams the new notification params
         */
        public NormeZoPushNotification setNotificationParams(JSONObject notificationParams) {
            this.notificationParams = notificationParams;
            return this;
        }

        /**
         * Gets the channel name.
         *
         * @return the channel name
         */
        public String getChannelName() {
            return channelName;
        }

        /**
         * Sets the channel name.
         *
         * @param channelName the new channel name
         */
        public NormeZoPushNotification setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }


        /**
         * Copies the id, channel name and params from the internal data. A null item throws here.
         */
        static NormeZoPushNotification from(EventRecord item) {
            final NormeZoPushNotification pushNotification = new NormeZoPushNotification();
            pushNotification.setId(item.getEventId());
            pushNotification.setChannelName(item.getAppKey());
            pushNotification.setNotificationParams(item.getExtras());
            return pushNotification;
        }
    }
}
