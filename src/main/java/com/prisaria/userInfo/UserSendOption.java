/*
 * Lets the user submit free text. Non-empty input is sent as a COMMAND 7 broadcast to the
 * background action within this app's package, and a wait dialog is shown. The reply comes on this
 * activity's own action, guarded by the broadcast permission, and MyBroadCastListen dismisses the
 * dialog. Result 0 then shows a success toast. The receiver is registered in onCreate and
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.dlg.UserHandleTipDlg;

public class UserSendOption extends Activity {
	private ImageButton btnnewsback = null;
	private ImageButton btnsendmsg = null;
	private EditText edituserdetileinfo = null;
	private UserHandleTipDlg userhandlertip = null;
	private MyBroadCastListen mybroadobj = new MyBroadCastListen();
	
	public void InitUI()
	{
		btnnewsback = (ImageButton)findViewById(R.id.btnnewsback);
		btnsendmsg = (ImageButton)findViewById(R.id.btnsendmsg);
		edituserdetileinfo = (EditText)findViewById(R.id.edituserdetileinfo);
		
		OnClickListener onclicker = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnnewsback == v)
				{
					UserSendOption.this.finish();
				}
				else if(btnsendmsg == v)
				{
					String strContent = edituserdetileinfo.getText().toString();
					// Only an empty string is rejected, so text made only of spaces is still sent.
					if(strContent == null || strContent.length() == 0)
					{
						Toast.makeText(UserSendOption.this, "请输入有效的数据", Toast.LENGTH_LONG).show();
					}
					else 
					{
								
						Intent intent1 = new Intent();
						intent1.setAction("com.example.ztjmt.MyBackServiceAction");
						intent1.setPackage(UserSendOption.this.getPackageName());
						Bundle bundle = new Bundle();
						bundle.putInt("COMMAND", 7);
						// The text is read from the field again here rather than reused from
						// strContent.
						bundle.putString("tipContent", edituserdetileinfo.getText().toString());
						intent1.putExtras(bundle);
						UserSendOption.this.sendBroadcast(intent1);
			
						// The dialog remains until the reply broadcast dismisses it.
						userhandlertip.show();
					}
				}
			}
		};
		
		btnnewsback.setOnClickListener(onclicker);
		btnsendmsg.setOnClickListener(onclicker);
		// The dialog is created after the listeners are attached, which works because no click can
		// run before InitUI returns.
		userhandlertip = new UserHandleTipDlg(this,R.style.myDialogTheam);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendoption);
		InitUI();
		

		IntentFilter filter = new IntentFilter("com.prisaria.userInfo.UserSendOptionAction");
		// Senders without the permission cannot reach the receiver.
		registerReceiver(mybroadobj, filter, StaticValue.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mybroadobj);
		super.onDestroy();
	}
	
	public class MyBroadCastListen extends BroadcastReceiver
	{
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Wrapped in try so a failed dismiss still lets the result be read.
			userhandlertip.dismiss();
		} catch (Exception er) {
			er.printStackTrace();
		}
		// A missing "result" defaults to 0, so such a reply counts as success. A nonzero result
		// only dismisses the dialog.
		int nResult = intent.getIntExtra("result", 0);
		if(nResult == 0)
		{
			Toast.makeText(UserSendOption.this, "恭喜您，数据提交成功", Toast.LENGTH_LONG).show();
		}
	}
}
}
