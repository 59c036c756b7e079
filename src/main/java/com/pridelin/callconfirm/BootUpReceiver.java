/*
 * Starts CallDetectService on any broadcast it receives, without checking the intent's action,
 * then logs a debug line under the CCS tag.
 */
package com.pridelin.callconfirm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, CallDetectService.class);
        context.startService(myIntent);
        this.log("CCS Started On Boot");
    }

    public void log(String msg) {
        Log.d("CCS", msg);
    }

}
