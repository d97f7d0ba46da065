/*
 * Builds the notification from the broadcast's TITLE_KEY, subject_key and body_key extras; a
 * missing extra leaves that text null.
 */
package air.voclab.com.voclabng.utilities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.SplashActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the review reminder that CommonUtil.makeNotification schedules; tapping it opens the app.
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Serves as both the PendingIntent request code and the notification id, so each new reminder
     * replaces the one already shown.
     */
    private static final int NOTIFICATION = 10001;

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent openApp = PendingIntent.getActivity(context, NOTIFICATION, new Intent(context, SplashActivity.class), 0);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(intent.getStringExtra("TITLE_KEY"))
                .setTicker(intent.getStringExtra("subject_key"))
                .setContentText(intent.getStringExtra("body_key"))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION, notification);
    }
}
