/*
 * Listens for telephony call-state changes and passes each new state to one callback. The
 * constructor registers the listener and release unregisters it and drops the callback. On devices
 * without a TelephonyManager, both steps skip registration.
 */
package jp.valmevia.lrclyricsplayer.service;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.valmevia.lrclyricsplayer.include.DEBUG;

public class PhoneStateManager extends PhoneStateListener
{
    public interface PhoneStateCallback
    {
        void onCallStateChange(int state);
    }
    private PhoneStateCallback callback;

    public PhoneStateManager(Context context, PhoneStateCallback callback)
    {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            DEBUG.out("resister phone state");
            tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
        this.callback = callback;
    }

    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
        // release clears the callback, so events that arrive late are ignored.
        if (callback != null) callback.onCallStateChange(state);
    }

    public void release(Context context)
    {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            DEBUG.out("unresister phone state");
            // LISTEN_NONE stops all callbacks to this listener.
            tm.listen(this, PhoneStateListener.LISTEN_NONE);
        }
        callback = null;
    }
}
