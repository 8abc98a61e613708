package com.zh.thinnas.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS (SMS_RECEIVED, the PDUs in the intent) and hands the verification code
 * found in the text (the first run of 4 to 6 digits) to the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private static final Pattern CODE = Pattern.compile("(?<![0-9])([0-9]{4,6})(?![0-9])");

    public interface MessageListener {
        void onReceived(String message);
    }

    private MessageListener mMessageListener;

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        mMessageListener = messageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        String code = extractCode(body.toString());
        if (code != null && mMessageListener != null) {
            mMessageListener.onReceived(code);
        }
    }

    /** The first 4–6 digit run in text, or null when there is none. */
    public static String extractCode(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
