/*
 * Registers and logs in a user, then builds MainActivity and checks its four pages, its two
 * language layouts and the screens its buttons open. The tab buttons and the pager are kept in
 * step in both directions, and each language mode has its own top and bottom layouts with matching
 * buttons. The personal page shows the logged-in user's phone, name and area from MyBackService.
 * Returning result code 5 from the settings screen closes the main screen.
 */
package com.example.ztjmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.prisaria.userInfo.UserAreaSelectActivity;
import com.prisaria.userInfo.UserEmercyLinkPeopleManage;
import com.prisaria.userInfo.UserInfoConfig;
import com.prisaria.userInfo.UserInfoMyMsgActivity;
import com.prisaria.userInfo.UserMyPosActivity;
import com.prisaria.userInfo.UserShareSoftToFriend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    /**
     * Asserts that the view handled the click and returns the intent of the activity it started,
     * which is then taken off the queue.
     */
    private static Intent clickAndGetStarted(Activity main, int id) {
        assertTrue(main.getWindow().getDecorView().findViewById(id).performClick());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainScreenPagesLanguageButtonsAndPersonalPage() throws Exception {
        startService();
        String phone = AccountTest.registerAndLogin();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.vPager);
        assertEquals(0, pager.getCurrentItem());

        // Tabs are listed in page order, so index i must select page i.
        int[] tabs = {R.id.chkfirstpage_zh, R.id.chknewspage_zh, R.id.chkbianminpage_zh, R.id.chkpersonalpage_zh};
        // The loop runs from the last tab to the first, so every click moves the pager away from
        // its current page; clicking tab 0 first would prove nothing, since page 0 is already
        // shown.
        for (int i = 3; i >= 0; i--) {
            click(main, tabs[i]);
            assertEquals(i, pager.getCurrentItem());
        }
        // Swiping the pager must check the matching tab in both language sets.
        pager.setCurrentItem(2);
        assertTrue(((CompoundButton) main.findViewById(R.id.chkbianminpage_zh)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.chkbianminpage_mw)).isChecked());
        pager.setCurrentItem(0);

        // The language button hides one set of top and bottom layouts and shows the other.
        click(main, R.id.btnswitchlanguage);
        assertEquals(View.GONE, main.findViewById(R.id.linearzhMode).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearmwMode).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearbottombtnmwmode).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearbottombtnzhmode).getVisibility());
        // The emergency button in the other layout dials 120.
        assertEquals("tel:120", clickAndGetStarted(main, R.id.btnone120help_mw).getData().toString());
        click(main, R.id.btnswitchlanguage_mw);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearzhMode).getVisibility());

        // The 110 button places the call directly with ACTION_CALL rather than opening the dialer.
        Intent call = clickAndGetStarted(main, R.id.btnonekey110help);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getData().toString());
        Intent service = clickAndGetStarted(main, R.id.btnonekeyservice);
        // The one-key service screen loads the page whose URL ends with tid=43.
        WebView serviceWeb = Robolectric.buildActivity(oneKeyServiceActivity.class, service).setup().get().findViewById(R.id.webviewonekey);
        assertTrue(shadowOf(serviceWeb).getLastLoadedUrl().endsWith("tid=43"));
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webviewnews)).getLastLoadedUrl().startsWith("http://www.portal.example"));
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webviewbianmin)).getLastLoadedUrl().startsWith("http://www.portal.example"));
        assertEquals(XianChangJuBaoActivity.class.getName(), clickAndGetStarted(main, R.id.btnjubaozhongxin).getComponent().getClassName());
        assertEquals(UserShareSoftToFriend.class.getName(), clickAndGetStarted(main, R.id.btnsharefriend).getComponent().getClassName());

        // The personal page shows the registered phone, the name and the area picked at
        // registration.
        assertEquals(phone, ((TextView) main.findViewById(R.id.editmyaccount)).getText().toString());
        assertEquals("张三", ((TextView) main.findViewById(R.id.editusername)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.editmyareaaddr)).getText().toString().endsWith("海东路社区"));
        assertEquals(UserInfoMyMsgActivity.class.getName(), clickAndGetStarted(main, R.id.btnmymsg).getComponent().getClassName());
        assertEquals(UserMyPosActivity.class.getName(), clickAndGetStarted(main, R.id.btnmypos).getComponent().getClassName());
        assertEquals(UserEmercyLinkPeopleManage.class.getName(), clickAndGetStarted(main, R.id.btnmanageemercy).getComponent().getClassName());
        Intent changeArea = clickAndGetStarted(main, R.id.btnmyaddress);
        assertEquals(UserAreaSelectActivity.class.getName(), changeArea.getComponent().getClassName());
        // The area screen is opened in mode 1; in that mode the register flow's next button is
        // hidden and the area change is submitted instead.
        assertEquals(1, changeArea.getIntExtra("Mode", 0));
        Intent config = clickAndGetStarted(main, R.id.btncfgpersoninfo);
        assertEquals(UserInfoConfig.class.getName(), config.getComponent().getClassName());
        // Result code 5 from the settings screen is expected to finish the main screen.
        shadowOf(main).receiveResult(config, 5, null);
        assertTrue(main.isFinishing());
    }
}
