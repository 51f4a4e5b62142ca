/*
 * Signs the user in through the background service. onCreate first checks the user info cached in
 * MyBackService. If the cached user is logged in and has a phone number, it resends the stored
 * credentials as COMMAND 1 and jumps straight to MainActivity, with no UI and no receiver.
 * Otherwise it registers MyBroadCast and builds the form. The login button sends the typed
 * credentials the same way and shows the wait dialog. On success the reply posts an
 * UpdateLoginEvent on AppBus and opens MainActivity; other outcomes toast and leave the form open.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.UserInfo;
import com.example.ztjmt.AppBus;
import com.example.ztjmt.MainActivity;
import com.example.ztjmt.MyBackService;
import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.dlg.UserHandleTipDlg;
import com.prisaria.event.beans.UpdateLoginEvent;

public class UserLoginActivity extends Activity{
	private EditText editloginUserName=null;
	private EditText editloginUserPwd=null;
	private CheckBox  chkremPwd=null;
	private TextView  textforgetPwd=null;
	private Button    btnuserlogin=null;
	private Button    btnuserregister=null;
	private ImageButton btnbackactivity=null;
	private UserHandleTipDlg userhandletip=null;
	private SharedPreferences sp=null;
	private SharedPreferences.Editor editor=null;
	
	public void InitUi(){
		editloginUserName=(EditText) findViewById(R.id.editloginUserName);
		editloginUserPwd=(EditText)  findViewById(R.id.editloginUserPwd);
		chkremPwd=(CheckBox)         findViewById(R.id.chkremPwd);
		textforgetPwd=(TextView)     findViewById(R.id.textforgetPwd);
		btnuserlogin=(Button)        findViewById(R.id.btnuserlogin);
		btnuserregister=(Button)     findViewById(R.id.btnuserregister);
		btnbackactivity=(ImageButton)findViewById(R.id.btnbackactivity);
		userhandletip=new UserHandleTipDlg(this,R.style.myDialogTheam);
		
		View.OnClickListener onclicker=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// One listener serves all four controls by comparing the clicked view to each
				// field.
				if(v==textforgetPwd){
					Intent intent1=new Intent();
					intent1.setClass(UserLoginActivity.this, UserForgetPwd.class);
					startActivity(intent1);
				}else if(v==btnuserlogin){
					String strusername=editloginUserName.getText().toString();
					String struserpasswd=editloginUserPwd.getText().toString();
					Intent intentbroad=new Intent();
					intentbroad.setAction("com.example.ztjmt.MyBackServiceAction");
					intentbroad.setPackage(UserLoginActivity.this.getPackageName());
					Bundle bundlebroad=new Bundle();
					// COMMAND 1 is the same login request the auto-login path sends, so the
					// service treats both alike.
					bundlebroad.putInt("COMMAND",1);
					bundlebroad.putString("UserName", strusername);
					bundlebroad.putString("PassWord",struserpasswd);
					
					intentbroad.putExtras(bundlebroad);
					UserLoginActivity.this.sendBroadcast(intentbroad);
					// The one dialog instance is reused for every attempt and reset before each
					// show.
					userhandletip.reSet();
					userhandletip.show();
					
				}else if(v==btnuserregister){
				    Intent intent1=new Intent();
					intent1.setClass(UserLoginActivity.this, UserAreaSelectActivity.class);
					startActivity(intent1);
				}else if(v==btnbackactivity){
					UserLoginActivity.this.finish();
				}
			}
		};
		
		textforgetPwd.setOnClickListener(onclicker);
		btnuserlogin.setOnClickListener(onclicker);
		btnuserregister.setOnClickListener(onclicker);
		btnbackactivity.setOnClickListener(onclicker);
	}

	/**
	 * The cached login flag and credentials are filled once in onCreate from MyBackService's user
	 * info.
	 */
	private boolean IsLoginNow=false;
	private String strhasloginusername="";
	private String strhasloginuserpwd="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userloginpage);
		
		// getUserPhoneNO must not return null, since its length is checked on the next lines.
		loginuserinfo=MyBackService.getMyUserInfo();
		IsLoginNow=(loginuserinfo.getUserhaslogin()==1);//赋值，用户是否登录
		strhasloginusername=loginuserinfo.getUserPhoneNO();
		strhasloginuserpwd=loginuserinfo.getUserLoginPWD();
		// Auto-login needs both the flag equal to 1 and a non-empty phone number. For example, a
		// flag of 1 with an empty number still shows the form.
		if(IsLoginNow && strhasloginusername.length()!=0){//已经是登录事态，不需要登录，直接进入主页面
			Intent intentbroad=new Intent();
			intentbroad.setAction("com.example.ztjmt.MyBackServiceAction");
			intentbroad.setPackage(getPackageName());
			Bundle bundlebroad=new Bundle();
			bundlebroad.putInt("COMMAND",1);
			bundlebroad.putString("UserName",strhasloginusername);
			bundlebroad.putString("PassWord",strhasloginuserpwd);
			
			intentbroad.putExtras(bundlebroad);
			// The reply to this broadcast is not awaited, because no receiver is registered on
			// this path. MainActivity opens right away.
			UserLoginActivity.this.sendBroadcast(intentbroad);
			
			Intent intent11=new Intent();
			intent11.setClass(UserLoginActivity.this, MainActivity.class);
			startActivity(intent11);
			// finish removes the login screen from the back stack, so Back from the main page does
			// not return here.
			finish();
		}else{
			IntentFilter filter=new IntentFilter("com.prisaria.userInfo.UserLoginAction");
			// The receiver is registered only on this path, before InitUi builds the fields the
			// reply handler reads.
			registerReceiver(mybraodcast, filter, StaticValue.BROADCAST_PERMISSION, null);
			InitUi();
		}
		
	}
	@Override
	protected void onDestroy(){
		// userhandletip is assigned only in InitUi, so it marks that the receiver was registered.
		// Unregistering a receiver that was never registered throws IllegalArgumentException.
		if(userhandletip!=null){//未自动登录时才注册了广播接收
			unregisterReceiver(mybraodcast);
		}
		super.onDestroy();
	}
	private MyBroadCast mybraodcast=new MyBroadCast();
	private UserInfo loginuserinfo=null;
	public class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			Bundle bundle=intent.getExtras();
			int keyCmd=bundle.getInt("COMMAND");
			
			switch(keyCmd){
			case 1://服务器端返回登录结果信息
				// A reply without "Result" defaults to 3 and is reported as an unknown error.
				int nResult=bundle.getInt("Result",3);
				switch(nResult){
				case 0://登录成功
					//进入主页面
					if(userhandletip!=null){
						userhandletip.dismiss();
					}
					//发送登录状态更新事件
					UpdateLoginEvent updateloginstate=new UpdateLoginEvent();
					updateloginstate.setNloginstate(1);
					// The posted credentials are read back from the form fields, which exist
					// because replies arrive only when InitUi has run.
					updateloginstate.setStrloginName(editloginUserName.getText().toString());
					updateloginstate.setStrloginPWD(editloginUserPwd.getText().toString());
					// The login event is posted before MainActivity starts, so current AppBus
					// subscribers get the new state first.
					AppBus.getInstance().post(updateloginstate);
									
					Intent intent1=new Intent();
					intent1.setClass(UserLoginActivity.this, MainActivity.class);
					startActivity(intent1);
					finish();
					break;
				case 1://用户没有注册
					//dismiss dlg
					if(userhandletip!=null){
						userhandletip.dismiss();
					}
					Toast.makeText(UserLoginActivity.this, "很遗憾，该用户没有注册，登录失败", Toast.LENGTH_LONG).show();
					break;
				case 2://密码输入有错
					if(userhandletip!=null){
						userhandletip.dismiss();
					}
					Toast.makeText(UserLoginActivity.this, "密码输入有误，请重新输入！", Toast.LENGTH_LONG).show();
					break;
				case 3://未知错误，同登录时的网络连接超时
					if(userhandletip!=null){
						userhandletip.dismiss();
					}
					Toast.makeText(UserLoginActivity.this, "未知错误，请查看本机网络是否正常，登录失败", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				break;
			// Command 64 is handled on its own: it dismisses the dialog and reports a network
			// timeout.
			case 64:
			     if(userhandletip!=null){
			    	 userhandletip.dismiss();
			     }
			    Toast.makeText(UserLoginActivity.this, "网络连接超时，登录失败！请检查本地网络是否正常", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
				
			}
		}
	}
}
