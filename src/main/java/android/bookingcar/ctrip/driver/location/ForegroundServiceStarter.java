/*
 * Starts and stops services, and promotes a running service to the foreground, through one lazily
 * created shared instance. On Android 8.0 and later, startServiceCompat launches the service with
 * startForegroundService. The service is then expected to call showForegroundNotification, which
 * builds an ongoing notification from a ServerEnum entry and passes it to startForeground.
 * stopServiceIntent ends the service, and both start and stop ignore a null context.
 */
package android.bookingcar.ctrip.driver.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bookingcar.ctrip.driver.R;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class ForegroundServiceStarter {

    private static ForegroundServiceStarter instance;

    private ForegroundServiceStarter() {

    }

    public static ForegroundServiceStarter getInstance() {
        if (instance == null) {
            synchronized (ForegroundServiceStarter.class) {
                if (instance == null) {
                    instance = new ForegroundServiceStarter();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called from the service itself, because startForeground acts on the Service passed
     * in as ob.
     */
    public void showForegroundNotification(Service ob, ServerEnum serverEnum) {

        NotificationManager manager = (NotificationManager) ob.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            String name = serverEnum.getCname();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上需创建通知渠道
                // The channel id is the enum's cname, and the builder below reuses the same
                // string, so the LOCATION notification goes to the "location_service" channel.
                NotificationChannel channel = new NotificationChannel(name, "前台消息", NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ob, name);
            builder.setContentTitle(ob.getString(R.string.app_name))
                    .setContentText(serverEnum.getDesc())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.app_icon)
                    .setChannelId(name)
                    .setDefaults(64)
                    .setOngoing(true); // 设置为进行中的通知

            Notification notification = builder.build();

            // Below 8.0 the notification is also posted directly under the enum's cid. That is the
            // same id startForeground uses, so both calls refer to one notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                manager.notify(serverEnum.getCid(), notification);
            }
            ob.startForeground(serverEnum.getCid(), notification);

        } catch (Exception e) {

        }

    }

    public void startServiceCompat(Intent intent, Context context) {

        if (context == null) {
            return;
        }

        // From 8.0 on, a service started this way must call startForeground soon after it starts,
        // and showForegroundNotification does that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void stopServiceIntent(Intent intent, Context context) {

        if (context == null) {
            return;
        }
        context.stopService(intent);
    }

}
