/*
 * Runs as a foreground service for document conversion, posting an ongoing notification from
 * onCreate so it exists as soon as the service starts. The notification id, builder and manager
 * each come from a provider object wrapped by LazyKt.lazy and read through getValue. Bound clients
 * receive a LocalBinder. Unbinding tries to stop the service with the start id recorded by the
 * latest onStartCommand.
 */
package com.ixvafen.scanner.docconvert;

import android.app.NotificationChannel;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixvafen.scanner.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class NotificationService extends Service {
    public static final Companion Companion = new Companion(null);
    
    /**
     * Used both as the channel id and, hashed, as the notification id, so the two stay consistent.
     */
    public final String channelId = "Doc convert";
    
    public final Lazy notificationIdLazy$delegate = LazyKt.lazy(new NotificationIdProvider());
    
    public final Lazy notificationBuilderLazy$delegate = LazyKt.lazy(new NotificationBuilderProvider());
    
    public final Lazy notificationManagerLazy$delegate = LazyKt.lazy(new NotificationManagerProvider());
    
    /**
     * Stays -1 until onStartCommand records a real start id.
     */
    public int lastStartId = -1;

    final class NotificationIdProvider extends Lambda<Integer> implements Function0<Integer> {
        NotificationIdProvider() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            // The language fixes String.hashCode for a given string, so this id is the same on
            // every run.
            return Integer.valueOf(channelId.hashCode());
        }
    }

    final class NotificationBuilderProvider extends Lambda<NotificationCompat.Builder> implements Function0<NotificationCompat.Builder> {
        NotificationBuilderProvider() {
            super(0);
        }

        @Override
        public final NotificationCompat.Builder invoke() {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                NotificationService.this,
                channelId
            );
            // The same drawable supplies both the resource id and a decoded Bitmap for the
            // builder.
            int iconId = R.drawable.notification_icon;
            return builder.setSmallIcon(iconId)
                .setContentTitle("\u6587\u6863\u8f6c\u6362\u4e2d")
                .setAutoCancel(false)
                .setPriority(-1)
                .setProgress(100, 0, true)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        NotificationService.this.getResources(),
                        iconId
                    )
                )
                .setOngoing(true);
        }
    }

    final class NotificationManagerProvider extends Lambda<NotificationManagerCompat> implements Function0<NotificationManagerCompat> {
        NotificationManagerProvider() {
            super(0);
        }

        @Override
        public final NotificationManagerCompat invoke() {
            NotificationManagerCompat manager = NotificationManagerCompat.from(NotificationService.this);
            // NotificationChannel exists only from API 26; below that, the manager is returned
            // without a channel. Importance 2 is IMPORTANCE_LOW, and lights and vibration are
            // turned off.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "\u6587\u6863\u8f6c\u6362",
                    2
                );
                channel.enableLights(false);
                channel.enableVibration(false);
                manager.createNotificationChannel(channel);
            }
            return manager;
        }
    }

    public final NotificationCompat.Builder getNotificationBuilder() {
        return (NotificationCompat.Builder) notificationBuilderLazy$delegate.getValue();
    }

    public final int getNotificationId() {
        return ((Number) notificationIdLazy$delegate.getValue()).intValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground in onCreate means the notification is shown before the first start
        // command or bind.
        notificationManagerLazy$delegate.getValue();
        startForeground(
            getNotificationId(),
            getNotificationBuilder().build()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // stopSelfResult stops the service only if lastStartId is its most recent start id, and
        // returns whether it did.
        return stopSelfResult(lastStartId);
    }

    public final class LocalBinder extends Binder {
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
