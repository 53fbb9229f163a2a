/*
 * Reduces each platform call-state callback to at most one broadcast by comparing the new state
 * with lastState. Only a move away from idle or a return to idle sends anything, so ringing
 * followed by answering stays one call start.
 */
package app.ui.resources.telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the app when a call starts (rings, or is placed) and when it ends. Each action goes out
 * both as a context broadcast (RadioService) and as a local one (ChartFragment).
 */
public class CallStateListener extends PhoneStateListener {

    private final Context context;
    // Ringing then answering is one call, so only the change away from and back to idle counts.
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Example: IDLE to RINGING sends ACTION_PHONE_CALL, RINGING to OFFHOOK sends nothing, and
        // OFFHOOK to IDLE sends ACTION_PHONE_CALL_ENDED.
        if (lastState == TelephonyManager.CALL_STATE_IDLE && state != TelephonyManager.CALL_STATE_IDLE) {
            send("com.soltelio.radiobruno.ACTION_PHONE_CALL");
        } else if (lastState != TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_IDLE) {
            send("com.soltelio.radiobruno.ACTION_PHONE_CALL_ENDED");
        }
        // Updated after every callback, including repeats of the same state, which send nothing.
        lastState = state;
    }

    private void send(String action) {
        // Both intents carry only the action, with no extras, so receivers tell the two events
        // apart by action alone.
        context.sendBroadcast(new Intent(action));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
