/*
 * A settings menu whose rows open the about, send-option, update, and usage-notes screens, plus a
 * back button and a quit row. Quitting marks the user as logged out through
 * MyBackService.UpdateUserLoginState. It then cancels any alarm whose intent matches myservintent,
 * starts the login screen in a new task, sets result 5 and finishes. onCreate builds myservintent
 * after InitUi, which works because the quit handler runs only on a later click.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.ztjmt.MyBackService;
import com.example.ztjmt.R;
import com.example.ztjmt.UpdateSoftActivity;

public class UserInfoConfig extends Activity {
	private LinearLayout btnaboutsoft = null;
	private LinearLayout btnsendoption = null;
	private LinearLayout btnupdatesoft = null;
	private LinearLayout btnsofthelp = null;
	private ImageButton btnnewsback = null;
	private LinearLayout btnquit = null;
	/**
	 * PendingIntent for starting MyBackService, built in onCreate and used only as the key for
	 * cancelling its alarm.
	 */
	private PendingIntent myservintent = null;
	
	public void InitUi() {
		btnaboutsoft = (LinearLayout)findViewById(R.id.btnaboutsoft);
		btnsendoption = (LinearLayout)findViewById(R.id.btnsendoption);
		btnupdatesoft = (LinearLayout)findViewById(R.id.btnupdatesoft);
		btnsofthelp = (LinearLayout)findViewById(R.id.btnsofthelp);
		btnquit = (LinearLayout)findViewById(R.id.btnquit);
		btnnewsback = (ImageButton)findViewById(R.id.btnnewsback);
		
		View.OnClickListener onclicker = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == btnaboutsoft) {
					Intent intentaboutsoft = new Intent();
					intentaboutsoft.setClass(UserInfoConfig.this, AboutUserSoftActivity.class);
					startActivity(intentaboutsoft);
				} else if (v == btnsendoption) {
					Intent intent = new Intent();
					intent.setClass(UserInfoConfig.this, UserSendOption.class);
					startActivity(intent);
				} else if (v == btnnewsback) {
					finish();
				} else if (v == btnupdatesoft) {
					Intent intent = new Intent();
					intent.setClass(UserInfoConfig.this, UpdateSoftActivity.class);
					startActivity(intent);
				} else if (v == btnsofthelp) {
					Intent intent = new Intent();
					intent.setClass(UserInfoConfig.this, UserUseSoftXuZhi.class);
					startActivity(intent);
				} else if (v == btnquit) {
					MyBackService.UpdateUserLoginState(); // 更新为用户退出状态
					AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);	
					// AlarmManager.cancel removes every alarm whose Intent matches this one under
					// Intent.filterEquals, so it must target the same service component.
					am.cancel(myservintent);
					
					Intent startMain = new Intent();
					startMain.setClass(UserInfoConfig.this, UserLoginActivity.class);
					// FLAG_ACTIVITY_NEW_TASK starts the login screen in a new task.
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					// Result code 5 reaches the caller only if this screen was started for a
					// result.
					setResult(5);
					finish();
				}
			}
		};
		
		btnnewsback.setOnClickListener(onclicker);
		btnaboutsoft.setOnClickListener(onclicker);
		btnsendoption.setOnClickListener(onclicker);
		btnupdatesoft.setOnClickListener(onclicker);
		btnsofthelp.setOnClickListener(onclicker);
		btnquit.setOnClickListener(onclicker);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfoconfig);
		InitUi();
		
		Intent intent1 = new Intent(UserInfoConfig.this, MyBackService.class);
		// With FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused with its extras
		// replaced, so cancel can hit the alarm already set.
		myservintent = PendingIntent.getService(
				getApplicationContext(), 0, intent1,   
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
