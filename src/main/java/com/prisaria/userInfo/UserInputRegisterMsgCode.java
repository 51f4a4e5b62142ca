/*
 * Handles the SMS verification step of registration for the phone number passed in the launching
 * intent as "phoneNO". The two buttons send broadcasts to the background service's action: COMMAND
 * 19 asks for a code, and COMMAND 18 submits the typed code. Both show the wait dialog.
 * MyBroadCast listens on this screen's own action, dismisses the dialog and toasts the service's
 * result. A successful registration closes the screen. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.dlg.UserHandleTipDlg;

public class UserInputRegisterMsgCode extends Activity {
	private EditText editvertifyKey=null;
	private Button btngetVertifyKey=null;
	private Button btnuserregister=null;
	
	private String strCurPhoneNO="";
	
	private UserHandleTipDlg userhandletip=null;
	public void InitUI(){
		editvertifyKey=(EditText) findViewById(R.id.editvertifyKey);
		btngetVertifyKey=(Button)findViewById(R.id.btngetVertifyKey);
		btnuserregister=(Button)findViewById(R.id.btnuserregister);
		View.OnClickListener onclicker=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(btngetVertifyKey==v){//要求获取手机短信验证码
					//发送广播
					if((strCurPhoneNO==null) || (strCurPhoneNO.length()==0)){
						Toast.makeText(UserInputRegisterMsgCode.this, "用户手机号不合法!", Toast.LENGTH_LONG).show();
					}else{
						Intent intent1=new Intent();
						intent1.setAction("com.example.ztjmt.MyBackServiceAction");
						// setPackage limits delivery to receivers inside this app.
						intent1.setPackage(UserInputRegisterMsgCode.this.getPackageName());
						Bundle bundle=new Bundle();
						bundle.putInt("COMMAND", 19);//发送验证码
						bundle.putString("phoneNO", strCurPhoneNO);
						bundle.putInt("handleType",0);//0:表示用户注册
						
						intent1.putExtras(bundle);
						sendBroadcast(intent1);
						if(userhandletip!=null){
							userhandletip.show();
						}
					}
				}else if(btnuserregister==v){
					String userMsgCode=editvertifyKey.getText().toString();
					// Only the length is checked here, exactly six characters, so the service and
					// server decide whether the code is right.
					if(userMsgCode.length()!=6){
						Toast.makeText(UserInputRegisterMsgCode.this, "请输入有且6位短信验证码", Toast.LENGTH_LONG).show();
					}else{
						// The dialog is shown before the broadcast so it is already up when the
						// reply dismisses it.
						if(userhandletip!=null){
							userhandletip.show();
						}
						//发送广播请求服务提交数据去服务器验证
						Intent intentbg=new Intent();
						intentbg.setAction("com.example.ztjmt.MyBackServiceAction");
						intentbg.setPackage(UserInputRegisterMsgCode.this.getPackageName());
						Bundle bundle=new Bundle();
						bundle.putInt("COMMAND",18);//用户注册手机短信验证提交
						bundle.putString("phoneNO",strCurPhoneNO);
						bundle.putString("MsgCode", userMsgCode);
						intentbg.putExtras(bundle);
						sendBroadcast(intentbg);
					}
				}
				
			}};
			btngetVertifyKey.setOnClickListener(onclicker);
			btnuserregister.setOnClickListener(onclicker);
			
			// The phone number is read once at setup. Clicks can only run after InitUI returns, so
			// the listeners always see this value.
			strCurPhoneNO=getIntent().getStringExtra("phoneNO");
			// The dialog is created after the listeners, but clicks cannot arrive before InitUI
			// finishes. The null checks only guard the receiver.
			userhandletip=new UserHandleTipDlg(this,R.style.myDialogTheam);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerinputmsgcode);
		InitUI();
		IntentFilter intentfilter=new IntentFilter("com.prisaria.userInfo.userinputRegisterMsgCodeAction");
		// Replies are accepted only from senders holding StaticValue.BROADCAST_PERMISSION.
		registerReceiver(mybroadcast, intentfilter, StaticValue.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mybroadcast);
		super.onDestroy();
	}
	
	private MyBroadCast mybroadcast=new MyBroadCast();
	public class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			Bundle bundle=intent.getExtras();
			int keyCmd=bundle.getInt("COMMAND");
			try{
				// The dialog is dismissed for every incoming command, known or not. A failing
				// dismiss is printed and ignored so the result is still shown.
				if(userhandletip!=null){
					userhandletip.dismiss();
				}
			}catch(Exception er){
				er.printStackTrace();
			}
			switch(keyCmd){
			case 1://客户端向服务器端提交了用户注册验证信息
				// The registration reply carries its code under "result", while the code-request
				// reply uses "nResult". The sender must match each key, and a missing key reads as
				// 0.
				int nResult=bundle.getInt("result");
				switch(nResult){
				case 0://注册成功，可以登录
					Toast.makeText(UserInputRegisterMsgCode.this, "身份验证通过，用户注册成功！",Toast.LENGTH_LONG).show();
					// Only a successful registration closes this screen; every other outcome
					// leaves it open for another try.
					UserInputRegisterMsgCode.this.finish();
					break;
				case 1://用户提交信息有误，注册失败
					Toast.makeText(UserInputRegisterMsgCode.this, "用户提交信息有误！",Toast.LENGTH_LONG).show();
					break;
				case 2://异常操作
					Toast.makeText(UserInputRegisterMsgCode.this, "异常操作，如有疑问请联系中心人员！",Toast.LENGTH_LONG).show();
					break;
				case 3://短信验证码输入有误
					Toast.makeText(UserInputRegisterMsgCode.this, "验证码输入有误，请重新输入！",Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				break;
			case 2://获取手机短信验证码结果
				int nResult1=bundle.getInt("nResult");
				switch(nResult1){
				case 0://成功提交了手机验证码
					//提示用户等待短信验证码
					Toast.makeText(UserInputRegisterMsgCode.this, "获取验证码成功，请您耐心等待!",Toast.LENGTH_LONG).show();
					break;
				case 1://用户没有提交注册信息
					Toast.makeText(UserInputRegisterMsgCode.this, "没有正确提交用户注册信息!",Toast.LENGTH_LONG).show();
					break;
				case 2://用户手机验证码过于频繁
					Toast.makeText(UserInputRegisterMsgCode.this, "验证码获取过于频繁，请稍后尝试!",Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				
				break;
			default:
				break;
			}
		}
	}
}
