/*
 * Handles a forgotten password in two steps through the service. Step one sends COMMAND 19 with
 * the phone number and handleType 1 to request an SMS code. Step two sends COMMAND 20 with the
 * phone number, new password and code to reset the password. Replies arrive on action
 * com.prisaria.userInfo.UserForgetPwdAction. Reply COMMAND 1 reports the code request and reply
 * COMMAND 2 reports the reset, each through its nResult value. Every request shows a wait dialog,
 * which the next reply dismisses.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.dlg.UserHandleTipDlg;

public class UserForgetPwd extends Activity {
	private EditText editRegisterUserName = null;
	private EditText editRegisterUserPwd = null;
	private EditText editRegisterCfgUserPwd = null;
	private EditText editvertifyKey = null;
	private Button btngetVertifyKey = null;
	private Button btnuserregister = null;
	private ImageButton btnuserforgetback = null;
	/**
	 * Shared by both requests. It is created at the end of InitUi, and the null checks cover any
	 * click before that point.
	 */
	private UserHandleTipDlg userhandletip = null;
	private MyBroadCast mybroadcast = new MyBroadCast();

	public void InitUi() {
		editRegisterUserName = (EditText)findViewById(R.id.editRegisterUserName);
		editRegisterUserPwd = (EditText)findViewById(R.id.editRegisterUserPwd);
		editRegisterCfgUserPwd = (EditText)findViewById(R.id.editRegisterCfgUserPwd);
		editvertifyKey = (EditText)findViewById(R.id.editvertifyKey);
		btngetVertifyKey = (Button)findViewById(R.id.btngetVertifyKey);
		btnuserregister = (Button)findViewById(R.id.btnuserregister);
		btnuserforgetback = (ImageButton)findViewById(R.id.btnuserforgetback);
		
		View.OnClickListener onclicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btngetVertifyKey) {
					String strPhoneNO = editRegisterUserName.getText().toString();
					
					// Only empty input is rejected. Any non-empty text is sent as the phone number
					// without a format check.
					if (strPhoneNO == null || strPhoneNO.length() == 0) {
						Toast.makeText(UserForgetPwd.this, 
								"用户手机号不合法!", Toast.LENGTH_LONG).show();
					} else {
						Intent intent1 = new Intent();
						intent1.setAction("com.example.ztjmt.MyBackServiceAction");
						intent1.setPackage(getPackageName());
						Bundle bundle = new Bundle();
						bundle.putInt("COMMAND", 19);
					    bundle.putString("phoneNO", strPhoneNO);
					    bundle.putInt("handleType", 1);
						intent1.putExtras(bundle);
						sendBroadcast(intent1);
						if (userhandletip != null) {
							userhandletip.show();
						}
					}
				}  else if (v == btnuserforgetback) {
					finish();
				} else if (v == btnuserregister) {
					// The reset reads all four fields at click time. Nothing is kept from the
					// earlier code request.
					String strMsgCode = editvertifyKey.getText().toString();
					String strPhoneNO = editRegisterUserName.getText().toString();
					String strpasswd1 = editRegisterUserPwd.getText().toString();
					String strpasswd2 = editRegisterCfgUserPwd.getText().toString();
					
					// The code must be exactly 6 characters. For example, 12345 (5 characters)
					// shows the hint and returns before the passwords are compared. The characters
					// are not checked to be digits.
					if (!(strMsgCode != null && strMsgCode.length() == 6)) {
						Toast.makeText(UserForgetPwd.this, 
								"请输入6位有效的短信验证码", Toast.LENGTH_LONG).show();
						return;
					}
					
					// Exact string comparison, so two empty passwords pass and are sent.
					if (!strpasswd1.equals(strpasswd2)) {
						Toast.makeText(UserForgetPwd.this, 
								"两次密码输入不一致,获取验证码失败!", Toast.LENGTH_LONG).show();
					} else {
						Intent intent1 = new Intent();
						intent1.setAction("com.example.ztjmt.MyBackServiceAction");
						intent1.setPackage(getPackageName());
						Bundle bundle = new Bundle();
						bundle.putInt("COMMAND", 20);
					    bundle.putString("phoneNO", strPhoneNO);
					    bundle.putString("passwd", strpasswd1);
					    bundle.putString("MsgCode", strMsgCode);
						intent1.putExtras(bundle);
						sendBroadcast(intent1);
						if (userhandletip != null) {
							userhandletip.show();
						}
					}
				} 
			}
		};
		btngetVertifyKey.setOnClickListener(onclicker);
		btnuserregister.setOnClickListener(onclicker);
		btnuserforgetback.setOnClickListener(onclicker);
		
		// Listeners only run on later clicks, so the dialog exists before any request can show it.
		userhandletip = new UserHandleTipDlg(
				UserForgetPwd.this, R.style.myDialogTheam);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userforgetpage);
		InitUi();
		
		IntentFilter filter = new IntentFilter("com.prisaria.userInfo.UserForgetPwdAction");
		// Only senders holding StaticValue.BROADCAST_PERMISSION reach this receiver. onDestroy
		// unregisters it.
		registerReceiver(mybroadcast, filter, StaticValue.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mybroadcast);
		super.onDestroy();
	}

	
	public class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 if COMMAND is missing, which matches no case.
			int keycmd = bundle.getInt("COMMAND");
			
			// Dismissed before the switch, so even an unknown reply clears the wait dialog.
			try {
				userhandletip.dismiss();
			} catch (Exception er) {
				er.printStackTrace();
			}
			
			switch (keycmd) {
			// Result of the SMS code request. Any nResult other than 0, 1 or 2 shows nothing.
			case 1:
				int nResult = bundle.getInt("nResult");
				switch (nResult) {
				case 0:
					Toast.makeText(UserForgetPwd.this, 
							"获取验证码成功，请您耐心等待!", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(UserForgetPwd.this, 
							"用户ID不存在!", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(UserForgetPwd.this, 
							"验证码获取过于频繁，请稍后尝试!", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				break;
			// Result of the reset. Codes 1 and 3 share one message, and any other value shows
			// nothing.
			case 2:
				nResult = bundle.getInt("nResult");
				switch (nResult) {
				case 0:
					Toast.makeText(UserForgetPwd.this,  "用户密码修改成功!", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(UserForgetPwd.this, 
							"用户密码修改失败，请先向服务器索取正确的短信验证码!", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(UserForgetPwd.this, 
							"用户密码修改失败，请输入正确的验证码!", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(UserForgetPwd.this, 
							"用户密码修改失败，请先向服务器索取正确的短信验证码!", Toast.LENGTH_LONG).show();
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
