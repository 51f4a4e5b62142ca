package com.example.ztjmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.prisaria.userInfo.AboutUserSoftActivity;
import com.prisaria.userInfo.UserInfoConfig;
import com.prisaria.userInfo.UserLoginActivity;
import com.prisaria.userInfo.UserShareSoftToFriend;
import com.prisaria.userInfo.UserUseSoftXuZhi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    @Test
    public void aboutNoticeShareAndQuitThatLogsOutAndStopsTheAlarm() throws Exception {
        Robolectric.buildActivity(WelcomeUseActivity.class).setup();
        startServiceByAlarm();
        AccountTest.registerAndLogin();
        UserInfoConfig config = Robolectric.buildActivity(UserInfoConfig.class).setup().get();

        click(config, R.id.btnaboutsoft);
        AboutUserSoftActivity about = Robolectric.buildActivity(AboutUserSoftActivity.class, shadowOf(config).getNextStartedActivity()).setup().get();
        String info = ((TextView) about.findViewById(R.id.textsoftinfo)).getText().toString();
        assertTrue(info, info.contains(about.getString(R.string.app_name)) && info.contains("2.0"));

        click(config, R.id.btnsofthelp);
        UserUseSoftXuZhi notice = Robolectric.buildActivity(UserUseSoftXuZhi.class, shadowOf(config).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.webviewabout)).getLastLoadedUrl().endsWith("tid=17"));

        UserShareSoftToFriend share = Robolectric.buildActivity(UserShareSoftToFriend.class).setup().get();
        click(share, R.id.btnsharesoft);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(((TextView) share.findViewById(R.id.sharesofttext)).getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        click(config, R.id.btnquit);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, shadowOf(config).getResultCode());
        Thread.sleep(300); // the store writes in the background
        newProcess();
        assertEquals(0, MyBackService.getMyUserInfo().getUserhaslogin());
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
