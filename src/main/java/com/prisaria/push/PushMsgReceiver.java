/*
 * Turns push callbacks into app state. A successful bind posts the user and channel ids on AppBus
 * for MyBackService to store. Each message with id, url and title is saved to the database, put
 * first in MyBackService.pushmsglst, posted on the bus and announced to the message screen by a
 * package-local broadcast.
 */
package com.prisaria.push;

import android.content.Context;
import android.content.Intent;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.example.ztjmt.AppBus;
import com.example.ztjmt.MyBackService;
import com.prisaria.DB.MySQLiteHelper;
import com.prisaria.event.beans.UpdateUserPushInfoEvent;
import org.json.JSONException;
import org.json.JSONObject;

/** Receives the push service's bind and pushed notices, which become PushMsgUnits in My messages. */
public class PushMsgReceiver extends PushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String userId, String channelId) {
		// A nonzero error code drops the bind without posting anything.
		if (errorCode == 0) {
			UpdateUserPushInfoEvent event = new UpdateUserPushInfoEvent();
			event.setStrUserID(userId);
			event.setStrChannelID(channelId);
			AppBus.getInstance().post(event);
		}
	}

	@Override
	public void onMessage(Context context, String message) {
		try {
			JSONObject json = new JSONObject(message);
			// A message missing any of the three fields throws here and is only logged, before
			// anything is stored.
			PushMsgUnit unit = new PushMsgUnit(json.getString("id"), json.getString("url"), json.getString("title"));
			MySQLiteHelper.getInstance().AddDBEvent(new MySQLiteHelper.DBOBJEvent().setMclass(PushMsgUnit.class)
					.setMhandle(MySQLiteHelper.DBHANDLE.DB_SAVE).setMobject(unit));
			MyBackService.pushmsglst.add(0, unit);
			AppBus.getInstance().post(unit);
			context.sendBroadcast(new Intent("com.prisaria.userInfo.UserInfoMyMsgAction").putExtra("COMMAND", 1)
					.setPackage(context.getPackageName()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
