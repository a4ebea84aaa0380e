/*
 * Listens for SMS_RECEIVED broadcasts and decodes each PDU in the extras. For messages from the
 * MKTYRD sender whose text contains 'OTP', it passes a four-character code to the OtpListener
 * given at construction.
 */
package com.braralor.marketyard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.braralor.marketyard.activity.ActivateUserActivity;
import com.braralor.marketyard.utils.Logger;

/***
 * Class for reading the received sms - broadcast receiver.
 */

public class OTPReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "OTPReceiver";
    private ActivateUserActivity.OtpListener otpListener;

    /**
     * Without a listener, codes are still parsed but delivered nowhere.
     */
    public OTPReceiver(){

    }

    public OTPReceiver(ActivateUserActivity.OtpListener listener) {
        this.otpListener = listener;
    }

    private void readOtpFromIntent(Intent intent) {
        //---get the SMS message passed in---
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            //---retrieve the SMS messages received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];

            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            // Each decoded PDU is checked on its own, so a message split over several PDUs is
            // matched part by part.
            for (int i = 0; i < msgs.length; i++) {
                String sender = msgs[i].getDisplayOriginatingAddress();
                Logger.log(LOG_TAG, "SMS Message received from: " + sender);

                // Only SMS from the app's sender id carry the OTP
                if (sender.substring(sender.indexOf("-") + 1, sender.length()).equals("MKTYRD")) {
                    String message = msgs[i].getDisplayMessageBody().toString().trim();
                    Logger.log(LOG_TAG, "SMS Message content received");
                    if (message.contains("OTP")) {
                        // The code is the characters at indexes 22 to 25, so a matching message
                        // shorter than 26 characters throws here.
                        String otp = message.substring(22, 26).trim();
                        Logger.log(LOG_TAG, "SMS Message OTP received");
                        if (otpListener != null) {
                            otpListener.onOtpReceived(otp);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(LOG_TAG, "SMS message received!");
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            readOtpFromIntent(intent);
        }
    }
}
