/*
 * Settings screen whose checkbox saves the on/off flag "v" in the "CCMyPref" preferences. Every
 * toggle starts CallDetectService so it acts on the new value. onCreate must run before onToggle,
 * since it sets the pref field that onToggle writes to.
 */
package com.pridelin.callconfirm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class SettingsActivity extends Activity {

    SharedPreferences pref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // read by CallDetectService.getEnabled
        this.pref = getSharedPreferences("CCMyPref", MODE_PRIVATE);
        ((CheckBox) findViewById(R.id.enabled)).setChecked(this.pref.getBoolean("v", false));
    }

    public void onToggle(View view) {
        boolean on = ((CheckBox) view).isChecked();
        this.pref.edit().putBoolean("v", on).apply();
        if (on) {
            // The flag is saved before this request, so it stays on while the permissions are
            // still unanswered; permissions are asked for only when turning on.
            requestPermissions(new String[] {Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 0);
        }
        // the service rereads "v" and stops itself when it is false
        startService(new Intent(this, CallDetectService.class));
    }

}
