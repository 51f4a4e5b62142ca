/*
 * Stand-in for the push service's receiver base class (the push SDK is not served here): turns the
 * broadcasts that PushManager delivers into onBind and onMessage calls.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public abstract void onBind(Context context, int errorCode, String userId, String channelId);

    public abstract void onMessage(Context context, String message);

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("userId"), intent.getStringExtra("channelId"));
        } else if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"));
        }
    }
}
