package com.example.ztjmt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.prisaria.DB.MySQLiteHelper;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import zhaotai.ZhaotaiYunServer;

/** Starts the stand-in server once and gives every test a fresh app process state. */
public abstract class AppTestBase {
    /**
     * Created once and shared by every test in the JVM; user and report data persist across tests.
     */
    protected static ZhaotaiYunServer server;
    private static int phoneSeq = 0;

    @Before
    public void resetProcess() throws Exception {
        if (server == null) {
            server = new ZhaotaiYunServer(Paths.get("stubs/server/data"));
            // Port 0 lets the server take a free port, which the app and push client are then
            // pointed at.
            int port = server.start(0);
            MyBackService.strCenterPort = "" + port;
            System.setProperty("pushservice.url", "http://localhost:" + port + "/zhaotaiYunServer/push");
        }
        // Static state outlives a test: the cached user, contacts, messages and bus are cleared so
        // none leaks into the next.
        newProcess();
        MyBackService.useremercylst.clear();
        MyBackService.pushmsglst.clear();
        setStatic(AppBus.class, "appBus", null);
    }

    /** What a restart of the app's process clears: the stored user is read again from the database. */
    protected static void newProcess() throws Exception {
        // Both caches must go together, or the old user stays in memory while the database is
        // reopened.
        setStatic(MySQLiteHelper.class, "smySQLiteHelper", null);
        setStatic(MyBackService.class, "myUserInfo", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as the device would while waiting for answers. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s. Each round idles the main looper, then checks; the sleep lets
        // background threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // Fails with the awaited thing's name.
        assertTrue("timed out waiting for " + what, false);
    }

    protected static void waitForToast(String text) throws InterruptedException {
        // Matches by substring on the latest toast only; click resets earlier ones.
        waitFor("toast " + text, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    /** Starts MyBackService as the alarm that WelcomeUseActivity schedules does (Robolectric fires no alarm). */
    protected static MyBackService startServiceByAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<MyBackService> service = Robolectric.buildService(MyBackService.class, intent);
        // Flags 0 and start id 1, as for a first start.
        return service.create().startCommand(0, 1).get();
    }

    protected static MyBackService startService() {
        return Robolectric.buildService(MyBackService.class).create().startCommand(0, 1).get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view; toasts shown before the click no longer count. */
    protected static void click(Activity a, int id) {
        ShadowToast.reset();
        View v = a.findViewById(id);
        // Fails unless a click listener handled the click.
        assertTrue(v.performClick());
    }

    /** How many receivers for the action are registered, as after a screen that listens for it closed. */
    protected static int listeners(String action) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) n++;
        }
        return n;
    }

    protected static String newPhone() {
        // E.g. millis ending in 4321 and sequence 7 give 13943210007. The sequence keeps calls in
        // the same millisecond apart; past 9999 the number grows beyond 11 digits.
        return String.format("139%04d%04d", System.currentTimeMillis() % 10000, ++phoneSeq);
    }

    /** The last SMS code the stand-in server "sent" to the phone, read from its log. */
    protected static String smsCode(String phone) {
        String code = null;
        // Scans a copy of the log; the last matching line wins, so a newer code replaces an older
        // one. The code is the last 6 characters.
        for (String line : server.log.toArray(new String[0])) {
            if (line.startsWith("SMS to " + phone + ":")) code = line.substring(line.length() - 6);
        }
        return code;
    }
}
