/*
 * Stand-in for the push service's PushManager (the push SDK is not served here), only the members
 * the app calls. startWork binds this app to a channel of the push server (the stand-in server in
 * stubs/, at the setting pushservice.url) and from then on polls that channel, delivering the bind
 * and every pushed message to the app's PushMessageReceiver by broadcast on the main thread.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PushManager {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    private static volatile Context appContext;
    private static volatile String userId;
    private static volatile String channelId;
    private static Thread worker;

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (channelId != null) {
            deliverBind();
        }
        if (worker == null) {
            worker = new Thread(PushManager::work, "push-stand-in");
            worker.setDaemon(true);
            worker.start();
        }
    }

    public static boolean isPushEnabled(Context context) {
        return worker != null;
    }

    private static void work() {
        long pause = Long.getLong("pushservice.pollMillis", 1000L);
        while (true) {
            try {
                String base = System.getProperty("pushservice.url", "http://localhost:8080/zhaotaiYunServer/push");
                if (channelId == null) {
                    String[] ids = get(base + "/Bind.action").split(";");
                    userId = ids[0];
                    channelId = ids[1];
                    deliverBind();
                }
                for (String message : get(base + "/Poll.action?channelId=" + URLEncoder.encode(channelId, "UTF-8")).split("\n")) {
                    if (!message.isEmpty()) {
                        deliver(new Intent(ACTION_MESSAGE).putExtra("message", message));
                    }
                }
            } catch (Exception e) {
                // the push server is not reachable yet: try again after the pause
            }
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void deliverBind() {
        deliver(new Intent(ACTION_RECEIVE).putExtra("errorCode", 0).putExtra("userId", userId).putExtra("channelId", channelId));
    }

    private static void deliver(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = appContext;
                context.sendBroadcast(intent.setPackage(context.getPackageName()));
            }
        });
    }

    private static String get(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        if (conn.getResponseCode() != 200) throw new IllegalStateException("push server answered " + conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
