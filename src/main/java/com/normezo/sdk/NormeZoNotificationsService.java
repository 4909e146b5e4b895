/*
 * Background worker run for each wakeful intent: it first subscribes to push channels, then pulls
 * the channels due at the current minute of the day. For each channel it requests data over
 * HttpSender and updates the stored weight. It shows push notifications whose time window covers
 * now and that are not yet recorded, and stores a sorted schedule. Whatever happens, the finally
 * blocks close the sender, schedule the next pull and release the wake lock taken by
 * NormeZoNotificationsBroadcastReceiver.
 */
package com.normezo.sdk;

import android.app.IntentService;
import android.content.Intent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormeZoNotificationsService extends IntentService {
    static final int REQUEST_CODE = 187;

    /**
     * Single-letter keys read from each channel's JSON response: A holds the push list, B the
     * schedule integers, C the channel weight.
     */
    private static final String PUSH_LIST = "A";
    private static final String CHANNEL_SAMPLE = "B";
    private static final String CHANNEL_WEIGHT = "C";

    public NormeZoNotificationsService() {
        super("NormeZoNotificationsService");
    }

    public NormeZoNotificationsService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (NormeZoLogger.enabled()) {
                NormeZoLogger.d(this.getClass().getCanonicalName());
            }

            // Runs in its own try, so a subscription failure still lets the pull go ahead.
            subscribeToChannels();

            pullChannel(intent);

        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        } finally {
            // Must run on every path, or the wake lock taken by the receiver stays held.
            NormeZoNotificationsBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    void subscribeToChannels() {
        try {
            PushNotificationManager.getInstance().subscribeToChannels();
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    void pullChannel(Intent intent) {
        HttpSender fetcher = null;
        try {
            List<PushChannel> channels = PushChannel.loadAll();
            if (NormeZoUtils2.isEmpty(channels)) {
                // Returning here still runs the finally block, so the next pull is scheduled even
                // when no channels are stored.
                return;
            }

            // minute of the day
            int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
            List<PushChannel> channelToPull = PushNotificationManager.getInstance().getChannelsToPull(now, channels);

            if (NormeZoUtils2.isEmpty(channelToPull)) {
                // A bare Throwable is logged to record that no channel was due at this minute; the
                // finally block still reschedules.
                NormeZoLogger.innerErrorLog(new Throwable());
                return;
            }

            fetcher = new HttpSender();

            for (PushChannel item : channelToPull) {
                ChannelResponse response = fetcher.execute(new ChannelRequest(item));
                if (response != null && response.isSuccess() && response.hasBody()) {
                    JSONObject data = response.toJson();
                    if (NormeZoLogger.enabled()) {
                        NormeZoLogger.d(data == null ? null : data.toString());
                    }

                    if (data == null) {
                        continue;
                    }

                    // A missing weight counts as 1.0, and the channel is saved only when the value
                    // changed.
                    double newWeight = data.optDouble(CHANNEL_WEIGHT, 1d);
                    if (newWeight != item.getWeight()) {
                        item.setWeight(newWeight);
                        item.save();
                    }

                    JSONArray pushList = data.optJSONArray(PUSH_LIST);
                    if (pushList != null && pushList.length() > 0) {
                        long currentTime = NormeZoUtils2.currentTime();
                        for (int i = 0; i < pushList.length(); i++) {
                            EventRecord data_ = EventRecord.fromJson(pushList.getJSONObject(i), item.getName());
                            if (data_ == null) {
                                continue;
                            }

                            // The window is inclusive at both ends, and records already marked as
                            // recorded are skipped.
                            if (data_.getWindowEnd() >= currentTime && data_.getWindowStart() <= currentTime && data_.isRecorded() == false) {
                                PushNotificationManager.getInstance().showNotification(data_, this.getApplicationContext());
                            }
                        }
                    }

                    JSONArray schedulingArray = data.optJSONArray(CHANNEL_SAMPLE);
                    if (schedulingArray != null && schedulingArray.length() > 0) {
                        int[] scheduling = new int[schedulingArray.length()];
                        for (int i = 0; i < schedulingArray.length(); i++) {
                            scheduling[i] = schedulingArray.getInt(i);
                        }
                        // Sorted ascending before saving, so a response of [900, 60, 480] is
                        // stored as [60, 480, 900].
                        Arrays.sort(scheduling);
                        item.setSchedule(scheduling);
                        item.save();
                    }

                }
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        } finally {
            if (fetcher != null) {
                fetcher.close();
            }

            // Runs after every pull attempt, including early returns and caught exceptions, so
            // pulling keeps being scheduled.
            PushNotificationManager.getInstance().scheduleNextPull(this.getApplicationContext());
        }

    }

}
