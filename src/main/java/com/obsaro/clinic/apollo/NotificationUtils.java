/*
 * Turns the notiType and dataMessage extras of a received intent into a ready notification
 * builder, creating the channel first where Android needs one, and can also clear every
 * notification the app has shown.
 */
package com.obsaro.clinic.apollo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the notification for a "pushNotification" broadcast. The screens post the returned
 * builder themselves with the id 1. Tapping it opens MainActivity with a "payload" extra
 * {"notificationType": notiType}, which MainActivity.openMyProfile routes by.
 */
public class NotificationUtils {

    /**
     * The same id is used to create the channel and to build on it, so both uses always agree.
     */
    private static final String CHANNEL_ID = "apollo_push";
    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public NotificationCompat.Builder customizedNotification(Context context, Intent intent) {
        // Either extra is null when absent. A null notiType leaves the key out of the payload and
        // picks the info icon.
        String notiType = intent.getStringExtra("notiType");
        String dataMessage = intent.getStringExtra("dataMessage");

        // the payload MainActivity reads when the notification is tapped
        JSONObject payload = new JSONObject();
        try {
            payload.put("notificationType", notiType);
        } catch (JSONException e) {
            Log.e("dev--notificationutils.java", e.toString());
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("payload", payload.toString());
        // NEW_TASK lets this start from a context that is not an activity. CLEAR_TOP closes the
        // screens above a MainActivity already in the task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call updates the same PendingIntent,
        // so an older notification still on screen opens with the newest payload. From API 31 one
        // of FLAG_IMMUTABLE or FLAG_MUTABLE must be given.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // from API 26 a notification shows only on a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists makes no second channel, so this can run
            // for every notification.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon("Chat".equals(notiType) ? android.R.drawable.stat_notify_chat : android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(dataMessage)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);
    }

    /**
     * Removes every notification this app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
