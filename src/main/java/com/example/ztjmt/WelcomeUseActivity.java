/*
 * Shows a splash screen, records whether the app has been launched before, schedules MyBackService
 * to restart every 30 seconds and starts push work if it is off. After 1.5 s it opens the guide
 * page on the first launch, otherwise the login screen.
 */
package com.example.ztjmt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;
import com.prisaria.userInfo.UserLoginActivity;

public class WelcomeUseActivity extends Activity {
	private Handler handler=new Handler();
	private SharedPreferences sp=null;
	private SharedPreferences.Editor editor=null;
	private boolean isNeedPlayYinDao=false;
	public void UserLogin(){
		Intent  intent= new Intent();
		intent.setClass(WelcomeUseActivity.this, UserLoginActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcomepage);
		sp=getSharedPreferences("ztjmt110", MODE_PRIVATE);
		editor=sp.edit();
		// The old value is read before true is stored, so only the first launch sees false and
		// goes to YinDaoPageActivity.
		isNeedPlayYinDao=sp.getBoolean("PlayYinDao", false);
		editor.putBoolean("PlayYinDao", true);
		editor.commit();
		// restart the background service every 30 seconds
		PendingIntent pendingIntent= PendingIntent.getService(this,
             0, new Intent(this, MyBackService.class),PendingIntent.FLAG_UPDATE_CURRENT);        
       AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);   
       // Fires immediately, then every 30000 ms; re-creating an equal PendingIntent replaces the
       // earlier alarm instead of adding another.
       am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30*1000, pendingIntent);

		if (!PushManager.isPushEnabled(getApplicationContext())) {
            PushManager.startWork(getApplicationContext(),
                    0, "YOUR_PUSH_API_KEY");
        }
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			if(!isNeedPlayYinDao){
				Intent  intent= new Intent();
				intent.setClass(WelcomeUseActivity.this, YinDaoPageActivity.class);
				startActivity(intent);
				finish();
			}else{
				UserLogin();
			}
			}
		}, 1500);
	}
}
