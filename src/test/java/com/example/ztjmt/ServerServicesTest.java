/*
 * Checks the features that talk to ZhaotaiYunServer or to the location system: emergency contacts,
 * feedback, area change, the update check and download, and the user's position. Emergency
 * contacts are added on separate screens, while the manage screen reloads its list from the server
 * when it restarts and listens for a broadcast while alive. Deletions go through a confirmation
 * dialog whose click is delivered through the main looper. The position test feeds a location fix
 * and a geocoder answer into the service's own objects.
 */
package com.example.ztjmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.prisaria.userInfo.UserAddEmercyLinkPeople;
import com.prisaria.userInfo.UserAreaSelectActivity;
import com.prisaria.userInfo.UserEmercyLinkObject;
import com.prisaria.userInfo.UserEmercyLinkPeopleManage;
import com.prisaria.userInfo.UserMyPosActivity;
import com.prisaria.userInfo.UserSendOption;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerServicesTest extends AppTestBase {
    /**
     * Each contact gets a fresh add screen; the expected toast tells success from refusal.
     */
    private static void addContact(String name, String phone, String toast) throws Exception {
        UserAddEmercyLinkPeople add = Robolectric.buildActivity(UserAddEmercyLinkPeople.class).setup().get();
        type(add, R.id.linkname, name);
        type(add, R.id.linkphoneNO, phone);
        click(add, R.id.btnaddok);
        waitForToast(toast);
    }

    @Test
    public void emergencyContactsAreAddedListedAndDeleted() throws Exception {
        startService();
        AccountTest.registerAndLogin();
        ActivityController<UserEmercyLinkPeopleManage> controller = Robolectric.buildActivity(UserEmercyLinkPeopleManage.class).setup();
        ListView list = controller.get().findViewById(R.id.lstjinjilinkpeople);
        // While the manage screen is alive, exactly one receiver listens for its action.
        assertEquals(1, listeners("com.prisaria.userInfo.EmercyLinkBroadAction"));
        addContact("李四", "13911112222", "紧急联系人添加成功");
        addContact("王五", "13933334444", "紧急联系人添加成功");
        // The same name and phone a second time are refused.
        addContact("李四", "13911112222", "紧急联系人添加失败");
        // A stop and restart makes the screen reload the list from the server.
        controller.stop().restart();
        waitFor("two contacts", () -> list.getAdapter().getCount() == 2);
        MyBackService.useremercylst.add(new UserEmercyLinkObject("赵六", "13955556666")); // not on the server, which refuses to delete it
        // The server refuses this deletion, so the count is only checked after the next, accepted
        // one.
        delete(list, 2);
        assertEquals("李四", ((TextView) delete(list, 0).findViewById(R.id.textname)).getText().toString());
        waitForToast("紧急联系人删除成功");
        // After one accepted deletion two entries remain: the other server contact and the
        // local-only one.
        assertEquals(2, list.getAdapter().getCount());
        controller.stop().restart();
        // Reloading from the server replaces the local list, so only the remaining server contact
        // is left.
        waitFor("list from the server", () -> list.getAdapter().getCount() == 1 && MyBackService.useremercylst.get(0).getName().equals("王五"));
        controller.pause().stop().destroy();
        // Destroying the screen must unregister its receiver.
        assertEquals(0, listeners("com.prisaria.userInfo.EmercyLinkBroadAction"));
    }

    /** Taps the row's delete button and confirms; returns the row. */
    private static View delete(ListView list, int position) {
        // The row is built fresh with a throwaway parent, and its delete button raises the
        // confirmation dialog.
        View row = list.getAdapter().getView(position, null, new FrameLayout(list.getContext()));
        row.findViewById(R.id.btndellink).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
        return row;
    }

    @Test
    public void feedbackReachesTheServerAndAreaChangeIsStored() throws Exception {
        startService();
        String phone = AccountTest.registerAndLogin();
        UserSendOption option = Robolectric.buildActivity(UserSendOption.class).setup().get();
        type(option, R.id.edituserdetileinfo, "路灯坏了");
        click(option, R.id.btnsendmsg);
        waitForToast("数据提交成功");
        // The server keeps each feedback entry as the phone, a colon and the text.
        assertTrue(server.feedback.contains(phone + ": 路灯坏了"));

        UserAreaSelectActivity change = Robolectric.buildActivity(UserAreaSelectActivity.class,
                new Intent().putExtra("Mode", 1)).setup().get();
        // In mode 1 the next button is hidden and the register button submits the area change.
        assertEquals(View.GONE, change.findViewById(R.id.btnnextpage).getVisibility());
        click(change, R.id.btnuserregister);
        // Submitting before any area is picked is rejected on the spot, so the toast is read
        // without waiting.
        assertEquals("请选择完成的区域信息", ShadowToast.getTextOfLatestToast());
        // Taking the second entry at level 1 and the first elsewhere gives the codes and name
        // below.
        AccountTest.pickAreas(change, 0, 1);
        click(change, R.id.btnuserregister);
        waitForToast("用户更换区域成功");
        assertEquals("150202001001", MyBackService.getMyUserInfo().getUserAreaCode());
        assertEquals("150200", MyBackService.getMyUserInfo().getUserAreaCode_2());
        assertEquals("内蒙古自治区包头市东河区和平路街道和平路社区", MyBackService.getMyUserInfo().getUserAreaCodeName());
    }

    @Test
    public void updateCheckSaysNewestOrDownloadsTheServersApk() throws Exception {
        startService();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A server version of 2.0 is expected to count as the current version.
        server.softVersion = "2.0";
        Robolectric.buildActivity(UpdateSoftActivity.class).setup();
        waitForToast("当前版本已经是最新版本");

        server.softVersion = "2.1";
        UpdateSoftActivity update = Robolectric.buildActivity(UpdateSoftActivity.class).setup().get();
        // The reflective read can throw, which counts as not yet.
        waitFor("version from the server", () -> {
            try {
                return "2.1".equals(field(update, "cursoftversion"));
            } catch (Exception e) {
                return false;
            }
        });
        click(update, R.id.btnupdatesoft);
        // The progress area is shown while the download runs.
        assertEquals(View.VISIBLE, update.findViewById(R.id.linearprogress).getVisibility());
        waitFor("installer started", () -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent points at the downloaded file, whose bytes must match the server's
        // APK.
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/data/ZTJMT.apk")), apk));
        click(update, R.id.btnupdatesoft); // a second try, as after a failed download
        waitFor("installer started again", () -> shadowOf(update).peekNextStartedActivity() != null);
    }

    @Test
    public void myPositionShowsTheLatestFixAndItsAddress() throws Exception {
        MyBackService service = startService();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "呼和浩特市新城区海东路1号");
        // The geocoder is the service's own, read by reflection, so its shadow's answer reaches
        // the service.
        shadowOf((android.location.Geocoder) field(service, "geocoder")).setFromLocation(Arrays.asList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(111.67);
        fix.setLatitude(40.82);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered to the listeners the service registered.
        shadowOf(lm).simulateLocation(fix);

        UserMyPosActivity pos = Robolectric.buildActivity(UserMyPosActivity.class).setup().get();
        TextView addr = pos.findViewById(R.id.editmyposaddr);
        waitFor("address shown", () -> addr.getText().toString().contains("海东路1号"));
        assertTrue(((TextView) pos.findViewById(R.id.editlatitude)).getText().toString().contains("111.67"));
        assertTrue(((TextView) pos.findViewById(R.id.editlongitude)).getText().toString().contains("40.82"));
        // The service stores the fix's longitude on the user as text.
        assertEquals("111.67", MyBackService.getMyUserInfo().getStrLongitude());
        service.onDestroy();
        // Destroying the service must remove its location listener.
        assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
    }
}
