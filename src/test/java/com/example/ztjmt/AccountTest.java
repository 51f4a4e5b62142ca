/*
 * Drives the account flows through the real screens under Robolectric, against the
 * ZhaotaiYunServer that AppTestBase starts: area selection, registration with an SMS code, login,
 * password reset and a login timeout. Registration runs in a fixed order because the register
 * screen only learns the area code from the intent that the area screen starts. The static helpers
 * pickAreas, register, login and registerAndLogin are reused by the other test classes.
 * registerAndLogin leaves a logged-in user in MyBackService for whichever test called it. Tests
 * that reach the server start MyBackService first.
 */
package com.example.ztjmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import com.prisaria.userInfo.UserAreaSelectActivity;
import com.prisaria.userInfo.UserForgetPwd;
import com.prisaria.userInfo.UserInputRegisterMsgCode;
import com.prisaria.userInfo.UserLoginActivity;
import com.prisaria.userInfo.UserRegisterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
    /** Picks an entry of each area level (the first unless told), as a user taps them in the drop-downs. */
    static void pickAreas(UserAreaSelectActivity areaScreen, int... choices) throws Exception {
        // The five level adapters are read by reflection; choices beyond the fifth are ignored.
        BaseAdapter[] lists = field(areaScreen, "lstadapters");
        for (int level = 0; level < 5; level++) {
            BaseAdapter list = lists[level];
            // A level's entries may arrive only after the main looper has run, so each level waits
            // until its adapter has rows before one is clicked.
            waitFor("area level " + level, () -> list.getCount() > 0);
            // A fresh row is built with no recycled view and a throwaway parent, and its click
            // selects that entry. For example, pickAreas(screen, 0, 1) takes the first entry at
            // level 0, the second at level 1 and the first at levels 2 to 4.
            list.getView(level < choices.length ? choices[level] : 0, null, new FrameLayout(areaScreen)).performClick();
        }
    }

    /** Registers a new user through the area, register and SMS-code screens; returns the phone. */
    static String register(String password) throws Exception {
        UserAreaSelectActivity areaScreen = Robolectric.buildActivity(UserAreaSelectActivity.class).setup().get();
        pickAreas(areaScreen);
        click(areaScreen, R.id.btnnextpage);
        Intent toRegister = shadowOf(areaScreen).getNextStartedActivity();
        // Picking the first entry at every level is expected to yield this area code, which
        // travels on to the register screen as an extra.
        assertEquals("150102001001", toRegister.getStringExtra("RegisterAreaCode"));
        UserRegisterActivity registerScreen = Robolectric.buildActivity(UserRegisterActivity.class, toRegister).setup().get();
        // A fresh number per call keeps repeated registrations from hitting the server's
        // taken-phone check.
        String phone = newPhone();
        type(registerScreen, R.id.editRegisterUserName, "张三");
        type(registerScreen, R.id.editRegisterUserPhoneNO, phone);
        type(registerScreen, R.id.editRegisterUserPwd, password);
        type(registerScreen, R.id.editRegisterCfgUserPwd, password);
        click(registerScreen, R.id.btnuserregister);
        // The registration request is answered asynchronously; peek leaves the intent in place so
        // that the next line can still take it.
        waitFor("code screen", () -> shadowOf(registerScreen).peekNextStartedActivity() != null);
        Intent toCode = shadowOf(registerScreen).getNextStartedActivity();
        UserInputRegisterMsgCode codeScreen = Robolectric.buildActivity(UserInputRegisterMsgCode.class, toCode).setup().get();
        // The server logs the code it sends, and smsCode reads the latest one for this phone.
        click(codeScreen, R.id.btngetVertifyKey);
        waitForToast("获取验证码成功");
        String code = smsCode(phone);
        assertNotNull(code);
        // Any code other than the real one will do, so 111111 is used only when the real code
        // happens to be 000000. This checks the rejection before the right code is entered.
        type(codeScreen, R.id.editvertifyKey, code.equals("000000") ? "111111" : "000000");
        click(codeScreen, R.id.btnuserregister);
        waitForToast("验证码输入有误");
        type(codeScreen, R.id.editvertifyKey, code);
        click(codeScreen, R.id.btnuserregister);
        waitForToast("用户注册成功");
        // A successful registration closes the code screen.
        assertTrue(codeScreen.isFinishing());
        return phone;
    }

    /**
     * Fills in and submits the login form without waiting; callers wait for a toast or for the
     * started activity on the returned screen.
     */
    static Activity login(String phone, String password) throws Exception {
        UserLoginActivity loginScreen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(loginScreen, R.id.editloginUserName, phone);
        type(loginScreen, R.id.editloginUserPwd, password);
        click(loginScreen, R.id.btnuserlogin);
        return loginScreen;
    }

    /** Registers and logs in a new user through the screens; returns the phone. */
    static String registerAndLogin() throws Exception {
        String phone = register("pw123456");
        Activity loginScreen = login(phone, "pw123456");
        waitFor("main screen", () -> shadowOf(loginScreen).peekNextStartedActivity() != null);
        // A successful login opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
        return phone;
    }

    @Test
    public void newUserRegistersLogsInAndIsLoggedInAgainAfterRestart() throws Exception {
        startService();
        String phone = registerAndLogin();
        // The login flag is set as soon as the main screen is started, while the user name arrives
        // later from the server and so has to be waited for.
        assertEquals(1, MyBackService.getMyUserInfo().getUserhaslogin());
        waitFor("name from the server", () -> "张三".equals(MyBackService.getMyUserInfo().getUserLoginName()));
        // This is the full name of the area picked by taking the first entry at every level.
        assertEquals("内蒙古自治区呼和浩特市新城区海东路街道海东路社区", MyBackService.getMyUserInfo().getUserAreaCodeName());

        Thread.sleep(300); // the store writes in the background
        // Clearing the statics forces the user to be read back from the database, so the phone
        // must have been stored.
        newProcess();
        assertEquals(phone, MyBackService.getMyUserInfo().getUserPhoneNO());
        ActivityController<UserLoginActivity> again = Robolectric.buildActivity(UserLoginActivity.class).setup();
        // A login screen built after the restart forwards to MainActivity during setup, without
        // anything being typed.
        assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        again.pause().stop().destroy();
    }

    @Test
    public void loginAndRegisterScreensLeftByBackStopListening() throws Exception {
        // Both screens register receivers for their actions while alive; after back and a full
        // teardown none may remain.
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class).setup();
        ActivityController<UserRegisterActivity> register = Robolectric.buildActivity(UserRegisterActivity.class).setup();
        click(login.get(), R.id.btnbackactivity);
        click(register.get(), R.id.btnbackactivity);
        login.pause().stop().destroy();
        register.pause().stop().destroy();
        assertEquals(0, listeners("com.prisaria.userInfo.UserLoginAction") + listeners("com.prisaria.userInfo.UserRegisterActivityAction"));
    }

    @Test
    public void wrongPasswordUnknownPhoneAndTakenPhoneGetTheirMessages() throws Exception {
        startService();
        String phone = register("right-pw");
        // A wrong password and a phone that was never registered must get different messages.
        login(phone, "wrong-pw");
        waitForToast("密码输入有误");
        login(newPhone(), "any");
        waitForToast("该用户没有注册");

        // A second registration with a phone that is already taken. Only the phone field is typed,
        // and the taken-phone message is still expected.
        UserAreaSelectActivity areaScreen = Robolectric.buildActivity(UserAreaSelectActivity.class).setup().get();
        pickAreas(areaScreen);
        click(areaScreen, R.id.btnnextpage);
        UserRegisterActivity registerScreen = Robolectric.buildActivity(UserRegisterActivity.class,
                shadowOf(areaScreen).getNextStartedActivity()).setup().get();
        type(registerScreen, R.id.editRegisterUserPhoneNO, phone);
        click(registerScreen, R.id.btnuserregister);
        waitForToast("该手机号已经被绑定");
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        startService();
        String phone = register("old-pw");
        // The reset screen reuses the register field ids; here the name field holds the phone.
        UserForgetPwd forget = Robolectric.buildActivity(UserForgetPwd.class).setup().get();
        type(forget, R.id.editRegisterUserName, phone);
        click(forget, R.id.btngetVertifyKey);
        waitForToast("获取验证码成功");
        type(forget, R.id.editRegisterUserPwd, "new-pw");
        type(forget, R.id.editRegisterCfgUserPwd, "new-pw");
        // The same trick as in register: a code guaranteed to differ from the real one is refused
        // first.
        type(forget, R.id.editvertifyKey, smsCode(phone).equals("000000") ? "111111" : "000000");
        click(forget, R.id.btnuserregister);
        waitForToast("请输入正确的验证码");
        type(forget, R.id.editvertifyKey, smsCode(phone));
        click(forget, R.id.btnuserregister);
        waitForToast("用户密码修改成功");

        // Logging in with the new password must reach the main screen.
        Activity loginScreen = login(phone, "new-pw");
        waitFor("main screen", () -> shadowOf(loginScreen).peekNextStartedActivity() != null);
    }

    @Test
    public void loginTimesOutWhenTheServerDoesNotAnswer() throws Exception {
        startService();
        String port = MyBackService.strCenterPort;
        // Port 1 is expected to give no answer. The old port is restored in finally because
        // strCenterPort is static and later tests share it.
        MyBackService.strCenterPort = "1";
        try {
            login("13900000000", "pw");
            waitForToast("网络连接超时");
        } finally {
            MyBackService.strCenterPort = port;
        }
    }
}
