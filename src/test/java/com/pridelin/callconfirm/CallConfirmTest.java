/*
 * Robolectric tests that drive the app through real broadcasts, service starts and activity
 * launches. They check that outgoing calls are held for confirmation only while the service runs
 * with "v" set. The fields share one application, its shadow and the preferences file. The
 * initializer resets the static CallHelper.ALLOW_CALLING so one test's value does not carry into
 * the next.
 */
package com.pridelin.callconfirm;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CallConfirmTest {

    Application app = RuntimeEnvironment.getApplication();
    ShadowApplication sa = shadowOf(app);
    SharedPreferences prefs = app.getSharedPreferences("CCMyPref", 0);

    {
        CallHelper.ALLOW_CALLING = 0;
    }

    ServiceController<CallDetectService> serviceOn() {
        prefs.edit().putBoolean("v", true).commit();
        return buildService(CallDetectService.class).create().startCommand(0, 1);
    }

    /** An outgoing call's result data: null when it is cancelled. */
    String call() {
        String[] out = {""};
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555");
        // The final receiver runs after every other receiver of this ordered broadcast, so it sees
        // the result data as the app left it, starting from "555".
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                out[0] = getResultData();
            }
        }, null, 0, "555", null);
        // Ordered broadcasts are delivered on the main looper, which must be drained before the
        // result is read.
        ShadowLooper.idleMainLooper();
        return out[0];
    }

    void assertServiceStarted() {
        assertEquals(CallDetectService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertServiceStarted();
    }

    @Test
    public void serviceGate() {
        // With "v" unset the service stops itself, and the call passes with its number unchanged.
        assertTrue(shadowOf(buildService(CallDetectService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
        assertEquals("555", call());
    }

    @Test
    public void heldCallConfirmedOrCancelledInPopup() {
        serviceOn();
        // A held call has its result data cleared, and the popup is started with the number in
        // "no".
        assertNull(call());
        Intent held = sa.getNextStartedActivity();
        assertEquals("555", held.getStringExtra("no"));
        var popup = buildActivity(PopupActivity.class, held).setup().get();
        popup.findViewById(R.id.call).performClick();
        assertEquals(1, CallHelper.ALLOW_CALLING);
        Intent placed = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + "tel:555", placed.getAction() + placed.getData());
        assertTrue(popup.isFinishing());
        // With ALLOW_CALLING at 1, the next call passes and opens no popup.
        assertEquals("555", call());
        assertNull(sa.getNextStartedActivity());
        // Going idle ends the allowance, so the following call is held again.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(call());
        popup = buildActivity(PopupActivity.class, sa.getNextStartedActivity()).setup().get();
        popup.findViewById(R.id.cancel).performClick();
        assertTrue(popup.isFinishing());
        // A popup without a number dials nothing.
        buildActivity(PopupActivity.class).setup().get().findViewById(R.id.call).performClick();
        assertNull(sa.getNextStartedActivity());
    }

    @Test
    public void keepAliveWithOneHelper() {
        var on = serviceOn();
        // Removing the task and destroying the service each start it again.
        on.get().onTaskRemoved(null);
        assertServiceStarted();
        on.destroy();
        assertServiceStarted();
        assertEquals("555", call());
        // A second start command still yields exactly one popup per call.
        on = serviceOn().startCommand(0, 2);
        call();
        assertNotNull(sa.getNextStartedActivity());
        assertNull(sa.getNextStartedActivity());
        prefs.edit().putBoolean("v", false).commit();
        // After "v" is cleared, a new start command lets calls pass again.
        on.startCommand(0, 3);
        assertEquals("555", call());
    }

    @Test
    public void settingsTurnsServiceOnAndOff() throws Exception {
        // The screen is looked up through the launch intent, which also checks that it is the
        // launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        var settings = buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settings.findViewById(R.id.enabled).performClick();
        assertTrue(prefs.getBoolean("v", false));
        assertServiceStarted();
        settings.findViewById(R.id.enabled).performClick();
        assertFalse(prefs.getBoolean("v", true));
    }
}
