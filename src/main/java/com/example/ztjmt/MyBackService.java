/*
 * Runs as a sticky background service that takes request broadcasts, turns each into a form POST
 * to the server on one worker thread, and answers the requesting screen with a package-local
 * broadcast. The logged-in user is one static UserInfo, loaded from the database on first use and
 * saved back through MySQLiteHelper; bus events and successful login or area answers update it.
 * Worker results that change shared state are applied through the main-thread handler, posted
 * before the reply, so each screen sees the new state when its answer arrives.
 */
package com.example.ztjmt;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.bean.UserInfo;
import com.prisaria.DB.MySQLiteHelper;
import com.prisaria.event.beans.UpdateGPSInfoEvent;
import com.prisaria.event.beans.UpdateLoginEvent;
import com.prisaria.event.beans.UpdateUserPushInfoEvent;
import com.prisaria.gps.GpsService;
import com.prisaria.push.PushMsgUnit;
import com.prisaria.userInfo.UserEmercyLinkObject;
import com.squareup.otto.Subscribe;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service: answers the screens' requests (broadcast action
 * com.example.ztjmt.MyBackServiceAction, int extra COMMAND) through the zhaotaiYunServer, keeps the
 * logged-in user and the location fix.
 */
public class MyBackService extends Service {
	/** The server's address: a setting, this machine unless the system property says otherwise. */
	public static String strCenterIPAddr = System.getProperty("ztjmt.centerIPAddr", "localhost");
	/**
	 * Read with strCenterIPAddr each time a request URL is built, so changing either field affects
	 * only later requests.
	 */
	public static String strCenterPort = System.getProperty("ztjmt.centerPort", "8080");
	/**
	 * Replaced as a whole on the main thread after each successful emergency-link list answer.
	 */
	public static ArrayList<UserEmercyLinkObject> useremercylst = new ArrayList<UserEmercyLinkObject>();
	/**
	 * PushMsgReceiver inserts each new message at index 0, so the newest comes first.
	 */
	public static ArrayList<PushMsgUnit> pushmsglst = new ArrayList<PushMsgUnit>();
	/**
	 * Null until getMyUserInfo first loads it; afterwards the same object is returned, so callers
	 * that hold and change it change the shared record.
	 */
	private static UserInfo myUserInfo = null;

	/**
	 * One worker thread, so requests run one at a time in the order their broadcasts arrived.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Posts run in order on the main thread, so a state update posted before a reply is applied
	 * before the reply is sent.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MyBroadCast mybroadcast = new MyBroadCast();
	private GpsService gpsService = null;
	private Geocoder geocoder = null;

	/**
	 * Takes the first stored UserInfo row, or a fresh one when the query gives null or no rows; a
	 * fresh one is stored only once saveMyUserInfo runs.
	 */
	public static synchronized UserInfo getMyUserInfo() {
		if (myUserInfo == null) {
			List<?> stored = MySQLiteHelper.getInstance().getDataFromDB(UserInfo.class);
			myUserInfo = (stored != null && stored.size() > 0) ? (UserInfo) stored.get(0) : new UserInfo();
		}
		return myUserInfo;
	}

	/**
	 * Hands a DB_SAVE event for the whole cached record to MySQLiteHelper.
	 */
	public static void saveMyUserInfo() {
		MySQLiteHelper.getInstance().AddDBEvent(new MySQLiteHelper.DBOBJEvent().setMclass(UserInfo.class)
				.setMobject(getMyUserInfo()).setMhandle(MySQLiteHelper.DBHANDLE.DB_SAVE));
	}

