package com.telrevan.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Connection timer. Started with the double extra "timeExtra" (start value in seconds), it sends
 * the broadcast "timerUpdated" to this app once a second with "timeExtra" = start value plus the
 * whole seconds elapsed since the start. A new start restarts the count from the new value.
 */
public class TimerService extends Service {

    public static final String TIMER_UPDATED = "timerUpdated";
    public static final String TIME_EXTRA = "timeExtra";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final double startTime = intent != null ? intent.getDoubleExtra(TIME_EXTRA, 0.0) : 0.0;
        final long startedAt = SystemClock.elapsedRealtime();
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
        tick = new Runnable() {
            @Override
            public void run() {
                long elapsedSeconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
                Intent update = new Intent(TIMER_UPDATED);
                update.setPackage(getPackageName());
                update.putExtra(TIME_EXTRA, startTime + elapsedSeconds);
                sendBroadcast(update);
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(tick, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
        super.onDestroy();
    }
}
