/*
 * Runs as a foreground service for document conversion, posting an ongoing notification from
 * onCreate so it exists as soon as the service starts. The notification id, builder and manager
 * each come from a provider object wrapped by t01.a and read through getValue. Bound clients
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

import app.core.Drawables;
import app.core.ad1;
import app.core.d10;
import app.core.ji0;
import app.core.m01;
import app.core.t01;
import app.core.td1;
import app.core.zz0;

public final class NotificationService extends Service {
    public static final Companion Companion = new Companion(null);
    
    /**
     * Used both as the channel id and, hashed, as the notification id, so the two stay consistent.
     */
    public final String channelId = "Doc convert";
    
    public final m01 notificationIdLazy$delegate = t01.a(new NotificationIdProvider());
    
    public final m01 notificationBuilderLazy$delegate = t01.a(new NotificationBuilderProvider());
    
    public final m01 notificationManagerLazy$delegate = t01.a(new NotificationManagerProvider());
    
    /**
     * Stays -1 until onStartCommand records a real start id.
     */
    public int lastStartId = -1;

    final class NotificationIdProvider extends zz0<Integer> implements ji0<Integer> {
        NotificationIdProvider() {
            super(0);
        }

        @Override
        public final Integer j() {
            // The language fixes String.hashCode for a given string, so this id is the same on
            // every run.
            return Integer.valueOf(channelId.hashCode());
        }
    }

    final class NotificationBuilderProvider extends zz0<ad1> implements ji0<ad1> {
        NotificationBuilderProvider() {
            super(0);
        }

        @Override
        public final ad1 j() {
            ad1 builder = new ad1(
                NotificationService.this,
                channelId
            );
            // The same drawable supplies both the resource id and a decoded Bitmap for the
            // builder.
            int iconId = Drawables.notification_icon;
            return builder.l(iconId)
                .f("\u6587\u6863\u8f6c\u6362\u4e2d")
                .e(false)
                .j(-1)
                .k(100, 0, true)
                .h(
                    BitmapFactory.decodeResource(
                        NotificationService.this.getResources(),
                        iconId
                    )
                )
                .i(true);
        }
    }

    final class NotificationManagerProvider extends zz0<td1> implements ji0<td1> {
        NotificationManagerProvider() {
            super(0);
        }

        @Override
        public final td1 j() {
            td1 manager = td1.e(NotificationService.this);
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
                manager.d(channel);
            }
            return manager;
        }
    }

    public final ad1 getNotificationBuilder() {
        return (ad1) notificationBuilderLazy$delegate.getValue();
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
        startForeground(
            getNotificationId(),
            getNotificationBuilder().a()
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

        public Companion(d10 marker) {
            this();
        }
    }
}
