/*
 * Runs in the background and turns system date, time and time-zone changes into the one app
 * broadcast com.chaxun.updatedate, so listeners need handle only that action. The receiver is
 * registered in onCreate and removed in onDestroy. Each start also sends the broadcast once.
 */
package com.zalvinia.chaxun.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * 监听系统日期、时间、时区变化，并转发广播 com.chaxun.updatedate
 */
public class DateChangeService extends Service {
    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("DateChangeService", "日期变化 " + intent.getAction());
                sendBroadcast(new Intent("com.chaxun.updatedate"));
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sent on every start, repeat starts included, so whoever starts the service gets a
        // refresh even without a date change.
        sendBroadcast(new Intent("com.chaxun.updatedate"));
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again through onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The null check guards unregisterReceiver, which throws if the receiver is not
        // registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
