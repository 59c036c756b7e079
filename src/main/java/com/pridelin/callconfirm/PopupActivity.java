/*
 * Shows the number of a held outgoing call and lets the user place or drop it. onCall sets
 * CallHelper.ALLOW_CALLING before starting ACTION_CALL, so the redialled call passes instead of
 * being held again; both buttons close the popup.
 */
package com.pridelin.callconfirm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PopupActivity extends Activity {

    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        // null when the system gave no number
        this.number = getIntent().getStringExtra("no");
        ((TextView) findViewById(R.id.number)).setText(this.number);
    }

    public void onCall(View view) {
        // Without a number, as when launched with no "no" extra, nothing is dialled and the popup
        // just closes.
        if (this.number != null) {
            // let the next outgoing call through until the phone is idle again
            CallHelper.ALLOW_CALLING = 1;
            startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", this.number, null)));
        }
        finish();
    }

    public void onCancel(View view) {
        finish();
    }

}
