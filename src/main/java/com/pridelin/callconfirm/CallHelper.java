/*
 * Cancels outgoing calls while the static ALLOW_CALLING flag is not 1 and opens PopupActivity with
 * the dialed number instead. start() fetches the TelephonyManager, attaches a call-state listener
 * and registers a receiver for new outgoing calls. stop() relies on the manager set in start(), so
 * it only works after start() on the same instance. Whenever the phone returns to idle with the
 * flag at 1, the listener resets the flag to 0.
 */
package com.pridelin.callconfirm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallHelper {
    /**
     * Only the value 1 lets an outgoing call through, and any other value cancels it; the field is
     * static, so every helper instance shares it.
     */
    public static int ALLOW_CALLING = 0;
    public static int IS_DETECTING = 0;
    private TelephonyManager tm;
    private CallStateListener callStateListener;
    private OutgoingReceiver outgoingReceiver;
    private Context ctx;
    MediaPlayer player = null;

    public CallHelper(Context context) {
        this.ctx = context;
        callStateListener = new CallStateListener();
        outgoingReceiver = new OutgoingReceiver();
    }

    public void start() {
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
        ctx.registerReceiver(outgoingReceiver, intentFilter);
    }

    public void stop() {
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // stop() must not run twice without a start() in between.
        ctx.unregisterReceiver(outgoingReceiver);
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // a confirmed call has ended, require confirmation again
                    if (ALLOW_CALLING == 1) {
                        ALLOW_CALLING = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public class OutgoingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (ALLOW_CALLING != 1) {
                // cancel the outgoing call and ask for confirmation
                setResultData(null);
                Intent dialogIntent = new Intent(ctx, PopupActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The popup gets the dialed number under the "no" extra, and it may be null if the
                // broadcast carried none.
                dialogIntent.putExtra("no", number);
                ctx.startActivity(dialogIntent);
            }
        }

    }

}
