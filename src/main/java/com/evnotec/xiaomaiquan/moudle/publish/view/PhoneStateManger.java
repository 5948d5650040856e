/*
 * Turns TelephonyManager call-state callbacks into the three OnPhoneStateChangeListener methods.
 * The constructor looks the service up once. Register and unregister switch the same listener
 * object on and off, and the listener field can be replaced at any time because each callback
 * reads it afresh.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import timber.log.Timber;

/**
 * Reports phone call state changes (idle, off-hook, ringing) while registered, so recording can
 * be muted during a call.
 */
public class PhoneStateManger {

    public interface OnPhoneStateChangeListener {
        void stateIdel();

        void stateOff();

        void stateRinging();
    }

    private final TelephonyManager mTelephonyManager;
    private OnPhoneStateChangeListener mOnPhoneStateChangeListener;

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // Copied to a local so the null check and the call use the same listener.
            OnPhoneStateChangeListener listener = mOnPhoneStateChangeListener;
            if (listener == null) {
                return;
            }
            // Any other state value is ignored.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                listener.stateIdel();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                listener.stateOff();
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                listener.stateRinging();
            }
        }
    };

    public PhoneStateManger(Context context) {
        mTelephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void setOnPhoneStateChangeListener(OnPhoneStateChangeListener listener) {
        mOnPhoneStateChangeListener = listener;
    }

    public void registPhoneStateListener() {
        listen(PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unRegistPhoneStateListener() {
        listen(PhoneStateListener.LISTEN_NONE);
    }

    private void listen(int events) {
        // With no telephony service, both register and unregister do nothing.
        if (mTelephonyManager == null) {
            return;
        }
        try {
            // LISTEN_NONE with the same listener object removes the registration.
            mTelephonyManager.listen(mPhoneStateListener, events);
        } catch (SecurityException e) {
            // call state needs READ_PHONE_STATE on newer systems
            Timber.e(e);
        }
    }
}
