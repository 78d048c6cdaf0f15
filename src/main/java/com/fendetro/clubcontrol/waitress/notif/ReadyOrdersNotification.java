/*
 * Builds and posts one high-priority notification saying how many orders are ready, and can remove
 * it again. The public notify creates the channel on API 26 and later, builds the notification
 * with the count as text and number, then hands it to a private overload that posts it under a
 * fixed tag and id 0. Each post replaces the previous one instead of stacking, and cancel removes
 * whatever was last posted because it uses the same tag and id.
 */
package com.fendetro.clubcontrol.waitress.notif;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fendetro.clubcontrol.R;

public class ReadyOrdersNotification {
    /**
     * Paired with id 0 for both posting and cancelling, so changing it on one side only would
     * leave the notification impossible to cancel.
     */
    private static final String NOTIFICATION_TAG = "ReadyOrders";
    /**
     * Must match the channel registered in createNotificationChannel, or API 26+ devices will not
     * show the notification.
     */
    private static final String CHANNEL_ID = "Orders";

    /**
     * Returns without posting when context is null; a count of 3, for example, yields the text
     * "You have 3 ready Orders" and number 3.
     */
    public static void notify(final Context context, final int notifId, int count) {
        if(context == null){
            return;
        }

        final Resources res = context.getResources();

        final String ticker = res.getString(R.string.ready_orders_notification_title_template);
        int id = R.drawable.ic_stat_ready_orders;
        final String title = res.getString(R.string.ready_orders_notification_title_template);
        final String text = "You have "+ count +" ready Orders";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Runs on every call; registering a channel id that already exists only updates its
            // name and description.
            createNotificationChannel(context);
        }

        // setOnlyAlertOnce lets a repost with a new count update the shown notification silently
        // instead of alerting again.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(id)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_HIGH)
                .setTicker(ticker)
                .setNumber(count)
                .setColor(ContextCompat.getColor(context,R.color.colorPrimary))
                .setColorized(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        notify(context, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 5 no tag overload exists, so the tag's hash code serves as the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Cancels the order notification.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }


    /**
     * Create the NotificationChannel, but only on API 26+ because
     * the NotificationChannel class is new and not in the support library
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_order);
            String description = context.getString(R.string.channel_order_desc);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

}
