/*
 * Runs a sticky background service that owns at most one CallHelper while the boolean "v" in the
 * CCMyPref preferences is true. Each start command discards any existing helper, rereads the flag,
 * and then either stops the service or starts a fresh helper. Both destruction and task removal
 * issue a new start request, so the flag decides whether the service keeps running.
 */
package com.pridelin.callconfirm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class CallDetectService extends Service {

    CallHelper callHelper = null;
    boolean isEnabled = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // one helper at a time
        if (this.callHelper != null) {
            this.callHelper.stop();
            this.callHelper = null;
        }
        // A missing preference reads as false, which stops the service.
        this.isEnabled = this.getEnabled();
        this.log("CCS onStartCommand : isEnabled = " + this.isEnabled);
        if (!this.isEnabled) {
            this.stopSelf();
        } else {
            this.callHelper = new CallHelper(this);
            this.callHelper.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public boolean getEnabled() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("CCMyPref", Context.MODE_PRIVATE);
        return pref.getBoolean("v", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.isEnabled) {
            if (this.callHelper != null) {
                this.callHelper.stop();
            }
            this.log("CCS OnDestroy");
            // keep the service alive while the feature is enabled
            this.startService(new Intent(this, CallDetectService.class));
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        this.restartService();
    }

    public void restartService() {
        this.log("CCS onTaskRemoved");
        Intent myIntent = new Intent(this, CallDetectService.class);
        this.startService(myIntent);
    }

    public void log(String msg) {
        Log.d("CCS", msg);
    }

}
