/*
 * Shows the current user's longitude, latitude and address. onCreate fills the views from the user
 * info cached in MyBackService. It then broadcasts COMMAND 6 to the background service. Newer
 * values arrive as UpdateGPSInfoEvent on AppBus. The subscription is open only between onResume
 * and onPause, so events posted while the screen is paused are not received.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bean.UserInfo;
import com.example.ztjmt.AppBus;
import com.example.ztjmt.MyBackService;
import com.example.ztjmt.R;
import com.prisaria.event.beans.UpdateGPSInfoEvent;
import com.squareup.otto.Subscribe;

public class UserMyPosActivity extends Activity {
	private UserInfo curLoginUserInfo=null;
	
	private TextView editlongitude=null;
	private TextView editlatitude=null;
	private TextView editmyposaddr=null;
	private ImageButton btnnewsback=null;

	public void InitUI(){
		editlongitude=(TextView) findViewById(R.id.editlongitude);
		editlatitude=(TextView)findViewById(R.id.editlatitude);
		editmyposaddr=(TextView)findViewById(R.id.editmyposaddr);
		btnnewsback=(ImageButton)findViewById(R.id.btnnewsback);
		View.OnClickListener onclicker=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v==btnnewsback){
					UserMyPosActivity.this.finish();
				}
			}
		};
		btnnewsback.setOnClickListener(onclicker);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userposition);
		
		// The cached info is fetched before the views are found and filled below, because both are
		// needed for the first display.
		curLoginUserInfo=MyBackService.getMyUserInfo();//获取当前登录用户的信息
		InitUI();
		
		// The view held in editlatitude gets the longitude text and editlongitude gets the
		// latitude. HandleUpdateGPSInfo uses the same pairing, so the two places must change
		// together.
		editlatitude.setText("经度 ："+curLoginUserInfo.getStrLongitude());
		editlongitude.setText("纬度  ："+curLoginUserInfo.getStrLatitude());
		editmyposaddr.setText("位置:"+curLoginUserInfo.getLocAddr());
		
		Intent intent11 = new Intent();
		intent11.setAction("com.example.ztjmt.MyBackServiceAction");
		intent11.setPackage(getPackageName());
		Bundle bundle1 = new Bundle();
		bundle1.putInt("COMMAND", 6);//通知后台服务获取最新的地址描述信息
		intent11.putExtras(bundle1);
		sendBroadcast(intent11);
		
	}
	
	@Subscribe
	public void HandleUpdateGPSInfo(UpdateGPSInfoEvent gpsinfoevent){
		editlatitude.setText("经度 ："+gpsinfoevent.getStrLongitude());
		editlongitude.setText("纬度  ："+gpsinfoevent.getStrLatitude());
		editmyposaddr.setText("位置:"+gpsinfoevent.getLocAddress());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the bus from calling into a
		// screen that is not in the foreground.
		AppBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppBus.getInstance().unregister(this);
	}
	
	
	

}
