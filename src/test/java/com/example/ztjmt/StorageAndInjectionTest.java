package com.example.ztjmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bean.UserInfo;
import com.prisaria.DB.MySQLiteHelper;
import com.prisaria.push.PushMsgUnit;
import com.prisaria.userInfo.MsgContentActivity;
import com.prisaria.userInfo.UserUseSoftXuZhi;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageAndInjectionTest extends AppTestBase {
    private static void save(Object o) {
        MySQLiteHelper.getInstance().AddDBEvent(new MySQLiteHelper.DBOBJEvent().setMclass(o.getClass())
                .setMobject(o).setMhandle(MySQLiteHelper.DBHANDLE.DB_SAVE));
    }

    @Test
    public void savedObjectsAreReadBackWithFieldsAndKeysAndUpdatedInPlace() throws Exception {
        MySQLiteHelper helper = MySQLiteHelper.getInstance();
        Thread.sleep(100);
        synchronized (helper) {
            helper.notifyAll(); // the store's worker wakes with nothing queued, and must go on waiting
        }
        UserInfo user = new UserInfo();
        user.setUserPhoneNO("13900001111");
        user.setUserhaslogin(1);
        user.setBaiduchannelID("ch1");
        save(user);
        PushMsgUnit msg = new PushMsgUnit("7", "http://portal.example/a?x=1", "标题", 1234L, 0);
        save(msg);
        waitFor("rows stored", () -> MySQLiteHelper.getInstance().getDataFromDB(PushMsgUnit.class).size() == 1);
        assertTrue(user.getId() > 0);

        user.setUserhaslogin(0);
        save(user);
        Thread.sleep(200);
        List<?> users = MySQLiteHelper.getInstance().getDataFromDB(UserInfo.class);
        assertEquals(1, users.size());
        UserInfo read = (UserInfo) users.get(0);
        assertEquals(user.getId(), read.getId());
        assertEquals("13900001111", read.getUserPhoneNO());
        assertEquals(0, read.getUserhaslogin());
        assertEquals("ch1", read.getBaiduchannelID());
        PushMsgUnit readMsg = (PushMsgUnit) MySQLiteHelper.getInstance().getDataFromDB(PushMsgUnit.class).get(0);
        assertEquals("标题", readMsg.getContentTitle());
        assertEquals(1234L, readMsg.getRecvcal());
        assertEquals("7", readMsg.getMsgID());

        MySQLiteHelper.getInstance().AddDBEvent(new MySQLiteHelper.DBOBJEvent().setMclass(PushMsgUnit.class)
                .setMhandle(MySQLiteHelper.DBHANDLE.DB_CLEAR_TABLE));
        waitFor("table cleared", () -> MySQLiteHelper.getInstance().getDataFromDB(PushMsgUnit.class).isEmpty());
        MySQLiteHelper.getInstance().AddDBEvent(new MySQLiteHelper.DBOBJEvent().setMobject(read)
                .setMhandle(MySQLiteHelper.DBHANDLE.DB_DELECT));
        waitFor("row deleted", () -> MySQLiteHelper.getInstance().getDataFromDB(UserInfo.class).isEmpty());
    }

    @Test
    public void injectedBackButtonsCloseTheirScreens() throws Exception {
        UserUseSoftXuZhi notice = Robolectric.buildActivity(UserUseSoftXuZhi.class).setup().get();
        assertSame(notice.findViewById(R.id.webviewabout), field(notice, "webviewabout"));
        click(notice, R.id.btnnewsback);
        assertTrue(notice.isFinishing());

        MsgContentActivity content = Robolectric.buildActivity(MsgContentActivity.class,
                new android.content.Intent().putExtra("Title", "t").putExtra("URL", "http://portal.example/m?a=1")).setup().get();
        click(content, R.id.btnnewsback);
        assertTrue(content.isFinishing());
    }
}
