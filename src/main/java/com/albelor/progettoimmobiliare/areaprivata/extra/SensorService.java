/*
 * Declares a started service with no work of its own. Starting it only returns START_STICKY, so
 * the system recreates it after killing it, and binding returns null.
 */
package com.albelor.progettoimmobiliare.areaprivata.extra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

// Started by Login (and again when Login is destroyed); it keeps running until the system stops it.
public class SensorService extends Service {

    public SensorService() {
    }

    /**
     * The context argument is not stored; this constructor only logs.
     */
    public SensorService(Context applicationContext) {
        super();
        Log.i("SensorService", "creato");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
