/*
 * Stand-in for the phone that hosts the app: Robolectric plays the host. Starts the stand-in
 * server, then the app from MyMainApplication and the launcher WelcomeUseActivity, does only the
 * host's part (firing the alarm that starts MyBackService, letting time pass) and prints the screen
 * the app reaches. Run: mvn -q test -Dtest=LaunchApp   (README)
 */
package com.example.ztjmt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import zhaotai.ZhaotaiYunServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        ZhaotaiYunServer server = new ZhaotaiYunServer(Paths.get("stubs/server/data"));
        MyBackService.strCenterPort = "" + server.start(Integer.getInteger("ztjmt.centerPort", 0));
        System.setProperty("pushservice.url", "http://localhost:" + MyBackService.strCenterPort + "/zhaotaiYunServer/push");
        Activity screen = Robolectric.buildActivity(WelcomeUseActivity.class).setup().get();
        print(screen);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent service = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(MyBackService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(screen).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        print(Robolectric.buildActivity(nextClass, next).setup().get());
        server.stop();
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            System.out.println("   [" + v.getClass().getSimpleName() + "] (" + ((TextView) v).getHint() + ")");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
