/*
 * Runs the registration screen. Area codes from the launching intent are stored in onCreate. A
 * valid form is then sent as a COMMAND 2 broadcast to the background action, limited to this app's
 * package, and a wait dialog is shown. The reply arrives on this activity's own action through
 * MyBroadCast, which needs the broadcast permission. That receiver dismisses the dialog, and
 * result 0 moves on to the message-code screen.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.dlg.UserHandleTipDlg;

public class UserRegisterActivity extends Activity {

	private EditText  editRegisterUserName = null;
	private EditText  editRegisterUserPwd = null;
	private EditText  editRegisterCfgUserPwd = null;
	private EditText  editRegisterUserPhoneNO = null;
	private Button btnuserregister = null;
	private ImageButton btnbackactivity = null;
	private UserHandleTipDlg handletip = null;
	/**
	 * Set from the "RegisterAreaCode" extra in onCreate and forwarded as "AreaCode" unchanged, so
	 * it is null if the launching intent lacks that extra.
	 */
	private String strRegisterAreaCode = "";
	/**
	 * Indexes 0 to 3 hold extras RegisterAreaCode_1 to _4 and are sent as AreaCode_1 to _4 in the
	 * same order.
	 */
	private String[] parentCode = new String[4];
	/**
	 * Created with the activity so the same instance registered in onCreate is the one
	 * unregistered in onDestroy.
	 */
	private MyBroadCast mybroadcast = new MyBroadCast();
	
	public void InitUi()
	{
		editRegisterUserName = (EditText)findViewById(R.id.editRegisterUserName);
		editRegisterUserPhoneNO = (EditText)findViewById(R.id.editRegisterUserPhoneNO);
		editRegisterUserPwd = (EditText)findViewById(R.id.editRegisterUserPwd);
		editRegisterCfgUserPwd = (EditText)findViewById(R.id.editRegisterCfgUserPwd);
		btnuserregister = (Button)findViewById(R.id.btnuserregister);
		btnbackactivity = (ImageButton)findViewById(R.id.btnbackactivity);
		// Hides the soft keyboard tied to the window of the user name field.
		InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editRegisterUserName.getWindowToken(), 0);
		
		handletip = new UserHandleTipDlg(this,R.style.myDialogTheam);
		
		// One listener serves both buttons and tells them apart by comparing the clicked view with
		// the stored fields.
		OnClickListener onclicker = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnbackactivity == v)
				{
					UserRegisterActivity.this.finish();
				}
				else if(v == btnuserregister)
				{
					String strUserPhoneNO = editRegisterUserPhoneNO.getText().toString();
					// Only the length is checked: "1380013800" has 10 characters and is rejected,
					// but 11 letters would pass.
					if(strUserPhoneNO.length() != 11)
					{
						Toast.makeText(UserRegisterActivity.this, "请输入11位有效手机号", Toast.LENGTH_LONG).show();
					}
					else 
					{
						String firstpwd = editRegisterUserPwd.getText().toString();
						String secondPwd = editRegisterCfgUserPwd.getText().toString();
						
						// Exact string comparison, so two empty password fields match and go
						// through.
						if(firstpwd.equals(secondPwd) == false)
						{
							Toast.makeText(UserRegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
						}
						else 
						{
							String strusername = editRegisterUserName.getText().toString();
							Intent intentbroad = new Intent();
							intentbroad.setAction("com.example.ztjmt.MyBackServiceAction");
							// Setting the package keeps the broadcast inside this app.
							intentbroad.setPackage(UserRegisterActivity.this.getPackageName());
							Bundle bundlebroad = new Bundle();
							// UserSendOption sends COMMAND 7 to the same action, so this value is
							// what separates the two requests.
							bundlebroad.putInt("COMMAND", 2);
							bundlebroad.putString("AreaCode", strRegisterAreaCode);
							
							bundlebroad.putString("AreaCode_1", parentCode[0]);
							bundlebroad.putString("AreaCode_2", parentCode[1]);
							bundlebroad.putString("AreaCode_3", parentCode[2]);
							bundlebroad.putString("AreaCode_4", parentCode[3]);
							
							bundlebroad.putString("PhoneNO", strUserPhoneNO);
							bundlebroad.putString("UserName", strusername);
							bundlebroad.putString("PassWord", firstpwd);
							intentbroad.putExtras(bundlebroad);
							UserRegisterActivity.this.sendBroadcast(intentbroad);
							// The dialog stays up until MyBroadCast dismisses it on a reply.
							handletip.show();
						}
					}
				}
			}
		};
		
		btnuserregister.setOnClickListener(onclicker);
		btnbackactivity.setOnClickListener(onclicker);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userregisterpage);
		// Area codes are read after InitUi, which is fine because clicks can only arrive once
		// onCreate has returned.
		InitUi();
		Intent intent = getIntent();
		strRegisterAreaCode = intent.getStringExtra("RegisterAreaCode");
		
		parentCode[0] = intent.getStringExtra("RegisterAreaCode_1");
		parentCode[1] = intent.getStringExtra("RegisterAreaCode_2");
		parentCode[2] = intent.getStringExtra("RegisterAreaCode_3");
		parentCode[3] = intent.getStringExtra("RegisterAreaCode_4");
		
		IntentFilter filter = new IntentFilter("com.prisaria.userInfo.UserRegisterActivityAction");
		// Only senders holding the permission can deliver replies here.
		registerReceiver(mybroadcast, filter, StaticValue.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mybroadcast);
		super.onDestroy();
	}
	
	public class MyBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A reply without "result" defaults to 1 and takes the failure branch.
			int nResult = intent.getIntExtra("result", 1);
			// Dismissing inside try keeps a dismiss error from stopping the result handling below.
			try {
				if(handletip != null)
				{
					handletip.dismiss();
				}
			} catch (Exception er) {
				er.printStackTrace();
			}
			
			switch(nResult)
			{
			// The phone number is read again from the field. This activity finishes so Back does
			// not return to the filled form. Values other than 0 and 1 only dismiss the dialog.
			case 0:
			{
				Toast.makeText(UserRegisterActivity.this, "用户信息受理成功，请等待短信验证码完成验证!", Toast.LENGTH_LONG).show();
				Intent intentnext = new Intent();
				intentnext.setClass(UserRegisterActivity.this, UserInputRegisterMsgCode.class);
				intentnext.putExtra("phoneNO", editRegisterUserPhoneNO.getText().toString());
				startActivity(intentnext);
				UserRegisterActivity.this.finish();
			}
			break;
			case 1:
			{
				Toast.makeText(UserRegisterActivity.this, "很遗憾，该手机号已经被绑定了，注册失败!", Toast.LENGTH_LONG).show();
			}
			break;
			
			}
		}
		
	}

}
