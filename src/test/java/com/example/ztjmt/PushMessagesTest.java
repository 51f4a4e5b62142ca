/*
 * Sends two push messages to the logged-in phone through the server's push/Send.action and follows
 * them through the app. They reach MyBackService.pushmsglst and then the database, which is
 * written in the background. The main screen then flags new messages, and the message list shows
 * them newest first with an unread mark. Opening a message clears its mark and persists that;
 * clearing empties the list, the in-memory list and the store.
 */
package com.example.ztjmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import com.prisaria.DB.MySQLiteHelper;
import com.prisaria.push.PushMsgUnit;
import com.prisaria.userInfo.MsgContentActivity;
import com.prisaria.userInfo.UserInfoMyMsgActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends AppTestBase {
    /**
     * A fresh row is built on every call, so each read reflects the adapter's current data rather
     * than a stale view.
     */
    private static View row(UserInfoMyMsgActivity screen, int position) {
        ListView list = screen.findViewById(R.id.mymsglst);
        return list.getAdapter().getView(position, null, new FrameLayout(screen));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textmsgtitle)).getText().toString();
    }

    @Test
    public void pushedMessagesAreListedNewestFirstReadAndCleared() throws Exception {
        startService();
        // Waits until the service holds a non-empty push channel ID before any account is created.
        waitFor("push bind", () -> MyBackService.getMyUserInfo().getBaiduchannelID().length() > 0);
        String phone = AccountTest.registerAndLogin();
        // The request takes its arguments as alternating key and value strings.
        MyBackService.request("push/Send.action", "phoneNO", phone, "title", "通知一", "url", "http://www.portal.example:20080/m?aid=1");
        waitFor("first message", () -> MyBackService.pushmsglst.size() == 1);
        MyBackService.request("push/Send.action", "phoneNO", phone, "title", "通知二", "url", "http://www.portal.example:20080/m?aid=2");
        waitFor("second message", () -> MyBackService.pushmsglst.size() == 2);
        // The database is written in the background, so the stored count is waited on separately
        // from the in-memory list.
        waitFor("stored", () -> MySQLiteHelper.getInstance().getDataFromDB(PushMsgUnit.class).size() == 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.chkpersonalpage_zh);
        // Unread messages show the new-message flag on the personal page.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tipnewmsgflag).getVisibility());

        UserInfoMyMsgActivity msgs = Robolectric.buildActivity(UserInfoMyMsgActivity.class).setup().get();
        // Position 0 holds the second message, so the newest comes first; the list prefixes each
        // title.
        assertEquals("标题:通知二", title(row(msgs, 0)));
        assertEquals("标题:通知一", title(row(msgs, 1)));
        assertEquals(View.VISIBLE, row(msgs, 0).findViewById(R.id.imagenewmsgtip).getVisibility());
        row(msgs, 0).performClick();
        Intent open = shadowOf(msgs).getNextStartedActivity();
        MsgContentActivity content = Robolectric.buildActivity(MsgContentActivity.class, open).setup().get();
        WebView web = content.findViewById(R.id.webviewmsgcontent);
        // The opened page is the message URL with &id= and the user's phone appended.
        assertEquals("http://www.portal.example:20080/m?aid=2&id=" + phone, shadowOf(web).getLastLoadedUrl());
        // A freshly built row for the same position shows that opening marked the message as read.
        assertEquals(View.GONE, row(msgs, 0).findViewById(R.id.imagenewmsgtip).getVisibility());

        Thread.sleep(300); // the store writes in the background
        // The reopened list is read back from the store, so the read mark of the first message and
        // the unread mark of the second must have been saved.
        UserInfoMyMsgActivity reopened = Robolectric.buildActivity(UserInfoMyMsgActivity.class).setup().get();
        assertEquals(View.GONE, row(reopened, 0).findViewById(R.id.imagenewmsgtip).getVisibility());
        assertEquals(View.VISIBLE, row(reopened, 1).findViewById(R.id.imagenewmsgtip).getVisibility());
        click(reopened, R.id.btnclearmsg);
        assertEquals(0, ((ListView) reopened.findViewById(R.id.mymsglst)).getAdapter().getCount());
        // Clearing also empties MyBackService's list at once, while the database is emptied in the
        // background.
        assertTrue(MyBackService.pushmsglst.isEmpty());
        waitFor("store emptied", () -> MySQLiteHelper.getInstance().getDataFromDB(PushMsgUnit.class).isEmpty());
    }
}
