/*
 * Receives the reminder alarm, shows a notification with the scheduled message, saves the tv index
 * carried by the alarm, and then asks NotificationBLL to schedule the next reminder. The tv value
 * makes a round trip: NotificationBLL copies it from the TVCN preferences into the alarm's extras,
 * and this receiver writes it back when the alarm fires.
 */
package bellavia.com.tvcancaonova.Base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import bellavia.com.tvcancaonova.BLL.NotificationBLL;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.SplashActivity;

public class Notify extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to 0 when the extra is absent.
        int tv = intent.getIntExtra("tv", 0);
        createSharePreference(context, tv);
        Uri path = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Tapping the notification opens the splash screen.
        PendingIntent p = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Below Jelly Bean the compat builder's getNotification is used without auto-cancel. From
        // Jelly Bean on, a tap also dismisses the notification.
        Notification notification = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? new NotificationCompat.Builder(context).setContentTitle("TV Canção Nova").setContentText(intent.getStringExtra("mensagem")).setContentIntent(p).setSound(path).setSmallIcon(R.drawable.marca_bellavia).getNotification() : new Notification.Builder(context).setContentTitle("TV Canção Nova").setContentText(intent.getStringExtra("mensagem")).setContentIntent(p).setSound(path).setSmallIcon(R.drawable.marca_bellavia).setAutoCancel(true).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pattern waits 100 ms, vibrates 250 ms, waits 100 ms, then vibrates 500 ms.
        notification.vibrate = new long[]{100, 250, 100, 500};
        // The fixed id 1 means a newer reminder replaces one that is still shown.
        notificationManager.notify(1, notification);
        NotificationBLL notificationBLL = new NotificationBLL(context);
        // Sets the alarm for the next future reminder, or clears the table if none remain.
        notificationBLL.addNotificationToUser();
    }

    public void createSharePreference(Context context, int index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TVCN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("index", index);
        // commit writes synchronously before onReceive continues.
        editor.commit();
    }
}