	/** Marks the user logged out and stores it. */
	public static void UpdateUserLoginState() {
		getMyUserInfo().setUserhaslogin(0);
		saveMyUserInfo();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only senders holding BROADCAST_PERMISSION reach the receiver; the bus registration and
		// GPS start here are undone in onDestroy.
		registerReceiver(mybroadcast, new IntentFilter("com.example.ztjmt.MyBackServiceAction"), StaticValue.BROADCAST_PERMISSION, null);
		AppBus.getInstance().register(this);
		gpsService = new GpsService(this);
		gpsService.OpenService();
		geocoder = new Geocoder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service if it is killed; the start intent
		// itself is not read, because requests arrive by broadcast.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mybroadcast);
		AppBus.getInstance().unregister(this);
		gpsService.CloseService();
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Subscribe
	public void HandleUpdateLogin(UpdateLoginEvent event) {
		// Otto calls this on the posting thread; it copies login state, phone number and password
		// into the shared record and saves it.
		UserInfo info = getMyUserInfo();
		info.setUserhaslogin(event.getNloginstate());
		info.setUserPhoneNO(event.getStrloginName());
		info.setUserLoginPWD(event.getStrloginPWD());
		saveMyUserInfo();
	}

	@Subscribe
	public void HandleUpdatePushInfo(UpdateUserPushInfoEvent event) {
		// Stored so the next login request sends them as baiduUserID and channelID.
		getMyUserInfo().setBaiduUserID(event.getStrUserID());
		getMyUserInfo().setBaiduchannelID(event.getStrChannelID());
		saveMyUserInfo();
	}

	/** POSTs the form fields (name, value, ...) to the server and returns its answer. */
	public static String request(String path, String... fields) throws IOException {
		// Fields come in name, value pairs: values are URL-encoded with null as empty, names go as
		// given, and an odd trailing name is dropped, e.g. ("phoneNO", "1 2", "x") gives
		// phoneNO=1+2.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		// With the default settings the host is localhost and the port 8080, and every path sits
		// under zhaotaiYunServer.
		URL url = new URL("http://" + strCenterIPAddr + ":" + strCenterPort + "/zhaotaiYunServer/" + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connecting waits up to 5 s and each read up to 10 s; a timeout is an IOException, which
		// handle treats as no answer.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// answer throws for any status other than 200, so callers only parse a body the server
		// accepted.
		return StaticValue.answer(conn);
	}

	/**
	 * Sends on the main thread, limited to this app's package so only its own receivers get the
	 * reply.
	 */
	private void reply(final Intent intent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(intent.setPackage(getPackageName()));
			}
		});
	}

	/**
	 * A body that is not JSON, or has no int result field, throws; handle only logs that.
	 */
	private static int result(String answer) throws Exception {
		return new JSONObject(answer).getInt("result");
	}

	/** Does one request off the main thread; COMMAND 1 gets COMMAND 64 when the server does not answer. */
	private void handle(final Bundle b) {
		// The record and phone are read when the broadcast arrives, so a queued request uses the
		// phone number as it stood then.
		final int cmd = b.getInt("COMMAND");
		final UserInfo me = getMyUserInfo();
		final String myPhone = me.getUserPhoneNO();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					work(cmd, b, me, myPhone);
				} catch (IOException e) {
					e.printStackTrace();
					if (cmd == 1) {
						reply(new Intent("com.prisaria.userInfo.UserLoginAction").putExtra("COMMAND", 64));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void work(int cmd, Bundle b, final UserInfo me, String myPhone) throws Exception {
		switch (cmd) {
		case 1: {
			final JSONObject answer = new JSONObject(request("user/Login.action", "phoneNO", b.getString("UserName"),
					"passWord", b.getString("PassWord"), "baiduUserID", me.getBaiduUserID(), "channelID", me.getBaiduchannelID()));
			// On result 0 the name and area fields are copied from the answer, with missing ones
			// becoming empty strings through optString; the reply goes out whatever the result.
			if (answer.getInt("result") == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						me.setUserLoginName(answer.optString("userName"));
						me.setUserAreaCodeName(answer.optString("areaName"));
						me.setUserAreaCode(answer.optString("areaCode"));
						me.setUserAreaCode_1(answer.optString("areaCode_1"));
						me.setUserAreaCode_2(answer.optString("areaCode_2"));
						me.setUserAreaCode_3(answer.optString("areaCode_3"));
						me.setUserAreaCode_4(answer.optString("areaCode_4"));
						saveMyUserInfo();
					}
				});
			}
			reply(new Intent("com.prisaria.userInfo.UserLoginAction").putExtra("COMMAND", 1).putExtra("Result", answer.getInt("result")));
			break;
		}
		case 2:
			reply(new Intent("com.prisaria.userInfo.UserRegisterActivityAction").putExtra("result",
					result(request("user/Register.action", "phoneNO", b.getString("PhoneNO"), "userName", b.getString("UserName"),
							"passWord", b.getString("PassWord"), "areaCode", b.getString("AreaCode"), "areaCode_1", b.getString("AreaCode_1"),
							"areaCode_2", b.getString("AreaCode_2"), "areaCode_3", b.getString("AreaCode_3"), "areaCode_4", b.getString("AreaCode_4")))));
			break;
		case 3:
			// The area list comes back as raw text, and areaIndex is echoed so the screen can
			// match the list to its request.
			reply(new Intent("com.prisaria.userInfo.UserAreaSelectActivityAction").putExtra("COMMAND", 1)
					.putExtra("areaIndex", b.getInt("areaIndex"))
					.putExtra("data", request("area/AreaList.action", "parentAreaCode", b.getString("parentAreaCode"))));
			break;
		case 17: {
			final JSONObject answer = new JSONObject(request("user/ChangeArea.action", "phoneNO", myPhone, "areaCode", b.getString("AreaCode"),
					"areaCode_1", b.getString("AreaCode_1"), "areaCode_2", b.getString("AreaCode_2"),
					"areaCode_3", b.getString("AreaCode_3"), "areaCode_4", b.getString("AreaCode_4")));
			// On success the area codes come from the request itself and only the area name from
			// the answer.
			if (answer.getInt("result") == 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						me.setUserAreaCode(b.getString("AreaCode"));
						me.setUserAreaCode_1(b.getString("AreaCode_1"));
						me.setUserAreaCode_2(b.getString("AreaCode_2"));
						me.setUserAreaCode_3(b.getString("AreaCode_3"));
						me.setUserAreaCode_4(b.getString("AreaCode_4"));
						me.setUserAreaCodeName(answer.optString("areaName"));
						saveMyUserInfo();
					}
				});
			}
			reply(new Intent("com.prisaria.userInfo.UserAreaSelectActivityAction").putExtra("COMMAND", 2)
					.putExtra("result", answer.getInt("result")));
			break;
		}
		case 19: {
			// handleType picks the screen: 0 answers the register-code screen with COMMAND 2, any
			// other value the forgot-password screen with COMMAND 1, e.g. 1 sends COMMAND 1 to
			// UserForgetPwdAction.
			int handleType = b.getInt("handleType");
			int nResult = result(request("user/SendMsgCode.action", "phoneNO", b.getString("phoneNO"), "handleType", "" + handleType));
			reply(new Intent(handleType == 0 ? "com.prisaria.userInfo.userinputRegisterMsgCodeAction"
					: "com.prisaria.userInfo.UserForgetPwdAction").putExtra("COMMAND", handleType == 0 ? 2 : 1).putExtra("nResult", nResult));
			break;
		}
		case 18:
			reply(new Intent("com.prisaria.userInfo.userinputRegisterMsgCodeAction").putExtra("COMMAND", 1).putExtra("result",
					result(request("user/CheckRegisterCode.action", "phoneNO", b.getString("phoneNO"), "MsgCode", b.getString("MsgCode")))));
			break;
		case 20:
			reply(new Intent("com.prisaria.userInfo.UserForgetPwdAction").putExtra("COMMAND", 2).putExtra("nResult",
					result(request("user/ResetPassword.action", "phoneNO", b.getString("phoneNO"), "passWord", b.getString("passwd"),
							"MsgCode", b.getString("MsgCode")))));
			break;
		case 8: {
			// Each entry needs name and phoneNO; a missing one throws before anything is posted,
			// so the old list stays and no reply goes out.
			JSONArray list = new JSONArray(request("user/EmercyLinkList.action", "phoneNO", myPhone));
			final ArrayList<UserEmercyLinkObject> links = new ArrayList<UserEmercyLinkObject>();
			for (int i = 0; i < list.length(); i++) {
				links.add(new UserEmercyLinkObject(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("phoneNO")));
			}
			// Posted before the reply, so the list is already replaced when COMMAND 1 reaches the
			// screen.
			handler.post(new Runnable() {
				@Override
				public void run() {
					useremercylst.clear();
					useremercylst.addAll(links);
				}
			});
			reply(new Intent("com.prisaria.userInfo.EmercyLinkBroadAction").putExtra("COMMAND", 1));
			break;
		}
		case 9:
			reply(new Intent("com.prisaria.userInfo.AddEmercyLinkPeopleAction").putExtra("COMMAND", 1).putExtra("result",
					result(request("user/AddEmercyLink.action", "phoneNO", myPhone, "linkName", b.getString("LinkName"),
							"linkPhoneNO", b.getString("LinkPhoneNO")))));
			break;
		case 16:
			reply(new Intent("com.prisaria.userInfo.EmercyLinkBroadAction").putExtra("COMMAND", 3)
					.putExtra("result", result(request("user/DelEmercyLink.action", "phoneNO", myPhone,
							"linkName", b.getString("LinkName"), "linkPhoneNO", b.getString("LinkPhoneNO"))))
					.putExtra("LinkPeopleName", b.getString("LinkName")).putExtra("LinkPhoneNO", b.getString("LinkPhoneNO")));
			break;
		case 7:
			reply(new Intent("com.prisaria.userInfo.UserSendOptionAction").putExtra("result",
					result(request("user/Feedback.action", "phoneNO", myPhone, "content", b.getString("tipContent")))));
			break;
		case 23:
			reply(new Intent("com.prisaria.userInfo.UpdateSoftAction").putExtra("COMMAND", 1)
					.putExtra("data", request("Soft/Version.action")));
			break;
		case 6:
			// Not a server call; locate runs here on the worker because the geocoder lookup
			// blocks.
			locate();
			break;
		default:
			break;
		}
	}

	/** Describes the latest fix and posts it as an UpdateGPSInfoEvent; the stored user keeps it too. */
	private void locate() throws IOException {
		final String lon = gpsService.getStrLongtide();
		final String lat = gpsService.getStrLatitude();
		// With no fix yet, meaning either coordinate is null, nothing is stored or posted.
		if (lon == null || lat == null) {
			return;
		}
		// Text built from the coordinates, used unless the geocoder finds a first address line; a
		// non-numeric coordinate makes parseDouble throw and the request ends with no update.
		String address = "经度" + lon + ", 纬度" + lat;
		// getFromLocation takes latitude first, while the fix is read longitude first.
		List<Address> found = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
		if (found != null && found.size() > 0 && found.get(0).getAddressLine(0) != null) {
			address = found.get(0).getAddressLine(0);
		}
		final String addr = address;
		handler.post(new Runnable() {
			@Override
			public void run() {
				UserInfo me = getMyUserInfo();
				me.setStrLongitude(lon);
				me.setStrLatitude(lat);
				me.setnLocType(1);
				me.setLocAddr(addr);
				saveMyUserInfo();
				UpdateGPSInfoEvent event = new UpdateGPSInfoEvent();
				event.setStrLongitude(lon);
				event.setStrLatitude(lat);
				event.setLocAddress(addr);
				// Posted from the main thread because Otto's default Bus enforces the main thread
				// and throws from any other.
				AppBus.getInstance().post(event);
			}
		});
	}

	public class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no extras are ignored.
			if (intent.getExtras() != null) {
				handle(intent.getExtras());
			}
		}
	}
}
