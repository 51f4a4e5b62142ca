/*
 * Checks the app's first start and a later one. WelcomeUseActivity schedules an alarm that targets
 * MyBackService and, after a delay in main-looper time, opens the four guide pages; their skip
 * button opens login. Because Robolectric fires no alarms, the service is started by hand from the
 * alarm's saved intent. A second welcome screen then goes straight to login, so the guide having
 * been seen must persist between activities.
 */
package com.example.ztjmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import com.prisaria.userInfo.UserLoginActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {
    @Test
    public void firstStartShowsGuidePagesThenLoginAndLaterStartsGoStraightToLogin() throws Exception {
        // The application object comes from the manifest, so this checks that the app's own
        // Application class is in use.
        assertTrue(app() instanceof MyMainApplication);
        ActivityController<WelcomeUseActivity> welcome = Robolectric.buildActivity(WelcomeUseActivity.class).setup();
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The saved intent inside the alarm's PendingIntent shows which component the alarm would
        // start.
        Intent alarm = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MyBackService.class.getName(), alarm.getComponent().getClassName());
        assertTrue(startServiceByAlarm() != null);

        // Advancing the main looper by 1600 ms of clock time lets the welcome screen's delayed
        // switch run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(YinDaoPageActivity.class.getName(), next.getComponent().getClassName());

        YinDaoPageActivity guide = Robolectric.buildActivity(YinDaoPageActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.vPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Moving to pages 1 to 3 in turn checks that every one of the four pages can be shown.
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
            assertEquals(i, pager.getCurrentItem());
        }
        // Skipping opens login and closes the guide.
        click(guide, R.id.btnpassyindao);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        WelcomeUseActivity again = Robolectric.buildActivity(WelcomeUseActivity.class).setup().get();
        // The same delay again; this time the guide is not shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
