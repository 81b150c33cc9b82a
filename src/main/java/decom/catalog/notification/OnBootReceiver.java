/*
 * Schedules a repeating wake-up alarm that starts ServiceNotification when a broadcast arrives and
 * the device has a connected network; without a connection nothing is scheduled.
 */
package decom.catalog.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import decom.catalog.util.Constants;

public class OnBootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Reusing Constants.PendingIntentID with FLAG_UPDATE_CURRENT gives back the same
            // PendingIntent, so setRepeating replaces any earlier alarm rather than adding one;
            // the first run fires at once.
            PendingIntent pendingIntent = PendingIntent.getService(context, Constants.PendingIntentID, new Intent(context, ServiceNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // repeat every two hours
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 7200000L, pendingIntent);
        }
    }
}
